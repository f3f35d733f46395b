package com.beldadex.weather.bean;

import java.util.List;

/**
 * One city of the forecast answer: its name and the days.
 */
public class Result {
	private String currentCity;
	private List<Weather> weather_data;

	public String getCurrentCity() {
		return currentCity;
	}

	public List<Weather> getWeather_data() {
		return weather_data;
	}
}
