// Stand-in for Play services' ResultCallback, under the names the app calls.
package com.google.android.gms.common.api;

public interface g<R> {
    /** onResult. */
    void a(R result);
}
