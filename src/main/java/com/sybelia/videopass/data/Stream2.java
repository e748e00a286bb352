package com.sybelia.videopass.data;

/**
 * The user of a login or session check. Several fields are write-only.
 */
public class Stream2 {
    private String streamId;
    private String posterUrl;
    private String title;
    private boolean premium;
    private String videoUrl;

    private String subtitleUrl;
    private int sortOrder;
    private boolean live;

    private String label;

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getSubtitleUrl() {
        return subtitleUrl;
    }

    public void setSubtitleUrl(String subtitleUrl) {
        this.subtitleUrl = subtitleUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getLabel() {
        return label;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public boolean isLive() {
        return live;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** Logged in with the app's permissions. */
    public boolean isLoggedIn() {
        return live;
    }

    /** The first name. */
    public String getName() {
        return posterUrl;
    }

    /** The e-mail address (Facebook logins only). */
    public String getEmail() {
        return videoUrl;
    }

    public String getUserId() {
        return String.valueOf(sortOrder);
    }
}
