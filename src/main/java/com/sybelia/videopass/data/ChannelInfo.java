/*
 * Holds a channel's integer id and name with plain accessors; a new instance starts with id 0 and
 * a null name until the setters run.
 */
package com.sybelia.videopass.data;

public class ChannelInfo {
    private int id;
    private String name;

    public ChannelInfo() {
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
