package com.sybelia.videopass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sybelia.videopass.data.EventSession;
import com.sybelia.videopass.data.SessionTimeline;
import com.sybelia.videopass.view.GrandPrixSelector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class HomeTest extends PlatformTest {
    @Test
    public void mostViewedShowsTheOffSeasonPager() throws Exception {
        Fragment home = launchHome();
        assertTrue(top(home) instanceof OffSeasonFragment2);
        assertTrue(AppHost.visibleTexts(top(home).getView()).contains("Qatar: full race"));
    }

    @Test
    public void beforeAGrandPrixShowsItsCountdown() throws Exception {
        server.setTopContentMode("pregp");
        Fragment home = launchHome();
        assertTrue(top(home) instanceof PreGpFragment);
        assertEquals("Grand Prix of Spain", AppHost.text(home.getActivity(), R.id.pregp_gp_name));
        int days = Integer.parseInt(AppHost.text(home.getActivity(), R.id.countdown_day));
        assertTrue(days >= 9 && days <= 10);
    }

    @Test
    public void afterAGrandPrixOffersItsFullRaces() throws Exception {
        server.setTopContentMode("postgp");
        Fragment home = launchHome();
        assertTrue(top(home) instanceof PostGpFragment);
        assertTrue(home.getView().findViewById(R.id.postgp_sybelia).isEnabled());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void aLiveGrandPrixShowsItsDaysOnLargeScreens() throws Exception {
        server.setTopContentMode("gplive");
        server.setLive(true);
        Fragment home = launchHome();
        assertTrue(top(home) instanceof LiveGrandPrixFragment);
        assertEquals("Grand Prix of Spain", AppHost.text(home.getActivity(), R.id.live_gp_name));
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.live_day3_toggle).getVisibility());
    }

    @Test
    public void aTestGrandPrixUsesItsOwnSchedule() throws Exception {
        server.setTopContentMode("gplive_test");
        Fragment home = launchHome();
        assertTrue(top(home) instanceof LiveGrandPrixFragment);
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
        choose(home, 1);
        assertTrue(bottom(home) instanceof FinishedRaceFragment);
        assertEquals("Grand Prix of Qatar", AppHost.text(home.getActivity(), R.id.gp_phone_selector));
        RecyclerView races = (RecyclerView) bottom(home).getView().findViewById(R.id.bottom_finished_race_list);
        assertEquals(4, races.getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void aComingGrandPrixShowsItsSessionsFromTheTabletSelector() throws Exception {
        Fragment home = launchHome();
        GrandPrixSelector selector = (GrandPrixSelector) home.getView().findViewById(R.id.gp_new_selector);
        selector.selectGrandPrix(3, true);
        AppHost.idleFor(500);
        assertTrue(bottom(home) instanceof BottomSessionsFragment);
        assertTrue(AppHost.text(home.getActivity(), R.id.gp_sessions_name).contains("Grand Prix of Spain"));
    }

    @Test
    public void aReminderIsScheduledFiveMinutesBeforeTheSession() throws Exception {
        Fragment home = launchHome();
        choose(home, 3);
        View reminder = bottom(home).getView().findViewById(R.id.gp_sessions_session_reminder);
        reminder.performClick();

        SessionTimeline spain = ((List<SessionTimeline>) VideoPassModel.getInstance().getGrandPrixList()).get(2);
        EventSession first = spain.getEntriesForDay(0).get(0);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertEquals(first.getStartTime().getTime() - 5 * 60 * 1000, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
        assertTrue(VideoPassModel.getInstance().isReminderSet(2, first));
    }

    private static Fragment launchHome() throws InterruptedException {
        MainActivity main = AppHost.launchToMain();
        return main.getSupportFragmentManager().findFragmentByTag("Home");
    }

    private static void choose(Fragment home, int index) throws InterruptedException {
        home.getView().findViewById(R.id.gp_phone_selector).performClick();
        AppHost.idleFor(100);
        RecyclerView list = (RecyclerView) home.getView().findViewById(R.id.gp_selector_overlay).findViewById(R.id.events_list);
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
            if (child.isVisible() && child.getId() == container) {
                return child;
            }
        }
        return null;
    }
}
