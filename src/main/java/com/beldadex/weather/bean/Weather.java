/*
 * One forecast day as four text fields with getters only; DateBaseAdapter puts each field into its
 * own row view.
 */
package com.beldadex.weather.bean;

/**
 * One day of the forecast.
 */
public class Weather {
	private String date;
	private String weather;
	private String wind;
	private String temperature;

	public String getDate() {
		return date;
	}

	public String getWeather() {
		return weather;
	}

	public String getWind() {
		return wind;
	}

	public String getTemperature() {
		return temperature;
	}
}
