// Stand-in for Play services' cast MediaInfo, under the names the app calls.
package com.google.android.gms.cast;

import java.util.ArrayList;
import java.util.List;

public class c {
    private final String contentId;
    private List<g> tracks = new ArrayList<g>();

    private c(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    /** The media's tracks. */
    public List<g> f() {
        return tracks;
    }

    public static class a {
        private final c info;

        public a(String contentId) {
            info = new c(contentId);
        }

        /** Content type: the device plays what the URL serves. */
        public a a(String contentType) {
            return this;
        }

        /** Stream type. */
        public a a(int streamType) {
            return this;
        }

        /** Metadata. */
        public a a(d metadata) {
            return this;
        }

        /** Build. */
        public c a() {
            return info;
        }
    }
}
