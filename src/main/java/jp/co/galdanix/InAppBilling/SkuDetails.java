/*
 * Parses one item-details JSON string and keeps the raw text plus productId and price. Missing
 * fields become empty strings, and malformed JSON throws JSONException.
 */
package jp.co.galdanix.InAppBilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アイテム情報（Google Play の DETAILS_LIST の1件）
 */
public class SkuDetails {
	String mSku;
	String mPrice;
	String mJson;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		mJson = jsonSkuDetails;
		JSONObject o = new JSONObject(mJson);
		mSku = o.optString("productId");
		mPrice = o.optString("price");
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}

	@Override
	public String toString() {
		return "SkuDetails:" + mJson;
	}
}
