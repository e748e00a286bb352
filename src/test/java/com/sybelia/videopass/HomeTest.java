/*
 * Robolectric tests of the home screen's two panes against the local platform server. The top pane
 * follows the server's top content mode and live flag. The bottom pane follows the grand prix
 * picked in the phone or tablet selector. Helpers return the visible child fragment of each frame,
 * open the phone selector on a row and bind a list's first row. Tests with the sw600dp-land
 * qualifier get the tablet layout, which has a different selector.
 */
package com.sybelia.videopass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.view.View;
import android.widget.ToggleButton;

import com.sybelia.videopass.data.EventSession;
import com.sybelia.videopass.data.SessionTimeline;
import com.sybelia.videopass.view.GrandPrixSelector;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;


@RunWith(RobolectricTestRunner.class)
public class HomeTest extends PlatformTest {
    @Test
    public void mostViewedShowsTheOffSeasonPager() throws Exception {
        // With no mode set, the top pane is the off-season pager listing the full race, and the
        // phone layout has no tablet selector.
        Fragment home = launchHome();
        assertTrue(top(home) instanceof HomeOffSeasonFragment);
        assertTrue(AppHost.visibleTexts(top(home).getView()).contains("Qatar: full race"));
        assertNull(home.getView().findViewById(R.id.gp_new_selector));
    }

    @Test
    public void beforeAGrandPrixShowsItsCountdown() throws Exception {
        server.setTopContentMode("pregp");
        Fragment home = launchHome();
        assertTrue(top(home) instanceof PreGpFragment);
        assertEquals("Grand Prix of Spain", AppHost.text(home.getActivity(), R.id.pregp_gp_name));
        // The countdown is accepted at either 9 or 10 days rather than one exact count.
        int days = Integer.parseInt(AppHost.text(home.getActivity(), R.id.countdown_day));
        assertTrue(days >= 9 && days <= 10);
    }

    @Test
    public void afterAGrandPrixOffersItsFullRaces() throws Exception {
        server.setTopContentMode("postgp");
        Fragment home = launchHome();
        assertTrue(top(home) instanceof PostGpFragment);
        assertTrue(home.getView().findViewById(R.id.postgp_sybelia).isEnabled());
        assertEquals("Grand Prix of Argentina", AppHost.text(home.getActivity(), R.id.postgp_gp_name));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void aLiveGrandPrixShowsItsDaysOnLargeScreens() throws Exception {
        server.setTopContentMode("gplive");
        server.setLive(true);
        Fragment home = launchHome();
        assertTrue(top(home) instanceof LiveGrandPrixFragment);
        assertEquals("Grand Prix of Spain", AppHost.text(home.getActivity(), R.id.live_gp_name));
        RecyclerView list = (RecyclerView) home.getView().findViewById(R.id.live_session_list);
        // The two arrays pair up by index. Days one to three are expected to list one, one and
        // four sessions.
        int[] toggles = {R.id.live_day1_toggle, R.id.live_day2_toggle, R.id.live_day3_toggle};
        int[] sessions = {1, 1, 4};
        Set<String> names = new HashSet<>();
        for (int day = 0; day < 3; day++) {
            ToggleButton toggle = (ToggleButton) home.getView().findViewById(toggles[day]);
            assertEquals(View.VISIBLE, toggle.getVisibility());
            // Each label must end in "day" and no two may match, since Set.add returns false on a
            // repeat.
            assertTrue(toggle.getText().toString().endsWith("day"));
            assertTrue(names.add(toggle.getText().toString()));
            toggle.performClick();
            AppHost.idleFor(100);
            assertEquals(sessions[day], list.getAdapter().getItemCount());
        }
        // Only three days are in use, so the fourth toggle must be gone.
        assertEquals(View.GONE, home.getView().findViewById(R.id.live_day4_toggle).getVisibility());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void aLiveGrandPrixShowsTheSessionStateOfEachRefresh() throws Exception {
        // Edits a copy of the server's data. The third event's day becomes 0, and the first
        // session starts at the current UTC hour and lasts two hours, so its window covers the
        // moment the test runs.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/standin/platform/platform.json")), StandardCharsets.UTF_8));
        data.getJSONArray("events").getJSONObject(2).put("day", 0);
        data.getJSONArray("sessions").getJSONObject(0).put("hour", Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)).put("hours", 2);
        File file = File.createTempFile("platform", ".json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The running server is stopped before one is started on the edited file. The
        // platform.data property is cleared in finally, so later starts use the default data even
        // if this start throws.
        server.stop();
        System.setProperty("platform.data", file.getPath());
        try {
            server = AppHost.startPlatform();
        } finally {
            System.clearProperty("platform.data");
        }
        server.setTopContentMode("gplive");
        Fragment home = launchHome();
        View day1 = home.getView().findViewById(R.id.live_day1_toggle);
        day1.performClick();
        RecyclerView list = (RecyclerView) home.getView().findViewById(R.id.live_session_list);
        AppHost.idleFor(100);
        // Before the live flag is set, the first row shows its session time.
        assertEquals(View.VISIBLE, firstRow(list).findViewById(R.id.session_time).getVisibility());

        // Turning live on and advancing the clock in steps, with idles between, gives the periodic
        // refresh room to run and rebind the list. Afterwards the in-progress row shows a video
        // button in place of its time.
        server.setLive(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        AppHost.idleFor(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AppHost.idleFor(100);

        View first = firstRow(list);
        assertEquals(View.GONE, first.findViewById(R.id.session_time).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.session_video).getVisibility());
    }

    @Test
    public void nullAndUnknownTopModesLeaveTheHomeWorking() throws Exception {
        server.setTopContentMode("pregp");
        Fragment home = launchHome();
        server.setTopContentMode("unknown");
        // Reflection writes the model singleton's private mode directly, giving the model values
        // the screen must cope with. The server is also set to "unknown" so that it answers with
        // the same value.
        Field mode = VideoPassModel.class.getDeclaredField("topContentMode");
        mode.setAccessible(true);

        // With a null mode, the countdown must still be in place after 11 s of clock time.
        mode.set(VideoPassModel.getInstance(), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(top(home) instanceof PreGpFragment);

        // With an unrecognised mode, the top pane must fall back to the off-season pager within 60
        // s.
        mode.set(VideoPassModel.getInstance(), "unknown");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(top(home) instanceof HomeOffSeasonFragment);
    }

    @Test
    public void aTestGrandPrixUsesItsOwnSchedule() throws Exception {
        server.setTopContentMode("gplive_test");
        Fragment home = launchHome();
        assertTrue(top(home) instanceof LiveGrandPrixFragment);
        // The test grand prix is checked in the model, not on screen.
        assertEquals("SPA", VideoPassModel.getInstance().getTestGrandPrix().getCode());
    }

    @Test
    public void theLatestEntryShowsTheLatestVideos() throws Exception {
        Fragment home = launchHome();
        assertTrue(bottom(home) instanceof BottomLatestFragment);
        RecyclerView latest = (RecyclerView) bottom(home).getView().findViewById(R.id.events_list);
        assertEquals(6, latest.getAdapter().getItemCount());
    }

    @Test
    public void aFinishedGrandPrixShowsItsFullRaces() throws Exception {
        Fragment home = launchHome();
        // Row 1 of the phone selector must be Qatar, with four full races in the bottom pane.
        choose(home, 1);
        assertTrue(bottom(home) instanceof FinishedRaceFragment);
        assertEquals("Grand Prix of Qatar", AppHost.text(home.getActivity(), R.id.gp_phone_selector));
        RecyclerView races = (RecyclerView) bottom(home).getView().findViewById(R.id.bottom_finished_race_list);
        assertEquals(4, races.getAdapter().getItemCount());

        choose(home, 2);
        Fragment finished = bottom(home);
        // Detaching and reattaching rebuilds the fragment's view, and commitNow applies this at
        // once. The rebuilt list must then show the two races of row 2.
        finished.getFragmentManager().beginTransaction().detach(finished).attach(finished).commitNow();
        AppHost.idleFor(300);
        assertEquals(2, ((RecyclerView) finished.getView().findViewById(R.id.bottom_finished_race_list)).getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void aComingGrandPrixShowsItsSessionsFromTheTabletSelector() throws Exception {
        Fragment home = launchHome();
        GrandPrixSelector selector = (GrandPrixSelector) home.getView().findViewById(R.id.gp_new_selector);
        // The tablet layout has the new selector but neither the phone selector nor the
        // provisional calendar label.
        assertNull(home.getView().findViewById(R.id.gp_phone_selector));
        assertNull(home.getView().findViewById(R.id.provisional_calendar_label));
        // Index 3 on the tablet selector must open the sessions pane for Spain.
        selector.selectGrandPrix(3, true);
        AppHost.idleFor(500);
        assertTrue(bottom(home) instanceof BottomSessionsFragment);
        assertTrue(AppHost.text(home.getActivity(), R.id.gp_sessions_name).contains("Grand Prix of Spain"));
    }

    @Test
    public void theSessionsPaneListsEveryClassRaceUnderTheThirdDay() throws Exception {
        Fragment home = launchHome();
        choose(home, 3);
        int races = 0;
        for (String text : AppHost.visibleTexts(bottom(home).getView().findViewById(R.id.gp_sessions_day3))) {
            // Counts the visible texts ending in " - RAC:"; three are expected under day three.
            races += text.endsWith(" - RAC:") ? 1 : 0;
        }
        assertEquals(3, races);
    }

    @Test
    public void aReminderIsScheduledFiveMinutesBeforeTheSession() throws Exception {
        Fragment home = launchHome();
        choose(home, 3);
        View reminder = bottom(home).getView().findViewById(R.id.gp_sessions_session_reminder);
        reminder.performClick();

        // The test expects selector row 3 and model list index 2 to be the same grand prix; the
        // list cast is unchecked.
        SessionTimeline spain = ((List<SessionTimeline>) VideoPassModel.getInstance().getGrandPrixList()).get(2);
        EventSession first = spain.getEntriesForDay(0).get(0);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The trigger is the session start minus 5 × 60 × 1000 = 300000 ms, so a 14:00:00 start
        // gives 13:55:00.
        assertEquals(first.getStartTime().getTime() - 5 * 60 * 1000, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
        assertTrue(VideoPassModel.getInstance().isReminderSet(2, first));
    }

    /** The list's first row as its adapter binds it now. */
    private static View firstRow(RecyclerView list) {
        // Makes a fresh holder of view type 0 and binds position 0, so the row reflects the
        // adapter's current data even if the list has not laid it out. The holder is never
        // attached to the list.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        return row.itemView;
    }

    private static Fragment launchHome() throws InterruptedException {
        MainActivity main = AppHost.launchToMain();
        // Null if MainActivity has not added a fragment tagged "Home".
        return main.getSupportFragmentManager().findFragmentByTag("Home");
    }

    private static void choose(Fragment home, int index) throws InterruptedException {
        home.getView().findViewById(R.id.gp_phone_selector).performClick();
        AppHost.idleFor(100);
        RecyclerView list = (RecyclerView) home.getView().findViewById(R.id.gp_selector_overlay).findViewById(R.id.events_list);
        // The row must already be laid out; otherwise findViewHolderForAdapterPosition returns
        // null and the click throws.
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
        AppHost.idleFor(1000);
    }

    private static Fragment top(Fragment home) {
        return visibleChild(home, R.id.top_frame_layout);
    }

    private static Fragment bottom(Fragment home) {
        return visibleChild(home, R.id.bottom_frame_layout);
    }

    private static Fragment visibleChild(Fragment home, int container) {
        for (Fragment child : home.getChildFragmentManager().getFragments()) {
            // Only a visible fragment in the given container counts, so a hidden one in the same
            // frame is skipped. The result is null when none is visible, and the callers'
            // instanceof checks then fail.
            if (child.isVisible() && child.getId() == container) {
                return child;
            }
        }
        return null;
    }
}
