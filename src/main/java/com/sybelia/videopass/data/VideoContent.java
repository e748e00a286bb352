/*
 * Content subclass that passes type, id, title and body to the parent constructor and adds a width
 * and height, thumbnail and video URLs and a list of Rider segments.
 */
package com.sybelia.videopass.data;

import java.util.ArrayList;

public class VideoContent extends Content {
    private int width;
    private int height;
    private String thumbnailUrl;
    private String videoUrl;
    private ArrayList<Rider> segments;

    public VideoContent(Type type, long id, String title, String body, int width, int height, String thumbnailUrl, String videoUrl, ArrayList<Rider> segments) {
        super(type, id, title, body);
        this.width = width;
        this.height = height;
        this.thumbnailUrl = thumbnailUrl;
        this.videoUrl = videoUrl;
        this.segments = segments;
    }
}
