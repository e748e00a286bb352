// Stand-in for Play services' cast MediaMetadata. The device shows the title it is given; nothing
// on this side reads it back.
package com.google.android.gms.cast;

public class MediaMetadata {
    public MediaMetadata(int mediaType) {
    }

    public void putString(String key, String value) {
    }
}
