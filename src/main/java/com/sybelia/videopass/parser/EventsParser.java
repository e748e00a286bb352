/*
 * Turns one event JSON response into an EventDetail: scalar fields first, then the nested "videos"
 * object, whose optional sections each become a list of clips built by the inherited parseVideo.
 * The "by_day" section yields one ScheduleDay per day key, dated from its own timestamp or from
 * the day number offset from the event start, and the days end up newest first. Within every clip
 * group the keys, written as "N" or "_N", are ordered by IntComparator on their numbers while each
 * keeps its own prefix for lookup. Any exception is logged and rethrown as
 * PlatformErrorWithOrigException holding the cause, so callers get either the EventDetail or that
 * exception.
 */
package com.sybelia.videopass.parser;

import android.content.Context;
import android.util.Log;

import com.sybelia.videopass.data.EventDetail;
import com.sybelia.videopass.data.ScheduleDay;
import com.sybelia.videopass.sort.IntComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Parses a series of Race Days response
 * 
 */
public class EventsParser extends VideoParser  {

	/**
	 * Orders ScheduleDay objects by their dates; the raw Comparator casts both arguments, so only
	 * lists of ScheduleDay may be sorted with it, and each day needs a non-null date, which
	 * parseObject sets in both of its branches.
	 */
	private class RaceDayDateComparator implements Comparator{

		@Override
	    public int compare(Object o1, Object o2) {
			
			ScheduleDay c1 = (ScheduleDay) o1;
			ScheduleDay c2 = (ScheduleDay) o2;
			
	        return c1.getDate().compareTo(c2.getDate());
	        
	    }
		
	}
	
	public EventsParser(Context context) {
		super(context);
	}

	@Override
	public Object parseObject(int statusCode, Header[] headers, JSONObject response) {

		Log.v("[New2015EventsParser][parser]","RESPONSE: " + response);

		
		EventDetail season = new EventDetail();

		
		try{
			// The four ids arrive as strings and go through Integer.parseInt: a missing key throws
			// JSONException and a non-numeric value throws NumberFormatException, both ending in
			// the catch below.
			season.setEventId(Integer.parseInt(response.getString("sid")));
			season.setSessionNumber(Integer.parseInt(response.getString("eid")));
			season.setPosition(Integer.parseInt(response.getString("tkid")));
			season.setDuration(Integer.parseInt(response.getString("cty_id")));
			
			// Text fields fall back to an empty string when the key is absent or JSON null;
			// "urlname" and "test_url" below have no fallback and stay unset when missing.
			if(response.has("title") && !response.isNull("title"))		season.setTitle(response.getString("title"));
			else season.setTitle("");
			
			if(response.has("cleantitle") && !response.isNull("cleantitle"))		season.setSubtitle(response.getString("cleantitle"));
			else season.setSubtitle("");
			
			if(response.has("shortname") && !response.isNull("shortname"))		season.setVenue(response.getString("shortname"));
			else season.setVenue("");
			
			if(response.has("dateofstart") && !response.isNull("dateofstart"))		season.setCircuit(response.getString("dateofstart"));
			else season.setCircuit("");
			
			if(response.has("dateofend") && !response.isNull("dateofend"))		season.setSeries(response.getString("dateofend"));
			else season.setSeries("");
			
			if(response.has("urlname") && !response.isNull("urlname"))		season.setCategory(response.getString("urlname"));

			// Timestamps are seconds held in strings; parsing to long before multiplying by 1000
			// keeps the milliseconds in long range, e.g. "1400000000" becomes 1400000000000 ms.
			// Both keys are required.
			season.setStartDate(new Date(Long.parseLong(response.getString("dateofstart_timestamp")) * 1000));
			season.setEndDate(new Date(Long.parseLong(response.getString("dateofend_timestamp")) * 1000));
			

			// Live unless the value reads exactly "0"; "1" or any other text, including "false",
			// sets live to true.
			season.setLive(!response.getString("official").equals("0"));
			
			if(response.has("test_url") && !response.isNull("test_url"))		season.setSummary(response.getString("test_url")); 
			
			//List of days
			JSONObject videos = response.getJSONObject("videos");
			
			// Each key of "by_day" is a day title for one ScheduleDay; "videos" itself is
			// required, but every section inside it is optional and a missing section leaves its
			// setter uncalled.
			if(videos.has("by_day")){
				JSONObject videoDays = videos.getJSONObject("by_day");
				
				ArrayList<ScheduleDay> raceDays = new ArrayList<ScheduleDay>();
				
				Iterator<String> raceDaysIterator = videoDays.keys();
				
				int i = 0;
				
				while(raceDaysIterator.hasNext()){
					String dayTitle = raceDaysIterator.next();
					JSONObject raceDayJSON = videoDays.getJSONObject(dayTitle);
					
					ScheduleDay raceDay = new ScheduleDay();
					
					// Without "day_timestamp" the date comes from the title after its first
					// character: title "d3" gives (3-1)*86400*1000 = 172800000 ms, two days after
					// the start date, so this relies on setStartDate having run above.
					if(raceDayJSON.has("day_timestamp")) raceDay.setDate(new Date(raceDayJSON.getLong("day_timestamp") * 1000));
					else{					
						int timeStamp = (Integer.parseInt(dayTitle.substring(1)) - 1) * 86400 * 1000;
						raceDay.setDate(new Date(season.getStartDate().getTime() + timeStamp));
					}
					
					//List of videos
					ArrayList clips =  new ArrayList();
					// Each day's "videos" object is required; its keys are "N" or "_N", so the
					// number goes into keys and the prefix flag into letters at the same index.
					JSONObject clipsJSON = raceDayJSON.getJSONObject("videos");
					Iterator<String> clipIterator =  clipsJSON.keys(); 
					ArrayList<Integer> keys = new ArrayList<Integer>();
					ArrayList<Boolean> letters = new ArrayList<Boolean>();
					while(clipIterator.hasNext()){
						String key = clipIterator.next();
						int clipKey;
						// An empty key makes charAt throw and a non-numeric remainder makes
						// parseInt throw; either aborts the whole parse.
						if(key.charAt(0) == '_'){
							clipKey = Integer.parseInt(key.substring(1));
							letters.add(true);
						}else{
							clipKey = Integer.parseInt(key);
							letters.add(false);
						}
						
						keys.add(clipKey);
					}
					
					
					// The unsorted copy ties each number back to its original index, because
					// sorting keys breaks the link to letters.
					ArrayList<Integer> originalOrder = new ArrayList<Integer>(keys);
					Collections.sort(keys,new IntComparator());

					
					for (int j = 0; j < keys.size(); j++) {
						// the key this index came from keeps its own '_' prefix flag
						int origin = originalOrder.indexOf(keys.get(j));
						// Nulling the used slot makes indexOf find the next original index on
						// duplicates, so "5" and "_5" each reach their own flag. With keys "_2"
						// and "1", letters is [true,false]; whatever order IntComparator gives, 1
						// maps to index 1 and is fetched as "1", and 2 maps to index 0 and is
						// fetched as "_2".
						originalOrder.set(origin, null);
						JSONObject clipJSON;
						if(letters.get(origin))	clipJSON = clipsJSON.getJSONObject("_" + keys.get(j));
						else clipJSON = clipsJSON.getJSONObject("" + keys.get(j));
						
						// Clips are appended in the sorted key order, each parsed by the inherited
						// parseVideo.
						clips.add(parseVideo(clipJSON));
					}
					
					
					
					
					raceDay.setClips(clips);
					raceDays.add(raceDay);
					
					i++;
				}
				
				
				// Sorting by date and then reversing puts the latest day first; Collections.sort
				// is stable, so the reverse also flips days with equal dates.
				Collections.sort(raceDays, new RaceDayDateComparator());
				Collections.reverse(raceDays);
				
				season.setDays(raceDays);
			}
			
			
			//action_clips
			if(videos.has("action_clips")){
				// The remaining sections repeat the day-level key ordering on their own "videos"
				// child, which is required once the section exists; "action_clips" is stored
				// through setHighlights.
				JSONObject actionJSON = videos.getJSONObject("action_clips");
				ArrayList clips =  new ArrayList();
				JSONObject clipsJSON = actionJSON.getJSONObject("videos");
				Iterator<String> clipIterator =  clipsJSON.keys(); 
				ArrayList<Integer> keys = new ArrayList<Integer>();
				ArrayList<Boolean> letters = new ArrayList<Boolean>();
				while(clipIterator.hasNext()){
					String key = clipIterator.next();
					int clipKey;
					if(key.charAt(0) == '_'){
						clipKey = Integer.parseInt(key.substring(1));
						letters.add(true);
					}else{
						clipKey = Integer.parseInt(key);
						letters.add(false);
					}
					
					keys.add(clipKey);
				}
				
				
				ArrayList<Integer> originalOrder = new ArrayList<Integer>(keys);
				Collections.sort(keys,new IntComparator());

				
				for (int j = 0; j < keys.size(); j++) {
					// the key this index came from keeps its own '_' prefix flag
					int origin = originalOrder.indexOf(keys.get(j));
					originalOrder.set(origin, null);
					JSONObject clipJSON;
					if(letters.get(origin))	clipJSON = clipsJSON.getJSONObject("_" + keys.get(j));
					else clipJSON = clipsJSON.getJSONObject("" + keys.get(j));
					
					clips.add(parseVideo(clipJSON));
				}
				

				season.setHighlights(clips);
			}
			
			
			//highlights
			if(videos.has("highlights")){
				// "highlights" is stored through setReplays, with the same key ordering as above.
				JSONObject actionJSON = videos.getJSONObject("highlights");
				ArrayList clips =  new ArrayList();
				JSONObject clipsJSON = actionJSON.getJSONObject("videos");
				Iterator<String> clipIterator =  clipsJSON.keys(); 
				ArrayList<Integer> keys = new ArrayList<Integer>();
				ArrayList<Boolean> letters = new ArrayList<Boolean>();
				while(clipIterator.hasNext()){
					String key = clipIterator.next();
					int clipKey;
					if(key.charAt(0) == '_'){
						clipKey = Integer.parseInt(key.substring(1));
						letters.add(true);
					}else{
						clipKey = Integer.parseInt(key);
						letters.add(false);
					}
					
					keys.add(clipKey);
				}
				
				
				ArrayList<Integer> originalOrder = new ArrayList<Integer>(keys);
				Collections.sort(keys,new IntComparator());

				
				for (int j = 0; j < keys.size(); j++) {
					// the key this index came from keeps its own '_' prefix flag
					int origin = originalOrder.indexOf(keys.get(j));
					originalOrder.set(origin, null);
					JSONObject clipJSON;
					if(letters.get(origin))	clipJSON = clipsJSON.getJSONObject("_" + keys.get(j));
					else clipJSON = clipsJSON.getJSONObject("" + keys.get(j));
					
					clips.add(parseVideo(clipJSON));
				}
				

				season.setReplays(clips);
			}
			
			
			//shows
			if(videos.has("shows")){
				// "shows" is stored through setInterviews.
				JSONObject actionJSON = videos.getJSONObject("shows");
				ArrayList clips =  new ArrayList();
				JSONObject clipsJSON = actionJSON.getJSONObject("videos");
				Iterator<String> clipIterator =  clipsJSON.keys(); 
				ArrayList<Integer> keys = new ArrayList<Integer>();
				ArrayList<Boolean> letters = new ArrayList<Boolean>();
				while(clipIterator.hasNext()){
					String key = clipIterator.next();
					int clipKey;
					if(key.charAt(0) == '_'){
						clipKey = Integer.parseInt(key.substring(1));
						letters.add(true);
					}else{
						clipKey = Integer.parseInt(key);
						letters.add(false);
					}
					
					keys.add(clipKey);
				}
				
				
				ArrayList<Integer> originalOrder = new ArrayList<Integer>(keys);
				Collections.sort(keys,new IntComparator());

				
				for (int j = 0; j < keys.size(); j++) {
					// the key this index came from keeps its own '_' prefix flag
					int origin = originalOrder.indexOf(keys.get(j));
					originalOrder.set(origin, null);
					JSONObject clipJSON;
					if(letters.get(origin))	clipJSON = clipsJSON.getJSONObject("_" + keys.get(j));
					else clipJSON = clipsJSON.getJSONObject("" + keys.get(j));
					
					clips.add(parseVideo(clipJSON));
				}
				

				season.setInterviews(clips);
			}
			
			//full_races
			if(videos.has("full_races")){
				// "full_races" is stored through setRelated.
				JSONObject actionJSON = videos.getJSONObject("full_races");
				ArrayList clips =  new ArrayList();
				JSONObject clipsJSON = actionJSON.getJSONObject("videos");
				Iterator<String> clipIterator =  clipsJSON.keys(); 
				ArrayList<Integer> keys = new ArrayList<Integer>();
				ArrayList<Boolean> letters = new ArrayList<Boolean>();
				while(clipIterator.hasNext()){
					String key = clipIterator.next();
					int clipKey;
					if(key.charAt(0) == '_'){
						clipKey = Integer.parseInt(key.substring(1));
						letters.add(true);
					}else{
						clipKey = Integer.parseInt(key);
						letters.add(false);
					}
					
					keys.add(clipKey);
				}
				
				
				ArrayList<Integer> originalOrder = new ArrayList<Integer>(keys);
				Collections.sort(keys,new IntComparator());

				
				for (int j = 0; j < keys.size(); j++) {
					// the key this index came from keeps its own '_' prefix flag
					int origin = originalOrder.indexOf(keys.get(j));
					originalOrder.set(origin, null);
					JSONObject clipJSON;
					if(letters.get(origin))	clipJSON = clipsJSON.getJSONObject("_" + keys.get(j));
					else clipJSON = clipsJSON.getJSONObject("" + keys.get(j));
					
					clips.add(parseVideo(clipJSON));
				}
				

				season.setRelated(clips);
			}

			//best_of
			if(videos.has("best_of")){
				// "best_of" is stored through setExtras.
				JSONObject actionJSON = videos.getJSONObject("best_of");
				ArrayList clips =  new ArrayList();
				JSONObject clipsJSON = actionJSON.getJSONObject("videos");
				Iterator<String> clipIterator =  clipsJSON.keys(); 
				ArrayList<Integer> keys = new ArrayList<Integer>();
				ArrayList<Boolean> letters = new ArrayList<Boolean>();
				while(clipIterator.hasNext()){
					String key = clipIterator.next();
					int clipKey;
					if(key.charAt(0) == '_'){
						clipKey = Integer.parseInt(key.substring(1));
						letters.add(true);
					}else{
						clipKey = Integer.parseInt(key);
						letters.add(false);
					}
					
					keys.add(clipKey);
				}
				
				
				ArrayList<Integer> originalOrder = new ArrayList<Integer>(keys);
				Collections.sort(keys,new IntComparator());

				
				for (int j = 0; j < keys.size(); j++) {
					// the key this index came from keeps its own '_' prefix flag
					int origin = originalOrder.indexOf(keys.get(j));
					originalOrder.set(origin, null);
					JSONObject clipJSON;
					if(letters.get(origin))	clipJSON = clipsJSON.getJSONObject("_" + keys.get(j));
					else clipJSON = clipsJSON.getJSONObject("" + keys.get(j));
					
					clips.add(parseVideo(clipJSON));
				}
				

				season.setExtras(clips);
			}
			
			
		}catch(Exception e){
			// Catching every Exception funnels JSON, number and parseVideo failures into one
			// PlatformErrorWithOrigException whose setThrowable keeps the cause; the partly filled
			// EventDetail is dropped.
			Log.e("VIDEOPASS","Error parsing Season data: " + e.getMessage());
			PlatformErrorWithOrigException exception = new PlatformErrorWithOrigException();
			exception.setThrowable(e);
			throw exception;
		}
		

		return season;
	}
	
	
	

}
