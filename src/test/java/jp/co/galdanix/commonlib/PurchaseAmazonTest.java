/*
 * Drives Amazon billing through ActivityBase's static entry points against the stub
 * PurchasingManager, whose static CATALOG, GRANTED list and userId are reset by Device.launch on
 * each start. Most tests wait until the activity's InAppBillingAmazon has prices and has finished
 * its first restore. They then check the native calls the game side received: ProcEnd result 1
 * goes with success and 2 with failure.
 */
package jp.co.galdanix.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.inapp.purchasing.PurchasingManager;

import jp.co.galdanix.host.Device;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

// 15: Amazon の課金
public class PurchaseAmazonTest extends AppTest {
	static final String ITEM1 = "jp.co.galdanix.cg7.item01";
	static final String ITEM2 = "jp.co.galdanix.cg7.item02";

	private InAppBillingAmazon billing = ReflectionHelpers.getField(Device.start(true), "mInAppBilling");

	private void waitForStore() throws InterruptedException {
		// Ready means the first price entry is filled and mWaitInitRestore, read reflectively, has
		// gone false.
		waitFor(() -> !billing.mItemPrice.get(0).isEmpty() && !ReflectionHelpers.<Boolean>getField(billing, "mWaitInitRestore"));
	}

	@Test
	public void pricesRestoreAndAnUnpaidPurchase() throws Exception {
		waitForStore();
		ActivityBase.GetPriceString(ITEM2, 5);
		// ITEM2 is the second of Game's products, so Device.launch priced it at 120 × 2 = ¥240.
		assertTrue(told("NativeCallInAppPurchaseGetPriceString(5, " + ITEM2 + ", ¥240)"));
		ActivityBase.PurchaseRestore(6);
		assertTrue(told("NativeCallInAppPurchaseProcEnd(6, 1)"));
		ActivityBase.PurchaseItem(ITEM1, 7);
		waitFor(() -> told("NativeCallInAppPurchaseProcEnd(7, 2)"));
		assertFalse(told("NativeCallInAppPurchasePurchaseItem(7, " + ITEM1 + ")"));
	}

	@Test
	public void restoreBeforeTheStoreAnsweredRunsAfterThePurchaseUpdates() throws Exception {
		PurchasingManager.GRANTED.add(ITEM1);
		// This is a fresh instance, not the activity's, so the restore below arrives before the
		// store has answered Init.
		billing = new InAppBillingAmazon();
		billing.Init();
		billing.PurchaseRestore(6);
		assertTrue(billing.mWaitRestoreCheck);
		waitFor(() -> told("NativeCallInAppPurchaseProcEnd(6, 1)"));
		assertTrue(told("NativeCallInAppPurchasePurchaseItem(6, " + ITEM1 + ")"));
	}

	@Test
	public void grantedPurchaseGivesTheGameTheItem() throws Exception {
		waitForStore();
		PurchasingManager.GRANTED.add(ITEM2);
		ActivityBase.PurchaseItem(ITEM2, 7);
		waitFor(() -> told("NativeCallInAppPurchaseProcEnd(7, 1)"));
		assertTrue(told("NativeCallInAppPurchasePurchaseItem(7, " + ITEM2 + ")"));
		assertEquals("The purchase is complete.", alert());
	}

	@Test
	public void purchaseForAnotherUserMakesItCurrentAndAsksForItsUpdates() throws Exception {
		waitForStore();
		PurchasingManager.userId = "second-user";
		PurchasingManager.GRANTED.add(ITEM2);
		ActivityBase.PurchaseItem(ITEM1, 7);
		// ITEM1 itself is not granted, so ProcEnd reports 2 even though ITEM2 (index 1) becomes
		// purchased for the new user.
		waitFor(() -> billing.mPurchasedItem.get(1));
		assertEquals("second-user", billing.getCurrentUser());
		waitFor(() -> told("NativeCallInAppPurchaseProcEnd(7, 2)"));
	}
}
