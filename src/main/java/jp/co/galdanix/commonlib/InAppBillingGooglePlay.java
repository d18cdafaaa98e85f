/*
 * Runs Google Play in-app purchases and restores through an IabHelper on behalf of a native layer
 * that supplies product identifiers and receives results through NativeCall methods. Init builds
 * the helper, starts setup and, on success, queries the inventory. The inventory listener records
 * purchased flags and prices, then replays any restore or purchase that was waiting for setup.
 * PurchaseItem and PurchaseRestore rebuild the helper when nothing is waiting, so the real work
 * runs from the inventory callback. mDelegate carries the native callback through every step, and
 * onActivityResult must reach this class for the purchase flow to finish.
 */
package jp.co.galdanix.commonlib;

import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

import jp.co.galdanix.InAppBilling.IabHelper;
import jp.co.galdanix.InAppBilling.IabResult;
import jp.co.galdanix.InAppBilling.Inventory;
import jp.co.galdanix.InAppBilling.Purchase;
import jp.co.galdanix.InAppBilling.SkuDetails;

/***********************************************************************
 * アプリ内課金処理(Google Play版)
 ***********************************************************************/

public class InAppBillingGooglePlay extends InAppBillingBase {

	// デバッグタグ
	static final String TAG = "InAppBillingGooglePlay";

	// リクエストId
	static final int RC_REQUEST = 10001;

	private IabHelper mHelper = null;			// 課金処理ヘルパー
	/**
	 * Empty means no purchase is waiting; otherwise it holds the product identifier to buy once
	 * the rebuilt helper has loaded the inventory.
	 */
	private String mWaitPurchaseItemProductIdentifier = "";



	/*********************************************************************
	 * 初期化
	 *********************************************************************/
	public void Init() {
		String base64EncodedPublicKey;

		super.Init();

		base64EncodedPublicKey = ActivityBase.GetMetaDataString("iabhelper_key");
		mHelper = new IabHelper(ActivityBase.self, base64EncodedPublicKey);
		mHelper.enableDebugLogging(false);
		// Setup completes asynchronously, so callers must not assume mHelper is usable as soon as
		// Init returns.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				// A failed setup ends any waiting restore or purchase through
				// EndWaitingWithFailure, so the native side still gets a result.
				if (result.isSuccess() == false) {
					EndWaitingWithFailure();
					return;
				}

				Log.d(TAG, "Setup successful. Querying inventory.");

				// 対象のアイテムの一覧を作成
				ArrayList<String> additionalSkuList = new ArrayList<String>();
				int i, count = NativeCallInAppPurchaseProductIdentifierCount();
				for (i = 0; i < count; i ++) {
					String productIdentifier = NativeCallGetInAppPurchaseProductIdentifier(i);
					additionalSkuList.add(productIdentifier);
				}

				// The true flag asks for SKU details along with purchases, which supplies the
				// prices read in the inventory listener.
				mHelper.queryInventoryAsync(true, additionalSkuList, mGotInventoryListener);
			}
		});
	}

	/*********************************************************************
	 * アイテムの購入
	 *
	 * @param	productIdentifier	[in]アイテムの名前
	 * @param	callBack			[in]コールバック
	 *********************************************************************/
	@Override
	public void PurchaseItem(String productIdentifier, int callBack) {
		mPurchaseItemProductIdentifier = productIdentifier;
		mDelegate = callBack;

		// Worked case: the first PurchaseItem("x") with nothing waiting disposes the helper,
		// stores "x" as waiting and calls Init; the inventory listener then calls
		// PurchaseItem("x") again, and because the waiting value is non-empty this call skips the
		// rebuild and launches the flow.
		if (mWaitPurchaseItemProductIdentifier.isEmpty() && mHelper != null) {
			// 既存のインスタンスを破棄して作り直す
			mHelper.dispose();
			mHelper = null;
		}

		if (mHelper == null) {
			// インスタンスが無いので再作成
			mWaitPurchaseItemProductIdentifier = mPurchaseItemProductIdentifier;
			Init();
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// mPurchaseItemProductIdentifier is read when the Runnable runs on the UI
					// thread, not when it is posted.
					mHelper.launchPurchaseFlow(ActivityBase.self, mPurchaseItemProductIdentifier, RC_REQUEST, mPurchaseFinishedListener, "");
				}
			});
		}
	}

	/*********************************************************************
	 * 購入済みアイテムの復元
	 *
	 * @param	callBack			[in]コールバック
	 *********************************************************************/
	public void PurchaseRestore(int callBack) {
		mDelegate = callBack;
		// This uses the same rebuild-then-replay pattern as PurchaseItem, with mWaitRestoreCheck
		// as the waiting marker.
		if (mWaitRestoreCheck == false && mHelper != null) {
			// 既存のインスタンスを破棄して作り直す
			mHelper.dispose();
			mHelper = null;
		}

		if (mHelper == null) {
			// インスタンスが無いので再作成
			mWaitRestoreCheck = true;
			Init();
		} else {
			super.PurchaseRestore(callBack);
		}
	}



	/*********************************************************************
	 * Verifies the developer payload of a purchase.
	 *
	 * @param p	[in]購入情報
	 *********************************************************************/
	boolean verifyDeveloperPayload(Purchase p) {
		// ペイロードが無いように構成されているので常に何もしない
		return true;
	}

	// 待っている復元・購入は失敗で終える
	void EndWaitingWithFailure() {
		// A result is reported only when a restore or purchase is waiting, so a setup failure with
		// nothing pending goes unreported.
		if (mWaitRestoreCheck || mWaitPurchaseItemProductIdentifier.isEmpty() == false) {
			mWaitRestoreCheck = false;
			mWaitPurchaseItemProductIdentifier = "";
			NativeCallInAppPurchaseProcEnd(mDelegate, 2);
		}
	}

	// 課金処理の情報更新
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");
			if (result.isFailure()) {
				EndWaitingWithFailure();
				return;
			}

			// This relies on index i naming the same product in mPurchasedItem, mItemPrice and the
			// native identifier list.
			int i, count = mPurchasedItem.size();
			for (i = 0; i < count; i ++) {
				String productIdentifier = NativeCallGetInAppPurchaseProductIdentifier(i);
				Purchase premiumPurchase = inventory.getPurchase(productIdentifier);
				// verifyDeveloperPayload always returns true, so an item counts as purchased
				// exactly when the inventory holds a purchase for it.
				boolean isPurchased = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
				mPurchasedItem.set(i, isPurchased);

				SkuDetails skuDetails = inventory.getSkuDetails(productIdentifier);
				if (skuDetails != null) {
					mItemPrice.set(i, skuDetails.getPrice());
				} else {
					// 不明
					mItemPrice.set(i, "");
				}
			}

			Log.d(TAG, "Query inventory was successful.");

			if (mWaitRestoreCheck) {
				// 復元をチェックする
				PurchaseRestore(mDelegate);
				// The flag is cleared only after the call; if it were cleared first,
				// PurchaseRestore would dispose the helper and start setup again.
				mWaitRestoreCheck = false;
			}

			if (mWaitPurchaseItemProductIdentifier.isEmpty() == false) {
				// インスタンスの無い状態で購入が指定された場合
				PurchaseItem(mWaitPurchaseItemProductIdentifier, mDelegate);
				// The waiting identifier is cleared after the call for the same reason, so the
				// replayed PurchaseItem reuses the current helper.
				mWaitPurchaseItemProductIdentifier = "";
			}
		}
	};


	// 購入処理のイベント
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			if (result.isFailure()) {
				// "購入に失敗しました"
				String message = ActivityBase.LocalizedString("InAppPurchaseBuyNG", -1);
				ShowAlert(message);
				NativeCallInAppPurchaseProcEnd(mDelegate, 2);
			} else if (verifyDeveloperPayload(purchase)) {
				Log.d(TAG, "Purchase successful.");
				int i, count = mPurchasedItem.size();
				for (i = 0; i < count; i ++) {
					String productIdentifier = NativeCallGetInAppPurchaseProductIdentifier(i);
					// Only a SKU that matches a listed product gets the native item and end calls.
					if (purchase.getSku().equals(productIdentifier)) {
						// 規定のアイテムの購入があった
						NativeCallInAppPurchasePurchaseItem(mDelegate, productIdentifier);
						// "購入処理が完了しました"
						String message = ActivityBase.LocalizedString("InAppPurchaseBuyOK", -1);
						ShowAlert(message);
						NativeCallInAppPurchaseProcEnd(mDelegate, 1);
						break;
					}
				}
			} else {
				// "購入に失敗しました"
				String message = ActivityBase.LocalizedString("InAppPurchaseBuyNG", -1);
				ShowAlert(message);
				NativeCallInAppPurchaseProcEnd(mDelegate, 2);
			}
		}
	};



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// IabHelper handles only results that belong to its purchase flow; any other result goes
		// to the base class.
		if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
			return;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
