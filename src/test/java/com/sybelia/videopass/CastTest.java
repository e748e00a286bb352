/*
 * Robolectric tests of casting from the video player to a cast device. Setup grants a pass and
 * logs in, opens VideoPlayerActivity on video 1001 at 5000 ms and fires the HLS view's prepared
 * callback. It also keeps the shared VideoCastManager that every test drives. Each test adds a
 * device, clicks connect and checks the remote media, the controls, disconnection or the casting
 * screen. Teardown disconnects before stopping the server.
 */
package com.sybelia.videopass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenlenex.imageandroidasynchttp.widget.AsyncImageView;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.tracks.ui.TracksChooserDialog;
import com.sybelia.videopass.hlsdecoder.view.HlsVideoView;
import com.sybelia.videopass.videocast.CastingOnDeviceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.platform.PlatformServer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CastTest {
    private PlatformServer server;
    private ActivityController<VideoPlayerActivity> playerScreen;
    private VideoPlayerActivity player;
    private VideoCastManager device;

    @Before
    public void playOnThisDevice() throws Exception {
        server = AppHost.startPlatform();
        server.grantPass("rider@mail.example");
        MainActivity main = AppHost.launchToMain();
        AppHost.submitLogin(main, "rider@mail.example", "pitlane", false);
        // The extra keys come from string resources. The title is checked later on the casting
        // screen, and the 5000 ms start time is the base of the position ranges asserted after
        // connecting.
        playerScreen = Robolectric.buildActivity(VideoPlayerActivity.class, new Intent(main, VideoPlayerActivity.class)
                .putExtra(main.getString(R.string.VIDEO_UID), 1001).putExtra(main.getString(R.string.VIDEO_PLAYER_TYPE), 2)
                .putExtra(main.getString(R.string.VIDEO_PLAYER_TITLE), "Qatar: full race")
                .putExtra(main.getString(R.string.VIDEO_PLAYER_TIME), 5000)).setup();
        player = playerScreen.get();
        AppHost.idleFor(1500);
        HlsVideoView view = (HlsVideoView) player.findViewById(R.id.video_view_1_1);
        // The shadow holds the listener the player registered on the view; calling it directly
        // reports the stream as prepared without any real media loading.
        shadowOf(view).getOnPreparedListener().onPrepared(new MediaPlayer());
        AppHost.idleFor(300);
        // getInstance returns one shared manager, so the tests and the teardown all act on the
        // same device state.
        device = VideoCastManager.getInstance();
    }

    @After
    public void stopPlatform() {
        // Disconnecting here leaves the shared manager unconnected for the next test, whatever
        // this test did.
        device.disconnectDevice();
        server.stop();
    }

    @Test
    public void connectingLoadsTheStreamOnTheDeviceAtTheLocalPosition() throws Exception {
        // The connect button stays invisible until a device is known, and adding one must make it
        // visible within a short idle.
        assertEquals(View.INVISIBLE, player.findViewById(R.id.btn_video_cast_connect).getVisibility());
        device.addDevice("Living room");
        AppHost.idleFor(100);
        assertEquals(View.VISIBLE, player.findViewById(R.id.btn_video_cast_connect).getVisibility());

        player.findViewById(R.id.btn_video_cast_connect).performClick();
        AppHost.idleFor(300);

        // The stream URL sent to the device is the server address plus a path carrying the video
        // id 1001.
        assertEquals(server.getAddress() + "/hls/cdn-a/1001/en/0.m3u8", device.getRemoteMediaInformation().getContentId());
        long position = device.getCurrentMediaPosition();
        // Local play began at 5000 ms and only a few hundred ms pass before connecting, so the
        // device must resume between 5000 and 6000 rather than from zero.
        assertTrue(position >= 5000 && position < 6000);
        assertEquals(2, device.getMediaStatus().getPlayerState());
        assertEquals(View.VISIBLE, player.findViewById(R.id.casting_overlay).getVisibility());
        assertFalse(((HlsVideoView) player.findViewById(R.id.video_view_1_1)).isPlaying());

        // Advancing the main looper's clock by one second must move the remote position on by at
        // least 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(device.getCurrentMediaPosition() >= position + 1000);
    }

    @Test
    public void playPauseAndSeekActOnTheDevice() throws Exception {
        device.addDevice("Living room");
        player.findViewById(R.id.btn_video_cast_connect).performClick();
        AppHost.idleFor(300);

        // The player's own pause button is routed to the device. The device state changes from the
        // one seen after connecting, and the play button appears.
        player.findViewById(R.id.pause_video_button).performClick();
        AppHost.idleFor(300);
        assertEquals(3, device.getMediaStatus().getPlayerState());
        assertEquals(View.VISIBLE, player.findViewById(R.id.play_video_button).getVisibility());

        player.findViewById(R.id.play_video_button).performClick();
        // Both clicks run before one idle. From about 5000 ms, skipping forward 10 s lands between
        // 15000 and 16000, and the state goes back to the value seen after connecting.
        player.findViewById(R.id.forward_10_button).performClick();
        AppHost.idleFor(300);
        assertEquals(2, device.getMediaStatus().getPlayerState());
        assertTrue(device.getCurrentMediaPosition() >= 15000 && device.getCurrentMediaPosition() < 16000);
    }

    @Test
    public void disconnectingReturnsToLocalPlayback() throws Exception {
        device.addDevice("Living room");
        player.findViewById(R.id.btn_video_cast_connect).performClick();
        AppHost.idleFor(300);

        // Ending the cast from the device side restores the local player: the overlay goes and the
        // view button is enabled again.
        device.disconnectDevice();
        AppHost.idleFor(300);

        assertEquals(View.GONE, player.findViewById(R.id.casting_overlay).getVisibility());
        assertTrue(player.findViewById(R.id.view_button).isEnabled());
    }

    @Test
    public void theCastingScreenShowsWhatTheDevicePlaysUntilTheCastEnds() throws Exception {
        device.addDevice("Living room");
        player.findViewById(R.id.btn_video_cast_connect).performClick();
        AppHost.idleFor(300);

        // Robolectric records the activity the connection started instead of launching it. The
        // test therefore builds CastingOnDeviceActivity from that intent and pauses the player as
        // if it were behind it.
        Intent opened = shadowOf(player).getNextStartedActivity();
        playerScreen.pause();
        CastingOnDeviceActivity screen = Robolectric.buildActivity(CastingOnDeviceActivity.class, opened).setup().get();
        // The casting screen reuses the overlay's artwork URL and shows the title from setup and
        // the device name, with the progress bar hidden.
        assertEquals(((AsyncImageView) player.findViewById(R.id.imageView_casting_overlay)).getImageUrl(),
                ((AsyncImageView) screen.findViewById(R.id.imageView_video)).getImageUrl());
        assertEquals("Qatar: full race", ((TextView) screen.findViewById(R.id.textView_video_title)).getText().toString());
        assertEquals(screen.getString(R.string.casting_to_device, "Living room"), screen.getSupportActionBar().getSubtitle());
        assertEquals(View.GONE, screen.findViewById(R.id.progressbar).getVisibility());

        // The cast library's controller opens the tracks chooser; the app's media has no tracks.
        TracksChooserDialog.newInstance(device.getRemoteMediaInformation()).show(screen.getSupportFragmentManager(), "tracks");
        AppHost.idleFor(100);
        assertEquals(screen.getString(R.string.ccl_caption_no_tracks_available), ShadowToast.getTextOfLatestToast());

        device.disconnectDevice();
        // Disconnecting finishes the casting screen at once, and the resumed player has dropped
        // its overlay.
        assertTrue(screen.isFinishing());
        playerScreen.resume();
        assertEquals(View.GONE, player.findViewById(R.id.casting_overlay).getVisibility());
    }
}
