/*
 * Finds which CDN host and cache status served an HLS stream. start arms a main-thread timeout and
 * passes the URL to processPlaylist, which, when playlist parsing is on, downloads and follows the
 * first media reference of each playlist until it reaches a non-playlist URL. tryNextCdn then
 * takes CDN names from the front of the list and sends a HEAD request with that CDN's probe
 * headers, reusing an earlier response when the request headers are equal. matchHeaders reads host
 * and type from the response with regexes into shared fields. finish runs once, whether from a
 * complete match, an exhausted list or the timeout, and reports a ParseResult to the listener.
 */
package com.npaw.plugin.utils.resourceparser;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Each instance serves one parse, since finish sets finished, drops the handler and turns off both
 * parsing flags.
 */
public class HlsCdnParser {

    /**
     * cdnHost stays null and cdnType stays -1 until matchHeaders sets them, and tryNextCdn stops
     * probing once both are set.
     */
    private String cdnHost = null;
    /**
     * hostFound and typeFound record whether a match set the value, and finish uses them to report
     * "" or -1 in its place.
     */
    private boolean hostFound;
    private int cdnType = -1;
    private boolean typeFound;
    private ParseListener listener;
    /**
     * Keyed by CDN name; only names that initCdnConfigs recognizes get an entry.
     */
    private Map<String, CdnProbe> cdnConfigs;
    private boolean parsePlaylist = false;
    private boolean cdnFallback = false;
    /**
     * Used as a queue that tryNextCdn empties from the front, so a list passed to the constructor
     * is consumed by the parse.
     */
    private List<String> cdnNames;
    private Handler handler;
    private Runnable timeoutTask;
    private Pattern playlistPattern;
    /**
     * cachedRequests and cachedResponses are parallel lists: the response at index i answered the
     * request headers at index i, and lookup uses Map equality.
     */
    private List<Map<String, String>> cachedRequests;
    private List<Map<String, List<String>>> cachedResponses;
    /**
     * Async callbacks check this so that work finishing after the timeout does not continue the
     * parse.
     */
    private boolean finished = false;

    /**
     * The URL the HEAD probes go to, and the URL reported in the result.
     */
    private String currentUrl;

    public HlsCdnParser(boolean parsePlaylist, boolean cdnFallback, List<String> cdnNames) {
        this.parsePlaylist = parsePlaylist;
        this.cdnFallback = cdnFallback;
        if (cdnNames != null && cdnNames.size() > 0) {
            this.cdnNames = cdnNames;
        } else {
            // Default probe order when no names are given.
            String[] defaultNames = {"Level3", "Akamai", "Highwinds", "Fastly"};
            this.cdnNames = new ArrayList<String>(Arrays.asList(defaultNames));
        }

        // Bound to the main looper, so the timeout runs on the same thread as the AsyncTask
        // onPostExecute callbacks.
        handler = new Handler(Looper.getMainLooper());
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                Log.d("hls cdn parse", "timeout");
                finish();
            }
        };

        // Group 1 is the whole reference including any query string, and group 2 is the extension;
        // for "seg/01.ts?x=1" they are "seg/01.ts?x=1" and ".ts". A match that ends at a line
        // break includes it, which is why the text is trimmed later.
        playlistPattern = Pattern.compile("(\\S*?(\\.m3u8|\\.m3u|\\.ts|\\.mp4)(?:\\?\\S*|\\n|\\r|$))", Pattern.CASE_INSENSITIVE);

        cachedRequests = new ArrayList<Map<String, String>>();
        cachedResponses = new ArrayList<Map<String, List<String>>>();

        hostFound = false;
        typeFound = false;

        initCdnConfigs();
    }

    /**
     * Converts a cache status to a code; "TCP_HIT" gives 1, "MISS" gives 2 and "TCP_MEM_HIT" gives
     * 3. Null or any other string gives 0, which is not -1 and so still counts as a found type in
     * tryNextCdn.
     */
    private int parseCdnType(String rawCdnType) {
        int type = 0;

        if (rawCdnType != null) {
            switch (rawCdnType) {
                case "TCP_HIT":
                case "HIT":
                case "c":
                    type = 1;
                    break;
                case "TCP_MISS":
                case "MISS":
                case "p":
                    type = 2;
                    break;
                case "TCP_MEM_HIT":
                    type = 3;
                    break;
                case "TCP_IMS_HIT":
                    type = 4;
                    break;
            }
        }

        return type;
    }

    /**
     * On the first call string is the start URL and playlistUrl is null; on later calls string is
     * a downloaded playlist body and playlistUrl is where it came from.
     */
    private void processPlaylist(String string, String playlistUrl) {
        if (!parsePlaylist) {
            currentUrl = string;
            tryNextCdn();
            return;
        }

        // Only the first match is used. On the first call the URL itself is matched, so a .m3u8
        // URL leads to a download while a .ts or .mp4 URL is taken as the content.
        Matcher m = playlistPattern.matcher(string);
        if (m.find()) {
            MatchResult r = m.toMatchResult();
            String text = r.group(1);
            String type = r.group(2);
            if (text == null || type == null) {
                //we gave a random URL and this is not a regex match? Should not happen
                currentUrl = text;
                tryNextCdn();
                return;
            }
            text = text.trim();

            //Matched text is not an URL, transform it
            if (!text.toLowerCase().startsWith("http")) {
                text = playlistUrl.substring(0, playlistUrl.lastIndexOf('/') + 1) + text;
            }

            //Process another playlist
            if (type.endsWith("m3u8") || type.endsWith("m3u")) {
                //Download new playlist
                AsyncTask<String, Integer, String> downloadTask = new AsyncTask<String, Integer, String>() {

                    private String url;

                    @Override
                    protected String doInBackground(String... urls) {
                        url = urls[0];
                        String response = "";

                        try {
                            URL url = new URL(urls[0]);
                            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                            // A non-200 answer returns "" and an exception returns null;
                            // onPostExecute ignores both, so the parse then ends only through the
                            // timeout.
                            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                BufferedReader in = new BufferedReader(new InputStreamReader(
                                        urlConnection.getInputStream()));

                                String inputLine;
                                boolean firstInputLine = true;
                                // Lines are joined with "\n" and no trailing newline, so the last
                                // reference can still match through the pattern's end-of-input
                                // case.
                                while ((inputLine = in.readLine()) != null){
                                    if (firstInputLine) {
                                        firstInputLine = false;
                                    } else {
                                        response += "\n";
                                    }
                                    response += inputLine;
                                }
                            }

                            urlConnection.disconnect();
                        } catch (Exception e) {
                            response = null;
                        }

                        return response;
                    }

                    @Override
                    protected void onPostExecute(String response) {
                        // Stops the chain if the timeout already finished the parse.
                        if (response != null && !response.equals("") && !finished) {
                            processPlaylist(response, this.url);
                        }
                    }
                };

                downloadTask.execute(text);

            } else { //Reached a content, try to get cdn info
                currentUrl = text;
                tryNextCdn();
            }
        } else { //Did not find a match, so string is our content
            currentUrl = string;
            tryNextCdn();
        }
    }

    /**
     * Applies each header rule of one probe in order; any failed rule moves on to the next CDN but
     * keeps values that earlier rules set. After all rules, tryNextCdn finishes if both host and
     * type are now known.
     */
    private void matchHeaders(List<CDNHeader> headerList, Map<String, List<String>> headers) {
        if (headerList == null || headerList.size() == 0) {
            tryNextCdn();
            return;
        }

        Pattern headerPattern = null;
        boolean regexError = false;
        for (CDNHeader setup : headerList) {
            try {
                // An invalid pattern abandons the whole CDN rather than just that rule.
                headerPattern = Pattern.compile(setup.getPattern(), Pattern.CASE_INSENSITIVE);
            } catch (PatternSyntaxException e) {
                Log.d("ResourceParser", "error compiling regex: " + setup.getPattern());
                regexError = true;
            }
            if (regexError) {
                tryNextCdn();
                return;
            }

            List<String> headerVals = headers.get(setup.getHeaderName());
            if (headerVals == null || headerVals.size() == 0) {
                tryNextCdn();
                return;
            }
            // When a header is repeated, only its last value is checked.
            String headerVal = headerVals.get(headerVals.size() - 1);
            if (headerVal == null || "".equals(headerVal)) {
                tryNextCdn();
                return;
            }
            Matcher details = headerPattern.matcher(headerVal);

            // matches() needs the whole value to fit, so find() is the fallback after reset()
            // clears the failed attempt. Fastly's "([^,\s]+)$" on "cache-a, cache-b" fails
            // matches() but finds "cache-b".
            if (!details.matches()) {
                //For Header patterns where it find a portion of the string
                if (!details.reset().find()) {
                    tryNextCdn();
                    return;
                }
            }

            String match1 = details.group(1);
            if (match1 == null || "".equals(match1)) {
                tryNextCdn();
                return;
            }

            // For the combined types, group order decides the roles; Level3's "Host:edge1
            // Type:TCP_HIT" gives host "edge1" and type 1.
            switch (setup.getHeaderType()) {
                case kHeaderHost:
                    cdnHost = match1;
                    hostFound = true;
                    Log.d("ResourceParser", "Host found: " + cdnHost);
                    break;
                case kHeaderType:
                    cdnType = parseCdnType(match1);
                    typeFound = true;
                    Log.d("ResourceParser", "Type found: " + Integer.toString(cdnType));
                    break;
                case kHeaderHostAndType: //Requires an extra group on capture
                case kHeaderTypeAndHost:
                    String match2 = details.group(2);
                    if (match2 == null || "".equals(match2)) {
                        tryNextCdn();
                        return;
                    }

                    if (setup.getHeaderType() == CDNHeader.HeaderType.kHeaderHostAndType) {
                        cdnHost = match1;
                        cdnType = parseCdnType(match2);
                    } else {
                        cdnHost = match2;
                        cdnType = parseCdnType(match1);
                    }
                    hostFound = true;
                    typeFound = true;
                    Log.d("ResourceParser", "Host found: " + cdnHost);
                    Log.d("ResourceParser", "Type found: " + Integer.toString(cdnType));
                    break;
                default:
                    break;

            }
        }

        tryNextCdn();
    }

    private void tryNextCdn() {
        // Turning fallback off ends the parse here before any CDN is probed. Otherwise probing
        // stops once host and type are both set or no names remain.
        if (!cdnFallback || (cdnHost != null && cdnType != -1) || cdnNames.size() == 0) {
            finish();
            return;
        }

        String cdnName = cdnNames.get(0);
        cdnNames.remove(0);

        Log.d("hls cdn parse", "matching with cdn: " + cdnName);

        // Names with no probe, such as unknown ones, are skipped by recursing to the next name.
        CdnProbe probe = cdnConfigs.get(cdnName);
        if (probe == null) {
            tryNextCdn();
            return;
        }
        Map<String, String> reqHeaders = probe.getRequestHeaders();

        // Highwinds and Fastly both end up with empty request-header maps, which are equal, so
        // with the default order Fastly reuses the Highwinds response without a new request.
        if (cachedRequests.contains(reqHeaders)) { //Use previous request response
            Log.d("hls cdn parse", "using previous request response");
            int i = cachedRequests.indexOf(reqHeaders);
            matchHeaders(probe.getHeaders(), cachedResponses.get(i));
        } else { //New request

            Log.d("hls cdn parse", "new request");
            AsyncTask<Object, Integer, Map<String, List<String>>> headTask = new AsyncTask<Object, Integer, Map<String, List<String>>>() {
                private String url;
                private CdnProbe probe;

                @Override
                protected Map<String, List<String>> doInBackground(Object... items) {
                    url = (String) items[0];
                    probe = (CdnProbe) items[1];
                    Map<String, String> reqHeaders = probe.getRequestHeaders();

                    Map<String, List<String>> resHeaders = null;
                    try {
                        URL url = new URL((String) items[0]);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        // HEAD fetches only the response headers that the patterns read.
                        urlConnection.setRequestMethod("HEAD");
                        Iterator it = reqHeaders.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry pair = (Map.Entry) it.next();
                            urlConnection.setRequestProperty((String) pair.getKey(), (String) pair.getValue());
                        }

                        // Only 200 responses are cached and returned; anything else gives null,
                        // which moves on to the next CDN.
                        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            resHeaders = urlConnection.getHeaderFields();
                            cachedRequests.add(reqHeaders);
                            cachedResponses.add(resHeaders);
                        }

                        urlConnection.disconnect();
                    } catch (Exception e) {
                        resHeaders = null;
                    }

                    return resHeaders;
                }

                @Override
                protected void onPostExecute(Map<String, List<String>> headers) {
                    if (!finished) {
                        if (headers != null) {
                            matchHeaders(probe.getHeaders(), headers);
                        } else {
                            tryNextCdn();
                        }
                    }
                }
            };

            // The probe is passed along with the URL so that onPostExecute matches against the
            // same probe the request used.
            headTask.execute(currentUrl, probe);
        }
    }

    /**
     * The timeout and the parse chain can both reach this; the finished flag makes only the first
     * call report.
     */
    private synchronized void finish() {
        if (!finished) {
            finished = true;
            handler.removeCallbacks(timeoutTask);
            handler = null;
            cdnFallback = false;
            parsePlaylist = false;
            cachedResponses.clear();
            cachedRequests.clear();
            Log.d("hls cdn parse", "done");
            // A host or type that no rule set is reported as "" or -1.
            listener.onParsed(this, new HlsCdnParser.ParseResult(currentUrl, isHostFound() ? cdnHost : "", isTypeFound() ? cdnType : -1));
        }
    }

    /**
     * Builds probes only for the names asked for; the probe order still comes from cdnNames.
     */
    private void initCdnConfigs() {
        this.cdnConfigs = new HashMap<>(cdnNames.size());
        Map<String, String> reqHeaders;
        List<CDNHeader> headers;
        for (String cdnName : cdnNames) {
            switch (cdnName) {
                case "Level3":
                    headers = new ArrayList<>();
                    headers.add(new CDNHeader(CDNHeader.HeaderType.kHeaderHostAndType, "X-WR-DIAG", "Host:(.+)\\sType:(.+)"));

                    reqHeaders = new HashMap<>(1);
                    reqHeaders.put("X-WR-DIAG", "host");
                    break;
                case "Akamai":
                    headers = new ArrayList<>();
                    headers.add(new CDNHeader(CDNHeader.HeaderType.kHeaderTypeAndHost, "X-Cache", "(.+)\\sfrom\\s.+\\(.+\\/(.+)\\).+"));

                    reqHeaders = new HashMap<>(1);
                    reqHeaders.put("Pragma", "akamai-x-cache-on");
                    break;
                case "Highwinds":
                    headers = new ArrayList<>();
                    headers.add(new CDNHeader(CDNHeader.HeaderType.kHeaderHostAndType, "X-HW", ".+,[0-9]+\\.(.+)\\.(.+)"));

                    // A null request-header map becomes an empty one inside CdnProbe, so the probe
                    // sends no extra headers.
                    reqHeaders = null;
                    break;
                case "Fastly":
                    headers = new ArrayList<>();
                    headers.add(new CDNHeader(CDNHeader.HeaderType.kHeaderHost, "X-Served-By", "([^,\\s]+)$"));
                    headers.add(new CDNHeader(CDNHeader.HeaderType.kHeaderType, "X-Cache", "([^,\\s]+)$"));

                    reqHeaders = null;
                    break;
                default:
                    Log.d("ResourceParser", "CDN name unknown: " + cdnName);
                    headers = null;
                    reqHeaders = null;
                    break;
            }

            if (headers != null) {
                cdnConfigs.put(cdnName, new CdnProbe(headers, reqHeaders));
            }
        }
    }

    //Timeout in seconds
    public void start(String url, double timeout, HlsCdnParser.ParseListener listener) {
        // A timeout of zero or less falls back to 3 seconds, and a timeout of 2.5 gives 2500 ms.
        // It is armed before parsing starts, so it covers the whole chain of downloads and probes.
        Log.d("hls cdn parse", "start");
        if (timeout <= 0) {
            timeout = 3;
        }

        this.listener = listener;
        handler.postDelayed(timeoutTask, (long) (timeout * 1000));

        processPlaylist(url, null);
    }

    /**
     * Receives the single result of a parse, delivered from finish.
     */
    public interface ParseListener {
        void onParsed(HlsCdnParser parser, HlsCdnParser.ParseResult result);
    }

    public boolean isHostFound() {
        return hostFound;
    }

    public boolean isTypeFound() {
        return typeFound;
    }

    /**
     * The host is "" and the type is -1 when not found, and the type is 0 when a status was found
     * but not recognized.
     */
    public class ParseResult {
        private String url;
        private String host;
        private int type;

        public ParseResult(String url, String host, int type) {
            setUrl(url);
            setHost(host);
            setType(type);
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
