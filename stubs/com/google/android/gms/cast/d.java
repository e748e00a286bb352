// Stand-in for Play services' cast MediaMetadata, under the names the app calls.
package com.google.android.gms.cast;

import java.util.HashMap;
import java.util.Map;

public class d {
    private final int mediaType;
    private final Map<String, String> values = new HashMap<String, String>();

    public d(int mediaType) {
        this.mediaType = mediaType;
    }

    /** Puts a string value. */
    public void a(String key, String value) {
        values.put(key, value);
    }

    /** Gets a string value. */
    public String b(String key) {
        return values.get(key);
    }

    public int getMediaType() {
        return mediaType;
    }
}
