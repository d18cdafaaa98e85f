// Stand-in for the game's C++ side: answers ActivityBase's native methods from Game.
package jp.co.galdanix.host;

import jp.co.galdanix.commonlib.ActivityBase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(ActivityBase.class)
public class ShadowActivityBase extends ShadowActivity {
	@Implementation
	protected static String NativeGetTweetText(int type) {
		String text = Game.tweetTexts.get(type);
		return (text == null) ? "" : text;
	}

	@Implementation
	protected static void NativeCallExit() {
		Game.record("NativeCallExit()");
	}

	@Implementation
	protected static void NativeCallPlayEffectAsync(String fileName) {
		Game.record("NativeCallPlayEffectAsync(" + fileName + ")");
	}

	@Implementation
	protected static boolean NativeCallIsEnableInAppPurchase() {
		return Game.purchases;
	}

	@Implementation
	protected static boolean NativeCallIsBuildAmazonAppStore() {
		return Game.amazon;
	}
}
