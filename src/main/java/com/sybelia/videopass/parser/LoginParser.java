/*
 * Builds a User from a login response: only a response with no "error" key and a status of 0 is
 * examined further, and "videopassperms" then decides whether the user counts as logged in.
 * Logged-in users get id, first name, premium flag, username and optional role; others keep only
 * the username and an error message. Exceptions are logged and rethrown as
 * PlatformErrorWithOrigException.
 */
package com.sybelia.videopass.parser;

import android.content.Context;
import android.util.Log;

import com.sybelia.videopass.data.User;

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

		
		User user = new User();

		
		try{
			// getInt runs only when "error" is absent, so a missing "status" then throws into the
			// catch instead of yielding a logged-out user.
			if(!response.has("error") && response.getInt("status") == 0){
				if(response.has("videopassperms"))
					user.setLoggedIn(response.getBoolean("videopassperms"));
				else user.setLoggedIn(false);
				if(user.isLoggedIn()){
					user.setUserId(response.getInt("uid"));
					user.setFirstName( response.getString("first_name"));
					user.setPremium(!response.getString("status").equals("0"));
					user.setUsername(response.getString("username"));
					if(response.has("rolestring"))
						user.setRole(response.getString("rolestring"));
				}else{
					Log.d("VIDEOPASS", "User doesn't have required permissions");
					user.setUsername(response.getString("username"));
					user.setErrorMessage("User does not have required permissions");
				}
			}else user.setLoggedIn(false);

			
		}catch(Exception e){
			Log.e("VIDEOPASS","Error parsing Login: " + e.getMessage());
			PlatformErrorWithOrigException exception = new PlatformErrorWithOrigException();
			exception.setThrowable(e);
			throw exception;
		}
		

		return user;
	}
	
	
	

}
