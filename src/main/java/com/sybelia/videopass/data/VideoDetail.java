/*
 * Mutable record for one video, built field by field through setters; only some fields have a
 * getter, among them title, subtitle, description, the image URLs, views, view count, event id,
 * duration and creation date. Unset fields keep Java defaults: 0 for ints, false for the two
 * flags, and null for strings, dates and the tag list. Dates and the tag list are stored as given,
 * not copied.
 */
package com.sybelia.videopass.data;

import java.util.ArrayList;
import java.util.Date;

/**
 * Video record with several URL fields kept separately; nothing here chooses between the small,
 * big and top-content images or the video URL.
 */
public class VideoDetail {
    private int id;
    private String title;
    private String subtitle;
    private String description;
    private String category;
    private String genre;
    /**
     * durationSeconds and durationText are separate fields; setting one does not update the other,
     * so they can disagree.
     */
    private int durationSeconds;
    private String rating;
    /**
     * views and viewCount are likewise independent, each with its own getter and setter.
     */
    private int views;
    private String thumbnailUrl;
    /**
     * minRole, region, language and genre are plain strings stored as given; nothing here checks
     * or converts them.
     */
    private String minRole;
    private String imageUrl;
    private String bigImageUrl;
    private String cdnUrl;
    private String topContentImageUrl;
    /**
     * Kept as the caller's list, so later edits the caller makes to it show up here.
     */
    private ArrayList<String> tags;
    private int viewCount;
    private int eventId;
    /**
     * getCreatedAt returns the same Date object that was set, so a caller that mutates it alters
     * this record.
     */
    private Date createdAt;
    private Date updatedAt;
    private Date expiresAt;
    private boolean published;
    /**
     * published and featured default to false, and only featured has a getter.
     */
    private boolean featured;
    /**
     * rank, sortOrder and episodeNumber are independent ints that default to 0.
     */
    private int rank;
    private String language;
    private int episodeNumber;
    private String region;
    private String durationText;
    private int sortOrder;
    private String embedCode;

    public VideoDetail() {
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public Date getCreatedAt() {
        return this.createdAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public String getTitle() {
        return this.title;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setExpiresAt(Date expiresAt) {
        this.expiresAt = expiresAt;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getDurationSeconds() {
        return this.durationSeconds;
    }

    public void setEpisodeNumber(int episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }

    public int getViewCount() {
        return this.viewCount;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setMinRole(String minRole) {
        this.minRole = minRole;
    }

    public int getEventId() {
        return this.eventId;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Kept apart from imageUrl; each getter returns only its own field.
     */
    public String getBigImageUrl() {
        return this.bigImageUrl;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public boolean isFeatured() {
        return this.featured;
    }

    public String getDurationText() {
        return this.durationText;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public int getViews() {
        return this.views;
    }

    public void setCdnUrl(String cdnUrl) {
        this.cdnUrl = cdnUrl;
    }

    public String getDescription() {
        return this.description;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTopContentImageUrl() {
        return this.topContentImageUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEmbedCode(String embedCode) {
        this.embedCode = embedCode;
    }

    public void setTopContentImageUrl(String topContentImageUrl) {
        this.topContentImageUrl = topContentImageUrl;
    }
}
