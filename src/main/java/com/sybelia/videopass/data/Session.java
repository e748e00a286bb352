/*
 * Mutable record of one session: numeric id, title, subtitle, URL, start and end dates, duration,
 * live and replay flags, and a list of VideoDetail items. Values are set and read back through
 * plain accessors without checks, so nulls and any number pass through unchanged.
 */
package com.sybelia.videopass.data;

import java.util.ArrayList;
import java.util.Date;

public class Session {
    private int sessionId;
    private String title;
    private String subtitle;
    private String url;
    /**
     * Dates are kept by reference, so changing a passed Date later changes this session too.
     */
    private Date startDate;
    private int duration;
    private Date endDate;
    private boolean live;
    private boolean replay;
    private ArrayList<VideoDetail> items;

    public ArrayList<VideoDetail> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list rather than a copy, so edits on either side are shared.
     */
    public void setItems(ArrayList<VideoDetail> items) {
        this.items = items;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String videoUrl) {
        this.url = videoUrl;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setReplay(boolean replay) {
        this.replay = replay;
    }
}
