/*
 * Builds a list of Section objects from a JSON object keyed by section slug, where each value may
 * hold a "title" and a "videos" object keyed by numeric ids. For each section, the video keys are
 * parsed to ints and sorted, and each entry is passed to the inherited parseVideo. The sections
 * are then ordered by a fixed slug-to-rank table. Any failure, including a malformed key, is
 * logged and rethrown as a PlatformErrorWithOrigException that carries the cause.
 */
package com.sybelia.videopass.parser;

import android.content.Context;
import android.util.Log;

import com.sybelia.videopass.data.Section;
import com.sybelia.videopass.data.VideoDetail;
import com.sybelia.videopass.sort.IntComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class BestOfParser extends VideoParser {

    public BestOfParser(Context context) {
        super(context);
    }

    @Override
    public Object parseObject(int statusCode, Header[] headers, JSONObject response) {
        Log.v("[BestOfParser][parser]", "RESPONSE: " + response);

        List<Section> sections = null;

        try {
            sections = new ArrayList<Section>();

            for (Iterator<String> i = response.keys(); i.hasNext(); ) {
                String slug = i.next();
                JSONObject obj = response.getJSONObject(slug);

                ArrayList<VideoDetail> items = new ArrayList<VideoDetail>();

                JSONObject videos = obj.optJSONObject("videos");
                if (videos != null) {
                    Iterator<String> it = videos.keys();
                    // A section is built only when "videos" exists and has at least one key; a
                    // slug whose "videos" object is missing or empty is left out of the result.
                    if (it.hasNext()) {
                        // Some of the keys are prefixed with an underscore
                        List<Integer> ids = new ArrayList<Integer>();
                        // Runs parallel to ids: entry k records whether the k-th key had the
                        // underscore, so the exact key can be rebuilt after sorting. An empty key
                        // fails at charAt(0) and a non-numeric one at parseInt, and both end in
                        // the wrapped exception.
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

                        // For each sorted id, indexOf finds its first unused position in key
                        // order, and nulling that slot lets a second key with the same number,
                        // such as "7" and "_7", resolve to the other position. Example: keys "_12"
                        // and "3" give ids [12, 3] and flags [true, false]; if the sort yields [3,
                        // 12], then 3 maps to origin 1 and key "3", and 12 maps to origin 0 and
                        // key "_12".
                        for (int j = 0; j < ids.size(); j++) {
                            // the key this index came from keeps its own '_' prefix flag
                            int origin = originalOrder.indexOf(ids.get(j));
                            originalOrder.set(origin, null);
                            JSONObject video;
                            if (weird.get(origin)) {
                                video = videos.getJSONObject("_" + ids.get(j));
                            } else {
                                video = videos.getJSONObject("" + ids.get(j));
                            }
                            items.add(parseVideo(video));
                        }

                        Section section = new Section();
                        section.setSlug(slug);

                        String title = obj.optString("title");
                        if (title != null)
                            section.setTitle("Best of " + title);
                        section.setItems(items);

                        // Ranks 0 to 6 fix the display order used by the sort below; a slug not in
                        // this table keeps whatever rank a new Section starts with.
                        if (section.getSlug().equals("most_viewed"))
                            section.setRank(0);
                        if (section.getSlug().equals("event"))
                            section.setRank(1);
                        if (section.getSlug().equals("free_videos"))
                            section.setRank(2);
                        if (section.getSlug().equals("full_races"))
                            section.setRank(3);
                        if (section.getSlug().equals("shows"))
                            section.setRank(4);
                        if (section.getSlug().equals("classics"))
                            section.setRank(5);
                        if (section.getSlug().equals("playlists"))
                            section.setRank(6);

                        sections.add(section);
                    }
                }
            }

            // Order the sections by rank
            Collections.sort(sections, new Comparator<Section>() {
                // Subtracts the ranks, so a lower rank sorts earlier.
                public int compareByRank(Section left, Section right) {
                    return left.getRank() - right.getRank();
                }

                public int compare(Section object1, Section object2) {
                    return compareByRank(object1, object2);
                }
            });

        } catch (Exception e) {
            Log.e("VIDEOPASS", "Error parsing BestOf data: " + e.getMessage());

            PlatformErrorWithOrigException we = new PlatformErrorWithOrigException();
            we.setThrowable(e);

            throw we;
        }

        return sections;
    }
}
