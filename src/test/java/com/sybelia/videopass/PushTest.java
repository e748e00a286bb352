/*
 * Checks the app's push, reminder and boot receivers by calling onReceive directly with
 * Robolectric's application, then reading the shadowed notification and alarm managers. The intent
 * saved on a notification's tap leads to SplashActivity. AppHost.launchToMainIntent turns it into
 * the intent for MainActivity, whose next started activity shows whether a video player opens. The
 * reminder tests schedule sessions of grand prix entry 2 through VideoPassModel, restart the
 * process, and then deliver the saved alarm or a boot broadcast to check which alarm comes next.
 */
package com.sybelia.videopass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.sybelia.videopass.data.EventSession;
import com.sybelia.videopass.data.SessionTimeline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class PushTest extends PlatformTest {
    /**
     * The Robolectric application that every receiver and system service in these tests is given.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aVideoPushIsNotifiedAndItsTapOpensTheVideo() throws Exception {
        // Command video with nid 1001 asks for a video. The nid arrives as a string but is read
        // back as an int extra on the player intent.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", "The race is online").putExtra("command", "video").putExtra("nid", "1001");
        new GcmBroadcastReceiver().onReceive(app, push);

        // A push is posted as notification id 1, while the reminder test reads id 0.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("The race is online", shadowOf(notification).getContentText().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());

        Intent main = AppHost.launchToMainIntent(tap);
        // The main intent carries PUSH_ID true, and the main screen built from it must open the
        // player for video 1001.
        assertTrue(main.getBooleanExtra("PUSH_ID", false));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1001, player.getIntExtra(app.getString(R.string.VIDEO_UID), 0));
    }

    @Test
    public void aPushWithoutACommandOpensTheMainScreenAndNoPlayer() throws Exception {
        // Only a message of type "gcm" is notified.
        new GcmBroadcastReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "deleted_messages"));
        // The deleted_messages push must post nothing under id 1.
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));

        // A message with no command is still notified, but the main screen opened from its tap
        // starts no activity.
        new GcmBroadcastReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "The race is on"));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);

        Intent main = AppHost.launchToMainIntent(shadowOf(notification.contentIntent).getSavedIntent());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();

        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aReminderAlarmPostsItsNotificationAndSchedulesTheNext() throws Exception {
        new GcmBroadcastReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", "The race is online").putExtra("command", "video").putExtra("nid", "1001"));
        AppHost.launchToMain();
        // Entry 2 of the grand prix list. Its first sessions of day 0 and day 1 are scheduled with
        // the same index 2.
        SessionTimeline spain = ((List<SessionTimeline>) VideoPassModel.getInstance().getGrandPrixList()).get(2);
        EventSession first = spain.getEntriesForDay(0).get(0);
        EventSession second = spain.getEntriesForDay(1).get(0);
        VideoPassModel.getInstance().scheduleReminder(app, 2, first);
        VideoPassModel.getInstance().scheduleReminder(app, 2, second);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The next alarm is for the earlier session, 5 * 60 * 1000 = 300000 ms before its start.
        assertEquals(first.getStartTime().getTime() - 5 * 60 * 1000, alarm.getTriggerAtMs());

        // The alarm is delivered after a process restart, so the receiver must work without the
        // earlier in-memory state.
        AppHost.restartProcess();
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new AlarmManagerBroadcastReceiver().onReceive(app, fired);
        AppHost.idleFor(1500);

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertNotNull(notification);
        // The reminder text begins with the session name and " at ". Unlike a push, its tap intent
        // carries no PUSH_ID.
        assertTrue(shadowOf(notification).getContentText().toString().startsWith(first.getName() + " at "));
        assertFalse(shadowOf(notification.contentIntent).getSavedIntent().hasExtra("PUSH_ID"));
        // After firing, the next alarm is the day-1 session, again 300000 ms before its start.
        assertEquals(second.getStartTime().getTime() - 5 * 60 * 1000, alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void afterABootTheNextReminderIsScheduled() throws Exception {
        AppHost.launchToMain();
        SessionTimeline spain = ((List<SessionTimeline>) VideoPassModel.getInstance().getGrandPrixList()).get(2);
        EventSession first = spain.getEntriesForDay(0).get(0);
        VideoPassModel.getInstance().scheduleReminder(app, 2, first);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // getNextScheduledAlarm takes the alarm off the shadow, so the alarm checked after boot
        // must have been scheduled again by the boot receiver.
        alarms.getNextScheduledAlarm();

        AppHost.restartProcess();
        new AutoStartBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.idleFor(2000);

        assertEquals(first.getStartTime().getTime() - 5 * 60 * 1000, alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }
}
