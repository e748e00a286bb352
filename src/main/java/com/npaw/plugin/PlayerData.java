/*
 * Holds the options of one reported stream: its resource, live flag, properties map, metadata,
 * user, language, streamer type and player details. Fields set through setters or the constructor
 * are returned by their getters, and title and duration go into the metadata map. Many other
 * getters return fixed values, such as null, false, true, "VideoView", a one-entry CDN list or 3.
 * Youbora.report sets the context before it creates the adapter.
 */
package com.npaw.plugin;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The options of one reported stream: the resource, whether it is live, its properties and
 * metadata, the user and the player.
 */
public class PlayerData {
    private String resource;
    private final boolean live;
    private final HashMap properties;
    /**
     * Title and duration are stored here as strings under "title" and "duration". getMetadata
     * returns this same map, so later puts are visible to earlier callers.
     */
    private final Map<String, String> metadata = new HashMap<String, String>();
    /**
     * Starts as "" and setUsername turns null into "", so getUsername never returns null.
     */
    private String username = "";
    private String language;
    private String streamerType;
    private String playerVersion = "";
    private boolean playerSupported;
    private Context context;

    public PlayerData(String resource, boolean live, HashMap properties) {
        this.resource = resource;
        this.live = live;
        // The reference passed in is stored without copying, so later changes to that map show
        // through getProperties.
        this.properties = properties;
    }

    public void setTitle(String title) {
        metadata.put("title", title);
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setStreamerType(String streamerType) {
        this.streamerType = streamerType;
    }

    public void setUsername(String username) {
        this.username = username == null ? "" : username;
    }

    public String getUsername() {
        return username;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    /**
     * Reads the same field as getResource, so setResource changes both results.
     */
    public String getMediaResource() {
        return resource;
    }

    public boolean isLive() {
        return live;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    /**
     * Stored as a decimal string, so 90000 ms becomes "90000".
     */
    public void setDuration(int durationMs) {
        metadata.put("duration", String.valueOf(durationMs));
    }

    public String getTranscode() {
        return "false";
    }

    public String getStreamerType() {
        return streamerType;
    }

    public Map getProperties() {
        return properties;
    }

    /**
     * Param1 carries the language set by setLanguage and is null until it is called.
     */
    public String getParam1() {
        return language;
    }

    public String getParam2() {
        return null;
    }

    public String getParam3() {
        return null;
    }

    public String getParam4() {
        return null;
    }

    public String getParam5() {
        return null;
    }

    public String getParam6() {
        return null;
    }

    public String getParam7() {
        return null;
    }

    public String getParam8() {
        return null;
    }

    public String getParam9() {
        return null;
    }

    public String getParam10() {
        return null;
    }

    public String getPlayerName() {
        return "VideoView";
    }

    public String getPlayerVersion() {
        return playerVersion;
    }

    public void setPlayerVersion(String playerVersion) {
        this.playerVersion = playerVersion;
    }

    public void setPlayerSupported(boolean playerSupported) {
        this.playerSupported = playerSupported;
    }

    public String getDeviceId() {
        return null;
    }

    public boolean getHashTitle() {
        return true;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Package-private, so within the plugin only Youbora.report sets it. getContext is null until
     * that call.
     */
    void setContext(Context context) {
        this.context = context;
    }

    public String getCdn() {
        return null;
    }

    public String getIsp() {
        return null;
    }

    public String getIp() {
        return null;
    }

    public boolean isHttpsEnabled() {
        return false;
    }

    public boolean isParseResource() {
        return false;
    }

    public boolean isParseCdnNode() {
        return false;
    }

    /**
     * A new list is built on each call, so a caller that changes it does not affect later calls.
     */
    public List<String> getCdnParserOptions() {
        return new ArrayList<String>(Arrays.asList("Level3"));
    }

    /** The CDN probe's time-out, in seconds. */
    public double getCdnParserInput() {
        return 3;
    }

    public boolean isSeekDetectionEnabled() {
        return true;
    }

    /**
     * Follows the live flag, so it is true only for live streams.
     */
    public boolean getBalanceParams() {
        return live;
    }
}
