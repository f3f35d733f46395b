/*
 * Serves the weather fragments to a ViewPager straight from the list given, so page n is
 * fragments.get(n) and the page count is the list size. The list is held, not copied.
 */
package com.beldadex.newWeather;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The weather pages, in the order given.
 */
public class WeatherPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public WeatherPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
