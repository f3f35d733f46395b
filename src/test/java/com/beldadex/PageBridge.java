package com.beldadex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.beldadex.common.HttpUtil;
import com.beldadex.stub.Backend;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.apache.cordova.DroidGap;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Test helpers: MainActivity's page and its Cordova bridge, and waiting on background work. */
public final class PageBridge {
	/** Starts the backend stand-in, launches MainActivity and drains the activities it started. */
	public static MainActivity launchMain() throws Exception {
		HttpUtil.BASE_URL = Backend.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
		return main;
	}

	/** Puts the device's clock past noon (15:xx) through its zone; the test resets the zone after. */
	public static void clockPastNoon() {
		int toAfternoon = (15 - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
		TimeZone.setDefault(TimeZone.getTimeZone(toAfternoon <= 14 ? "GMT+" + toAfternoon : "GMT-" + (24 - toAfternoon)));
	}

	/** The WebView an activity shows as its content (the page of MainActivity). */
	public static WebView page(Activity activity) {
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Calls a MainPlugin action as the page's cordova.exec does; returns the script sent back to the page. */
	public static String exec(Activity main, String action, String id, String args) {
		WebView page = page(main);
		((DroidGap.Bridge) shadowOf(page).getJavascriptInterface("cordovaNative")).exec("MainPlugin", action, id, args);
		ShadowLooper.idleMainLooper();
		return shadowOf(page).getLastEvaluatedJavascript();
	}

	/** Waits up to 10 s for the condition, idling the main looper meanwhile; fails if it does not hold then. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !condition.getAsBoolean();) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
		assertTrue("condition not met within 10 s", condition.getAsBoolean());
	}
}
