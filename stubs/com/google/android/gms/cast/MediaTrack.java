// Stand-in for Play services' cast MediaTrack.
package com.google.android.gms.cast;

public class MediaTrack {
    private final long id;
    private final int type;
    private String name;
    /**
     * Subtype and content id are stored but have no getters here, unlike Play services'
     * MediaTrack.
     */
    private int subtype;
    private String contentId;

    private MediaTrack(long id, int type) {
        this.id = id;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    /** 1 text, 2 audio. */
    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public static class Builder {
        private final MediaTrack track;

        public Builder(long id, int type) {
            track = new MediaTrack(id, type);
        }

        public Builder setName(String name) {
            track.name = name;
            return this;
        }

        public Builder setSubtype(int subtype) {
            track.subtype = subtype;
            return this;
        }

        public Builder setContentId(String contentId) {
            track.contentId = contentId;
            return this;
        }

        public MediaTrack build() {
            return track;
        }
    }
}
