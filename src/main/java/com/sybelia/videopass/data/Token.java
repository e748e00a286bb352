package com.sybelia.videopass.data;

/**
 * Holds one string value; the no-argument constructor leaves it null.
 */
public class Token {

    private String value;

    public Token() {
    }

    public Token(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
