// Stand-in for the video platform's two hosts (content and account), which cannot be reached
// here: a small HTTP server on 127.0.0.1 that serves every endpoint the app's model calls, in the
// formats its parsers read, and the HLS playlists the stream configs name. Every answer is
// computed from the request, from the data file (platform.json beside this file) and from the
// server's state: logins by cookie, favourites per user, push tokens and error reports received.
package standin.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.HttpForms;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves the app's content and account endpoints from one loopback HTTP server. handle logs each
 * request and merges query and form parameters, route dispatches on the exact raw path, and each
 * handler builds JSON, XML, an HLS playlist or a PNG from the parsed data file. The data file
 * holds no instants: events and videos give day offsets that eventStart and video add to dayZero,
 * and season offsets added to the start-up year, so the calendar sits around the current date.
 * Logins by cookie token, favourites per uid, the received push and debug lists, topContentMode
 * and live are changed by HTTP handlers and by the public setters.
 */
public class PlatformServer {
    /**
     * One day in milliseconds, 86,400,000; every date here is dayZero plus a whole number of
     * these, plus hours.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * facebookLogin expects the client's hash to equal the SHA-256 hex of the fbid with this text
     * appended.
     */
    private static final String HASH_SALT = "YOUR_LOGIN_HASH_SALT";

    private final HttpServer server;
    /**
     * Parsed once at start-up; setVersions and grantPass write into it, so their changes last for
     * the server's lifetime and every later request sees them.
     */
    private final JSONObject data;
    /**
     * Midnight UTC of the start-up day, e.g. now = 1,000,000,000 ms gives 1,000,000,000 -
     * 49,600,000 = 950,400,000.
     */
    private final long dayZero;
    /**
     * The UTC calendar year at start-up; seasonOf adds each event's season offset to it, and
     * eventsList, noSpoiler and currentEvent keep only events whose season equals it.
     */
    private final int year;
    /**
     * Maps a session token to the user object inside data itself, so grantPass on a user already
     * logged in changes what this session reports too.
     */
    private final Map<String, JSONObject> loggedIn = new HashMap<>();
    /**
     * Per uid, the liked nids in the order they were added, which is the order favourites/list
     * returns them in.
     */
    private final Map<Integer, Set<Integer>> favorites = new HashMap<>();
    private final List<String> pushRegistrations = new CopyOnWriteArrayList<>();
    private final List<String> debugReports = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Starts from the data file; it changes the events list's context, which sections topContent
     * returns and which event currentEvent picks.
     */
    private String topContentMode;
    /**
     * Starts from the data file; when false, liveConfig reports no stream and no session is
     * flagged live.
     */
    private boolean live;

    private PlatformServer(int port, File dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        long now = System.currentTimeMillis();
        // Removes the part of the day already passed, giving UTC midnight because epoch
        // milliseconds count from a UTC midnight.
        dayZero = now - now % DAY;
        // UTC, so the year agrees with dayZero, which is also a UTC midnight.
        java.util.Calendar calendar = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(now);
        year = calendar.get(java.util.Calendar.YEAR);
        topContentMode = data.getString("topcontent_mode");
        live = data.getJSONObject("live").getBoolean("available");
        // Port 0 lets the system choose a free port; getAddress reads the one actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        // Started last, so no request can reach handle before data and the derived fields are set.
        server.start();
    }

    /** Starts the server on a free port with the data file that ships beside this class. */
    public static PlatformServer start() throws IOException, JSONException {
        // Port 0 asks for any free port.
        return start(0);
    }

    public static PlatformServer start(int port) throws IOException, JSONException {
        // The system property platform.data overrides the data file path; the default is relative
        // to the working directory.
        return new PlatformServer(port, new File(System.getProperty("platform.data", "stubs/standin/platform/platform.json")));
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the app's two host settings at this server. */
    public void pointAppHere() {
        // Both hosts point at the same server, which is possible because route tells the two apart
        // only by path.
        System.setProperty("videopass.content.host", getAddress());
        System.setProperty("videopass.account.host", getAddress());
    }

    public void stop() {
        server.stop(0);
    }

    public void setTopContentMode(String mode) {
        topContentMode = mode;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    /** The app versions that the update check answers with. */
    public void setVersions(String required, String recommended) throws JSONException {
        // Replaces the whole versions object; updateNeeded reads it again on every request, so the
        // new values apply at once.
        data.put("versions", new JSONObject().put("required", required).put("recommended", recommended));
    }

    /** Grants a user of the data file the pass; only a test calls this, in its own setup. */
    public void grantPass(String email) throws JSONException {
        // The flag is set on the same object that loggedIn holds for any session of this user, so
        // existing logins gain the pass without logging in again.
        findUser("email", email).put("perms", true);
    }

    /** Ends every login, as when the platform withdraws them. */
    public void endLogins() {
        // With no tokens left, currentUser returns null for every cookie, so session answers
        // status 1 and favourites refuse until a new login.
        loggedIn.clear();
    }

    public List<String> getPushRegistrations() {
        // This list and the two below are returned as they are, so a caller sees requests that
        // arrive after the call.
        return pushRegistrations;
    }

    public List<String> getDebugReports() {
        return debugReports;
    }

    /** The paths (with queries) of the requests received, in order. */
    public List<String> getRequests() {
        return requests;
    }

    public Set<Integer> getFavorites(int uid) {
        // The live set of a user who has used favourites, otherwise an empty set that cannot be
        // changed.
        return favorites.containsKey(uid) ? favorites.get(uid) : Collections.<Integer>emptySet();
    }

    public static void main(String[] args) throws Exception {
        // An optional first argument fixes the port; without one any free port is used.
        PlatformServer platform = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(platform.getAddress());
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange exchange) throws IOException {
        // One request a connection, so no client reuses a connection that the server has closed.
        exchange.getResponseHeaders().set("Connection", "close");
        // The raw path is not percent-decoded, so route matches the exact characters sent,
        // including the literal '&' in the login path.
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String revalidated = exchange.getRequestHeaders().getFirst("If-None-Match");
        // Entries look like "/en/videopassapp/session" or "/images/1.png If-None-Match: \"1a2b\"",
        // so tests can check both order and revalidation.
        requests.add(path + (query != null ? "?" + query : "") + (revalidated != null ? " If-None-Match: " + revalidated : ""));
        Map<String, String> params = HttpForms.parse(query);
        if ("POST".equals(exchange.getRequestMethod())) {
            // Body parameters are added after the query ones, so on a duplicate key the body's
            // value wins.
            params.putAll(HttpForms.parse(new String(HttpForms.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        }
        try {
            // Missing data-file keys (JSONException) and bad numbers in the path or parameters
            // (NumberFormatException) end as a 500 whose body is the exception's text;
            // IOExceptions still propagate.
            route(exchange, path, params);
        } catch (JSONException | RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> p) throws IOException, JSONException {
        // Every app endpoint shares this prefix; the stream, image and HLS paths that follow do
        // not.
        String app = "/en/videopassapp/";
        // "&url_encoded=1" is part of the path compared here, not a query parameter.
        if (path.equals(app + "login&url_encoded=1")) {
            login(ex, p);
        } else if (path.equals(app + "fb_login")) {
            facebookLogin(ex, p);
        } else if (path.equals(app + "session")) {
            JSONObject user = currentUser(ex);
            // Status 1 when no cookie names a live session; otherwise the same reply a successful
            // login gives.
            json(ex, user == null ? new JSONObject().put("status", 1) : userReply(user));
        } else if (path.equals(app + "forgot_pw")) {
            // Status 0 only for a known e-mail address; nothing else happens.
            json(ex, new JSONObject().put("status", findUser("email", p.get("mail")) == null ? 1 : 0));
        } else if (path.startsWith(app + "favorites/")) {
            favorites(ex, path.substring((app + "favorites/").length()));
        } else if (path.equals(app + "weather")) {
            // Copied first, so the time written below never ends up in data.
            JSONObject weather = new JSONObject(data.getJSONObject("weather").toString());
            // The time is in Unix seconds.
            json(ex, weather.put("time", System.currentTimeMillis() / 1000));
        } else if (path.equals(app + "debug_info")) {
            // Stored in Map.toString form, e.g. "{uniq_id=abc, msg=x}".
            debugReports.add(p.toString());
            json(ex, new JSONObject().put("status", 0));
        } else if (path.equals(app + "push")) {
            // Space-separated; a missing parameter shows as "null".
            pushRegistrations.add(p.get("uniq_id") + " " + p.get("token") + " " + p.get("device") + " " + p.get("lang"));
            json(ex, new JSONObject().put("status", 0));
        } else if (path.startsWith(app + "update_needed/android/")) {
            updateNeeded(ex, path.substring((app + "update_needed/android/").length()));
        } else if (path.equals(app + "events_list")) {
            send(ex, 200, "text/xml", eventsList());
        } else if (path.equals(app + "topcontent")) {
            json(ex, topContent());
        } else if (path.startsWith(app + "video_filter/")) {
            json(ex, videoFilter(Integer.parseInt(path.substring((app + "video_filter/").length()))));
        } else if (path.equals(app + "videos/season")) {
            // A missing season parameter becomes -1; a missing cid means videos of every
            // championship.
            json(ex, seasonVideos(intParam(p, "season"), p.get("cid")));
        } else if (path.startsWith(app + "videos/event/")) {
            JSONObject event = eventVideos(path.substring((app + "videos/event/").length()), intParam(p, "season"), p.get("cid"));
            if (event == null) {
                // eventVideos returns null when no event has that urlname in that season.
                send(ex, 404, "application/json", "{\"error\":\"unknown event\"}");
            } else {
                json(ex, event);
            }
        } else if (path.equals(app + "videos/all")) {
            // Every request parameter is passed as the filter, but allVideos reads only vtid, cid,
            // sid and eid.
            json(ex, new JSONObject().put("videos", keyed(allVideos(p))));
        } else if (path.equals(app + "videos/no_spoiler")) {
            json(ex, noSpoiler());
        } else if (path.equals(app + "videos/best_of")) {
            // true adds a readable title to each section; shows get none.
            json(ex, sections(new String[] {"most_viewed", "event", "free_videos", "full_races", "shows", "classics", "playlists"}, true));
        } else if (path.equals(app + "videos/shows")) {
            json(ex, sections(new String[] {"last_shows", "offseason", "aftertheflag", "workshop", "tech_talk", "talking_point"}, false));
        } else if (path.startsWith("/en/video/live/mobile/src/")) {
            json(ex, liveConfig());
        } else if (path.startsWith("/en/video/demand/mobile/src/0/")) {
            // The nid is everything after the fixed "src/0/" prefix.
            demandConfig(ex, Integer.parseInt(path.substring("/en/video/demand/mobile/src/0/".length())));
        } else if (path.startsWith("/en/video/clipsandtags/")) {
            send(ex, 200, "text/xml", clipsAndTags(Integer.parseInt(path.substring("/en/video/clipsandtags/".length()))));
        } else if (path.startsWith("/hls/")) {
            hls(ex, path.substring("/hls/".length()));
        } else if (path.startsWith("/images/")) {
            byte[] png = image(path);
            // The ETag is a hash of the PNG bytes, and image gives the same bytes for the same
            // path, so revalidating an unchanged path gets 304.
            String etag = "\"" + Integer.toHexString(java.util.Arrays.hashCode(png)) + "\"";
            ex.getResponseHeaders().set("ETag", etag);
            if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
                // Length -1 tells HttpServer there is no body, as a 304 has none.
                ex.sendResponseHeaders(304, -1);
                // Closed by hand because no response stream is written and closed here.
                ex.close();
            } else {
                sendBytes(ex, 200, "image/png", png);
            }
        } else {
            send(ex, 404, "text/plain", "not found: " + path);
        }
    }

    // ---------------------------------------------------------------- account host

    private void login(HttpExchange ex, Map<String, String> p) throws IOException, JSONException {
        // The account's e-mail arrives in the name parameter.
        JSONObject user = findUser("email", p.get("name"));
        // Same status-1 reply for an unknown address and a wrong password.
        if (user == null || !user.getString("password").equals(p.get("pass"))) {
            json(ex, new JSONObject().put("status", 1).put("error", "Wrong e-mail address or password"));
            return;
        }
        startSession(ex, user);
        json(ex, userReply(user));
    }

    private void facebookLogin(HttpExchange ex, Map<String, String> p) throws IOException, JSONException {
        String fbid = p.get("fbid");
        JSONObject user = findUser("fbid", fbid);
        // The hash must be the SHA-256 hex of fbid plus the salt; token only has to be present,
        // its value is not checked.
        if (user == null || fbid == null || !sha256Hex(fbid + HASH_SALT).equals(p.get("hash")) || p.get("token") == null) {
            json(ex, new JSONObject().put("status", 1));
            return;
        }
        startSession(ex, user);
        // Unlike userReply, this reply carries neither username nor uid.
        json(ex, new JSONObject().put("status", 0).put("videopassperms", user.getBoolean("perms")));
    }

    /**
     * uid and first_name are added only for users with the pass; username is always there.
     */
    private JSONObject userReply(JSONObject user) throws JSONException {
        JSONObject reply = new JSONObject().put("status", 0).put("videopassperms", user.getBoolean("perms"))
                .put("username", user.getString("username"));
        if (user.getBoolean("perms")) {
            reply.put("uid", user.getInt("uid")).put("first_name", user.getString("first_name"));
        }
        return reply;
    }

    private void startSession(HttpExchange ex, JSONObject user) {
        // Each login gets a fresh random token, so earlier tokens of the same user stay valid
        // until endLogins.
        String token = UUID.randomUUID().toString();
        loggedIn.put(token, user);
        // Path=/ makes the client send the cookie to every endpoint, favourites and session
        // included.
        ex.getResponseHeaders().add("Set-Cookie", "SESS=" + token + "; Path=/");
    }

    private JSONObject currentUser(HttpExchange ex) {
        // Each Cookie header may hold several pairs, e.g. "a=1; SESS=abc" splits into "a=1" and "
        // SESS=abc", trimmed to ["SESS", "abc"].
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String cookie : header.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals("SESS") && loggedIn.containsKey(pair[1])) {
                        // The first SESS cookie whose token is still logged in wins.
                        return loggedIn.get(pair[1]);
                    }
                }
            }
        }
        return null;
    }

    private JSONObject findUser(String field, String value) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            // Users without the field give null from optString and are skipped; a null value never
            // matches.
            if (value != null && value.equals(users.getJSONObject(i).optString(field, null))) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * action is what follows "favorites/": anything starting with "list" lists, "add/<nid>" adds
     * and any other "<word>/<nid>" removes.
     */
    private void favorites(HttpExchange ex, String action) throws IOException, JSONException {
        JSONObject user = currentUser(ex);
        // Only logged-in users with the pass may read or change favourites.
        if (user == null || !user.getBoolean("perms")) {
            json(ex, new JSONObject().put("status", 1));
            return;
        }
        // The set is created on first use, even by a list request, so getFavorites then returns it
        // instead of the empty set.
        Set<Integer> likes = favorites.computeIfAbsent(user.getInt("uid"), k -> new LinkedHashSet<>());
        if (action.startsWith("list")) {
            List<JSONObject> videos = new ArrayList<>();
            for (int nid : likes) {
                videos.add(video(nid));
            }
            json(ex, keyed(videos));
            return;
        }
        // Parses after the first '/': "add/12" and "remove/12" give 12; with no '/', indexOf gives
        // -1 and the whole action, e.g. "12", is parsed.
        int nid = Integer.parseInt(action.substring(action.indexOf('/') + 1));
        // Unknown nids are refused with status 1 before the set is touched.
        if (video(nid) == null) {
            json(ex, new JSONObject().put("status", 1));
        } else if (action.startsWith("add/")) {
            likes.add(nid);
            json(ex, new JSONObject().put("status", 0));
        } else {
            // Status 1 when the nid was not in the set.
            json(ex, new JSONObject().put("status", likes.remove(nid) ? 0 : 1));
        }
    }

    /**
     * Builds live_data keyed by platform name; each platform has feeds "_1", "_2" and so on, one
     * per feed name, all in the first language only.
     */
    private JSONObject liveConfig() throws JSONException {
        JSONObject config = data.getJSONObject("live");
        // Only the message from the data file is sent while live is off.
        if (!live) {
            return new JSONObject().put("available", false).put("msg", config.getString("msg"));
        }
        JSONObject platforms = new JSONObject();
        JSONArray names = data.getJSONArray("platforms");
        for (int i = 0; i < names.length(); i++) {
            JSONObject feeds = new JSONObject();
            JSONArray feedNames = data.getJSONArray("feeds");
            for (int f = 0; f < feedNames.length(); f++) {
                // A live playlist path starts with /hls/live/, which hls treats as a live window
                // instead of a finished video.
                String stream = getAddress() + "/hls/live/" + names.getString(i) + "/" + f + ".m3u8";
                feeds.put("_" + (f + 1), new JSONObject().put("name", feedNames.getString(f)).put("urllist", stream)
                        .put("thumbimage", getAddress() + "/images/live-" + f + "-" + System.currentTimeMillis() / 60000 + ".png"));
            }
            // The first platform of the data file is the default one.
            platforms.put(names.getString(i), new JSONObject().put("platform", names.getString(i)).put("default_platform", i == 0)
                    .put("langs_content", new JSONObject().put("vlang", data.getJSONArray("languages").getString(0)).put("feeds", feeds)));
        }
        return new JSONObject().put("available", true).put("live_data", platforms);
    }

    /**
     * Replies 404 for an unknown nid; otherwise one entry listing a stream URL per platform,
     * language and feed.
     */
    private void demandConfig(HttpExchange ex, int nid) throws IOException, JSONException {
        JSONObject video = video(nid);
        if (video == null) {
            send(ex, 404, "application/json", "{\"error\":\"unknown video\"}");
            return;
        }
        JSONObject source = source(nid);
        // permission is true only for a logged-in user with the pass; available defaults to true
        // when the data file omits it.
        JSONObject reply = new JSONObject().put("uid", nid).put("video_nid", nid).put("video_type", source.getInt("vtid"))
                .put("video_cid", source.getInt("cid")).put("video_eid", source.getInt("eid")).put("video_sid", seasonOf(event(source.getInt("eid"))))
                .put("available", source.optBoolean("available", true)).put("permission", currentUser(ex) != null && currentUser(ex).getBoolean("perms"))
                .put("aspect", "16:9").put("urlimage", getAddress() + "/images/" + nid + ".png")
                .put("urlimage_big", getAddress() + "/images/" + nid + "-big.png");
        JSONArray platforms = new JSONArray();
        JSONArray names = data.getJSONArray("platforms");
        JSONArray languages = data.getJSONArray("languages");
        JSONArray feedNames = data.getJSONArray("feeds");
        // A multiscreen video gets every feed, others only the first; e.g. 2 platforms, 2
        // languages and 3 feeds give 12 playlist URLs.
        int feedCount = source.optBoolean("multiscreen") ? feedNames.length() : 1;
        for (int i = 0; i < names.length(); i++) {
            JSONArray langs = new JSONArray();
            for (int l = 0; l < languages.length(); l++) {
                JSONArray feeds = new JSONArray();
                for (int f = 0; f < feedCount; f++) {
                    feeds.put(new JSONObject().put("id", f + 1).put("name", feedNames.getString(f))
                            .put("m3u8", getAddress() + "/hls/" + names.getString(i) + "/" + nid + "/" + languages.getString(l) + "/" + f + ".m3u8"));
                }
                langs.put(new JSONObject().put("vlang", languages.getString(l)).put("feeds", feeds));
            }
            platforms.put(new JSONObject().put("platform", names.getString(i)).put("default_platform", i == 0).put("langs_content", langs));
        }
        reply.put("video_data", platforms);
        // The single entry is wrapped in a one-element videos array.
        json(ex, new JSONObject().put("videos", new JSONArray().put(reply)));
    }

    // ---------------------------------------------------------------- content host

    private void updateNeeded(HttpExchange ex, String version) throws IOException, JSONException {
        // Both answers are 1 when the app's version is lower than the stored one.
        JSONObject versions = data.getJSONObject("versions");
        // E.g. version "1.2.10" against required "1.2.9": the third parts compare 10 > 9, so
        // needed is 0.
        int needed = compareVersions(version, versions.getString("required")) < 0 ? 1 : 0;
        int recommended = compareVersions(version, versions.getString("recommended")) < 0 ? 1 : 0;
        send(ex, 200, "text/xml", "<?xml version=\"1.0\"?><response><update needed=\"" + needed
                + "\" recomended=\"" + recommended + "\" year=\"" + year + "\"/></response>");
    }

    /**
     * Compares part by part as numbers, a missing part counting as 0, so "1.2" equals "1.2.0" and
     * "1.10" is above "1.9".
     */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? parseIntOr(x[i]) : 0, v = i < y.length ? parseIntOr(y[i]) : 0;
            if (u != v) {
                return u < v ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseIntOr(String text) {
        try {
            // Non-digits are dropped first, so "3b" counts as 3 and "beta" becomes "" and then 0.
            return Integer.parseInt(text.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Lists this year's events per championship, each with its sessions; begin and the session
     * times come from eventStart, and date_finish is always three days after begin.
     */
    private String eventsList() throws JSONException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><events_list current_gp_eid=\"")
                .append(currentEvent().getInt("id")).append("\" context=\"").append(topContentMode)
                .append("\" live=\"").append(live ? 1 : 0).append("\" calendar_provisional=\"")
                .append(data.getBoolean("calendar_provisional") ? 1 : 0).append("\">");
        Map<Integer, Integer> firstHours = new HashMap<>();
        // Championships are fixed as 1, 2 and 3.
        for (int champ = 1; champ <= 3; champ++) {
            firstHours.put(champ, firstHour(champ));
        }
        List<Integer> champs = new ArrayList<>(List.of(1, 2, 3));
        // Orders championships by their earliest session, e.g. championship 3 at hour 9 comes
        // before championship 1 at hour 10; one without sessions gets MAX_VALUE and comes last.
        champs.sort((a, b) -> Integer.compare(firstHours.get(a), firstHours.get(b)));
        for (int champ : champs) {
            xml.append("<championship id=\"").append(champ).append("\">");
            JSONArray events = data.getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                // An event appears under each championship it lists, and only in the current
                // season.
                if (!contains(event.getJSONArray("champs"), champ) || seasonOf(event) != year) {
                    continue;
                }
                long begin = eventStart(event);
                xml.append("<event").append(attr("id", event.getInt("id"))).append(attr("pos", event.getInt("pos")))
                        .append(attr("name", event.getString("name"))).append(attr("shortname", event.getString("shortname")))
                        .append(attr("gmt", event.getInt("gmt"))).append(attr("date_begin", begin / 1000))
                        .append(attr("date_finish", (begin + 3 * DAY) / 1000)).append(attr("circuit_id", event.getInt("circuit_id")))
                        .append(attr("circuit_name", event.getString("circuit_name"))).append(attr("urlname", event.getString("urlname")))
                        .append(attr("country_id", event.getInt("country_id"))).append(attr("country_shortname", event.getString("shortname")))
                        .append(attr("country", event.getString("country")))
                        .append(attr("circuit_flag", getAddress() + "/images/flag-" + event.getString("shortname") + ".png"))
                        .append(attr("event_image", "127.0.0.1:" + server.getAddress().getPort() + "/images/event-" + event.getInt("id") + ".png"))
                        .append(attr("media_available", event.getInt("media_available"))).append(">");
                for (JSONObject session : sessions(champ)) {
                    // E.g. session day 2, hour 14: begin plus two days plus 14 hours, in
                    // milliseconds.
                    long start = begin + session.getInt("day") * DAY + session.getInt("hour") * 3600_000L;
                    // The event's gmt hours in seconds, added to the Unix-second start and end
                    // times below; e.g. gmt 2 adds 7200.
                    long local = event.getInt("gmt") * 3600L;
                    JSONObject video = sessionVideo(event.getInt("id"), champ, session.getString("shortname"));
                    // Live only while live is on, for the current event, and between start
                    // (inclusive) and start plus hours (exclusive).
                    boolean onNow = live && event.getInt("id") == currentEvent().getInt("id")
                            && System.currentTimeMillis() >= start && System.currentTimeMillis() < start + session.getInt("hours") * 3600_000L;
                    xml.append("<session").append(attr("name", session.getString("name"))).append(attr("shortname", session.getString("shortname")))
                            .append(attr("gmt", event.getInt("gmt"))).append(attr("start_time", start / 1000 + local))
                            .append(attr("end_time", (start + session.getInt("hours") * 3600_000L) / 1000 + local))
                            .append(attr("id", event.getInt("id") * 100 + session.getInt("id"))).append(attr("live", onNow ? 1 : 0))
                            .append(attr("results_available", video != null ? 1 : 0)).append(attr("od_available", video != null ? 1 : 0))
                            .append(attr("nid", video != null ? video.getInt("nid") : 0))
                            .append(attr("video_title", video != null ? video.getString("title") : ""))
                            .append(attr("video_thumb", video != null ? getAddress() + "/images/" + video.getInt("nid") + ".png" : ""))
                            .append("/>");
                }
                xml.append("</event>");
            }
            xml.append("</championship>");
        }
        return xml.append("</events_list>").toString();
    }

    /**
     * Sessions of one championship ordered by hours from the event's start, e.g. day 0 hour 15
     * (15) before day 1 hour 9 (33).
     */
    private List<JSONObject> sessions(int champ) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        JSONArray sessions = data.getJSONArray("sessions");
        for (int i = 0; i < sessions.length(); i++) {
            if (sessions.getJSONObject(i).getInt("champ") == champ) {
                result.add(sessions.getJSONObject(i));
            }
        }
        result.sort((a, b) -> Integer.compare(a.optInt("day") * 24 + a.optInt("hour"), b.optInt("day") * 24 + b.optInt("hour")));
        return result;
    }

    /** The hour, counted from the event's start, of a championship's earliest session. */
    private int firstHour(int champ) throws JSONException {
        List<JSONObject> sessions = sessions(champ);
        // MAX_VALUE for a championship without sessions, so it sorts after every other.
        return sessions.isEmpty() ? Integer.MAX_VALUE : sessions.get(0).optInt("day") * 24 + sessions.get(0).optInt("hour");
    }

    private JSONObject sessionVideo(int eid, int champ, String session) throws JSONException {
        JSONArray videos = data.getJSONArray("videos");
        for (int i = 0; i < videos.length(); i++) {
            JSONObject v = videos.getJSONObject(i);
            // Only a full-race video (vtid 3) counts as a session's video.
            if (v.getInt("eid") == eid && v.getInt("cid") == champ && session.equals(v.optString("session")) && v.getInt("vtid") == 3) {
                return v;
            }
        }
        return null;
    }

    /**
     * latest_videos holds the six newest by created and full_races every vtid-3 video;
     * "mostviewed" adds the five most viewed and stops, other modes add event_info about
     * currentEvent.
     */
    private JSONObject topContent() throws JSONException {
        JSONObject reply = new JSONObject().put("topcontent_mode", topContentMode);
        List<JSONObject> all = allVideos(new HashMap<String, String>());
        all.sort((a, b) -> Long.compare(b.optLong("created"), a.optLong("created")));
        // Math.min keeps subList in range when there are fewer than six videos.
        reply.put("latest_videos", keyed(all.subList(0, Math.min(6, all.size()))));
        reply.put("full_races", keyed(filter(all, "vtid", 3)));
        if (topContentMode.equals("mostviewed")) {
            List<JSONObject> viewed = new ArrayList<>(all);
            viewed.sort((a, b) -> Integer.compare(b.optInt("views"), a.optInt("views")));
            reply.put("videos", keyed(viewed.subList(0, Math.min(5, viewed.size()))));
            return reply;
        }
        JSONObject event = currentEvent();
        List<JSONObject> eventVideos = filter(all, "eid", event.getInt("id"));
        // The current championship is always "3" here, whatever currentEvent picked.
        JSONObject info = new JSONObject().put("current_champ", "3").put("current_event", String.valueOf(event.getInt("id")))
                .put("current_topcontent", topContentMode).put("cid", "3").put("eid", String.valueOf(event.getInt("id")))
                .put("cleantitle", event.getString("name")).put("title", event.getString("name")).put("name", event.getString("name"))
                .put("shortname", event.getString("shortname")).put("circuit_flag", getAddress() + "/images/flag-" + event.getString("shortname") + ".png")
                .put("dateofstart", String.valueOf(eventStart(event) / 1000)).put("dateofend", String.valueOf((eventStart(event) + 3 * DAY) / 1000))
                .put("champ_name", data.getJSONObject("championships").getString("3"))
                .put("media", new JSONObject().put("background", new JSONObject().put("topcontent_2x_filepath", getAddress() + "/images/event-" + event.getInt("id") + ".png"))
                        .put("videos", keyed(eventVideos)));
        reply.put("event_info", info);
        // "postgp" adds the event's full races and any mode starting with "gplive" adds its
        // schedule.
        if (topContentMode.equals("postgp")) {
            reply.put("full_races_event", keyed(filter(eventVideos, "vtid", 3)));
        } else if (topContentMode.startsWith("gplive")) {
            reply.put("schedule", schedule(event));
        }
        return reply;
    }

    /**
     * For days 0 to 2 of the event, merges the sessions of all three championships, numbers them
     * "0", "1" and so on per day, and leaves out days with none.
     */
    private JSONObject schedule(JSONObject event) throws JSONException {
        JSONObject days = new JSONObject();
        long begin = eventStart(event);
        for (int day = 0; day < 3; day++) {
            JSONObject sessions = new JSONObject();
            int k = 0;
            List<JSONObject> daySessions = new ArrayList<>();
            for (int champ = 1; champ <= 3; champ++) {
                for (JSONObject session : sessions(champ)) {
                    if (session.getInt("day") == day) {
                        daySessions.add(session);
                    }
                }
            }
            // List.sort is stable, so sessions at the same hour stay in championship order 1, 2,
            // 3.
            daySessions.sort((a, b) -> Integer.compare(a.optInt("hour"), b.optInt("hour")));
            for (JSONObject session : daySessions) {
                int champ = session.optInt("champ");
                long start = begin + day * DAY + session.getInt("hour") * 3600_000L;
                long end = start + session.getInt("hours") * 3600_000L;
                long local = event.getInt("gmt") * 3600L;
                boolean onNow = live && System.currentTimeMillis() >= start && System.currentTimeMillis() < end;
                sessions.put(String.valueOf(k++), new JSONObject().put("ssid", event.getInt("id") * 100 + session.getInt("id"))
                        .put("gp_day", day + 1).put("champ_id", String.valueOf(champ)).put("live", onNow ? 1 : 0)
                        .put("shortname", session.getString("shortname")).put("description", session.getString("name"))
                        .put("champ", data.getJSONObject("championships").getString(String.valueOf(champ)))
                        .put("gmt", String.valueOf(event.getInt("gmt"))).put("start_time", String.valueOf(start / 1000 + local))
                        .put("end_time", String.valueOf(end / 1000 + local)));
            }
            if (k > 0) {
                // current is 1 for the first day whatever today's date is.
                days.put(String.valueOf(day + 1), new JSONObject().put("day_name", "Day " + (day + 1)).put("current", day == 0 ? 1 : 0)
                        .put("gmt", String.valueOf(event.getInt("gmt"))).put("sessions", sessions));
            }
        }
        return days;
    }

    /**
     * Calendar entries are keyed "_" plus the event's pos, so two events of the season with the
     * same pos leave only the later one.
     */
    private JSONObject videoFilter(int season) throws JSONException {
        JSONObject calendar = new JSONObject();
        JSONObject champs = new JSONObject();
        JSONArray events = data.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            if (seasonOf(event) == season) {
                calendar.put("_" + event.getInt("pos"), new JSONObject().put("country_title", event.getString("country"))
                        .put("name", event.getString("name")).put("eid", String.valueOf(event.getInt("id"))));
            }
        }
        JSONObject names = data.getJSONObject("championships");
        for (int c = 1; c <= 3; c++) {
            champs.put("_" + c, new JSONObject().put("cid", String.valueOf(c)).put("name", names.getString(String.valueOf(c))));
        }
        return new JSONObject().put("calendar", calendar).put("champs", champs);
    }

    /**
     * One entry per event of the season keyed by event id; "more" is "1" above three videos and
     * the videos key is left out when there are none.
     */
    private JSONObject seasonVideos(int season, String cid) throws JSONException {
        JSONObject reply = new JSONObject();
        JSONArray events = data.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            if (seasonOf(event) != season) {
                continue;
            }
            List<JSONObject> videos = eventVideoList(event, cid);
            JSONObject entry = eventHeader(event).put("cleantitle", event.getString("name")).put("event_number", String.valueOf(event.getInt("pos")))
                    .put("more", videos.size() > 3 ? "1" : "0");
            if (!videos.isEmpty()) {
                entry.put("videos", keyed(videos));
            }
            reply.put(String.valueOf(event.getInt("id")), entry);
        }
        return reply;
    }

    /** The event's videos, of one championship when cid is given. */
    private List<JSONObject> eventVideoList(JSONObject event, String cid) throws JSONException {
        Map<String, String> filter = new HashMap<>();
        filter.put("eid", String.valueOf(event.getInt("id")));
        // cid is compared as a string with the video's cid, so "3" matches but "03" does not.
        if (cid != null) {
            filter.put("cid", cid);
        }
        return allVideos(filter);
    }

    private JSONObject eventHeader(JSONObject event) throws JSONException {
        long begin = eventStart(event);
        return new JSONObject().put("eid", String.valueOf(event.getInt("id"))).put("urlname", event.getString("urlname"))
                .put("official", "1").put("shortname", event.getString("shortname"))
                .put("dateofstart", String.valueOf(begin / 1000)).put("dateofend", String.valueOf((begin + 3 * DAY) / 1000));
    }

    /**
     * The first event with this urlname in this season, its videos split by day and by type; null
     * sends route to its 404 reply.
     */
    private JSONObject eventVideos(String urlname, int season, String cid) throws JSONException {
        JSONArray events = data.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            if (!event.getString("urlname").equals(urlname) || seasonOf(event) != season) {
                continue;
            }
            List<JSONObject> videos = eventVideoList(event, cid);
            long begin = eventStart(event);
            JSONObject byDay = new JSONObject();
            for (int day = 0; day < 3; day++) {
                List<JSONObject> dayVideos = new ArrayList<>();
                for (JSONObject v : videos) {
                    // Videos whose session is unknown have gp_day -1 and appear in no day.
                    if (v.optInt("gp_day") == day + 1) {
                        dayVideos.add(v);
                    }
                }
                if (!dayVideos.isEmpty()) {
                    // Only days that have videos get a d1, d2 or d3 entry.
                    byDay.put("d" + (day + 1), new JSONObject().put("day_timestamp", (begin + day * DAY) / 1000).put("videos", keyed(dayVideos)));
                }
            }
            // Sections by vtid: 3 full races, 18 highlights, 6 shows, 4 action clips, 10 best of;
            // other vtids appear only by day.
            JSONObject sections = new JSONObject().put("by_day", byDay)
                    .put("full_races", new JSONObject().put("videos", keyed(filter(videos, "vtid", 3))))
                    .put("highlights", new JSONObject().put("videos", keyed(filter(videos, "vtid", 18))))
                    .put("shows", new JSONObject().put("videos", keyed(filter(videos, "vtid", 6))))
                    .put("action_clips", new JSONObject().put("videos", keyed(filter(videos, "vtid", 4))))
                    .put("best_of", new JSONObject().put("videos", keyed(filter(videos, "vtid", 10))));
            return eventHeader(event).put("sid", String.valueOf(season)).put("tkid", String.valueOf(event.getInt("circuit_id")))
                    .put("cty_id", String.valueOf(event.getInt("country_id"))).put("title", event.getString("name"))
                    .put("cleantitle", event.getString("name")).put("dateofstart_timestamp", String.valueOf(begin / 1000))
                    .put("dateofend_timestamp", String.valueOf((begin + 3 * DAY) / 1000)).put("videos", sections);
        }
        return null;
    }

    /**
     * The no-spoiler videos of the season: one entry per grand prix of the events list, keyed so
     * that entry k belongs to the grand prix at list position (count - 1 - k), and inside it the
     * videos by day of the grand prix (0 to 3).
     */
    private JSONObject noSpoiler() throws JSONException {
        JSONArray events = data.getJSONArray("events");
        List<JSONObject> ordered = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            if (seasonOf(events.getJSONObject(i)) == year) {
                ordered.add(events.getJSONObject(i));
            }
        }
        // Ordered by pos so that the reversed keys below follow the events list.
        ordered.sort((a, b) -> Integer.compare(a.optInt("pos"), b.optInt("pos")));
        JSONObject reply = new JSONObject();
        for (int i = 0; i < ordered.size(); i++) {
            Map<String, String> filter = new HashMap<>();
            filter.put("eid", String.valueOf(ordered.get(i).getInt("id")));
            // Only full-race (vtid 3) videos are listed.
            List<JSONObject> videos = filter(allVideos(filter), "vtid", 3);
            JSONObject days = new JSONObject();
            for (int day = 0; day < 4; day++) {
                List<JSONObject> dayVideos = new ArrayList<>();
                for (JSONObject v : videos) {
                    if (v.optInt("gp_day") == day + 1) {
                        dayVideos.add(v);
                    }
                }
                days.put("_" + day, new JSONObject().put("videos", keyed(dayVideos)));
            }
            // E.g. three events with pos 1, 2 and 3 get keys "_2", "_1" and "_0".
            reply.put("_" + (ordered.size() - 1 - i), new JSONObject().put("videos", days));
        }
        return reply;
    }

    /**
     * A video appears under every slug that its data-file entry lists in sections; slugs with no
     * videos are left out.
     */
    private JSONObject sections(String[] slugs, boolean bestOf) throws JSONException {
        JSONObject reply = new JSONObject();
        List<JSONObject> all = allVideos(new HashMap<String, String>());
        for (String slug : slugs) {
            List<JSONObject> videos = new ArrayList<>();
            for (JSONObject v : all) {
                JSONObject source = source(v.getInt("nid"));
                if (source.has("sections") && contains(source.getJSONArray("sections"), slug)) {
                    videos.add(v);
                }
            }
            if (!videos.isEmpty()) {
                JSONObject section = new JSONObject().put("videos", keyed(videos));
                if (bestOf) {
                    // E.g. "most_viewed" gets the title "most viewed".
                    section.put("title", slug.replace('_', ' '));
                }
                reply.put(slug, section);
            }
        }
        return reply;
    }

    private String clipsAndTags(int nid) throws JSONException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><clips><videobar initime=\"")
                .append(nid == 0 ? System.currentTimeMillis() / 1000 - 3600 : 0).append("\">");
        JSONArray tags = data.getJSONArray("tags");
        for (int i = 0; i < tags.length(); i++) {
            JSONObject tag = tags.getJSONObject(i);
            xml.append("<item").append(attr("type", tag.getString("type"))).append(attr("timecode", tag.getLong("timecode"))).append(">")
                    .append("<title>").append(escape(tag.getString("title"))).append("</title>")
                    .append("<description>").append(escape(tag.getString("description"))).append("</description>");
            // Only tags with a tid get the type and rider elements.
            if (tag.has("tid")) {
                xml.append("<type").append(attr("tid", tag.getInt("tid"))).append(attr("f_id", tag.getInt("f_id")))
                        .append(attr("family", tag.getString("family"))).append(">").append(escape(tag.getString("family"))).append("</type>")
                        .append("<rider").append(attr("rid", tag.getInt("rid"))).append(">").append(escape(tag.getString("rider"))).append("</rider>");
            }
            xml.append("</item>");
        }
        return xml.append("</videobar></clips>").toString();
    }

    private void hls(HttpExchange ex, String rest) throws IOException {
        if (rest.endsWith(".ts")) {
            // Ten 188-byte transport-stream packets, each starting with the 0x47 sync byte and
            // otherwise zero, returned for any .ts path.
            byte[] segment = new byte[188 * 10];
            for (int i = 0; i < segment.length; i += 188) {
                segment[i] = 0x47;
            }
            sendBytes(ex, 200, "video/mp2t", segment);
            return;
        }
        // Any playlist path not under live/ is a finished video; the rest of the path is not read.
        boolean isLive = rest.startsWith("live/");
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n");
        // A live sequence advances every ten seconds, matching the ten-second segments, so each
        // reload slides the three-segment window.
        long sequence = isLive ? System.currentTimeMillis() / 10000 : 0;
        playlist.append("#EXT-X-MEDIA-SEQUENCE:").append(sequence).append('\n');
        for (int i = 0; i < 3; i++) {
            playlist.append("#EXTINF:10.0,\n").append(getAddress()).append("/hls/segment-").append(sequence + i).append(".ts\n");
        }
        if (!isLive) {
            // Only finished videos end the list; without it players keep reloading the live one.
            playlist.append("#EXT-X-ENDLIST\n");
        }
        send(ex, 200, "application/vnd.apple.mpegurl", playlist.toString());
    }

    /** A small solid PNG whose colour is made from the image's path. */
    private static byte[] image(String path) throws IOException {
        int hash = path.hashCode();
        int width = 16, height = 9;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            // Each PNG scanline starts with a filter-type byte; 0 means the pixels follow
            // unfiltered.
            raw.write(0);
            for (int x = 0; x < width; x++) {
                // write(int) keeps only the low eight bits, so these three calls write the red,
                // green and blue bytes.
                raw.write(hash >> 16);
                raw.write(hash >> 8);
                raw.write(hash);
            }
        }
        // Deflater's default output is zlib format, which is what PNG image data requires.
        java.util.zip.Deflater deflater = new java.util.zip.Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        while (!deflater.finished()) {
            // deflate returns how many bytes it put in the buffer, so only those are copied.
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The fixed eight-byte PNG signature.
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // IHDR: width, height, bit depth 8, colour type 2 (RGB), then compression, filter and
        // interlace methods 0.
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(png, "IHDR", header.array());
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    /**
     * Writes one PNG chunk: big-endian length, type, data, then a CRC-32 over type and data but
     * not length.
     */
    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(body);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(body.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        // The cast keeps the CRC's low 32 bits, which is the whole CRC-32.
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---------------------------------------------------------------- videos

    /**
     * The videos of the data file in the platform's format, filtered by vtid, cid, sid and eid;
     * eid "other" asks for videos of no grand prix.
     */
    private List<JSONObject> allVideos(Map<String, String> filter) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        JSONArray videos = data.getJSONArray("videos");
        for (int i = 0; i < videos.length(); i++) {
            JSONObject v = video(videos.getJSONObject(i).getInt("nid"));
            boolean eventMatches = !filter.containsKey("eid")
                    || ("other".equals(filter.get("eid")) ? event(v.getInt("eid")) == null : v.getString("eid").equals(filter.get("eid")));
            if (matches(v, filter, "vtid") && matches(v, filter, "cid") && matches(v, filter, "sid") && eventMatches) {
                result.add(v);
            }
        }
        return result;
    }

    private static boolean matches(JSONObject video, Map<String, String> filter, String key) {
        // A key missing from the filter matches every video; a field missing from the video reads
        // as "".
        return !filter.containsKey(key) || video.optString(key).equals(filter.get(key));
    }

    /**
     * optInt parses the string fields video() writes, e.g. vtid "3", so this also works on its
     * output.
     */
    private static List<JSONObject> filter(List<JSONObject> videos, String key, int value) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject v : videos) {
            if (v.optInt(key) == value) {
                result.add(v);
            }
        }
        return result;
    }

    private JSONObject source(int nid) throws JSONException {
        return find("videos", "nid", nid);
    }

    private JSONObject event(int id) throws JSONException {
        return find("events", "id", id);
    }

    /** The entry of a list of the data file whose key has the value, or null. */
    private JSONObject find(String list, String key, int value) throws JSONException {
        // getInt throws when an entry lacks the key, which handle turns into a 500.
        JSONArray entries = data.getJSONArray(list);
        for (int i = 0; i < entries.length(); i++) {
            if (entries.getJSONObject(i).getInt(key) == value) {
                return entries.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The grand prix the top content is about: after a grand prix, the last one finished;
     * otherwise the one going on or the next one.
     */
    private JSONObject currentEvent() throws JSONException {
        JSONArray events = data.getJSONArray("events");
        JSONObject last = null, next = null;
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            if (seasonOf(event) != year) {
                continue;
            }
            if (eventStart(event) + 3 * DAY < System.currentTimeMillis()) {
                // Keeps the finished event that started latest; the branch below keeps the
                // unfinished one that starts soonest.
                last = last == null || eventStart(event) > eventStart(last) ? event : last;
            } else {
                next = next == null || eventStart(event) < eventStart(next) ? event : next;
            }
        }
        // Reads as (postgp and a finished one exists) or nothing upcoming, then last, else next;
        // e.g. events at day offsets -3 and +4 give -3 under postgp, +4 otherwise.
        return topContentMode.equals("postgp") && last != null || next == null ? last : next;
    }

    private long eventStart(JSONObject event) throws JSONException {
        // E.g. day 10, season -1: dayZero plus (10 - 365) days; every season counts as 365 days.
        return dayZero + (event.getInt("day") + 365L * event.optInt("season")) * DAY;
    }

    private int seasonOf(JSONObject event) {
        return year + event.optInt("season");
    }

    /** One video in the platform's video object format. */
    private JSONObject video(int nid) throws JSONException {
        JSONObject source = source(nid);
        if (source == null) {
            return null;
        }
        JSONObject event = event(source.getInt("eid"));
        String session = source.optString("session", "");
        int gpDay = -1;
        String sessionName = "";
        // gp_day is the matching session's day plus one, -1 when none matches; with several
        // matches the last one wins.
        for (JSONObject s : sessions(source.getInt("cid"))) {
            if (s.getString("shortname").equals(session)) {
                gpDay = s.getInt("day") + 1;
                sessionName = s.getString("name");
            }
        }
        // created, changed and session_date are all the video's day offset from dayZero, in Unix
        // seconds.
        long created = (dayZero + source.getInt("days") * DAY) / 1000;
        String image = getAddress() + "/images/" + nid + ".png";
        String big = getAddress() + "/images/" + nid + "-big.png";
        return new JSONObject().put("nid", String.valueOf(nid)).put("created", created).put("changed", created)
                .put("cid", String.valueOf(source.getInt("cid"))).put("title", source.getString("title"))
                .put("description", source.getString("title") + " (" + data.getJSONObject("championships").getString(String.valueOf(source.getInt("cid"))) + ")")
                .put("sid", String.valueOf(event != null ? seasonOf(event) : year)).put("eid", String.valueOf(source.getInt("eid"))).put("url", image)
                .put("duration", String.valueOf(durationSeconds(source.getString("duration"))))
                .put("multiscreen", source.optBoolean("multiscreen") ? "1" : "0").put("gp_day", gpDay)
                .put("event_urlname", event != null ? event.getString("urlname") : "").put("session_shortname", session)
                .put("session_name", sessionName).put("champ_name", data.getJSONObject("championships").getString(String.valueOf(source.getInt("cid"))))
                .put("timezone", event != null ? String.valueOf(event.getInt("gmt")) : "0").put("session_date", created)
                .put("duration_string", source.getString("duration")).put("video_url", getAddress() + "/videos/" + nid)
                .put("views", source.getInt("views")).put("free", source.optBoolean("free") ? "1" : "0")
                .put("title_short", source.getString("title")).put("vtid", String.valueOf(source.getInt("vtid")))
                .put("vtid_name", "type " + source.getInt("vtid")).put("topcontent_2x", big)
                .put("video_list", image).put("video_list_2x", image).put("video_list_3x", image).put("image_2x", image).put("image_3x", image)
                .put("video_list_big_2x", big).put("video_list_big_3x", big).put("image_big_2x", big).put("image_big_3x", big)
                .put("keywords", new JSONObject().put("1", session));
    }

    /**
     * Reads "h:m:s", "m:s" or plain seconds, e.g. "1:02:03" gives (1 x 60 + 2) x 60 + 3 = 3723.
     */
    private static int durationSeconds(String text) {
        int seconds = 0;
        for (String part : text.split(":")) {
            seconds = seconds * 60 + Integer.parseInt(part);
        }
        return seconds;
    }

    private static JSONObject keyed(List<JSONObject> videos) throws JSONException {
        JSONObject result = new JSONObject();
        for (JSONObject v : videos) {
            // Keys are "_" plus the nid; a repeated nid keeps only its last object.
            result.put("_" + v.getString("nid"), v);
        }
        return result;
    }

    // ---------------------------------------------------------------- plumbing

    private static boolean contains(JSONArray array, Object value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            // Compares string forms, so the number 3 matches "3" and the reverse.
            if (String.valueOf(array.get(i)).equals(String.valueOf(value))) {
                return true;
            }
        }
        return false;
    }

    private static int intParam(Map<String, String> params, String name) {
        // -1 when the parameter is absent; a non-number throws, which handle turns into a 500.
        return params.containsKey(name) ? Integer.parseInt(params.get(name)) : -1;
    }

    private static String attr(String name, Object value) {
        return " " + name + "=\"" + escape(String.valueOf(value)) + "\"";
    }

    private static String escape(String text) {
        // '&' is replaced first, so the '&' of entities added after it are not escaped again.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // For a negative byte, %02x formats its unsigned value, e.g. -1 gives "ff", so the
                // result is always 64 lowercase hex digits.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }



    /**
     * Every JSON reply is sent with status 200, including failure replies that carry status 1.
     */
    private void json(HttpExchange ex, JSONObject body) throws IOException {
        send(ex, 200, "application/json", body.toString());
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        // The charset is appended to the media type; the body is always UTF-8.
        sendBytes(ex, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // Declares the exact length; for HttpServer a length of 0 means chunked encoding, which an
        // empty body such as a blank reply gets.
        ex.sendResponseHeaders(status, body.length);
        // Closing the response body completes the exchange.
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
