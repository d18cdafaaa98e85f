/*
 * Robolectric tests for ActivityBase's static bridge calls: meta-data settings, localized text,
 * connectivity, opened pages, other-app launching, the reminder alarm and notification, device
 * info, sound hand-off, sharing, save-data backup, the quit dialog, the keep-screen-on flag and
 * analytics. Most tests use the activity from Device.start(false), and tests that need a launch
 * lifecycle or changed meta-data launch again through Device.launch. Results are read back through
 * Robolectric shadows and through the native calls Game records.
 */
package jp.co.galdanix.commonlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.WindowManager;

import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import jp.co.galdanix.cg7.AppActivity;
import jp.co.galdanix.host.Device;
import jp.co.galdanix.host.Game;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

// 2〜13, 16: ActivityBase の static 呼び出し
public class PlatformTest extends AppTest {
	/**
	 * Built anew for each test instance, so no test sees another's activity.
	 */
	private ActivityBase activity = Device.start(false);

	/**
	 * Returns and removes the next started-activity intent, so successive calls see successive
	 * starts and null once none is left.
	 */
	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Covers the string, int and boolean meta-data readers. The iabhelper key reads as empty, a
	 * non-boolean entry reads as false, and a value added to the bundle after start is still seen.
	 */
	@Test
	public void settingsAreTheManifestsMetaData() {
		assertEquals("adfurikun-banner-key", ActivityBase.GetMetaDataString("adfurikun_appkey"));
		assertEquals("", ActivityBase.GetMetaDataString("iabhelper_key"));
		assertEquals(3000, ActivityBase.GetMetaDataValue("i-mobile_spot_id"));
		assertFalse(ActivityBase.GetMetaDataBoolean("i-mobile_spot_id"));
		metaData().putBoolean("flag", true);
		assertTrue(ActivityBase.GetMetaDataBoolean("flag"));
	}

	/**
	 * The second argument picks the language: here 0 gives Japanese, while 1 and -1 give English.
	 * Switching back and forth returns the same text each time, and an unknown key gives an empty
	 * string.
	 */
	@Test
	public void textIsLocalized() {
		assertEquals("Quit", ActivityBase.LocalizedString("QuitMessageBoxTitle", -1));
		assertEquals("終了", ActivityBase.LocalizedString("QuitMessageBoxTitle", 0));
		assertEquals("Quit", ActivityBase.LocalizedString("QuitMessageBoxTitle", 1));
		assertEquals("終了", ActivityBase.LocalizedString("QuitMessageBoxTitle", 0));
		assertEquals("Quit", ActivityBase.LocalizedString("QuitMessageBoxTitle", -1));
		assertEquals("", ActivityBase.LocalizedString("NoSuchString", 0));
	}

	@Test
	public void networkFollowsConnectivity() {
		assertTrue(ActivityBase.IsInternetConnection());
		// Clearing the active network makes IsInternetConnection return false.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(ActivityBase.IsInternetConnection());
	}

	/**
	 * Each page call must start an activity with the expected data URI, and moreGames indexes 0
	 * and 1 lead to two different store URI schemes.
	 */
	@Test
	public void pagesOpenTheirUrls() {
		ActivityBase.moreGames(0);
		assertEquals("market://search?q=pub:%22Example Games Co., Ltd.%22", started().getDataString());
		ActivityBase.moreGames(1);
		assertEquals("amzn://apps/android?s=Example%20Games%20Co.%2C%20Ltd.", started().getDataString());
		ActivityBase.OpenURL("https://example.com/x");
		Intent intent = started();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/x", intent.getDataString());
		ActivityBase.ShowMyAppWebView();
		assertEquals("http://www.publisher.example/app/", started().getDataString());
		ActivityBase.ShowPostFacebookView();
		assertEquals("https://www.facebook.com/examplegames", started().getDataString());
	}

	/**
	 * A package installed after launch is reported as absent until the activity pauses and
	 * resumes, then as present. OpenOtherApp with "cg8" starts that package's launcher activity,
	 * while "cg7" and "cg9" start nothing.
	 */
	@Test
	public void otherAppsAreLaunchedAndCheckedAfterResume() {
		Game.configure(false);
		ActivityController<AppActivity> app = Device.launch();
		activity = app.get();
		PackageInfo info = new PackageInfo();
		info.packageName = "jp.co.galdanix.cg8";
		shadowOf(activity.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName("jp.co.galdanix.cg8", "jp.co.galdanix.cg8.Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);

		assertFalse(ActivityBase.IsInstalledApp("jp.co.galdanix.cg8"));
		app.pause().resume();
		assertTrue(ActivityBase.IsInstalledApp("jp.co.galdanix.cg8"));

		ActivityBase.OpenOtherApp("cg8");
		assertEquals(main, started().getComponent());
		ActivityBase.OpenOtherApp("cg7");
		ActivityBase.OpenOtherApp("cg9");
		assertNull(started());
	}

	/**
	 * SetNoticeInterval takes seconds, so 3600 schedules the alarm 3,600,000 ms after the current
	 * time. Firing the alarm posts a notification with the app title and the given text, and an
	 * interval of 0 leaves no alarm scheduled.
	 */
	@Test
	public void noticeIsPostedWhenTheAlarmFiresAndCancelledWithZero() throws Exception {
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		long now = ShadowSystem.currentTimeMillis();
		ActivityBase.SetNoticeInterval(3600, "Come back!");
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(now + 3600_000, alarm.triggerAtTime);

		alarm.operation.send();
		idle();
		NotificationManager notices = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notice = shadowOf(notices).getAllNotifications().get(0);
		assertEquals("CG7", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Come back!", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		ActivityBase.SetNoticeInterval(0, "Come back!");
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
	}

	@Test
	public void deviceInfo() {
		// Checks the cache path, the version name, and the country code taken from the default
		// locale.
		assertEquals(activity.getCacheDir().getPath(), ActivityBase.GetCachesPath());
		assertEquals("1.0.0", ActivityBase.GetBuildVersion());
		Locale.setDefault(Locale.JAPAN);
		assertEquals("JP", ActivityBase.GetCountryCodeString());
	}

	/**
	 * Sound requests are asynchronous, so waitFor polls for each result. The effect reaches the
	 * game as a native call and background music starts playing. Load-and-pause switches to a new
	 * track without playing it and keeps the 0.8 volume set beforehand.
	 */
	@Test
	public void soundReachesTheGameAndTheEngine() throws Exception {
		ActivityBase.PlayEffectAsync(0, "se_tap.wav");
		waitFor(() -> told("NativeCallPlayEffectAsync(se_tap.wav)"));

		ActivityBase.PlayBackgroundMusicAsync("bgm_title.mp3");
		waitFor(() -> "bgm_title.mp3".equals(Cocos2dxHelper.getBackgroundMusicPath()) && Cocos2dxHelper.isBackgroundMusicPlaying());

		Cocos2dxHelper.setBackgroundMusicVolume(0.8f);
		ActivityBase.LoadAndPauseBackgroundMusicAsync("bgm_game.mp3");
		waitFor(() -> "bgm_game.mp3".equals(Cocos2dxHelper.getBackgroundMusicPath()) && !Cocos2dxHelper.isBackgroundMusicPlaying());
		waitFor(() -> Cocos2dxHelper.getBackgroundMusicVolume() == 0.8f);
	}

	/**
	 * The started intent carries an ACTION_SEND intent in EXTRA_INTENT. With an image path, the
	 * file is copied to the public pictures folder as screenshot.png and attached as a file URI
	 * with the same bytes; with an empty path, no stream is attached.
	 */
	@Test
	public void shareSendsTheTextWithTheImageCopied() throws Exception {
		assertEquals("Playing CG7! #cg7", ActivityBase.GetTweetText(0));
		File image = new File(activity.getCacheDir(), "shot.png");
		Files.write(image.toPath(), new byte[] { 1, 2, 3 });

		ActivityBase.SendShareText("My score", image.getPath());
		Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("My score", send.getStringExtra(Intent.EXTRA_TEXT));
		File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "screenshot.png");
		assertEquals(Uri.fromFile(copy), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(copy.toPath()));

		ActivityBase.SendShareText("No image", "");
		send = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("No image", send.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/**
	 * Backup copies the file into a folder under external storage. Restoring an existing name
	 * copies the bytes back and returns true, and a name never backed up returns false.
	 */
	@Test
	public void saveDataIsBackedUpAndRestored() throws Exception {
		File save = new File(activity.getFilesDir(), "save.dat");
		Files.write(save.toPath(), new byte[] { 7, 8, 9 });
		ActivityBase.CopySaveDataToSDCard(save.getPath(), "save.dat");
		assertTrue(new File(Environment.getExternalStorageDirectory(), "urara-works/cg7/save.dat").exists());

		File restored = new File(activity.getFilesDir(), "restored.dat");
		assertTrue(ActivityBase.CopySaveDataFromSDCard(restored.getPath(), "save.dat"));
		assertArrayEquals(new byte[] { 7, 8, 9 }, Files.readAllBytes(restored.toPath()));
		assertFalse(ActivityBase.CopySaveDataFromSDCard(restored.getPath(), "none.dat"));
	}

	/**
	 * Only one quit dialog exists at a time: a second request while it is open keeps the same
	 * dialog. The negative button leaves the game running and allows a new dialog, while the
	 * positive button makes the game receive NativeCallExit.
	 */
	@Test
	public void quitAsksAndYesExitsNoLetsItAskAgain() {
		ActivityBase.ShowQuitMessageBox();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit", shadowOf(dialog).getTitle().toString());
		assertEquals("Do you want to quit the game?", shadowOf(dialog).getMessage().toString());
		ActivityBase.ShowQuitMessageBox();
		assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(told("NativeCallExit()"));
		ActivityBase.ShowQuitMessageBox();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(told("NativeCallExit()"));
	}

	@Test
	public void keepScreenOnSetsAndClearsTheFlag() {
		ActivityBase.SetKeepScreenON(true);
		// The flag is tested with a bit mask because the window attributes hold many flags.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		ActivityBase.SetKeepScreenON(false);
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * The screen name and the tracking id from meta-data are sent as one hit. Without that
	 * meta-data entry, a new launch leaves the tracker field null.
	 */
	@Test
	public void screenNameIsSentToTheTracker() {
		ActivityBase.GoogleAnalyticsSendScreenName("Title");
		Tracker tracker = ReflectionHelpers.getField(activity, "mTracker");
		assertEquals("Title", tracker.getHits().get(0).get("&cd"));
		assertEquals("UA-00000000-1", tracker.getHits().get(0).get("&tid"));

		Game.configure(false);
		metaData().remove("googleanalytics_trackingid");
		activity = Device.launch().get();
		ActivityBase.GoogleAnalyticsSendScreenName("Title");
		assertNull(ReflectionHelpers.getField(activity, "mTracker"));
	}
}
