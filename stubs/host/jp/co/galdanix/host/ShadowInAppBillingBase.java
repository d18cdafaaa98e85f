// Stand-in for the game's C++ side: answers InAppBillingBase's native methods from Game.
package jp.co.galdanix.host;

import jp.co.galdanix.commonlib.InAppBillingBase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(InAppBillingBase.class)
public class ShadowInAppBillingBase {
	@Implementation
	protected static int NativeCallInAppPurchaseProductIdentifierCount() {
		return Game.products.size();
	}

	@Implementation
	protected static String NativeCallGetInAppPurchaseProductIdentifier(int index) {
		return Game.products.get(index);
	}

	@Implementation
	protected static void NativeCallInAppPurchasePurchaseItem(int callBack, String productIdentifier) {
		Game.record("NativeCallInAppPurchasePurchaseItem(" + callBack + ", " + productIdentifier + ")");
	}

	@Implementation
	protected static void NativeCallInAppPurchaseProcEnd(int callBack, int result) {
		Game.record("NativeCallInAppPurchaseProcEnd(" + callBack + ", " + result + ")");
	}

	@Implementation
	protected static void NativeCallInAppPurchaseGetPriceString(int callBack, String productIdentifier, String price) {
		Game.record("NativeCallInAppPurchaseGetPriceString(" + callBack + ", " + productIdentifier + ", " + price + ")");
	}
}
