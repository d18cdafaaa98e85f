// Stand-in for the game's C++ side: answers AdActivity's native methods from Game.
package jp.co.galdanix.host;

import jp.co.galdanix.commonlib.AdActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AdActivity.class)
public class ShadowAdActivity extends ShadowActivityBase {
	@Implementation
	protected static boolean NativeCallIsEnableGameFeat() {
		return Game.gameFeat;
	}

	@Implementation
	protected static void NativeCallRotateAd() {
		Game.record("NativeCallRotateAd()");
	}
}
