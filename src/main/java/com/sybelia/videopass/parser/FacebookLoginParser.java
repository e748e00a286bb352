package com.sybelia.videopass.parser;

import android.util.Log;

import com.fenlenex.extendedandroidasynchttp.DefaultResponseParser;
import com.sybelia.videopass.data.Stream2;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Login result is built from the Facebook user passed to the constructor, while permission and
 * status are taken from the server response.
 */
public class FacebookLoginParser extends DefaultResponseParser {

    private JSONObject userData = null;

    public FacebookLoginParser(JSONObject facebookUser) {
        userData = facebookUser;
    }

    @Override
    public Object parseObject(int statusCode, Header[] headers, JSONObject response) {
        Log.v("[FacebookLoginRequestParser][parser]", "RESPONSE: " + response);

        Stream2 stream = new Stream2();

        try {
            // "status" is required; a missing or non-numeric value ends up wrapped as a platform
            // error.
            if (response.getInt("status") != 0) {
                stream.setLive(false);
            } else {
                if (response.has("videopassperms")) {
                    stream.setLive(response.getBoolean("videopassperms"));
                } else {
                    stream.setLive(false);
                }

                if (stream.isLive()) {
                    // Each user field is copied only when its key is present, so missing fields
                    // stay unset instead of failing the parse.
                    if (userData.has("uid"))
                        stream.setSortOrder(userData.getInt("uid"));
                    if (userData.has("email"))
                        stream.setVideoUrl(userData.getString("email"));
                    if (userData.has("first_name"))
                        stream.setPosterUrl(userData.getString("first_name"));
                    stream.setPremium(!response.getString("status").equals("0"));
                } else {
                    Log.d("VIDEOPASS", "User doesn't have required permissions");
                    if (userData.has("username"))
                        stream.setTitle(userData.getString("username"));
                    stream.setLabel("User does not have required permissions");
                }
            }
        } catch (Exception e) {
            Log.e("VIDEOPASS", "Error parsing Login: " + e.getMessage());

            PlatformErrorWithOrigException we = new PlatformErrorWithOrigException();
            we.setThrowable(e);

            throw we;
        }

        return stream;
    }
}
