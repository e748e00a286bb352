package com.sybelia.videopass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.analytics.AnalyticsServer;
import standin.platform.PlatformServer;

/**
 * Runs the app as its host would: the stand-in platform on this machine, the launcher activity,
 * and the main looper idled while the app's requests and timers run.
 */
public final class AppHost {
    private static AnalyticsServer analytics;
    private static PlatformServer platform;

    private AppHost() {
    }

    /**
     * The stand-in analytics service, one for the whole run: the plugin reads some of its host
     * settings once.
     */
    public static synchronized AnalyticsServer analytics() throws Exception {
        if (analytics == null) {
            analytics = AnalyticsServer.start(1);
        }
        analytics.pointPluginHere();
        return analytics;
    }

    /** Starts the stand-in platform, points the app at it and forgets the model of a previous test. */
    public static PlatformServer startPlatform() throws Exception {
        restartProcess();
        analytics();
        PlatformServer server = PlatformServer.start();
        server.pointAppHere();
        platform = server;
        return server;
    }

    /** Forgets the model, as a new process of the app would start without it; preferences stay. */
    public static void restartProcess() throws Exception {
        Field instance = VideoPassModel.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Fills the login form of the main screen's overlay and submits it. */
    public static void submitLogin(MainActivity main, String email, String password, boolean remember) throws InterruptedException {
        ((TextView) main.findViewById(R.id.login_user_text)).setText(email);
        ((TextView) main.findViewById(R.id.login_password_text)).setText(password);
        ((android.widget.CheckBox) main.findViewById(R.id.login_remember_me)).setChecked(remember);
        main.findViewById(R.id.login_button).performClick();
        idleFor(1500);
    }

    /** Idles the main looper until the condition holds, or fails after the time-out. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + timeoutMs + " ms");
            }
            step();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper for a while, for the app's requests to come back. */
    public static void idleFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /** Lets 20 ms pass, for the app's clock as for its requests. */
    private static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(20);
    }

    /** Launches the splash and waits until it starts the main screen; returns that intent. */
    public static Intent launchToMainIntent(Intent launch) throws InterruptedException {
        final ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        final Intent[] next = new Intent[1];
        try {
            idleUntil(() -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null, 30000);
        } catch (AssertionError e) {
            StringBuilder state = new StringBuilder("the splash did not reach the main screen:");
            for (String flag : new String[] {"updateChecked", "favoritesLoaded", "loginDone", "sessionChecked", "pendingFilters",
                    "topContentLoaded", "weatherLoaded", "loadReady"}) {
                try {
                    Field field = SplashActivity.class.getDeclaredField(flag);
                    field.setAccessible(true);
                    state.append(' ').append(flag).append('=').append(field.get(splash.get()));
                } catch (ReflectiveOperationException reflection) {
                    state.append(' ').append(flag).append("=?");
                }
            }
            throw new AssertionError(state + " reports=" + platform.getDebugReports(), e);
        }
        return next[0];
    }

    /** Launches the app and returns its main screen, created and resumed. */
    public static MainActivity launchToMain() throws InterruptedException {
        Intent main = launchToMainIntent(new Intent(Intent.ACTION_MAIN));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idleFor(500);
        return activity;
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Opens a dropdown from its button and picks the option with the given text. */
    public static void pick(View button, String option) throws InterruptedException {
        button.performClick();
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.ListView list = findList(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (option.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idleFor(1500);
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    private static android.widget.ListView findList(View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** Opens the section of a side menu button and returns its fragment. */
    public static android.support.v4.app.Fragment openSection(MainActivity main, int menuButton) throws InterruptedException {
        main.findViewById(menuButton).performClick();
        idleFor(1500);
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible() && fragment.getId() == R.id.tabs_frame_layout) {
                return fragment;
            }
        }
        return null;
    }

    /** Starts the activity that the given one started last, and lets it load. */
    public static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        idleFor(1500);
        return activity;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
