/*
 * Feeds a list with one text row per entry of names, using the position as both the item id and
 * the array index. A row handed back as convertView is reused, so only its text is reset.
 */
package com.beldadex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldadex.R;

/**
 * Rows of a popup menu, one name each.
 */
public class MenuPopAdapter extends BaseAdapter {
	private String[] names;
	private LayoutInflater mInflater;

	public MenuPopAdapter(Context context, String[] names) {
		this.names = names;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return names.length;
	}

	public Object getItem(int position) {
		return names[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.menu_popupwindow_item, null);
		}
		// Looked up on every call, since no holder is kept on the row.
		TextView name = (TextView) convertView.findViewById(R.id.menu_pop_name);
		name.setText(names[position]);
		return convertView;
	}
}
