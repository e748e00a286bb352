/*
 * Shows the launch screen while it starts several background loads through VideoPassModel (update
 * check, events list, weather, top content, session, per-year video filters) and push
 * registration, then opens MainActivity. Each load's callback sets a completion flag and calls
 * checkReadyToContinue, which sets loadReady once every flag is set and no filter request remains.
 * A background timer thread polls those flags every 100 ms and waits out a minimum display time.
 * It then loads the Tag Manager container on the UI thread, registers custom macro and tag
 * functions, and starts MainActivity. Lifecycle callbacks keep active and isVisible current so
 * late callbacks and the timer behave when the screen is gone or backgrounded.
 */
package com.sybelia.videopass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;
import com.sybelia.videopass.helper.TagManagerHolder;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends Activity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Cleared by the first touch in onTouchEvent to cut short the first timer phase; read from the
     * timer thread.
     */
    private boolean waitEnabled = true;
    /**
     * Cleared in onDestroy; it stops both timer loops and keeps the final UI step from starting
     * MainActivity.
     */
    private boolean active = true;

    /**
     * First timer phase: up to 1500 ms, that is 15 polls of 100 ms, before the progress bar
     * appears.
     */
    private final int minDelayMs = 1500;
    /**
     * Second timer phase: at least 1000 ms (10 polls) after the progress bar shows, continuing
     * beyond that until loadReady is true.
     */
    private final int minLoadMs = 1000;

    /**
     * Sixteen-entry buffer whose leading entries onCreate overwrites with Base64-decoded bytes.
     */
    private byte[] keyBytes =
            {
                    1, 2, 3, 4, 5, 6, 7, 8, 9, 0, 1, 2, 3, 4, 5, 6
            };

    /**
     * Written only by checkReadyToContinue on the UI thread and polled by the timer thread; once
     * true it is never reset.
     */
    private Boolean loadReady = false;
    private boolean favoritesLoaded = false;


    private boolean updateChecked = false;
    private boolean sessionChecked = false;
    private boolean loginDone = false;
    /**
     * Starts at 1 so readiness cannot pass before fetchVideoFilters replaces it with the real
     * number of year requests; each EventCallback completion then decrements it.
     */
    private int pendingFilters = 1;
    private boolean topContentLoaded = false;
    private boolean weatherLoaded = false;

    /**
     * Completion of the events list load, which sets favoritesLoaded. A failure while the screen
     * is visible and not finishing goes to the base error handling and leaves the flag unset, so
     * the timer keeps waiting; any other outcome, including a failure while hidden, counts the
     * load as done.
     */
    private class EventsListCallback extends ErrorHandlingCallback {
        public EventsListCallback(final Activity activity) {
            super(activity, "events_list", "Splash");
        }

        @Override
        public void onComplete(final boolean success, final Throwable error, Object result) {
            if (isVisible && !isFinishing() && !success) {
                super.onComplete(success, error, result);
            } else {
                favoritesLoaded = true;
                checkReadyToContinue();
            }
        }
    }

    /**
     * Used only when a remembered login exists; on success, or on failure while hidden or
     * finishing, it continues with checkSession, which decides between fetching favorites and
     * dropping the session.
     */
    private class SessionCheckCallback extends ErrorHandlingCallback {

        public SessionCheckCallback(final Context context, final String serviceName, final String logTag) {
            super(context, serviceName, logTag);
        }

        @Override
        public void onComplete(final boolean success, final Throwable error, Object result) {
            TagLogger.logDebug(TAG, "ChecksessionReceiver.responseReceived ok: " + success);
            if (!success && isVisible && !isFinishing()) {
                super.onComplete(success, error, result);
            } else {
                checkSession();
            }
        }
    }

    /**
     * Completion of the favorites fetch started by checkSession; on the remembered-login path this
     * is what sets sessionChecked, with the same visible-failure rule as the other callbacks.
     */
    private class FavoritesCallback extends ErrorHandlingCallback {

        public FavoritesCallback(final Activity activity) {
            super(activity, "favorites/list", "Splash");
        }

        @Override
        public void onComplete(final boolean success, final Throwable error, Object result) {
            if (!success && isVisible && !isFinishing()) {
                super.onComplete(success, error, result);
            } else {
                sessionChecked = true;
                checkReadyToContinue();
            }
        }
    }

    /**
     * Same rule as the other loads: only a failure while visible and not finishing leaves
     * topContentLoaded unset.
     */
    private class TopContentCallback extends ErrorHandlingCallback {
        public TopContentCallback(final Activity activity) {
            super(activity, "topcontent", "Splash");
        }

        @Override
        public void onComplete(final boolean success, final Throwable error, Object result) {
            if (!success && isVisible && !isFinishing()) {
                super.onComplete(success, error, result);
            } else {
                topContentLoaded = true;
                checkReadyToContinue();
            }
        }
    }

    /**
     * Weather sets its flag on any outcome, so a weather failure never holds up the splash.
     */
    private class WeatherCallback extends ErrorHandlingCallback {
        public WeatherCallback(final Activity activity) {
            super(activity, "weather", "Splash");
        }

        @Override
        public void onComplete(final boolean success, final Throwable error, Object result) {
            weatherLoaded = true;
            checkReadyToContinue();
        }
    }

    /**
     * Reached only from the recommended-update dialog: continuing starts the filter fetches and
     * marks the update check done, which the early return in UpdateCheckCallback had left pending.
     */
    private class LaterClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            fetchVideoFilters();
            updateChecked = true;
            checkReadyToContinue();
        }
    }

    /**
     * Sets pendingFilters to the year count before issuing one filter request per year; e.g. years
     * "2015" and "2014" give 2, and two EventCallback decrements bring it to 0. An empty year list
     * sets it to 0 at once. Each year is parsed with Integer.parseInt, so a non-numeric entry
     * throws NumberFormatException.
     */
    private void fetchVideoFilters() {
        ArrayList<String> years = VideoPassModel.getInstance()
                                                .getYears();
        pendingFilters = years.size();
        for (String year : years) {
            VideoPassModel.getInstance().fetchVideoFilter(SplashActivity.this, Integer.parseInt(year),
                    new EventCallback(SplashActivity.this));
        }
    }

    /**
     * Opens the store's details page through a market: URI and then finishes the splash.
     */
    private class GooglePlayClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            Intent absolutelyMarketIntent = new Intent(Intent.ACTION_VIEW);
            absolutelyMarketIntent.setData(
                    Uri.parse("market://details?id=com.dorna.officialmotogp"));
            startActivity(absolutelyMarketIntent);
            finish();
        }
    }

    /**
     * Completion of one year's filter request; each success, or failure while hidden or finishing,
     * counts one request down.
     */
    private class EventCallback extends ErrorHandlingCallback {
        public EventCallback(final Activity activity) {
            super(activity, "video_filter", "Splash");
        }

        @Override
        public void onComplete(final boolean success, final Throwable error, Object result) {
            if (!success && isVisible && !isFinishing()) {
                super.onComplete(success, error, result);
            } else {
                --pendingFilters;
                checkReadyToContinue();
            }
        }
    }

    private class UpdateCheckCallback extends ErrorHandlingCallback {

        public UpdateCheckCallback(final Activity activity) {
            super(activity, "update_needed", "Splash");
        }

        @Override
        public void onComplete(final boolean success, final Throwable error, Object result) {
            // When the splash is hidden or finishing, the result is ignored and the check is
            // marked done; a successful check still fetches the filters that readiness waits for.
            if (isVisible && !isFinishing()) {
                if (!success) {
                    super.onComplete(success, error, result);
                    return;
                } else {
                    VideoPassModel vpm = VideoPassModel.getInstance();
                    // A required update leaves only the store button on a non-cancelable dialog; a
                    // merely recommended one swaps in its own message and adds Later. The return
                    // below skips marking updateChecked, so readiness waits on the user's choice.
                    if (vpm.isUpdateNeeded() || vpm.isUpdateRecommended()) {
                        AlertDialog.Builder b = new AlertDialog.Builder(SplashActivity.this).setCancelable(false);
                        b.setMessage(SplashActivity.this.getResources()
                                                        .getString(R.string.update_needed));
                        b.setPositiveButton(SplashActivity.this.getResources()
                                                        .getString(R.string.google_play),
                                new GooglePlayClickListener());
                        if (!vpm.isUpdateNeeded() && vpm.isUpdateRecommended()) {
                            b.setMessage(SplashActivity.this.getResources()
                                                  .getString(R.string.update_recommended));
                            b.setNegativeButton(SplashActivity.this.getResources()
                                                        .getString(R.string.later),
                                    new LaterClickListener());
                        }
                        b.create()
                         .show();
                        return;
                    } else {
                        fetchVideoFilters();
                    }
                }
            } else if (success) {
                fetchVideoFilters();
            }
            updateChecked = true;
            checkReadyToContinue();
        }
    }

    /**
     * Runs the two wait phases off the UI thread by sleeping in 100 ms steps and reading the flags
     * set by the UI-thread callbacks. Whether it ends normally or by interruption, the finally
     * block hands the last step to the UI thread.
     */
    final Thread timerThread = new Thread() {

        public void run() {
            try {
                int totalTimeMs = 0;
                while (active && waitEnabled && totalTimeMs < minDelayMs) {
                    sleep(100);
                    totalTimeMs += 100;
                }
                // Skipped once active has been cleared by onDestroy, so the progress bar is only
                // shown on a live screen.
                if (active) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.splash_progress_bar).setVisibility(View.VISIBLE);
                        }
                    });
                }
                totalTimeMs = 0;
                // Leaves when active is cleared, or when at least 1000 ms have passed and
                // loadReady is set; e.g. if the loads finish after 300 ms it still waits the full
                // 1000 ms.
                while (active && (totalTimeMs < minLoadMs || !loadReady)) {
                    sleep(100);
                    totalTimeMs += 100;
                }
            } catch (InterruptedException ie) {

            } finally {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The destroy check is repeated because the screen can be destroyed
                        // between the loop's end and this runnable; finish() below runs either
                        // way.
                        if (active) {
                            final Intent mainIntent = new Intent().setClass(SplashActivity.this,
                                    MainActivity.class);
                            mainIntent.setFlags(
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Forwards only the presence of PUSH_ID, as a true boolean, not its
                            // value.
                            if (getIntent().getExtras() != null && getIntent().getExtras()
                                                                              .containsKey(
                                                                                      "PUSH_ID")) {
                                mainIntent.putExtra("PUSH_ID", true);
                            }

                            // The container loads asynchronously with a two-second timeout.
                            // MainActivity is started from the result callback, after the holder
                            // is stored in TagManagerHolder and the custom functions are
                            // registered, so this also happens when the status reports a failure.
                            TagManager.getInstance(
                                    SplashActivity.this)
                             .loadContainerPreferNonDefault("GTM-XXXXXX", R.raw.gtm_kgkmzz)
                             .setResultCallback(new ResultCallback<ContainerHolder>() {
                                 @Override
                                 public void onResult(ContainerHolder container) {
                                     TagManagerHolder.setContainerHolder(container);
                                     Container cachedContainer = container.getContainer();
                                     if (!container.getStatus()
                                                   .isSuccess()) {
                                         Log.e(TAG, "failure loading container");
                                     }
                                     TagManagerHolder.setContainerHolder(container);
               /* Registers the custom macro and tag callbacks
                  with the container. */
                                     FunctionRegistrar.registerFunctions(
                                             cachedContainer);
                                     // Registers the functions again whenever the holder reports a
                                     // newly available container, so a refreshed container gets
                                     // the same macro and tag callbacks.
                                     container
                                             .setContainerAvailableListener(
                                                     new FunctionRegistrar());
                                     startActivity(mainIntent);
                                 }
                             }, 2, TimeUnit.SECONDS);
                        }
                        // finish() follows the load request at once rather than waiting for its
                        // result.
                        finish();
                    }
                });
            }
        }
    };

    /**
     * Cleared in onSaveInstanceState and set again in onRestart; while false, the load callbacks
     * skip error handling and treat failed loads as done.
     */
    boolean isVisible = true;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // The model is bound to this context and its preferences are loaded before the close
        // check, so even a close request leaves them set.
        VideoPassModel.getInstance()
                      .useClient(this);
        VideoPassModel.getInstance()
                      .loadPreferences(this);

        // A launch carrying the close flag ends the splash before any view or load is set up.
        if (getIntent() != null && getIntent().getBooleanExtra(
                getString(R.string.CLOSE_APLICATION), false)) {
            finish();
            return;
        }

        if (AppUtils.isTablet(this) || AppUtils.isLargeScreen(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Must come before setContentView, as the platform requires for window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);

        // When the package entry is missing, the label is hidden, the user agent suffix becomes
        // "unknown" and versionName stays empty for the update check below.
        final TextView tv = (TextView) findViewById(R.id.version_number);
        String versionName = "";
        try {
            final PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
            tv.setText("v" + versionName);
            VideoPassModel.getInstance()
                          .setUserAgentSuffix(versionName);
            VideoPassModel.getInstance()
                          .setAppVersion(versionName);
        } catch (final PackageManager.NameNotFoundException e) {
            tv.setVisibility(View.GONE);
            e.printStackTrace();
            VideoPassModel.getInstance()
                          .setUserAgentSuffix("unknown");
        }

        getPackageManager();
        String gitHash = 0 == 0 ? "null" : null;

        final VideoPassModel vpm = VideoPassModel.getInstance();
        // All loads start together here; their callbacks may arrive in any order, since readiness
        // depends only on the flags.
        vpm.checkUpdateNeeded(getApplicationContext(), versionName, gitHash,
                new UpdateCheckCallback(this));

        vpm.fetchEventsList(this, new EventsListCallback(this));

        vpm.fetchWeather(this, new WeatherCallback(this));

        vpm.fetchTopContent(this, new TopContentCallback(this));

        PushRegistration.getInstance()
                        .register(this, new AndroidIdCallback());

        // Each decoded byte overwrites keyBytes at the same index, so the decoded length must not
        // exceed the 16 entries of keyBytes.
        final byte[] thing = Base64.decode("Pd2x8aBatneZt7G", Base64.DEFAULT);
        for (int x = 0; x < thing.length; ++x) {
            keyBytes[x] = thing[x];
        }

        boolean rememberMe = VideoPassModel.getInstance()
                                           .isRemembered(this);
        TagLogger.logWarning(TAG, "Remember: " + rememberMe);
        // With a remembered login the flags wait for fetchSession and then checkSession; without
        // one, the session is cleared and both login flags are set at once.
        if (rememberMe) {
            vpm.fetchSession(this, new SessionCheckCallback(this, "", ""));
        } else {
            VideoPassModel.getInstance()
                          .clearSession();
            loginDone = true;
            sessionChecked = true;
        }
        // Started last, after every request has been issued.
        timerThread.start();
    }

    private void onLoginUnavailable() {
        TagLogger.logDebug(TAG, "onCannotPerformLogin");
        VideoPassModel.getInstance()
                      .clearSession();
        loginDone = true;
        sessionChecked = true;
        checkReadyToContinue();
    }

    /**
     * With app permissions, favorites are fetched and loginDone is set now, while sessionChecked
     * waits for FavoritesCallback. Otherwise the session is dropped and both flags are set
     * together.
     */
    private void checkSession() {
        TagLogger.logDebug(TAG, "isValidSession: " + VideoPassModel.getInstance()
                                                                   .hasAppPermissions());
        if (VideoPassModel.getInstance()
                          .hasAppPermissions()) {
            final VideoPassModel vpm = VideoPassModel.getInstance();
            vpm.fetchFavorites(SplashActivity.this, new FavoritesCallback(SplashActivity.this));
            loginDone = true;
            checkReadyToContinue();
        } else {
            onLoginUnavailable();
        }
    }

    /**
     * Sets loadReady only when every flag is set and pendingFilters is exactly 0. It never clears
     * it, so the callbacks can call it in any order and repeated calls do no harm.
     */
    private void checkReadyToContinue() {
        if (updateChecked && favoritesLoaded && loginDone && sessionChecked && pendingFilters == 0 && topContentLoaded && weatherLoaded) {
            loadReady = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        active = false;
        TagLogger.logWarning("SplashActivity", "DESTROYING SPLASH!!!!!");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        isVisible = true;
    }

    @Override
    public void onSaveInstanceState(Bundle heyBundle) {
        super.onSaveInstanceState(heyBundle);
        isVisible = false;
    }

    /**
     * Any press ends the first wait phase early, but the second phase and the readiness wait still
     * apply. Returns true to consume the event.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            waitEnabled = false;
        }

        return true;
    }

    /**
     * Serves the two macro names registered in FunctionRegistrar; each registration gets its own
     * instance, so the counter is separate per registration.
     */
    private static class MacroFunction implements Container.FunctionCallMacroCallback {
        private int counter;

        @Override
        public Object getValue(String functionName,
                        Map<String, Object> parameters) {
            Object result;
            if ("increment".equals(functionName)) {
                // Pre-increment: the first call returns 1, the next 2.
                result = ++counter;
            } else if ("mod".equals(functionName)) {
                // Expects key1 as a Long and key2 as a numeric string; e.g. key1 = 17L and key2 =
                // "5" give 17 % 5 = 2 as a long. Another type fails the cast, and key2 "0" throws
                // ArithmeticException.
                long left = (Long) parameters.get("key1");
                int right = Integer.valueOf((String) parameters.get("key2"));
                result = left % right;
            } else {
                throw new IllegalArgumentException(
                        "Custom macro name: " + functionName
                                + " is not supported.");
            }
            return result;
        }
    }

    /**
     * Only logs which tag path fired; the variables map is not read.
     */
    private static class CustomTagCallback implements Container.FunctionCallTagCallback {
        @Override
        public void execute(String path,
                      Map<String, Object> variablesMap) {
            Log.i("LiveExperience",
                    "Custom function call tag :" + path
                            + " is fired.");
        }
    }

    /**
     * Registers the functions on the first loaded container and, as an availability listener,
     * again on each newly available container.
     */
    private static class FunctionRegistrar implements ContainerHolder.ContainerAvailableListener {
        public static void registerFunctions(Container cachedContainer) {
            cachedContainer.registerFunctionCallMacroCallback("increment",
                    new MacroFunction());
            cachedContainer.registerFunctionCallMacroCallback("mod", new MacroFunction());
            cachedContainer.registerFunctionCallTagCallback("custom_tag",
                    new CustomTagCallback());
        }

        @Override
        public void onContainerAvailable(ContainerHolder container, String functionType) {
            FunctionRegistrar.registerFunctions(container.getContainer());
        }
    }

    /**
     * Sends the push token together with the device's ANDROID_ID and current language code to the
     * model.
     */
    private class AndroidIdCallback implements PushRegistration.RegistrationCallback {
        @Override
        public void onRegistered(final String registrationId) {
            // Registration gave no token (no Play services, or a failed register): nothing to send.
            if (registrationId == null) {
                return;
            }
            final String deviceId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            final String locale = LanguageCodes.getLanguageCode();
            VideoPassModel.getInstance()
                          .sendPushToken(SplashActivity.this, deviceId, registrationId, locale,
                                  null);
        }
    }
}
