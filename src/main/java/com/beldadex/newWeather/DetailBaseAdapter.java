/*
 * Adapts a list of DetailBean rows to list items, reusing recycled item views through a ViewHolder
 * stored as each view's tag. Each row shows the bean's name and value, colors the value by list
 * position from an eight-entry table, and picks an icon by parsing the bean's id.
 */
package com.beldadex.newWeather;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldadex.R;
import com.beldadex.newWeather.bean.DetailBean;

import java.util.ArrayList;
import java.util.List;

public class DetailBaseAdapter extends BaseAdapter {
	private List<DetailBean> details = new ArrayList<DetailBean>();
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Indexed by position in getView, so the list may hold at most eight rows before an index
	 * error.
	 */
	private int[] color = { 0xff0000ff, 0xffFF0000, 0xff00ffff, 0xff888888, 0xff00ff00, 0xffff00ff, 0xff0000ff, 0xff444444 };

	public DetailBaseAdapter(Context ctx, List<DetailBean> weatherList) {
		mContext = ctx;
		mInflater = LayoutInflater.from(mContext);
		details = weatherList;
	}

	/**
	 * Leaves mContext and mInflater null, so getView can inflate new rows only for an adapter
	 * built with the Context constructor.
	 */
	public DetailBaseAdapter(List<DetailBean> weatherList) {
		details = weatherList;
	}

	public int getCount() {
		return details.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so one is inflated and its three
		// child views are cached in a holder; later reuse then skips the lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_weather_detail_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.textView);
			holder.value = (TextView) convertView.findViewById(R.id.text);
			holder.image = (ImageView) convertView.findViewById(R.id.imageView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(details.get(position).getName());
		holder.value.setText(details.get(position).getValue());
		holder.value.setTextColor(color[position]);
		// The id must be a decimal string or parseInt throws; ids outside 0 to 7 match no case and
		// leave a recycled view's previous icon in place.
		switch (Integer.parseInt(details.get(position).getId())) {
			case 0:	
				holder.image.setBackgroundResource(R.drawable.index0);
				break;
			case 1:
				holder.image.setBackgroundResource(R.drawable.index1);
				break;
			case 2:
				holder.image.setBackgroundResource(R.drawable.index2);
				break;
			case 3:
				holder.image.setBackgroundResource(R.drawable.index3);
				break;
			case 4:
				holder.image.setBackgroundResource(R.drawable.index4);
				break;
			case 5:
				holder.image.setBackgroundResource(R.drawable.index5);
				break;
			case 6:
				holder.image.setBackgroundResource(R.drawable.index6);
				break;	
			case 7:
				holder.image.setBackgroundResource(R.drawable.index7);
				break;	
		}
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView value;
		ImageView image;
	}
}
