/*
 * Wraps an id, title and body with a Type tag; the public constructor always tags COMMENT, while
 * the protected one lets subclasses pick any of the three types.
 */
package com.sybelia.videopass.data;

public class Content {

    /**
     * This initializer only matters for the public constructor, because the protected one
     * overwrites it.
     */
    private Type type = Type.COMMENT;
    private long id;
    private String title;
    private String body;


    public enum Type {
        COMMENT,
        COMMENTED_TAG,
        IPDIRECTOR_TAG
    }

    public Content(long id, String title, String body) {
        this.id = id;
        this.title = title;
        this.body = body;
    }

    protected Content(Type type, long id, String title, String body) {
        this.type = type;
        this.id = id;
        this.title = title;
        this.body = body;
    }

    public Type getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
