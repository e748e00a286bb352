/*
 * Full-screen "now casting" page that shows the video's image, title and target device, all taken
 * from intent extras. While it is in the foreground it registers a CastingCallback with the shared
 * VideoCastManager and keeps a progress bar in step with the remote player's state. A cast
 * failure, a disconnect, a suspended connection or the receiver app closing finishes the activity.
 * The toolbar's home button acts as back.
 */
package com.sybelia.videopass.videocast;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.fenlenex.imageandroidasynchttp.widget.AsyncImageView;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.sybelia.videopass.R;
import com.sybelia.videopass.TagLogger;

public class CastingOnDeviceActivity extends AppCompatActivity {

    private static final String TAG = CastingOnDeviceActivity.class
            .getSimpleName();

    /**
     * Fetched again in each onResume and null before the first one, which is why onPause checks it
     * before use.
     */
    private VideoCastManager castManager;

    /**
     * Created once in onCreate, so onResume and onPause add and remove the same instance.
     */
    private VideoCastConsumer castCallback;

    private Toolbar toolbar;

    private void setProgressVisible(boolean isVisible) {
        findViewById(R.id.progressbar).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Must run after setupToolbar: the subtitle is written to the support action bar, which exists
     * only once the toolbar has been installed.
     */
    private void populateFromIntent() {
        Bundle extras = getIntent().getExtras();

        // Each extra is read with a fixed key; a missing key yields null, which the image view and
        // text view are simply given.
        String imageUrl = extras.getString("com.motogop.videopass.extra_image_url");
        ((AsyncImageView) findViewById(R.id.imageView_video)).setImageUrl(imageUrl);

        String videoTitle = extras.getString("com.motogop.videopass.extra_video_title");
        ((TextView) findViewById(R.id.textView_video_title)).setText(videoTitle);

        String deviceName = extras.getString("com.motogop.videopass.extra_device_name");
        // The device name is formatted into the casting_to_device string, which becomes the
        // toolbar subtitle-like text via getSupportActionBar().
        String castingMessage = getString(R.string.casting_to_device, deviceName);
        getSupportActionBar().setSubtitle(castingMessage);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_video);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }

    /*
     * Shows the progress bar until the remote player is playing or paused.
     */
    private void updateProgressVisibility() throws TransientNetworkDisconnectionException, NoConnectionException {
        // Changes nothing unless the manager is connected and has a media status, so the bar keeps
        // its last visibility until a status arrives.
        if (castManager.isConnected()) {
            MediaStatus mediaStatus = castManager.getMediaStatus();
            if (mediaStatus != null) {
                switch (mediaStatus.getPlayerState()) {
                    case 2:
                    case 3:
                        setProgressVisible(false);
                        break;
                    // Every other player state, such as buffering or idle, keeps the spinner
                    // showing.
                    default:
                        setProgressVisible(true);
                        break;
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_casting_on_device);
        castCallback = new CastingCallback();
        setupToolbar();
        populateFromIntent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as handled so the home case needs no assignment; other items defer to the
        // framework's answer.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        // Hands back the same callback that onResume gave the manager, when there was one.
        if (castManager != null) {
            castManager.removeVideoCastConsumer(castCallback);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        castManager = VideoCastManager.getInstance();
        // Adds the callback, then updates the bar at once, so a state reached while the screen was
        // hidden shows without waiting for the next status event.
        if (castManager != null) {
            castManager.incrementUiCounter();
            castManager.addVideoCastConsumer(castCallback);
            try {
                updateProgressVisibility();
            } catch (TransientNetworkDisconnectionException e) {
                e.printStackTrace();
            } catch (NoConnectionException e) {
                e.printStackTrace();
            }
        }
        // super.onResume runs after the cast setup, unlike onPause, which calls super last as
        // well.
        super.onResume();
    }

    /**
     * Every connection-ending event finishes the activity, so this page never stays up without an
     * active cast.
     */
    class CastingCallback extends VideoCastConsumerImpl {

        @Override
        public void onFailed(int errorCode, int statusCode) {
            Log.d(TAG, "onFailed");
            // A positive code is treated as a string resource id and shown as its text; zero or
            // less is logged as "Not Available".
            String errorString = (errorCode > 0) ? CastingOnDeviceActivity.this.getString(errorCode) : "Not Available";
            TagLogger.logError(TAG, "Action failed, reason:  " + errorString + ", status code: " + statusCode);
            finish();
        }

        @Override
        public void onDisconnected() {
            TagLogger.logDebug(TAG, "onDisconnected");
            finish();

        }

        @Override
        public void onConnectionSuspended(int reason) {
            TagLogger.logDebug(TAG, "onConnectionSuspended() was called with cause: " + reason);
            finish();

        }

        @Override
        public void onApplicationDisconnected(int code) {
            TagLogger.logDebug(TAG, "handleLocalDisconnection");
            // The library's default handling runs before the activity is finished.
            super.onApplicationDisconnected(code);
            finish();
        }

        @Override
        public void onRemoteMediaPlayerStatusUpdated() {
            try {
                // Each status update from the receiver re-checks the player state, which is what
                // hides or shows the spinner during playback.
                updateProgressVisibility();
            } catch (TransientNetworkDisconnectionException e) {
                e.printStackTrace();
            } catch (NoConnectionException e) {
                e.printStackTrace();
            }
            super.onRemoteMediaPlayerStatusUpdated();
        }
    }


}
