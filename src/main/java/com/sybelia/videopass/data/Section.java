/*
 * Mutable holder for a titled, ranked group of VideoDetail items identified by a slug.
 */
package com.sybelia.videopass.data;

import java.util.ArrayList;

public class Section {
    private String title;
    private String slug;
    private int rank;
    private ArrayList<VideoDetail> items;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<VideoDetail> getItems() {
        return items;
    }

    /**
     * Stores the given list itself, so later edits by the caller show here and through getItems.
     */
    public void setItems(ArrayList<VideoDetail> items) {
        this.items = items;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getSlug() {
        return this.slug;
    }
}
