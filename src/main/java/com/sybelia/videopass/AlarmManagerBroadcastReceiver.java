/*
 * Schedules reminder alarms for event sessions and handles them when they fire. scheduleNextAlarm
 * picks the earliest future session among the model's reminder items and sets one wake-up alarm
 * five minutes before it, aimed at this receiver. When that alarm fires, onReceive takes a partial
 * wake lock and makes sure the model's events list is loaded, fetching it and retrying every 30 s
 * if needed. handleAlarm then shows a notification if the fired session is still a reminder,
 * schedules the next alarm from that session's time, and releases the lock. The session's start
 * time travels in the intent extras and links one alarm to the next.
 */
package com.sybelia.videopass;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.sybelia.videopass.data.Badge;
import com.sybelia.videopass.data.EventSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

    /**
     * Formats the session's start as 24-hour hours and minutes for the notification text, for
     * example 19:30, in the device's default time zone.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);

    /**
     * Kept on the instance because it is set in onReceive and released at the end of handleAlarm,
     * which can run later from AlarmEventsCallback.
     */
    PowerManager.WakeLock wakeLock;

    /**
     * currentTime is the start time of the session whose alarm just fired, or 0 to consider every
     * session. It has to be left out because the alarm fires five minutes early, when that session
     * is still in the future and would otherwise be chosen again.
     */
    public static void scheduleNextAlarm(final Context context, long currentTime) {
        Date bestDate = null;
        EventSession selectedSession = null;
        Badge selectedReminder = null;

        // retrieve all items with alarms
        VideoPassModel model = VideoPassModel.getInstance();
        ArrayList<Object> reminders = model.getReminderItems(context);

        TagLogger.logWarning("Alarm", "Reminders list size: " + reminders.size());

        // cycle into reminders and find out which of them has the earliest date
        for (Object object : reminders) {
            if (object instanceof EventSession) {
                EventSession session = (EventSession)object;
                Date checkDate = session.getDate();
                TagLogger.logWarning("Alarm", "Session Data Time: " + checkDate.toString());
                if (checkDate.after(new Date())) {
                    TagLogger.logWarning("Alarm", "Time after now");
                    if (checkDate.getTime() != currentTime) {
                        if (bestDate == null) {
                            TagLogger.logWarning("Alarm", "Current Time is null");
                            bestDate = checkDate;
                            selectedSession = session;
                        } else {
                            TagLogger.logWarning("Alarm", "Current Time is not null");
                            // before() is strict, so when two sessions start at the same time, the
                            // one met first in the list is kept.
                            if (checkDate.before(bestDate)) {
                                bestDate = checkDate;
                                selectedSession = session;
                            }
                        }
                    }
                }
            } else {
                // Items of any other type are only logged and are never scheduled.
                TagLogger.logWarning("Alarm", "Why is here!?");
            }
        }

        if (bestDate != null) {
            // before 5 mins and 0 at the start of session
            long preAlarmTime = -5*60*1000;
            long postAlarmTime = 0;

            // Example: a session at 20:00:00 gives 20:00:00 minus 300000 ms plus 0, so the alarm
            // is at 19:55:00. If the session is less than five minutes away, that time has already
            // passed and AlarmManager delivers the alarm at once.
            if (selectedSession != null)
                scheduleAlarmForSession(context, bestDate.getTime() + preAlarmTime + postAlarmTime, selectedSession);
            else if (selectedReminder != null)
                scheduleAlarmForReminder(context, bestDate.getTime() + preAlarmTime + postAlarmTime, null);
        }
    }

    /**
     * The extras carry the notification text and the session's start in milliseconds. handleAlarm
     * matches that start against the reminders and passes it back into scheduleNextAlarm.
     */
    public static void scheduleAlarmForSession(Context context, long time, EventSession session) {
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Put in extra string and action into the intent on the scheduled event
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        // Example: a session named Qualifying at 14:00 gives the text "Qualifying at 14:00".
        String displayMsg = session.getName() + " at " + timeFormat.format(session.getDate());
        intent .putExtra(context.getString(R.string.ALARM_ID), displayMsg);
        intent .putExtra(context.getString(R.string.CURRENT_TIME_ID), session.getDate().getTime());
        // Create a PendingIntent that holds our intent
        final PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Set the alarm
        am.set(AlarmManager.RTC_WAKEUP, time, pi);
    }

    /**
     * Uses the same receiver intent and request code 0 as scheduleAlarmForSession. With
     * FLAG_CANCEL_CURRENT, either method therefore cancels the PendingIntent of an earlier alarm
     * from this class, and only the newest one can fire. No CURRENT_TIME_ID extra is set here, so
     * handleAlarm reads 0 for it.
     */
    public static void scheduleAlarmForReminder(Context context, long time, Badge badge) {
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Put in extra string and action into the intent on the scheduled event
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        intent.putExtra(context.getString(R.string.ALARM_ID), badge.getText());
        // Create a PendingIntent that holds our intent
        final PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Set the alarm
        am.set(AlarmManager.RTC_WAKEUP, time, pi);
    }

    /**
     * Runs only once the events list is loaded. currentTime defaults to 0 when the extra is
     * absent. The method schedules the next alarm and releases the wake lock whether or not a
     * notification was shown.
     */
    private void handleAlarm(Context context, Intent intent) {
        final String notificationId = intent.getStringExtra(context.getString(R.string.ALARM_ID));
        final long currentTime = intent.getLongExtra(context.getString(R.string.CURRENT_TIME_ID), 0);

        TagLogger.logWarning("Alarm", "onReceive notificationId: " + notificationId);

        // verify if the alarm is still in our list
        boolean found = false;
        VideoPassModel model = VideoPassModel.getInstance();
        for (Object obj : model.getReminderItems(context)) {
            if (obj instanceof EventSession) {
                EventSession eventSession = (EventSession) obj;
                    // A notification needs some session in the current reminders that still starts
                    // at exactly the fired time. A session removed or moved since scheduling is
                    // skipped without a message.
                    if (eventSession.getDate().getTime() == currentTime) {
                        found = true;
                        break;
                    }
            }
        }

        if (found) {
            // show notification
            showNotification(context, context.getString(R.string.app_name), notificationId);
        }

        // schedule next
        scheduleNextAlarm(context, currentTime);

        // release lock
        wakeLock.release();
    }

    /**
     * Posts with notification id 0, while GcmBroadcastReceiver posts with 1, so a new reminder
     * replaces only the previous reminder and not a push message.
     */
    private static void showNotification(Context context, String title, String message) {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notif)
                .setContentTitle(title)
                .setContentText(message);
        Intent targetIntent = new Intent(context, SplashActivity.class);
        // Request code 1 keeps it apart from the push notifications' PendingIntent (code 0), whose
        // PUSH_ID extra a reminder's tap must not carry.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, targetIntent, 0);
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder.setContentIntent(contentIntent);
        Notification notification = mBuilder.build();
        // Auto cancel removes the notification when it is tapped. The default sound and vibration
        // are added on top of the builder's settings.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        nManager.notify(0, notification);
    }

    /**
     * Takes the partial wake lock first so the CPU stays on while preferences load and the events
     * list may be fetched. handleAlarm releases it.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VIDEOPASS_ALARM_RECEIVED");
        wakeLock.acquire();

        VideoPassModel model = VideoPassModel.getInstance();
        model.loadPreferences(context);

        // check that the events list is available
        if (model.getGrandPrixList() == null) {
            // for some reason we don't have the event list
            model.fetchEventsList(context, new AlarmEventsCallback(context, intent));
        } else {
            // handle alarm
            handleAlarm(context, intent);
        }
    }

    /**
     * Non-static so that onComplete can call handleAlarm on this receiver instance. After each
     * failure, a fresh callback retries 30 s later on the main looper, with no limit. The wake
     * lock stays held until a fetch succeeds.
     */
    private class AlarmEventsCallback extends ErrorHandlingCallback {
        private Context context;
        private Intent intent;

        public AlarmEventsCallback(Context context, Intent intent) {
            super(context, "events_list", "AlarmManager");
            this.context = context;
            this.intent = intent;
        }

        @Override
        public void onComplete(boolean success, Throwable e, Object value) {
            // reschedule if failed
            if (!success) {
                // events list retrieval not successful
                // let's try again in 30 seconds, posted so the main thread is not blocked
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VideoPassModel.getInstance().fetchEventsList(context, new AlarmEventsCallback(context, intent));
                    }
                }, 30000);
            } else {
                // handle alarm
                handleAlarm(context, intent);
            }
        }
    }

}
