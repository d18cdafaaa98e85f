// Stand-in for Amazon In-App Purchasing v1's purchase updates answer.
package com.amazon.inapp.purchasing;

import java.util.Set;

/**
 * Has no offset, more-flag or revoked SKUs, which the SDK's answer carries.
 */
public final class PurchaseUpdatesResponse {
	public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }

	private final String mUserId;
	private final PurchaseUpdatesRequestStatus mStatus;
	private final Set<Receipt> mReceipts;

	PurchaseUpdatesResponse(String userId, PurchaseUpdatesRequestStatus status, Set<Receipt> receipts) {
		mUserId = userId;
		mStatus = status;
		mReceipts = receipts;
	}

	public String getUserId() {
		return mUserId;
	}

	public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
		return mStatus;
	}

	public Set<Receipt> getReceipts() {
		return mReceipts;
	}
}
