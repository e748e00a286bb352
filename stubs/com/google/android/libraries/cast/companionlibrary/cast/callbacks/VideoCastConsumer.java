// Stand-in for the Cast Companion Library's VideoCastConsumer, under the names the app calls.
package com.google.android.libraries.cast.companionlibrary.cast.a;

import com.google.android.gms.cast.ApplicationMetadata;

public interface c {
    /** Connection suspended. */
    void a(int cause);

    /** Disconnected. */
    void b();

    /** Connectivity recovered. */
    void c();

    /** Remote media player status updated. */
    void e();

    /** Application disconnected. */
    void f(int statusCode);

    /** A request failed. */
    void a(int resourceId, int statusCode);

    /** A device became available or went away. */
    void a(boolean castPresent);

    /** The receiver application is connected. */
    void a(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched);
}
