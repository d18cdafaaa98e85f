package jp.co.galdanix.commonlib;

import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.HashSet;
import java.util.Set;

/*****************************************************
 * ClassName	: InAppBillingAmazon
 * Summary		: アプリ内課金情報クラス(Amazon用)
 *****************************************************/
public class InAppBillingAmazon extends InAppBillingBase {
	private String			mCurrentUser;						// 現在のユーザID
	/**
	 * These two fields pass the callback values to the UI Runnable. The Runnable reads them when
	 * it runs, not when it is posted.
	 */
	private int				mObserverCallBackResult;			// オブザーバーがコールバックされたときの処理結果保存
	private String			mObserverCallBackProductIdentifier;	// オブザーバーがコールバックされたときのアイテム識別子
	/**
	 * Starts true and is cleared only by ObserverCallBackRestore. Until then, PurchaseRestore is
	 * deferred instead of run.
	 */
	private boolean			mWaitInitRestore = true;			// Amazon初期化待ちフラグ

	/*****************************************************
	 * Method Name	: InAppBillingAmazon
	 * Description	: コンストラクタ
	 *****************************************************/
	public InAppBillingAmazon() {
		super();
	}


	/*****************************************************
	 * Method Name	: Init
	 * Description	: 初期化
	 *****************************************************/
	@Override
	public void Init() {
		super.Init();

		// オブザーバーを登録して通信状態を監視します。
		InAppBillingAmazonObserver	observer;
		observer = new InAppBillingAmazonObserver(this);
		PurchasingManager.registerObserver(observer);
	}


	/*****************************************************
	 * Method Name	: getCurrentUser
	 * Description	: ログインユーザ情報取得
	 * Arguments	: None
	 * Returns		: ユーザ情報
	 *****************************************************/
	String getCurrentUser() {
		return mCurrentUser;
	}


	/*****************************************************
	 * Method Name	: setCurrentUser
	 * Description	: ログインユーザ設定
	 * Arguments	: userId ユーザID
	 * Returns		: None
	 *****************************************************/
	void setCurrentUser(String userId) {
		int			i;
		int			count;
		Set<String>	skuSet;
		String		productId;

		// ユーザID設定
		mCurrentUser = userId;

		// ユーザが確定した時点で、ストアの処理をします。
		// 初めに、アプリの商品情報をリクエストします。
		skuSet = new HashSet<String>();
		// The native product list, mPurchasedItem and mItemPrice share indexes 0..size-1. An empty
		// list sends an empty SKU set.
		count = mPurchasedItem.size();
		for (i = 0; i < count; i ++) {
			productId = NativeCallGetInAppPurchaseProductIdentifier(i);
			skuSet.add(productId);
		}
		// The reply arrives in the observer's onItemDataResponse, which stores prices through
		// ObserverCallBackItemData.
		PurchasingManager.initiateItemDataRequest(skuSet);
	}


	/*****************************************************
	 * Method Name	: PurchasedItem
	 * Description	: 購入済みアイテム設定
	 * Arguments	: productIdentifier 購入済みアイテム識別子
	 * Returns		: None
	 *****************************************************/
	void PurchasedItem(String productIdentifier) {
		int		i;
		int		count;
		boolean	bBuy;
		String	productId;

		count = mPurchasedItem.size();
		for (i = 0; i < count; i ++) {
			productId = NativeCallGetInAppPurchaseProductIdentifier(i);
			// Only sets entries to true and never clears them. Every index whose identifier
			// matches is marked.
			bBuy = productIdentifier.equals(productId);
			if (bBuy) {
				mPurchasedItem.set(i, bBuy);
			}
		}
	}


	/*****************************************************
	 * Method Name	: ObserverCallBack
	 * Description	: オブザーバーコールバック
	 * Arguments	: result 結果(1=成功/2=失敗)
	 *				: productIdentifier アイテム識別子
	 * Returns		: None
	 *****************************************************/
	void ObserverCallBack(int result, String productIdentifier) {
		// Called from the observer's background task, so the native calls and the alert are posted
		// to the UI thread.
		mObserverCallBackResult = result;
		mObserverCallBackProductIdentifier = productIdentifier;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int			count;
				int			i;
				String		productId;

				// 1 means success. Any other value is reported to native code as 2 (cancel).
				if (mObserverCallBackResult == 1) {
					// 購入成功
					count = mPurchasedItem.size();
					for (i = 0; i < count; i ++) {
						productId = NativeCallGetInAppPurchaseProductIdentifier(i);
						if (mObserverCallBackProductIdentifier.equals(productId)) {
							// Order: record the purchase, show the alert, then end the procedure
							// with 1. The break stops at the first matching index.
							NativeCallInAppPurchasePurchaseItem(mDelegate, productId);
							ShowAlert(ActivityBase.LocalizedString("InAppPurchaseBuyOK", -1));
							NativeCallInAppPurchaseProcEnd(mDelegate, 1);
							break;
						}
					}
				} else {
					// 購入失敗（キャンセル扱い）
					NativeCallInAppPurchaseProcEnd(mDelegate, 2);
				}
			}
		});
	}


	/*****************************************************
	 * Method Name	: ObserverCallBackItemData
	 * Description	: オブザーバーコールバック
	 * Arguments	: productIdentifier 商品ID
	 *				: price 価格
	 * Returns		: None
	 *****************************************************/
	void ObserverCallBackItemData(String productIdentifier, String price) {
		int		i;
		int		count;
		String	productId;

		// アイテムの価格を設定
		count = mPurchasedItem.size();
		for (i = 0; i < count; i ++) {
			productId = NativeCallGetInAppPurchaseProductIdentifier(i);
			if (productIdentifier.equals(productId)) {
				// SKUs that match no product are ignored. The price string is stored as the store
				// returned it.
				mItemPrice.set(i, price);
			}
		}
	}


	/*****************************************************
	 * Method Name	: ObserverCallBackRestore
	 * Description	: オブザーバーコールバック(リストア)
	 * Arguments	: None
	 * Returns		: None
	 *****************************************************/
	void ObserverCallBackRestore() {
		// 初期化完了
		mWaitInitRestore = false;

		// リストアコールが来ていたら
		if ((mWaitRestoreCheck) && (mDelegate != 0)) {
			// Cleared before calling super, so a deferred restore runs once. A delegate of 0 skips
			// it.
			mWaitRestoreCheck = false;
			super.PurchaseRestore(mDelegate);
		}
	}


	/*****************************************************
	 * Method Name	: PurchaseItem
	 * Description	: アイテム購入
	 * Arguments	: productIdentifier アイテム識別子
	 *				: callBack コールバック登録
	 * Returns		: None
	 *****************************************************/
	@Override
	public void PurchaseItem(String productIdentifier, int callBack) {
		// Kept in fields because the Runnable reads them later. mDelegate also receives ProcEnd
		// from ObserverCallBack.
		mPurchaseItemProductIdentifier = productIdentifier;
		mDelegate = callBack;

		// アイテム購入
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PurchasingManager.initiatePurchaseRequest(mPurchaseItemProductIdentifier);
			}
		});
	}


	/*****************************************************
	 * Method Name	: PurchaseRestore
	 * Description	: アイテム購入リストア
	 * Arguments	: callBack コールバック登録
	 * Returns		: None
	 *****************************************************/
	@Override
	public void PurchaseRestore(int callBack) {
		// Stored even when deferred, because ObserverCallBackRestore later uses mDelegate.
		mDelegate = callBack;

		// 初期化を待つ
		if (mWaitInitRestore) {
			// Amazonの初期化が完了していない場合、初期化完了後にリストアを行う
			mWaitRestoreCheck = true;
		} else {
			super.PurchaseRestore(callBack);
		}
	}

}
