/*
 * Wraps a single WeatherBeans value, weatherinfo, behind a plain getter and setter that do no
 * checks.
 */
package com.beldadex.newWeather.bean;

public class WeatherBean {
    private WeatherBeans weatherinfo;

    public WeatherBeans getWeatherinfo() {
        return weatherinfo;
    }

    public void setWeatherinfo(WeatherBeans weatherinfo) {
        this.weatherinfo = weatherinfo;
    }
}
