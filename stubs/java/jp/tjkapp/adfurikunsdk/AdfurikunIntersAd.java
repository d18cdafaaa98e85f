// Stand-in for Adfurikun's popup ads (not served by any registry): each added setting
// can be shown as a dialog with its custom button and a close button; the listener hears how it closed.
package jp.tjkapp.adfurikunsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

public class AdfurikunIntersAd {
	public static final int ERR_NO_SETTING = -1;

	private static final List<String[]> sSettings = new ArrayList<String[]>();

	public static void addIntersAdSetting(Activity activity, String appKey, String title,
			int frequency, int max, String customButtonName, String closeButtonName) {
		sSettings.add(new String[] { appKey, customButtonName,
				closeButtonName.isEmpty() ? activity.getString(android.R.string.cancel) : closeButtonName });
	}

	public static void showIntersAd(Activity activity, final int index, final OnAdfurikunIntersAdFinishListener listener) {
		if (index < 0 || sSettings.size() <= index) {
			listener.onAdfurikunIntersAdError(index, ERR_NO_SETTING);
			return;
		}
		String[] setting = sSettings.get(index);
		new AlertDialog.Builder(activity)
			.setTitle("Adfurikun " + setting[0])
			.setPositiveButton(setting[1], new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					listener.onAdfurikunIntersAdCustomClose(index);
				}
			})
			.setNegativeButton(setting[2], new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					listener.onAdfurikunIntersAdClose(index);
				}
			})
			.setCancelable(false)
			.show();
	}
}
