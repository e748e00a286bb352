/*
 * Holds client settings (session key, device, version, locale, region, request limits, paging)
 * together with an ordered list of Platform entries. getSelectedPlatform picks the platform to
 * use, and getLanguages reads its Playlists. nextPlatform walks the list for a fallback, relying
 * on each Platform's selected flag.
 */
package com.sybelia.videopass.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlatformConfig {
    private boolean loaded;
    private String sessionKey = null;
    private EmptyModel settings = null;
    private String token = null;
    private int selectedIndex = -1;
    /**
     * Insertion order matters: getSelectedPlatform and nextPlatform both scan from the front.
     */
    private ArrayList<Platform> platforms = new ArrayList<>();
    private String deviceId = null;
    private String appVersion = null;
    private String locale;
    private String region;
    private int timeout;
    private int retryCount;
    private boolean debug;
    private String apiUrl;
    private int pageSize;
    private int sortMode;
    private int maxItems;

    public PlatformConfig(){
        loaded = false;
    }

    public void setPageSize(int page_size) {
        this.pageSize = page_size;
    }

    public void setSortMode(int sort_mode) {
        this.sortMode = sort_mode;
    }

    public void setMaxItems(int maxItem) {
        this.maxItems = maxItem;
    }

    /**
     * With [A, B(default), C(default)] this returns B; with no default it returns the first entry,
     * and with an empty list it returns null.
     */
    public Platform getSelectedPlatform() {
        for (Platform platform : platforms) {
            if (platform.isDefaultPlatform()) return platform;
        }
        if (platforms.size() > 0) return platforms.get(0);
        return null;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setApiUrl(String api_url) {
        this.apiUrl = api_url;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDebug(boolean debug) {this.debug = debug;}

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setRetryCount(int retryCount) {this.retryCount = retryCount;}

    /**
     * An explicit platform wins, then the selected one. The result is null when that platform's
     * languages were never parsed, and a new empty list only when no platform exists.
     */
    public ArrayList<Playlist> getLanguages(Platform platform) {
        if(platform != null) return platform.getLanguages();
        if(getSelectedPlatform() != null) return getSelectedPlatform().getLanguages();
        return new ArrayList<>();
    }

    /**
     * No duplicate check: adding the same Platform twice lists it twice.
     */
    public void addPlatform(Platform platform) { platforms.add(platform); }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getSessionKey() {
        return this.sessionKey;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Returns the first platform, other than current, that is not yet marked as tried (selected).
     * With [A, B, C], A failing gives B and then B failing gives C. Returns current when no other
     * is left, and null when the list is empty and current is null.
     */
    public Platform nextPlatform(Platform current) {
        if (current == null) current = getSelectedPlatform();
        // This only reads selected flags; the caller must call select() on each tried platform, or
        // the same first candidate comes back every time.
        for (Platform platform : platforms) {
            if(platform != current && !platform.isSelected()) return platform;
        }
        return current;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Returns the live list, so changes made through it alter this config.
     */
    public List<Platform> getPlatforms() {
        return platforms;
    }
}
