/*
 * Shows a list of Weather days as activity_weather_item rows, one row per element, each filled
 * with that day's date, weather, wind and temperature text.
 */
package com.beldadex.weather.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldadex.R;
import com.beldadex.weather.bean.Weather;

import java.util.List;

/**
 * Rows of the forecast days: date, weather, wind and temperature.
 */
public class DateBaseAdapter extends BaseAdapter {
	/**
	 * The caller's list itself is kept, so later changes to it show after notifyDataSetChanged.
	 */
	private List<Weather> weathers;
	private LayoutInflater mInflater;

	public DateBaseAdapter(Context ctx, List<Weather> weathers) {
		mInflater = LayoutInflater.from(ctx);
		this.weathers = weathers;
	}

	public int getCount() {
		return weathers.size();
	}

	public Object getItem(int position) {
		return weathers.get(position);
	}

	/**
	 * Ids are positions, so an id does not follow its day when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are; all four fields are set again below, so no text is
		// left over from another day.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_weather_item, null);
		}
		Weather w = weathers.get(position);
		((TextView) convertView.findViewById(R.id.date)).setText(w.getDate());
		((TextView) convertView.findViewById(R.id.climate)).setText(w.getWeather());
		((TextView) convertView.findViewById(R.id.wind)).setText(w.getWind());
		((TextView) convertView.findViewById(R.id.temperature)).setText(w.getTemperature());
		return convertView;
	}
}
