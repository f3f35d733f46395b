package com.beldadex.newWeather.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldadex.R;
import com.beldadex.newWeather.bean.WeatherBeans;
import com.beldadex.newWeather.util.FormateDate;
import com.beldadex.newWeather.util.WeatherNewBitmap;

/**
 * First weather page: slots 1 to 3 (today and the next two days). The forecast is kept, so one
 * that arrives before the page's view exists is shown when the view is made.
 */
public class FirstWeatherFragment extends Fragment {
	View view;
	WeatherBeans weather;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.biz_plugin_weather_item, container, false);
		updateWeather(weather);
		return view;
	}

	public void updateWeather(WeatherBeans weather) {
		this.weather = weather;
		if (view == null || weather == null)
			return;
		show(R.id.subitem1, "今天", weather.getTemp1(), weather.getWeather1(), weather.getWind1());
		show(R.id.subitem2, day(1), weather.getTemp2(), weather.getWeather2(), weather.getWind2());
		show(R.id.subitem3, day(2), weather.getTemp3(), weather.getWeather3(), weather.getWind3());
	}

	/** The weekday of the day that many days ahead. */
	String day(int ahead) {
		String date = FormateDate.getDateAndWeek(ahead);
		return date.substring(date.indexOf(' ') + 1);
	}

	void show(int id, String day, String temp, String climate, String wind) {
		View item = view.findViewById(id);
		((TextView) item.findViewById(R.id.week)).setText(day);
		((TextView) item.findViewById(R.id.temp)).setText(temp);
		((TextView) item.findViewById(R.id.climate)).setText(climate);
		((TextView) item.findViewById(R.id.wind)).setText(wind);
		((ImageView) item.findViewById(R.id.dayImage)).setImageResource(WeatherNewBitmap.getWeatherIcon(climate));
	}
}
