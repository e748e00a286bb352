// Stand-in for the Cast Companion Library's VideoCastConsumer.
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import com.google.android.gms.cast.ApplicationMetadata;

public interface VideoCastConsumer {
    void onConnectionSuspended(int cause);

    void onDisconnected();

    void onConnectivityRecovered();

    void onRemoteMediaPlayerStatusUpdated();

    void onApplicationDisconnected(int statusCode);

    /** A request failed. */
    void onFailed(int resourceId, int statusCode);

    /** A device became available or went away. */
    void onCastAvailabilityChanged(boolean castPresent);

    /** The receiver application is connected. */
    void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched);
}
