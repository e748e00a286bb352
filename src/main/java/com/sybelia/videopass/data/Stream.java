/*
 * Holds a stream's id, name, playlist URL and thumbnail, built from JSON by one of two factories
 * that read different sets of keys.
 */
package com.sybelia.videopass.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Stream {
    private int id;
    private String name;
    private String m3u8Url;
    private String thumbnail;

    /**
     * Reads thumbimage, urllist and name, leaving id at 0; a missing key makes getString throw
     * JSONException, so no partly filled Stream is returned.
     */
    public static Stream parseThumbnail(JSONObject json) throws JSONException {
        Stream stream = new Stream();
        stream.setThumbnail(json.getString("thumbimage"));
        stream.setM3u8Url(json.getString("urllist"));
        stream.setName(json.getString("name"));
        return stream;
    }

    /**
     * Reads id, m3u8 and name, leaving thumbnail null; both factories use the same URL setter, so
     * getM3u8Url returns whichever key was read.
     */
    public static Stream parseM3u8(JSONObject json) throws JSONException {
        Stream stream = new Stream();
        stream.setId(json.getInt("id"));
        stream.setM3u8Url(json.getString("m3u8"));
        stream.setName(json.getString("name"));
        return stream;
    }

    public Stream() {
    }

    public String getName() {
        return this.name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getM3u8Url() {
        return this.m3u8Url;
    }

    public void setM3u8Url(String m3u8Url) {
        this.m3u8Url = m3u8Url;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
