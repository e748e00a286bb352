/*
 * Collects an event's descriptive fields together with its sessions. addEntry and
 * addSessionWithLog index each session in two ways at once: a table keyed by the caller's day
 * number and then by session code, and four lists, one per day index 0 to 3, kept sorted by start
 * time. Each add also keeps the earliest start seen and raises per-day live and finished flags,
 * which isLiveSession, hasLiveSessions and getEntriesForDay read back. addEntry derives the day
 * index from dates, so setTimezone and setStartReference need to run before it; addSessionWithLog
 * takes the index from the session's day number instead. markStarted and markFinished set separate
 * started and complete flags for ids 1 to 3.
 */
package com.sybelia.videopass.data;

import android.annotation.SuppressLint;
import android.util.Log;
import android.util.SparseBooleanArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

public class SessionTimeline {
    private int id;
    private String name;
    private String code;
    private Date startTime;
    private Date endTime;
    private int position;
    private String location;
    private String circuitFlag;
    private String trackName;
    private String summary;
    private String eventImage;
    private String timezone;
    private String countryName;
    private int status;
    private Date practiceStart;
    private Date practiceEnd;
    private int sessionCount;
    /**
     * Both arrays are keyed by day index; the constructor seeds keys 0 to 3 with false, and the
     * add methods only ever change an entry to true, never back.
     */
    private SparseBooleanArray liveSessions = new SparseBooleanArray();
    private SparseBooleanArray finishedSessions = new SparseBooleanArray();

    /**
     * Only ids 1 to 3 map to these flags; markStarted and markFinished ignore any other id.
     */
    private boolean session3Started = false;
    private boolean session2Started = false;
    private boolean session1Started = false;

    private boolean session3Complete;
    private boolean session2Complete;
    private boolean session1Complete;

    /**
     * The outer key is the day number the caller passes and the inner key is the session code, so
     * a second session with the same code on the same day replaces the first in this table while
     * both stay in the sorted list.
     */
    private Hashtable<Integer, Hashtable<String, EventSession>> entriesByDay = new Hashtable<>();
    /**
     * The constructor creates four lists; a day index outside 0 to 3 makes get throw
     * IndexOutOfBoundsException when adding or reading.
     */
    private ArrayList<ArrayList<EventSession>> entriesPerDay = new ArrayList<>();
    private Date startReference;
    private Date endReference;
    private Date earliestSession;

    public SessionTimeline() {
        this.liveSessions.put(0, false);
        this.liveSessions.put(1, false);
        this.liveSessions.put(2, false);
        this.liveSessions.put(3, false);
        this.finishedSessions.put(0, false);
        this.finishedSessions.put(1, false);
        this.finishedSessions.put(2, false);
        this.finishedSessions.put(3, false);
        // These extreme defaults hold until setStartReference and setEndReference replace them;
        // addEntry uses startReference as day zero, so it must be set first for a meaningful
        // index.
        this.startReference = new Date(Long.MAX_VALUE);
        this.endReference = new Date(0L);
        this.entriesPerDay.add(new ArrayList());
        this.entriesPerDay.add(new ArrayList());
        this.entriesPerDay.add(new ArrayList());
        this.entriesPerDay.add(new ArrayList());
    }

    public int getId() {
        return this.id;
    }

    /**
     * Looks up a session by code for the given day and returns null when the code is absent; when
     * the day has no table yet, an empty one is created and stored, so even a miss adds a key to
     * entriesByDay.
     */
    public EventSession getEntry(int day, String dayLabel) {
        Hashtable<String, EventSession> map = this.entriesByDay.get(day);
        if(map == null) {
            map = new Hashtable<>();
            this.entriesByDay.put(day, map);
        }

        return map.get(dayLabel);
    }

    public void setId(int id) {
        this.id = id;
    }

    @SuppressLint({"SimpleDateFormat"})
    public void addEntry(int day, EventSession session) {
        Hashtable<String, EventSession> map = this.entriesByDay.get(day);
        if(map == null) {
            map = new Hashtable<>();
            this.entriesByDay.put(day, map);
        }

        map.put(session.getCode(), session);
        // Keeps a private copy of the earliest start and writes later, earlier starts into that
        // copy with setTime, so the session's own Date object is never held here.
        if(this.earliestSession != null) {
            if(this.earliestSession.after(session.getStartTime())) {
                this.earliestSession.setTime(session.getStartTime().getTime());
            }
        } else {
            this.earliestSession = new Date(session.getStartTime().getTime());
        }

        // A missing timezone is treated as offset 0 and written back into the field, so after the
        // first add getTimezone returns "0" rather than null.
        if(this.timezone == null) {
            this.timezone = String.valueOf(0);
        }

        // The timezone string must parse as a whole number of hours, otherwise Integer.valueOf
        // throws NumberFormatException; "-5" gives the zone GMT-05:00 and "2" gives GMT+02:00, and
        // Locale.US keeps the padded digits ASCII.
        int offset = Integer.valueOf(this.timezone).intValue();
        String tzIdStr = "GMT" + (offset < 0?"-":"+") + String.format(Locale.US, "%02d", Math.abs(offset)) + ":00";
        // Uppercase DD is day of year, not day of month, so both dates become day-of-year numbers
        // in the event's zone.
        SimpleDateFormat sdf = new SimpleDateFormat("DD");
        sdf.setTimeZone(TimeZone.getTimeZone(tzIdStr));
        // day index: difference in day of year between the session and the start reference
        int diffDay = Integer.valueOf(sdf.format(session.getStartTime())).intValue() - Integer.valueOf(sdf.format(this.startReference)).intValue();
        // Example: with the start reference on day 120 and a session on day 122 in that zone, the
        // index is 2; a session before the start reference, or more than three days after it,
        // falls outside the four lists, and get throws.
        ArrayList entries = this.entriesPerDay.get(diffDay);
        entries.add(session);
        // Re-sorting after each insert keeps the day's list in ascending start-time order;
        // sessions with equal start times keep their insertion order because Collections.sort is
        // stable.
        Collections.sort(entries, new SessionTimeline.StartTimeComparator());
        // A session counts as live only when it has started and is not finished; any nonzero
        // status flags the day finished, even if the same day is also live.
        if(!session.isFinished() && session.isStarted()) {
            this.liveSessions.put(diffDay, true);
        }

        if(session.getStatus() != 0) {
            this.finishedSessions.put(diffDay, true);
        }

    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public int getPosition() {
        return this.position;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @SuppressLint({"SimpleDateFormat"})
    public void addSessionWithLog(int day, EventSession session) {
        Hashtable<String, EventSession> map = this.entriesByDay.get(day);
        if(map == null) {
            map = new Hashtable<>();
            this.entriesByDay.put(day, map);
        }
        // Numbered Info logs under the tag addSession show how far each call got; apart from how
        // the day index is found, this method updates the same state as addEntry.
        Log.i("addSession","1");
        map.put(session.getCode(), session);
        if(this.earliestSession != null) {
            if(this.earliestSession.after(session.getStartTime())) {
                this.earliestSession.setTime(session.getStartTime().getTime());
            }
        } else {
            this.earliestSession = new Date(session.getStartTime().getTime());
        }
        Log.i("addSession","2");
        if(this.timezone == null) {
            this.timezone = String.valueOf(0);
        }

        int offset = Integer.valueOf(this.timezone).intValue();
        String tzIdStr = "GMT" + (offset < 0?"-":"+") + String.format(Locale.US, "%02d", Math.abs(offset)) + ":00";
        Log.i("addSession","3");
        SimpleDateFormat sdf = new SimpleDateFormat("DD");
        sdf.setTimeZone(TimeZone.getTimeZone(tzIdStr));
        Log.i("addSession","3.1");
        // day index taken from the session's own (1-based) day number
        int diffDay = session.getDay()-1;
        Log.i("addSession","3.2");
        // Day 1 gives index 0; a day number below 1 or above 4 falls outside the four lists, and
        // get throws IndexOutOfBoundsException.
        ArrayList entries = this.entriesPerDay.get(diffDay);
        Log.i("addSession","3.3");
        entries.add(session);
        Log.i("addSession","3.4");
        Collections.sort(entries, new SessionTimeline.StartTimeComparator());
        Log.i("addSession","3.5");
        if(!session.isFinished() && session.isStarted()) {
            this.liveSessions.put(diffDay, true);
        }

        if(session.getStatus() != 0) {
            this.finishedSessions.put(diffDay, true);
        }
        Log.i("addSession","4");

    }

    public String getName() {
        return this.name;
    }

    public void setStartReference(Date startReference) {
        this.startReference = startReference;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCode() {
        return this.code;
    }

    public void setEndReference(Date endReference) {
        this.endReference = endReference;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setSessionCount(int sessionCount) {
        this.sessionCount = sessionCount;
    }

    public Date getStartTime() {
        return this.startTime;
    }

    public void setPracticeStart(Date practiceStart) {
        this.practiceStart = practiceStart;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * Any id other than 1, 2 or 3 is ignored, and the flags are only ever set, never cleared.
     */
    public void markStarted(int sessionId) {
        if(sessionId == 3) {
            this.session3Started = true;
        } else if(sessionId == 2) {
            this.session2Started = true;
        } else if(sessionId == 1) {
            this.session1Started = true;
        }

    }

    public Date getEndTime() {
        return this.endTime;
    }

    /** Whether markStarted recorded the championship (1 to 3). */
    public boolean hasCategory(int championshipId) {
        return championshipId == 3 ? this.session3Started : championshipId == 2 ? this.session2Started
                : championshipId == 1 && this.session1Started;
    }

    public void setPracticeEnd(Date practiceEnd) {
        this.practiceEnd = practiceEnd;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Follows the same id rule as markStarted and sets the matching complete flag.
     */
    public void markFinished(int sessionId) {
        if(sessionId == 3) {
            this.session3Complete = true;
        } else if(sessionId == 2) {
            this.session2Complete = true;
        } else if(sessionId == 1) {
            this.session1Complete = true;
        }

    }

    public Date getStartReference() {
        return this.startReference;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    /**
     * Returns the stored list itself, already sorted by start time, so a caller that modifies it
     * changes the timeline; the index must be 0 to 3.
     */
    public ArrayList<EventSession> getEntriesForDay(int day) {
        return this.entriesPerDay.get(day);
    }

    public Date getEndReference() {
        return this.endReference;
    }

    public void setCircuitFlag(String circuitFlag) {
        this.circuitFlag = circuitFlag;
    }

    /**
     * Prefers a session coded RAC2 and falls back to RAC only when RAC2 is absent, so an
     * unfinished RAC2 reports false even if RAC has finished. Returns false when neither exists
     * and, through getEntry, may create an empty table for the day.
     */
    public boolean isRaceEnded(int day) {
        boolean finished = false;
        EventSession session = this.getEntry(day, "RAC2");
        if(session != null) {
            finished = session.isFinished();
        } else {
            session = this.getEntry(day, "RAC");
            if(session != null) {
                finished = session.isFinished();
            }
        }

        return finished;
    }

    public Date getPracticeStart() {
        return this.practiceStart;
    }

    public void setEventImage(String eventImage) {
        this.eventImage = eventImage;
    }

    /**
     * The constructor seeds keys 0 to 3, and SparseBooleanArray.get returns false for any other
     * key.
     */
    public boolean isLiveSession(int day) {
        return this.liveSessions.get(day);
    }

    public Date getPracticeEnd() {
        return this.practiceEnd;
    }

    public String getTrackName() {
        return this.trackName;
    }

    public String getTimezone() {
        return this.timezone;
    }

    public String getCountryName() {
        return this.countryName;
    }

    public String getCircuitFlag() {
        return this.circuitFlag;
    }

    public String getEventImage() {
        return this.eventImage;
    }

    /**
     * True when any of the four day indexes has been flagged live by an add.
     */
    public boolean hasLiveSessions() {
        return this.isLiveSession(0) || this.isLiveSession(1) || this.isLiveSession(2) || this.isLiveSession(3);
    }

    /**
     * Raw comparator that sorts the entriesPerDay lists; it casts both arguments to EventSession
     * and orders them by ascending start time, so a null start time throws NullPointerException
     * inside the sort.
     */
    private class StartTimeComparator implements Comparator {
        private StartTimeComparator() {
        }

        @Override
        public int compare(Object first, Object second) {
            return this.compareStartTimes((EventSession)first, (EventSession)second);
        }

        public int compareStartTimes(EventSession first, EventSession second) {
            return first.getStartTime().compareTo(second.getStartTime());
        }
    }
}
