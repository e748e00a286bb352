/*
 * Builds a PlatformConfig for a live stream: "available" sets the loaded flag, and when it is true
 * each entry of "live_data" is turned into a platform by Platform.parseMap and added. A missing,
 * null or empty "live_data" sets loaded back to false with an empty region, while an unavailable
 * response stores the "msg" text, or "", as the region. Exceptions are logged and rethrown as
 * PlatformErrorWithOrigException carrying the cause.
 */
package com.sybelia.videopass.parser;

import android.util.Log;

import com.fenlenex.extendedandroidasynchttp.DefaultResponseParser;
import com.sybelia.videopass.data.Platform;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Parses a video request response
 * 
 */
public class LiveVideoParser extends DefaultResponseParser  {

	@Override
	public Object parseObject(int statusCode, Header[] headers, JSONObject response) {

		Log.v("[LiveVideoRequestParser][parser]","RESPONSE: " + response);

		
		com.sybelia.videopass.data.PlatformConfig video = new com.sybelia.videopass.data.PlatformConfig();

		try{
			// When "available" is absent or null, the loaded flag keeps whatever value
			// PlatformConfig starts with, and that value picks the branch below.
			if(response.has("available") && !response.isNull("available"))	video.setLoaded(response.getBoolean("available"));

			if(video.isLoaded()){
				
				if(response.has("live_data") && !response.isNull("live_data")){
				
					JSONObject liveData =  response.getJSONObject("live_data");
					
					Iterator<String> keys = liveData.keys();
					 
					 if(keys.hasNext()){
						
						 Object streamTmp;
						 ArrayList<Integer> keysTmp = new ArrayList<Integer>();
						 
						 while(true){
							 if(!keys.hasNext()) break;
							 streamTmp = keys.next();
							 // Platforms are added in the iteration order of liveData.keys(), and
							 // each value must be an object or getJSONObject throws.
							 video.addPlatform(Platform.parseMap(liveData.getJSONObject((String) streamTmp)));
						 }
					 }else{
						 final String TAG = LiveVideoParser.class.getSimpleName();
						 Log.i(TAG, "video.setAvailable(false, 1)");
						 Log.i(TAG, liveData.toString());
						  video.setLoaded(false);
						  video.setRegion("");
					 }
				}else{

					final String TAG = LiveVideoParser.class.getSimpleName();
					 Log.i(TAG, "video.setAvailable(false, 2)");
					 Log.i(TAG, response.toString());
				  video.setLoaded(false);
				  video.setRegion("");
				}
				 	

			}else {
				if(response.has("msg") && !response.isNull("msg"))	video.setRegion(response.getString("msg"));
				else video.setRegion("");
			}
			
			
		}catch(Exception e){
			Log.e("VIDEOPASS","Error parsing Video Request: " + e.getMessage());
			PlatformErrorWithOrigException exception = new PlatformErrorWithOrigException();
			exception.setThrowable(e);
			throw exception;
		}
		

		return video;
	}
	
	
	

}
