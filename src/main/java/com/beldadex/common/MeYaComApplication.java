package com.beldadex.common;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

/**
 * The app's Application: holds the default shared preferences, the Baidu map manager and the
 * city the nearby search works in.
 */
public class MeYaComApplication extends Application {

	public static SharedPreferences sharePreferences;
	public BMapManager mBMapMan = null;
	public String mStrKey = "";
	private String city;

	@Override
	public void onCreate() {
		super.onCreate();
		sharePreferences = PreferenceManager.getDefaultSharedPreferences(this);
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/** Logs the map SDK's network and key errors. */
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			MLog.e("map network error " + iError);
		}

		@Override
		public void onGetPermissionState(int iError) {
			MLog.e("map key error " + iError);
		}
	}
}
