/*
 * Pairs one Date with the VideoDetail clips for that day; both are stored by reference and are
 * null until their setters run.
 */
package com.sybelia.videopass.data;

import java.util.ArrayList;
import java.util.Date;

public class ScheduleDay {
    private Date date;
    private ArrayList<VideoDetail> clips;

    public ScheduleDay() {
    }

    public ArrayList<VideoDetail> getClips() {
        return this.clips;
    }

    public void setClips(ArrayList<VideoDetail> clips) {
        this.clips = clips;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return this.date;
    }
}
