/*
 * Reads the integer "status" from a favorites-remove response and returns it as an Integer; a
 * missing or non-integer status is logged and rethrown as PlatformErrorWithOrigException with the
 * original exception attached through setThrowable.
 */
package com.sybelia.videopass.parser;

import android.util.Log;

import com.fenlenex.extendedandroidasynchttp.DefaultResponseParser;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Parses a video favorites remove response
 * 
 */
public class FavoritesRemoveParser extends DefaultResponseParser  {

	@Override
	public Object parseObject(int statusCode, Header[] headers, JSONObject response) {

		Log.v("[FavoritesRemoveRequestParser][parser]","RESPONSE: " + response);

		
		
		int status;

		
		try{
			status = response.getInt("status");

			
		}catch(Exception e){
			Log.e("VIDEOPASS","Error parsing Favorites Remove: " + e.getMessage());
			PlatformErrorWithOrigException exception = new PlatformErrorWithOrigException();
			exception.setThrowable(e);
			throw exception;
		}
		

		return status;
	}
	
	
	

}
