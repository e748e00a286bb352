package com.sybelia.videopass.parser;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import com.sybelia.videopass.data.Section;
import com.sybelia.videopass.data.VideoDetail;
import com.sybelia.videopass.sort.IntComparator;
import org.apache.http.Header;
import org.json.JSONObject;

/**
 * This class encapsulates a parser that is able to extract information about Shows from a new specific JSON object structure.
 * 
 */
public class ShowsParser extends VideoParser {
	
	public ShowsParser(Context context) {
		super(context);

	}
	
	/**
	 * This function will parse JSON data as it comes from the web service into an object structure that can be
	 * used to map into UI layer.
	 * 
	 * The response maps section slugs ("last_shows", "offseason", "aftertheflag",
	 * "workshop", "tech_talk", "talking_point") to objects holding a "videos" node
	 * that maps video keys, which may carry a '_' prefix, to videos.
	 * Sections without videos are skipped; the rest are ordered by rank.
	 *
	 * @param response
	 */
	
	@Override
	public Object parseObject(int statusCode, Header[] headers, JSONObject response) {
		
		Log.v("[ShowsParser][parser]", "RESPONSE: " + response);
		ArrayList<Section> sections = new ArrayList<Section>();
		
		try {
			
			Iterator<String> sectionKeyIterator = response.keys();

			while (sectionKeyIterator.hasNext()) {

				String sectionKey = sectionKeyIterator.next();
				JSONObject jsonSection = response.getJSONObject(sectionKey);
				
		        ArrayList<VideoDetail> videos = new ArrayList<VideoDetail>();

		        JSONObject jsonVideos =  jsonSection.getJSONObject("videos");
				if (jsonVideos!=null) {
					Iterator<String> videoIterator = jsonVideos.keys();
				
					// An empty "videos" object skips the section entirely, so it never appears in
					// the result.
					if (videoIterator.hasNext()) {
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
	
				        // For example, keys "3", "_1" give indexes [3, 1] with flags [false,
				        // true]. After sorting, they fetch "_1" then "3".
				        ArrayList<Integer> originalOrder = new ArrayList<Integer>(videosIntegerIndexes);
				        // Sorting the video indexes
				        Collections.sort(videosIntegerIndexes, new IntComparator());
				        for (int vi=0; vi<videosIntegerIndexes.size(); vi++) {
				            // find the key this index came from, so its '_' prefix is kept
				            int origin = originalOrder.indexOf(videosIntegerIndexes.get(vi));
				            // Nulling the matched slot sends a later duplicate number, such as
				            // "_7" next to "7", to its own key rather than the first match.
				            originalOrder.set(origin, null);
				            JSONObject jsonVideo = videosStrIndexes.get(origin) ? jsonVideos.getJSONObject("_"+videosIntegerIndexes.get(vi)) : jsonVideos.getJSONObject(""+videosIntegerIndexes.get(vi));
				            VideoDetail video = parseVideo(jsonVideo);
				            videos.add(video);
				        }

				        // Section nodes
						Section sectionDomain = new Section();
						sectionDomain.setSlug(sectionKey);
						sectionDomain.setItems(videos);
						
						// Section Ordering hack
						if (sectionDomain.getSlug().equals("last_shows")) {
							sectionDomain.setRank(0);
						}
						if (sectionDomain.getSlug().equals("offseason")) {
							sectionDomain.setRank(1);
						}
						if (sectionDomain.getSlug().equals("aftertheflag")) {
							sectionDomain.setRank(2);
						}
						if (sectionDomain.getSlug().equals("workshop")) {
							sectionDomain.setRank(3);
						}
						if (sectionDomain.getSlug().equals("tech_talk")) {
							sectionDomain.setRank(4);
						}
						if (sectionDomain.getSlug().equals("talking_point")) {
							sectionDomain.setRank(5);
						}

						sections.add(sectionDomain);
					}
				}
				
			}
		} catch (Exception e) {
			// Any failure discards all sections and rethrows with the original attached. This
			// includes a missing or non-object "videos" node, an empty key, or a non-numeric video
			// key.
			Log.e("VIDEOPASS", "Error parsing Shows data: " + e.getMessage());

			PlatformErrorWithOrigException ex = new PlatformErrorWithOrigException();
			ex.setThrowable(e);
			throw (ex);
		}
		
		// Sorts by ascending rank. The sort is stable, so sections sharing a rank keep their key
		// iteration order.
		Collections.sort(sections, new Comparator(){
			 public int compare( Object o1, Object o2 ){
				 Section a = (Section)o1;
				 Section b = (Section)o2;
				 return a.getRank() - b.getRank();
			   }}
		);
		
		return sections;
		
	}
}
