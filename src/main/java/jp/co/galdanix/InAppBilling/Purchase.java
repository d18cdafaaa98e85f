/*
 * Keeps one purchase as the raw JSON string it was built from, along with its item type and the
 * SKU read from productId. Malformed JSON throws JSONException, and a missing productId gives an
 * empty SKU.
 */
package jp.co.galdanix.InAppBilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 購入情報（Google Play の INAPP_PURCHASE_DATA）
 */
public class Purchase {
	String mItemType;
	String mSku;
	String mOriginalJson;

	public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		mSku = new JSONObject(mOriginalJson).optString("productId");
	}

	public String getSku() {
		return mSku;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
	}
}
