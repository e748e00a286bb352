package com.sybelia.videopass.parser;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import com.sybelia.videopass.data.VideoDetail;
import com.sybelia.videopass.sort.IntComparator;
import org.apache.http.Header;
import org.json.JSONObject;

/**
 * This class encapsulates a parser that is able to extract information about No Spoilers
 *
 */
public class NoSpoilerParser extends VideoParser {
	
	
	public NoSpoilerParser(Context context) {
		super(context);
		
	}

	/**
	 * This function will parse JSON data as a returned by the
	 * the service into an object structure that can be
	 * used to map into UI layer.
	 * 
	 * The response maps season keys to season objects. Each season has a
	 * "videos" node mapping event keys to event objects, and each event has
	 * its own "videos" node mapping video keys to videos. Any of these keys
	 * may carry a '_' prefix before its number.
	 * 
	 * @param response
	 * @return the videos of each event, grouped per season
	 */
	@Override
	public Object parseObject(int statusCode, Header[] headers, JSONObject response) {
		
		Log.v("[NoSpoilerParser][parser]", "RESPONSE: " + response);
		// Seasons are keyed by season number and events by event number. SparseArray.append acts
		// like put when the key is not larger than the existing ones, so keys with the same
		// number, such as "_3" and "3", keep only the later entry.
		SparseArray<SparseArray<ArrayList<VideoDetail>>> seasons = new SparseArray<SparseArray<ArrayList<VideoDetail>>>();
		try {
			
			Iterator<String> keys = response.keys();
			while(keys.hasNext()) {
				String k = keys.next();
				JSONObject season = response.getJSONObject(k);
				SparseArray<ArrayList<VideoDetail>> events = new SparseArray<ArrayList<VideoDetail>>();
				
				JSONObject jsonEvents = season.getJSONObject("videos");
				Iterator<String> eventIterator = jsonEvents.keys();
				while (eventIterator.hasNext()) {
					String eventKey = eventIterator.next();
					JSONObject jsonEvent = jsonEvents.getJSONObject(eventKey);
					
					ArrayList<VideoDetail> videos = new ArrayList<VideoDetail>();
	                
					JSONObject jsonVideos =  jsonEvent.getJSONObject("videos");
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
	                // For example, keys "_10", "2", "_9" give indexes [10, 2, 9] and prefix flags
	                // [true, false, true]. After sorting, the lookups are "2", "_9", "_10", so
	                // videos follow IntComparator's order rather than the response's key order.
	                for (int vi=0; vi<videosIntegerIndexes.size(); vi++) {
	                    // find the key this index came from, so its '_' prefix is kept
	                    int origin = originalOrder.indexOf(videosIntegerIndexes.get(vi));
	                    // Blanking the matched slot makes the next indexOf skip it. Two keys with
	                    // the same number, such as "_4" and "4", then each fetch their own node
	                    // instead of the first one twice.
	                    originalOrder.set(origin, null);
	                    JSONObject jsonVideo = videosStrIndexes.get(origin) ? jsonVideos.getJSONObject("_"+videosIntegerIndexes.get(vi)) : jsonVideos.getJSONObject(""+videosIntegerIndexes.get(vi));
	                    VideoDetail video = parseVideo(jsonVideo);
	                    videos.add(video);
	                }
					
					// Store the event
					if (eventKey.charAt(0)=='_') {
						int eventIndex = Integer.parseInt(eventKey.substring(1));
						events.append(eventIndex, videos);
					}
					else {
						int eventIndex = Integer.parseInt(eventKey);
						events.append(eventIndex, videos);
					}
				}
				
				// Store the season
				if (k.charAt(0)=='_') {
					int seasonIndex = Integer.parseInt(k.substring(1));
					seasons.append(seasonIndex, events);
				}
				else {
					int seasonIndex = Integer.parseInt(k);
					seasons.append(seasonIndex, events);
				}
			}
		
		} catch (Exception e) {
			// Any failure aborts the whole parse and no partial result is returned, for example an
			// empty key failing at charAt or a non-numeric key failing at parseInt. The original
			// exception is carried inside the wrapper.
			Log.e("VIDEOPASS", "Error parsing Season data: " + e.getMessage());
			PlatformErrorWithOrigException ex = new PlatformErrorWithOrigException();
			ex.setThrowable(e);
			throw (ex);
			
		}
		
		return seasons;
		
	}

}
