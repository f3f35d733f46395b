/*
 * Each test starts Backend and clears its log, sets the device id, then builds MainActivity from
 * the manifest's launcher intent and runs create, start and resume. Tests check what the start
 * work sends to Backend, writes to preferences and evaluates in the page's WebView. Background
 * work is waited on with PageBridge.await, which idles the main looper while it polls, and fixed
 * sleeps back up checks that something did not happen. tearDown undoes the time-zone change
 * clockPastNoon makes.
 */
package com.beldadex;

import static com.beldadex.PageBridge.await;
import static com.beldadex.PageBridge.clockPastNoon;
import static com.beldadex.PageBridge.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Base64;
import android.webkit.WebView;

import com.beldadex.bean.Flow;
import com.beldadex.bean.MiaLog;
import com.beldadex.common.HttpUtil;
import com.beldadex.common.MeYaComApplication;
import com.beldadex.service.FlowService;
import com.beldadex.service.ImageService;
import com.beldadex.service.MQTTService;
import com.beldadex.service.MiaLogService;
import com.beldadex.stub.Backend;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The start jobs of MainActivity: page, log and flow upload, version check, location, first install, F_URL. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Paths as Backend records them: BASE_URL ends at /appsvc/ and the app appends app/log.do and
	 * app/flow.do.
	 */
	private static final String LOG = "/appsvc/app/log.do", FLOW = "/appsvc/app/flow.do";
	private Application app;

	@Before
	public void setUp() throws Exception {
		HttpUtil.BASE_URL = Backend.start();
		// RECEIVED is a static list shared by every test, so it is cleared to make request counts
		// per test.
		Backend.RECEIVED.clear();
		app = RuntimeEnvironment.getApplication();
		// The telDeviceId and stat assertions below compare against this value.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
	}

	@After
	public void tearDown() {
		// Passing null restores the JVM's original default zone.
		TimeZone.setDefault(null);
	}

	/** Launches what the manifest names as launcher. */
	private ActivityController<MainActivity> launch() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull(launcher);
		// Fails here if the manifest's launcher is ever changed from MainActivity.
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, launcher).setup();
	}

	private static String decoded(Backend.Request request) {
		// Uploads carry a parameter "json" holding Base64 of UTF-8 JSON text; this reverses that.
		return new String(Base64.decode(request.params.get("json"), Base64.DEFAULT), StandardCharsets.UTF_8);
	}

	/**
	 * One row in each local table; the log type XCTXRZ is expected to reach the backend as logtype
	 * "4".
	 */
	private void storeLogAndFlow() {
		MiaLog log = new MiaLog();
		log.setLogtype(MiaLogService.LogType.get(MiaLogService.XCTXRZ));
		log.setEvent("add");
		log.setContent("粤B12345");
		log.setTime("2024-05-01 10:00:00");
		new MiaLogService(app).insert(log);
		Flow flow = new Flow();
		flow.setChannel1("LBS");
		flow.setChannel2("加油站");
		flow.setProduct("Android");
		flow.setEventTime("2024-05-01 10:01:00");
		new FlowService(app).insert(flow);
	}

	/**
	 * A GPS fix at the given degrees, timed now by both wall clock and elapsed realtime, accurate
	 * to 5 m.
	 */
	private static Location fix(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		return location;
	}

	@Test
	public void launcherLoadsIndexPageAndStartsPushService() throws Exception {
		MainActivity activity = launch().get();
		assertEquals("file:///android_asset/www/index.html", shadowOf(page(activity)).getLastLoadedUrl());
		assertNotNull(activity.getAssets().open("www/index.html"));
		assertEquals(MQTTService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(ImageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("clear({\"baseurl\":\"" + Backend.BASE_URL + "\"})", shadowOf(page(activity)).getLastEvaluatedJavascript());
	}

	@Test
	public void uploadsLogsAndFlowsAndClearsThemWhenBackendSaysTrue() throws Exception {
		storeLogAndFlow();
		MeYaComApplication.sharePreferences.edit().putString(MainActivity.CITY, "深圳市").commit();
		launch();
		final MiaLogService logs = new MiaLogService(app);
		final FlowService flows = new FlowService(app);
		await(() -> logs.toJson().isEmpty() && flows.toJson().isEmpty());

		Backend.Request log = Backend.received(LOG).get(0);
		JSONObject row = new JSONArray(decoded(log)).getJSONObject(0);
		assertEquals("粤B12345", row.getString("content"));
		assertEquals("4", row.getString("logtype"));
		assertEquals("a1b2c3d4e5f60718", log.params.get("telDeviceId"));
		Backend.Request flow = Backend.received(FLOW).get(0);
		assertEquals("加油站", new JSONArray(decoded(flow)).getJSONObject(0).getString("channel2"));
		assertEquals("深圳市", flow.params.get("cityName"));

		// the upload after the geocode reads the tables anew: sent rows are not posted again, a later row is
		Flow later = new Flow();
		later.setChannel2("停车场");
		flows.insert(later);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The geocode after this fix triggers another upload: the flow post count goes to 2, but
		// the already-emptied log table produces no second log post.
		shadowOf(lm).simulateLocation(fix(22.546680, 113.921249));
		await(() -> Backend.received(FLOW).size() == 2 && flows.toJson().isEmpty());
		assertEquals("停车场", new JSONArray(decoded(Backend.received(FLOW).get(1))).getJSONObject(0).getString("channel2"));
		assertEquals(1, Backend.received(LOG).size());
	}

	@Test
	public void keepsLogsAndFlowsWhenBackendDoesNotAnswerTrue() throws Exception {
		storeLogAndFlow();
		// With this prefix the requests go to /appsvc/down/app/log.do and
		// /appsvc/down/app/flow.do, where the backend does not answer true, so both rows must
		// survive.
		HttpUtil.BASE_URL = Backend.start() + "down/";
		launch();
		await(() -> Backend.received("/appsvc/down/app/log.do").size() == 1
				&& Backend.received("/appsvc/down/app/flow.do").size() == 1);
		// Gives a wrongly late delete time to happen before the tables are checked.
		Thread.sleep(200);
		assertFalse(new MiaLogService(app).toJson().isEmpty());
		assertFalse(new FlowService(app).toJson().isEmpty());
	}

	@Test
	public void versionCheckOnNewDayTellsPageOfOtherVersion() throws Exception {
		app.getSharedPreferences("TIME", Context.MODE_PRIVATE).edit().putString("nowTime", "01/01/20").commit();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		final WebView page = page(launch().get());
		await(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).startsWith("getVersion"));
		assertEquals("getVersion({\"nowVersion\":\"0.9\",\"version\":\"1.0\",\"urls\":\"" + Backend.BASE_URL
				+ "app/upgrade.apk?version=1.0\"})", shadowOf(page).getLastEvaluatedJavascript());
		List<Backend.Request> update = Backend.received("/appsvc/app/update.do");
		assertEquals("Android", update.get(0).params.get("platform"));
		assertEquals(MainActivity.PLACE, update.get(0).params.get("place"));
		// the day is stored after the page is told
		await(() -> String.format("%tD", System.currentTimeMillis())
				.equals(app.getSharedPreferences("TIME", Context.MODE_PRIVATE).getString("nowTime", "")));
	}

	@Test
	public void versionCheckSilentForSameVersionAndSkippedSameDay() throws Exception {
		final SharedPreferences time = app.getSharedPreferences("TIME", Context.MODE_PRIVATE);
		time.edit().putString("nowTime", "01/01/20").commit();
		WebView page = page(launch().get());
		final String today = String.format("%tD", System.currentTimeMillis());
		await(() -> today.equals(time.getString("nowTime", "")));
		ShadowLooper.idleMainLooper();
		assertEquals(1, Backend.received("/appsvc/app/update.do").size());
		assertNull(shadowOf(page).getLastEvaluatedJavascript());

		launch();
		// Gives a second check time to reach the backend if one were wrongly sent.
		Thread.sleep(300);
		assertEquals(1, Backend.received("/appsvc/app/update.do").size());
	}

	@Test
	public void locationIsGeocodedStoredAndFirstInstallReported() throws Exception {
		clockPastNoon();
		MainActivity activity = launch().get();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix(22.546680, 113.921249));
		ShadowLooper.idleMainLooper();
		SharedPreferences prefs = MeYaComApplication.sharePreferences;
		assertEquals("广东省", prefs.getString(MainActivity.PROVINCE, ""));
		assertEquals("深圳市", prefs.getString(MainActivity.CITY, ""));
		// Coordinates are stored as ints of degrees times a million: 22.546680 becomes 22546680.
		assertEquals(22546680, prefs.getInt("Latitude", 0));
		assertEquals(113921249, prefs.getInt("Longitude", 0));
		assertTrue(prefs.getBoolean(MainActivity.ISFIRST, false));

		await(() -> Backend.received("/appsvc/app/downloadStat.do").size() == 1);
		JSONObject stat = new JSONObject(decoded(Backend.received("/appsvc/app/downloadStat.do").get(0)));
		assertEquals(MainActivity.PLACE, stat.getString("channelId"));
		assertEquals("深圳市", stat.getString("cityName"));
		assertEquals("广东省", stat.getString("province"));
		assertEquals("a1b2c3d4e5f60718", stat.getString("telDeviceId"));
		assertTrue(stat.getString("time"), stat.getString("time").matches("\\S+ 1[56]:\\d\\d:\\d\\d"));

		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("submitLog({\"telDeviceId\":\"a1b2c3d4e5f60718\",\"city\":\"深圳市\",\"province\":\"广东省\"})",
				shadowOf(page(activity)).getLastEvaluatedJavascript());

		// a later start is no first install
		launch();
		// ISFIRST is already set from the first geocode, so this second fix sends no new
		// downloadStat.
		shadowOf(lm).simulateLocation(fix(22.543099, 114.057868));
		ShadowLooper.idleMainLooper();
		Thread.sleep(300);
		assertEquals(1, Backend.received("/appsvc/app/downloadStat.do").size());
	}

	@Test
	public void reverseGeocodeErrorStoresNothing() throws Exception {
		launch();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// A fix the geocoder answers with an error: no preference is written and no stat is sent.
		shadowOf(lm).simulateLocation(fix(0.5, 160.0));
		ShadowLooper.idleMainLooper();
		SharedPreferences prefs = MeYaComApplication.sharePreferences;
		assertFalse(prefs.contains(MainActivity.CITY));
		assertFalse(prefs.contains(MainActivity.PROVINCE));
		assertFalse(prefs.contains("Latitude"));
		assertFalse(prefs.getBoolean(MainActivity.ISFIRST, false));
		Thread.sleep(300);
		assertTrue(Backend.received("/appsvc/app/downloadStat.do").isEmpty());
	}

	@Test
	public void newIntentWithPageUrlMovesThePage() throws Exception {
		ActivityController<MainActivity> controller = launch();
		final WebView page = page(controller.get());
		controller.newIntent(new Intent(app, MainActivity.class).putExtra(MainActivity.F_URL, "shop/shop.html"));
		await(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).startsWith("toPage"));
		// The URL arrives in toPage with its slash escaped, as org.json writes "/" inside JSON
		// strings.
		assertEquals("toPage({\"pageUrl\":\"shop\\/shop.html\"})", shadowOf(page).getLastEvaluatedJavascript());
	}
}
