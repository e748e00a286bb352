package com.sybelia.videopass.parser;

import android.content.Context;
import android.util.Log;

import com.sybelia.videopass.data.User;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a User describing the session user; only a status of 0 leads to reading any user
 * fields.
 */
public class CheckSessionParser extends VideoParser {
    private static final String TAG = CheckSessionParser.class.getSimpleName();

    public CheckSessionParser(Context context) {
        super(context);
    }

    @Override
    public Object parseObject(int statusCode, Header[] headers, JSONObject response) {
        User user = null;

        // Defaults to 1, so a missing, null or non-integer "status" is handled as a failed check
        // and yields a user who is not logged in.
        int status = 1;
        try {
            if (response.has("status") && !response.isNull("status")) {
                status = response.getInt("status");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        user = new User();
        Log.i(TAG, "parse.status = " + status);
        if (status == 0) {
            try {
                // A missing or null "videopassperms" is treated as no permission.
                if (response.has("videopassperms") && !response.isNull("videopassperms")) {
                    user.setLoggedIn(response.getBoolean("videopassperms"));
                } else {
                    user.setLoggedIn(false);
                }

                if (user.isLoggedIn()) {
                    // Once permission is granted, "uid", "first_name" and "username" are required;
                    // a missing one throws and is wrapped below.
                    user.setUserId(response.getInt("uid"));
                    user.setFirstName(response.getString("first_name"));
                    user.setPremium((response.getString("status").equals("0")) ? false : true);
                    user.setUsername(response.getString("username"));
                    // "rolestring" is optional and the role is left unset without it.
                    if (response.has("rolestring")) {
                        user.setRole(response.getString("rolestring"));
                    }
                } else {
                    Log.d(TAG, "User doesn't have required permissions");
                    // Even without permission, "username" must be present or the parse fails.
                    user.setUsername(response.getString("username"));
                    user.setErrorMessage("User does not have required permissions");
                }
            } catch (Exception e) {
                Log.e(TAG, "Error parsing check session: " + e.getMessage());

                PlatformErrorWithOrigException we = new PlatformErrorWithOrigException();
                we.setThrowable(e);

                throw we;
            }
        } else {
            user.setLoggedIn(false);
        }

        return user;
    }
}
