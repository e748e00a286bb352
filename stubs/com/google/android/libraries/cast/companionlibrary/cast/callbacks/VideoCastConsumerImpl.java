// Stand-in for the Cast Companion Library's VideoCastConsumerImpl: a consumer that does nothing.
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import com.google.android.gms.cast.ApplicationMetadata;

/**
 * Answers all eight VideoCastConsumer callbacks with empty bodies, so subclasses override only the
 * ones they need.
 */
public class VideoCastConsumerImpl implements VideoCastConsumer {
    public void onConnectionSuspended(int cause) {
    }

    public void onDisconnected() {
    }

    public void onConnectivityRecovered() {
    }

    public void onRemoteMediaPlayerStatusUpdated() {
    }

    public void onApplicationDisconnected(int statusCode) {
    }

    public void onFailed(int resourceId, int statusCode) {
    }

    public void onCastAvailabilityChanged(boolean castPresent) {
    }

    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
    }
}
