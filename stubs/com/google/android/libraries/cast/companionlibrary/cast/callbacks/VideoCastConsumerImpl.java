// Stand-in for the Cast Companion Library's VideoCastConsumerImpl: a consumer that does nothing.
package com.google.android.libraries.cast.companionlibrary.cast.a;

import com.google.android.gms.cast.ApplicationMetadata;

public class d implements c {
    public void a(int cause) {
    }

    public void b() {
    }

    public void c() {
    }

    public void e() {
    }

    public void f(int statusCode) {
    }

    public void a(int resourceId, int statusCode) {
    }

    public void a(boolean castPresent) {
    }

    public void a(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
    }
}
