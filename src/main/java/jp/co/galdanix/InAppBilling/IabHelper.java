/*
 * Wraps Google Play's version 3 in-app billing service for in-app items. startSetup binds to the
 * service and sets mSetupDone from its support check. launchPurchaseFlow and queryInventoryAsync
 * both need that flag before they use mService. A purchase takes two steps: launchPurchaseFlow
 * saves the request code and listener, and the host activity must pass its activity result to
 * handleActivityResult, which parses the returned data and checks its signature. Inventory queries
 * run on a worker thread and keep only purchases whose signatures verify against the constructor's
 * public key. dispose unbinds the service and stops any later setup or inventory callback.
 */
package jp.co.galdanix.InAppBilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play のアプリ内課金サービス（バージョン3）とのやりとりをまとめたヘルパー
 */
public class IabHelper {
	// Google Play の応答コード
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

	// ヘルパー自身のエラーコード
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_NOT_SET_UP = -1007;

	public static final String ITEM_TYPE_INAPP = "inapp";

	/**
	 * These are keys into the service's reply Bundles and Intents. queryInventory reads the two
	 * list keys as parallel lists: the signature at index i belongs to the purchase data at index
	 * i.
	 */
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

	static final String TAG = "IabHelper";

	boolean mDebugLog = false;
	/**
	 * True only after the service reported billing support. The purchase and inventory calls check
	 * it first, and dispose clears it.
	 */
	boolean mSetupDone = false;
	/**
	 * Once dispose sets this, it stays set. Both the connection callback and posted inventory
	 * results check it, so no listener runs after disposal.
	 */
	boolean mDisposed = false;
	/**
	 * Holds the application context, so the helper never holds a caller's Activity. dispose sets
	 * it to null.
	 */
	Context mContext;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	String mSignatureBase64;
	/**
	 * Request code of the purchase in flight. handleActivityResult matches incoming results
	 * against it together with mPurchaseListener.
	 */
	int mRequestCode;
	/**
	 * Listener of the one pending purchase. It is set only once a buy intent is obtained and
	 * cleared as soon as handleActivityResult claims a result, so a second result with the same
	 * code is ignored.
	 */
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/**
	 * Keeps the application context and the Base64 public key that verifyPurchase uses for every
	 * purchase. No service work happens until startSetup.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	// 課金サービスに接続し、アプリ内アイテムに対応しているかを確かめる
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// ServiceConnection callbacks arrive on the main thread after bindService. This one fills
		// mService and sets mSetupDone from the isBillingSupported answer.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// A connection that completes after dispose is ignored, so a disposed helper never
				// calls the setup listener.
				if (mDisposed) return;
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try {
					// Asks about API version 3 for the inapp type. Any answer other than 0 leaves
					// setup incomplete and becomes the result code: an answer of 3, for example,
					// gives a failing IabResult.
					int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
					mSetupDone = (response == BILLING_RESPONSE_RESULT_OK);
					result = mSetupDone ? new IabResult(response, "Setup successful.")
							: new IabResult(response, "Error checking for billing v3 support.");
				} catch (RemoteException e) {
					// The remote call threw before mSetupDone was assigned, so the flag keeps its
					// earlier value.
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
				}
				listener.onIabSetupFinished(result);
			}
		};

		// Setting the package makes the bind target only the Play Store app's billing service.
		// queryIntentServices first checks that such a service exists on the device.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
		if (services != null && !services.isEmpty()) {
			// The listener is called later, from onServiceConnected, not here.
			mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		} else {
			// 接続していないので dispose で解除しない
			mServiceConn = null;
			// In this case the listener runs synchronously, before startSetup returns.
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	/**
	 * Unbinds only if startSetup actually bound, which is when mServiceConn is non-null, then
	 * clears all state. mDisposed stays true afterwards, so any later connection is ignored.
	 */
	public void dispose() {
		mSetupDone = false;
		if (mServiceConn != null && mContext != null) {
			mContext.unbindService(mServiceConn);
		}
		mDisposed = true;
		mContext = null;
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	// 購入画面を開く（結果は handleActivityResult で受け取る）
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// Without setup, the failure goes straight to the listener with a null purchase and no
		// state changes.
		if (!mSetupDone) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up."), null);
			return;
		}
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			// A bundle without RESPONSE_CODE counts as OK; see getResponseCodeFromBundle.
			int response = getResponseCodeFromBundle(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// The request code and listener are saved only once the screen is about to open, so
			// the failure returns above leave no pending purchase.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The purchase screen's result arrives in act's onActivityResult, which must pass it
			// to handleActivityResult with the same request code.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (SendIntentException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	// 購入画面の結果を購入情報に変えてリスナーに渡す（他のリクエストなら false）
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false without consuming anything when the request code differs or no purchase is
		// pending. Otherwise the listener is taken and cleared before any callback, and every path
		// below calls it exactly once.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;

		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// Missing extras read as response OK, so the outcome then rests on resultCode and on
		// whether purchaseData and dataSignature are present.
		int responseCode = getResponseCodeFromIntent(data);
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

		// RESULT_OK with response 0 goes on to parsing and verification. RESULT_OK with another
		// response, such as 1, reports that code. RESULT_CANCELED reports -1005, and any other
		// resultCode reports -1006.
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			if (purchaseData == null || dataSignature == null) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
				return true;
			}
			Purchase purchase;
			try {
				purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData);
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			// The signature covers the exact purchaseData string, so verification runs on the raw
			// JSON, not on the parsed Purchase.
			if (!verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
				// On a failed check, the parsed purchase still goes to the listener together with
				// the failure result.
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchashing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	// 購入済みアイテムとアイテム情報を別スレッドで取得し、メインスレッドでリスナーに渡す
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		// The Handler is tied to the main looper, so the listener runs on the main thread
		// whichever thread called this.
		final Handler handler = new Handler(Looper.getMainLooper());
		// 途中で dispose されても使い続けられるように取っておく
		final IInAppBillingService service = mSetupDone ? mService : null;
		// When setup is not done, both captured values are null and queryInventory reports
		// IABHELPER_NOT_SET_UP.
		final String packageName = mSetupDone ? mContext.getPackageName() : null;
		// The service calls below are blocking binder calls, so they run on a separate thread.
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				final IabResult result = queryInventory(service, packageName, inv, querySkuDetails, moreSkus);
				handler.post(new Runnable() {
					public void run() {
						// mDisposed is read on the main thread at delivery time, so a dispose
						// between start and finish drops the result.
						if (!mDisposed) {
							listener.onQueryInventoryFinished(result, inv);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Fills inv in two steps: first the owned purchases, then, if querySkuDetails is true, details
	 * for the owned SKUs plus moreSkus. The first failing step returns its code, and inv keeps
	 * whatever was added before the failure.
	 */
	IabResult queryInventory(IInAppBillingService service, String packageName, Inventory inv,
			boolean querySkuDetails, List<String> moreSkus) {
		if (service == null) {
			return new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up.");
		}
		try {
			Bundle owned = service.getPurchases(3, packageName, ITEM_TYPE_INAPP, null);
			int response = getResponseCodeFromBundle(owned);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Error refreshing inventory (querying owned items).");
			}
			ArrayList<String> purchaseDataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			for (int i = 0; i < purchaseDataList.size(); i ++) {
				// 署名を確かめられない購入は一覧に入れない
				if (verifyPurchase(mSignatureBase64, purchaseDataList.get(i), signatureList.get(i))) {
					inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseDataList.get(i)));
				} else {
					Log.w(TAG, "Purchase signature verification FAILED.");
				}
			}
			if (!querySkuDetails) {
				return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
			}
			// For example, owned {a} with moreSkus [b, a] gives [a, b], because contains keeps
			// each SKU once.
			ArrayList<String> skuList = new ArrayList<String>(inv.getAllOwnedSkus());
			if (moreSkus != null) {
				for (String sku : moreSkus) {
					if (!skuList.contains(sku)) skuList.add(sku);
				}
			}
			// With no owned items and no extra SKUs, the details request is skipped and the result
			// is still success.
			if (!skuList.isEmpty()) {
				Bundle querySkus = new Bundle();
				querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
				Bundle skuDetails = service.getSkuDetails(3, packageName, ITEM_TYPE_INAPP, querySkus);
				// Failure here is decided by whether DETAILS_LIST is present, and the code
				// reported is read from the same bundle.
				if (!skuDetails.containsKey(RESPONSE_GET_SKU_DETAILS_LIST)) {
					return new IabResult(getResponseCodeFromBundle(skuDetails), "Error refreshing inventory (querying prices of items).");
				}
				for (String json : skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
					inv.addSkuDetails(new SkuDetails(json));
				}
			}
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	// 購入データの署名をアプリの公開鍵で確かめる（SHA1withRSA）
	static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
			Log.e(TAG, "Purchase verification failed: missing data.");
			return false;
		}
		try {
			byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "Signature verification failed: " + e);
			return false;
		}
	}

	int getResponseCodeFromBundle(Bundle b) {
		Object o = b.get(RESPONSE_CODE);
		// A missing RESPONSE_CODE reads as OK (0). A present value may be any Number type, so an
		// Integer or a Long both convert through intValue.
		return (o == null) ? BILLING_RESPONSE_RESULT_OK : ((Number) o).intValue();
	}

	int getResponseCodeFromIntent(Intent i) {
		// An Intent without extras is treated as an empty Bundle, which yields OK.
		return getResponseCodeFromBundle(i.getExtras() == null ? new Bundle() : i.getExtras());
	}

	/**
	 * IabResult uses this to build its messages. Codes without a case fall to the default, so
	 * -1002 gives "-1002:Unknown".
	 */
	public static String getResponseDesc(int code) {
		switch (code) {
		case BILLING_RESPONSE_RESULT_OK: return "0:OK";
		case BILLING_RESPONSE_RESULT_USER_CANCELED: return "1:User Canceled";
		case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "3:Billing Unavailable";
		case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE: return "4:Item unavailable";
		case BILLING_RESPONSE_RESULT_ERROR: return "6:Error";
		case IABHELPER_VERIFICATION_FAILED: return "-1003:Purchase signature verification failed";
		case IABHELPER_USER_CANCELLED: return "-1005:User cancelled";
		default: return code + ":Unknown";
		}
	}
}
