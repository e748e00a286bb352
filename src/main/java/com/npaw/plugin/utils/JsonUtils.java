package com.npaw.plugin.utils;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	/**
	 * The result is never negative and stays below Long.MAX_VALUE. A double carries 53 bits of
	 * precision, so far fewer than all long values can come out.
	 */
	public static long randomLong() {
		Random rand = new Random();
		long randomLong;
		// .nextDouble() produces values between 0 and 1, we need values between 0 and Long.MAX_VALUE
		randomLong = (long) ( rand.nextDouble() * Long.MAX_VALUE );
		return randomLong;
	}
	
	/**
	 * Converts a Map to a JSONObject, converting its values recursively, or an Iterable to a
	 * JSONArray holding its items as they are. Any other object is returned unchanged.
	 * @param container the Iterable or Map to be converted.
	 * @return the JSONArray equivalent if param was a Iterable, JSONObject if param was a Map.
	 * @throws JSONException if is not able to serialize.
	 */
	static public Object toJsonValue(Object container) throws JSONException {
		if (container instanceof Map) {
		    JSONObject jsonObject = new JSONObject();
		    Map<Object, Object> map = (Map<Object, Object>) container;

		    Set<Object> keys = map.keySet(); 
		    for (Object key: keys)
		    	jsonObject.put(key.toString(), toJsonValue(map.get(key)));
		    
		    return jsonObject;
		    
		} else if (container instanceof Iterable) {
		    JSONArray jsonArray = new JSONArray();
		    Iterable<Object> iterable = (Iterable<Object>) container;

		    for (Object item: iterable)
		    	jsonArray.put(item);
		    
		    return jsonArray;
		    
		} else 
			return container;
	}
	
	/**
	 * Expects an object keyed "1", "2" and so on, each holding a "URL" string. Reading stops at
	 * the first missing or null key, so keys "1" and "3" yield one entry and an empty object
	 * yields an empty list.
	 */
	static public List<Uri> parseUrlList(String urls) throws JSONException{
		List<Uri> parsedUrls = new ArrayList<Uri>();
		
		JSONObject o = new JSONObject(urls);
        int index = 1;
        while (true){
            if( !o.isNull( Integer.toString(index) ) ){
                JSONObject jUrl = o.getJSONObject(Integer.toString(index));
                // A missing "URL" throws JSONException, and a non-string value throws
                // ClassCastException.
                Uri host = Uri.parse(((String)jUrl.get("URL")));
                parsedUrls.add(host);

                index += 1;
            }else{
                break;
            }
        }
        
        return parsedUrls;
	}
	
	/**
	 * Nested arrays and objects become Lists and Maps, and JSONObject.NULL becomes null.
	 */
	static public List<Object> toList(JSONArray array) throws JSONException {
	    List<Object> list = new ArrayList<Object>();
	    for(int i = 0; i < array.length(); i++) {
	        list.add(unwrapJson(array.get(i)));
	    }
	    return list;
	}

	static public Map<String, Object> toMap(JSONObject object) throws JSONException {
	    Map<String, Object> map = new HashMap<String, Object>();

	    Iterator<String> keysItr = object.keys();
	    while(keysItr.hasNext()) {
	        String key = keysItr.next();
	        Object value = object.get(key);
	        map.put(key, unwrapJson(value));
	    }
	    return map;
	}
	
	static private Object unwrapJson(Object json) throws JSONException {
	    // JSON null is a sentinel object, so it is compared by identity.
	    if (json == JSONObject.NULL) {
	        json = null;
	    } else if (json instanceof JSONObject) {
	        json = toMap((JSONObject) json);
	    } else if (json instanceof JSONArray) {
	        json = toList((JSONArray) json);
	    }
	    return json;
	}

}
