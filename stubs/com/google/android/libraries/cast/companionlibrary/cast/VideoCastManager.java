// Stand-in for the Cast Companion Library's VideoCastManager and the cast device behind it. No
// device is found unless a test or a run connects one with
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
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import java.util.ArrayList;
import java.util.List;

public class VideoCastManager {
    private static final int IDLE = 1, PLAYING = 2, PAUSED = 3;
    private static VideoCastManager instance;

    private final CastConfiguration configuration;
    private final List<VideoCastConsumer> consumers = new ArrayList<VideoCastConsumer>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String deviceName;
    private boolean connected;
    private MediaInfo media;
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

    public static VideoCastManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("VideoCastManager is not initialized");
        }
        return instance;
    }

    /** There is nothing to check. */
    public static boolean checkGooglePlayServices(Activity activity) {
        return true;
    }

    /** A device shows up on the network (a test or a run calls this). */
    public void addDevice(String name) {
        deviceName = name;
        for (VideoCastConsumer consumer : new ArrayList<VideoCastConsumer>(consumers)) {
            consumer.onCastAvailabilityChanged(true);
        }
    }

    /** The user picks the device: the receiver application connects. */
    public void selectDevice() {
        if (deviceName == null || connected) {
            return;
        }
        connected = true;
        for (VideoCastConsumer consumer : new ArrayList<VideoCastConsumer>(consumers)) {
            consumer.onApplicationConnected(new ApplicationMetadata(configuration.getApplicationId()), "session-1", true);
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
        for (VideoCastConsumer consumer : new ArrayList<VideoCastConsumer>(consumers)) {
            consumer.onDisconnected();
        }
    }

    public void setStopOnDisconnect(boolean stop) {
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isAnyRouteAvailable() {
        return deviceName != null;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public boolean isRemoteMediaLoaded() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnected();
        return media != null;
    }

    public long getCurrentMediaPosition() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnected();
        return playerState == PLAYING ? position + SystemClock.elapsedRealtime() - positionTime : position;
    }

    /** None until media is loaded. */
    public MediaStatus getMediaStatus() {
        return connected && media != null ? new MediaStatus(playerState, 0) : null;
    }

    /** For tests and runs that look at the device. */
    public MediaInfo getRemoteMediaInformation() {
        return media;
    }

    public void seek(int positionMs) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnected();
        setPosition(Math.max(0, positionMs));
        notifyStatus();
    }

    public void play() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnected();
        if (media == null) {
            throw new CastException("No media loaded");
        }
        setPosition(getCurrentMediaPosition());
        playerState = PLAYING;
        notifyStatus();
    }

    public void pause() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnected();
        if (media == null) {
            throw new CastException("No media loaded");
        }
        setPosition(getCurrentMediaPosition());
        playerState = PAUSED;
        notifyStatus();
    }

    public void stopApplication() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnected();
        media = null;
        playerState = IDLE;
    }

    public void loadMedia(MediaInfo info, boolean autoPlay, int positionMs)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnected();
        media = info;
        setPosition(positionMs);
        playerState = autoPlay ? PLAYING : PAUSED;
        notifyStatus();
    }

    public void addMediaRouterButton(MediaRouteButton button) {
        button.setVisibility(android.view.View.VISIBLE);
    }

    /** The device keeps no notification or lock screen to count for. */
    public void incrementUiCounter() {
    }

    public void decrementUiCounter() {
    }

    public void addVideoCastConsumer(VideoCastConsumer consumer) {
        if (consumer != null && !consumers.contains(consumer)) {
            consumers.add(consumer);
        }
    }

    public void removeVideoCastConsumer(VideoCastConsumer consumer) {
        consumers.remove(consumer);
    }

    public long[] getActiveTrackIds() {
        return activeTracks;
    }

    /** The chosen tracks become the active ones. */
    public void notifyTracksSelectedListeners(List<MediaTrack> tracks) {
        activeTracks = new long[tracks.size()];
        for (int i = 0; i < tracks.size(); i++) {
            activeTracks[i] = tracks.get(i).getId();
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
                for (VideoCastConsumer consumer : new ArrayList<VideoCastConsumer>(consumers)) {
                    consumer.onRemoteMediaPlayerStatusUpdated();
                }
            }
        });
    }
}
