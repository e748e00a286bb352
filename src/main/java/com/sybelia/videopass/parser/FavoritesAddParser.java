/*
 * Reads the integer "status" from a favorites-add response and returns it boxed as an Integer; a
 * missing or non-integer field is logged and wrapped in PlatformErrorWithOrigException.
 */
package com.sybelia.videopass.parser;

import android.util.Log;

import com.fenlenex.extendedandroidasynchttp.DefaultResponseParser;

import org.apache.http.Header;
import org.json.JSONObject;

public class FavoritesAddParser extends DefaultResponseParser {

    @Override
    public Object parseObject(int statusCode, Header[] headers, JSONObject response) {
        Log.v("[FavoritesAddRequestParser][parser]", "RESPONSE: " + response);
        int status;

        try {
            status = response.getInt("status");
        } catch (Exception e) {
            Log.e("VIDEOPASS", "Error parsing Favorites Add: " + e.getMessage());

            PlatformErrorWithOrigException we = new PlatformErrorWithOrigException();
            we.setThrowable(e);

            throw we;
        }

        return status;
    }
}
