package com.sybelia.videopass.data;

/**
 * A rider named in a timeline tag. The tag keeps it; nothing reads its details yet.
 */
public class Rider {
    public Rider(String name, String number, String team, String country, int category, int id) {
    }
}
