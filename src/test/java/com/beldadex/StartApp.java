/*
 * Static endpoints in HttpUtil and PushService are set before anything launches, and the broker is
 * made ready before the services connect. The wait loop polls the stored city, which the location
 * path writes after the fix. It runs at most 100 rounds of 50 ms, then waits a fixed 2 s and idles
 * another 2 s of looper time so queued work finishes before the results are read. The run never
 * fails on the result: an empty city is simply printed.
 */
package com.beldadex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.location.LocationManager;

import com.beldadex.common.HttpUtil;
import com.beldadex.common.MeYaComApplication;
import com.beldadex.service.MQTTService;
import com.beldadex.service.MqttTestBroker;
import com.beldadex.service.PushService;
import com.beldadex.stub.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README), not a test: starts the stand-in servers and the broker, launches what the
 * manifest names as launcher and the services it starts, gives the device a location fix, idles the main thread and prints what came of it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		HttpUtil.BASE_URL = Backend.start();
		HttpUtil.MQTT_URL = MqttTestBroker.HOST;
		PushService.CONNECTION_STRING = "tcp://" + MqttTestBroker.HOST + "@1883";
		MqttTestBroker.ensure();
		Application app = RuntimeEnvironment.getApplication();
		// The device id the app reads from secure settings, so the requests printed below carry a
		// known telDeviceId.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c1e7d2b4a60");
		// The background data setting is turned on before the launcher starts, so any check of it
		// at start sees it enabled.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setBackgroundDataSetting(true);
		// Throws at the next line if the manifest names no launcher, because the intent is then
		// null.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(launcher.getComponent().getClassName()), launcher).setup().get();
		StringBuilder services = new StringBuilder();
		// Drains the queue of services the launch started; each is built, created and given one
		// start command with start id 1, and its short class name is recorded.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			Robolectric.buildService((Class<Service>) Class.forName(started.getComponent().getClassName()), started).create().startCommand(0, 1);
			services.append(' ').append(started.getComponent().getShortClassName());
		}
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// Pass -Dlat and -Dlon to place the fix elsewhere; without them the defaults here are
		// used.
		fix.setLatitude(Double.parseDouble(System.getProperty("lat", "31.2304")));
		fix.setLongitude(Double.parseDouble(System.getProperty("lon", "121.4737")));
		fix.setTime(System.currentTimeMillis());
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
		// Each round idles the main looper so that callbacks posted from the fix and geocode can
		// run; the loop ends early once a city is stored.
		for (int i = 0; i < 100 && MeYaComApplication.sharePreferences.getString(MainActivity.CITY, "").isEmpty(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		Thread.sleep(2000);
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		StringBuilder out = new StringBuilder("\nlaunched: " + activity.getClass().getName());
		out.append("\npage: ").append(PageBridge.page(activity).getUrl());
		out.append("\nservices started:").append(services);
		// Everything stored in MQTTService.APP_ID's preferences, printed as a map.
		out.append("\npush broker and topic: ").append(app.getSharedPreferences(MQTTService.APP_ID, Context.MODE_PRIVATE).getAll());
		out.append("\nprovince: ").append(MeYaComApplication.sharePreferences.getString(MainActivity.PROVINCE, ""));
		out.append("\ncity: ").append(MeYaComApplication.sharePreferences.getString(MainActivity.CITY, ""));
		out.append("\nbackend received:");
		// Only each request's path and parameter names are printed, not the values.
		for (Backend.Request r : Backend.RECEIVED)
			out.append("\n  ").append(r.path).append(' ').append(r.params.keySet());
		System.out.println(out);
	}
}
