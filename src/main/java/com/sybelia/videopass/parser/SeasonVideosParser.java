package com.sybelia.videopass.parser;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

import com.sybelia.videopass.data.Session;
import com.sybelia.videopass.data.VideoDetail;
import com.sybelia.videopass.sort.IntComparator;
import org.apache.http.Header;
import org.json.JSONObject;

/**
 * This class encapsulates a parser that is able to extract information
 * about Seasons from a new specific JSON object structure.
 * 
 */
public class SeasonVideosParser extends VideoParser {	

	public SeasonVideosParser(Context context) {
		super(context);
		
	}

	/**
	 * Orders sessions by start date. Every session that reaches the sort has a start date set from
	 * "dateofstart".
	 */
	private class EventComparator implements Comparator {
			
		public int compare(Object o1, Object o2) {
			Session p1 = (Session) o1;
			Session p2 = (Session) o2;
			return (p1.getStartDate().compareTo(p2.getStartDate()));
		}
	}


	/**
	 * This function will parse JSON data as it comes from the web service into an object structure that can be
	 * used to map into UI layer.
	 * 
	 * The response maps event keys to event objects holding "eid", "cleantitle",
	 * "urlname", "official", "shortname", "event_number", "dateofstart",
	 * "dateofend" (both in seconds), "more" and optionally a "videos" node
	 * mapping video keys, which may carry a '_' prefix, to videos.
	 * Only events with a "videos" node are returned, ordered by start date.
	 * 
	 * @param response
	 */
	
	@Override
	public Object parseObject(int statusCode, Header[] headers, JSONObject response) {
		
		Log.v("[SeasonVideosParser][parser]", "RESPONSE: " + response);
		ArrayList<Session> sessions = new ArrayList<Session>();
		
			try {
				Iterator<String> keys = response.keys();
				
				while (keys.hasNext()) {
					JSONObject jsonSession = response.getJSONObject(keys.next());

					// Event nodes
					Session session = new Session();
					// "eid" is read as a string and must parse as an int, or the whole response
					// fails.
					session.setSessionId(Integer.parseInt(jsonSession.getString("eid")));
					session.setTitle(jsonSession.getString("cleantitle"));
					session.setSubtitle(jsonSession.getString("urlname"));
					
					// Official or not
					String isOfficialStr = jsonSession.getString("official");
					// Any value other than exactly "0" counts as official, including an empty
					// string.
					boolean isOfficial = (isOfficialStr.equals("0") ? false : true);
					session.setLive(isOfficial);
					
					session.setUrl(jsonSession.getString("shortname"));
					
					// A JSON null reads back through getString as the text "null". In that case
					// the duration keeps Session's default.
					if (!jsonSession.getString("event_number").equals("null")) {
						session.setDuration(Integer.parseInt(jsonSession.getString("event_number")));
					}

					// Converts seconds to milliseconds in long arithmetic, so 1400000000 becomes
					// 1400000000000.
					Date startDate = new Date(Long.parseLong(jsonSession.getString("dateofstart")) * 1000);
					session.setStartDate(startDate);
					Date endDate = new Date(Long.parseLong(jsonSession.getString("dateofend")) * 1000);
					session.setEndDate(endDate);

					String isBookmarked = jsonSession.getString("more");
					// As with "official", anything but "0" marks the session as a replay.
					boolean replay = (isBookmarked.equals("0") ? false : true);
					session.setReplay(replay);
					
					
					// Videos
					ArrayList<VideoDetail> videos = new ArrayList<VideoDetail>();
					
					// Sessions without "videos" are dropped, but only after every field above has
					// been parsed. A bad field on such a session still fails the whole response.
					if(jsonSession.has("videos")) {

						JSONObject jsonVideos = jsonSession.getJSONObject("videos");
						Iterator<String> videoIterator = jsonVideos.keys();

	                    ArrayList<Integer> videosIntegerIndexes = new ArrayList<Integer>();
	                    ArrayList<Boolean> videosStrIndexes = new ArrayList<Boolean>();

	                    // Collect the numeric video indexes, remembering which keys carry a '_' prefix
	                    while (videoIterator.hasNext()) {
	                        String videoIndex = videoIterator.next();
	                        int videoIndexNumber;
	                        // key prefixed with '_'
	                        if (videoIndex.charAt(0)=='_') {
	                            videoIndexNumber = Integer.parseInt(videoIndex.substring(1));
	                            videosStrIndexes.add(true);
	                        }
	                        // plain numeric key
	                        else {
	                            videoIndexNumber = Integer.parseInt(videoIndex);
	                            videosStrIndexes.add(false);
	                        }
	                        videosIntegerIndexes.add(videoIndexNumber);
	                    }

	                    ArrayList<Integer> originalOrder = new ArrayList<Integer>(videosIntegerIndexes);
	                    // Sorting the video indexes
	                    Collections.sort(videosIntegerIndexes, new IntComparator());
	                    for (int vi=0; vi<videosIntegerIndexes.size(); vi++) {
	                        // find the key this index came from, so its '_' prefix is kept
	                        int origin = originalOrder.indexOf(videosIntegerIndexes.get(vi));
	                        // Nulling the matched slot lets duplicate numbers such as "_2" and "2"
	                        // each resolve to their own node. Without it, both would read the
	                        // first key found.
	                        originalOrder.set(origin, null);
	                        JSONObject jsonVideo = videosStrIndexes.get(origin) ? jsonVideos.getJSONObject("_"+videosIntegerIndexes.get(vi)) : jsonVideos.getJSONObject(""+videosIntegerIndexes.get(vi));
	                        VideoDetail video = parseVideo(jsonVideo);
	                        videos.add(video);
	                    }
					
						session.setItems(videos);
						sessions.add(session);
					}
				}
			} catch (Exception e) {
				Log.e("VIDEOPASS", "Error parsing Season data: " + e.getMessage());
				PlatformErrorWithOrigException ex = new PlatformErrorWithOrigException();
				ex.setThrowable(e);
				throw (ex);
			}
			
			// This sort runs outside the try. Collections.sort is stable, so sessions with the
			// same start date keep their key iteration order.
			Collections.sort(sessions, new EventComparator());
		
		return sessions;
		
	}
}
