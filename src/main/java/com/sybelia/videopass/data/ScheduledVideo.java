package com.sybelia.videopass.data;

/**
 * A video that a reminder can be set on, known by its id.
 */
public class ScheduledVideo {
    private long id;

    public long getId() {
        return id;
    }
}
