/*
 * Handles incoming GCM messages. For a data message, it stores the push's numeric id and command
 * through PushDataStore, then shows a high-priority notification with the message text that opens
 * SplashActivity with the PUSH_ID flag set.
 */
package com.sybelia.videopass;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sybelia.videopass.data.PushData;
import com.sybelia.videopass.helper.PushDataStore;

public class GcmBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = GcmBroadcastReceiver.class.getSimpleName();

    private static final long[] VIBRATE_PATTERN = new long[]{
            0, 200, 400, 200
    };


    @Override
    public void onReceive(Context context, Intent intent) {
        // Only a message stores push data and posts a notification; other GCM types are left.
        if (!GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(GoogleCloudMessaging.getInstance(context).getMessageType(intent))) {
            return;
        }

        Bundle data = intent.getExtras();
        String message = data.getString("message");
        String command = data.getString("command");
        // A missing nid reads as empty text, so parsing fails, the stack trace is printed and nid
        // stays -1. For example, "42" gives 42.
        String strPushId = data.getString("nid", "");
        int nid = -1;

        try {
            nid = Integer.parseInt(strPushId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        PushData pushData = new PushData();
		pushData.setNid(nid);
		pushData.setType(command);

        // Saved before the notification is built, so the data is stored even if building or
        // posting fails below.
        PushDataStore.savePushData(context, pushData);

        try {
            Notification notification = buildNotification(context, message);
            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 1 keeps push notifications apart from the reminder notifications posted with id
            // 0, and each new push replaces the previous one. Any exception is caught, leaving no
            // notification.
            mNotifyMgr.notify(1, notification);
        } catch (Exception e) {
        }

    }

    private Notification buildNotification(Context context, String message) {

        Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PUSH_ID", true);
        // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of an existing matching
        // PendingIntent, so a tap carries the newest PUSH_ID value.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setContentTitle(context.getString(R.string.app_name_notification));
        builder.setSmallIcon(R.drawable.notif_icon);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setLights(0xffff00ff,1000,1000);

        builder.setAutoCancel(true);
        builder.setContentIntent(pIntent);
        builder.setContentText(message);

        builder.setColor(context.getResources().getColor(R.color.blue_2016));


        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
        style.bigText(message);

        // Building through BigTextStyle shows the full message when the notification is expanded,
        // while the collapsed view shows the content text.
        Notification notification = style.build();

        return notification;

    }

}
