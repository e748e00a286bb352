package com.sybelia.videopass;

import org.junit.After;
import org.junit.Before;

import standin.platform.PlatformServer;

/** A test against the stand-in platform, started anew for each test. */
public abstract class PlatformTest {
    protected PlatformServer server;

    @Before
    public void startPlatform() throws Exception {
        server = AppHost.startPlatform();
    }

    @After
    public void stopPlatform() {
        server.stop();
    }
}
