package com.sybelia.videopass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

/**
 * On broadcast, loads preferences and checks for an update. If no update is needed and no event
 * list is loaded, it fetches the list and then schedules the next alarm.
 */
public class AutoStartBroadcastReceiver extends BroadcastReceiver {

    private void checkForUpdate(Context context) {
        // force check the updates
        String installerPackageName = "null";
        PackageManager pm = context.getPackageManager();
        // Stays empty if the package lookup fails.
        String version = "";
        try {
            PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        installerPackageName = pm.getInstallerPackageName("com.sybelia.videopass");
        if (installerPackageName == null)
            installerPackageName = "null";
        VideoPassModel model = VideoPassModel.getInstance();
        model.checkUpdateNeeded(context, version, installerPackageName, new UpdateCheckCallback(context));
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // This method is called when the BroadcastReceiver is receiving an Intent broadcast.

        VideoPassModel model = VideoPassModel.getInstance();
        model.loadPreferences(context);

        checkForUpdate(context);
    }

    private class UpdateCheckCallback extends ErrorHandlingCallback {
        private Context context;

        public UpdateCheckCallback(Context context) {
            super(context, "update_needed", "AutoStart");
            this.context = context;
        }

        @Override
        public void onComplete(boolean success, Throwable e, Object value) {
            // Each failure checks again 5 s later, posted to the main thread, with no retry limit.
            if (!success) {
                // update check not successful
                // let's try again in 5 seconds
                TagLogger.logWarning("Alarm", "Update needed result not ok");
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkForUpdate(context);
                    }
                }, 5000);
            } else {
                VideoPassModel model = VideoPassModel.getInstance();
                boolean updateNeeded = model.isUpdateNeeded();
                // When an update is needed, or the event list is already loaded, no alarm is
                // scheduled from this receiver.
                if (!updateNeeded) {
                    // check that the events list is available
                    if (model.getGrandPrixList() == null) {
                        // for some reason we don't have the event list
                        model.fetchEventsList(context, new AutoStartEventsCallback(context));
                    }
                }
            }
        }
    }

    private class AutoStartEventsCallback extends ErrorHandlingCallback {
        private Context context;

        public AutoStartEventsCallback(Context context) {
            super(context, "events_list", "AutoStart");
            this.context = context;
        }

        @Override
        public void onComplete(boolean success, Throwable e, Object value) {
            if (!success) {
                // event retrieval not successful
                // let's try again in 30 seconds
                TagLogger.logWarning("Alarm", "Event list result not ok");
                // Retries every 30 s with a fresh callback until the fetch succeeds.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VideoPassModel.getInstance().fetchEventsList(context, new AutoStartEventsCallback(context));
                    }
                }, 30000);
            } else {
                TagLogger.logWarning("Alarm", "Event list result OK");
                // schedule next (when passing 0 means let me scan the reminder list)
                AlarmManagerBroadcastReceiver.scheduleNextAlarm(context, 0);
            }
        }
    }

}
