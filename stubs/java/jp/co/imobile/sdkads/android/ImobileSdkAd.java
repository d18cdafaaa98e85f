// Stand-in for the i-mobile ad SDK (not served by any registry): spots registered and started
// deliver ads (a plain view, icon views, or a full-screen dialog); starting any other spot reports onFailed.
// Listeners hear on the main thread.
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ImobileSdkAd {
	private static final Map<String, Boolean> sSpots = new HashMap<String, Boolean>();	// spot id -> full screen
	private static final Set<String> sStarted = new HashSet<String>();
	private static final Map<String, ImobileSdkAdListener> sListeners = new HashMap<String, ImobileSdkAdListener>();

	public static void registerSpotInline(Activity activity, String publisherId, String mediaId, String spotId) {
		sSpots.put(spotId, false);
	}

	public static void registerSpotFullScreen(Activity activity, String publisherId, String mediaId, String spotId) {
		sSpots.put(spotId, true);
	}

	public static void setImobileSdkAdListener(String spotId, ImobileSdkAdListener listener) {
		sListeners.put(spotId, listener);
	}

	/**
	 * Only full-screen spots hear onAdReadyCompleted here, posted at once with no ad fetched;
	 * inline spots are just marked started.
	 */
	public static void start(String spotId) {
		if (!sSpots.containsKey(spotId)) {
			post(spotId, false);
			return;
		}
		sStarted.add(spotId);
		if (sSpots.get(spotId)) {
			post(spotId, true);
		}
	}

	public static void stop(String spotId) {
		sStarted.remove(spotId);
	}

	public static void stopAll() {
		sStarted.clear();
	}

	public static void activityDestory() {
		sStarted.clear();
		sSpots.clear();
		sListeners.clear();
	}

	public static boolean isStarted(String spotId) {
		return sStarted.contains(spotId);
	}

	// full screen
	public static void showAd(Activity activity, String spotId) {
		if (!sStarted.contains(spotId)) {
			return;
		}
		// This stub puts up a blank full-screen dialog and calls no listener method, while the
		// i-mobile SDK shows a fetched ad and reports its show and close through the listener.
		Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		dialog.setTitle("i-mobile " + spotId);
		dialog.show();
	}

	// inline
	public static void showAd(Activity activity, String spotId, ViewGroup layout) {
		if (!sStarted.contains(spotId)) {
			return;
		}
		View ad = new View(activity);
		ad.setContentDescription("i-mobile " + spotId);
		layout.addView(ad);
	}

	// icons
	public static void showAd(Activity activity, String spotId, ViewGroup layout, ImobileIconParams params) {
		if (!sStarted.contains(spotId)) {
			return;
		}
		for (int i = 0; i < params.getIconNumber(); i ++) {
			ImageView icon = new ImageView(activity);
			icon.setContentDescription("i-mobile icon " + spotId);
			layout.addView(icon);
		}
	}

	private static void post(final String spotId, final boolean ready) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ImobileSdkAdListener listener = sListeners.get(spotId);
				if (listener == null) {
					return;
				}
				if (ready) {
					listener.onAdReadyCompleted();
				} else {
					listener.onFailed(FailNotificationReason.PARAM);
				}
			}
		});
	}
}
