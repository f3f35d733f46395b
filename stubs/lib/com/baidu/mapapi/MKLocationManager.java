/*
 * Stand-in for the Baidu Map SDK's MKLocationManager: the location device. It hands on to Android's
 * LocationManager (GPS provider) while the map manager is started.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public class MKLocationManager {
	private final LocationManager manager;
	private final Map<LocationListener, android.location.LocationListener> listeners = new LinkedHashMap<LocationListener, android.location.LocationListener>();
	private boolean started;

	MKLocationManager(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void requestLocationUpdates(final LocationListener listener) {
		if (listener == null || listeners.containsKey(listener)) return;
		android.location.LocationListener device = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		listeners.put(listener, device);
		if (started) register(device);
	}

	public void removeUpdates(LocationListener listener) {
		android.location.LocationListener device = listeners.remove(listener);
		if (device != null) manager.removeUpdates(device);
	}

	void setStarted(boolean on) {
		if (on == started) return;
		started = on;
		for (android.location.LocationListener device : listeners.values()) {
			if (on) register(device);
			else manager.removeUpdates(device);
		}
	}

	private void register(android.location.LocationListener device) {
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, device, Looper.getMainLooper());
	}
}
