/*
 * Stand-in for the Baidu Map SDK's BMapManager: holds the key and general listener, and starts and
 * stops the location device (MKLocationManager).
 */
package com.baidu.mapapi;

import android.app.Application;

public class BMapManager {
	private final MKLocationManager locationManager;
	MKGeneralListener generalListener;

	public BMapManager(Application application) {
		locationManager = new MKLocationManager(application);
	}

	public boolean init(String key, MKGeneralListener listener) {
		generalListener = listener;
		return true;
	}

	public boolean start() {
		locationManager.setStarted(true);
		return true;
	}

	public boolean stop() {
		locationManager.setStarted(false);
		return true;
	}

	public void destroy() {
		stop();
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}
}
