package com.sybelia.videopass.data;

/**
 * A rider named in a timeline tag.
 */
public class Rider {
    private final String name;
    private final String number;
    private final String team;
    private final String country;
    private final int category;
    private final int id;

    public Rider(String name, String number, String team, String country, int category, int id) {
        this.name = name;
        this.number = number;
        this.team = team;
        this.country = country;
        this.category = category;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
