/*
 * Turns a JSON weather response into a Weather object by reading fixed keys, scaling some numbers
 * and mapping two strings onto enum constants; any failure while reading is logged and rethrown as
 * a PlatformErrorWithOrigException that carries the cause.
 */
package com.sybelia.videopass.parser;

import android.util.Log;

import com.fenlenex.extendedandroidasynchttp.DefaultResponseParser;
import com.sybelia.videopass.data.Weather;

import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

public class WeatherResponseParser extends DefaultResponseParser {

    @Override
    public Object parseObject(int statusCode, Header[] headers, JSONObject response) {

        Log.v("[WeatherRequestParser][parser]", "RESPONSE: " + response);
        Weather weather = new Weather();
        try {
            // The raw number is divided by ten, so a value of 215 becomes 21.5; track temperature
            // and wind speed use the same scaling, while humidity and wind direction are taken as
            // whole numbers.
            weather.setAirTemperature(response.getDouble("airtemp") / 10.0);
            weather.setTrackTemperature(response.getDouble("groundtemp") / 10.0);
            weather.setHumidity(response.getInt("humidity"));
            weather.setWindSpeed(response.getDouble("windspeed") / 10.0);
            weather.setWindDirection(response.getInt("winddirection"));
            // valueOf needs the exact constant name, so any other spelling or case throws and ends
            // up in the catch below, as does a missing key.
            weather.setWeatherCondition(Weather.WeatherCondition.valueOf(response.getString("weathercondition")));
            weather.setTrackCondition(Weather.TrackCondition.valueOf(response.getString("trackcondition")));
            // The field holds seconds; multiplying by the long 1000L does the math in long, so a
            // value such as 2,000,000 gives 2,000,000,000 ms instead of overflowing int.
            weather.setDate(new Date(response.getInt("time") * 1000L));
        } catch (Exception e) {
            Log.e("VIDEOPASS", "Error parsing Weather: " + e.getMessage());

            // The original exception is attached with setThrowable, so callers can see what failed
            // instead of getting a partly filled Weather.
            PlatformErrorWithOrigException error = new PlatformErrorWithOrigException();
            error.setThrowable(e);
            throw error;
        }
        return weather;
    }


}
