// Stand-in for Play services' Status, under the names the app calls.
package com.google.android.gms.common.api;

public class Status {
    private final boolean success;

    public Status(boolean success) {
        this.success = success;
    }

    /** isSuccess. */
    public boolean d() {
        return success;
    }
}
