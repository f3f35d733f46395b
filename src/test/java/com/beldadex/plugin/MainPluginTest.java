/*
 * Tests MainPlugin's actions by calling them through the page's Cordova bridge, against the local
 * Backend that setUp starts and clears, with a new MainActivity built for each test. exec gives
 * each call a numbered callback id, checks that the returned script is a callbackFromNative for
 * that id, and turns its arguments into a JSONArray of id, success flag and optional message. The
 * tests then check those replies, the requests Backend recorded, and the shared preferences the
 * actions write.
 */
package com.beldadex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;
import android.webkit.WebView;

import com.beldadex.MainActivity;
import com.beldadex.PageBridge;
import com.beldadex.common.HttpUtil;
import com.beldadex.common.MeYaComApplication;
import com.beldadex.stub.Backend;

import java.nio.charset.StandardCharsets;

import org.apache.cordova.DroidGap;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The page's data actions of MainPlugin, called through the Cordova bridge as cordova.exec calls them. */
@RunWith(RobolectricTestRunner.class)
public class MainPluginTest {
	private Application app;
	private MainActivity main;
	/**
	 * Source of unique callback ids; JUnit makes a new instance per test, so numbering restarts at
	 * zero.
	 */
	private int calls;

	@Before
	public void setUp() throws Exception {
		HttpUtil.BASE_URL = Backend.start();
		Backend.RECEIVED.clear();
		app = RuntimeEnvironment.getApplication();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Calls the action as cordova.js does; returns the callback's arguments (id, ok[, message]). */
	private JSONArray exec(String action, String args) throws Exception {
		String id = "MainPlugin" + calls++;
		String script = PageBridge.exec(main, action, id, args);
		String prefix = "cordova.callbackFromNative(";
		assertTrue(script, script.startsWith(prefix + JSONObject.quote(id)));
		// Strips the prefix and the closing parenthesis and wraps the rest in brackets;
		// cordova.callbackFromNative("MainPlugin0",true,"ok") becomes ["MainPlugin0",true,"ok"].
		return new JSONArray("[" + script.substring(prefix.length(), script.length() - 1) + "]");
	}

	@Test
	public void timmitePostsJsonAndAnswersWithTheBackendsReply() throws Exception {
		// The json value is sent Base64-encoded, as the decode below checks, and url is posted
		// under /appsvc/.
		JSONObject args = new JSONObject().put("json", "{\"content\":\"刹车异响\"}").put("telDeviceId", "dev-1")
				.put("cityName", "深圳市").put("url", "app/feedback.do");
		JSONArray answer = exec("TIMMITE", args.toString());
		assertTrue(answer.getBoolean(1));
		JSONObject reply = new JSONObject(answer.getString(2));
		assertTrue(reply.getBoolean("result"));
		assertEquals("深圳市", reply.getString("cityName"));
		Backend.Request sent = Backend.received("/appsvc/app/feedback.do").get(0);
		assertEquals("{\"content\":\"刹车异响\"}",
				new String(Base64.decode(sent.params.get("json"), Base64.DEFAULT), StandardCharsets.UTF_8));
		assertEquals("dev-1", sent.params.get("telDeviceId"));

		// city "00" is left out of the post
		answer = exec("TIMMITE", args.put("cityName", "00").toString());
		// Backend's ticket rises by one per post, which shows a second request went out; the
		// reply's cityName is empty for this post.
		assertEquals(reply.getInt("ticket") + 1, new JSONObject(answer.getString(2)).getInt("ticket"));
		assertEquals("", new JSONObject(answer.getString(2)).getString("cityName"));
		assertFalse(Backend.received("/appsvc/app/feedback.do").get(1).params.containsKey("cityName"));
	}

	@Test
	public void versionAndPlaceAndProvinceCity() throws Exception {
		// The version and the device code are joined by @$@; without a stored city the province
		// action answers 上海市, and after MainActivity.CITY is stored it answers that city.
		assertEquals("1.0@$@COO130513000005", exec("GETVAPPERSIONANDPLACE", "{}").getString(2));
		assertEquals("上海市", exec("GETPROVINCECITY", "{}").getString(2));
		MeYaComApplication.sharePreferences.edit().putString(MainActivity.CITY, "北京市").commit();
		assertEquals("北京市", exec("GETPROVINCECITY", "{}").getString(2));
	}

	@Test
	public void notificationSwitchSetsTheCarsFlag() throws Exception {
		SharedPreferences prefs = MeYaComApplication.sharePreferences;
		String[] keys = { MainPlugin.ONE_SFTX, MainPlugin.TWO_SFTX, MainPlugin.THREE_SFTX };
		// Switching car N off sets its flag false; flags of later cars still read the default
		// true, and earlier cars stay false from the previous rounds.
		for (int car = 1; car <= 3; car++) {
			JSONArray answer = exec("NOTIFICATION_SWITCH", "{\"CARID\":" + car + ",\"isTx\":false}");
			assertTrue(answer.getBoolean(1));
			assertEquals("设置成功", answer.getString(2));
			for (int k = 0; k < 3; k++)
				assertEquals(keys[k], k >= car, prefs.getBoolean(keys[k], true));
		}
		exec("NOTIFICATION_SWITCH", "{\"CARID\":2,\"isTx\":true}");
		assertTrue(prefs.getBoolean(MainPlugin.TWO_SFTX, false));
		int before = prefs.getAll().size();
		// CARID 4 still answers 设置成功 but writes no preference, so the number of stored entries
		// stays the same.
		assertEquals("设置成功", exec("NOTIFICATION_SWITCH", "{\"CARID\":4,\"isTx\":false}").getString(2));
		assertEquals(before, prefs.getAll().size());
	}

	@Test
	public void appUrlOpensTheUrlInAViewer() throws Exception {
		WebView page = PageBridge.page(main);
		((DroidGap.Bridge) shadowOf(page).getJavascriptInterface("cordovaNative"))
				.exec("MainPlugin", "appURl", "MainPlugin-url", "{\"url\":\"http://www.example.com/a?b=1\"}");
		// appURl starts an ACTION_VIEW intent for the url; its success callback reaches the page
		// only after the main looper is idled.
		Intent viewer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("http://www.example.com/a?b=1", viewer.getDataString());
		ShadowLooper.idleMainLooper();
		assertEquals("cordova.callbackFromNative(\"MainPlugin-url\",true)", shadowOf(page).getLastEvaluatedJavascript());
	}

	@Test
	public void unknownActionAnswersError() throws Exception {
		// An unknown action answers with success false and the message 没有找到函数.
		JSONArray answer = exec("NO_SUCH_ACTION", "{}");
		assertFalse(answer.getBoolean(1));
		assertEquals("没有找到函数", answer.getString(2));
	}
}
