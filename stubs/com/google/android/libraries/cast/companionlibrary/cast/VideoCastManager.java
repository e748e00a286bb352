// Stand-in for the Cast Companion Library's VideoCastManager and the cast device behind it,
// under the names the app calls. No device is found unless a test or a run connects one with
// addDevice; the media route button then selects it. A connected device keeps the loaded media,
// its play state and its position, which moves on with the clock while it plays, and reports
// them to the consumers.
package com.google.android.libraries.cast.companionlibrary.cast;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.MediaRouteButton;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.f;
import com.google.android.gms.cast.g;
import com.google.android.libraries.cast.companionlibrary.cast.a.c;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import java.util.ArrayList;
import java.util.List;

public class VideoCastManager {
    private static final int IDLE = 1, PLAYING = 2, PAUSED = 3;
    private static VideoCastManager instance;

    private final CastConfiguration configuration;
    private final List<c> consumers = new ArrayList<c>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String deviceName;
    private boolean connected;
    private com.google.android.gms.cast.c media;
    private long position;
    private long positionTime;
    private int playerState = IDLE;
    private long[] activeTracks = new long[0];

    private VideoCastManager(CastConfiguration configuration) {
        this.configuration = configuration;
    }

    /** Called once a process, as the application starts. */
    public static synchronized VideoCastManager initialize(Context context, CastConfiguration configuration) {
        instance = new VideoCastManager(configuration);
        return instance;
    }

    /** getInstance. */
    public static VideoCastManager A() {
        if (instance == null) {
            throw new IllegalStateException("VideoCastManager is not initialized");
        }
        return instance;
    }

    /** checkGooglePlayServices: there is nothing to check. */
    public static boolean a(Activity activity) {
        return true;
    }

    /** A device shows up on the network (a test or a run calls this). */
    public void addDevice(String name) {
        deviceName = name;
        for (c consumer : new ArrayList<c>(consumers)) {
            consumer.a(true);
        }
    }

    /** The user picks the device: the receiver application connects. */
    public void selectDevice() {
        if (deviceName == null || connected) {
            return;
        }
        connected = true;
        for (c consumer : new ArrayList<c>(consumers)) {
            consumer.a(new ApplicationMetadata(configuration.getApplicationId()), "session-1", true);
        }
    }

    /** The route is unselected or the device drops: the consumers hear of the disconnection. */
    public void disconnectDevice() {
        if (!connected) {
            return;
        }
        connected = false;
        media = null;
        playerState = IDLE;
        for (c consumer : new ArrayList<c>(consumers)) {
            consumer.b();
        }
    }

    /** setStopOnDisconnect. */
    public void c(boolean stop) {
    }

    /** isConnected. */
    public boolean f() {
        return connected;
    }

    /** isAnyRouteAvailable. */
    public boolean w() {
        return deviceName != null;
    }

    /** getDeviceName. */
    public String i() {
        return deviceName;
    }

    /** isRemoteMediaLoaded. */
    public boolean H() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnected();
        return media != null;
    }

    /** getCurrentMediaPosition. */
    public long N() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnected();
        return playerState == PLAYING ? position + SystemClock.elapsedRealtime() - positionTime : position;
    }

    /** getMediaStatus: none until media is loaded. */
    public f S() {
        return connected && media != null ? new f(playerState, 0) : null;
    }

    /** getRemoteMediaInformation (for tests and runs that look at the device). */
    public com.google.android.gms.cast.c getRemoteMediaInformation() {
        return media;
    }

    /** seek. */
    public void i(int positionMs) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnected();
        setPosition(Math.max(0, positionMs));
        notifyStatus();
    }

    /** play. */
    public void O() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnected();
        if (media == null) {
            throw new CastException("No media loaded");
        }
        setPosition(N());
        playerState = PLAYING;
        notifyStatus();
    }

    /** pause. */
    public void P() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnected();
        if (media == null) {
            throw new CastException("No media loaded");
        }
        setPosition(N());
        playerState = PAUSED;
        notifyStatus();
    }

    /** stopApplication. */
    public void r() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnected();
        media = null;
        playerState = IDLE;
    }

    /** loadMedia. */
    public void a(com.google.android.gms.cast.c info, boolean autoPlay, int positionMs)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnected();
        media = info;
        setPosition(positionMs);
        playerState = autoPlay ? PLAYING : PAUSED;
        notifyStatus();
    }

    /** addMediaRouterButton. */
    public void a(MediaRouteButton button) {
        button.setVisibility(android.view.View.VISIBLE);
    }

    /** incrementUiCounter: the device keeps no notification or lock screen to count for. */
    public void b() {
    }

    /** decrementUiCounter. */
    public void c() {
    }

    /** addVideoCastConsumer. */
    public void a(c consumer) {
        if (consumer != null && !consumers.contains(consumer)) {
            consumers.add(consumer);
        }
    }

    /** removeVideoCastConsumer. */
    public void b(c consumer) {
        consumers.remove(consumer);
    }

    /** getActiveTrackIds. */
    public long[] aa() {
        return activeTracks;
    }

    /** notifyTracksSelectedListeners: the chosen tracks become the active ones. */
    public void a(List<g> tracks) {
        activeTracks = new long[tracks.size()];
        for (int i = 0; i < tracks.size(); i++) {
            activeTracks[i] = tracks.get(i).a();
        }
    }

    private void setPosition(long positionMs) {
        position = positionMs;
        positionTime = SystemClock.elapsedRealtime();
    }

    private void checkConnected() throws NoConnectionException {
        if (!connected) {
            throw new NoConnectionException("Not connected to a device");
        }
    }

    private void notifyStatus() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (c consumer : new ArrayList<c>(consumers)) {
                    consumer.e();
                }
            }
        });
    }
}
