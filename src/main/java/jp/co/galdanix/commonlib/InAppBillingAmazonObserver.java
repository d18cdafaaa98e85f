/*
 * Relays the Amazon purchasing SDK's callbacks to the owning InAppBillingAmazon, doing each
 * response's work in an AsyncTask. At startup, SDK availability triggers a user id request. A
 * successful id sets the owner's current user, which makes the owner ask for item data, and then
 * requests purchase updates from that user's saved offset. Item data results store prices,
 * purchase-update results mark entitled items and finish the owner's pending restore, and purchase
 * results report success or failure. The owner's current user is the shared state: responses are
 * checked against it, and the offset lookup is keyed by it.
 */
package jp.co.galdanix.commonlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/*****************************************************
 * ClassName	: InAppBillingAmazonObserver
 * Summary		: アプリ内課金情報クラス(Amazon用)
 *****************************************************/
public class InAppBillingAmazonObserver extends BasePurchasingObserver {
	/**
	 * Key read from the per-user preferences to get the offset from which purchase updates are
	 * requested.
	 */
	private static final String OFFSET = "offset";

	/**
	 * Receives every result; it is the instance that created and registered this observer in its
	 * Init.
	 */
	private final InAppBillingAmazon mInAppBilling;

	/*****************************************************
	 * Method Name	: InAppBillingAmazonObserver
	 * Description	: コンストラクタ
	 *****************************************************/
	public InAppBillingAmazonObserver(InAppBillingAmazon inAppBilling) {
		super(ActivityBase.self);
		mInAppBilling = inAppBilling;
	}


	/*****************************************************
	 * Method Name	: onSdkAvailable
	 * Description	: Sdk初期化完了コールバック
	 * Arguments	: isSandboxMode
	 * Returns		: None
	 *****************************************************/
	@Override
	public void onSdkAvailable(boolean isSandboxMode) {
		/*
		 * ストアが利用可能な場合に呼び出されます。
		 */
		PurchasingManager.initiateGetUserIdRequest();
	}


	/*****************************************************
	 * Method Name	: onGetUserIdResponse
	 * Description	: ユーザID取得完了コールバック
	 * Arguments	: getUserIdResponse
	 * Returns		: None
	 *****************************************************/
	@Override
	public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse) {
		/**
		 * ユーザを確定し、購入状態の更新を要求します。
		 */
		new GetUserIdAsyncTask().execute(getUserIdResponse);
	}


	/*****************************************************
	 * Method Name	: onItemDataResponse
	 * Description	: 商品情報取得完了コールバック
	 * Arguments	: itemDataResponse
	 * Returns		: None
	 *****************************************************/
	@Override
	public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
		/*
		 * 商品情報(価格)を保存します。
		 */
		new ItemDataAsyncTask().execute(itemDataResponse);
	}


	/*****************************************************
	 * Method Name	: onPurchaseUpdatesResponse
	 * Description	: 購入状態更新完了コールバック
	 * Arguments	: purchaseUpdatesResponse
	 * Returns		: None
	 *****************************************************/
	@Override
	public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
		/*
		 * PurchaseUpdatesResponseのエントリごとに繰り返し、購入状況を更新します。
		 */
		new PurchaseUpdatesAsyncTask().execute(purchaseUpdatesResponse);
	}


	/*****************************************************
	 * Method Name	: onPurchaseResponse
	 * Description	: 購入処理完了コールバック
	 * Arguments	: purchaseResponse
	 * Returns		: None
	 *****************************************************/
	@Override
	public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
		/*
		 * 購入結果を処理します。
		 */
		new PurchaseAsyncTask().execute(purchaseResponse);
	}


	/*****************************************************
	 * Class Name	: GetUserIdAsyncTask
	 * Description	: ユーザID取得完了時の非同期タスク
	 *****************************************************/
	private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean> {
		/**
		 * Runs off the UI thread. Only a SUCCESSFUL status stores the user id, which also makes
		 * the owner request item data for all its product ids; any other status returns false and
		 * ends the chain here.
		 */
		@Override
		protected Boolean doInBackground(GetUserIdResponse... params) {
			Boolean					bRet;
			GetUserIdResponse		getUserIdResponse;
			String					userId;

			getUserIdResponse = params[0];
			/*
			 * まず、GetUserIdResponseが成功したかどうかを調べる。
			 */
			if (getUserIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
				//  ユーザIDを取得
				userId = getUserIdResponse.getUserId();

				// ユーザID保存
				mInAppBilling.setCurrentUser(userId);
				bRet = true;
			} else {
				bRet = false;
			}

			return bRet;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);

			// Runs on the UI thread after doInBackground, so the purchase-updates request is made
			// only once a user has been set.
			if (result == true) {
				// 購入状態の更新を要求する
				SharedPreferences	prefs;
				Offset				currentOffset;
				String				offset;
				// The preferences file is named by the user id, so each user keeps a separate
				// offset; with no stored value the BEGINNING offset is used, asking for the full
				// purchase history.
				prefs = ActivityBase.self.getSharedPreferences(mInAppBilling.getCurrentUser(), Context.MODE_PRIVATE);
				offset = prefs.getString(OFFSET, Offset.BEGINNING.toString());
				currentOffset = Offset.fromString(offset);
				PurchasingManager.initiatePurchaseUpdatesRequest(currentOffset);
			}
		}
	}


	/*****************************************************
	 * Class Name	: ItemDataAsyncTask
	 * Description	: 商品情報取得完了時の非同期タスク
	 *****************************************************/
	private class ItemDataAsyncTask extends AsyncTask<ItemDataResponse, Void, Void> {
		@Override
		protected Void doInBackground(ItemDataResponse... params) {
			Map<String, Item>	items;
			Set<String>			keys;
			Iterator<String>	keyItr;
			String				key;
			ItemDataResponse	itemDataResponse;
			Item				item;

			itemDataResponse = params[0];

			// SUCCESSFUL has no break and falls into SUCCESSFUL_WITH_UNAVAILABLE_SKUS, so both
			// store prices; any other status leaves the stored prices unchanged.
			switch (itemDataResponse.getItemDataRequestStatus()) {
			case SUCCESSFUL:
				// 成功 - 有効期限の切れたものやリクエスト結果に無い商品が含まれている場合もあり
			case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
				// Amazonのサーバからのレスポンスを保存
				items = itemDataResponse.getItemData();
				keys = items.keySet();
				keyItr = keys.iterator();

				// データ保存
				while(keyItr.hasNext()) {
					key = keyItr.next();
					item = items.get(key);
					// The owner compares the SKU with each product id and stores the price at
					// every matching index; a SKU matching none is ignored. With ids [a, b, c] and
					// SKU b, the price is stored at index 1.
					mInAppBilling.ObserverCallBackItemData(item.getSku(), item.getPrice());
				}

				break;
			default:
				break;
			}

			return null;
		}
	}


	/*****************************************************
	 * Class Name	: PurchaseAsyncTask
	 * Description	: 購入処理時の非同期タスク
	 *****************************************************/
	private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {
		@Override
		protected Boolean doInBackground(PurchaseResponse... params) {
			Boolean						bRet;
			String						userId;
			PurchaseResponse			purchaseResponse;
			Offset						currentOffset;
			SharedPreferences			prefs;
			String						offset;

			purchaseResponse = params[0];

			// 購入処理をしたユーザ以外の場合は
			userId = mInAppBilling.getCurrentUser();
			// A response for a user other than the current one first switches the owner to that
			// user, which requests item data, and asks for that user's purchase updates before the
			// status is handled.
			if (!purchaseResponse.getUserId().equals(userId) ){
				// 現在のユーザを設定
				mInAppBilling.setCurrentUser(purchaseResponse.getUserId());

				// 購入状態の更新を要求する
				prefs = mInAppBilling.getSharedPreferences(mInAppBilling.getCurrentUser(), Context.MODE_PRIVATE);
				offset = prefs.getString(OFFSET, Offset.BEGINNING.toString());
				currentOffset = Offset.fromString(offset);
				PurchasingManager.initiatePurchaseUpdatesRequest(currentOffset);
			}

			bRet = false;
			// SUCCESSFUL reports 1 with the receipt SKU; FAILED, INVALID_SKU and ALREADY_ENTITLED
			// report 2 with an empty id, which the owner treats as a cancel and ends with code 2;
			// any other status sends no callback.
			switch (purchaseResponse.getPurchaseRequestStatus()) {
			case SUCCESSFUL:
				// 　正常にリクエストを受け付けた場合の対処
				mInAppBilling.ObserverCallBack(1, purchaseResponse.getReceipt().getSku());
				bRet = true;
				break;
			case FAILED:
				// 　リクエストに失敗した場合の対処（UI側に操作が終わったことを通知する）
				mInAppBilling.ObserverCallBack(2, "");
				break;
			case INVALID_SKU:
				// 　無効な商品を指定された場合の対処
				mInAppBilling.ObserverCallBack(2, "");
				break;
			case ALREADY_ENTITLED:
				mInAppBilling.ObserverCallBack(2, "");
				// Returns true like SUCCESSFUL, but the owner still receives code 2.
				bRet = true;
				break;
			default:
				break;
			}

			return bRet;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);

			success.booleanValue();
		}
	}


	/*****************************************************
	 * Class Name	: PurchaseUpdatesAsyncTask
	 * Description	: 購入状態更新時の非同期タスク
	 *****************************************************/
	private class PurchaseUpdatesAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {

		/**
		 * Applies purchase updates only for the current user; a response for another user returns
		 * false without marking items or completing the restore.
		 */
		@Override
		protected Boolean doInBackground(PurchaseUpdatesResponse... params) {
			Boolean						bRet;
			PurchaseUpdatesResponse		purchaseUpdatesResponse;
			String						userId;
			Set<Receipt>				receipts;

			purchaseUpdatesResponse = params[0];

			userId = mInAppBilling.getCurrentUser();
			if (!purchaseUpdatesResponse.getUserId().equals(userId) ){
				bRet = false;
			} else {
				bRet = false;
				// For a matching user, the restore callback after this switch runs whatever the
				// status, clearing the owner's initialization wait and running any restore
				// requested while it waited.
				switch (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()) {
				case SUCCESSFUL:
					// 正常にリクエストを受け付けた場合の対処
					receipts = purchaseUpdatesResponse.getReceipts();
					// Only ENTITLED receipts mark items, and SUBSCRIPTION and CONSUMABLE receipts
					// are skipped; items are only set to purchased here, never cleared.
					for (Receipt receipt : receipts) {
						switch (receipt.getItemType()) {
						case ENTITLED:		// 引き続き購入されている場合
							// With product ids [a, b, c] and a receipt SKU of c, the owner marks
							// index 2 as purchased.
							mInAppBilling.PurchasedItem(receipt.getSku());
							break;
						case SUBSCRIPTION:
							break;
						case CONSUMABLE:
							break;
						}
					}

					bRet = true;
					break;
				case FAILED:
					break;
				default:
					break;
				}

				// リストア完了
				mInAppBilling.ObserverCallBackRestore();
			}

			// True only when the status was SUCCESSFUL for the current user.
			return bRet;
		}
	}
}
