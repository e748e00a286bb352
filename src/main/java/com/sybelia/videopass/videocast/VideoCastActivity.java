/*
 * Base activity that lets a subclass play one video either on the device or on a cast receiver
 * through the shared VideoCastManager. A subclass calls initVideoCast with its route button and
 * setMediaInfo with the stream, then drives playback through play, pause, seek, rewind and
 * fastForward, which act on the receiver only when remote media is loaded. Manager events arrive
 * through VideoCastCallback, which is registered in onResume and removed in onPause, and are
 * passed on to the abstract hooks. playbackLocation becomes REMOTE when the receiver app connects
 * and returns to LOCAL through handleDisconnection, which cast errors also trigger before showing
 * a dialog.
 */
package com.sybelia.videopass.videocast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.MediaRouteButton;
import android.util.Log;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.sybelia.videopass.R;
import com.sybelia.videopass.SessionCheckActivity;
import com.sybelia.videopass.TagLogger;

import java.io.IOException;

public abstract class VideoCastActivity extends SessionCheckActivity {

    public enum PlaybackLocation {
        LOCAL,
        REMOTE
    }

    private static final String TAG = VideoCastActivity.class.getSimpleName();
    /**
     * Built by setMediaInfo and null until then; while it is null, connecting to a receiver loads
     * nothing and play has no local fallback.
     */
    private MediaInfo mediaInfo;
    /**
     * Starts as LOCAL; only onApplicationConnected sets REMOTE, and only handleDisconnection sets
     * it back.
     */
    private PlaybackLocation playbackLocation = PlaybackLocation.LOCAL;
    private VideoCastManager castManager;
    /**
     * Created in initVideoCast and added in onResume, so a subclass must call initVideoCast before
     * the activity resumes.
     */
    private VideoCastConsumerImpl castCallback;

    /**
     * error is a string resource id; the OK button only cancels the dialog, and no other action
     * follows.
     */
    public static void showErrorDialog(Context context, int error) {
        new AlertDialog.Builder(context).setTitle(R.string.oops).setMessage(context.getString(error)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).setIcon(R.drawable.ic_action_alerts_and_states_warning).create().show();
    }

    private void handleCastError(Context context, Exception e) {
        // Does nothing when the activity is finishing: it neither resets the playback location nor
        // shows a dialog.
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {

            int errorId = 0;

            if (e instanceof TransientNetworkDisconnectionException) {
                errorId = R.string.connection_lost_retry;
            } else if (e instanceof NoConnectionException) {
                errorId = R.string.connection_lost;
            } else if (e instanceof RuntimeException || e instanceof IOException || e instanceof CastException) {
                errorId = R.string.failed_to_perform_action;
            } else {
                errorId = R.string.failed_to_perform_action;
            }

            // Disconnection is handled before the dialog, so the subclass has already switched
            // back to local playback when the user sees the error.
            handleDisconnection();

            showErrorDialog(context, errorId);
        }
    }

    private void setPlaybackLocation(PlaybackLocation location) {
        playbackLocation = location;
    }

    /**
     * Returns true only when the manager is connected and the receiver has media loaded; either
     * exception leaves it false. seek, play and pause use it to decide whether to act on the
     * receiver.
     */
    private boolean redirectToSplash() {
        boolean connected = false;
        if (castManager.isConnected()) {
            try {
                connected = castManager.isRemoteMediaLoaded();
            } catch (TransientNetworkDisconnectionException e) {
                e.printStackTrace();
            } catch (NoConnectionException e) {
                e.printStackTrace();
            }
        }
        return connected;
    }

    /**
     * The subclass hook runs before the location is reset, so isRemotePlayback still reports
     * REMOTE while onCastDisconnected runs.
     */
    private void handleDisconnection() {

        TagLogger.logDebug(TAG, "handleDisconnection");

        onCastDisconnected();

        setPlaybackLocation(PlaybackLocation.LOCAL);
    }

    /**
     * Passes the receiver's position and status to the subclass and calls refresh when the status
     * reports idle reason 1; it does nothing when not connected or when no status exists yet.
     */
    private void updateLocalPlayerFromRemotePlayer() throws NoConnectionException, TransientNetworkDisconnectionException {
        TagLogger.logDebug(TAG, "updateLocalPlayerFromRemotePlayer");

        if (castManager.isConnected()) {
            // The position is read before the null-status check, so a call on a lost connection
            // throws here even if no status follows.
            long position = castManager.getCurrentMediaPosition();

            MediaStatus mediaStatus = castManager.getMediaStatus();
            // No status until the device has media loaded: there is nothing to follow yet.
            if (mediaStatus == null) {
                return;
            }
            // The state name is used only for the log line; the subclass gets the raw MediaStatus.
            String playerState = "";
            switch (mediaStatus.getPlayerState()) {
                case 4:
                    playerState = "BUFFERING";
                    break;
                case 1:
                    playerState = "IDLE";
                    break;
                case 3:
                    playerState = "PAUSED";
                    break;
                case 2:
                    playerState = "PLAYING";
                    break;
                default:
                    playerState = "UNKNOWN";
                    break;
            }
            TagLogger.logDebug(TAG, "onRemoteMediaPlayerStatusUpdated.status = " + playerState);
            onRemoteStatusUpdated(position, mediaStatus);

            // Idle reason 1: playback finished
            if (mediaStatus.getIdleReason() == 1) {
                refresh();
            }
        }
    }

    /**
     * Called from updateLocalPlayerFromRemotePlayer when the remote status carries idle reason 1.
     */
    protected abstract void refresh();

    /**
     * Start position for the media load that follows onApplicationConnected.
     */
    protected abstract int getStartPosition();

    protected abstract void onCastStatusMessage(String castStatus);

    protected abstract void onCastConnecting();

    protected abstract void onCastConnected();

    protected abstract void onCastDisconnected();

    protected abstract void onCastStopped();

    protected abstract void onCastAvailabilityChanged(boolean isAvailable);

    /**
     * Asked by play only when no remote media is loaded; a true answer with media info set loads
     * the media from position 0.
     */
    protected abstract boolean shouldPlayLocally();

    /**
     * Gets each remote status together with the position read just before it.
     */
    protected abstract void onRemoteStatusUpdated(long position, MediaStatus status);

    protected void initVideoCast(MediaRouteButton mMediaRouteButton) {
        TagLogger.logDebug(TAG, "initVideoCast");

        // The manager is assigned before setupMediaRouteButton, which registers the button with
        // it.
        castManager = VideoCastManager.getInstance();
        castManager.setStopOnDisconnect(true);
        castCallback = new VideoCastCallback();

        setupMediaRouteButton(mMediaRouteButton);
    }

    /**
     * Connection-ending events all go to handleDisconnection; a plain failure is only logged.
     */
    class VideoCastCallback extends VideoCastConsumerImpl {

        @Override
        public void onConnectionSuspended(int cause) {
            Log.d(TAG, "onConnectionSuspended() was called with cause: " + cause);
            // A suspended connection is handled like a full disconnect: playback goes back to
            // LOCAL.
            handleDisconnection();
        }

        @Override
        public void onConnectivityRecovered() {
            // Only logged: a connection that returns after a suspension does not switch playback
            // back to REMOTE.
            Log.d(TAG, "onConnectivityRecovered");
        }

        @Override
        public void onRemoteMediaPlayerStatusUpdated() {
            TagLogger.logDebug(TAG, "onRemoteMediaPlayerStatusUpdated");

            try {
                updateLocalPlayerFromRemotePlayer();

                castManager.getMediaStatus();
            } catch (TransientNetworkDisconnectionException e) {
                e.printStackTrace();
                // A lost or missing connection while following the receiver ends remote playback
                // and shows an error.
                handleCastError(VideoCastActivity.this, e);
            } catch (NoConnectionException e) {
                e.printStackTrace();
                handleCastError(VideoCastActivity.this, e);
            }

            super.onRemoteMediaPlayerStatusUpdated();
        }

        @Override
        public void onApplicationDisconnected(int code) {
            TagLogger.logDebug(TAG, "onApplicationDisconnected");
            // Local state is reset before the library's own handling runs.
            handleDisconnection();
            super.onApplicationDisconnected(code);
        }

        @Override
        public void onDisconnected() {
            Log.d(TAG, "onDisconnected");
            handleDisconnection();
        }

        @Override
        public void onFailed(int resourceId, int statusCode) {
            Log.d(TAG, "onFailed");
            // A positive value is shown as its string resource; the failure is only logged and
            // playback stays where it is.
            String reason = (resourceId > 0) ? getString(resourceId) : "Not Available";
            Log.e(TAG, "Action failed, reason:  " + reason + ", status code: " + statusCode);
        }

        @Override
        public void onCastAvailabilityChanged(boolean castPresent) {
            Log.d(TAG, "onCastAvailabilityChanged.castPresent: " + castPresent);
            VideoCastActivity.this.onCastAvailabilityChanged(castPresent);
        }

        @Override
        public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
            TagLogger.logDebug(TAG, "onApplicationConnected");

            // Nothing happens unless setMediaInfo has run; otherwise the app stays connected with
            // nothing loaded.
            if (mediaInfo != null) {

                String deviceName = castManager.getDeviceName();
                onCastStatusMessage(getString(R.string.casting_to_device, deviceName));

                onCastConnecting();

                onCastConnected();

                // REMOTE is set before the load, so a load that fails goes through handleCastError
                // and handleDisconnection and ends as LOCAL again.
                setPlaybackLocation(PlaybackLocation.REMOTE);

                loadMedia(getStartPosition(), true);
            }


        }

    }

    /**
     * On return to the screen, a connected device's state is shown again, and a cast that ended
     * while another screen was in front returns playback here.
     */
    protected void resumeCast() {
        // When not connected and already local, nothing is done.
        if (castManager.isConnected()) {
            try {
                updateLocalPlayerFromRemotePlayer();
            } catch (TransientNetworkDisconnectionException e) {
                handleCastError(this, e);
            } catch (NoConnectionException e) {
                handleCastError(this, e);
            }
        } else if (isRemotePlayback()) {
            handleDisconnection();
        }
    }

    protected boolean isRemotePlayback() {
        return playbackLocation == PlaybackLocation.REMOTE;
    }

    /**
     * True when any cast route is available, whether or not one is connected.
     */
    protected boolean isCastingActive() {
        return castManager.isAnyRouteAvailable();
    }

    /**
     * Returns 0 when the position cannot be read; the long position is cast to int, which holds up
     * to Integer.MAX_VALUE ms, about 24.8 days.
     */
    protected int getRemotePosition() {
        int position = 0;
        try {
            position = (int) castManager.getCurrentMediaPosition();
        } catch (TransientNetworkDisconnectionException e) {
            e.printStackTrace();
            handleCastError(this, e);
        } catch (NoConnectionException e) {
            e.printStackTrace();
            handleCastError(this, e);
        }
        return position;
    }

    /**
     * When no remote media is loaded the call is ignored; there is no local seek here.
     */
    protected void seek(int pos) {
        if (redirectToSplash()) {

            try {
                castManager.seek(pos);
            } catch (TransientNetworkDisconnectionException e) {
                e.printStackTrace();
                handleCastError(VideoCastActivity.this, e);
            } catch (NoConnectionException e) {
                e.printStackTrace();
                handleCastError(VideoCastActivity.this, e);
            }

        }
    }

    /**
     * With remote media loaded this resumes the receiver; otherwise, if the subclass asks for
     * local play and media info is set, the media is loaded through the manager from position 0
     * with autoplay.
     */
    protected void play() {
        if (redirectToSplash()) {
            try {
                castManager.play();
            } catch (CastException e) {
                e.printStackTrace();
                handleCastError(this, e);
            } catch (TransientNetworkDisconnectionException e) {
                e.printStackTrace();
                handleCastError(this, e);
            } catch (NoConnectionException e) {
                e.printStackTrace();
                handleCastError(this, e);
            }
        } else {
            if (shouldPlayLocally()) {
                if (mediaInfo != null) {
                    loadMedia(0, true);
                }
            }
        }

    }

    /**
     * Unlike play, there is no fallback: without loaded remote media nothing happens.
     */
    protected void pause() {
        if (redirectToSplash()) {
            try {
                castManager.pause();
            } catch (CastException e) {
                e.printStackTrace();
                handleCastError(this, e);
            } catch (TransientNetworkDisconnectionException e) {
                e.printStackTrace();
                handleCastError(this, e);
            } catch (NoConnectionException e) {
                e.printStackTrace();
                handleCastError(this, e);
            }
        }
    }

    /**
     * Steps back 10000 from the current position: at 25000 it seeks to 15000. The seek still goes
     * through the loaded-media check.
     */
    protected void rewind() {
        try {
            long pos = castManager.getCurrentMediaPosition();

            seek((int) (pos - 10000));
        } catch (TransientNetworkDisconnectionException e) {
            e.printStackTrace();
            handleCastError(this, e);
        } catch (NoConnectionException e) {
            e.printStackTrace();
            handleCastError(this, e);
        }
    }

    /**
     * Steps forward 10000: at 25000 it seeks to 35000, again only if remote media is loaded.
     */
    protected void fastForward() {
        try {
            long pos = castManager.getCurrentMediaPosition();

            seek((int) (pos + 10000));
        } catch (TransientNetworkDisconnectionException e) {
            e.printStackTrace();
            handleCastError(this, e);
        } catch (NoConnectionException e) {
            handleCastError(this, e);
            e.printStackTrace();
        }
    }

    /**
     * Always sends the current mediaInfo; connection errors end remote playback through
     * handleCastError.
     */
    protected void loadMedia(int startPoint, boolean autoPlay) {

        try {
            castManager.loadMedia(mediaInfo, autoPlay, startPoint);
        } catch (TransientNetworkDisconnectionException e) {
            e.printStackTrace();
            handleCastError(VideoCastActivity.this, e);
        } catch (NoConnectionException e) {
            e.printStackTrace();
            handleCastError(VideoCastActivity.this, e);
        }
    }

    /**
     * The factory makes the button open CastDialog, and registering the button with the manager
     * lets it follow route availability.
     */
    protected void setupMediaRouteButton(MediaRouteButton mMediaRouteButton) {
        mMediaRouteButton.setDialogFactory(new CastDialogFactory());
        castManager.addMediaRouterButton(mMediaRouteButton);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs the library's Google Play services check as soon as the activity is created.
        VideoCastManager.checkGooglePlayServices(this);
    }

    @Override
    protected void onDestroy() {
        // A still-connected receiver app is stopped when this screen is destroyed; connection
        // errors at this point are only printed.
        if (castManager.isConnected()) {
            try {
                castManager.stopApplication();
            } catch (TransientNetworkDisconnectionException e) {
                e.printStackTrace();
            } catch (NoConnectionException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        TagLogger.logDebug(TAG, "onPause() was called");
        // Mirrors onResume: the UI counter goes down and the callback is removed, so no cast
        // events reach a paused activity.
        castManager.decrementUiCounter();
        castManager.removeVideoCastConsumer(castCallback);

        super.onPause();
    }

    @Override
    protected void onResume() {
        // The manager is fetched again on each resume, so castManager is set even if initVideoCast
        // ran earlier with another reference.
        castManager = VideoCastManager.getInstance();
        castManager.incrementUiCounter();
        castManager.addVideoCastConsumer(castCallback);

        super.onResume();
    }

    /**
     * Live and on-demand streams alike are sent as an HLS playlist ("application/x-mpegurl"); the
     * title is the only metadata.
     */
    protected void setMediaInfo(String title, String url, boolean live) {
        // The live flag reaches only this log line; the metadata, content type and stream type are
        // built the same way either way.
        TagLogger.logDebug(TAG, String.format("setMediaInfo [%s][%s][%s]", title, url, live ? "Live" : "OnDemand"));

        MediaMetadata mediaMetadata = new MediaMetadata(1);
        mediaMetadata.putString("com.google.android.gms.cast.metadata.TITLE", title);

        String contentType = "application/x-mpegurl";

        // Replaces any earlier media info; it takes effect on the next loadMedia call and is not
        // sent to a receiver that is already playing.
        mediaInfo = new MediaInfo.Builder(url).setContentType(contentType).setStreamType(1).setMetadata(mediaMetadata).build();
    }
}
