/*
 * Builds a full-screen overlay inside RemindServiceActivity for choosing a registration region
 * from a grid whose rows come from the car_attribution table through the nested LocalDBH. The
 * constructor inflates the panel, adds it on top of the activity's content, loads the rows and
 * leaves the panel hidden. VisibileView shows it with a slide-in animation. A grid tap or the back
 * icon goes through removeView, which hands the chosen SIMPLE value (or "" for back) to
 * activity.setLocal and hides the panel. getCarType reads names from MOB_CARTYPE through the same
 * helper.
 */
package com.beldadex.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldadex.R;
import com.beldadex.activity.RemindServiceActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocaleChoseFunc {

	/**
	 * Tracks whether the panel is showing; only VisibileView sets it true and only removeView sets
	 * it false.
	 */
	private boolean isVisibile;
	private Button btnCarType;
	private RemindServiceActivity activity;
	private View mainView;
	private LayoutInflater inflater;
	private List<Map<String, String>> data;
	private LocalDBH db; 
	private GridView grid;
	/**
	 * NAME and SIMPLE are the map keys that queryLocal fills and MyAdapter reads.
	 */
	public static final String ID = "ID";
	public static final String SIMPLE = "SIMPLE";
	public static final String NAME = "NAME";	
	public LocaleChoseFunc(final RemindServiceActivity activity) {
		this.activity = activity;
		inflater = activity.getLayoutInflater();
		mainView = inflater.inflate(R.layout.guishudi_grid_layout, null);
		// addContentView layers the panel over the activity's existing views rather than replacing
		// them.
		activity.addContentView(mainView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		mainView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving through back passes an empty string, so the activity receives "" when
				// nothing was chosen.
				removeView("");
			}
		});
		((TextView) mainView.findViewById(R.id.tv_title)).setText("归属地选择");
		mainView.findViewById(R.id.topbar_relative_id).setBackgroundResource(R.color.dsagreen);
		isVisibile = false;
		mainView.setVisibility(View.GONE);
		grid = (GridView) mainView.findViewById(R.id.guishudi_grid);
		data = new ArrayList<Map<String, String>>();
		db = new LocalDBH(activity);
		// queryLocal returns an empty list rather than null on failure, so the adapter's size call
		// stays safe.
		data = db.queryLocal();
		grid.setAdapter(new MyAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>) parent.getItemAtPosition(position);
				// The item is the row map that MyAdapter.getItem returns; its SIMPLE value is what
				// the activity receives.
				removeView(map.get(SIMPLE));
			}
		});
	}
	/**
	 * May return null if the query fails before the array is built, and a zero-length array for an
	 * empty table.
	 */
	public String[] getCarType(){
		return db.queryCarType();
	}

	public void removeView(String value) {
		this.isVisibile = false;
		activity.setLocal(value);
		mainView.setVisibility(View.GONE);
		mainView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.right_out));
	}

	/**
	 * Reloads from the database only when no rows are loaded, for example after an empty first
	 * read. A fresh adapter is set because MyAdapter reads the data field directly.
	 */
	public void VisibileView() {
		this.isVisibile = true;
		if (data == null || data.size() <= 0) {
			data = db.queryLocal();
			grid.setAdapter(new MyAdapter());
		}		
		mainView.setVisibility(View.VISIBLE);
		mainView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.right_in));
	}
	
	public void setCarType(){
		
		
	}

	public boolean isVisibile() {
		return this.isVisibile;
	}

	/**
	 * Every row is one map from data; getItemId is always 0, so callers must use positions rather
	 * than ids.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			holder h;
			// Reuses recycled cells and keeps their two TextViews in a tag so findViewById runs
			// once per cell.
			if (view == null) {
				view = inflater.inflate(R.layout.guishudi_child_layout, null);
				h = new holder();
				h.name = (TextView) view.findViewById(R.id.guishudi_name);
				h.simple = (TextView) view.findViewById(R.id.guishudi_simple);
				view.setTag(h);
			} else {
				h = (holder) view.getTag();
			}
			Map<String, String> map = data.get(position);
			h.name.setText(map.get(LocaleChoseFunc.NAME));
			h.simple.setText(map.get(LocaleChoseFunc.SIMPLE));
			return view;
		}

		class holder {
			TextView name;
			TextView simple;
		}

	}

	/**
	 * Each query opens a readable database and closes both the cursor and the database in finally,
	 * so a handle is never held between calls.
	 */
	public class LocalDBH extends SqliteHelper {

		public LocalDBH(Context context) {
			super(context);
		}
		
		public List<Map<String, String>> queryLocal(){
			SQLiteDatabase db = getReadableDatabase();
			List<Map<String, String>> list = new ArrayList<Map<String,String>>();
			Cursor c = null;
			try{
				// Any failure while reading returns the rows read before it instead of throwing.
				c = db.rawQuery("select * from car_attribution", null);
				while(c.moveToNext()){
					Map<String, String> map = new HashMap<String, String>();
					map.put(NAME, c.getString(c.getColumnIndex("name")));
					map.put(SIMPLE, c.getString(c.getColumnIndex("simple")));
					list.add(map);
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}finally{
				if(c != null)
					c.close();
				db.close();
			}
			return list;
		}
		
		public String[] queryCarType(){
			SQLiteDatabase db = getReadableDatabase();
			List<String> list = new ArrayList<String>();
			String [] carTypes = null;
			Cursor c = null;
			try{
				c = db.rawQuery("select * from MOB_CARTYPE", null);
				while(c.moveToNext()){
					list.add(c.getString(c.getColumnIndex("name")));
				}
				// Copies the names into an array of the same length; if an exception happens
				// before this point, carTypes stays null.
				int count = list.size();
				carTypes = new String[count];
				for(int i=0; i<count; i++){
					carTypes[i] = list.get(i);
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}finally{
				if(c != null)
					c.close();
				db.close();
			}
			return carTypes;
		}
		
	}

	
	
}
