/*
 * Names a list of Stream entries; setStreams stores the list as given, and getStreams returns that
 * same list, or null before it is set.
 */
package com.sybelia.videopass.data;

import java.util.ArrayList;

public class Playlist {
    private String title;
    private ArrayList<Stream> streams;

    public Playlist() {
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStreams(ArrayList<Stream> streams) {
        this.streams = streams;
    }

    public ArrayList<Stream> getStreams() {
        return this.streams;
    }
}
