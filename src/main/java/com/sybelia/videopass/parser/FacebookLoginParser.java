/*
 * Turns a login response into a User, combining the server's "status" and "videopassperms" fields
 * with profile fields from the JSON object given to the constructor. A nonzero status, or a
 * missing or false "videopassperms", leaves the user logged out. Errors while reading are wrapped
 * in PlatformErrorWithOrigException.
 */
package com.sybelia.videopass.parser;

import android.util.Log;

import com.fenlenex.extendedandroidasynchttp.DefaultResponseParser;
import com.sybelia.videopass.data.User;

import org.apache.http.Header;
import org.json.JSONObject;

public class FacebookLoginParser extends DefaultResponseParser {

    /**
     * Profile data supplied by the caller; only its optional uid, email, first_name and username
     * keys are read.
     */
    private JSONObject userData = null;

    public FacebookLoginParser(JSONObject facebookUser) {
        userData = facebookUser;
    }

    @Override
    public Object parseObject(int statusCode, Header[] headers, JSONObject response) {
        Log.v("[FacebookLoginRequestParser][parser]", "RESPONSE: " + response);

        User user = new User();

        try {
            // A missing or non-integer "status" throws here and is wrapped below, rather than
            // being treated as a logout.
            if (response.getInt("status") != 0) {
                user.setLoggedIn(false);
            } else {
                if (response.has("videopassperms")) {
                    user.setLoggedIn(response.getBoolean("videopassperms"));
                } else {
                    user.setLoggedIn(false);
                }

                if (user.isLoggedIn()) {
                    if (userData.has("uid"))
                        user.setUserId(userData.getInt("uid"));
                    if (userData.has("email"))
                        user.setEmail(userData.getString("email"));
                    if (userData.has("first_name"))
                        user.setFirstName(userData.getString("first_name"));
                    user.setPremium(!response.getString("status").equals("0"));
                } else {
                    Log.d("VIDEOPASS", "User doesn't have required permissions");
                    // The username is copied only for a user who lacks the permission, alongside
                    // the error message.
                    if (userData.has("username"))
                        user.setUsername(userData.getString("username"));
                    user.setErrorMessage("User does not have required permissions");
                }
            }
        } catch (Exception e) {
            Log.e("VIDEOPASS", "Error parsing Login: " + e.getMessage());

            PlatformErrorWithOrigException we = new PlatformErrorWithOrigException();
            we.setThrowable(e);

            throw we;
        }

        return user;
    }
}
