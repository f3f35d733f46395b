/*
 * Reuses the first page's layout, kept forecast and show helper, overriding only which slots and
 * day offsets fill the three sub-items.
 */
package com.beldadex.newWeather.fragment;

import com.beldadex.R;
import com.beldadex.newWeather.bean.WeatherBeans;

/**
 * Second weather page: slots 4 to 6 (three to five days ahead).
 */
public class SecondWeatherFragment extends FirstWeatherFragment {

	@Override
	public void updateWeather(WeatherBeans weather) {
		// The forecast is kept before the view check, because the inherited onCreateView calls
		// this override with it once the view exists.
		this.weather = weather;
		if (view == null || weather == null)
			return;
		show(R.id.subitem1, day(3), weather.getTemp4(), weather.getWeather4(), weather.getWind4());
		show(R.id.subitem2, day(4), weather.getTemp5(), weather.getWeather5(), weather.getWind5());
		show(R.id.subitem3, day(5), weather.getTemp6(), weather.getWeather6(), weather.getWind6());
	}
}
