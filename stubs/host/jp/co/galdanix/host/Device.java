// The start: boots Robolectric as the device, puts the stand-ins in place with the game's
// configuration, launches AppActivity (create, start, resume, visible) and prints its screen
// and what the game's stand-in was told.  Run: mvn -q -DskipTests process-test-classes exec:exec@start [-Dstore=amazon]
package jp.co.galdanix.host;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.galdanix.cg7.AppActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Device {
	public static PlayStore playStore;

	public static void main(String[] args) {
		System.setProperty("cg7.store", args.length > 0 ? args[0] : "");
		Result result = JUnitCore.runClasses(Device.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	// the game's configuration and the stores' catalogs, then AppActivity launched
	public static AppActivity start(boolean amazon) {
		Game.configure(amazon);
		return launch().get();
	}

	// the stores with a catalog for the game's products, then AppActivity launched as Android does
	public static ActivityController<AppActivity> launch() {
		Map<String, String> catalog = new LinkedHashMap<String, String>();
		for (int i = 0; i < Game.products.size(); i ++) {
			catalog.put(Game.products.get(i), "¥" + (120 * (i + 1)));
		}
		PurchasingManager.CATALOG.clear();
		PurchasingManager.CATALOG.putAll(catalog);
		PurchasingManager.GRANTED.clear();
		PurchasingManager.userId = "amazon-user";
		playStore = PlayStore.install(catalog);
		return Robolectric.buildActivity(AppActivity.class).setup();
	}

	@Test
	public void run() {
		AppActivity activity = start("amazon".equals(System.getProperty("cg7.store")));
		System.out.println("AppActivity on screen:");
		print(activity.getWindow().getDecorView(), "  ");
		Object billing = ReflectionHelpers.getField(activity, "mInAppBilling");
		System.out.println("billing: " + (billing == null ? "none" : billing.getClass().getName()));
		System.out.println("game was told:");
		for (String call : Game.calls()) {
			System.out.println("  " + call);
		}
	}

	private static void print(View view, String indent) {
		String id = "";
		try {
			id = (view.getId() == View.NO_ID) ? "" : " @" + view.getResources().getResourceEntryName(view.getId());
		} catch (Resources.NotFoundException e) {
			id = " #" + view.getId();
		}
		String text = (view.getContentDescription() == null) ? "" : " \"" + view.getContentDescription() + "\"";
		String shown = (view.getVisibility() == View.VISIBLE) ? "" : (view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
		System.out.println(indent + view.getClass().getName() + id + text + shown);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i ++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
