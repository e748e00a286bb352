/*
 * Follows the path from SplashActivity to MainActivity against the platform server, which each
 * test sets up to answer normally, report versions, or fail a request. The splash tests build the
 * activity through an ActivityController. They then wait with AppHost.idleUntil, under a time
 * limit, for a dialog or a started activity. The dialog tests read the latest dialog's message and
 * press its buttons to check which answers still reach the main screen.
 */
package com.sybelia.videopass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;


@RunWith(RobolectricTestRunner.class)
public class StartupTest extends PlatformTest {
    @Test
    public void startupReachesTheMainScreenWithTheHomeSection() throws Exception {
        MainActivity main = AppHost.launchToMain();

        // Home's title is today's date in US English: weekday, month name, two-digit day and year.
        String today = new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.US).format(new Date());
        assertEquals(today, AppHost.text(main, R.id.title));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("Home"));
        assertTrue(main.findViewById(R.id.loging_layout).getVisibility() == View.VISIBLE);
        // Reaching the main screen registers for push exactly once on the server.
        assertEquals(1, server.getPushRegistrations().size());
    }

    @Test
    public void theSplashHiddenDuringTheUpdateCheckStillReachesTheMainScreen() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Takes the splash through pause, save and stop, waits 1500 ms while it is hidden, then
        // brings it back. It must still start MainActivity within 30 seconds.
        splash.pause().saveInstanceState(new Bundle()).stop();
        AppHost.idleFor(1500);
        splash.restart().start().resume();

        AppHost.idleUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null, 30000);
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterOnARecommendedUpdateStillReachesTheMainScreen() throws Exception {
        // With versions 0.1 and 9.9 the splash recommends an update. With 9.9 and 9.9, in the next
        // test, it demands one.
        server.setVersions("0.1", "9.9");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 20000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update_recommended), shadowOf(dialog).getMessage().toString());

        // Declining the recommended update must still lead on to MainActivity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        AppHost.idleUntil(() -> {
            Intent next = shadowOf(splash.get()).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
        }, 30000);
    }

    @Test
    public void aNeededUpdateStopsAtTheStoreDialog() throws Exception {
        server.setVersions("9.9", "9.9");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 20000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update_needed), shadowOf(dialog).getMessage().toString());
        // The needed-update dialog shows no negative button, and after 4000 ms the splash has
        // started nothing.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        AppHost.idleFor(4000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        splash.destroy();
    }

    @Test
    public void aFailingRequestShowsTheErrorDialogWhoseCloseEndsTheSplash() throws Exception {
        // An unknown top content mode makes the request fail, which brings up the platform error
        // dialog.
        server.setTopContentMode("unknown");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 20000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.platform_error), shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idleFor(100);

        assertTrue(splash.get().isFinishing());
        // Closing the dialog also leads to a debug report on the server that names the failed
        // topcontent request.
        AppHost.idleUntil(() -> !server.getDebugReports().isEmpty(), 10000);
        assertTrue(server.getDebugReports().get(0).contains("topcontent?videopassapp=1&android=1"));
    }
}
