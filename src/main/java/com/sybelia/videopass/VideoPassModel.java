/*
 * Holds the app's shared state in one lazily created instance. Each fetch method builds a URL on
 * the content or account host, pairs a response parser with a private ResultCallback that stores
 * the parsed result in a field, and starts the request through one shared HTTP client, passing the
 * caller's listener to the response handler. Getters read those fields, so each returns null or
 * the earlier value until its fetch has completed. Some calls need earlier ones: category and
 * event filters read per-season maps filled by fetchVideoFilter, grand-prix lookups read the list
 * from fetchEventsList, and findGrandPrix reads the mode set by fetchTopContent. Reminders,
 * starred ids, the no-spoiler flag and the remember flag live in private shared preferences,
 * either as a count plus indexed entries or as single booleans.
 */
package com.sybelia.videopass;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;

import com.fenlenex.extendedandroidasynchttp.CompletionListener;
import com.fenlenex.extendedandroidasynchttp.ExtendedHttpClient;
import com.fenlenex.extendedandroidasynchttp.ParsingResponseHandler;
import com.fenlenex.extendedandroidasynchttp.ResultCallback;
import com.fenlenex.extendedandroidasynchttp.StringResponseParser;
import com.fenlenex.extendedandroidasynchttp.TextResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sybelia.videopass.data.MediaInfo;
import com.sybelia.videopass.data.Content;
import com.sybelia.videopass.data.EventDetail;
import com.sybelia.videopass.data.Broadcast;
import com.sybelia.videopass.data.SessionTimeline;
import com.sybelia.videopass.data.Token;
import com.sybelia.videopass.data.EventSession;
import com.sybelia.videopass.data.ContentGroup;
import com.sybelia.videopass.data.ScheduledVideo;
import com.sybelia.videopass.data.Session;
import com.sybelia.videopass.data.User;
import com.sybelia.videopass.data.ChannelInfo;
import com.sybelia.videopass.data.VideoDetail;
import com.sybelia.videopass.data.Section;
import com.sybelia.videopass.data.Platform;
import com.sybelia.videopass.data.PlatformConfig;
import com.sybelia.videopass.data.Playlist;
import com.sybelia.videopass.data.Stream;
import com.sybelia.videopass.data.Weather;
import com.sybelia.videopass.parser.FavoritesAddParser;
import com.sybelia.videopass.parser.BestOfParser;
import com.sybelia.videopass.parser.CheckSessionParser;
import com.sybelia.videopass.parser.EventsListParser;
import com.sybelia.videopass.parser.EventsParser;
import com.sybelia.videopass.parser.FacebookLoginParser;
import com.sybelia.videopass.parser.FavoritesListParser;
import com.sybelia.videopass.parser.ForgotPasswordParser;
import com.sybelia.videopass.parser.LiveVideoParser;
import com.sybelia.videopass.parser.LoginParser;
import com.sybelia.videopass.parser.NoSpoilerParser;
import com.sybelia.videopass.parser.FavoritesRemoveParser;
import com.sybelia.videopass.parser.VideoFilterParser;
import com.sybelia.videopass.parser.SeasonVideosParser;
import com.sybelia.videopass.parser.TopContentParser;
import com.sybelia.videopass.parser.ShowsParser;
import com.sybelia.videopass.parser.UpdateNeededParser;
import com.sybelia.videopass.parser.VideoRequestParser;
import com.sybelia.videopass.parser.VideosAllParser;
import com.sybelia.videopass.parser.VideosTagsParser;
import com.sybelia.videopass.parser.WeatherResponseParser;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPassModel {
	
	private String tag = VideoPassModel.class.getSimpleName();
	
	/**
	 * The single shared model, created on the first getInstance call and returned by every later
	 * call.
	 */
	private static VideoPassModel instance;
	/**
	 * One client serves every request, so the cookie store from useClient, the user agent from
	 * setUserAgentSuffix and the timeout apply to all calls, and cancelRequests can stop them per
	 * context.
	 */
	private ExtendedHttpClient client;
	
	/**
	 * Fixed keys 3, 2 and 1 mapped to their display names; GrandPrixListHandler walks these keys
	 * to pick a grand prix per category.
	 */
	private static final Map<Integer, String> categoryNames;
	/**
	 * Season years as strings, newest first, built by UpdateCheckHandler; null until an update
	 * check has completed.
	 */
	private ArrayList<String> years;
	private ArrayList<String> starredIds;
	/**
	 * Keys in the form built by reminderKey, mirrored in preferences by saveReminders and
	 * loadReminders.
	 */
	private ArrayList<String> reminderIds;
	/**
	 * Event details keyed by session number, added one at a time by EventDetailHandler.
	 */
	private SparseArray<EventDetail> detailsById;
	private boolean updateNeeded;
	private boolean updateRecommended;
	private int latestYear;
	private User session; 
	private ArrayList<VideoDetail> favorites;
	private ArrayList<Content> contents;
	private ArrayList<Content> taggedContents;
	/**
	 * The init_time value of the last clips response, replaced by every fetchClip result.
	 */
	private int initTime;
	private ArrayList<Session> events;
	private ArrayList<Section> shows;
	private boolean isLive;
	private PlatformConfig liveData;
	private PlatformConfig demandData;
	/**
	 * Live feed name to thumbnail token, rebuilt whole by each fetchLiveStream result.
	 */
	private HashMap<String, Token> contentMap;
	private boolean noSpoiler;
	/**
	 * The no-spoiler result exactly as NoSpoilerParser returns it, replaced whole by each
	 * fetchNoSpoilerVideos result.
	 */
	private SparseArray<SparseArray<ArrayList<VideoDetail>>> videosByYear;
	/**
	 * Follows the logged-in state of the last login or session check.
	 */
	private boolean appPermissions;
	private Weather weather;
	/**
	 * The code parsed from the last password-reset response, whatever its value.
	 */
	private int lastResponseCode;
	private ArrayList<Section> topContentSections;
	private ArrayList<VideoDetail> mostViewedVideos;
	private ArrayList<VideoDetail> mostViewed;
	private ArrayList<VideoDetail> playlists;
	private ArrayList<VideoDetail> eventVideos;
	private ArrayList<VideoDetail> freeVideos;
	private ArrayList<VideoDetail> fullRaces;
	private ArrayList<VideoDetail> showVideos;
	private ArrayList<VideoDetail> classics;


	/**
	 * Set together with gpContext from each events list result.
	 */
	private int currentGpEid;
	/**
	 * Set by every top-content result; findGrandPrix reads it, so fetchTopContent must complete
	 * before that call.
	 */
	private String topContentMode;
	private ArrayList<VideoDetail> latestVideos;
	private List<SessionTimeline> grandPrixList;
	private ArrayList<VideoDetail> fullRacesList;
	// Empty until a "mostviewed" top content fills it; the fallback top pane reads it in any mode.
	private ArrayList<VideoDetail> videosList = new ArrayList<VideoDetail>();
	private String appVersion;
	private ArrayList<VideoDetail> fullRacesEvent;
	private ArrayList<ContentGroup> schedule;
	private Broadcast eventInfo;
	/**
	 * Boxed and null until an events list has been handled, so isCalendarProvisional must only be
	 * called after that.
	 */
	private Boolean calendarProvisional;
	/**
	 * Server time parsed from the serverDate string of the events list response.
	 */
	private Date serverDate;
	private SessionTimeline testGrandPrix;
	/**
	 * For each category id, the grand prix with the latest start time among those that include
	 * that category.
	 */
	private Hashtable<Integer, SessionTimeline> grandPrixByCategory;
	private String gpContext;
	/**
	 * For each season, the category list that the fetch filters match names against; filled by
	 * fetchVideoFilter.
	 */
	private SparseArray<ArrayList<ChannelInfo>> categoriesBySeason;
	/**
	 * For each season, the calendar list from fetchVideoFilter; fetchAllVideos matches its event
	 * filter against it.
	 */
	private SparseArray<ArrayList<MediaInfo>> eventsBySeason;
	private SparseArray<ArrayList<ArrayList<ScheduledVideo>>> sessionVideos;
	
	/**
	 * True once the no-spoiler flag has been read from or written to preferences, so isNoSpoiler
	 * loads it at most once.
	 */
	private boolean initialized = false;
	/**
	 * liveUrl, demandUrl, clipsUrl, favoriteUrl and eventsListUrl each hold the URL of the last
	 * request of their kind, stored when that request starts.
	 */
	private String liveUrl;
	private String demandUrl;
	private String clipsUrl;
	private String favoriteUrl;
	private String eventsListUrl;
	/**
	 * One Date object that getCurrentServerDate moves forward and returns on every call.
	 */
	private Date localServerDate;
	/**
	 * Elapsed-realtime reading taken when serverDate was received; elapsedRealtime keeps counting
	 * in deep sleep and ignores changes to the wall clock, so the offset stays right if the user
	 * changes the device time.
	 */
	private long serverElapsedBase;
	/**
	 * Set to true by each events list result.
	 */
	private boolean calendarLoaded;
	
	static {
		// Names come from categoryName, so they match the ones used elsewhere; the table is then
		// wrapped read-only.
		Hashtable <Integer, String> table = new Hashtable<Integer, String>();
		table.put(3, categoryName(3));
		table.put(2, categoryName(2));
		table.put(1, categoryName(1));
		categoryNames = Collections.unmodifiableMap(table);
	}

	private VideoPassModel()
	{
		client = new ExtendedHttpClient(true);
		// 30,000 ms, that is 30 seconds, for each request.
		client.setTimeout(30000);
		starredIds = new ArrayList<String>();
		reminderIds = new ArrayList<String>();
		detailsById = new SparseArray<EventDetail>();
		grandPrixByCategory = new Hashtable<Integer, SessionTimeline>();
		eventsBySeason = new SparseArray<ArrayList<MediaInfo>>();
		categoriesBySeason = new SparseArray<ArrayList<ChannelInfo>>();
		// Reported until setAppVersion replaces it.
		appVersion = "unknown";
		appPermissions = false;
	}
	
	/**
	 * Uses the model alone when it already begins with the manufacturer, otherwise manufacturer
	 * plus model; the match is case-sensitive. Example: manufacturer Acme with model Acme X1 gives
	 * Acme X1, and manufacturer acme with model X1 also gives Acme X1.
	 */
	private String deviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		
		if (model.startsWith(manufacturer)) 
			return capitalize(model);
		else 
			return capitalize(manufacturer) + " " + model;
	}

	public static VideoPassModel getInstance() {
		if (instance == null)
			instance = new VideoPassModel();
		return instance;
	}

	/**
	 * Ids 1 and 2 get their own names; 3 and any other id get the default name, so no id ever
	 * yields null.
	 */
	public static String categoryName(int categoryId) {
		String categoryName = "SybeLia";
		switch (categoryId) {
		case 1:
			categoryName = "Moto3";
			break;
		case 2:
			categoryName = "Moto2";
			break;
		case 3:
			categoryName = "SybeLia";
			break;
		}
		return categoryName;
	}
	
	/**
	 * Always holds info and place; when e is given it also holds the exception class, its message
	 * and the full stack trace. org.json's put drops a key whose value is null, so a null title or
	 * a null exception message leaves that key out.
	 */
	public static JSONObject buildErrorReport(Throwable e, String title, String where) {
		JSONObject jsonError = new JSONObject();
		try {
			jsonError.put("info", title);
			jsonError.put("place", where);
			if (e != null) {
				jsonError.put("exception", e.getClass().getName());
				jsonError.put("message", e.getMessage());
				StringWriter s = new StringWriter();
				PrintWriter p = new PrintWriter(s);
				e.printStackTrace(p);
				jsonError.put("stackTrace", s.toString());
			}
		} catch (Exception error) {
			// The report is returned with whatever could be added to it
		}
		return jsonError;
	}
	
	/** The content host; the system property videopass.content.host points it elsewhere. */
	private static String contentHost() {
		return System.getProperty("videopass.content.host", "http://content.example");
	}

	/** The account host; the system property videopass.account.host points it elsewhere. */
	private static String accountHost() {
		return System.getProperty("videopass.account.host", "https://account.example");
	}

	// Reminder keys have the form "<index>-s-<session time>"
	private String reminderKey(int categoryId, EventSession session) {
		// Example: category 3 and a session starting at 1400000000000 ms give the key
		// 3-s-1400000000000.
		return categoryId + "-s-" + session.getDate().getTime();
	}
	
	/**
	 * The key's leading number is used as an index into grandPrixList, and days 0 to 3 of that
	 * grand prix are scanned for a session whose start in milliseconds equals the key's trailing
	 * number. Returns null when none matches; grandPrixList must be loaded first.
	 */
	private EventSession findReminderSession(String key) {
		int season = parseReminderSeason(key);
		SessionTimeline gp = grandPrixList.get(season);
		long actualId = parseReminderId(key);
		TagLogger.logWarning("Reminder", "Session id: " + actualId);
		for (int j = 0; j < 4; j++) {
			for (EventSession session : gp.getEntriesForDay(j)) {
				TagLogger.logWarning("Reminder", "Session time: " + session.getDate().getTime());
				if (session.getDate().getTime() == actualId) {
					return session;
				}
			}
		}
		return null;
	}
	
	/**
	 * Reads the lists stored under key 3 of sessionVideos. The key's leading number picks a list,
	 * checked against the list count, and the trailing number must equal a video id. Returns null
	 * when the index is out of range or no id matches.
	 */
	private ScheduledVideo findReminderVideo(String key) {
		int season = parseReminderSeason(key);
		
		ArrayList<ArrayList<ScheduledVideo>> sessions = sessionVideos.get(3);
		if (season < sessions.size()) {
			ArrayList<ScheduledVideo> videos = sessions.get(season);
			long actualId = parseReminderId(key);
			for (ScheduledVideo video : videos) {
				if (video.getId() == actualId) {
					return video;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * The text before the first hyphen; for 3-s-1400000000000 this is 3. Throws
	 * NumberFormatException when that text is not an int.
	 */
	private int parseReminderSeason(String key) {
		int delimiterIndex = key.indexOf("-");
		int season = Integer.parseInt(key.substring(0, delimiterIndex));
		return season;
	}
	
	/**
	 * The text after the last hyphen; for 3-s-1400000000000 this is 1400000000000.
	 */
	private long parseReminderId(String key) {
		int delimiterIndex = key.lastIndexOf("-");
		long actualId = Long.parseLong(key.substring(delimiterIndex+1));
		return actualId;
	}
	
	/**
	 * The character right after the first hyphen: s for session keys. getReminderItems treats
	 * every other character as a video reminder.
	 */
	private char getReminderType(String key) {
		int delimiterIndex = key.indexOf("-");
		return key.charAt(delimiterIndex+1);
	}
	 
	/**
	 * Reads the stored count, then the entries named by the STARED prefix plus index 0 up to count
	 * minus 1. Missing entries are skipped, so the list can end up shorter than the count.
	 */
	private void loadStarred(Context context) {
		int i,l;
		SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.PREFERENCES), Context.MODE_PRIVATE);
		l = settings.getInt(context.getString(R.string.STARED_SIZE), 0);
		
		starredIds.clear();
		
		String STARED = context.getString(R.string.STARED);
		for (i = 0; i < l; i++) {
			String s = settings.getString(STARED + i,null);
			if (s != null) {
				starredIds.add(s);
			}
		}
	}
	
	/**
	 * Upper-cases only the first character; null or empty input gives an empty string.
	 */
	private String capitalize(String s) {
	    if (s == null || s.length() == 0) 
	    	return "";
	    char first = s.charAt(0);
	    if (Character.isUpperCase(first)) 
	    	return s;
	    else 
	    	return Character.toUpperCase(first) + s.substring(1);
	} 
	
	/**
	 * Same layout as loadStarred, under the reminder keys; replaces the list held in memory.
	 */
	private void loadReminders(Context context) {
		int i,l;
		SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.PREFERENCES), Context.MODE_PRIVATE);
		l = settings.getInt(context.getString(R.string.REMINDER_SIZE), 0);
		
		reminderIds.clear();
		
		String REMINDER = context.getString(R.string.REMINDER);
		for (i = 0; i < l; i++) {
			String s = settings.getString(REMINDER + i,null);
			if (s != null) {
				reminderIds.add(s);
			}
		}
	}

	/**
	 * Writes the count and entries 0 to count minus 1, then commits synchronously and returns
	 * commit's result. Entries above the new count stay in preferences but are never read, because
	 * loading stops at the count: going from 3 reminders to 1 stores count 1 and leaves entries 1
	 * and 2 unused.
	 */
	private boolean saveReminders(Context context) {
		SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.PREFERENCES), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		int l = reminderIds.size();
		
		editor.putInt(context.getString(R.string.REMINDER_SIZE), l);
		
		String REMINDER = context.getString(R.string.REMINDER);
		for (int i = 0; i < l; i++) {
			String s = reminderIds.get(i);
			editor.putString(REMINDER + i,s);
		}
		
		return editor.commit();
	}
	
	private void loadNoSpoiler(Context context) {
		SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.PREFERENCES), Context.MODE_PRIVATE);
		// Defaults to false when nothing has been stored yet.
		noSpoiler = settings.getBoolean(context.getString(R.string.NO_SPOILER), false);
	}
	
	private boolean saveNoSpoiler(Context context) {
		SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.PREFERENCES), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(context.getString(R.string.NO_SPOILER), noSpoiler);
		return editor.commit();
	}

	public int getLatestYear() {
		return latestYear;
	}

	public boolean isLive() {
		return isLive;
	}

	public PlatformConfig getLiveData() {
		return liveData;
	}

	public ArrayList<MediaInfo> getEventsBySeason(int season) {
		return eventsBySeason.get(season);
	}
	public ArrayList<ChannelInfo> getCategoriesBySeason(int season) {
		return categoriesBySeason.get(season);
	}


	public ArrayList<Session> getEvents() {
		return events;
	}

	public ArrayList<Section> getShows() {
		return shows;
	}

	public ArrayList<String> getPastYears() {
		// Every year except the first, newest one, as a new list: years 2016 down to 2013 give
		// 2015, 2014, 2013.
		return new ArrayList<String>(years.subList(1, years.size()));
	}

	public ArrayList<String> getYears() {
		return years;
	}

	public ArrayList<Content> getContents() {
		return contents;
	}

	public ArrayList<Content> getTaggedContents() {
		return taggedContents;
	}

	public int getInitTime() {
		return initTime;
	}

	public boolean isUpdateNeeded() {
		return updateNeeded;
	}

	public boolean isUpdateRecommended() {
		return updateRecommended;
	}

	public PlatformConfig getDemandData() {
		return demandData;
	}

	public HashMap<String, Token> getContentMap() {
		return contentMap;
	}

	public ArrayList<VideoDetail> getFavorites() {
		return favorites;
	}

	/**
	 * Linear search of the last fetched favorites by id; returns false before any fetch.
	 * addFavorite and removeFavorite leave this list unchanged, so it shows their effect only
	 * after fetchFavorites runs again.
	 */
	public boolean hasFavorite(int videoId) 
	{
		if (favorites != null) {
			for (VideoDetail videoInfo : favorites) {
				if (videoInfo.getId() == videoId)
					return true;
			}
		}
		return false;
	}

	/**
	 * Reads the stored flag on the first call only; after that, or after setSession, the value in
	 * memory is returned.
	 */
	public boolean isNoSpoiler(Context context) {
		if (! initialized) {
			loadNoSpoiler(context);
			initialized = true;
		}
		return noSpoiler;
	}

	public int getLastResponseCode() {
		return lastResponseCode;
	}

	public boolean isReminderSet(int categoryId, EventSession session) {
		
		// Builds the same key as scheduleReminder, so a reminder matches only for the same
		// category and the same start time.
		String id = reminderKey(categoryId, session);
		for (String intId : reminderIds) {
			if (id.equals(intId)) {
				return true;
			}
		}
		return false;
	}

	public EventDetail getEventDetail(int externalId) {
		// Null until fetchEventVideos has stored a detail under that session number.
		return detailsById.get(externalId);
	}

	public String getAppVersion() {
		return appVersion;
	}

	public SparseArray<SparseArray<ArrayList<VideoDetail>>> getVideosByYear() {
		return videosByYear;
	}

	public ArrayList<VideoDetail> getMostViewedVideos() {
		return mostViewedVideos;
	}

	public ArrayList<VideoDetail> getMostViewed() {
		return mostViewed;
	}

	public ArrayList<Section> getTopContentSections() {
		return topContentSections;
	}

	public String getTopContentMode() {
		return topContentMode;
	}

	public ArrayList<VideoDetail> getLatestVideos() {
		return latestVideos;
	}

	public ArrayList<VideoDetail> getFullRaces() {
		return fullRacesList;
	}

	public ArrayList<VideoDetail> getFullRacesEvent() {
		return fullRacesEvent;
	}

	public ArrayList<VideoDetail> getVideosList() {
		return videosList;
	}

	public ArrayList<ContentGroup> getSchedule() {
		return schedule;
	}

	public Broadcast getEventInfo() {
		return eventInfo;
	}
	
	public SessionTimeline getTestGrandPrix() {
		return testGrandPrix;
	}
	
	/**
	 * In gplive_test mode returns the grand prix sent with the top content. Otherwise matches the
	 * event's slug against each grand prix code and falls back to a grand prix whose id equals the
	 * event's position. Needs fetchTopContent to have set the mode, and fetchEventsList for the
	 * list lookups, or the result is null.
	 */
	public SessionTimeline findGrandPrix(Broadcast eventInfo) {
		SessionTimeline gp = null;
		if (topContentMode.equals("gplive_test")) {
			gp = testGrandPrix;
		} else {
			gp = findGrandPrixBySlug(eventInfo.getSlug());
			if (gp == null) {
				gp = getGrandPrixById(eventInfo.getPosition());
			}
		}
		return gp;
	}
	

	/******************************
	 * OPERATIONS
	 ******************************/
	/********** GENERIC ***********/
	/********************************/

	public void useClient(Context context) {
		// Cookies go to a persistent store tied to this context, so they outlive the process; call
		// this before requests that rely on the login cookie.
		client.setCookieStore(new com.loopj.android.http.PersistentCookieStore(context));
	}

	public void cancelRequests(Context context) {
		client.cancelRequests(context, false);
	}

	public void scheduleReminder(Context context, int categoryId, EventSession session) {
		// Only sessions still in the future get a reminder; past ones are ignored and nothing is
		// saved.
		if (session.getDate().after(new Date())) {
			String key = reminderKey(categoryId, session);
			// A duplicate key adds nothing and schedules no alarm, but the list is still saved.
			if (!reminderIds.contains(key)) {
				reminderIds.add(key);
				AlarmManagerBroadcastReceiver.scheduleNextAlarm(context, 0L);
			}
			saveReminders(context);
		}
	}

	public void removeReminder(Context context, int categoryId, EventSession session) {
		// ArrayList.remove drops the first equal key; a missing key leaves the list unchanged, and
		// the list is saved either way.
		String key = reminderKey(categoryId, session);
		reminderIds.remove(key);
		saveReminders(context);
	}
	
	/**
	 * Stands in when sendDebugInfo gets no callback, so completion can be reported without null
	 * checks.
	 */
	private class DefaultCallback implements CompletionListener {

		@Override
		public void onComplete(boolean success, Throwable result,
				Object otherResult) {
			// Default callback that does nothing
		}
		
	}

	/**
	 * Posts device and app details, with the given info nested inside, as a form body to the
	 * account host. Version, language and time zone each fall back to Unknown when they cannot be
	 * read; an encoding or JSON failure skips the request and reports failure through the
	 * callback.
	 */
	public void sendDebugInfo(Context context, JSONObject info, CompletionListener callback) {
		
		if (callback == null) {
			callback = new DefaultCallback();
		}
		
		try {
			String release = Build.VERSION.RELEASE;
			String version = "Unknown";
			try {
				PackageManager manager = context.getPackageManager();
				version = manager.getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (Exception error) {
				// Do nothing. Version remains set to unknown.
			}
			
			String language = "Unknown";
			try {
				language = Locale.getDefault().getLanguage();
			} catch (Exception error) {
				// Do nothing. Language remains set to unknown.
			}

			String timezone = "Unknown";
			try {
				Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
				Date currentDate = calendar.getTime();
				// Pattern Z gives the numeric UTC offset, for example +0100 for one hour east of
				// UTC.
				SimpleDateFormat format = new SimpleDateFormat("Z");
				timezone = format.format(currentDate);
			} catch (Exception error) {
				// Do nothing. Timezone remains set to unknown
			}

			JSONObject item = new JSONObject();
			item.put("version", version);
			item.put("device", deviceName());
			item.put("language", language);
			item.put("timezone", timezone);
			item.put("info", info);

			// The body is built by hand, with each value URL-encoded as UTF-8, because it is
			// posted as a raw form entity.
			String params = "platform=" + URLEncoder.encode("Android (" + release + ")", "UTF-8") + "&";
			params += "debug_data=" + URLEncoder.encode(item.toString(), "UTF-8");
			
			TagLogger.logWarning("LiveExperience", params);
			
			StringEntity stringEntity = new StringEntity(params);
			// There is no parser and no result handler, so only the callback learns the outcome.
			TextResponseHandler responseHandler = new TextResponseHandler(null, null, callback);
			client.post(context, accountHost() + "/en/videopassapp/debug_info", stringEntity, "application/x-www-form-urlencoded", responseHandler);
		} catch (UnsupportedEncodingException e) {
			callback.onComplete(false, e, null);
		} catch (JSONException e) {
			callback.onComplete(false, e, null);
		}
	}
	
	/**
	 * ContentListHandler splits the result into contents and taggedContents.
	 */
	public void fetchClip(Context context, int clipId, WebServiceListener listener) {
		String url = contentHost() + "/en/video/clipsandtags/" + clipId + "?videopassapp=1&android=1";
		listener.setUrl(url);
		clipsUrl = url;
		TagLogger.logError("VIDEOPASS","Call to web service: "+url);
		VideosTagsParser parser = new VideosTagsParser();
		ResultCallback handler = new ContentListHandler();
		TextResponseHandler responseHandler = new TextResponseHandler(parser, handler, listener);
		client.get(context, url, responseHandler);
	}
	
	/**
	 * Rebuilds both lists on every result. IPDIRECTOR_TAG items go only to taggedContents,
	 * COMMENTED_TAG items go to both lists, and every other type goes only to contents.
	 */
	private class ContentListHandler implements ResultCallback {

		@Override
		public void onResult(Object result) {
			contents = new ArrayList<Content>();
			taggedContents = new ArrayList<Content>();
			@SuppressWarnings("unchecked")
			HashMap<String, Object> responseObject = (HashMap<String, Object>) result;
			initTime = (Integer) responseObject.get("init_time");
			
			@SuppressWarnings("unchecked")
			ArrayList<Content> contentsList = (ArrayList<Content>) responseObject.get("content_list");
			for (Content content: contentsList) {
	        	if (content.getType() == Content.Type.IPDIRECTOR_TAG) {
	        		taggedContents.add(content);
	        		
	        	} else if (content.getType() == Content.Type.COMMENTED_TAG) {
	        		taggedContents.add(content);
	        		contents.add(content);
	        		
	        	} else {
	        		contents.add(content);
	        	}
	        }
		}
	}
	
	/**
	 * Without a category, every video of the season is requested; with one, the id of the first
	 * category of that name in the season is appended as cid. The category lookup needs
	 * fetchVideoFilter for the same season first. The listener receives the URL before cid is
	 * appended.
	 */
	public void fetchSeasonVideos(Context context, int season, String category, final WebServiceListener listener) {
		String url = contentHost() + "/en/videopassapp/videos/season?season=" + season + "&num_items=9999&videopassapp=1&android=1";
		listener.setUrl(url);
		ResultCallback handler = new EventsHandler();
		if (category != null) {
			for (ChannelInfo categoryItem : categoriesBySeason.get(season)) {
				if (categoryItem.getName().equals(category)) {
					url += "&cid=" + categoryItem.getId();
					break;
				}
			}
		}
		TagLogger.logError("VIDEOPASS","Call to web service: "+url);
		SeasonVideosParser parser = new SeasonVideosParser(context);
		ParsingResponseHandler responseHandler = new ParsingResponseHandler(parser, handler, listener);
		client.get(context, url, responseHandler);
		
	}
	
	private class EventsHandler implements ResultCallback {

		@Override
		@SuppressWarnings("unchecked")
		public void onResult(Object result) {
			// Each season result replaces the whole session list.
			events = (ArrayList<Session>) result;			
		}
		
	}
	
	/**
	 * Applies the same category rule as fetchSeasonVideos, with the event slug in the path; each
	 * result adds one event detail.
	 */
	public void fetchEventVideos(Context context, int season, String slug, String category, final WebServiceListener listener) {
		String url = contentHost() + "/en/videopassapp/videos/event/" + slug + "?season=" + season + "&num_items=9999&videopassapp=1&android=1";
		listener.setUrl(url);
		ResultCallback handler = new EventDetailHandler();
		if (category != null) {
			for (ChannelInfo categoryItem : categoriesBySeason.get(season)) {
				if (categoryItem.getName().equals(category)) {
					url += "&cid=" + categoryItem.getId();
					break;
				}
			}
		}
		TagLogger.logError("VIDEOPASS","Call to web service: "+url);
		EventsParser parser = new EventsParser(context);
		ParsingResponseHandler responseHandler = new ParsingResponseHandler(parser, handler, listener);
		client.get(context, url, responseHandler);			
	}
	
	private class EventDetailHandler implements ResultCallback {

		@Override
		public void onResult(Object result) {
			EventDetail detail = (EventDetail) result;
			// append replaces any detail already stored under that session number.
			detailsById.append(detail.getSessionNumber(), detail);			
		}
		
	}
	
	/**
	 * Accepts only result code 0; any other code makes onResult throw.
	 */
	private class ZeroCheckHandler implements ResultCallback {
		@Override
		public void onResult(Object result) {
			int resultCode = (Integer) result;
			if (resultCode != 0) {
				throw new RuntimeException();
			}
		}
	}
	
	private class ResultCodeHandler implements ResultCallback {
		@Override
		public void onResult(Object result) {
			// Keeps whatever code was parsed, 0 or not, for getLastResponseCode.
			lastResponseCode = (Integer) result;
		}
	}
	
	/**
	 * Same rule as ZeroCheckHandler; addFavorite uses this one.
	 */
	private class ZeroAckHandler implements ResultCallback {
		@Override
		public void onResult(Object result) {
			int resultCode = (Integer) result;
			if (resultCode != 0) {
				throw new RuntimeException();
			}
		}
	}
	
	/**
	 * Combines up to three optional filters with the season. type picks a vtid value by comparing
	 * it with the localized labels; the first label and any unknown label add none. category adds
	 * cid as in fetchSeasonVideos. event adds eid=other for the localized others label, otherwise
	 * the getDuration value of the first calendar item whose getUrl equals event. season must
	 * parse as an int, and the category and event lookups need fetchVideoFilter for that season.
	 */
	public void fetchAllVideos(Context context, String season, String type, String category, String event, final WebServiceListener listener) {
		String url = contentHost() + "/en/videopassapp/videos/all?num_items=9999&videopassapp=1&android=1";
		listener.setUrl(url);
		int seasonId = Integer.parseInt(season);
		
		if (type != null) {
			if (type.equals(context.getString(R.string.allvideos_type0))) {
				// Do nothing
			} else if (type.equals(context.getString(R.string.allvideos_type1))) {
				url += "&vtid=3";
			} else if (type.equals(context.getString(R.string.allvideos_type2))) {
				url += "&vtid=18";
			} else if (type.equals(context.getString(R.string.allvideos_type3))) {
				url += "&vtid=7";
			} else if (type.equals(context.getString(R.string.allvideos_type4))) {
				url += "&vtid=4";
			} else if (type.equals(context.getString(R.string.allvideos_type5))) {
				url += "&vtid=6";
			} else if (type.equals(context.getString(R.string.allvideos_type6))) {
				url += "&vtid=2";
			} else if (type.equals(context.getString(R.string.allvideos_type7))) {
				url += "&vtid=10";
			}
		}
		
		if (category != null) {
			for (ChannelInfo categoryItem : categoriesBySeason.get(seasonId)) {
				if (categoryItem.getName().equals(category)) {
					url += "&cid=" + categoryItem.getId();
					break;
				}
			}
		}
		
		if (event != null) {
			if (event.equals(context.getString(R.string.all_videos_others))) {
				url += "&eid=other";
			} else {
				for (MediaInfo eventItem : eventsBySeason.get(seasonId)) {
					if (eventItem.getUrl().equals(event)) {
						url += "&eid=" + eventItem.getDuration();
						break;
					}
				}
			}
		}
		
		// sid is always appended last, whatever filters came before it.
		url += "&sid=" + season;
		
		TagLogger.logError("VIDEOPASS","Call to web service: "+url);
		VideosAllParser parser = new VideosAllParser(context);
		// The result replaces mostViewedVideos, not mostViewed from the best-of call.
		ResultCallback handler = new MostViewedHandler();
		ParsingResponseHandler responseHandler = new ParsingResponseHandler(parser, handler, listener);
		client.get(context, url, responseHandler);
	}
	
	private class VideosByYearHandler2 implements ResultCallback {

		@Override
		@SuppressWarnings("unchecked")
		public void onResult(Object result) {
			// Each result replaces the whole no-spoiler structure.
			videosByYear = (SparseArray<SparseArray<ArrayList<VideoDetail>>>) result;			
		}
	}
	
	public void fetchNoSpoilerVideos(Context context, final WebServiceListener listener) {
		String url = contentHost() + "/en/videopassapp/videos/no_spoiler?num_items=9999&videopassapp=1&android=1";
		listener.setUrl(url);
		ResultCallback handler = new VideosByYearHandler2();
		TagLogger.logError("VIDEOPASS","Call to web service: "+url);
		NoSpoilerParser parser = new NoSpoilerParser(context);
		ParsingResponseHandler responseHandler = new ParsingResponseHandler(parser, handler, listener);
		client.get(context, url, responseHandler);
	}
	
	private class MostViewedHandler implements ResultCallback {
		@Override
		@SuppressWarnings("unchecked")
		public void onResult(Object result) {
			mostViewedVideos = (ArrayList<VideoDetail>) result;			
		}
	}
	
	/**
	 * Keeps the whole section list, then copies the items of each known slug into its own field.
	 * Unknown slugs stay only in topContentSections, and when a slug repeats, the later section
	 * wins.
	 */
	private class BestOfHandler implements ResultCallback {
		@Override
		@SuppressWarnings("unchecked")
		public void onResult(Object result) {
			topContentSections = (ArrayList<Section>) result;
			for (Section section : topContentSections) {
				if (section.getSlug().equals("most_viewed")) {
					mostViewed = section.getItems();
				} else if (section.getSlug().equals("playlists")) {
					playlists = section.getItems();
				} else if (section.getSlug().equals("event")) {
					eventVideos = section.getItems();
				} else if (section.getSlug().equals("free_videos")) {
					freeVideos = section.getItems();
				} else if (section.getSlug().equals("full_races")) {
					fullRaces = section.getItems();
				} else if (section.getSlug().equals("shows")) {
					showVideos = section.getItems();
				} else if (section.getSlug().equals("classics")) {
					classics = section.getItems();
				}	
			}
		}
	}
	
	public void fetchBestOf(Context context, final CompletionListener listener) {
		String url = contentHost() + "/en/videopassapp/videos/best_of?num_items=9999&videopassapp=1&android=1";
		TagLogger.logError("VIDEOPASS","Call to web service: "+url);
		BestOfParser parser = new BestOfParser(context);
		ResultCallback handler = new BestOfHandler();
		ParsingResponseHandler responseHandler = new ParsingResponseHandler(parser, handler, listener);
		client.get(context, url, responseHandler);
	}
	
	private class ShowsHandler implements ResultCallback {

		@Override
		@SuppressWarnings("unchecked")
		public void onResult(Object result) {
			shows = (ArrayList<Section>) result;			
		}
		
	}
	
	public void fetchShows(Context context, final CompletionListener listener) {
		String url = contentHost() + "/en/videopassapp/videos/shows?num_items=9999&videopassapp=1&android=1";
		TagLogger.logError("VIDEOPASS","Call to web service: "+url);
		ShowsParser parser = new ShowsParser(context);
		ResultCallback handler = new ShowsHandler();
		ParsingResponseHandler responseHandler = new ParsingResponseHandler(parser, handler, listener);
		client.get(context, url, responseHandler);
	}
	
	private class WeatherHandler implements ResultCallback {

		@Override
		public void onResult(Object result) {
			weather = (Weather) result;
		}
		
	}
	
	public Weather getWeather() {
		return weather;
	}
	
	/**
	 * Posts the mail as a form field; the parsed code is stored for getLastResponseCode.
	 */
	public void requestPasswordReset(Context context, String mail, CompletionListener listener) {
		String url = accountHost() + "/en/videopassapp/forgot_pw";
		TagLogger.logError("VIDEOPASS","Call to web service: "+url);
		ForgotPasswordParser parser = new ForgotPasswordParser();
		ResultCallback handler = new ResultCodeHandler();
		ParsingResponseHandler responseHandler = new ParsingResponseHandler(parser, handler, listener);
		RequestParams entity = new RequestParams();
		entity.put("mail",mail);
		client.post(context, url, entity, responseHandler);
	}

    public void fetchTopContent(Context context, WebServiceListener listener) {
		String url = contentHost() + "/en/videopassapp/topcontent?videopassapp=1&android=1";
		listener.setUrl(url);
		listener.setServiceName("topcontent");
		TagLogger.logError("VIDEOPASS","Call to web service: "+url);
		TopContentParser parser = new TopContentParser(context);
		ResultCallback handler = new TopContentHandler();
		ParsingResponseHandler responseHandler = new ParsingResponseHandler(parser, handler, listener);
		client.get(context, url, responseHandler);
    }

	/**
	 * Only season 2015 adds page=season to the query. The result fills that season's calendar and
	 * category lists, which the video filters read.
	 */
	public void fetchVideoFilter(Context context, int season, WebServiceListener listener) {
		String url = contentHost() + "/en/videopassapp/video_filter/" + season;
		if (season == 2015) {
			url += "?page=season";
		}
		listener.setUrl(url);
		TagLogger.logError("VIDEOPASS","Call to web service: "+url);
		VideoFilterParser parser = new VideoFilterParser(context);
		ResultCallback handler = new CalendarHandler(season);
		ParsingResponseHandler responseHandler = new ParsingResponseHandler(parser, handler, listener);
		client.get(context, url, responseHandler);
	}

	private class CalendarHandler implements ResultCallback {
		/**
		 * Holds the requested season so each result is stored under the season it was fetched for,
		 * not a later one.
		 */
		private final int seasonId;
		public CalendarHandler(int season) {
			this.seasonId = season;
		}
		@Override
		@SuppressWarnings("unchecked")
		public void onResult(Object result) {
			HashMap<String, Object> data = (HashMap<String, Object>) result; 
			eventsBySeason.append(seasonId, (ArrayList<MediaInfo>) data.get("calendar"));
			
			// The category list is fixed, ids 3, 2 and 1 in that order, whatever the response
			// holds; only the calendar comes from the server.
			ArrayList<ChannelInfo> categories = new ArrayList<ChannelInfo>();
			
			ChannelInfo category3 = new ChannelInfo();
			category3.setId(3);
			category3.setName("SybeLia");
			categories.add(category3);
			
			ChannelInfo category2 = new ChannelInfo();
			category2.setId(2);
			category2.setName("Moto2");
			categories.add(category2);
			
			ChannelInfo category1 = new ChannelInfo();
			category1.setId(1);
			category1.setName("Moto3");
			categories.add(category1);
			
			// append replaces an earlier list for the same season, so fetching again refreshes it.
			categoriesBySeason.append(seasonId, categories);
		}
	}
	
	/**
	 * Stores the mode, then the data that mode carries. Every known mode sets latestVideos and
	 * fullRacesList; mostviewed adds videosList, pregp adds eventInfo, postgp adds eventInfo and
	 * fullRacesEvent, gplive adds eventInfo and schedule, and gplive_test adds those plus
	 * testGrandPrix. Fields a mode does not carry keep their earlier values, and an unknown mode
	 * changes only topContentMode.
	 */
	private class TopContentHandler implements ResultCallback {

		@Override
		@SuppressWarnings("unchecked")
		public void onResult(Object result) {
			HashMap<String, Object> data = (HashMap<String, Object>) result; 
			String mode = (String) data.get("topcontent_mode");
			topContentMode = mode;
			if (topContentMode.equals("mostviewed")) {
				latestVideos = (ArrayList<VideoDetail>) data.get("latest_videos");
				fullRacesList = (ArrayList<VideoDetail>) data.get("full_races");
				videosList = (ArrayList<VideoDetail>) data.get("videos");
			} else if (topContentMode.equals("pregp")) {
				latestVideos = (ArrayList<VideoDetail>) data.get("latest_videos");
				fullRacesList = (ArrayList<VideoDetail>) data.get("full_races");
				eventInfo = (Broadcast) data.get("event_info");
			} else if (topContentMode.equals("postgp")) {
				latestVideos = (ArrayList<VideoDetail>) data.get("latest_videos");
				fullRacesList = (ArrayList<VideoDetail>) data.get("full_races");
				eventInfo = (Broadcast) data.get("event_info");
				fullRacesEvent = (ArrayList<VideoDetail>) data.get("full_races_event");
			} else if (topContentMode.equals("gplive")) {
				latestVideos = (ArrayList<VideoDetail>) data.get("latest_videos");
				fullRacesList = (ArrayList<VideoDetail>) data.get("full_races");
				eventInfo = (Broadcast) data.get("event_info");
				schedule = (ArrayList<ContentGroup>) data.get("schedule");
			} else if (topContentMode.equals("gplive_test")) {
				latestVideos = (ArrayList<VideoDetail>) data.get("latest_videos");
				fullRacesList = (ArrayList<VideoDetail>) data.get("full_races");
				eventInfo = (Broadcast) data.get("event_info");
				schedule = (ArrayList<ContentGroup>) data.get("schedule");
				
				SessionTimeline gp = (SessionTimeline) data.get("test");
				testGrandPrix = gp;
			}
		}
		
	}

	/**
	 * One response supplies the grand prix list, the live flag, the provisional flag, the server
	 * time and the current event fields, which many lookups here read.
	 */
	public void fetchEventsList(Context context, WebServiceListener listener) {
		String url = contentHost() + "/en/videopassapp/events_list?sessions=1";
		listener.setUrl(url);
		eventsListUrl = url;
		TagLogger.logError("VIDEOPASS","Call to web service: "+url);
		EventsListParser parser = new EventsListParser();
		ResultCallback handler = new GrandPrixListHandler();
		TextResponseHandler responseHandler = new TextResponseHandler(parser, handler, listener);
		client.get(context, url, responseHandler);
	}
	
	public List<SessionTimeline> getGrandPrixList() {
		return grandPrixList;
	}
	
	public boolean isCalendarProvisional() {
		return calendarProvisional;
	}

	private class GrandPrixListHandler implements ResultCallback {
		
		@Override
		@SuppressWarnings("unchecked")
		public void onResult(Object result) {
			HashMap<String, Object> data = (HashMap<String, Object>) result;
			// The parser's map key is spelled granPrixList, so the lookup must use that exact
			// spelling.
			List<SessionTimeline> grandPrixList = (List<SessionTimeline>) data.get("granPrixList");
			VideoPassModel.this.grandPrixList = grandPrixList;
			calendarLoaded = true;
			isLive = (Boolean) data.get("isLive");
			calendarProvisional = (Boolean) data.get("calendar_provisional");
			grandPrixByCategory.clear();
			
			// Keep, per category, the latest grand prix that includes it
			for (int i = 0; i < grandPrixList.size(); i++) {
				SessionTimeline item = grandPrixList.get(i);
				
				for (int categoryId : categoryNames.keySet()) {
					if (item.hasCategory(categoryId)) {
						SessionTimeline gp = grandPrixByCategory.get(categoryId);
						// The comparison is strict, so on equal start times the grand prix met
						// first in the list is kept. Example: two grand prix that both include
						// category 2, starting in March and in May, leave the May one under key 2.
						if ((gp == null) || gp.getStartTime().before(item.getStartTime())) {
							grandPrixByCategory.put(categoryId, item);
						}
					}
				}
			}
			
			String sd = (String) data.get("serverDate");
			try {
				// Elapsed time is read before parsing, so getCurrentServerDate measures from this
				// moment. A parse failure is only logged: the earlier serverDate stays, and the
				// fields after it still load.
				serverElapsedBase = SystemClock.elapsedRealtime();
				serverDate = DateUtils.parseDate(sd);
				// A separate copy, so moving it forward never changes serverDate.
				localServerDate = new Date(serverDate.getTime());
				
			} catch (DateParseException ex) {
				TagLogger.logInfo("[SybeLiaModelData][updateServerDate]", ex.getMessage());
			}
			currentGpEid = (Integer) data.get("currentGpEid");
			gpContext = (String) data.get("gpContext");
		}
	}
	
	/**
	 * Posts name and pass as form fields; LoginHandler stores the parsed user and its logged-in
	 * state.
	 */
	public void login(Context context, String user, String password, WebServiceListener listener) {
		String url = accountHost() + "/en/videopassapp/login&url_encoded=1";
		listener.setUrl(url);
		RequestParams entity = new RequestParams();
		entity.put("name", user);
		entity.put("pass", password);
		TagLogger.logError("VIDEOPASS","Call to web service: "+url);
		
		LoginParser parser = new LoginParser(context);
		ResultCallback handler = new LoginHandler(context);
		ParsingResponseHandler responseHandler = new ParsingResponseHandler(parser, handler, listener);
		client.post(context, url, entity, responseHandler);
	}
	
	private class LoginHandler implements ResultCallback {
		private final Context appContext;
		
		public LoginHandler(Context context) {
			this.appContext = context;
		}

		@Override
		public void onResult(Object result) {
			// The parsed user replaces any held session, and permissions follow its logged-in
			// state.
			session = (User) result;
			appPermissions = session.isLoggedIn();
		}
		
	}
	
	/**
	 * The Android id and the installer value go into the query as given; the result sets the
	 * update flags and the year list.
	 */
	public void checkUpdateNeeded(Context context, String languageCode, String backendInstaller, WebServiceListener listener) {
		String url = contentHost() + "/en/videopassapp/update_needed/android/" + languageCode +
				"?device_id=" + AppUtils.getAndroidId(context) +
				"&backend_installer=" + backendInstaller;
		listener.setUrl(url);
		TagLogger.logError("VIDEOPASS","Call to web service: "+url);
		UpdateNeededParser parser = new UpdateNeededParser(context);
		ResultCallback handler = new UpdateCheckHandler();
		TextResponseHandler responseHandler = new TextResponseHandler(parser, handler, listener);
		client.get(context, url, responseHandler);
	}
	
	private class UpdateCheckHandler implements ResultCallback {

		@Override
		@SuppressWarnings("unchecked")
		public void onResult(Object result) {
			HashMap<String, Object> data = (HashMap<String, Object>) result;
			updateNeeded = (Boolean) data.get("isUpdateNeeded");
			updateRecommended = (Boolean) data.get("isUpdateRecommended");
			// years runs from latestYear down to 2013: 2016 gives 2016, 2015, 2014, 2013. A
			// latestYear below 2013 gives an empty list.
			latestYear = (Integer) data.get("year");
			years = new ArrayList<String>();
			for (int y = latestYear; y >= 2013; y--) {
				years.add(String.valueOf(y));
			}
			TagLogger.logDebug(tag, "UpdateNeededUpdate.update.year = " + latestYear);
		}
		
	}
	
	public Date getServerDate() {
		return serverDate;
	}
	
	// Server date advanced by the time elapsed since it was received
	public Date getCurrentServerDate() {
		Date result = null;
		// Example: serverDate 12:00:00 received at elapsed 5,000 ms and read at elapsed 65,000 ms
		// gives 12:01:00. The same Date object is returned each time and changed by the next call,
		// so callers that keep it should copy it. Returns null until an events list with a
		// parseable date has arrived.
		if ((serverDate != null) && (localServerDate != null)) {
			long now = SystemClock.elapsedRealtime();
			long offset = now - serverElapsedBase;
			localServerDate.setTime(serverDate.getTime() + offset);
			result = localServerDate;
		}
		return result;
	}
	
	public boolean hasAppPermissions() {
		return appPermissions;
	}
	
	public User getSessionData() {
		return session;
	}
	
	public void clearSession() {
		// Drops only the user; appPermissions and stored cookies are left unchanged.
		session = null;
	}
		
	/**
	 * Linear search by id; returns null when the list is not loaded or no id matches.
	 */
	public SessionTimeline getGrandPrixById(int id) {
		if (grandPrixList != null) {
			for (SessionTimeline gp : grandPrixList) {
				if (gp.getId() == id) {
					return gp;
				}
			}
		}
		return null;
	}
	
	public SessionTimeline findGrandPrixBySlug(String slug) {
		if (grandPrixList != null) {
			for (SessionTimeline gp : grandPrixList) {
				// Null entries and grand prix without a code are skipped, and a null slug matches
				// nothing.
				if ((gp != null) && (gp.getCode() != null) && (gp.getCode().equals(slug))) {
					return gp;
				}
			}
		}
		return null;
	}
	
	public void fetchSession(Context context, WebServiceListener listener) {
		String url = accountHost() + "/en/videopassapp/session";
		listener.setUrl(url);
		TagLogger.logWarning("VIDEOPASS","Call to web service: "+url);
		CheckSessionParser parser = new CheckSessionParser(context);
		ParsingResponseHandler responseHandler = new ParsingResponseHandler(parser, new ResultCallback() {
			@Override
			public void onResult(Object result) {
				// Same effect as LoginHandler: the checked user replaces the held session and sets
				// appPermissions.
				User sessionData = (User) result;
				TagLogger.logWarning(tag, "sendCheckSession.update.isAppPerms: " + sessionData.isLoggedIn());
				session = sessionData;
				appPermissions = sessionData.isLoggedIn();
			}
		}, listener);
		client.get(context, url, (Header[]) null, (RequestParams) null, responseHandler);
	}
	
	/**
	 * Resolves each stored key to a session or a video for display. Session reminders whose time
	 * has passed are removed and the list is saved; keys that resolve to null stay stored and are
	 * left out of the result. Removal waits until after the loop, because removing inside the
	 * for-each over reminderIds would throw ConcurrentModificationException.
	 */
	public ArrayList<Object> getReminderItems(Context context) {
		ArrayList<Object> result = new ArrayList<Object>();
		EventSession session;
		ScheduledVideo video;
		ArrayList<String> toRemove = new ArrayList<String>();
		for (String id : reminderIds) {
			TagLogger.logWarning("Reminder items", "Element: " + id);
			TagLogger.logWarning("Reminder items", "Type element: " + getReminderType(id));
			if (getReminderType(id) == 's') {
				TagLogger.logWarning("Reminder items", "Element is a session");
				session = findReminderSession(id);
				if (session != null) {
					if (session.getDate().after(new Date())) {
						TagLogger.logWarning("Reminder items", "Element is not null");
						result.add(session);
					} else {
						toRemove.add(id);
					}
				}
			} else {
				TagLogger.logWarning("Reminder items", "Element is a video");
				video = findReminderVideo(id);
				if (video != null) {
					TagLogger.logWarning("Reminder items", "Element is not null");
					result.add(video);
				}
			}
		}
		for (String id : toRemove) {
			reminderIds.remove(id);
		}
		saveReminders(context);
		return result;
	}
	
	/**
	 * Replaces the starred and reminder ids from preferences; the no-spoiler flag is loaded later
	 * by isNoSpoiler.
	 */
	public void loadPreferences(Context context) {
		loadStarred(context);
		loadReminders(context);
	}

	public void sendPushToken(Context context, String uniqId, String token, String idiom, CompletionListener listener) {
		try {
			String url = contentHost() + "/en/videopassapp/push";
			// String.valueOf turns a null argument into the text null before encoding.
			String params = "uniq_id=" + URLEncoder.encode(String.valueOf(uniqId), "UTF-8") + "&token=" + URLEncoder.encode(String.valueOf(token), "UTF-8")
					+ "&device=Android&lang=" + URLEncoder.encode(String.valueOf(idiom), "UTF-8");
			// The logged text leaves out the token.
			String loggedParams = "uniq_id=" + uniqId + "&device=Android&lang=" + idiom;
			TagLogger.logDebug(tag, "sendPushRequest: " + loggedParams);
			Log.d("AndroidId", loggedParams);
			StringEntity stringEntity = new StringEntity(params);
			TextResponseHandler responseHandler = new TextResponseHandler(new BooleanResponseHandler(), null, listener);
			client.post(context, url, stringEntity, "application/x-www-form-urlencoded", responseHandler);
		} catch (UnsupportedEncodingException ex) {}
	}
	
	/**
	 * Status and body are ignored: any successful response parses to true and any error to false.
	 */
	private class BooleanResponseHandler extends StringResponseParser {
		@Override
		public Object parseText(int statusCode, Header[] headers, String content) {
			return Boolean.TRUE;
		}
		@Override
		public Object parseTextWithError(int statusCode, Header[] headers, Throwable error, String content) {
			return Boolean.FALSE;
		}
	}
	
	/** Keeps each live feed's thumbnail under the feed's name. */
	private class ContentMapHandler implements ResultCallback {

		@Override
		public void onResult(Object result) {
			// When a feed name appears twice, the thumbnail of the last one wins.
			HashMap<String, Token> thumbnails = new HashMap<String, Token>();
			for (Platform platform : ((PlatformConfig) result).getPlatforms()) {
				for (Playlist language : platform.getLanguages()) {
					for (Stream feed : language.getStreams()) {
						thumbnails.put(feed.getName(), new Token(feed.getThumbnail()));
					}
				}
			}
			contentMap = thumbnails;
		}
		
	}
	
	/**
	 * Same URL as fetchLiveStream, but the whole parsed config is kept in liveData instead of the
	 * thumbnail map.
	 */
	public void fetchLive(Context context, WebServiceListener listener) {
		String url = accountHost() + "/en/video/live/mobile/src/6?videopassapp=1&android=1";
		listener.setUrl(url);
		TagLogger.logError("VIDEOPASS","Call to web service: "+url);
		LiveVideoParser parser = new LiveVideoParser();
		ResultCallback handler = new LiveDataHandler();
		ParsingResponseHandler responseHandler = new ParsingResponseHandler(parser, handler, listener);
		client.get(context, url, (Header[]) null, (RequestParams) null, responseHandler);
	}
	
	private class LiveDataHandler implements ResultCallback {

		@Override
		public void onResult(Object result) {
			liveData = (PlatformConfig) result;			
		}
		
	}
	
	public void fetchLiveStream(Context context, WebServiceListener listener) {
		String url = accountHost() + "/en/video/live/mobile/src/6?videopassapp=1&android=1";
		listener.setUrl(url);
		liveUrl = url;
		LiveVideoParser parser = new LiveVideoParser();
		ResultCallback handler = new ContentMapHandler();
		ParsingResponseHandler responseHandler = new ParsingResponseHandler(parser, handler, listener);
		client.get(context, url, responseHandler);
	}
	
	/**
	 * The clip id is the last path segment; the parsed config is kept in demandData.
	 */
	public void fetchDemand(Context context, int clipId, WebServiceListener listener) {
		String url = accountHost() + "/en/video/demand/mobile/src/0/" + clipId;
		listener.setUrl(url);
		listener.setServiceName("demand");
		demandUrl = url;
		TagLogger.logError("VIDEOPASS","Call to web service: "+url);
		VideoRequestParser parser = new VideoRequestParser();
		ResultCallback handler = new DemandDataHandler();
		ParsingResponseHandler responseHandler = new ParsingResponseHandler(parser, handler, listener);
		client.get(context, url, (Header[]) null, (RequestParams) null, responseHandler);
	}
	
	private class DemandDataHandler implements ResultCallback {

		@Override
		public void onResult(Object result) {
			demandData = (PlatformConfig) result;			
		}
		
	}
	
	/**
	 * The start-up configuration (the season list of the update check); null until the splash
	 * has loaded it.
	 */
	public ArrayList<String> getConfiguration() {
		return years;
	}

	/** The periodic refresh of the session state, of a session that the model holds. */
	public void refreshStatus(Context context, WebServiceListener listener) {
		// Without a held session nothing is requested, and the listener is never called.
		if (session != null) {
			fetchSession(context, listener);
		}
	}

	/** The periodic refresh of the home's top content. */
	public void refreshData(Context context, WebServiceListener listener) {
		fetchTopContent(context, listener);
	}

	public void fetchWeather(Context context, WebServiceListener listener) {
		// The parsed weather replaces the value getWeather returns.
		String url = accountHost() + "/en/videopassapp/weather";
		listener.setUrl(url);
		listener.setServiceName("weather");
		TagLogger.logError("VIDEOPASS","Call to web service: "+url);
		WeatherResponseParser parser = new WeatherResponseParser();
		ResultCallback handler = new WeatherHandler();
		ParsingResponseHandler responseHandler = new ParsingResponseHandler(parser, handler, listener);
		client.get(context, url, responseHandler);
	}
	
	/******************************
	 * OPERATIONS
	 ******************************/
	/********** CONFIG ************/
	/********************************/
	
	public void setAppVersion(String version) {
		appVersion = version;
	}
	
	public void setUserAgentSuffix(String version) {
		// The text replaces the whole user agent, not just its end: version 1.2 gives
		// Videopass-android/1.2.
		client.setUserAgent("Videopass-android/" + version);
	}
	
	public void setSession(Context context, boolean savedNoSpoiler) {
		// Marks the flag as loaded, so a later isNoSpoiler call does not read preferences again,
		// then stores the value.
		this.initialized = true;
		noSpoiler = savedNoSpoiler;
		saveNoSpoiler(context);
	}

	public boolean getRemember(Context context, boolean defaultValue) {
		SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.PREFERENCES), Context.MODE_PRIVATE);
		return settings.getBoolean(context.getString(R.string.REMEMBER), defaultValue);
	}

	public void setRemember(Context context, boolean remember) {
		SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.PREFERENCES), Context.MODE_PRIVATE);
		// commit writes synchronously; its result is not checked.
		settings.edit().putBoolean(context.getString(R.string.REMEMBER), remember).commit();
	}

	public boolean isRemembered(Context context) {
		return getRemember(context, false);
	}

	public void clearRemember(Context context) {
		setRemember(context, false);
	}
	
	/******************************
	 * OPERATIONS
	 ******************************/
	/********** LOGIN *************/
	/********************************/
	
	public void loginWithFacebook(Context context, JSONObject profile, String session, WebServiceListener listener) {
		// Any exception, such as a profile without an id, is logged and no request is sent; the
		// listener is not called.
		try {
			String url = accountHost() + "/en/videopassapp/fb_login";
			listener.setUrl(url);
			listener.setServiceName("fb_login");
			// The hash sent with fbid is the hex SHA-256 of the profile id followed by a fixed
			// suffix, both encoded as UTF-8.
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			String id = profile.getString("id");
			byte[] hash = (id + "YOUR_LOGIN_HASH_SALT").getBytes("UTF-8");
			sha.update(hash);
			byte[] value = sha.digest();
			RequestParams entity = new RequestParams();
			entity.put("fbid", id);
			entity.put("hash", AppUtils.toHex(value));
			entity.put("token", session);
			TagLogger.logError("VIDEOPASS","****Call to web service: "+url);
			FacebookLoginParser parser = new FacebookLoginParser(profile);
			ResultCallback handler = new LoginHandler(context);
			ParsingResponseHandler responseHandler = new ParsingResponseHandler(parser, handler, listener);
			client.post(context, url, entity, responseHandler);
		} catch (Exception ex) {
			TagLogger.logInfo("VIDEOPASS", ex.getLocalizedMessage());
			ex.printStackTrace();
		}
	}
	
	/******************************
	 * OPERATIONS
	 ******************************/
	/********** EXTRA *************/
	/********************************/
	
	public void fetchFavorites(Context context, WebServiceListener listener) {
		// The result replaces the list that hasFavorite searches.
		String url = accountHost() + "/en/videopassapp/favorites/list?videopassapp=1&android=1";
		listener.setUrl(url);
		listener.setServiceName("favorites/list");
		TagLogger.logError("VIDEOPASS","Call to web service: "+url);
		FavoritesListParser parser = new FavoritesListParser(context);
		ResultCallback handler = new FavoritesHandler();
		ParsingResponseHandler responseHandler = new ParsingResponseHandler(parser, handler, listener);
		client.get(context, url, (Header[]) null, (RequestParams) null, responseHandler);
	}
	
	private class FavoritesHandler implements ResultCallback {

		@Override
		@SuppressWarnings("unchecked")
		public void onResult(Object result) {
			favorites = (ArrayList<VideoDetail>) result;			
		}
		
	}

	public void addFavorite(Context context, int videoId, WebServiceListener listener) {
		String url = accountHost() + "/en/videopassapp/favorites/add/" + videoId;
		listener.setUrl(url);
		listener.setServiceName("favorites/add");
		favoriteUrl = url;
		TagLogger.logError("VIDEOPASS","Call to web service: "+url);
		FavoritesAddParser parser = new FavoritesAddParser();
		// A result code other than 0 makes the handler throw.
		ResultCallback handler = new ZeroAckHandler();
		ParsingResponseHandler responseHandler = new ParsingResponseHandler(parser, handler, listener);
		client.get(context, url, (Header[]) null, (RequestParams) null, responseHandler);
	}

	public void removeFavorite(Context context, int videoId, WebServiceListener listener) {
		String url = accountHost() + "/en/videopassapp/favorites/remove/" + videoId;
		listener.setUrl(url);
		TagLogger.logError("VIDEOPASS","Call to web service: "+url);
		listener.setServiceName("favorites/remove");
		FavoritesRemoveParser parser = new FavoritesRemoveParser();
		// Same rule as addFavorite: any code other than 0 makes the handler throw.
		ResultCallback handler = new ZeroCheckHandler();
		ParsingResponseHandler responseHandler = new ParsingResponseHandler(parser, handler, listener);
		client.get(context, url, (Header[]) null, (RequestParams) null, responseHandler);
	}

}
