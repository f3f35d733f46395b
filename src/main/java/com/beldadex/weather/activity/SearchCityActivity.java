/*
 * Filters DateSource.sCityStrings into a list as the user types and opens NewsWeatherActivity for
 * the tapped city, finishing this screen. The adapter is backed by the cities field, so filter
 * refills that same list in place and then notifies the adapter. An optional "error" extra is
 * shown in the tip view above the list.
 */
package com.beldadex.weather.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beldadex.R;
import com.beldadex.activity.BaseActivity;
import com.beldadex.common.TopBarFunc;
import com.beldadex.newWeather.NewsWeatherActivity;
import com.beldadex.weather.util.DateSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the cities of DateSource, filtered by what is typed (a city name part or its initial
 * letter); choosing one opens its forecast. An "error" extra is shown above the list.
 */
public class SearchCityActivity extends BaseActivity {
	private EditText edit_city;
	private ListView listview;
	private TextView tip;
	/**
	 * filter clears and refills this same list object and never replaces it, because the adapter
	 * holds this reference.
	 */
	private List<String> cities = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_city);
		new TopBarFunc(this, "选择城市", null);
		edit_city = (EditText) findViewById(R.id.edit_city);
		listview = (ListView) findViewById(R.id.listview);
		tip = (TextView) findViewById(R.id.txtvTip);
		String error = getIntent().getStringExtra("error");
		if (error != null) {
			tip.setText(error);
			tip.setVisibility(View.VISIBLE);
		}
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities);
		listview.setAdapter(adapter);
		// Fills the list before any typing; it has to run after the adapter is created, because
		// filter notifies it.
		filter("");
		edit_city.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Surrounding spaces are dropped and letters lowercased before filtering; the
				// match itself is case-sensitive.
				filter(s.toString().trim().toLowerCase());
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SearchCityActivity.this, NewsWeatherActivity.class);
				// position indexes cities directly (this list has no header), so the extra is the
				// name as last filtered, without its first character.
				intent.putExtra("city", cities.get(position));
				startActivity(intent);
				finish();
			}
		});
	}

	/** Keeps the cities whose entry (initial letter and name) contains the text. */
	private void filter(String text) {
		cities.clear();
		// Each entry is matched as stored, its first character included, but is listed with that
		// character dropped.
		for (String s : DateSource.sCityStrings) {
			if (s.contains(text)) {
				cities.add(s.substring(1));
			}
		}
		// The adapter is notified once, after the whole refill, so the list redraws once per
		// keystroke.
		adapter.notifyDataSetChanged();
	}
}
