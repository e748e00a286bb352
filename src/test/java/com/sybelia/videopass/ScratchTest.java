package com.sybelia.videopass;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test
    public void scratch() throws Exception {
        PlatformServer server = AppHost.startPlatform();
        server.setLive(true);
        MainActivity main = AppHost.launchToMain();
        System.out.println("LIVE BUTTON " + main.findViewById(R.id.live_button).getVisibility());
        main.findViewById(R.id.like_menu_button).performClick();
        AppHost.idleFor(200);
        System.out.println("DIALOG " + ShadowDialog.getLatestDialog());
        main.findViewById(R.id.live_button).performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        System.out.println("PLAYER " + player + " " + player.getExtras());
        server.setLive(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        AppHost.idleFor(1500);
        System.out.println("LIVE BUTTON after refresh " + main.findViewById(R.id.live_button).getVisibility());
        System.out.println("REQUESTS " + server.getRequests());
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(VideoPlayerActivity.class, player).setup();
        AppHost.idleFor(3000);
        System.out.println("REQUESTS " + server.getRequests());
    }
}
