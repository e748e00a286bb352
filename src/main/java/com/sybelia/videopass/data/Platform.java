/*
 * Builds a Platform, which is a name, a default flag and Playlist languages, from JSON in two
 * shapes. parseList reads langs_content as an array whose languages each hold a feeds array,
 * parsed in order by Stream.parseM3u8. parseMap reads one language whose feeds object is keyed by
 * numbers, some prefixed with '_'; it orders the keys with IntComparator and parses each feed with
 * Stream.parseThumbnail. Both start with parseHeader and rethrow JSONException unchecked through
 * sneakyThrow.
 */
package com.sybelia.videopass.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import com.sybelia.videopass.sort.IntComparator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Platform {
    private final String platform;
    private final boolean defaultPlatform;
    private boolean selected = false;
    /**
     * Null until parseMap or parseList fills it, so a Platform built only with the constructor
     * returns null from getLanguages.
     */
    private ArrayList<Playlist> languages;

    public Platform(String platform, boolean defaultPlatform) {
        this.platform = platform;
        this.defaultPlatform = defaultPlatform;
    }

    public boolean isSelected() {
        return selected;
    }

    public void select() {
        selected = true;
    }

    public boolean isDefaultPlatform() {
        return this.defaultPlatform;
    }

    public String getPlatform() {
        return this.platform;
    }

    public ArrayList<Playlist> getLanguages() {
        return this.languages;
    }

    private void setLanguage(Playlist language) {
        this.languages = new ArrayList<>(1);
        languages.add(language);
    }

    private void setLanguages(ArrayList<Playlist> languages) {
        this.languages = new ArrayList<>(languages);
    }

    static public Platform parseMap(JSONObject platform) {
        try {
            Platform result = parseHeader(platform);
            result.setLanguage(parseKeyedLanguage(platform.getJSONObject("langs_content")));
            return result;
        } catch (JSONException e) {
            // sneakyThrow never returns; writing throw only satisfies the compiler while the
            // JSONException reaches the caller undeclared.
            throw sneakyThrow(e);
        }
    }

    static public Platform parseList(JSONObject platform) {
        try {
            Platform result = parseHeader(platform);
            ArrayList<Playlist> languages = new ArrayList<>();
            JSONArray langs = platform.getJSONArray("langs_content");
            for (int i = 0; i < langs.length(); i++) {
                languages.add(parseLanguage(langs.getJSONObject(i)));
            }
            result.setLanguages(languages);
            return result;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    private static Platform parseHeader(JSONObject object) throws JSONException {
        // A missing default_platform key gives false; a present value that getBoolean cannot read
        // as a boolean throws.
        boolean defaultPlatform = object.has("default_platform") ? object.getBoolean("default_platform") : false;
        String platform = object.getString("platform");
        return new Platform(platform, defaultPlatform);
    }

    private static Playlist parseLanguage(JSONObject object) throws JSONException {
        Playlist result = new Playlist();
        result.setTitle(object.getString("vlang"));

        ArrayList<Stream> streams = new ArrayList<>();
        JSONArray feeds = object.getJSONArray("feeds");
        for (int i = 0; i < feeds.length(); i++) {
            Stream feed = Stream.parseM3u8(feeds.getJSONObject(i));
            streams.add(feed);
        }
        result.setStreams(streams);
        return result;
    }

    private static Playlist parseKeyedLanguage(JSONObject object) throws JSONException {
        Playlist result = new Playlist();
        result.setTitle(object.getString("vlang"));

        ArrayList<Stream> streams = new ArrayList<>();
        JSONObject feeds = object.getJSONObject("feeds");

        // JSONObject key order is not fixed, so the indices are collected here and ordered below
        // instead of relying on iteration order.
        Iterator<String> keyIterator = feeds.keys();
        ArrayList<Integer> keyIndices = new ArrayList<>();
        ArrayList<Boolean> keys = new ArrayList<>();

        while(keyIterator.hasNext()){
            String key = keyIterator.next();
            int index = 0;
            // For "_5" the index is 5 with flag true; for "5" it is 5 with flag false.
            if(key.charAt(0) == '_') {
                index = Integer.parseInt(key.substring(1));
                keys.add(true);
            } else {
                index = Integer.parseInt(key);
                keys.add(false);
            }
            keyIndices.add(index);
        }

        // Unsorted copy kept parallel to keys, used to trace each sorted index back to its own
        // prefix flag.
        ArrayList<Integer> originalOrder = new ArrayList<Integer>(keyIndices);
        Collections.sort(keyIndices, new IntComparator());

        for(int i = 0; i < keyIndices.size(); i++) {
            // the key this index came from keeps its own '_' prefix flag
            int origin = originalOrder.indexOf(keyIndices.get(i));
            // Nulling the used slot lets a repeated index find its next occurrence. Keys "_3" and
            // "3" give indices [3, 3] with flags [true, false]; the first pass matches slot 0 and
            // fetches "_3", and the second matches slot 1 and fetches "3".
            originalOrder.set(origin, null);
            Boolean left = keys.get(origin);

            JSONObject feed;
            if(left) {
                feed = feeds.getJSONObject("_" + keyIndices.get(i));
            } else {
                feed = feeds.getJSONObject("" + keyIndices.get(i));
            }
            Stream stream = Stream.parseThumbnail(feed);
            streams.add(stream);
        }
        result.setStreams(streams);
        return result;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the call site infers T as an unchecked
        // exception and the actual Throwable is thrown unchanged.
        throw (T) thrown;
    }
}
