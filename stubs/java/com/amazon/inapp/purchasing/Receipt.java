// Stand-in for Amazon In-App Purchasing v1's receipt.
package com.amazon.inapp.purchasing;

public final class Receipt {
	private final String mSku;
	private final Item.ItemType mItemType;

	Receipt(String sku, Item.ItemType itemType) {
		mSku = sku;
		mItemType = itemType;
	}

	public String getSku() {
		return mSku;
	}

	public Item.ItemType getItemType() {
		return mItemType;
	}
}
