/*
 * Feeds a ListView with places, one row per MKPoiInfo, showing name, address and the straight-line
 * distance from locationPT to the place. The list passed in is used directly, so cleanList and
 * addNewItem change the caller's list too. cleanList and updateLocationPT redraw the rows
 * themselves, while after addNewItem or updatelistdata the caller must call notifyDataSetChanged.
 */
package com.beldadex.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKPoiInfo;
import com.beldadex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the nearby list: name, address and the distance from the user's point.
 */
public class AddressAdapter extends BaseAdapter {
	private ArrayList<MKPoiInfo> list;
	private LayoutInflater mInflater;
	private ListView listView;
	private GeoPoint locationPT;

	public AddressAdapter(Context context, ArrayList<MKPoiInfo> list, ListView listView, GeoPoint locationPT) {
		this.list = list;
		this.listView = listView;
		this.locationPT = locationPT;
		mInflater = LayoutInflater.from(context);
	}

	public void updateLocationPT(GeoPoint locationPT) {
		this.locationPT = locationPT;
		notifyDataSetChanged();
	}

	public void cleanList() {
		list.clear();
		notifyDataSetChanged();
	}

	/** Appends a page and returns the whole list. */
	public List<MKPoiInfo> addNewItem(List<MKPoiInfo> items) {
		list.addAll(items);
		return list;
	}

	public void updatelistdata(ArrayList<MKPoiInfo> list) {
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.address_item_layout, null);
		}
		MKPoiInfo info = list.get(position);
		((TextView) convertView.findViewById(R.id.addr_item_tv_name)).setText(info.name);
		((TextView) convertView.findViewById(R.id.addr_item_tv_address)).setText(info.address);
		String distance = "";
		// With no user point or no place point the distance cell is set to empty text, so a
		// recycled row never keeps an old distance.
		if (locationPT != null && info.pt != null) {
			float[] results = new float[1];
			// GeoPoint keeps microdegrees, so dividing by 1e6 gives degrees; results[0] receives
			// the distance in metres.
			Location.distanceBetween(locationPT.getLatitudeE6() / 1e6, locationPT.getLongitudeE6() / 1e6,
					info.pt.getLatitudeE6() / 1e6, info.pt.getLongitudeE6() / 1e6, results);
			// Under 1000 m the metres are rounded, e.g. 850.4 gives "850米"; from 1000 m on it
			// shows kilometres to one decimal, e.g. 1234 gives "1.2公里".
			distance = results[0] < 1000 ? Math.round(results[0]) + "米" : String.format("%.1f公里", results[0] / 1000);
		}
		((TextView) convertView.findViewById(R.id.addr_item_tv_distance)).setText(distance);
		return convertView;
	}
}
