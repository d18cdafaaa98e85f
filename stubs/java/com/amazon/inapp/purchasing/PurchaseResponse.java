// Stand-in for Amazon In-App Purchasing v1's purchase answer.
package com.amazon.inapp.purchasing;

public final class PurchaseResponse {
	public enum PurchaseRequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED }

	private final String mUserId;
	private final PurchaseRequestStatus mStatus;
	private final Receipt mReceipt;

	PurchaseResponse(String userId, PurchaseRequestStatus status, Receipt receipt) {
		mUserId = userId;
		mStatus = status;
		mReceipt = receipt;
	}

	public String getUserId() {
		return mUserId;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus() {
		return mStatus;
	}

	public Receipt getReceipt() {
		return mReceipt;
	}
}
