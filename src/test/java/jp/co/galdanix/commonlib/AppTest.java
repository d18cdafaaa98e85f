/*
 * Base of the Robolectric tests. Its helpers run queued main-looper work, poll a condition across
 * threads, edit the app's manifest meta-data before a launch, read the latest alert's message, and
 * check whether Game recorded a given native call.
 */
package jp.co.galdanix.commonlib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import jp.co.galdanix.host.Game;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

// AppActivity は jp.co.galdanix.host.Device が Android と同じ手順で起動する
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// 別スレッドとメインスレッドの処理を条件が成り立つまで進める
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Tries up to 500 times with a 10 ms sleep each, about five seconds in all, running
		// main-looper work on each pass. The final assert fails the test if the condition never
		// held.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i ++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	// 起動前に書き換えるマニフェストの meta-data
	static Bundle metaData() {
		Application app = RuntimeEnvironment.getApplication();
		// The mutable package info is used, so changes here are what an activity launched
		// afterwards reads as its meta-data.
		return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
	}

	// 最後に出たアラートのメッセージ
	static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static boolean told(String call) {
		return Game.calls().contains(call);
	}
}
