// Stand-in for Play services' cast MediaTrack, under the names the app calls.
package com.google.android.gms.cast;

public class g {
    private final long id;
    private final int type;
    private String name;
    private int subtype;
    private String contentId;

    private g(long id, int type) {
        this.id = id;
        this.type = type;
    }

    /** Track id. */
    public long a() {
        return id;
    }

    /** Track type: 1 text, 2 audio. */
    public int b() {
        return type;
    }

    /** Track name. */
    public String d() {
        return name;
    }

    public static class a {
        private final g track;

        public a(long id, int type) {
            track = new g(id, type);
        }

        /** Name. */
        public a b(String name) {
            track.name = name;
            return this;
        }

        /** Subtype. */
        public a a(int subtype) {
            track.subtype = subtype;
            return this;
        }

        /** Content id. */
        public a a(String contentId) {
            track.contentId = contentId;
            return this;
        }

        /** Build. */
        public g a() {
            return track;
        }
    }
}
