// Stand-in for Play services' cast MediaInfo.
package com.google.android.gms.cast;

import java.util.ArrayList;
import java.util.List;

public class MediaInfo {
    private final String contentId;
    private List<MediaTrack> tracks = new ArrayList<MediaTrack>();

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public List<MediaTrack> getMediaTracks() {
        return tracks;
    }

    public static class Builder {
        private final MediaInfo info;

        public Builder(String contentId) {
            info = new MediaInfo(contentId);
        }

        /** The device plays what the URL serves. */
        public Builder setContentType(String contentType) {
            return this;
        }

        /**
         * Stream type and metadata are dropped here; Play services' MediaInfo keeps both.
         */
        public Builder setStreamType(int streamType) {
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            return this;
        }

        public MediaInfo build() {
            return info;
        }
    }
}
