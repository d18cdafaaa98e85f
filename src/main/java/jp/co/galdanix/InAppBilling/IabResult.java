/*
 * Pairs a response code with a readable message, and success means exactly code 0. A non-blank
 * message gets the code's description appended: (3, "x") reads "x (response: 3:Billing
 * Unavailable)". A null or blank message is replaced by the description alone.
 */
package jp.co.galdanix.InAppBilling;

/**
 * アプリ内課金の処理結果（応答コードとメッセージ）
 */
public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		if (message == null || message.trim().length() == 0) {
			mMessage = IabHelper.getResponseDesc(response);
		} else {
			mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
		}
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage;
	}
}
