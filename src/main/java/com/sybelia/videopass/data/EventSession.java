package com.sybelia.videopass.data;

import java.util.Date;

/**
 * One session of a grand prix schedule (practice, qualifying, race...), from the events list or
 * the top content schedule. It is also the session a reminder is set on.
 */
public class EventSession {
    private final Date startTime;
    private final Date endTime;
    private final String name;
    private final String code;
    private final int status;
    private final boolean started;
    private final boolean finished;
    private final boolean live;
    private final int category;
    private final int videoId;
    private final String videoTitle;
    private final int day;

    public EventSession(int id, Date startTime, Date endTime, String name, String code, String timeZone, int status,
                        boolean started, boolean finished, boolean live, int category, int videoId, String videoTitle,
                        String videoThumb) {
        this(id, startTime, endTime, name, code, timeZone, status, started, finished, live, category, videoId,
                videoTitle, videoThumb, 0);
    }

    public EventSession(int id, Date startTime, Date endTime, String name, String code, String timeZone, int status,
                        boolean started, boolean finished, boolean live, int category, int videoId, String videoTitle,
                        String videoThumb, int day) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.name = name;
        this.code = code;
        this.status = status;
        this.started = started;
        this.finished = finished;
        this.live = live;
        this.category = category;
        this.videoId = videoId;
        this.videoTitle = videoTitle;
        this.day = day;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getStartDate() {
        return startTime;
    }

    public Date getDate() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public Date getEndDate() {
        return endTime;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getSessionCode() {
        return code;
    }

    public int getStatus() {
        return status;
    }

    /** Started once its start time has come, or when built as started. */
    public boolean isStarted() {
        return started || !new Date().before(startTime);
    }

    /** Finished once its end time has passed, or when built as finished. */
    public boolean isFinished() {
        return finished || new Date().after(endTime);
    }

    public boolean isLive() {
        return live;
    }

    /** The championship (class) id. */
    public int getCategory() {
        return category;
    }

    /** The id of the session's recorded video; 0 or less when there is none. */
    public int getVideoId() {
        return videoId;
    }

    public int getVideoUid() {
        return videoId;
    }

    /** The recorded video's title. */
    public String getTitle() {
        return videoTitle;
    }

    /** The grand prix day, 1 to 4; 0 when the schedule gave none. */
    public int getDay() {
        return day;
    }
}
