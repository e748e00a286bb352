/*
 * Groups a list of clips under a name, category and description with an active flag; only the
 * items, category and description can be read back.
 */
package com.sybelia.videopass.data;

import java.util.ArrayList;

public class ContentGroup {
    private boolean active;
    private String name;
    private String category;
    private String description;
    /**
     * Held by reference and null until setItems, so getItems may return null, and changes the
     * caller makes to the list show here.
     */
    private ArrayList<Clip> items;

    public ContentGroup() {
    }

    public ArrayList<Clip> getItems() {
        return this.items;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setItems(ArrayList<Clip> items) {
        this.items = items;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
