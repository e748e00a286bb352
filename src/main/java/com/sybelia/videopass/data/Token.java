package com.sybelia.videopass.data;

/**
 * Holds one string value; the constructor leaves it null.
 */
public class Token {

    private String value;

    public Token() {
    }

    public String getValue() {
        return this.value;
    }
}
