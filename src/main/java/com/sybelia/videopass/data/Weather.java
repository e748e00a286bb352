/*
 * Snapshot of conditions at a Date: air and track temperatures and wind speed as doubles, humidity
 * and wind direction as ints, and two enum states for sky and track. Getters exist only for the
 * two temperatures and the weather condition; the other fields are write-only here. Both enums are
 * static nested types, so they can be used without a Weather instance.
 */
package com.sybelia.videopass.data;

import java.util.Date;

public class Weather {
    private double airTemperature;
    private int humidity;
    /**
     * Both enum fields are null until set, unlike the numeric fields, which default to 0.
     */
    private Weather.WeatherCondition weatherCondition;
    private Weather.TrackCondition trackCondition;
    private double trackTemperature;
    private int windDirection;
    private double windSpeed;
    private Date date;

    public Weather() {
    }

    public double getAirTemperature() {
        return this.airTemperature;
    }

    public void setAirTemperature(double airTemperature) {
        this.airTemperature = airTemperature;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public void setTrackCondition(Weather.TrackCondition trackCondition) {
        this.trackCondition = trackCondition;
    }

    public void setWeatherCondition(Weather.WeatherCondition weatherCondition) {
        this.weatherCondition = weatherCondition;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public double getTrackTemperature() {
        return this.trackTemperature;
    }

    public void setTrackTemperature(double trackTemperature) {
        this.trackTemperature = trackTemperature;
    }

    public void setWindDirection(int windDirection) {
        this.windDirection = windDirection;
    }

    public Weather.WeatherCondition getWeatherCondition() {
        return this.weatherCondition;
    }

    public void setWindSpeed(double windSpeed) {
        this.windSpeed = windSpeed;
    }

    /**
     * Declares seven track states, including mixed ones; their declaration order fixes their
     * ordinal values.
     */
    public static enum TrackCondition {
        DRY,
        DRYWET,
        WETDRY,
        WET,
        DAMP,
        DAMPDRY,
        DRYDAMP;

        private TrackCondition() {
        }
    }

    public static enum WeatherCondition {
        SUNNY,
        PARTLYCLOUDY,
        CLOUDY,
        RAINING,
        SNOWING,
        THUNDERSTORM;

        private WeatherCondition() {
        }
    }
}
