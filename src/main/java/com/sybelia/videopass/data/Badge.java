/*
 * Read-only pair of an integer level and a text, with no setter or constructor to fill either
 * field.
 */
package com.sybelia.videopass.data;

public class Badge {
    private int level;
    private String text;

    public int getLevel() {
        return level;
    }

    public String getText() {
        return text;
    }
}
