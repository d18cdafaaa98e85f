/*
 * Exercises Google Play billing through ActivityBase's static entry points against the PlayStore
 * installed by Device.launch, which prices the catalog, owns nothing unless granted and closes
 * each purchase screen unpaid. Tests wait for the activity's InAppBillingGooglePlay to hold
 * prices. They then follow a buy through the intent sender request Robolectric records and the
 * activity result fed back to it, reading private fields such as mHelper to check the order of
 * setup, inventory and purchase.
 */
package jp.co.galdanix.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import jp.co.galdanix.InAppBilling.IabHelper;
import jp.co.galdanix.InAppBilling.IabResult;
import jp.co.galdanix.InAppBilling.Purchase;
import jp.co.galdanix.host.Device;
import jp.co.galdanix.host.Game;
import jp.co.galdanix.host.PlayStore;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

// 14: Google Play の課金
public class PurchaseGooglePlayTest extends AppTest {
	static final String ITEM1 = "jp.co.galdanix.cg7.item01";
	static final String ITEM2 = "jp.co.galdanix.cg7.item02";

	private ActivityBase activity = Device.start(false);
	private InAppBillingGooglePlay billing = ReflectionHelpers.getField(activity, "mInAppBilling");

	private void waitForInventory() throws InterruptedException {
		waitFor(() -> !billing.mItemPrice.get(0).isEmpty());
	}

	@Test
	public void pricesRestoreAndAnUnpaidPurchase() throws Exception {
		waitForInventory();
		ActivityBase.GetPriceString(ITEM2, 5);
		// ¥240 is 120 × 2, the price Device.launch gives the second product.
		assertTrue(told("NativeCallInAppPurchaseGetPriceString(5, " + ITEM2 + ", ¥240)"));

		ActivityBase.PurchaseRestore(6);
		waitFor(() -> told("NativeCallInAppPurchaseProcEnd(6, 1)"));
		// PlayStore owns nothing yet, so restore succeeds without handing the game any item.
		assertFalse(Game.calls().toString().contains("NativeCallInAppPurchasePurchaseItem"));

		ActivityBase.PurchaseItem(ITEM1, 7);
		waitFor(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
		// Answers RESULT_CANCELED with RESPONSE_CODE 1, which the billing turns into the failure
		// alert and ProcEnd result 2.
		PlayStore.finishPurchaseScreen(activity);
		assertEquals("The purchase failed.", alert());
		assertTrue(told("NativeCallInAppPurchaseProcEnd(7, 2)"));
	}

	@Test
	public void firstPurchaseSetsTheHelperUpAgainAndBuysAfterTheInventory() throws Exception {
		waitForInventory();
		Object helper = ReflectionHelpers.getField(billing, "mHelper");
		ActivityBase.PurchaseItem(ITEM1, 7);
		// Right after the call the old helper is already disposed and the product is parked in
		// mWaitPurchaseItemProductIdentifier; no buy intent has been sent yet.
		assertTrue(ReflectionHelpers.<Boolean>getField(helper, "mDisposed"));
		assertEquals(ITEM1, ReflectionHelpers.getField(billing, "mWaitPurchaseItemProductIdentifier"));
		assertTrue(shadowOf(activity).getLastIntentSenderRequest() == null);

		waitFor(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
		// The buy intent only appears once a new helper is in place, and the parked product id is
		// cleared then.
		assertNotSame(helper, ReflectionHelpers.getField(billing, "mHelper"));
		assertEquals(InAppBillingGooglePlay.RC_REQUEST, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		assertEquals("", ReflectionHelpers.getField(billing, "mWaitPurchaseItemProductIdentifier"));
	}

	@Test
	public void restoreWhileSettingUpAgainRunsWhenTheInventoryArrives() throws Exception {
		waitForInventory();
		ActivityBase.PurchaseRestore(6);
		// Restore is deferred: the flag is set and ProcEnd has not been sent until the awaited
		// inventory answer runs it and clears the flag.
		assertTrue(billing.mWaitRestoreCheck);
		assertFalse(told("NativeCallInAppPurchaseProcEnd(6, 1)"));
		waitFor(() -> told("NativeCallInAppPurchaseProcEnd(6, 1)"));
		assertFalse(billing.mWaitRestoreCheck);
	}

	@Test
	public void failedInventoryOrSetupEndsTheWaitingRestoreOrPurchase() throws Exception {
		waitForInventory();
		// getPurchases now answers RESPONSE_CODE 6, so the restore must end with result 2.
		Device.playStore.answerOwnedItems(6);
		ActivityBase.PurchaseRestore(6);
		waitFor(() -> told("NativeCallInAppPurchaseProcEnd(6, 2)"));

		// 課金サービスの無い端末（接続していないサービスの解除は例外になる）
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// With no service resolving for the bind intent, setup fails at once, so ProcEnd 7 2 is
		// checked without waiting.
		shadowOf(activity.getPackageManager()).removeResolveInfosForIntent(bind, "com.android.vending");
		ActivityBase.PurchaseItem(ITEM1, 7);
		assertTrue(told("NativeCallInAppPurchaseProcEnd(7, 2)"));
		// Unbinding now throws IllegalArgumentException; restore 8 is still expected to end with 2
		// instead of throwing.
		shadowOf(activity.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
		ActivityBase.PurchaseRestore(8);
		assertTrue(told("NativeCallInAppPurchaseProcEnd(8, 2)"));
	}

	@Test
	public void verifiedPurchaseGivesTheGameTheItem() throws Exception {
		// Skips the store and screen: mDelegate supplies callback id 7 and an OK result is handed
		// straight to the purchase listener.
		billing.mDelegate = 7;
		Purchase purchase = new Purchase(IabHelper.ITEM_TYPE_INAPP, "{\"productId\":\"" + ITEM2 + "\"}");
		billing.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		assertTrue(told("NativeCallInAppPurchasePurchaseItem(7, " + ITEM2 + ")"));
		assertEquals("The purchase is complete.", alert());
		assertTrue(told("NativeCallInAppPurchaseProcEnd(7, 1)"));
	}

	@Test
	public void purchaseWhoseSignatureDoesNotVerifyFails() throws Exception {
		waitForInventory();
		// The purchase is signed with a key PlayStore generates itself, and the restore is
		// expected to leave the game without it.
		Device.playStore.grant(ITEM1);
		ActivityBase.PurchaseRestore(6);
		waitFor(() -> told("NativeCallInAppPurchaseProcEnd(6, 1)"));
		assertFalse(told("NativeCallInAppPurchasePurchaseItem(6, " + ITEM1 + ")"));

		ActivityBase.PurchaseItem(ITEM2, 7);
		waitFor(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
		// A paid answer carrying a fixed signature string; the activity result is still expected
		// to yield failure.
		Intent paid = new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + ITEM2 + "\"}").putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
		shadowOf(activity).callOnActivityResult(InAppBillingGooglePlay.RC_REQUEST, Activity.RESULT_OK, paid);
		assertEquals("The purchase failed.", alert());
		assertTrue(told("NativeCallInAppPurchaseProcEnd(7, 2)"));
		assertFalse(told("NativeCallInAppPurchasePurchaseItem(7, " + ITEM2 + ")"));
	}
}
