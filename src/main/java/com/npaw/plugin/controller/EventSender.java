/*
 * Turns player events (start, ping, error, join time, pause, resume, seek, buffer underrun, ads,
 * stop) into name-value parameter lists and sends each as a GET request, or queues it until
 * sending is possible. initialize clears the config, creates a fresh queue, and may start a
 * resource/CDN parser; it also launches a config load. Both callbacks flush the queue in one batch
 * through sendQueuedEvents, once the code and resource readiness both hold. Shared state:
 * pingData, code, resourcesReady, resourceNode and lastPingTime. setOptions must run before
 * initialize or any send, because options is dereferenced throughout. One instance is shared
 * through getInstance.
 */
package com.npaw.plugin.controller;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.npaw.plugin.PluginInfo;
import com.npaw.plugin.PlayerData;
import com.npaw.plugin.http.tasks.ConfigLoadTask;
import com.npaw.plugin.http.tasks.GetRequestTask;
import com.npaw.plugin.http.tasks.MultiPostTask;
import com.npaw.plugin.player.PlayerAdapter;
import com.npaw.plugin.utils.JsonUtils;
import com.npaw.plugin.utils.YouboraLog;
import com.npaw.plugin.utils.resourceparser.HlsCdnParser;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * Responsible for sending data to Youbora server calling the several REST API endpoints.
 */
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class EventSender {

	/**
	 * Created lazily by getInstance and then reused for every caller.
	 */
	private static EventSender instance = null;

	/**
	 * Config map delivered to handleConfig; keys "c", "pt" and "h" are read from it. It is null
	 * from initialize until the config arrives, which makes sendOrQueue queue events.
	 */
	private Map<String, Object> pingData;
	/**
	 * Taken from the config key "c", or set to "" when the config is empty or null. It is appended
	 * as the "code" parameter on every request and advanced by updateCode.
	 */
	private String code;
	private PlayerData options;

	/**
	 * Only stored and returned by its accessors in this class.
	 */
	private boolean adsActive;

	/**
	 * Wall-clock milliseconds of the last ping. 0 means no ping has been sent yet, which changes
	 * how diffTime is computed in sendPing and sendStop.
	 */
	private long lastPingTime = 0;

	/**
	 * False while the parser runs. Set true by the parser callback, or immediately in initialize
	 * when no parsing is requested.
	 */
	private boolean resourcesReady;
	/**
	 * Replaced with a new list on every initialize. While it is still null, sendOrQueue drops
	 * requests instead of queuing them.
	 */
	private List<EventRequest> pendingRequests;
	private HlsCdnParser resourceParser;
	/**
	 * Parser result, null until onParsed runs. It supplies the parsed resource URL and the CDN
	 * node host and type.
	 */
	private HlsCdnParser.ParseResult resourceNode;

	/**
	 * Protected so instances come from getInstance.
	 */
	protected EventSender() {
	}

	/**
	 * Loads the application label from the package manager; start and error requests send it as
	 * "referer".
	 */
	@SuppressLint("NewApi")
	public static String getAppName(final Context context) {
		return (String) context.getApplicationInfo().loadLabel(context.getPackageManager());
	}

	/**
	 * Sends at once only when the config has arrived, the code is non-empty and resources are
	 * ready; otherwise the request is queued. On the immediate path, ping, error and start get
	 * pingTime if they lack it, and every request gets the code. The URL is the scheme from the
	 * HTTPS option, plus host "h", plus "/", plus the event name. Any exception, for example a
	 * missing "pt" or "h" key, is logged and the request is dropped rather than queued.
	 */
	@SuppressLint("NewApi")
	private void sendOrQueue(EventRequest req) {
		// Until the resources are parsed, events wait in the queue behind the start.
		if (pingData != null && code != null && !code.isEmpty() && resourcesReady) {
			try {
				List<NameValuePair> params = req.getParams();

				String url = "";
				// toString throws when "pt" is absent; the catch below handles it.
				String pt = pingData.get("pt").toString();
				// Add ping time if needed
				if ((req.getName().equals("ping") || req.getName().equals("error") || req.getName().equals("start")) && !containsParam("pingTime", params)) {
					params.add(new BasicNameValuePair("pingTime", pt));
				}
				// Add code on all reqs
				params.add(new BasicNameValuePair("code", code));

				String host = pingData.get("h").toString();
				url = (this.options.isHttpsEnabled() ? "https" : "http") + "://" + host + "/" + req.getName();
				// The parameter list is passed as a varargs array to the GET task.
				new GetRequestTask(url).execute(params.toArray(new NameValuePair[] {}));
			} catch (Exception ex) {
				ex.printStackTrace();
				YouboraLog.logError(ex.getMessage());
			}
		} else {
			// Reached before initialize finishes or while parsing is pending; the request is kept
			// for sendQueuedEvents.
			YouboraLog.logDebug("Save it to send it later! " + req);
			if (pendingRequests != null) {
				pendingRequests.add(req);
			}
		}
	}

	/**
	 * Passing null params lets EventRequest supply an empty list.
	 */
	private void sendEvent(String event) {
		sendEvent(event, null);
	}

	private void sendEvent(String event, List<NameValuePair> params) {
		EventRequest req = new EventRequest(event, params);
		sendOrQueue(req);
	}

	/**
	 * Builds one URL and parameter list per queued request, in queue order, and hands both lists
	 * to a single MultiPostTask. Start events are rewritten here with resource, duration and CDN
	 * node values that were only known once parsing and config finished. Because the task runs
	 * after the loop, an exception on any request logs an error and sends none of the batch.
	 */
	@SuppressLint("NewApi")
	private void sendQueuedEvents(List<EventRequest> pendingRequests) {
		try {
			String pt = "";
			String url = "";
			List<String> requests = new ArrayList<String>();
			List<List<NameValuePair>> reqParams = new ArrayList<List<NameValuePair>>();

			for (EventRequest req : pendingRequests) {
				List<NameValuePair> params = req.getParams();

				// Re-read for each request, so every pingTime in the batch uses the current
				// config.
				pt = pingData.get("pt").toString();
				// Add ping time if needed
				if ((req.getName().equals("ping") || req.getName().equals("error") || req.getName().equals("start")) && !containsParam("pingTime", params)) {
					params.add(new BasicNameValuePair("pingTime", pt));
				}
				// Add code on all reqs
				params.add(new BasicNameValuePair("code", code));

				// Add resource
				if (req.getName().equals("start")) {
					if (containsParam("resource", params)) {
						int rIndex = indexOfParam("resource", params);
						if(rIndex != -1){
							// Uses the parsed URL when resource parsing is on and a result exists;
							// otherwise uses the configured resource.
							String resource = this.options.isParseResource() && resourceNode != null ? resourceNode.getUrl() : this.options.getResource();
							params.set(rIndex, new BasicNameValuePair("resource", resource));
						}
					}
					// Add duration
					if (containsParam("duration", params)) {
						int dIndex = indexOfParam("duration", params);
						if(dIndex != -1) {
							// Metadata "duration" is read as milliseconds and converted to whole
							// seconds: "125400" gives 125, while "0", "-5", "abc" or "" give 0.
							// When metadata is null, the existing value is kept, which is "" from
							// sendStart.
							Map<String, String> metadata = this.options.getMetadata();
							if (metadata != null) {
								int duration = 0;
								String metaDur = metadata.get("duration");
								try {
									if (metaDur != null && !metaDur.isEmpty() && Integer.parseInt(metaDur) > 0) {
										duration = Integer.parseInt(metaDur) / 1000;
									} else {
										duration = 0;
									}
								} catch (NumberFormatException ex) {
									duration = 0;
								}
								params.set(dIndex, new BasicNameValuePair("duration", duration + ""));
							}
						}
					}
					// CDN
					String nodeHost = "";
					String nodeType = "";
					// Each of host and type is filled only when the parser reports it found;
					// otherwise it stays an empty string. It then replaces an existing parameter
					// or is appended.
					if (this.options.isParseCdnNode() && resourceNode != null) {
						if(resourceParser.isHostFound()) nodeHost = resourceNode.getHost();
						if(resourceParser.isTypeFound()) nodeType = Integer.toString(resourceNode.getType());
					}

					int nHIndex = indexOfParam("nodeHost", params);
					if(nHIndex == -1){
						params.add(new BasicNameValuePair("nodeHost", nodeHost));
					} else {
						params.set(nHIndex, new BasicNameValuePair("nodeHost", nodeHost));
					}
					
					int nTIndex = indexOfParam("nodeType", params);
					if(nTIndex == -1){
						params.add(new BasicNameValuePair("nodeType", nodeType));
					} else {						
						params.set(nTIndex, new BasicNameValuePair("nodeType", nodeType));
					}
				}

				// The scheme is chosen per request from the options, as in sendOrQueue.
				String host = pingData.get("h").toString();
				String protocol = "http";
				if (this.options.isHttpsEnabled()) {
					protocol = "https";
				}
				url = protocol + "://" + host + "/" + req.getName();
				requests.add(url);
				reqParams.add(params);
			}
			// One task carries the whole batch, even when the queue is empty.
			new MultiPostTask(requests, reqParams).execute();
		} catch(Exception ex) {
			ex.printStackTrace();
			YouboraLog.logError(ex.getMessage());
		}
	}
	
	/**
	 * Returns the singleton instance of the class
	 * 
	 */
	public static EventSender getInstance() {
		// Lazily creates the shared instance on first call.
		if (instance == null) {
			instance = new EventSender();
		}
		return instance;

	}

	/**
	 * Generates the following code in the sequence
	 * Examples:
	 * 	abcde => abcde_1
	 * 	abcde_1 => abcde_2
	 *  abcde_9 => abcde_10
	 */
	private String incrementCode(String actual){
		String next = actual;
		try {
			if (next != null) {
				boolean needsSeparator = true;
				int code = 0;
				// The view number is what follows the last '_'
				int separator = next.lastIndexOf('_');
				// With no '_', separator is -1, so this takes the whole string.
				String start = next.substring(separator + 1);
				needsSeparator = separator == -1;
				try {
					code = Integer.parseInt(start);
				} catch(Exception ex) {
				}
				// A zero or unparsable number, or a missing separator, appends "_1" instead of
				// incrementing.
				if (code == 0 || needsSeparator) {
					next = actual + "_1";
				} else {
					next = actual.substring(0, separator + 1);
					next += (code + 1);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		YouboraLog.logDebug("New code => " + next);
		return next;
	}
	
	/**
	 * Linear scan using an exact, case-sensitive name match.
	 */
	private boolean containsParam(String paramName, List<NameValuePair> params) {
		for (NameValuePair p : params) {
			if (p.getName().equals(paramName)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the first index whose name matches, or -1; callers use it to overwrite a parameter
	 * in place.
	 */
	private int indexOfParam(String paramName, List<NameValuePair> params) {
		for (int i = 0; i < params.size(); i++) {
			if (paramName.equals(params.get(i).getName())) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Sends the join time and app time. mediaDuration is added only when metadata has a "duration"
	 * that is neither "" nor "0"; it is converted from milliseconds, so "90000" gives 90. A
	 * non-integer duration is left out.
	 */
	public void sendJoinTime(long joinTime, long appTime) {

		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("time", String.valueOf(joinTime)));
		params.add(new BasicNameValuePair("eventTime", String.valueOf(appTime)));
		if(this.options.getMetadata() != null && this.options.getMetadata().containsKey("duration")){
			String duration = this.options.getMetadata().get("duration").toString();
			try {
				if(!duration.equals("") && !duration.equals("0")) {
					params.add(new BasicNameValuePair("mediaDuration", "" + Integer.parseInt(duration)/1000));
				}
			} catch (NumberFormatException ex) {
				// A duration that is not a whole number is left out
			}
		}
		sendEvent("joinTime", params);
	}

	/**
	 * @param options the options to set
	 */
	public void setOptions(PlayerData options) {
		this.options = options;
		
	}

	/**
	 * bitrate is parsed as a double and truncated: "1500000.7" gives 1500000. A null or empty
	 * bitrate becomes "-1", and a non-numeric one throws NumberFormatException to the caller.
	 * diffTime is PlayerAdapter.heartbeatInterval for the first ping, or otherwise the
	 * milliseconds since the previous ping.
	 */
	@SuppressLint("NewApi")
	public void sendPing(final String bitrate, final String time) {
		
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		if (bitrate != null && !bitrate.isEmpty()) {
			int bit = (Double.valueOf(Double.parseDouble(bitrate))).intValue();
			params.add(new BasicNameValuePair("bitrate", bit + ""));
		} else {
			params.add(new BasicNameValuePair("bitrate", "-1"));
		}
		// Add the time difference
		if (lastPingTime == 0) {
			params.add(new BasicNameValuePair("diffTime", PlayerAdapter.heartbeatInterval + ""));
		} else {
			long diff = System.currentTimeMillis() - lastPingTime;
			params.add(new BasicNameValuePair("diffTime", diff + ""));
		}
		// Add the time
		params.add(new BasicNameValuePair("time", time));
		// Add ping time
		if (pingData != null && pingData.get("pt") != null) {
			String pingTime = (String) pingData.get("pt");
			params.add(new BasicNameValuePair("pingTime", pingTime));
		}
		// Updated before sending, so it advances even when the ping is only queued.
		lastPingTime = System.currentTimeMillis();
		sendEvent("ping", params);
	}

	/**
	 * Sends the error request 
	 */
	@SuppressLint("NewApi")
	public void sendError(String system, String user, PlayerData params, Map<String, String> deviceInfo, String errorCode, String errorMessage) {
		List<NameValuePair> req = new LinkedList<NameValuePair>();
		req.add(new BasicNameValuePair("errorCode", String.valueOf(errorCode)));
		req.add(new BasicNameValuePair("msg", errorMessage));
		req.add(new BasicNameValuePair("player", params.getPlayerName()));
		req.add(new BasicNameValuePair("system", system));
		if (params.getUsername().equals("")) {
			req.add(new BasicNameValuePair("user", user));
		} else {
			req.add(new BasicNameValuePair("user", params.getUsername()));
		}
		req.add(new BasicNameValuePair("transcode", params.getTranscode()));
		req.add(new BasicNameValuePair("live", String.valueOf(params.isLive())));
		req.add(new BasicNameValuePair("resource", params.getResource()));
		req.add(new BasicNameValuePair("streamer_type", params.getStreamerType()));
		String properties;
		try {
			properties = JsonUtils.toJsonValue(params.getProperties()).toString();
			req.add(new BasicNameValuePair("properties", properties));
		} catch (JSONException e) {
			YouboraLog.logError(e.getMessage());
		}
		String param1 = params.getParam1();
		req.add(new BasicNameValuePair("param1", param1));
		String param2 = params.getParam2();
		req.add(new BasicNameValuePair("param2", param2));
		String param3 = params.getParam3();
		req.add(new BasicNameValuePair("param3", param3));
		String param4 = params.getParam4();
		req.add(new BasicNameValuePair("param4", param4));
		String param5 = params.getParam5();
		req.add(new BasicNameValuePair("param5", param5));
		String param6 = params.getParam6();
		req.add(new BasicNameValuePair("param6", param6));
		String param7 = params.getParam7();
		req.add(new BasicNameValuePair("param7", param7));
		String param8 = params.getParam8();
		req.add(new BasicNameValuePair("param8", param8));
		String param9 = params.getParam9();
		req.add(new BasicNameValuePair("param9", param9));
		String param10 = params.getParam10();
		req.add(new BasicNameValuePair("param10", param10));
		Map<String, String> metadata = params.getMetadata();
		if (metadata != null) {
			try {
				String md = JsonUtils.toJsonValue(metadata).toString();
				req.add(new BasicNameValuePair("media_metadata", md));
			} catch (JSONException e) {
				YouboraLog.logError(e.getMessage());
			}
			// Same conversion as on start: positive milliseconds become whole seconds, e.g.
			// "61000" gives 61; anything else gives 0.
			String metaDuration = metadata.get("duration");
			int duration = 0;
			if (metaDuration != null) {
				try {
					if (!metaDuration.isEmpty() && Integer.parseInt(metaDuration) > 0) {
						duration = Integer.parseInt(metaDuration) / 1000;
					} else {
						duration = 0;
					}
				} catch (NumberFormatException ex) {
					duration = 0;
				}
			}
			req.add(new BasicNameValuePair("duration", duration + ""));
		} else {
			// Without metadata, both fields are sent as empty strings.
			req.add(new BasicNameValuePair("media_metadata", ""));
			req.add(new BasicNameValuePair("duration", ""));
		}
		// CDN
		String nodeHost = "";
		String nodeType = "";
		// Uses whatever parse result exists now; an error raised before parsing finishes carries
		// empty node values.
		if (params.isParseCdnNode() && resourceNode != null) {
			if(resourceParser.isHostFound()) nodeHost = resourceNode.getHost();
			if(resourceParser.isTypeFound()) nodeType = Integer.toString(resourceNode.getType());
		}
		req.add(new BasicNameValuePair("nodeHost", nodeHost));
		req.add(new BasicNameValuePair("nodeType", nodeType));

		req.add(new BasicNameValuePair("playerVersion", params.getPlayerVersion()));

		String deviceId = params.getDeviceId();
		if(deviceId != null) req.add(new BasicNameValuePair("deviceId", deviceId));

		try {
			String deviceJson = JsonUtils.toJsonValue(deviceInfo).toString();

			req.add(new BasicNameValuePair("device_info", deviceJson));
		} catch (JSONException e) {
			YouboraLog.logError(e.getMessage());
		}

		req.add(new BasicNameValuePair("pluginVersion", PluginInfo.getVersion()));

		req.add(new BasicNameValuePair("hashTitle", "" + params.getHashTitle()));
		req.add(new BasicNameValuePair("totalBytes", "" + 0));
		// The referer is the application name
		String referer = "";
		// Without a context the referer is "".
		if (params.getContext() != null) {
			referer = getAppName(params.getContext());
		}
		req.add(new BasicNameValuePair("referer", referer));
		if (pingData != null && pingData.get("pt") != null) {
			String pingTime = (String) pingData.get("pt");
			req.add(new BasicNameValuePair("pingTime", pingTime));
		}
		if(params.getCdn() != null && !params.getCdn().isEmpty()) {
			req.add(new BasicNameValuePair("cdn", params.getCdn()));
		}
		if(params.getIsp() != null && !params.getIsp().isEmpty()) {
			req.add(new BasicNameValuePair("isp", params.getIsp()));
		}
		if(params.getIp() != null && !params.getIp().isEmpty()) {
			req.add(new BasicNameValuePair("ip", params.getIp()));
		}
		// A new random long on each request.
		req.add(new BasicNameValuePair("randomNumber", new Random().nextLong() + ""));
		sendEvent("error", req);
	}

	/**
	 * Builds the start request from PlayerData and device info. The resource and CDN node values
	 * reflect the parse state at call time; if the start is queued, sendQueuedEvents rewrites them
	 * later. A null player name becomes "".
	 */
	@SuppressLint("NewApi")
	public void sendStart(String system, String user, PlayerData params, Map<String, String> deviceInfo, boolean isCasted, boolean isWarmResumed) {
		List<NameValuePair> req = new LinkedList<NameValuePair>();
		req.add(new BasicNameValuePair("system", system));

		if (params.getUsername().equals("")) {
			req.add(new BasicNameValuePair("user", user));
		} else {
			req.add(new BasicNameValuePair("user", params.getUsername()));
		}
		req.add(new BasicNameValuePair("transcode", params.getTranscode()));
		req.add(new BasicNameValuePair("live", String.valueOf(params.isLive())));
		// Uses the parsed URL only when resource parsing is on and a result already exists.
		String resource = params.isParseResource() && resourceNode != null ? resourceNode.getUrl() : params.getResource();
		req.add(new BasicNameValuePair("resource", resource));
		req.add(new BasicNameValuePair("streamer_type", params.getStreamerType()));

		String properties;
		try {
			properties = JsonUtils.toJsonValue(params.getProperties()).toString();
			req.add(new BasicNameValuePair("properties", properties));
		} catch (JSONException e) {
			YouboraLog.logError(e.getMessage());
		}
		// CDN
		String nodeHost = "";
		String nodeType = "";
		if (params.isParseCdnNode() && resourceNode != null) {
			if(resourceParser.isHostFound()) nodeHost = resourceNode.getHost();
			if(resourceParser.isTypeFound()) nodeType = Integer.toString(resourceNode.getType());
		}
		String deviceId = params.getDeviceId();
		if(deviceId != null) req.add(new BasicNameValuePair("deviceId", deviceId));

		req.add(new BasicNameValuePair("nodeHost", nodeHost));
		req.add(new BasicNameValuePair("nodeType", nodeType));

		String player = params.getPlayerName();
		if (player == null) player = "";
		req.add(new BasicNameValuePair("player", player));
		String param1 = params.getParam1();
		req.add(new BasicNameValuePair("param1", param1));
		String param2 = params.getParam2();
		req.add(new BasicNameValuePair("param2", param2));
		String param3 = params.getParam3();
		req.add(new BasicNameValuePair("param3", param3));
		String param4 = params.getParam4();
		req.add(new BasicNameValuePair("param4", param4));
		String param5 = params.getParam5();
		req.add(new BasicNameValuePair("param5", param5));
		String param6 = params.getParam6();
		req.add(new BasicNameValuePair("param6", param6));
		String param7 = params.getParam7();
		req.add(new BasicNameValuePair("param7", param7));
		String param8 = params.getParam8();
		req.add(new BasicNameValuePair("param8", param8));
		String param9 = params.getParam9();
		req.add(new BasicNameValuePair("param9", param9));
		String param10 = params.getParam10();
		req.add(new BasicNameValuePair("param10", param10));
		Map<String, String> metadata = params.getMetadata();
		if (metadata != null) {
			try {
				String md = JsonUtils.toJsonValue(metadata).toString();
				req.add(new BasicNameValuePair("media_metadata", md));
			} catch (JSONException e) {
				YouboraLog.logError(e.getMessage());
			}
			// A duration in milliseconds becomes whole seconds, e.g. "125400" gives 125; a
			// missing, empty, non-positive or non-integer value gives 0.
			String metaDuration = metadata.get("duration");
			int duration = 0;
			if (metaDuration != null) {
				try {
					if (!metaDuration.isEmpty() && Integer.parseInt(metaDuration) > 0) {
						duration = Integer.parseInt(metaDuration) / 1000;
					} else {
						duration = 0;
					}
				} catch (NumberFormatException ex) {
					duration = 0;
				}
			}
			req.add(new BasicNameValuePair("duration", duration + ""));
		} else {
			req.add(new BasicNameValuePair("media_metadata", ""));
			req.add(new BasicNameValuePair("duration", ""));
		}

		req.add(new BasicNameValuePair("pluginVersion", PluginInfo.getVersion()));
		req.add(new BasicNameValuePair("playerVersion", params.getPlayerVersion()));
		try {
			String deviceJson = JsonUtils.toJsonValue(deviceInfo).toString();

			req.add(new BasicNameValuePair("device_info", deviceJson));
		} catch (JSONException e) {
			YouboraLog.logError(e.getMessage());
		}
		// Both flags are encoded as "1" or "0".
		req.add(new BasicNameValuePair("param13", isCasted ? "1" : "0"));
		req.add(new BasicNameValuePair("isResumed", isWarmResumed ? "1" : "0"));

		req.add(new BasicNameValuePair("hashTitle", "" + params.getHashTitle()));
		req.add(new BasicNameValuePair("totalBytes", "" + 0));
		// The referer is the application name
		String referer = "";
		if (params.getContext() != null) {
			referer = getAppName(params.getContext());
		}
		req.add(new BasicNameValuePair("referer", referer));

		// Send ping time
		if (pingData != null && pingData.get("pt") != null) {
			String pingTime = (String) pingData.get("pt");
			req.add(new BasicNameValuePair("pingTime", pingTime));
		}
		// CDN
		if(params.getCdn() != null && !params.getCdn().isEmpty()) {
			req.add(new BasicNameValuePair("cdn", params.getCdn()));
		}
		// ISP
		if(params.getIsp() != null && !params.getIsp().isEmpty()) {
			req.add(new BasicNameValuePair("isp", params.getIsp()));
		}
		// IP
		if(params.getIp() != null && !params.getIp().isEmpty() ) {
			req.add(new BasicNameValuePair("ip", params.getIp()));
		}
		req.add(new BasicNameValuePair("randomNumber", new Random().nextLong() + ""));

		sendEvent("start", req);
	}

	/**
	 * Requires setOptions first. Clearing pingData and replacing the queue makes every later event
	 * wait. The parser and the config load may finish in either order, and each callback flushes
	 * only if the other's condition already holds. onParsed checks for a non-empty code, and
	 * handleConfig checks resourcesReady, so the queue is flushed by whichever finishes last.
	 */
	public void initialize(String url, Map<String, Object> requestParams){
		// Clear previous data so events are queued until initialization has completed.
		this.pingData = null;
		this.pendingRequests = new LinkedList<EventRequest>();
		// Does the user want to send resources metadata
		if(this.options.isParseResource() || this.options.isParseCdnNode()){
			// We will have to send resources -> mark it on a flag
			this.resourcesReady = false;
			// Launch the parse process, send queued events when the parser finishes
			this.resourceParser = new HlsCdnParser(this.options.isParseResource(), this.options.isParseCdnNode(), this.options.getCdnParserOptions());
			// Parses the configured resource with the CDN parser input; the listener receives the
			// result.
			this.resourceParser.start(this.options.getResource(), this.options.getCdnParserInput(), new HlsCdnParser.ParseListener() {
				@SuppressLint("NewApi")
				@Override
				public void onParsed(HlsCdnParser parser, HlsCdnParser.ParseResult result) {
					EventSender.this.resourcesReady = true;
					EventSender.this.resourceNode = result;
					if(EventSender.this.code != null && !EventSender.this.code.isEmpty()) {
						YouboraLog.logDebug("Will send " + String.valueOf(EventSender.this.pendingRequests));
						sendQueuedEvents(EventSender.this.pendingRequests);
					}
				}
			});
		} else {
			// No resources data has to be send so just mark it with true flag
			this.resourcesReady = true;
		}
		// Launch the /data request to the backend (contains code, pingTime and host)
		new ConfigLoadTask() {
			@SuppressLint("NewApi")
			protected void handleConfig(Map<String, Object> data) {
				EventSender.this.pingData = data;
				if (pingData != null && !pingData.isEmpty()) {
					// Get the code
					EventSender.this.code = EventSender.this.pingData.get("c").toString();
					
					String pt = (String) EventSender.this.pingData.get("pt");
					YouboraLog.logInfo("Ping time /data => " + pt);
					PlayerAdapter.heartbeatInterval = Integer.parseInt(pt) * 1000;
					// Print log
					YouboraLog.logInfo("New code: " + EventSender.this.code);
					YouboraLog.logInfo("PING DELAY: " + PlayerAdapter.heartbeatInterval);

					// We are done here. Send all pending events
					if(!EventSender.this.code.isEmpty() && EventSender.this.resourcesReady){
						YouboraLog.logDebug("Will send " + String.valueOf(EventSender.this.pendingRequests));
						sendQueuedEvents(EventSender.this.pendingRequests);
					}
				} else {
					// An empty code keeps new events queued rather than sent.
					EventSender.this.code = "";
				}
				}

			@Override
			protected void onPostExecute(Map<String, Object> data) {
				handleConfig(data);
			}
			}.execute(url);
	}

	/**
	 * Stored for callers; nothing else in this class reads it.
	 */
	public void setAdsActive(boolean adsActive) {
		this.adsActive = adsActive;
	}
	
	public boolean getAdsActive(){
		return adsActive;
	}

	/**
	 * Sends the ad duration together with the app time.
	 */
	public void sendAds(long duration, long appTime) {
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("time", String.valueOf(appTime)));
		params.add(new BasicNameValuePair("duration", String.valueOf(duration)));
		sendEvent("ads", params);
	}

	/**
	 * Moves to the next view code, e.g. "abc" becomes "abc_1" and "abc_1" becomes "abc_2".
	 */
	public void updateCode() {
		code = incrementCode(code);
	}

	/**
	 * Sends the stall duration together with the app time.
	 */
	public void sendBufferUnderrun(long duration, long appTime) {
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("duration", String.valueOf(duration)));
		params.add(new BasicNameValuePair("time", String.valueOf(appTime)));
		sendEvent("bufferUnderrun", params);
	}

	public void sendPause() {
		sendEvent("pause");
	}

	/**
	 * Sends the seek duration together with the app time.
	 */
	public void sendSeek(long duration, long appTime) {
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("duration", String.valueOf(duration)));
		params.add(new BasicNameValuePair("time", String.valueOf(appTime)));
		sendEvent("seek", params);
	}

	public void sendResume() {
		sendEvent("resume");
	}

	/**
	 * diffTime is "5000" when no ping has been sent, otherwise the milliseconds since the last
	 * ping. lastPingTime is left unchanged.
	 */
	public void sendStop() {
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		if (lastPingTime == 0) {
			params.add(new BasicNameValuePair("diffTime", "5000"));
		} else {
			long diff = System.currentTimeMillis() - lastPingTime;
			params.add(new BasicNameValuePair("diffTime", diff + ""));
		}
		sendEvent("stop", params);
	}

}
