/*
 * Builds a list of VideoDetail from a JSON object whose keys are video ids, some prefixed with an
 * underscore. Each value is parsed with the inherited parseVideo, in the order the sorted ids
 * give. A response that has a "status" key yields an empty list, and failures are logged and
 * wrapped in PlatformErrorWithOrigException.
 */
package com.sybelia.videopass.parser;

import android.content.Context;
import android.util.Log;

import com.sybelia.videopass.data.VideoDetail;
import com.sybelia.videopass.sort.IntComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class FavoritesListParser extends VideoParser {

    public FavoritesListParser(Context context) {
        super(context);
    }

    @Override
    public Object parseObject(int statusCode, Header[] headers, JSONObject response) {
        Log.v("[FavoritesListRequestParser][parser]", "RESPONSE: " + response);

        List<VideoDetail> favoritesItems = new ArrayList<VideoDetail>();

        try {
            // Any "status" key, whatever its value, skips parsing, so the caller gets an empty
            // list rather than an error.
            if (!response.has("status")) {
                Iterator<String> it = response.keys();

                // Some of the keys are prefixed with an underscore
                List<Integer> ids = new ArrayList<Integer>();
                // weird[k] records whether key k had the underscore; an empty key fails at
                // charAt(0) and a non-numeric one at parseInt.
                List<Boolean> weird = new ArrayList<Boolean>();
                while (it.hasNext()) {
                    String key = it.next();
                    Integer id;
                    if (key.charAt(0) == '_') {
                        id = Integer.parseInt(key.substring(1));
                        weird.add(true);
                    } else {
                        id = Integer.parseInt(key);
                        weird.add(false);
                    }
                    ids.add(id);
                }

                ArrayList<Integer> originalOrder = new ArrayList<Integer>(ids);
                Collections.sort(ids, new IntComparator());

                // Maps each sorted id back to its first unused slot in key order, then nulls that
                // slot, so duplicate numbers such as "4" and "_4" each fetch their own key and
                // underscore flag.
                for (int j = 0; j < ids.size(); j++) {
                    // the key this index came from keeps its own '_' prefix flag
                    int origin = originalOrder.indexOf(ids.get(j));
                    originalOrder.set(origin, null);
                    JSONObject obj;
                    if (weird.get(origin)) {
                        obj = response.getJSONObject("_" + ids.get(j));
                    } else {
                        obj = response.getJSONObject("" + ids.get(j));
                    }

                    VideoDetail favoritesItem = parseVideo(obj);
                    favoritesItems.add(favoritesItem);
                }
            }
        } catch (Exception e) {
            Log.e("VIDEOPASS", "Error parsing Favorites List: " + e.getMessage());

            PlatformErrorWithOrigException we = new PlatformErrorWithOrigException();
            we.setThrowable(e);

            throw we;
        }

        return favoritesItems;
    }
}
