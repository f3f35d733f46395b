/*
 * Feeds the app list from DateSource rows. Each newly inflated row gets a ViewHolder tag holding
 * its four views, so a recycled row skips the lookups and only has its content reset. The logo
 * bytes are decoded into a bitmap again on every getView call.
 */
package com.beldadex.application;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldadex.R;

import java.util.List;

/**
 * Rows of the recommended apps: logo, name, size and summary.
 */
public class ApplicationAdapter extends BaseAdapter {
	private List<DateSource> list;
	private LayoutInflater mInflater;

	public ApplicationAdapter(Context context, List<DateSource> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_applications_item, null);
			holder = new ViewHolder();
			holder.logo = (ImageView) convertView.findViewById(R.id.image_application);
			holder.name = (TextView) convertView.findViewById(R.id.txtvTitle);
			holder.size = (TextView) convertView.findViewById(R.id.tv_number);
			holder.summary = (TextView) convertView.findViewById(R.id.tv_introduce);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DateSource item = list.get(position);
		byte[] logo = item.getLogoUrl();
		Bitmap bitmap = null;
		// Null or empty logo bytes skip decoding; decodeByteArray itself returns null for bytes
		// that are not an image, so both cases end in the fallback below.
		if (logo != null && logo.length > 0) {
			bitmap = BitmapFactory.decodeByteArray(logo, 0, logo.length);
		}
		// A logo that is not an image shows the empty photo.
		if (bitmap != null) {
			holder.logo.setImageBitmap(bitmap);
		} else {
			// The fallback must be set explicitly, because a recycled row would otherwise keep the
			// previous row's logo.
			holder.logo.setImageResource(R.drawable.empty_photo);
		}
		holder.name.setText(item.getAppName());
		holder.size.setText(item.getAppSize());
		holder.summary.setText(item.getAppSummary());
		return convertView;
	}

	/**
	 * Stored as the row's tag when the row is inflated; getView reads it back for recycled rows.
	 */
	class ViewHolder {
		ImageView logo;
		TextView name;
		TextView size;
		TextView summary;
	}
}
