// Stand-in for Amazon In-App Purchasing v1 (not served by any registry), with the Amazon
// Appstore's side in memory: one signed-in user, a catalog of SKU -> price that the host gives,
// and the SKUs that a test's own call granted. Nothing is paid: a purchase of any other SKU fails.
// Every answer reaches the registered observer on the main thread, after the call, as the SDK's do.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class PurchasingManager {
	public static final Map<String, String> CATALOG = new HashMap<String, String>();	// set by the host
	public static final Set<String> GRANTED = new HashSet<String>();				// set by a test only
	public static String userId = "amazon-user";

	private static BasePurchasingObserver sObserver;
	private static int sRequestId;

	private PurchasingManager() {
	}

	public static void registerObserver(BasePurchasingObserver observer) {
		sObserver = observer;
		// The SDK passes whether it runs in sandbox mode; this stub always passes true.
		deliver(new Runnable() {
			public void run() {
				sObserver.onSdkAvailable(true);
			}
		});
	}

	public static String initiateGetUserIdRequest() {
		final GetUserIdResponse response = new GetUserIdResponse(GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, userId);
		deliver(new Runnable() {
			public void run() {
				sObserver.onGetUserIdResponse(response);
			}
		});
		return nextRequestId();
	}

	public static String initiateItemDataRequest(Set<String> skus) {
		Map<String, Item> items = new HashMap<String, Item>();
		for (String sku : skus) {
			if (CATALOG.containsKey(sku)) {
				items.put(sku, new Item(sku, CATALOG.get(sku)));
			}
		}
		final ItemDataResponse response = new ItemDataResponse(items.size() == skus.size()
				? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
				: ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS, items);
		deliver(new Runnable() {
			public void run() {
				sObserver.onItemDataResponse(response);
			}
		});
		return nextRequestId();
	}

	public static String initiatePurchaseUpdatesRequest(Offset offset) {
		Set<Receipt> receipts = new HashSet<Receipt>();
		for (String sku : GRANTED) {
			receipts.add(new Receipt(sku, Item.ItemType.ENTITLED));
		}
		final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(userId,
				PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, receipts);
		deliver(new Runnable() {
			public void run() {
				sObserver.onPurchaseUpdatesResponse(response);
			}
		});
		return nextRequestId();
	}

	public static String initiatePurchaseRequest(String sku) {
		final PurchaseResponse response = GRANTED.contains(sku)
				? new PurchaseResponse(userId, PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL,
						new Receipt(sku, Item.ItemType.ENTITLED))
				: new PurchaseResponse(userId, PurchaseResponse.PurchaseRequestStatus.FAILED, null);
		deliver(new Runnable() {
			public void run() {
				sObserver.onPurchaseResponse(response);
			}
		});
		return nextRequestId();
	}

	private static synchronized String nextRequestId() {
		return String.valueOf(++sRequestId);
	}

	private static void deliver(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
