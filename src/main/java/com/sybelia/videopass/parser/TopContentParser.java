/*
 * Turns the top-content JSON reply into a Map whose keys depend on the "topcontent_mode" string,
 * so callers must check the mode before reading any other entry. parseObject chooses the sections
 * for that mode. It sends video lists to parseVideos, the event block to parseEventInfo and the
 * day schedule to parseSchedule, and all three build single videos with the inherited parseVideo.
 * In "gplive_test" mode it also reads event_info and schedule a second time into a
 * SessionTimeline, filled through addSessions and parseStringArray. Any exception on the way is
 * logged and rethrown as a PlatformErrorWithOrigException that carries the cause.
 */
package com.sybelia.videopass.parser;

import android.content.Context;
import android.util.Log;

import com.sybelia.videopass.data.Broadcast;
import com.sybelia.videopass.data.Clip;
import com.sybelia.videopass.data.VideoDetail;
import com.sybelia.videopass.data.ContentGroup;
import com.sybelia.videopass.data.EventSession;
import com.sybelia.videopass.data.SessionTimeline;
import com.sybelia.videopass.sort.IntComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields of its own: all per-reply data lives in locals and in the returned map, and each
 * video entry is built by the VideoParser superclass.
 */
public class TopContentParser extends VideoParser {
    public TopContentParser(Context context) {
        super(context);
    }

    /**
     * Builds the result map section by section. Every section named for a mode is required,
     * because getJSONObject throws JSONException on a missing key, and that aborts the whole parse
     * instead of leaving the entry out. "mostviewed" gives latest_videos, full_races and videos.
     * "pregp" has event_info in place of videos. "postgp" adds full_races_event to the "pregp"
     * set. "gplive" and "gplive_test" add schedule to the "pregp" set instead.
     */
    @Override
    public Object parseObject(int statusCode, Header[] headers, JSONObject json) {
        Map<String, Object> data = new HashMap<String, Object>();

        try {
            // The mode is stored in the map as well, so the caller can tell which of the other
            // keys are present.
            String topcontent_mode = json.getString("topcontent_mode");
            data.put("topcontent_mode", topcontent_mode);
            if (topcontent_mode.equals("mostviewed")) {
                data.put("latest_videos", parseVideos(json.getJSONObject("latest_videos")));
                data.put("full_races", parseVideos(json.getJSONObject("full_races")));
                data.put("videos", parseVideos(json.getJSONObject("videos")));
            } else if (topcontent_mode.equals("pregp")) {
                data.put("latest_videos", parseVideos(json.getJSONObject("latest_videos")));
                data.put("full_races", parseVideos(json.getJSONObject("full_races")));
                data.put("event_info", parseEventInfo(json.getJSONObject("event_info")));
            } else if (topcontent_mode.equals("postgp")) {
                data.put("latest_videos", parseVideos(json.getJSONObject("latest_videos")));
                data.put("full_races", parseVideos(json.getJSONObject("full_races")));
                data.put("event_info", parseEventInfo(json.getJSONObject("event_info")));
                data.put("full_races_event", parseVideos(json.getJSONObject("full_races_event")));
            } else if (topcontent_mode.equals("gplive") || topcontent_mode.equals("gplive_test")) {
                data.put("latest_videos", parseVideos(json.getJSONObject("latest_videos")));
                data.put("full_races", parseVideos(json.getJSONObject("full_races")));
                data.put("event_info", parseEventInfo(json.getJSONObject("event_info")));
                data.put("schedule", parseSchedule(json.getJSONObject("schedule")));
            } else {
                // An unknown mode throws inside the try, so the catch wraps this exception as the
                // cause of a second PlatformErrorWithOrigException.
                Log.e("VIDEOPASS", "Error: unsupported topcontent_mode - " + topcontent_mode);
                throw new PlatformErrorWithOrigException();
            }

            // For "gplive_test", the event_info and schedule objects already parsed above are read
            // again into a SessionTimeline stored under "test". Here eid and cid come through
            // getInt, while parseEventInfo reads them with getString and Integer.parseInt.
            if (topcontent_mode.equals("gplive_test")) {
                JSONObject event_info_json = json.getJSONObject("event_info");

                SessionTimeline event_info = new SessionTimeline();
                event_info.setCode(event_info_json.getString("shortname"));
                event_info.setId(event_info_json.getInt("eid"));
                event_info.setStatus(event_info_json.getInt("cid"));
                event_info.setName(event_info_json.getString("name"));
                event_info.setCircuitFlag(event_info_json.getString("circuit_flag"));
                // The int seconds value is widened to long before the multiply by 1000, so large
                // second counts do not overflow int; 3600 seconds becomes a Date 3,600,000 ms
                // after the epoch.
                event_info.setStartTime(new Date(Long.valueOf(event_info_json.getInt("dateofstart")) * 1000L));
                event_info.setEndTime(new Date(Long.valueOf(event_info_json.getInt("dateofend")) * 1000L));

                JSONObject json_schedule2 = json.getJSONObject("schedule");
                // The timeline's own id is passed along so that addSessions can hand it to
                // addSessionWithLog with each session.
                addSessions(event_info.getId(), json_schedule2, event_info);
                data.put("test", event_info);
            }

        } catch (Exception e) {
            // Any exception from the try block ends here and reaches callers only as
            // PlatformErrorWithOrigException. That includes JSONException for a missing key,
            // NumberFormatException from a numeric field and the exception thrown for an unknown
            // mode.
            Log.e("VIDEOPASS", "Error parsing Season data: " + e.getMessage());
            PlatformErrorWithOrigException plate = new PlatformErrorWithOrigException();
            plate.setThrowable(e);
            throw plate;
        }

        return data;
    }

    /**
     * Returns the entries of an object keyed by integers, ordered by the numeric value of each key
     * through IntComparator instead of by JSON key order, each entry built by parseVideo. If any
     * key is not an integer once a leading underscore is removed, the NumberFormatException is
     * caught and the entries are read in the object's own key order instead. An empty object gives
     * an empty list.
     */
    private ArrayList<VideoDetail> parseVideos(JSONObject json_videos) throws JSONException {
        ArrayList<VideoDetail> list = new ArrayList<VideoDetail>();

        try {
            Iterator<String> iter = json_videos.keys();

            // keys are numeric, optionally prefixed with an underscore
            ArrayList<Integer> list_keys = new ArrayList<Integer>();
            // Parallel to list_keys: position n records whether key n carried the underscore, so
            // the exact key string can be rebuilt after sorting.
            ArrayList<Boolean> list_hasUnderscore = new ArrayList<Boolean>();
            while (iter.hasNext()) {
                String key = iter.next();
                Integer key_int;
                // An empty key makes charAt throw StringIndexOutOfBoundsException, which this
                // method does not catch, so it ends the whole parse in parseObject.
                if (key.charAt(0) == '_') {
                    key_int = Integer.parseInt(key.substring(1));
                    list_hasUnderscore.add(true);
                } else {
                    key_int = Integer.parseInt(key);
                    list_hasUnderscore.add(false);
                }

                list_keys.add(key_int);
            }

            // Snapshot of the keys in their pre-sort positions, which are the positions that index
            // list_hasUnderscore.
            ArrayList<Integer> originalOrder = new ArrayList<Integer>(list_keys);
            Collections.sort(list_keys, new IntComparator());

            for (int i = 0; i < list_keys.size(); i++) {
                // the key this index came from keeps its own '_' prefix flag
                int origin = originalOrder.indexOf(list_keys.get(i));
                // Clearing the matched slot sends a repeated value to its next original position.
                // Keys "5" and "_5" both give 5: the first indexOf finds the earlier slot and
                // nulls it, the second finds the other one, so both entries are read.
                originalOrder.set(origin, null);
                JSONObject json_entry;
                // Example: keys "_3" and "1" give list_keys [3, 1] and flags [true, false].
                // Wherever 3 lands after sorting, indexOf gives origin 0, its flag is true, and
                // the entry is fetched as "_3".
                if (list_hasUnderscore.get(origin)) {
                    json_entry = json_videos.getJSONObject("_" + list_keys.get(i));
                } else {
                    json_entry = json_videos.getJSONObject("" + list_keys.get(i));
                }

                VideoDetail entry = parseVideo(json_entry);

                list.add(entry);
            }

        } catch (NumberFormatException nfex) {
            // non-numeric keys: keep the JSON order
            Iterator<String> iter = json_videos.keys();

            // Fallback for keys such as "abc": there is no sorting, and entries follow the
            // object's key iteration order.
            while (iter.hasNext()) {
                JSONObject json_entry = json_videos.getJSONObject(iter.next());

                VideoDetail entry = parseVideo(json_entry);

                list.add(entry);
            }
        }

        return list;
    }

    /**
     * Maps the event_info object onto a Broadcast, each JSON field going to the setter chosen
     * here, e.g. "cid" to setDurationSeconds and "eid" to setPosition. current_champ,
     * current_event, current_topcontent, cid, eid and media.background.topcontent_2x_filepath are
     * required and throw when missing. cleantitle, title, shortname and champ_name fall back to
     * "". circuit_flag, the two dates, trsid and test_url are set only when present.
     */
    private Broadcast parseEventInfo(JSONObject json_event_info) throws JSONException {
        Broadcast entry = new Broadcast();

        entry.setIndex(Integer.parseInt(json_event_info.getString("current_champ")));
        entry.setYear(Integer.parseInt(json_event_info.getString("current_event")));
        entry.setName(json_event_info.getString("current_topcontent"));

        // has() is true for a key that holds JSON null, so isNull is checked too, and both absent
        // and null give "".
        if (json_event_info.has("cleantitle") && !json_event_info.isNull("cleantitle")) {
            entry.setSlug(json_event_info.getString("cleantitle"));
        } else {
            entry.setSlug("");
        }

        if (json_event_info.has("title") && !json_event_info.isNull("title")) {
            entry.setDescription(json_event_info.getString("title"));
        } else {
            entry.setDescription("");
        }

        if (json_event_info.has("shortname") && !json_event_info.isNull("shortname")) {
            entry.setThumbnail(json_event_info.getString("shortname"));
        } else {
            entry.setThumbnail("");
        }

        if (json_event_info.has("circuit_flag") && !json_event_info.isNull("circuit_flag")) {
            entry.setShareUrl(json_event_info.getString("circuit_flag"));
        }

        if (json_event_info.has("dateofstart") && !json_event_info.isNull("dateofstart")) {
            // The string holds seconds; Long.parseLong makes the multiply run in long, so "86400"
            // becomes a Date 86,400,000 ms after the epoch.
            entry.setPublishDate(new Date(Long.parseLong(json_event_info.getString("dateofstart")) * 1000));
        }

        if (json_event_info.has("dateofend") && !json_event_info.isNull("dateofend")) {
            entry.setExpiryDate(new Date(Long.parseLong(json_event_info.getString("dateofend")) * 1000));
        }

        if (json_event_info.has("champ_name") && !json_event_info.isNull("champ_name")) {
            entry.setLanguage(json_event_info.getString("champ_name"));
        } else {
            entry.setLanguage("");
        }

        entry.setDurationSeconds(Integer.parseInt(json_event_info.getString("cid")));

        if (json_event_info.has("trsid") && !json_event_info.isNull("trsid")) {
            entry.setViewCount(Integer.parseInt(json_event_info.getString("trsid")));
        }

        entry.setPosition(Integer.parseInt(json_event_info.getString("eid")));

        if (json_event_info.has("test_url") && !json_event_info.isNull("test_url")) {
            entry.setCategory(json_event_info.getString("test_url"));
        }

        // The media, background and videos objects are all required, and a missing one throws
        // JSONException.
        JSONObject json_media = json_event_info.getJSONObject("media");

        JSONObject json_background = json_media.getJSONObject("background");

        entry.setImageUrl(json_background.getString("topcontent_2x_filepath"));

        JSONObject json_videos = json_media.getJSONObject("videos");

        ArrayList<VideoDetail> videos = new ArrayList<VideoDetail>();

        // Same numeric-key ordering as parseVideos, but without the NumberFormatException
        // fallback: a non-numeric key here aborts the parse through parseObject's catch.
        Iterator<String> iter = json_videos.keys();
        ArrayList<Integer> list_keys = new ArrayList<Integer>();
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

        ArrayList<Integer> originalOrder = new ArrayList<Integer>(list_keys);
        Collections.sort(list_keys, new IntComparator());

        for (int i = 0; i < list_keys.size(); i++) {
            // the key this index came from keeps its own '_' prefix flag
            int origin = originalOrder.indexOf(list_keys.get(i));
            // Nulled for the same reason as in parseVideos, so a value shared by a plain key and
            // an underscored key reaches both slots in turn.
            originalOrder.set(origin, null);
            JSONObject json_video;
            if (list_hasUnderscore.get(origin)) {
                json_video = json_videos.getJSONObject("_" + list_keys.get(i));
            } else {
                json_video = json_videos.getJSONObject("" + list_keys.get(i));
            }

            videos.add(parseVideo(json_video));
        }

        // The ordered media videos become the Broadcast's chapters.
        entry.setChapters(videos);

        return entry;
    }

    /**
     * Builds one ContentGroup per day object in the schedule. Days whose day_name is "PreEvent"
     * are dropped, and so are days left with no sessions once "PRESS" sessions are removed.
     * Sessions within a day are sorted by publishedAt, and days by the publishedAt of their first
     * session, so the result does not depend on JSON key order.
     */
    private ArrayList<ContentGroup> parseSchedule(JSONObject json_schedule) throws JSONException {
        ArrayList<ContentGroup> list = new ArrayList<ContentGroup>();
        Iterator<String> iter = json_schedule.keys();

        while (iter.hasNext()) {
            ContentGroup group = new ContentGroup();

            JSONObject json_group = json_schedule.getJSONObject(iter.next());
            // A day without day_name is kept, and its category stays unset.
            if (json_group.has("day_name") && !json_group.isNull("day_name")) {
                group.setCategory(json_group.getString("day_name"));
                if (group.getCategory().equals("PreEvent")) {
                    continue;
                }
            }

            ArrayList<Clip> group_items = new ArrayList<Clip>();
            JSONObject json_group_items = json_group.getJSONObject("sessions");
            Iterator<String> iter2 = json_group_items.keys();
            while (iter2.hasNext()) {
                JSONObject json_group_item = json_group_items.getJSONObject(iter2.next());

                Clip session = parseScheduleSession(json_group_item);
                // parseScheduleSession returns null for "PRESS" sessions, so they are left out
                // here.
                if (session != null) {
                    group_items.add(session);
                }
            }
            // Skipping empty days is also what lets ScheduleDayComparator call getItems().get(0)
            // on every group in the list.
            if (group_items.size() == 0) {
                continue;
            }

            // The comparator calls compareTo on getPublishedAt, and parseScheduleSession sets
            // publishedAt only when start_time is present.
            Collections.sort(group_items, new SessionNameComparator());

            group.setItems(group_items);

            if (json_group.has("report_url") && !json_group.isNull("report_url")) {
                group.setName(json_group.getString("report_url"));
            }
            if (json_group.has("gmt") && !json_group.isNull("gmt")) {
                group.setDescription(json_group.getString("gmt"));
            } else {
                // Without a gmt value, the day description falls back to the literal "GMT".
                group.setDescription("GMT");
            }

            // "current" is required; any nonzero value marks the day active, so 1 gives true and 0
            // gives false.
            group.setActive(json_group.getInt("current") != 0);

            list.add(group);
        }

        Collections.sort(list, new ScheduleDayComparator());

        return list;
    }

    /**
     * Orders sessions by publishedAt, the start time already shifted by the gmt offset, not by any
     * name.
     */
    private class SessionNameComparator implements Comparator<Clip> {
        @Override
        public int compare(Clip session1, Clip session2) {
            return session1.getPublishedAt().compareTo(session2.getPublishedAt());
        }
    }

    /**
     * Orders days by their first session's publishedAt. Because parseSchedule sorts each day's
     * items first, that is the lowest publishedAt of the day.
     */
    private class ScheduleDayComparator implements Comparator<ContentGroup> {
        @Override
        public int compare(ContentGroup cg1, ContentGroup cg2) {
            return cg1.getItems().get(0).getPublishedAt()
                    .compareTo(cg2.getItems().get(0).getPublishedAt());
        }
    }

    /**
     * Maps one schedule session object onto a Clip, or returns null when shortname is "PRESS".
     * ssid, live, gp_day, champ_id and shortname are read before that check, so even a "PRESS"
     * session missing one of them throws. The timestamps are converted from seconds and shifted by
     * the gmt hour offset before they are stored.
     */
    private Clip parseScheduleSession(JSONObject json_schedule_session) throws JSONException {
        Clip session = new Clip();

        session.setId(Integer.parseInt(json_schedule_session.getString("ssid")));

        session.setLive(json_schedule_session.getInt("live") != 0);

        if (json_schedule_session.has("live_timing") && !json_schedule_session.isNull("live_timing")) {
            session.setTitle(json_schedule_session.getString("live_timing"));
        }

        if (json_schedule_session.has("live_video") && !json_schedule_session.isNull("live_video")) {
            session.setUrl(json_schedule_session.getString("live_video"));
        }

        session.setDuration(Integer.parseInt(json_schedule_session.getString("gp_day")));

        if (json_schedule_session.has("champ") && !json_schedule_session.isNull("champ")) {
            session.setThumbnail(json_schedule_session.getString("champ"));
        }

        session.setSequence(Integer.parseInt(json_schedule_session.getString("champ_id")));
        session.setDescription(json_schedule_session.getString("shortname"));

        if (session.getDescription().equals("PRESS")) {   // ignore Press sessions
            return null;
        }

        if (json_schedule_session.has("description") && !json_schedule_session.isNull("description")) {
            session.setCategory(json_schedule_session.getString("description"));
        } else {
            session.setCategory("");
        }

        if (json_schedule_session.has("kind") && !json_schedule_session.isNull("kind")) {
            session.setEpisode(Integer.parseInt(json_schedule_session.getString("kind")));
        }

        // An empty trsid is skipped as well, since Integer.parseInt("") would throw
        // NumberFormatException.
        if (json_schedule_session.has("trsid") && !json_schedule_session.isNull("trsid") && !json_schedule_session.getString("trsid").equals("")) {
            session.setSeason(Integer.parseInt(json_schedule_session.getString("trsid")));
        }

        if (json_schedule_session.has("gmt") && !json_schedule_session.isNull("gmt")) {
            session.setMediaId(json_schedule_session.getString("gmt"));
        } else {
            // Without gmt the offset is "0", so the timestamps are left unshifted.
            session.setMediaId("0");
        }

        // GMT offset in hours, turned into milliseconds
        long multiplier = 0;
        try {
            // setMediaId keeps the raw text with any leading "+"; only this local copy is
            // stripped.
            String multiplierStr = session.getMediaId();
            if (multiplierStr.startsWith("+")) {
                multiplierStr = multiplierStr.substring(1);
            }

            // A value that still does not parse as a whole number, such as "5.5", falls into the
            // empty catch and leaves the offset at 0.
            multiplier = Long.valueOf(multiplierStr);
        } catch (NumberFormatException nfe) {
        }

        // Hours to milliseconds: "+2" gives 2 × 3600 × 1000 = 7,200,000.
        multiplier = multiplier * 3600 * 1000;

        if (json_schedule_session.has("start_time") && !json_schedule_session.isNull("start_time")) {
            // The offset is subtracted. With gmt "+2" and start_time "10800" the Date is
            // 10,800,000 − 7,200,000 = 3,600,000 ms, and a negative offset such as "-3" adds
            // 10,800,000 instead.
            session.setPublishedAt(new Date(Long.parseLong(json_schedule_session.getString("start_time")) * 1000 - multiplier));
        }

        if (json_schedule_session.has("c_start_time") && !json_schedule_session.isNull("c_start_time")) {
            session.setExpiresAt(new Date(Long.parseLong(json_schedule_session.getString("c_start_time")) * 1000 - multiplier));
        }

        if (json_schedule_session.has("end_time") && !json_schedule_session.isNull("end_time")) {
            session.setScheduledAt(new Date(Long.parseLong(json_schedule_session.getString("end_time")) * 1000 - multiplier));
        }

        // The ISO text forms are stored exactly as given, without the gmt shift.
        if (json_schedule_session.has("start_time_iso") && !json_schedule_session.isNull("start_time_iso")) {
            session.setKeywords(json_schedule_session.getString("start_time_iso"));
        }

        if (json_schedule_session.has("c_start_time_iso") && !json_schedule_session.isNull("c_start_time_iso")) {
            session.setSlug(json_schedule_session.getString("c_start_time_iso"));
        }

        if (json_schedule_session.has("end_time_iso") && !json_schedule_session.isNull("end_time_iso")) {
            session.setRating(json_schedule_session.getString("end_time_iso"));
        }

        if (json_schedule_session.has("situation") && !json_schedule_session.isNull("situation")) {
            session.setPriority(Integer.parseInt(json_schedule_session.getString("situation")));
        }

        if (json_schedule_session.has("session_situation") && !json_schedule_session.isNull("session_situation")) {
            session.setOrder(Integer.parseInt(json_schedule_session.getString("session_situation")));
        }

        if (json_schedule_session.has("results_url") && !json_schedule_session.isNull("results_url")) {
            session.setImageUrl(json_schedule_session.getString("results_url"));
        }

        return session;
    }

    /**
     * Walks the schedule like parseSchedule and skips "PreEvent" days. Each session becomes an
     * EventSession through parseStringArray and goes straight into event_info through
     * addSessionWithLog, tagged with topcontent_id. Sessions are added in JSON key order without
     * sorting, and "PRESS" sessions (null) are not added.
     */
    private void addSessions(int topcontent_id, JSONObject json_schedule, SessionTimeline event_info) throws JSONException {
        Iterator<String> iter = json_schedule.keys();

        while (iter.hasNext()) {
            ContentGroup group = new ContentGroup();
            JSONObject json_group = json_schedule.getJSONObject(iter.next());

            // The ContentGroup here only holds day_name for this check.
            if (json_group.has("day_name") && !json_group.isNull("day_name")) {
                group.setCategory(json_group.getString("day_name"));
                if (group.getCategory().equals("PreEvent")) {
                    continue;
                }
            }

            ArrayList<Clip> group_items = new ArrayList<Clip>();
            JSONObject json_group_items = json_group.getJSONObject("sessions");
            Iterator<String> iter2 = json_group_items.keys();
            while (iter2.hasNext()) {
                JSONObject json_group_item = json_group_items.getJSONObject(iter2.next());

                EventSession session = parseStringArray(json_group_item);
                if (session != null) {
                    event_info.addSessionWithLog(topcontent_id, session);
                }
            }
            if (group_items.size() == 0) {
                continue;
            }
        }
    }

    /**
     * Builds an EventSession from one session object and returns null for shortname "PRESS". It
     * reads ssid, live and champ_id first, so those keys must be present even for such a session.
     * ssid and gp_day are read with getInt, while live and champ_id go through getString and
     * Integer.parseInt.
     */
    private EventSession parseStringArray(JSONObject json_array_entry) throws JSONException {
        int id = json_array_entry.getInt("ssid");
        boolean isLive = Integer.parseInt(json_array_entry.getString("live")) != 0;
        int groupIndex = Integer.parseInt(json_array_entry.getString("champ_id"));
        String description = json_array_entry.getString("shortname");
        if (description.equals("PRESS")) {
            return null;
        }

        String mediaId = null;
        if (json_array_entry.has("gmt") && !json_array_entry.isNull("gmt")) {
            mediaId = json_array_entry.getString("gmt");
        } else {
            // A missing gmt becomes "0", which gives no shift.
            mediaId = String.valueOf(0);
        }

        // GMT offset in hours, turned into milliseconds
        long multiplier = 0;
        try {
            // Unlike in parseScheduleSession, the stripped string itself goes into the
            // EventSession, so "+2" is stored as "2".
            if (mediaId.startsWith("+")) {
                mediaId = mediaId.substring(1);
            }

            multiplier = Long.valueOf(mediaId);
        } catch (NumberFormatException nfe) {
        }

        multiplier = multiplier * 3600 * 1000;

        // The start falls back from start_time to c_start_time, and to the current time when
        // neither is present; the end uses end_time or else the current time.
        Date startTime = new Date();
        if (json_array_entry.has("start_time") && !json_array_entry.isNull("start_time")) {
            startTime = new Date(Long.parseLong(json_array_entry.getString("start_time")) * 1000 - multiplier);
        } else if (json_array_entry.has("c_start_time") && !json_array_entry.isNull("c_start_time")) {
            startTime = new Date(Long.parseLong(json_array_entry.getString("c_start_time")) * 1000 - multiplier);
        }

        Date endTime = new Date();
        if (json_array_entry.has("end_time") && !json_array_entry.isNull("end_time")) {
            endTime = new Date(Long.parseLong(json_array_entry.getString("end_time")) * 1000 - multiplier);
        }

        int gpDay = json_array_entry.getInt("gp_day");

        // shortname is passed twice along with the stripped gmt text, and the -1, false and null
        // arguments are the same for every session built here.
        EventSession entry = new EventSession(id, startTime, endTime, description, description, mediaId, -1, false, false, isLive, groupIndex, -1, null, null, gpDay);

        return entry;
    }
}
