/*
 * Converts the "videos" object of a JSON reply into a list of VideoDetail, ordered by the numeric
 * value of each key through IntComparator and built one at a time with the inherited parseVideo.
 * Unlike parseVideos in TopContentParser, a non-numeric key has no fallback: its
 * NumberFormatException is wrapped in PlatformErrorWithOrigException like any other failure.
 */
package com.sybelia.videopass.parser;

import android.content.Context;
import android.util.Log;

import com.sybelia.videopass.data.VideoDetail;
import com.sybelia.videopass.sort.IntComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONObject;

public class VideosAllParser extends VideoParser {
    public VideosAllParser(Context context) {
        super(context);
    }

    @Override
    public Object parseObject(int statusCode, Header[] headers, JSONObject json) {
        Log.v("[VideosAllParser][parser]", "RESPONSE: " + json);

        ArrayList<VideoDetail> list = new ArrayList<VideoDetail>();

        try {
            JSONObject json_videos = json.getJSONObject("videos");

            Iterator<String> iter = json_videos.keys();

            // keys are numeric, optionally prefixed with an underscore
            ArrayList<Integer> list_keys = new ArrayList<Integer>();
            // Parallel to list_keys by position, so the exact key string can be rebuilt after
            // sorting.
            ArrayList<Boolean> list_hasUnderscore = new ArrayList<Boolean>();
            while (iter.hasNext()) {
                String key = iter.next();
                Integer key_int;
                if (key.charAt(0) == '_') {
                    key_int = Integer.parseInt(key.substring(1));
                    list_hasUnderscore.add(true);
                } else {
                    key_int = Integer.parseInt(key);
                    list_hasUnderscore.add(false);
                }

                list_keys.add(key_int);
            }

            // Copy of the keys in their pre-sort positions, matching the positions in
            // list_hasUnderscore.
            ArrayList<Integer> originalOrder = new ArrayList<Integer>(list_keys);
            Collections.sort(list_keys, new IntComparator());

            for (int i = 0; i < list_keys.size(); i++) {
                // the key this index came from keeps its own '_' prefix flag
                int origin = originalOrder.indexOf(list_keys.get(i));
                // Nulling the matched slot lets repeated values such as "7" and "_7" each resolve
                // to their own key on later lookups.
                originalOrder.set(origin, null);
                JSONObject json_entry;
                // Example: keys "_4" and "2" give [4, 2] with flags [true, false]; wherever 4
                // sorts, its origin is 0, so it is fetched as "_4".
                if (list_hasUnderscore.get(origin) == true) {
                    json_entry = json_videos.getJSONObject("_" + list_keys.get(i));
                } else {
                    json_entry = json_videos.getJSONObject("" + list_keys.get(i));
                }

                VideoDetail entry = parseVideo(json_entry);

                list.add(entry);
            }
        } catch (Exception e) {
            Log.e("VIDEOPASS", "Error parsing Season data: " + e.getMessage());

            PlatformErrorWithOrigException plate = new PlatformErrorWithOrigException();
            plate.setThrowable(e);
            throw plate;
        }

        return list;
    }

}
