/*
 * Exercises the video player activity against the platform server. openVideo logs in through the
 * main screen and starts VideoPlayerActivity with an intent carrying the video id, player type,
 * title and start time. start builds the activity and waits. When the first view has both a
 * prepared listener and a URI, start calls onPrepared itself so playback carries on as if the
 * stream had loaded. Tests then read the first HlsVideoView's URI and position, the feed adapter,
 * the dialogs and the volume. One test drives its own VideoSyncController with
 * SeekingPlayer-backed views, so it can deliver seek completions by hand.
 */
package com.sybelia.videopass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.sybelia.videopass.data.Stream;
import com.sybelia.videopass.hlsdecoder.view.HlsVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends PlatformTest {
    /**
     * Set by openVideo and by the live test. The player intent is built from its context and its
     * string resources.
     */
    private MainActivity main;

    @Test
    public void onDemandPlaybackStartsWithTheFirstFeedAtTheStartTime() throws Exception {
        VideoPlayerActivity player = openVideo(1001, 5000);
        HlsVideoView view = (HlsVideoView) player.findViewById(R.id.video_view_1_1);

        // The expected URL is the server address, then hls, the first CDN, the video id, the
        // language and feed 0. The position equals the requested start of 5000 ms.
        assertEquals(server.getAddress() + "/hls/cdn-a/1001/en/0.m3u8", shadowOf(view).getVideoURIString());
        assertEquals(5000, view.getCurrentPosition());
        assertTrue(view.isPlaying());
        // The feed grid's adapter lists three feeds for this video.
        assertEquals(3, ((RecyclerView) player.findViewById(R.id.feeds_grid)).getAdapter().getItemCount());
    }

    @Test
    public void anUnavailableVideoShowsItsMessageAndCloseEndsThePlayer() throws Exception {
        // Opening video 2004 must show the not-available message instead of playing.
        VideoPlayerActivity player = openVideo(2004, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(player.getString(R.string.this_video_is_not_available), shadowOf(dialog).getMessage().toString());

        // The negative button closes the dialog and must end the player activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idleFor(100);

        assertTrue(player.isFinishing());
    }

    @Test
    public void liveShowsItsFeedsAndRefreshesTheirThumbnails() throws Exception {
        // With live mode on, the main screen's live button starts the player.
        server.setLive(true);
        main = loggedInMain();
        main.findViewById(R.id.live_button).performClick();
        // The player is built from the intent the main screen started, so the live extras come
        // from the app, not from openVideo.
        VideoPlayerActivity player = start(shadowOf(main).getNextStartedActivity());
        HlsVideoView view = (HlsVideoView) player.findViewById(R.id.video_view_1_1);
        // A live URL has no video id: it is /hls/live/, then the CDN, then the feed index.
        assertEquals(server.getAddress() + "/hls/live/cdn-a/0.m3u8", shadowOf(view).getVideoURIString());
        List<Stream> feeds = feeds(player);
        assertEquals("Program", feeds.get(0).getName());
        // Keeps the first feed's thumbnail to compare with the one read after the refresh.
        String thumbnail = feeds.get(0).getThumbnail();

        // The feeds' thumbnails change every minute on the platform; the player asks again each minute.
        AppHost.idleFor(62000);

        // After 62 seconds, past the one-minute refresh, the first thumbnail must point to a
        // live-0 image and differ from the saved one.
        assertTrue(feeds(player).get(0).getThumbnail().startsWith(server.getAddress() + "/images/live-0-"));
        assertTrue(!thumbnail.equals(feeds(player).get(0).getThumbnail()));
    }

    /**
     * Runs with the sw600dp-land qualifiers, so the layout resources for wide landscape screens
     * are used.
     */
    @Test
    @Config(qualifiers = "sw600dp-land")
    public void aSeekMovesEverySyncedView() throws Exception {
        VideoPlayerActivity player = openVideo(1001, 0);
        // Switches to the two-view layout and plays feed 1 in the second slot. The second view's
        // onPrepared is called by hand so it is playing before the seek.
        player.findViewById(R.id.layout_2_same_toggle).performClick();
        AppHost.idleFor(300);
        player.playVideoInSlot(1, R.id.video_view_1_2, R.id.text_view_1_2, R.id.progress_bar_loading_video_1_2);
        HlsVideoView second = (HlsVideoView) player.findViewById(R.id.video_view_1_2);
        shadowOf(second).getOnPreparedListener().onPrepared(new MediaPlayer());
        AppHost.idleFor(300);

        // Forward 10 from position 0 must move both the main view and the second view to 10000 ms.
        player.findViewById(R.id.forward_10_button).performClick();
        AppHost.idleFor(300);

        assertEquals(10000, ((HlsVideoView) player.findViewById(R.id.video_view_1_1)).getCurrentPosition());
        assertEquals(10000, second.getCurrentPosition());
    }

    @Test
    public void laterSeeksKeepEverySyncedViewPlaying() throws Exception {
        // The player's views hand their prepared players to the analytics plugin's listeners,
        // which Robolectric's VideoView does not forward; these two views are the player's own.
        VideoPlayerActivity player = openVideo(1001, 0);
        // A controller of the test's own, fed only the two views made below, so each seek
        // completion can be delivered step by step.
        VideoSyncController sync = new VideoSyncController(player, player, player);
        // Each view is prepared with a SeekingPlayer and started, so the test holds a player whose
        // seek listener it can fire.
        HlsVideoView first = preparedView(player);
        HlsVideoView second = preparedView(player);
        sync.addView(first);
        sync.addView(second);
        // A new view's sync seek, which the controller does not count, ends as well.
        sync.syncView(second);
        seekEnds(second);

        // Runs two rounds, so the second seek also checks that the first round's completions left
        // the controller ready for another seek.
        for (int seek = 0; seek < 2; seek++) {
            sync.fastForward();
            // Both players stand still while they seek; the last to finish starts the other.
            first.suspend();
            second.suspend();
            // Once the second seek ends, the first view must be playing again. second.start then
            // puts both views back in play for the next round.
            seekEnds(first);
            seekEnds(second);
            assertTrue(first.isPlaying());
            second.start();
        }
    }

    /**
     * Makes a view outside any layout, prepares it with a SeekingPlayer through the shadow's
     * listener, and starts it.
     */
    private static HlsVideoView preparedView(VideoPlayerActivity player) {
        HlsVideoView view = new HlsVideoView(player);
        shadowOf(view).getOnPreparedListener().onPrepared(new SeekingPlayer());
        view.start();
        return view;
    }

    /**
     * Fires the seek-complete listener that the view registered on its SeekingPlayer.
     * getMediaPlayer must return that player, or the cast throws.
     */
    private static void seekEnds(HlsVideoView view) {
        SeekingPlayer player = (SeekingPlayer) view.getMediaPlayer();
        player.seekListener.onSeekComplete(player);
    }

    /** A prepared player whose seek completion the test delivers. */
    private static final class SeekingPlayer extends MediaPlayer {
        /**
         * Stays null until setOnSeekCompleteListener is called, so seekEnds before that call
         * throws.
         */
        private OnSeekCompleteListener seekListener;

        @Override
        public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
            // Stores the listener without passing it on to MediaPlayer, so a seek completes only
            // when the test calls it.
            seekListener = listener;
        }
    }

    @Test
    public void aMutedMainVolumeStaysSilentWhileASlotChanges() throws Exception {
        VideoPlayerActivity player = openVideo(1001, 0);
        HlsVideoView view = (HlsVideoView) player.findViewById(R.id.video_view_1_1);
        // Mutes the main volume before the slot controls are changed.
        player.findViewById(R.id.main_volume_button).performClick();

        ((SeekBar) player.findViewById(R.id.volume_seekbar_1)).setProgress(50);
        // While muted, raising slot 1's seekbar to 50 and toggling its volume button twice must
        // leave the view at 0.
        assertEquals(0f, view.getVolume(), 0f);
        player.findViewById(R.id.volume_button_1).performClick();
        player.findViewById(R.id.volume_button_1).performClick();
        assertEquals(0f, view.getVolume(), 0f);

        // Unmuting restores the slot's level: seekbar progress 50 becomes volume 0.5, checked
        // within 0.001.
        player.findViewById(R.id.main_volume_button).performClick();
        assertEquals(0.5f, view.getVolume(), 0.001f);
    }

    @Test
    public void theSettingsListSwitchesThePlatformAndPlaybackGoesOn() throws Exception {
        VideoPlayerActivity player = openVideo(1001, 0);
        HlsVideoView view = (HlsVideoView) player.findViewById(R.id.video_view_1_1);
        // Seeks to 10000 ms first, so the new platform must resume from that point.
        view.seekTo(10000);
        RadioGroup platforms = (RadioGroup) player.findViewById(R.id.radioGroup_platforms);
        // The radio group offers three platforms. Child 2 is the third, which maps to cdn-c in the
        // URL below.
        assertEquals(3, platforms.getChildCount());

        platforms.getChildAt(2).performClick();
        AppHost.idleFor(1500);

        // Only the CDN part of the URL changes, and the position stays at 10000.
        assertEquals(server.getAddress() + "/hls/cdn-c/1001/en/0.m3u8", shadowOf(view).getVideoURIString());
        assertEquals(10000, view.getCurrentPosition());
        assertTheTimeMovesOn(player, view);
    }

    @Test
    public void anErrorOnEveryViewTriesEachOtherPlatformOnce() throws Exception {
        VideoPlayerActivity player = openVideo(1001, 0);
        HlsVideoView view = (HlsVideoView) player.findViewById(R.id.video_view_1_1);

        // What the synced views' error listener reports once every view has failed.
        for (String next : new String[] {"cdn-b", "cdn-c", "cdn-c"}) {
            player.onCdnError();
            AppHost.idleFor(1500);
            assertEquals(server.getAddress() + "/hls/" + next + "/1001/en/0.m3u8", shadowOf(view).getVideoURIString());
        }
        assertTheTimeMovesOn(player, view);
    }

    /** The stream plays on: the time label follows the main view. */
    private static void assertTheTimeMovesOn(VideoPlayerActivity player, HlsVideoView view) throws InterruptedException {
        // 73000 ms is 1 minute 13 seconds, so after 1200 ms the time label must begin with
        // 00:01:13.
        view.seekTo(73000);
        AppHost.idleFor(1200);
        assertTrue(AppHost.text(player, R.id.time_text).startsWith("00:01:13"));
    }

    /**
     * Grants a pass, opens the main screen and logs in, with false as the last argument where the
     * logout test passes true.
     */
    private MainActivity loggedInMain() throws Exception {
        server.grantPass("rider@mail.example");
        MainActivity activity = AppHost.launchToMain();
        AppHost.submitLogin(activity, "rider@mail.example", "pitlane", false);
        return activity;
    }

    /**
     * The extras' keys are string resources, so they must match the names the player reads. Player
     * type 2 and the title are passed as given.
     */
    private VideoPlayerActivity openVideo(int nid, int startMs) throws Exception {
        main = loggedInMain();
        return start(new Intent(main, VideoPlayerActivity.class).putExtra(main.getString(R.string.VIDEO_UID), nid)
                .putExtra(main.getString(R.string.VIDEO_PLAYER_TYPE), 2).putExtra(main.getString(R.string.VIDEO_PLAYER_TITLE), "Video " + nid)
                .putExtra(main.getString(R.string.VIDEO_PLAYER_TIME), startMs));
    }

    /**
     * Waits 1500 ms after setup. If the first view has both a prepared listener and a URI, it
     * calls onPrepared with a plain MediaPlayer and waits 300 ms more.
     */
    private static VideoPlayerActivity start(Intent intent) throws InterruptedException {
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        AppHost.idleFor(1500);
        HlsVideoView view = (HlsVideoView) player.findViewById(R.id.video_view_1_1);
        if (shadowOf(view).getOnPreparedListener() != null && shadowOf(view).getVideoURIString() != null) {
            shadowOf(view).getOnPreparedListener().onPrepared(new MediaPlayer());
            AppHost.idleFor(300);
        }
        return player;
    }

    /**
     * Reads FeedAdapter's private feeds list by reflection, so renaming that field breaks the live
     * test.
     */
    @SuppressWarnings("unchecked")
    private static List<Stream> feeds(VideoPlayerActivity player) throws Exception {
        Object adapter = ((RecyclerView) player.findViewById(R.id.feeds_grid)).getAdapter();
        Field feeds = FeedAdapter.class.getDeclaredField("feeds");
        feeds.setAccessible(true);
        return (List<Stream>) feeds.get(adapter);
    }
}
