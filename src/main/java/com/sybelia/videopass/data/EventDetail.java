/*
 * Mutable record for one event: scalar details such as title, venue, dates, ids and circuit, plus
 * five separate VideoDetail lists and a list of ScheduleDay entries that each carry their own date
 * and clips. The setters store each list as given, without copying, and the getters hand the same
 * list back, so an edit through either side is visible to both. Fields not set stay at Java
 * defaults: 0 for ints, false for live, and null for strings, dates and lists.
 */
package com.sybelia.videopass.data;

import java.util.ArrayList;
import java.util.Date;

public class EventDetail {
    private String title;
    private String category;
    private String venue;
    /**
     * startDate and endDate are set independently; nothing here checks that the end follows the
     * start.
     */
    private Date startDate;
    private boolean live;
    private Date endDate;
    private int eventId;
    /**
     * sessionNumber has both a getter and a setter, unlike eventId and position, which can only be
     * written here.
     */
    private int sessionNumber;
    private int duration;
    private String series;
    private int position;
    private String circuit;
    private ArrayList<VideoDetail> highlights;
    private ArrayList<VideoDetail> replays;
    private ArrayList<VideoDetail> interviews;
    private ArrayList<VideoDetail> extras;
    /**
     * Clips for a single day are reached through these ScheduleDay entries rather than through the
     * flat video lists above.
     */
    private ArrayList<ScheduleDay> days;
    private ArrayList<VideoDetail> related;
    private String summary;
    private String subtitle;

    public EventDetail() {
    }

    public int getSessionNumber() {
        return this.sessionNumber;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDays(ArrayList<ScheduleDay> days) {
        this.days = days;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public Date getStartDate() {
        return this.startDate;
    }

    public void setSessionNumber(int sessionNumber) {
        this.sessionNumber = sessionNumber;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setHighlights(ArrayList<VideoDetail> highlights) {
        this.highlights = highlights;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public ArrayList<ScheduleDay> getDays() {
        return this.days;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public void setReplays(ArrayList<VideoDetail> replays) {
        this.replays = replays;
    }

    public ArrayList<VideoDetail> getHighlights() {
        return this.highlights;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setCircuit(String circuit) {
        this.circuit = circuit;
    }

    public void setInterviews(ArrayList<VideoDetail> interviews) {
        this.interviews = interviews;
    }

    public ArrayList<VideoDetail> getReplays() {
        return this.replays;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public void setExtras(ArrayList<VideoDetail> extras) {
        this.extras = extras;
    }

    public ArrayList<VideoDetail> getInterviews() {
        return this.interviews;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setRelated(ArrayList<VideoDetail> related) {
        this.related = related;
    }

    public ArrayList<VideoDetail> getExtras() {
        return this.extras;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public ArrayList<VideoDetail> getRelated() {
        return this.related;
    }
}
