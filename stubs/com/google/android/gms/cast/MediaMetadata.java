// Stand-in for Play services' cast MediaMetadata, under the names the app calls. The device
// shows the title it is given; nothing on this side reads it back.
package com.google.android.gms.cast;

public class d {
    public d(int mediaType) {
    }

    /** Puts a string value. */
    public void a(String key, String value) {
    }
}
