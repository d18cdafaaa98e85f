/*
 * Robolectric tests for the ad side of AdActivity: banner network selection and placement,
 * fallback when a network cannot show, icon and popup ads, the offer wall, and forwarding of
 * lifecycle events. Each test gets a freshly launched AppActivity through Device.launch after
 * Game.configure(false). Tests that need different manifest meta-data edit it and launch again. Ad
 * views are read from the activity's private fields by name, and Game.calls() is used to count
 * hand-backs to the game.
 */
package jp.co.galdanix.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;

import jp.basicinc.gamefeat.android.sdk.controller.GameFeatAppController;
import jp.co.galdanix.cg7.AppActivity;
import jp.co.galdanix.host.Device;
import jp.co.galdanix.host.Game;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.tjkapp.adfurikunsdk.AdfurikunLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

// 17〜21: 広告とライフサイクル
public class AdTest extends AppTest {
	/**
	 * EVENTS[i] selects the network whose view is VIEWS[i], so the two arrays must stay in the
	 * same order.
	 */
	static final String[] EVENTS = { "performEventAdMob", "performEventAdFrikun", "performEventGameFeat", "performEventIMobileAd" };
	static final String[] VIEWS = { "mAdMobView", "mAdfurikunView", "mGameFeatAdView", "mImobileFramelayout" };

	/**
	 * JUnit creates a new instance for each test, so every test starts with its own launched
	 * activity.
	 */
	private ActivityController<AppActivity> app = launch();
	private AppActivity activity = app.get();

	private static ActivityController<AppActivity> launch() {
		Game.configure(false);
		return Device.launch();
	}

	private View view(String field) {
		return ReflectionHelpers.getField(activity, field);
	}

	/**
	 * Counts how many times the activity handed ad rotation back to the game.
	 */
	private int rotations() {
		return Collections.frequency(Game.calls(), "NativeCallRotateAd()");
	}

	/**
	 * Selecting each network in turn must place that view in the banner container and show it
	 * alone, without a hand-back to the game. Hiding then hides every view, and the banner's
	 * visibility and position follow the static calls.
	 */
	@Test
	public void bannerShowsEachNetworkAloneAndIsShownHiddenAndMoved() {
		ViewGroup banner = activity.findViewById(R.id.commonlib_layout_ad);
		for (int i = 0; i < EVENTS.length; i ++) {
			AdActivity.SelectViewAd(EVENTS[i]);
			idle();
			assertSame(banner, view(VIEWS[i]).getParent());
			for (int j = 0; j < VIEWS.length; j ++) {
				assertEquals(EVENTS[i] + " " + VIEWS[j], i == j ? View.VISIBLE : View.GONE, view(VIEWS[j]).getVisibility());
			}
		}
		assertTrue(((AdfurikunLayout) view("mAdfurikunView")).isRotating());
		assertEquals(0, rotations());
		AdActivity.SelectViewAd("HideAllAdView");
		for (String field : VIEWS) {
			assertEquals(View.GONE, view(field).getVisibility());
		}

		AdActivity.showAdBanner();
		assertEquals(View.VISIBLE, banner.getVisibility());
		AdActivity.hideAdBanner();
		assertEquals(View.GONE, banner.getVisibility());
		// Moving the top from 100 to 300 lowers the bottom padding by 200, so the position is
		// applied through bottom padding.
		AdActivity.SetAdViewPosTopLeft(0, 100);
		int high = banner.getPaddingBottom();
		AdActivity.SetAdViewPosTopLeft(0, 300);
		assertEquals(200, high - banner.getPaddingBottom());
	}

	/**
	 * Each unusable network hands rotation back to the game once. The cases are an empty AdMob
	 * unit id, Game.gameFeat switched off, an unknown event name, and the i-mobile spot id changed
	 * to 9999.
	 */
	@Test
	public void failuresHandRotationBackToTheGame() {
		Game.configure(false);
		metaData().putString("adid_admob_adunitid", "");
		activity = Device.launch().get();
		AdActivity.SelectViewAd("performEventAdMob");
		// idle runs the main-thread work posted by the selection before the hand-backs are
		// counted.
		idle();
		assertEquals(1, rotations());
		assertEquals(View.GONE, view("mAdMobView").getVisibility());

		Game.gameFeat = false;
		AdActivity.SelectViewAd("performEventGameFeat");
		assertEquals(2, rotations());
		assertEquals(View.GONE, view("mGameFeatAdView").getVisibility());

		AdActivity.SelectViewAd("performEventNothing");
		assertEquals(3, rotations());

		metaData().putInt("i-mobile_spot_id", 9999);
		AdActivity.SelectViewAd("performEventIMobileAd");
		idle();
		assertEquals(4, rotations());
	}

	/**
	 * The Adfurikun icon path returns id 1 and keeps the icon rotating while shown. Hiding and
	 * showing toggle its visibility, and destroying hides it and stops rotation.
	 */
	@Test
	public void adfurikunIconIsMadeShownHiddenAndDestroyed() {
		AdfurikunLayout icon = activity.findViewById(R.id.adfurikun_icon);
		assertEquals(1, AdActivity.MakeIconAdView(10, 20, -1, 57, 0, false));
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertTrue(icon.isRotating());
		AdActivity.ShowHideIconAdView(1, false);
		assertEquals(View.GONE, icon.getVisibility());
		AdActivity.ShowHideIconAdView(1, true);
		assertEquals(View.VISIBLE, icon.getVisibility());
		AdActivity.DestroyIconAdView(1);
		assertEquals(View.GONE, icon.getVisibility());
		assertFalse(icon.isRotating());
	}

	/**
	 * Without the Adfurikun key, the i-mobile path returns 1001 and builds a group with that id
	 * holding four children, which starts hidden. Destroying it removes the group from the layer.
	 */
	@Test
	public void imobileIconIsMadeWithoutTheAdfurikunKey() {
		Game.configure(false);
		metaData().remove("adfurikun_appkey2");
		activity = Device.launch().get();
		ViewGroup layer = activity.findViewById(R.id.layout_icon_ad);
		assertEquals(1001, AdActivity.MakeIconAdView(10, 200, -1, 57, 5, true));
		ViewGroup icons = layer.findViewById(1001);
		assertEquals(4, icons.getChildCount());
		assertEquals(View.GONE, icons.getVisibility());
		AdActivity.ShowHideIconAdView(1001, true);
		assertEquals(View.VISIBLE, icons.getVisibility());
		AdActivity.DestroyIconAdView(1001);
		assertNull(layer.findViewById(1001));
	}

	/**
	 * Popup kinds 1 and 2 show dialogs at once, while the first request for kind 3 shows nothing
	 * and the next one does. After its negative button closes it, the next kind 3 request is
	 * skipped and the latest dialog stays the same, but ShowAdFurikunPopup still opens a new one.
	 */
	@Test
	public void popupsAreShownAndTheOneAfterAClosedPopupIsSkipped() {
		AdActivity.ShowPopupAdView(1);
		idle();
		assertEquals("i-mobile 3001", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
		AdActivity.ShowPopupAdView(2);
		idle();
		assertEquals("AdMob interstitial ca-app-pub-popup-unit", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
		AdActivity.ShowPopupAdView(3);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		AdActivity.ShowPopupAdView(3);
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Adfurikun adfurikun-popup-key", shadowOf(popup).getTitle().toString());
		assertEquals("More apps", popup.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		popup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		AdActivity.ShowPopupAdView(3);
		assertSame(popup, ShadowAlertDialog.getLatestAlertDialog());
		AdActivity.ShowAdFurikunPopup();
		assertFalse(popup == ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Both the direct call and a click on the GameFeat banner start an activity with the
	 * offer-wall action.
	 */
	@Test
	public void gameFeatOpensTheOfferWallFromTheCallAndTheBanner() {
		AdActivity.ShowGameFeatAdView();
		assertEquals(GameFeatAppController.ACTION_OFFER_WALL, shadowOf(activity).getNextStartedActivity().getAction());
		AdActivity.SelectViewAd("performEventGameFeat");
		view("mGameFeatAdView").performClick();
		assertEquals(GameFeatAppController.ACTION_OFFER_WALL, shadowOf(activity).getNextStartedActivity().getAction());
	}

	/**
	 * Pause stops both Adfurikun views rotating and resume restarts them. A new intent replaces
	 * getIntent(). After destroy, starting spot 3000 no longer leaves it started.
	 */
	@Test
	public void lifecycleReachesTheAdViews() {
		AdActivity.SelectViewAd("performEventAdFrikun");
		AdfurikunLayout banner = (AdfurikunLayout) view("mAdfurikunView");
		AdfurikunLayout icon = activity.findViewById(R.id.adfurikun_icon);
		app.pause();
		assertFalse(banner.isRotating() || icon.isRotating());
		app.resume();
		assertTrue(banner.isRotating() && icon.isRotating());

		Intent intent = new Intent("again");
		app.newIntent(intent);
		assertSame(intent, activity.getIntent());

		ImobileSdkAd.start("3000");
		assertTrue(ImobileSdkAd.isStarted("3000"));
		app.pause().stop().destroy();
		ImobileSdkAd.start("3000");
		assertFalse(ImobileSdkAd.isStarted("3000"));
	}
}
