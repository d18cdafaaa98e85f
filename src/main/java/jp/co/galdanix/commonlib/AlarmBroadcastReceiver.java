/*
 * Turns an alarm broadcast into a status-bar notification: the intent's "messageString" and
 * "messageTitle" extras become the ticker and text, and tapping the notification opens
 * ActivityBase.
 */
package jp.co.galdanix.commonlib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*****************************************************
 * ClassName	: AlarmBroadcastReceiver
 * Summary		: アラームブロードキャストレシーバクラス
 *****************************************************/
public class AlarmBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager	notificationManager;
		Notification				notification;
		PendingIntent				contentIntent;
		String							messageString;
		String							messageTitle;
		Intent							newIntent;

		// 通知を作成
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        messageString = intent.getStringExtra("messageString");
        notification = new Notification(android.R.drawable.btn_default,
        									messageString,
        									System.currentTimeMillis());
        // Replaces the icon given to the constructor, so the drawable passed there is never shown.
        notification.icon = R.drawable.icon;
        // Assigning rather than OR-ing leaves auto-cancel as the only flag, so the notification is
        // removed once tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        newIntent = new Intent(context, ActivityBase.class);
        // Request code 0 with the same target intent lets repeated alarms reuse one matching
        // PendingIntent.
        contentIntent = PendingIntent.getActivity(context, 0, newIntent, 0);

        messageTitle = intent.getStringExtra("messageTitle");
        notification.setLatestEventInfo(context.getApplicationContext(),
        								messageTitle,
        								messageString,
        								contentIntent);

        // 通知
        notificationManager.cancelAll();
        // Clearing the app's notifications and then posting under the fixed app_name resource id
        // keeps at most one alarm notification; each new alarm replaces the last.
        notificationManager.notify(R.string.app_name, notification);
	}

}
