/*
 * Returns the response's integer "status", or 0 when that key is absent; only a present value that
 * getInt cannot read as an integer fails, and it is logged and rethrown as
 * PlatformErrorWithOrigException carrying the cause.
 */
package com.sybelia.videopass.parser;

import android.util.Log;

import com.fenlenex.extendedandroidasynchttp.DefaultResponseParser;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Parses Forgot password 
 * 
 */
public class ForgotPasswordParser extends DefaultResponseParser  {

	@Override
	public Object parseObject(int statusCode, Header[] headers, JSONObject response) {

		Log.v("[ForgotPasswordRequestParser][parser]","RESPONSE: " + response);

		
		
		int status=0;

		
		try{
			if(response.has("status"))
				status = response.getInt("status");

			
		}catch(Exception e){
			Log.e("VIDEOPASS","Error parsing Forgot password: " + e.getMessage());
			PlatformErrorWithOrigException exception = new PlatformErrorWithOrigException();
			exception.setThrowable(e);
			throw exception;
		}
		

		return status;
	}
	
	
	

}
