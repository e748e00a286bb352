// Stand-in for Play services' cast MediaInfo, under the names the app calls.
package com.google.android.gms.cast;

import java.util.ArrayList;
import java.util.List;

public class c {
    private final String contentId;
    private String contentType;
    private int streamType;
    private d metadata;
    private List<g> tracks = new ArrayList<g>();

    private c(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public int getStreamType() {
        return streamType;
    }

    public d getMetadata() {
        return metadata;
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

        /** Content type. */
        public a a(String contentType) {
            info.contentType = contentType;
            return this;
        }

        /** Stream type. */
        public a a(int streamType) {
            info.streamType = streamType;
            return this;
        }

        /** Metadata. */
        public a a(d metadata) {
            info.metadata = metadata;
            return this;
        }

        /** Build. */
        public c a() {
            return info;
        }
    }
}
