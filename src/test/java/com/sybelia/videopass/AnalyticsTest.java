/*
 * Tests, under Robolectric, what the app's analytics plugin sends and does: the events of a played
 * stream, the resume position stored for a content and user, the concurrency limit, and switching
 * a stream to a balancer's first choice. The analytics server from AppHost lasts the whole run, so
 * tests count its events first and read only the ones after that count. The tests share the
 * plugin's EventSender singleton: the concurrency test leaves its ads flag set, and the smart
 * switch test clears it before switching.
 */
package com.sybelia.videopass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.npaw.plugin.PlayerData;
import com.npaw.plugin.concurrency.ConcurrencyChecker;
import com.npaw.plugin.concurrency.ConcurrencyConfig;
import com.npaw.plugin.concurrency.ConcurrencyListener;
import com.npaw.plugin.controller.EventSender;
import com.npaw.plugin.player.PlayerAdapter;
import com.npaw.plugin.player.PlayerAdapterFactoryImpl;
import com.npaw.plugin.resume.ResumeListener;
import com.npaw.plugin.resume.ResumeTracker;
import com.npaw.plugin.resume.SessionInfo;
import com.npaw.plugin.smartswitch.SmartSwitch;
import com.npaw.plugin.smartswitch.SmartSwitchUrlBuilder;
import com.sybelia.videopass.hlsdecoder.view.HlsVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.analytics.AnalyticsServer;
import standin.platform.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void aStreamReportsItsSessionEvents() throws Exception {
        PlatformServer server = AppHost.startPlatform();
        server.grantPass("rider@mail.example");
        AnalyticsServer analytics = AppHost.analytics();
        // The server's event list keeps growing across tests, so only events after this count
        // belong to this test.
        int before = analytics.getEvents().size();
        try {
            MainActivity main = AppHost.launchToMain();
            AppHost.submitLogin(main, "rider@mail.example", "pitlane", false);
            // Opens the player for video uid 1001 with player type 2, after the login above.
            ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class,
                    new Intent(main, VideoPlayerActivity.class).putExtra(main.getString(R.string.VIDEO_UID), 1001)
                            .putExtra(main.getString(R.string.VIDEO_PLAYER_TYPE), 2)).setup();
            AppHost.idleFor(1500);
            HlsVideoView view = (HlsVideoView) player.get().findViewById(R.id.video_view_1_1);
            MediaPlayer media = new MediaPlayer();
            // Robolectric plays nothing, so the test drives the callbacks itself: prepared with a
            // fresh MediaPlayer, a seek to 3 s, then completion on that same MediaPlayer.
            shadowOf(view).getOnPreparedListener().onPrepared(media);
            view.seekTo(3000);
            AppHost.idleFor(3000);
            shadowOf(media).invokeCompletionListener();
            AppHost.idleFor(1500);

            // The names are read before the player is paused, so the single stop counted here
            // comes from completion.
            List<String> names = names(analytics, before);
            assertTrue(names.toString(), names.containsAll(Arrays.asList("data", "start", "joinTime", "ping", "stop")));
            assertEquals(1, names.stream().filter("stop"::equals).count());
            assertEquals("YOUR_ACCOUNT_CODE", event(analytics, before, "data").get("system"));
            Map<String, String> start = event(analytics, before, "start");
            // The resource is the platform's address plus a path that holds the uid 1001, and this
            // first start is not a resume.
            assertEquals(server.getAddress() + "/hls/cdn-a/1001/en/0.m3u8", start.get("resource"));
            assertEquals("101", start.get("user"));
            assertEquals("0", start.get("isResumed"));
            assertTrue(start.get("media_metadata"), start.get("media_metadata").contains("Program"));

            // The app goes to the background and comes back to the player.
            player.pause().stop();
            AppHost.idleFor(1500);
            // Counted after the app goes to the background, so the start read below is the one
            // sent on coming back, with isResumed 1 and the same resource.
            int left = analytics.getEvents().size();
            player.restart().start().resume();
            AppHost.idleFor(3000);

            Map<String, String> again = event(analytics, left, "start");
            assertEquals("1", again.get("isResumed"));
            assertEquals(start.get("resource"), again.get("resource"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void resumeGivesBackThePlayTimeReportedForTheContentAndUser() throws Exception {
        AppHost.analytics();
        // This VideoView is never played; seekTo sets the position that sendPlayTime reports,
        // 42000 ms.
        VideoView view = new VideoView(RuntimeEnvironment.getApplication());
        view.seekTo(42000);
        // A one-element array lets the anonymous listener write the result; -1 means no answer
        // yet, and idleUntil waits for it to change.
        final int[] resumed = {-1};
        ResumeTracker tracker = new ResumeTracker(new SessionInfo(new ResumeListener() {
            @Override
            public void onResumeReceived(int position) {
                resumed[0] = position;
            }
        }, "1001", "101"), adapter(view, "http://127.0.0.1/video.m3u8"));

        tracker.sendPlayTime();
        // Leaves time for the play time report to arrive before the resume is requested.
        AppHost.idleFor(500);
        tracker.requestResume();
        AppHost.idleUntil(() -> resumed[0] != -1, 5000);

        assertEquals(42000, resumed[0]);
    }

    @Test
    public void aSecondSessionOverTheLimitIsTold() throws Exception {
        AppHost.analytics();
        final int[] limits = {0, 0};
        // A code new to this run, so sessions from earlier tests or runs do not count; both
        // checkers share it with a limit of 1.
        String code = "family-" + System.nanoTime();
        ConcurrencyChecker first = new ConcurrencyChecker(new ConcurrencyConfig(new ConcurrencyListener() {
            @Override
            public void onLimitReached() {
                limits[0]++;
            }
        }, 1, code, "account"));
        ConcurrencyChecker second = new ConcurrencyChecker(new ConcurrencyConfig(new ConcurrencyListener() {
            @Override
            public void onLimitReached() {
                limits[1]++;
            }
        }, 1, code, "account"));
        first.start();
        AppHost.idleFor(1000);
        // The second checker starts a second after the first, so it is the one over the limit, and
        // the first must hear nothing.
        second.start();
        AppHost.idleUntil(() -> limits[1] > 0, 5000);
        first.stop();
        second.stop();

        assertEquals(0, limits[0]);
        // The ads flag is set once the limit is reached and is still set after both checkers stop.
        assertTrue(EventSender.getInstance().getAdsActive());
    }

    @Test
    public void smartSwitchMovesTheStreamToTheBalancersFirstChoice() throws Exception {
        AnalyticsServer analytics = AppHost.analytics();
        // Made unique with nanoTime so the balance set for it cannot mix with another test's
        // resource.
        String resource = "http://127.0.0.1/origin-" + System.nanoTime() + ".m3u8";
        analytics.setBalance(resource, Arrays.asList("http://127.0.0.1/edge-1.m3u8", "http://127.0.0.1/edge-2.m3u8"));
        PlayerData data = new PlayerData(resource, false, new HashMap());
        PlayerAdapter adapter = adapter(new VideoView(RuntimeEnvironment.getApplication()), resource);
        SmartSwitch balancer = new SmartSwitch("system", new SmartSwitchUrlBuilder(), data);
        // A concurrency limit reached earlier in the run holds switches back.
        EventSender.getInstance().setAdsActive(false);

        balancer.switchOnChange(data, adapter, RuntimeEnvironment.getApplication());
        // Once the balancer is active, the data's resource holds the first of the two URLs and the
        // balancer keeps both.
        AppHost.idleUntil(balancer::isActive, 5000);

        assertEquals("http://127.0.0.1/edge-1.m3u8", data.getResource());
        assertEquals(2, balancer.getUris().size());
    }

    private static List<String> names(AnalyticsServer analytics, int from) {
        List<String> names = new ArrayList<>();
        for (Map<String, String> event : analytics.getEvents().subList(from, analytics.getEvents().size())) {
            names.add(event.get("event"));
        }
        return names;
    }

    /** The first event of that name received since the given count. */
    private static Map<String, String> event(AnalyticsServer analytics, int from, String name) {
        for (Map<String, String> event : analytics.getEvents().subList(from, analytics.getEvents().size())) {
            if (name.equals(event.get("event"))) {
                return event;
            }
        }
        // With no match, the test fails and shows every name received since the count, instead of
        // going on with null.
        throw new AssertionError("no " + name + " in " + names(analytics, from));
    }

    private static PlayerAdapter adapter(VideoView view, String resource) {
        return new PlayerAdapterFactoryImpl().createAdapter(view, new PlayerData(resource, false, new HashMap()));
    }
}
