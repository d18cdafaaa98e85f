/*
 * Shared base for in-app purchase back ends. It keeps a purchased flag and a price per item in
 * lists ordered like the native product identifier list. It reports to the game through static
 * native calls tagged with the caller's callback id. Init must run first, because PurchaseRestore
 * and GetPriceString loop over the list sizes. Subclasses supply PurchaseItem and may override
 * onActivityResult. Dialogs, UI-thread work and preferences all go through ActivityBase.self.
 */
package jp.co.galdanix.commonlib;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;

/*****************************************************
 * ClassName	: InAppBillingBase
 * Summary		: アプリ内課金の基底クラス
 *****************************************************/
public abstract class InAppBillingBase {
	protected String				mPurchaseItemProductIdentifier = "";	// 購入中のアイテム識別子
	protected int					mDelegate = 0;							// ゲーム側のコールバック
	protected boolean				mWaitRestoreCheck = false;				// リストア待ちフラグ
	protected ArrayList<Boolean>	mPurchasedItem = new ArrayList<Boolean>();	// アイテムごとの購入済みフラグ
	protected ArrayList<String>		mItemPrice = new ArrayList<String>();		// アイテムごとの価格

	// 初期化（ゲームのアイテム数に合わせてリストを作る）
	public void Init() {
		// Resizes both lists to the native item count, with every item unpurchased and priced as
		// an empty string. Calling it again discards earlier flags and prices.
		int i, count = NativeCallInAppPurchaseProductIdentifierCount();

		mPurchasedItem.clear();
		mItemPrice.clear();
		for (i = 0; i < count; i ++) {
			mPurchasedItem.add(false);
			mItemPrice.add("");
		}
	}

	// アイテムの購入
	public abstract void PurchaseItem(String productIdentifier, int callBack);

	// 購入済みアイテムをゲームに渡す
	public void PurchaseRestore(int callBack) {
		// Reports each purchased item once, in index order, then always makes one completion call
		// with result 1, even when nothing is owned. Flags [true, false, true], for example,
		// report identifiers 0 and 2 and then the completion call.
		int i, count = mPurchasedItem.size();

		for (i = 0; i < count; i ++) {
			if (mPurchasedItem.get(i)) {
				NativeCallInAppPurchasePurchaseItem(callBack, NativeCallGetInAppPurchaseProductIdentifier(i));
			}
		}
		NativeCallInAppPurchaseProcEnd(callBack, 1);
	}

	// アイテムの価格をゲームに渡す（不明なら空文字）
	public void GetPriceString(String productIdentifier, int callBack) {
		// A linear search by identifier. An unknown identifier and an item whose price was never
		// filled both give an empty string, and the native callback is made in every case.
		String price = "";
		int i, count = mItemPrice.size();

		for (i = 0; i < count; i ++) {
			if (productIdentifier.equals(NativeCallGetInAppPurchaseProductIdentifier(i))) {
				price = mItemPrice.get(i);
				break;
			}
		}
		NativeCallInAppPurchaseGetPriceString(callBack, productIdentifier, price);
	}

	// アクティビティの遷移結果（必要なら継承クラスでオーバーライドする）
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	// メッセージをOKボタンだけのアラートで表示する
	protected void ShowAlert(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog is built inside the runnable so that it is created on the UI thread.
				new AlertDialog.Builder(ActivityBase.self)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, null)
					.show();
			}
		});
	}

	protected void runOnUiThread(Runnable action) {
		ActivityBase.self.runOnUiThread(action);
	}

	protected SharedPreferences getSharedPreferences(String name, int mode) {
		return ActivityBase.self.getSharedPreferences(name, mode);
	}

	protected static native int NativeCallInAppPurchaseProductIdentifierCount();
	protected static native String NativeCallGetInAppPurchaseProductIdentifier(int index);
	protected static native void NativeCallInAppPurchasePurchaseItem(int callBack, String productIdentifier);
	protected static native void NativeCallInAppPurchaseProcEnd(int callBack, int result);
	protected static native void NativeCallInAppPurchaseGetPriceString(int callBack, String productIdentifier, String price);
}
