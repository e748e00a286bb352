package com.sybelia.videopass.parser;

import android.content.Context;
import android.util.Log;

import com.sybelia.videopass.data.Stream2;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Parses a login response
 * 
 */
public class LoginParser extends VideoParser  {

    public LoginParser(Context context) {
        super(context);
    }

    private static final String TAG = LoginParser.class.getSimpleName();

	@Override
	public Object parseObject(int statusCode, Header[] headers, JSONObject response) {

		Log.v("[New2015LoginRequestParser][parser]","RESPONSE: " + response);

		
		Stream2 stream = new Stream2();

		
		try{
			// Success needs no "error" key and a "status" of 0. "status" is read only when "error"
			// is absent, and if it is missing it throws instead of counting as failure.
			if(!response.has("error") && response.getInt("status") == 0){
				// A missing "videopassperms" means no permission.
				if(response.has("videopassperms"))
					stream.setLive(response.getBoolean("videopassperms"));
				else stream.setLive(false);
				if(stream.isLive()){
					// With permission, "uid", "first_name", "status" and "username" are required
					// and throw if absent. "rolestring" is optional.
					stream.setSortOrder(response.getInt("uid"));
					stream.setPosterUrl( response.getString("first_name"));
					stream.setPremium(!response.getString("status").equals("0"));
					stream.setTitle(response.getString("username"));
					if(response.has("rolestring"))
						stream.setSubtitleUrl(response.getString("rolestring"));
				}else{
					Log.d("VIDEOPASS", "User doesn't have required permissions");
					// Without permission, the username is still returned, together with a fixed
					// explanatory label.
					stream.setTitle(response.getString("username"));
					stream.setLabel("User does not have required permissions");
				}
			}else stream.setLive(false);

			
		}catch(Exception e){
			Log.e("VIDEOPASS","Error parsing Login: " + e.getMessage());
			PlatformErrorWithOrigException exception = new PlatformErrorWithOrigException();
			exception.setThrowable(e);
			throw exception;
		}
		

		return stream;
	}
	
	
	

}
