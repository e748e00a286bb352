/*
 * Splits a filter response into a map holding up to two lists: "calendar" becomes MediaInfo items
 * and "champs" becomes ChannelInfo items, each built from an object whose numbered keys set the
 * order. Other top-level keys are ignored, so the map lacks any list whose key was absent and is
 * empty when both are. Any exception is logged and rethrown as PlatformErrorWithOrigException with
 * the cause attached.
 */
package com.sybelia.videopass.parser;

import android.content.Context;
import android.util.Log;

import com.sybelia.videopass.data.ChannelInfo;
import com.sybelia.videopass.data.MediaInfo;
import com.sybelia.videopass.sort.IntComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a season response
 * 
 */
public class VideoFilterParser extends VideoParser  {

    public VideoFilterParser(Context context) {
        super(context);
    }

    /**
     * Drops the first character of each key, sorts the numbers ascending, then looks each item up
     * as "_" plus the number, so every key must be "_" and a plain integer: another prefix, or
     * leading zeros ("_07" read back as "_7"), makes getJSONObject throw. "eid" must hold an
     * integer string.
     */
    private ArrayList<MediaInfo> parseStringArray(JSONObject videoJson) throws JSONException {
        ArrayList<MediaInfo> values = new ArrayList<MediaInfo>();

        ArrayList<Integer> keys = new ArrayList<Integer>();
        Iterator<String> keysIterator = videoJson.keys();

        while(keysIterator.hasNext()){
            String key = keysIterator.next();
            keys.add(Integer.parseInt(key.substring(1,key.length())));
        }
        Collections.sort(keys);
        Iterator<Integer> keysIterator2 = keys.iterator();

        while(keysIterator2.hasNext()){
            int currentKey = keysIterator2.next();


            JSONObject valueItem = videoJson.getJSONObject(String.format("_%d",currentKey));


            MediaInfo media = new MediaInfo();

            media.setLabel(valueItem.getString("country_title"));
            media.setUrl(valueItem.getString("name"));
            media.setDuration(Integer.parseInt(valueItem.getString("eid")));


            values.add(media);
        }

        return values;

    }

    /**
     * Pairs each number with its own "_" prefix flag as EventsParser does, the unsorted copy and
     * nulled slot letting duplicates such as "4" and "_4" each reach their own key. The list built
     * in IntComparator order is then reversed, and entries named exactly "RookiesCup" are left
     * out; "cid" must be an integer string.
     */
    private ArrayList<ChannelInfo> parseChampionships(JSONObject videoJson) throws JSONException {
        ArrayList<ChannelInfo> values = new ArrayList<ChannelInfo>();

        ArrayList<Integer> keys = new ArrayList<Integer>();
        ArrayList<Boolean> letters = new ArrayList<Boolean>();
        Iterator<String> keysIterator = videoJson.keys();

        while(keysIterator.hasNext()){
            String key = keysIterator.next();
            int currentKey;
            if(key.charAt(0) == '_'){
                currentKey = Integer.parseInt(key.substring(1));
                letters.add(true);
            }else{
                currentKey = Integer.parseInt(key);
                letters.add(false);
            }

            keys.add(currentKey);
        }
        ArrayList<Integer> originalOrder = new ArrayList<Integer>(keys);
        Collections.sort(keys,new IntComparator());

        for (int i = 0; i < keys.size(); i++) {
            // the key this index came from keeps its own '_' prefix flag
            int origin = originalOrder.indexOf(keys.get(i));
            originalOrder.set(origin, null);


            JSONObject valueItem;
            if(letters.get(origin))	valueItem = videoJson.getJSONObject("_" + keys.get(i));
            else valueItem = videoJson.getJSONObject("" + keys.get(i));

            ChannelInfo media = new ChannelInfo();

            media.setId(Integer.parseInt(valueItem.getString("cid")));
            media.setName(valueItem.getString("name"));

            values.add(media);
        }

        Collections.reverse(values);

        ArrayList<ChannelInfo> values2 = new ArrayList<ChannelInfo>();

        for (int j = 0; j < values.size(); j++) {
            if(values.get(j).getName().equals("RookiesCup")) continue;
            values2.add(values.get(j));
        }

        return values2;

    }

	@Override
	public Object parseObject(int statusCode, Header[] headers, JSONObject response) {

		Log.v("[VideoFilterParser][parser]","RESPONSE: " + response);

		
		HashMap<String, Object> season = new HashMap<String, Object>();

		
		try{
			
			Iterator<String> keys = response.keys(); 
			
			while(keys.hasNext()){
				String key = keys.next();
				// Keys are matched exactly; a matching value that is not an object makes
				// getJSONObject throw and aborts the whole parse.
				if(key.equals("calendar")){
					
					ArrayList<MediaInfo> medias = parseStringArray(response.getJSONObject(key));
					season.put(key, medias);
				}else if (key.equals("champs")){
					
					ArrayList<ChannelInfo> channels = parseChampionships(response.getJSONObject(key));
			        season.put(key, channels);
					
				}
				
			}
			
			
		}catch(Exception e){
			Log.e("VIDEOPASS","Error parsing VideoFilter data: " + e.getMessage());
			PlatformErrorWithOrigException exception = new PlatformErrorWithOrigException();
			exception.setThrowable(e);
			throw exception;
		}
		

		return season;
	}
	
	
	

}
