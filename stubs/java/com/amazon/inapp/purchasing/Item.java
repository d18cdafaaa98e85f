// Stand-in for Amazon In-App Purchasing v1's catalog item.
package com.amazon.inapp.purchasing;

/**
 * No title, description or item type here, unlike the SDK's Item.
 */
public final class Item {
	public enum ItemType { CONSUMABLE, ENTITLED, SUBSCRIPTION }

	private final String mSku;
	private final String mPrice;

	Item(String sku, String price) {
		mSku = sku;
		mPrice = price;
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}
}
