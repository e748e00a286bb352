package com.sybelia.videopass;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.platform.PlatformServer;

/**
 * The start command (see the README): starts the stand-in platform, launches the app's launcher
 * activity under Robolectric, waits until the main screen shows and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        PlatformServer server = AppHost.startPlatform();
        System.out.println("Stand-in platform at " + server.getAddress());
        MainActivity main = AppHost.launchToMain();
        String section = "";
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible() && fragment.getId() == R.id.tabs_frame_layout) {
                section = fragment.getTag();
            }
        }
        System.out.println("Screen: " + main.getClass().getSimpleName());
        System.out.println("Header: " + AppHost.text(main, R.id.title));
        System.out.println("Section: " + section);
        System.out.println("Visible texts:");
        for (String text : AppHost.visibleTexts(main.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        server.stop();
    }
}
