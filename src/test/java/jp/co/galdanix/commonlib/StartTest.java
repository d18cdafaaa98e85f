/*
 * Checks what one launch of AppActivity sets up: the engine's view under the content frame, a
 * hidden ad layout, an icon ad layout, and a billing object chosen by the game's configuration.
 */
package jp.co.galdanix.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import jp.co.galdanix.host.Device;
import jp.co.galdanix.host.Game;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

// 1: 起動
public class StartTest extends AppTest {
	@Test
	public void startShowsEngineBannerAndIconLayerAndMakesGooglePlayBilling() {
		ActivityBase activity = Device.start(false);
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The engine view sits as the first child of the content frame's first child.
		assertEquals("Cocos2dxGLSurfaceView", ((ViewGroup) content.getChildAt(0)).getChildAt(0).getContentDescription());
		assertEquals(View.GONE, activity.findViewById(R.id.commonlib_layout_ad).getVisibility());
		assertNotNull(activity.findViewById(R.id.layout_icon_ad));
		assertTrue(ReflectionHelpers.getField(activity, "mInAppBilling") instanceof InAppBillingGooglePlay);
		assertNotNull(ReflectionHelpers.getField(activity, "mInstalledAppList"));
		assertNotNull(ReflectionHelpers.getField(activity, "mTracker"));
	}

	@Test
	public void billingFollowsTheGame() {
		assertTrue(ReflectionHelpers.getField(Device.start(true), "mInAppBilling") instanceof InAppBillingAmazon);
		Game.configure(false);
		// launch() does not call configure again, so the shadow's NativeCallIsEnableInAppPurchase
		// returns false and no billing object is made.
		Game.purchases = false;
		assertNull(ReflectionHelpers.getField(Device.launch().get(), "mInAppBilling"));
	}
}
