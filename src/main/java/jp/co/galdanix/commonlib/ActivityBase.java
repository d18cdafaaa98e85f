/*
 * Exposes static entry points that reach this activity through the static self reference and
 * forward to instance "Core" methods or to Android services. These cover manifest metadata,
 * localized strings, network state, launching other apps and URLs, alarm-based notices, sharing,
 * music on worker threads, save-data copies and in-app billing. onCreate must run before any
 * static call, because each one dereferences self; it also chooses the billing backend and creates
 * the Analytics tracker. The launcher-app list is rebuilt in onCreate and in onResume, so
 * IsInstalledApp sees apps installed while the game was paused. Subclasses can override
 * GetNoticeIntent, ShowLeaderboardCore and SendScoreCore to supply their own behaviour.
 */
package jp.co.galdanix.commonlib;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.WindowManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class ActivityBase extends Cocos2dxActivity{

	/**
	 * Holds the last instance that ran onCreate; every static helper reaches instance state
	 * through it, so none may be called before onCreate assigns it.
	 */
	public static ActivityBase self;

	ConnectivityManager		mConnectivityManager;		//通信状態を取得
	private InAppBillingBase	mInAppBilling = null;		//アプリ内課金
	private List<ResolveInfo>	mInstalledAppList = null;	//インストールされているアプリのリスト
	private Tracker				mTracker = null;			//"google analytics"用

	/**
	 * Prevents stacked quit dialogs: it is set when the dialog opens and cleared only by the No
	 * button, while Yes exits and leaves it set.
	 */
	private boolean mIsWaitQuit = false;

	//ゲーム開始処理
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		self = this;
		mConnectivityManager = (ConnectivityManager)getSystemService( Context.CONNECTIVITY_SERVICE );

		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		//アプリ内課金の有効化判断
		if (NativeCallIsEnableInAppPurchase()) {
			//OSに応じてアプリ内課金を処理するインスタンスを生成
			if (!NativeCallIsBuildAmazonAppStore()) {
				mInAppBilling = new InAppBillingGooglePlay();
			} else {
				mInAppBilling = new InAppBillingAmazon();
			}
			// Init runs once here, before any purchase request can reach the chosen backend.
			mInAppBilling.Init();
		}

		//インストールされているアプリのリストを取得
		mInstalledAppList = new ArrayList<ResolveInfo>();
		UpdateAppList();

		//"google analytics"用のIDのチェック
		String trackingID = GetMetaDataString("googleanalytics_trackingid");
		// Analytics is enabled only when the manifest metadata defines a tracking ID; otherwise
		// mTracker stays null and screen-name sends do nothing.
		if (trackingID != null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker(trackingID);
		}
	}

	//ゲーム中断または開始時に呼ばれる
	@Override
	protected void onResume() {
		super.onResume();
		UpdateAppList();
	}

	//アクティビティの遷移の処理を呼び出す
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (mInAppBilling != null) {
			// Purchase flows return their results here, so every activity result is forwarded to
			// the billing backend whatever its request code.
			mInAppBilling.onActivityResult(requestCode, resultCode, data);
		}
	}

	//インストールされているアプリのリストを更新する
	private void UpdateAppList() {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Gets every activity that declares MAIN with LAUNCHER, meaning apps that have a launcher
		// entry; the old list is replaced, not merged.
		mInstalledAppList = getPackageManager().queryIntentActivities(mainIntent, 0);
	}

	//metadata（文字列）を取得する
	public static String GetMetaDataString (String name) {
		ApplicationInfo appliInfo = null;
		try {
			// Metadata is read afresh from the package manager on each call; a key missing from
			// the Bundle gives null from getString.
			appliInfo = self.getPackageManager().getApplicationInfo(self.getPackageName(), PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
		}

		return appliInfo.metaData.getString(name);
	}

	//metadata（数値）を取得する
	public static int GetMetaDataValue (String name) {
		ApplicationInfo appliInfo = null;
		try {
			appliInfo = self.getPackageManager().getApplicationInfo(self.getPackageName(), PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
		}

		// A key missing from the Bundle gives 0 from getInt.
		return appliInfo.metaData.getInt(name);
	}

	//metadata（ブール値）を取得する
	public static boolean GetMetaDataBoolean (String name) {
		ApplicationInfo appliInfo = null;
		try {
			appliInfo = self.getPackageManager().getApplicationInfo(self.getPackageName(), PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
		}

		// A key missing from the Bundle gives false from getBoolean.
		return appliInfo.metaData.getBoolean(name);
	}

	//現在の言語種別のローカライズされた文字列を取得する
	public static String LocalizedString(String name, int languageType) {
		Resources res = self.getResources();

		//引数指定があれば、現在の言語種別ではなく引数指定のものを使う
		if (0 <= languageType) {
			// The configuration is copied, so the activity's own resources keep the device locale.
			Configuration conf = new Configuration(self.getResources().getConfiguration());
			conf.locale = new Locale(languageType == 0 ? "ja" : "us");
			res = self.createConfigurationContext(conf).getResources();
		}
		int id = res.getIdentifier(name, "string", self.getPackageName());
		// getIdentifier returns 0 when no string resource has that name, so unknown keys give an
		// empty string instead of an exception.
		return (id == 0) ? "" : res.getString(id);
	}

	//インターネットに接続されているかを返す
	public static boolean IsInternetConnection() {
		boolean ret = false;

		// 状態取得
		NetworkInfo nInfo = self.mConnectivityManager.getActiveNetworkInfo();

		// 接続判定
		if (nInfo != null && nInfo.isConnected()) {
			ret = true;
		}

		return ret;
	}

	//他のアプリを見る
	public static void moreGames(int type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);

		// Type 0 opens a store search URI with the market scheme; any other value opens the amzn
		// scheme link.
		if (type == 0) {
			//Google Play
			intent.setData(Uri.parse("market://search?q=pub:%22Example Games Co., Ltd.%22"));
		} else {
			//アマゾン
			intent.setData(Uri.parse("amzn://apps/android?s=Example%20Games%20Co.%2C%20Ltd."));
		}

		self.startActivity(intent);
	}

	//他のアプリを起動する
	private void OpenOtherAppCore (String param) {
		String packageName;
		PackageManager pm;
		Intent intent;

		pm = getPackageManager();

		//自分自身の場合は何もしない
		packageName = String.format("jp.co.galdanix.%s", param);
		if (packageName.equals(getPackageName())) {
			return;
		}

		//起動可能か確認してから起動する
		intent = pm.getLaunchIntentForPackage(packageName);
		if (intent != null) {
			// getLaunchIntentForPackage gives null for packages that are not installed or have no
			// launch activity; this second query confirms that an activity resolves before
			// startActivity is called.
			List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (0 < list.size()) {
				startActivity(intent);
			}
		}
	}

	//他のアプリを起動する
	public static void OpenOtherApp (String param) {
		self.OpenOtherAppCore(param);
	}

	//指定URLを開く
	public static void OpenURL(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		self.startActivity(intent);
	}

	//ブロードキャストのIntentを返す（必要なら継承クラスでオーバーライドする）
	protected Intent GetNoticeIntent(){
		// The base version targets AlarmBroadcastReceiver; subclasses can return an intent aimed
		// at their own receiver.
		return new Intent(this, AlarmBroadcastReceiver.class);
	}
	//通知の発行間隔を設定する（通知をスケジューリングする）
	protected void SetNoticeIntervalCore(int interval, String message) {
		Intent intent = GetNoticeIntent();
		intent.putExtra("messageTitle", LocalizedString("app_name", -1));
		intent.putExtra("messageString", message);
		// Request code 0 with FLAG_UPDATE_CURRENT means only one notice is pending: each call
		// overwrites the extras, a new alarm replaces the old one, and cancel matches the same
		// PendingIntent.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);

		// interval is in seconds; for example 3600 schedules the broadcast one hour from now in
		// wall-clock time, and RTC does not wake a sleeping device.
		if (interval <= 0) {
			//0以下が指定された場合は、通知を解除する
			alarmManager.cancel(sender);
		} else {
			//通知を登録する
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.add(Calendar.SECOND, interval);
			alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), sender);
		}
	}

	//通知の発行間隔を設定する（通知をスケジューリングする）
	public static void SetNoticeInterval(int interval, String message) {
		self.SetNoticeIntervalCore(interval, message);
	}

	//キャッシュパスの取得
	public static String GetCachesPath() {
		return self.getCacheDir().getPath();
	}

	//アプリのバージョンを取得
	public static String GetBuildVersion() {
		String ret = "";
		PackageManager pm = self.getPackageManager();
		PackageInfo packageInfo;

		try {
			packageInfo = pm.getPackageInfo(self.getPackageName(), 0);
			// If the package lookup fails, the empty string set above is returned.
			ret = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return ret;
	}

	//ロケール設定で使用されている国コードを取得する
	public static String GetCountryCodeString() {
		return Locale.getDefault().getCountry();
	}

	//他のアプリのwebページを表示する
	public static void ShowMyAppWebView() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://www.publisher.example/app/"));
		self.startActivity(intent);
	}

	//効果音再生（非同期）
	public static void PlayEffectAsync (int loop, String fileName) {
		// Playback runs on a new thread through a PlayEffectAsync object built from fileName, so
		// the caller returns at once.
		Thread t = new Thread(new PlayEffectAsync(fileName));
		t.start();
	}

	//非同期バックグラウンド再生
	public static void PlayBackgroundMusicAsync(final String fileName) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Starts looping playback on a worker thread so the caller is not blocked.
				Cocos2dxHelper.playBackgroundMusic(fileName, true);
			}
		}).start(); 
	}

	//BGMをロードして、一時停止する（非同期）
	public static void LoadAndPauseBackgroundMusicAsync(final String fileName) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				float BGMVolume;

				// The volume is saved and set to 0 so the preload is silent, then restored after
				// pausing; the track is left loaded and paused at the caller's volume.
				BGMVolume = Cocos2dxHelper.getBackgroundMusicVolume();
				Cocos2dxHelper.setBackgroundMusicVolume(0);
				Cocos2dxHelper.playBackgroundMusic(fileName, true);
				Cocos2dxHelper.pauseBackgroundMusic();
				Cocos2dxHelper.setBackgroundMusicVolume(BGMVolume);
			}
		}).start(); 
	}

	// ツイート画面を表示する（何もしない）
	private void ShowSendTweetViewCore(int callBack, String initText) {
	}

	// ツイート画面を表示する
	public static void ShowSendTweetView(int callBack, String initText) {
		self.ShowSendTweetViewCore(callBack, initText);
	}

	//twitterにツイートする（何もしない）
	private void SendTweetTextCore(String text, int callBack) {
	}

	//twitterにツイートする
	public static void SendTweetText(String text, int callBack) {
		self.SendTweetTextCore(text, callBack);
	}

	// マルチアプリ選択ダイアログを表示する
	private void SendShareTextCore(String text, String imageFileName) {
		// Final copies let the anonymous Runnable capture the arguments.
		final String textTmp = text;
		final String imageFileNameTmp = imageFileName;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Uri uri = null;
				// With a null or empty image name, only the text is shared.
				if ((imageFileNameTmp != null) && (0 < imageFileNameTmp.length())) {
					// 保存エリアにゲームの画像をコピーする
					byte[] data = null;
					try {
						data = new byte[1];
						FileInputStream fis = new FileInputStream(imageFileNameTmp);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// Reads the image one byte at a time into memory before the copy.
						while (fis.read(data) > 0) {
							baos.write(data);
						}
						baos.close();
						fis.close();
						data = baos.toByteArray();
					} catch (Exception e) {
						// Any read failure abandons the share without showing the chooser.
						return;
					}

					// 外部ストレージへ保存
					File savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
					File saveFile = new File(savePath, "screenshot.png");
					if (!savePath.exists()) {
						// フォルダが存在しない場合は作成
						savePath.mkdir();
					}
					try {
						FileOutputStream fos = new FileOutputStream(saveFile);
						fos.write(data);
						fos.close();
					} catch (Exception e) {
						return ;
					}

					uri = Uri.fromFile(saveFile);
				}

				Intent it = new Intent(Intent.ACTION_SEND);				
				// The type stays text/plain even when an image stream is attached.
				it.setType("text/plain");
				it.putExtra(Intent.EXTRA_TEXT,textTmp);
				if (uri != null) {
					it.putExtra(Intent.EXTRA_STREAM, uri);
				}
				self.startActivity(Intent.createChooser(it,""));
			}
		});
	}

	// マルチアプリ選択ダイアログを表示する
	public static void SendShareText(String text, String imageFileName) {
		self.SendShareTextCore(text, imageFileName);
	}

	//Facebookページを開く
	private void ShowPostFacebookViewCore() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		 intent.setData(Uri.parse("https://www.facebook.com/examplegames"));
		 self.startActivity(intent);
	}

	//Facebookページを開く
	public static void ShowPostFacebookView() {
		self.ShowPostFacebookViewCore();
	}

	// ランキングを表示する（継承クラスでオーバーライドする）
	protected void ShowLeaderboardCore() {
	}
	// ランキングを表示する
	public static void ShowLeaderboard() {
		self.ShowLeaderboardCore();
	}

	// スコアを送信する（継承クラスでオーバーライドする）
	protected void SendScoreCore(int value) {
	}
	// スコアを送信する
	public static void SendScore(int value) {
		self.SendScoreCore(value);
	}

	//プラットフォームに送信するテキストを取得する
	private static native String NativeGetTweetText (int type);
	public static String GetTweetText (int type) {
		return NativeGetTweetText(type);
	}

	//アプリの終了処理を呼び出す
	private static native void NativeCallExit();

	//プラットフォームに渡された効果音再生要求を処理する
	private static native void NativeCallPlayEffectAsync (String fileName);
	public static void CallPlayEffectAsync (String fileName) {
		NativeCallPlayEffectAsync(fileName);
	}

	//セーブデータを外部ストレージにコピーする
	public static void CopySaveDataToSDCard(String filePathSrc, String fileName) {
		String filePathDst;

		// The destination folder sits under a fixed folder on external storage and is named by the
		// AppID string resource; mkdirs also creates missing parent folders.
		filePathDst = String.format("%s/urara-works/%s", Environment.getExternalStorageDirectory(),
							LocalizedString("AppID", -1));
		File outDir = new File(filePathDst);
		if (!outDir.exists()) {
			outDir.mkdirs();
		}

		filePathDst = String.format("%s/urara-works/%s/%s", Environment.getExternalStorageDirectory(),
							LocalizedString("AppID", -1), fileName);

		//外部ストレージにコピーする
		FileChannel src = null;
		FileChannel dst = null;

		try {
			src = new FileInputStream(filePathSrc).getChannel();
			dst = new FileOutputStream(filePathDst).getChannel();
			// transferTo copies the whole source; IOExceptions are caught and ignored, so the
			// caller gets no indication of success.
			src.transferTo(0, src.size(), dst);
		} catch (IOException e) {
		} finally {
			// Each channel is closed in its own try, so a failure closing one still lets the other
			// close.
			if(src != null){
				try{
					src.close();
				} catch (IOException e){
				}
			}
			if(dst != null){
				try{
					dst.close();
				} catch (IOException e){
				}
			}
		}
	}

	//セーブデータを外部ストレージからコピーする
	public static boolean CopySaveDataFromSDCard(String filePathDst, String fileName) {
		boolean ret = false;
		String filePathSrc;

		// Builds the same path that CopySaveDataToSDCard writes to, so a backup made there is
		// found here.
		filePathSrc = String.format("%s/urara-works/%s/%s", Environment.getExternalStorageDirectory(),
									LocalizedString("AppID", -1), fileName);
		//コピー元が存在しなければ何もせずに終わる
		File srcDir = new File(filePathSrc);
		// A missing backup returns false before any stream is opened, so the internal destination
		// is left untouched.
		if (!srcDir.exists()) {
			return false;
		}

		//内部ストレージにコピーする
		FileChannel src = null;
		FileChannel dst = null;

		try {
			src = new FileInputStream(filePathSrc).getChannel();
			dst = new FileOutputStream(filePathDst).getChannel();
			src.transferTo(0, src.size(), dst);
			// Set only after the whole transfer completes; any IOException leaves the result
			// false.
			ret = true;
		} catch (IOException e) {
		} finally {
			if (src != null) {
				try {
					src.close();
				} catch (IOException e) {
				}
			}
			if (dst != null) {
				try {
					dst.close();
				} catch (IOException e) {
				}
			}
		}

		return ret;
	}

	//終了処理
	protected void ShowQuitMessageBoxCore() {

			// The dialog is built on the UI thread because the request may come from another
			// thread.
			runOnUiThread(new Runnable() {
				public void run() {

					if (mIsWaitQuit) {
						return;
					}
					mIsWaitQuit = true;
					new AlertDialog.Builder(self)
						.setTitle(LocalizedString("QuitMessageBoxTitle", -1))
						.setMessage(LocalizedString("QuitMessageBoxMessage", -1))
						.setPositiveButton(LocalizedString("QuitMessageBoxYes", -1),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// Yes hands the exit to the native side; the flag stays set,
									// so no second dialog can open meanwhile.
									NativeCallExit();
								}
							})
						.setNegativeButton(LocalizedString("QuitMessageBoxNo", -1),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									mIsWaitQuit = false;
								}
							})
						.setCancelable(false)
	                       .show();
				}
			});
	}
	public static void ShowQuitMessageBox() {
		self.ShowQuitMessageBoxCore();
	}

	//常時点灯のON/OFF
	public static void SetKeepScreenON(boolean on) {

		final boolean setKeepScreenON = on;

		// Window flags are changed on the UI thread because the caller may be on another thread.
		self.runOnUiThread(new Runnable() {
			public void run() {
				if (setKeepScreenON) {
					self.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					self.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});
	}

	//インストールされているかを調べる
	protected boolean IsInstalledAppCore(String appID) {
		boolean ret = false;
		ActivityInfo activityInfo;

		// Scans the snapshot taken at the last onCreate or onResume, comparing appID with each
		// launcher activity's package name.
		for (ResolveInfo info : mInstalledAppList) {
			activityInfo = info.activityInfo;

			if (activityInfo.packageName.equals(appID)) {
				ret = true;
				break;
			}
		}

		return ret;
	}
	//インストールされているかを調べる
	public static boolean IsInstalledApp(String appID) {
		return self.IsInstalledAppCore(appID);
	}

	//アプリ内課金:指定アイテムを購入する
	public static void PurchaseItem(String productIdentifier, int callBack) {
		// Requires billing to have been enabled in onCreate; otherwise mInAppBilling is null.
		self.mInAppBilling.PurchaseItem(productIdentifier, callBack);
	}
	//アプリ内課金:過去に購入したアイテムを再度有効化する
	public static void PurchaseRestore(int callBack) {
		self.mInAppBilling.PurchaseRestore(callBack);
	}
	//アプリ内課金:指定アイテムの価格を取得する
	public static void GetPriceString(String productIdentifier, int callBack) {
		self.mInAppBilling.GetPriceString(productIdentifier, callBack);
	}

	//アプリ内課金を有効化するかを取得する（プラットフォーム固有処理）
	protected static native boolean NativeCallIsEnableInAppPurchase();
	//Amazonアプリストアビルドかを取得する（プラットフォーム固有処理）
	protected static native boolean NativeCallIsBuildAmazonAppStore();

	//"google analytics"でのスクリーン名送信
	protected void GoogleAnalyticsSendScreenNameCore(String screenName) {
		// Without a tracking ID there is no tracker and nothing is sent.
		if (mTracker != null) {
			mTracker.setScreenName(screenName);
			// Sends a screen-view hit carrying the screen name just set on the tracker.
			mTracker.send(new HitBuilders.AppViewBuilder().build());
		}
	}
	//"google analytics"でのスクリーン名送信
	public static void GoogleAnalyticsSendScreenName(String screenName) {
		self.GoogleAnalyticsSendScreenNameCore(screenName);
	}
}
