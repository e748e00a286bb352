/*
 * Gets a GCM push token for the device through a lazily created singleton. register checks for
 * Google Play Services, and returns a stored token if it was saved under the current app version
 * code. Otherwise it registers with SENDER_ID on a background task, stores the token with the
 * version code, and hands it to the callback in onPostExecute. The callback receives null when
 * Play Services are unavailable or registration throws IOException. The callback field is shared,
 * so a later register call replaces it and a pending background result goes to the newer callback.
 */
package com.sybelia.videopass;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class PushRegistration {

    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private static PushRegistration instance;
    private RegistrationCallback callback = null;

    private PushRegistration() {
    }

    /**
     * Created on the first call and returned on every later one.
     */
    public static PushRegistration getInstance() {
        if (PushRegistration.instance == null) {
            PushRegistration.instance = new PushRegistration();
        }

        return PushRegistration.instance;
    }

    private void registerInBackground(final Context context, final String senderId) {
        new AsyncTask<String, Object, String>() {

            // Each task keeps its own GoogleCloudMessaging handle, obtained the first time
            // doInBackground runs.
            protected GoogleCloudMessaging gcmInstance = null;

            @Override
            protected String doInBackground(String... args) {
                String msg = null;
                try {
                    if (gcmInstance == null) {
                        gcmInstance = GoogleCloudMessaging.getInstance(context);
                    }
                    // Blocks until registration finishes, which is why it runs in doInBackground.
                    String pushToken = gcmInstance.register(senderId);
                    Log.i("GCM", "Device registered, deviceToken [" + pushToken + "]");
                    msg = pushToken;

                    // The token is stored before the callback runs, so the next register call
                    // finds it.
                    PushRegistration.this.storeRegistrationId(context, pushToken);
                } catch (IOException ex) {
                    // A failed registration yields a null token, which still reaches the callback.
                    msg = null;
                    Log.i("GCM", "Device NOT registered, error [" + ex.getMessage() + "]");
                }

                return msg;
            }

            // Reads the outer callback field at delivery time, not when the task started.
            protected void notifyRegistered(String deviceToken) {
                if (callback != null) {
                    callback.onRegistered(deviceToken);
                }
            }

            @Override
            protected void onPostExecute(String deviceToken) {
                notifyRegistered(deviceToken);
            }
        }.execute(new String[]{
                null, null, null
        });
    }

    private boolean checkPlayServices(Context context) {
        boolean supported = true;

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            // Recoverable and unrecoverable errors differ only in logging; both return false.
            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Log.i("GCM", "This device is not supported.");
            }
            supported = false;
        }

        return supported;
    }

    private String getStoredRegistrationId(Context context) {
        String registrationId = "";

        final SharedPreferences prefs = getGcmPreferences(context);
        registrationId = prefs.getString(PROPERTY_REG_ID, "");

        if (registrationId.isEmpty()) {
            registrationId = "";
            Log.i("GCM", "Registration not found.");
        } else {
            // MIN_VALUE as the default means an id saved without a version never matches, so it is
            // treated as missing and registration runs again.
            int storedVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            // Stays 0 if the package lookup fails; storeRegistrationId writes 0 in the same case,
            // so the two still match.
            int registeredVersion = 0;
            try {
                registeredVersion = getAppVersion(context);
            } catch (PackageManager.NameNotFoundException e) {
            }

            // After an app update the version codes differ, for example stored 12 against current
            // 13, and the saved id is discarded.
            if (storedVersion != registeredVersion) {
                Log.i("GCM", "App version changed.");
                registrationId = "";
            }
        }

        return registrationId;
    }

    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = 0;
        try {
            appVersion = getAppVersion(context);
        } catch (PackageManager.NameNotFoundException e) {
        }

        Log.i("GCM", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously; on this path it runs on the background task's thread.
        editor.commit();
    }

    private SharedPreferences getGcmPreferences(Context context) {
        // Every call uses the same preferences file, opened with a null name in private mode.
        return context.getSharedPreferences((String) null, Context.MODE_PRIVATE);
    }

    private int getAppVersion(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                context.getPackageName(), 0);
        return packageInfo.versionCode;
    }

    /**
     * Register for push notifications.
     */
    public void register(Context context, RegistrationCallback callback) {
        // The callback is stored first so that all three outcomes, stored token, background result
        // or no Play Services, report to it.
        this.callback = callback;
        if (checkPlayServices(context)) {
            String registrationId = getStoredRegistrationId(context);

            if (registrationId.isEmpty()) {
                registerInBackground(context, SENDER_ID);
            } else {
                Log.i("GCM", "Device already registered, deviceToken [" + registrationId + "]");
                if (this.callback != null) {
                    this.callback.onRegistered(registrationId);
                }
            }
        } else {
            Log.i("GCM", "No valid Google Play Services APK found.");
            if (this.callback != null) {
                this.callback.onRegistered(null);
            }
        }
    }

    public interface RegistrationCallback {

        void onRegistered(String deviceToken);
    }
}
