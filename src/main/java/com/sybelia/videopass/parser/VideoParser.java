/*
 * Base parser that turns one video JSON object into a VideoDetail, shared by the list parsers
 * through the protected parseVideo. The Context is used only to read screen density, which picks
 * the image keys to look up. Most fields are optional and get fixed defaults, while nid, created
 * and cid are required. Any failure is rethrown unchanged, without wrapping, through rethrow.
 */
package com.sybelia.videopass.parser;

import android.content.Context;

import com.fenlenex.extendedandroidasynchttp.DefaultResponseParser;
import com.sybelia.videopass.data.VideoDetail;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoParser extends DefaultResponseParser {

    /**
     * Must be non-null, since every image-key lookup in parseVideo reads its display density.
     */
    protected final Context context;

    public VideoParser(Context context) {
        this.context = context;
    }

    /**
     * Density above 2 selects "_3x", above 1 selects "_2x", and 1 or less keeps the plain key;
     * e.g. 1.5 gives "video_list_2x" and 1.0 gives "video_list".
     */
    private String getVideoListResource() {
        String name = "video_list";
        float density = context.getResources().getDisplayMetrics().density;
        if (density > 2.0f)
            name += "_3x";
        else if (density > 1.0f)
            name += "_2x";
        return name;
    }

    /**
     * Unlike the small list key, this has no plain variant: any density of 2 or less gives
     * "video_list_big_2x".
     */
    private String getVideoListBigResource() {
        String name = "video_list_big";
        float density = context.getResources().getDisplayMetrics().density;
        if (density > 2.0f)
            name += "_3x";
        else
            name += "_2x";
        return name;
    }

    /**
     * Collects the string value of every key in the object, in the order its key iterator returns
     * them; the keys themselves are dropped.
     */
    private ArrayList<String> parseStringArray(JSONObject jsonKeywords) throws JSONException {
        ArrayList<String> tags = new ArrayList<String>();
        for (@SuppressWarnings("unchecked")
             Iterator<String> it = jsonKeywords.keys(); it.hasNext(); ) {
            String key = it.next();
            String tag = jsonKeywords.getString(key);
            tags.add(tag);
        }
        return tags;
    }

    /**
     * Fallback key for the small image: "image_3x" above density 2 and "image_2x" otherwise.
     */
    private String getImageResource() {
        String name = "image";
        float density = context.getResources().getDisplayMetrics().density;
        if (density > 2.0f)
            name += "_3x";
        else
            name += "_2x";
        return name;
    }

    private String getImageBigResource() {
        String name = "image_big";
        float density = context.getResources().getDisplayMetrics().density;
        if (density > 2.0f)
            name += "_3x";
        else
            name += "_2x";
        return name;
    }

    protected VideoDetail parseVideo(JSONObject response) {
        VideoDetail videoDetail = null;
        try {
            videoDetail = new VideoDetail();
            // nid, created and cid are required: a missing key or non-numeric text throws and
            // aborts the whole video.
            videoDetail.setId(Integer.parseInt(response.getString("nid")));

            // created is in seconds and is scaled to milliseconds.
            videoDetail.setCreatedAt(new Date(Long.parseLong(response.getString("created")) * 1000));
            if (response.has("changed") && !response.isNull("changed"))
                videoDetail.setUpdatedAt(new Date(Long.parseLong(response.getString("changed")) * 1000));

            if (response.has("title") && !response.isNull("title"))
                videoDetail.setTitle(response.getString("title"));
            else
                videoDetail.setTitle("");

            // "content" wins over "description"; whichever is used is trimmed, and an empty string
            // is stored when neither is present.
            if (response.has("content") && !response.isNull("content")) {
                videoDetail.setSubtitle(response.getString("content").trim());
            } else if (response.has("description") && !response.isNull("description")) {
                videoDetail.setSubtitle(response.getString("description").trim());
            } else {
                videoDetail.setSubtitle("");
            }

            if (response.has("sid") && !response.isNull("sid")) {
                // -1 stands for an absent value here and likewise for eid and gp_day below.
                videoDetail.setDurationSeconds(Integer.parseInt(response.getString("sid")));
            } else {
                videoDetail.setDurationSeconds(-1);
            }
            videoDetail.setViewCount(Integer.parseInt(response.getString("cid")));
            if (response.has("eid") && !response.isNull("eid")) {
                videoDetail.setEventId(Integer.parseInt(response.getString("eid")));
            } else {
                videoDetail.setEventId(-1);
            }
            if (response.has("url") && !response.isNull("url")) {
                videoDetail.setThumbnailUrl(response.getString("url"));
            }

            // Small image thumbnails
            String videoListName = getVideoListResource();
            // The density-specific "video_list" key is tried first, and the matching "image" key
            // only when it is absent or null; with neither, the image URL stays unset.
            if (response.has(videoListName) && !response.isNull(videoListName)) {
                videoDetail.setImageUrl(response.getString(videoListName));
            } else {
                // Fall-back to an image
                String imageName = getImageResource();
                if (response.has(imageName) && !response.isNull(imageName)) {
                    videoDetail.setImageUrl(response.getString(imageName));
                }
            }

            // Big image thumbnails
            String videoListBigName = getVideoListBigResource();
            if (response.has(videoListBigName) && !response.isNull(videoListBigName)) {
                videoDetail.setBigImageUrl(response.getString(videoListBigName));
            } else {
                // Fall-back to an image
                String imageBigName = getImageBigResource();
                if (response.has(imageBigName) && !response.isNull(imageBigName)) {
                    videoDetail.setBigImageUrl(response.getString(imageBigName));
                }
            }

            if (response.has("min_role") && !response.isNull("min_role"))
                videoDetail.setMinRole(response.getString("min_role"));

            if (response.has("duration") && !response.isNull("duration"))
                videoDetail.setEpisodeNumber(Integer.parseInt(response.getString("duration")));

            if (response.has("multiscreen") && !response.isNull("multiscreen")) {
                // Featured unless the value text is exactly "0" or "null"; an absent key means not
                // featured.
                videoDetail.setFeatured(!response.getString("multiscreen").equals("0") & !response.getString("multiscreen").equals("null"));
            } else {
                videoDetail.setFeatured(false);
            }

            // Race Day
            if (response.has("gp_day") && !response.isNull("gp_day")) {
                videoDetail.setRank(Integer.parseInt(response.getString("gp_day")));
            } else {
                videoDetail.setRank(-1);
            }

            if (response.has("event_urlname") && !response.isNull("event_urlname"))
                videoDetail.setLanguage(response.getString("event_urlname"));

            if (response.has("session_shortname") && !response.isNull("session_shortname"))
                videoDetail.setRegion(response.getString("session_shortname"));

            // Session name
            if (response.has("session_name") && !response.isNull("session_name"))
                videoDetail.setGenre(response.getString("session_name"));

            // Championship name
            if (response.has("champ_name") && !response.isNull("champ_name"))
                videoDetail.setRating(response.getString("champ_name"));

            // The stored description is also what the offset below is read from, and it defaults
            // to "0" so that the offset is zero.
            if (response.has("timezone") && !response.isNull("timezone"))
                videoDetail.setDescription(response.getString("timezone"));
            else
                videoDetail.setDescription("0");

            long offMillis = 0; // Offset in milliseconds from UTC
            try {
                String timezone = videoDetail.getDescription();
                // A leading "+" is stripped before Long.valueOf; e.g. "+3" gives 3 × 3,600,000 =
                // 10,800,000 ms and "-5" gives -18,000,000. Non-numeric text leaves the offset at
                // 0.
                String off_hours = timezone.startsWith("+") ? timezone.substring(1) : timezone;
                offMillis = Long.valueOf(off_hours) * 60 * 60 * 1000;
            } catch (NumberFormatException e) {
            }

            // session_date is in seconds; it is scaled to milliseconds and shifted back by the
            // offset, the same shift EventsListParser applies to session times.
            if (response.has("session_date") && !response.isNull("session_date"))
                videoDetail.setExpiresAt(new Date(Long.parseLong(response.getString("session_date")) * 1000 - offMillis));

            // Duration as text
            if (response.has("duration_string") && !response.isNull("duration_string"))
                videoDetail.setDurationText(response.getString("duration_string"));

            if (response.has("video_url") && !response.isNull("video_url"))
                videoDetail.setCdnUrl(response.getString("video_url"));

            // View Count
            if (response.has("views") && !response.isNull("views"))
                videoDetail.setViews(response.getInt("views"));
            else
                videoDetail.setViews(0);

            // See if this videoDetail is free
            if (response.has("free") && !response.isNull("free"))
                videoDetail.setPublished((response.getString("free").equals("0")) ? false : true);
            else
                videoDetail.setPublished(false);

            if (response.has("title_short") && !response.isNull("title_short"))
                videoDetail.setCategory(response.getString("title_short"));
            else
                videoDetail.setCategory("");

            if (response.has("vtid") && !response.isNull("vtid"))
                videoDetail.setSortOrder(Integer.parseInt(response.getString("vtid")));

            if (response.has("vtid_name") && !response.isNull("vtid_name"))
                videoDetail.setEmbedCode(response.getString("vtid_name"));

            if (response.has("topcontent_2x") && !response.isNull("topcontent_2x"))
                videoDetail.setTopContentImageUrl(response.getString("topcontent_2x"));

            // "keywords" is read as a JSON object whose values become the tag list; when it is
            // absent or null, the tags are an empty list.
            if (response.has("keywords") && !response.isNull("keywords")) {
                videoDetail.setTags(parseStringArray(response.getJSONObject("keywords")));
            } else {
                videoDetail.setTags(new ArrayList<String>());
            }

        } catch (Throwable t) {
            // Writing "throw" before rethrow satisfies the compiler's flow analysis; rethrow never
            // returns, so the original exception, checked or not, reaches the caller unwrapped.
            throw rethrow(t);
        }
        return videoDetail;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type parameter is erased at runtime, so the caller's T is inferred as an
        // unchecked type while the real exception object is thrown as is.
        throw (T) thrown;
    }
}
