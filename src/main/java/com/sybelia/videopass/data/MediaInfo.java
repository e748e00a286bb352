/*
 * Holds one media item's URL, label and integer duration; the label can be set but has no getter,
 * and duration defaults to 0 when unset.
 */
package com.sybelia.videopass.data;

public class MediaInfo {
    private int duration;
    private String url;
    private String label;

    public MediaInfo() {
    }

    public String getUrl() {
        return this.url;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
