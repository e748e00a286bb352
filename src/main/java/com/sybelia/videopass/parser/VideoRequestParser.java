/*
 * Fills a PlatformConfig from the first entry of the response's "videos" array: optional keys are
 * copied into config setters, then every element of the required "video_data" array becomes a
 * platform via Platform.parseList. Exceptions are logged and rethrown as
 * PlatformErrorWithOrigException with the cause attached.
 */
package com.sybelia.videopass.parser;

import android.util.Log;

import com.fenlenex.extendedandroidasynchttp.DefaultResponseParser;
import com.sybelia.videopass.AppUtils;
import com.sybelia.videopass.data.Platform;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a video request response
 * 
 */
public class VideoRequestParser extends DefaultResponseParser  {

	@Override
	public Object parseObject(int statusCode, Header[] headers, JSONObject response) {

		Log.v("[New2015VideoRequestParser][parser]","RESPONSE: " + response);

		
		com.sybelia.videopass.data.PlatformConfig video = new com.sybelia.videopass.data.PlatformConfig();

		try{
			// Only index 0 is read, so further entries are ignored; a missing or empty "videos"
			// array throws and ends in the catch.
			JSONObject videoJSON =  response.getJSONArray("videos").getJSONObject(0);
			
			// Each optional key is copied only when present and not JSON null, so absent keys
			// leave that setter uncalled; the pairing is fixed, e.g. "uid" to setSelectedIndex and
			// "video_type" to setTimeout.
			if(videoJSON.has("uid") && !videoJSON.isNull("uid"))	video.setSelectedIndex(videoJSON.getInt("uid"));
			if(videoJSON.has("video_type") && !videoJSON.isNull("video_type"))	video.setTimeout(videoJSON.getInt("video_type"));
			if(videoJSON.has("permission") && !videoJSON.isNull("permission"))	video.setDebug(videoJSON.getBoolean("permission"));
			if(videoJSON.has("available") && !videoJSON.isNull("available"))	video.setLoaded(videoJSON.getBoolean("available"));
			if(videoJSON.has("access") && !videoJSON.isNull("access"))	video.setApiUrl(videoJSON.getString("access"));
			if(videoJSON.has("video_cid") && !videoJSON.isNull("video_cid"))	video.setRetryCount(videoJSON.getInt("video_cid"));
			if(videoJSON.has("video_sid") && !videoJSON.isNull("video_sid"))	video.setPageSize(videoJSON.getInt("video_sid"));
			if(videoJSON.has("video_eid") && !videoJSON.isNull("video_eid"))	video.setMaxItems(videoJSON.getInt("video_eid"));
			if(videoJSON.has("aspect") && !videoJSON.isNull("aspect"))	video.setLocale(videoJSON.getString("aspect"));
			if(videoJSON.has("video_nid") && !videoJSON.isNull("video_nid"))	video.setSortMode(videoJSON.getInt("video_nid"));
			// Both image URLs pass through AppUtils.urlEncode before being stored, while
			// "video_url" below is kept as given.
			if(videoJSON.has("urlimage") && !videoJSON.isNull("urlimage"))	video.setSessionKey(AppUtils.urlEncode(videoJSON.getString("urlimage")));
			if(videoJSON.has("urlimage_big") && !videoJSON.isNull("urlimage_big"))	video.setDeviceId(AppUtils.urlEncode(videoJSON.getString("urlimage_big")));
			if(videoJSON.has("video_url") && !videoJSON.isNull("video_url"))	video.setAppVersion(videoJSON.getString("video_url"));

			// Platforms are added in array order; an empty "video_data" adds none, but a missing
			// one throws.
			JSONArray videoDataArray =  videoJSON.getJSONArray("video_data");
			for (int i = 0; i < videoDataArray.length(); i++) {
				video.addPlatform(Platform.parseList(videoDataArray.getJSONObject(i)));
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
