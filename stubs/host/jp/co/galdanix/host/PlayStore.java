// Stand-in for Google Play's in-app billing service (a billing service, not rebuilt): installed into
// the Robolectric device so that IabHelper's lookup and bind find it. It sells nothing: billing is
// supported, the catalog's SKUs have details with prices, nothing is owned unless a test's own call
// grants it (signed with the store's own key, which the app does not hold) or makes that list answer
// an error, and its purchase screen answers every buy as not paid (user canceled).
package jp.co.galdanix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class PlayStore extends IInAppBillingService.Stub {
	private final Application mApplication;
	private final Map<String, String> mCatalog;
	private final ArrayList<String> mOwnedSkus = new ArrayList<String>();
	private final ArrayList<String> mOwnedData = new ArrayList<String>();
	private final ArrayList<String> mOwnedSignatures = new ArrayList<String>();
	private KeyPair mKeyPair;
	private int mOwnedResponse = 0;

	private PlayStore(Application application, Map<String, String> catalog) {
		mApplication = application;
		mCatalog = catalog;
	}

	// puts the store on the device with a catalog of SKU -> price
	public static PlayStore install(Map<String, String> catalog) {
		Application app = RuntimeEnvironment.getApplication();
		PlayStore store = new PlayStore(app, catalog);
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ComponentName name = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, store);
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = name.getPackageName();
		info.serviceInfo.name = name.getClassName();
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
		return store;
	}

	// the store's purchase screen, opened by the last buy intent, closes unpaid
	public static void finishPurchaseScreen(Activity activity) {
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		Intent answer = new Intent().putExtra("RESPONSE_CODE", 1);
		shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, answer);
	}

	// a test's own call: the user owns sku
	public synchronized void grant(String sku) throws Exception {
		if (mKeyPair == null) {
			mKeyPair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		}
		String data = new JSONObject().put("orderId", "GPA." + mOwnedSkus.size())
				.put("packageName", mApplication.getPackageName()).put("productId", sku)
				.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", "").put("purchaseToken", "token-" + sku).toString();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(mKeyPair.getPrivate());
		signer.update(data.getBytes());
		mOwnedSkus.add(sku);
		mOwnedData.add(data);
		mOwnedSignatures.add(Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
	}

	// a test's own call: the store answers the list of owned items with this response code (6 = error)
	public synchronized void answerOwnedItems(int response) {
		mOwnedResponse = response;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Answers 3 for "subs" here, where Play answers 0 on a device that supports subscriptions.
		return (apiVersion >= 3 && "inapp".equals(type)) ? 0 : 3;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		try {
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				if (mCatalog.containsKey(sku)) {
					details.add(new JSONObject().put("productId", sku).put("type", type)
							.put("price", mCatalog.get(sku)).put("title", sku).toString());
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		if (!mCatalog.containsKey(sku)) {
			answer.putInt("RESPONSE_CODE", 4);
			return answer;
		}
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
		answer.putInt("RESPONSE_CODE", 0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mApplication, 0, screen, 0));
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", mOwnedResponse);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(mOwnedSkus));
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(mOwnedData));
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(mOwnedSignatures));
		return answer;
	}
}
