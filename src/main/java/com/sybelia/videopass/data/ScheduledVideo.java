package com.sybelia.videopass.data;

/**
 * A video that a reminder can be set on, known by its id.
 */
public class ScheduledVideo {
    private final long id;

    public ScheduledVideo(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
