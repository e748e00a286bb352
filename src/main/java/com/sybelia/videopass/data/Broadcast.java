/*
 * Mutable holder for one broadcast item's metadata: slug, name, publish and expiry dates,
 * language, year, category, description, images, share link, counts, ordering values and a list of
 * VideoDetail chapters. Values go in through setters and out through getters with no checks, so
 * nulls and any int pass through as given.
 */
package com.sybelia.videopass.data;

import java.util.ArrayList;
import java.util.Date;

public class Broadcast {
    private String slug;
    private String name;
    /**
     * Date objects are stored and returned by reference, so changing one afterwards changes this
     * item too.
     */
    private Date publishDate;
    private Date expiryDate;
    private String language;
    private int year;
    private String category;
    private String description;
    private String thumbnail;
    private int durationSeconds;
    private int viewCount;
    /**
     * position and index are separate values: setPosition and setIndex write different fields, and
     * only position has a getter.
     */
    private int position;
    private int index;

    private String imageUrl;
    private ArrayList<VideoDetail> chapters;
    private String shareUrl;

    public Date getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(Date postStart) {
        this.publishDate = postStart;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int order) {
        this.position = order;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getSlug() {
        return this.slug;
    }

    public void setName(String item_title) {
        this.name = item_title;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExpiryDate(Date postEnd) {
        this.expiryDate = postEnd;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setYear(int season) {
        this.year = season;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return this.description;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public void setDurationSeconds(int videoLength) {
        this.durationSeconds = videoLength;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public ArrayList<VideoDetail> getChapters() {
        return chapters;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later edits to that list, or to the
     * one getChapters returns, are shared.
     */
    public void setChapters(ArrayList<VideoDetail> chapters) {
        this.chapters = chapters;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String share_url) {
        this.shareUrl = share_url;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
