/*
 * Plain mutable record for one clip, filled field by field through setters; most of its fields
 * have no getter, so only the thumbnail, description, media id, publication date, live flag and
 * category (through getSessionName) can be read back.
 */
package com.sybelia.videopass.data;

import java.util.Date;

public class Clip {
    private int id;
    private String title;
    /**
     * order, sequence and priority are three independent ints; each starts at 0, and nothing here
     * derives one from another.
     */
    private int order;
    private boolean live;
    private int sequence;
    private String category;
    private String thumbnail;
    private int duration;
    private String url;
    private String description;
    private int priority;
    /**
     * season and episode also default to 0 when never set, so 0 cannot be told apart from a value
     * that was not given.
     */
    private int season;
    private int episode;
    private String slug;
    private String rating;
    private String keywords;
    private String mediaId;
    private String imageUrl;
    /**
     * The three Date fields hold the object the setters receive, not a copy, so a caller that
     * later mutates that Date changes the stored value too.
     */
    private Date publishedAt;
    private Date scheduledAt;
    private Date expiresAt;

    public Clip() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPublishedAt(Date publishedAt) {
        this.publishedAt = publishedAt;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public boolean isLive() {
        return this.live;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public void setExpiresAt(Date expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getDescription() {
        return this.description;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setScheduledAt(Date scheduledAt) {
        this.scheduledAt = scheduledAt;
    }

    /**
     * Returns the stored Date object itself, or null if setPublishedAt was never called.
     */
    public Date getPublishedAt() {
        return this.publishedAt;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMediaId() {
        return this.mediaId;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    /**
     * getSessionName returns this same value, so changing the category also changes the session
     * name callers see.
     */
    public void setCategory(String category) {
        this.category = category;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** The session's name, stored by setCategory. */
    public String getSessionName() {
        return category;
    }
}
