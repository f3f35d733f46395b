/*
 * Robolectric tests for the recommended-apps screen against a local stub backend whose received
 * requests are checked by path. open launches main, drains services started there, sends
 * APPLICATION and builds ApplicationActivity from the started intent, then waits for the list
 * adapter. Tests check the typeName asked for each popup category and the rows and titles shown.
 * They also cover the report service's city rule and the placeholder and toasts for offline,
 * error-page and blank answers. The last tests cover a progress dialog cancelled before its answer
 * and an image download cut short.
 */
package com.beldadex.application;

import static com.beldadex.PageBridge.await;
import static com.beldadex.PageBridge.clockPastNoon;
import static com.beldadex.PageBridge.exec;
import static com.beldadex.PageBridge.launchMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beldadex.MainActivity;
import com.beldadex.R;
import com.beldadex.common.HttpUtil;
import com.beldadex.common.MeYaComApplication;
import com.beldadex.common.SynPhotoLoad;
import com.beldadex.stub.Backend;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Recommended apps: the APPLICATION action, the three categories, tapping an app (report and open). */
@RunWith(RobolectricTestRunner.class)
public class ApplicationActivityTest {
	/**
	 * Path the screen asks for a category's app list.
	 */
	private static final String APP_USE = "/appsvc/app/appUse.do";
	/**
	 * Path the report service sends a tapped app to.
	 */
	private static final String REPORT = "/appsvc/app/appRecommentInterface.do";
	private Application app;

	@Before
	public void setUp() throws Exception {
		// BASE_URL is static, so each test points it at the stub again before requests are made.
		HttpUtil.BASE_URL = Backend.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** Opens the screen as the page's APPLICATION action does and waits for the first answer. */
	private ApplicationActivity open() throws Exception {
		MainActivity main = launchMain();
		// Drains services started while main launched, so a later getNextStartedService returns
		// only the tap's service.
		while (shadowOf(app).getNextStartedService() != null)
			;
		assertEquals("cordova.callbackFromNative(\"cb-app\",true)", exec(main, "APPLICATION", "cb-app", "[]"));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ApplicationActivity.class.getName(), intent.getComponent().getClassName());
		final ApplicationActivity activity = Robolectric.buildActivity(ApplicationActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.listview);
		// A non-null adapter marks that the first answer has been handled.
		await(() -> list.getAdapter() != null);
		return activity;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String title(ApplicationActivity activity) {
		return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
	}

	/**
	 * Opens the category popup from imagebtn, taps the row at position and waits for the list to
	 * get a new adapter. The check on row 1 confirms that the popup is filled.
	 */
	private static void chooseCategory(ApplicationActivity activity, int position) throws Exception {
		activity.findViewById(R.id.imagebtn).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView types = (ListView) popup.getContentView().findViewById(R.id.type_pop_list);
		assertEquals("工具", text(types.getAdapter().getView(1, null, types), R.id.menu_pop_name));
		final ListView list = (ListView) activity.findViewById(R.id.listview);
		final ListAdapter before = list.getAdapter();
		// The row view, its position and its id are all passed as the same index.
		types.performItemClick(types.getAdapter().getView(position, null, types), position, position);
		assertFalse(popup.isShowing());
		// Compared by identity: the old adapter stays until the answer to the new category
		// installs another.
		await(() -> list.getAdapter() != before);
	}

	@After
	public void tearDown() {
		// setDefault(null) resets the JVM default zone, so a zone set during a test does not reach
		// the next one.
		TimeZone.setDefault(null);
	}

	@Test
	public void applicationShowsGamesThenEachChosenCategory() throws Exception {
		ApplicationActivity activity = open();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// The opening request asks for typeName 01; popup positions 0, 1 and 2 lead to 01, 02 and
		// 03 in the steps below.
		assertEquals("01", Backend.received(APP_USE).get(0).params.get("typeName"));
		assertEquals("应用推荐—游戏", title(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imagebtn).getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("赛车达人", text(row, R.id.txtvTitle));
		assertEquals("12.5M", text(row, R.id.tv_number));
		assertEquals("城市街道竞速赛车", text(row, R.id.tv_introduce));
		// the logo is the 24 px image the backend sent as base64, not the 48 px empty photo
		ImageView logo = (ImageView) row.findViewById(R.id.image_application);
		assertEquals(24, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
		assertEquals("象棋大师", text(list.getAdapter().getView(1, null, list), R.id.txtvTitle));
		// The placeholder image stays hidden while the list has rows.
		assertEquals(View.GONE, activity.findViewById(R.id.imageview).getVisibility());

		chooseCategory(activity, 1);
		assertEquals("02", last(APP_USE).params.get("typeName"));
		assertEquals("应用推荐—工具", title(activity));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("手电筒", text(list.getAdapter().getView(0, null, list), R.id.txtvTitle));

		// the backend has no software apps: its answer has no list
		chooseCategory(activity, 2);
		assertEquals("03", last(APP_USE).params.get("typeName"));
		assertEquals("应用推荐—软件", title(activity));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageview).getVisibility());
		assertEquals("当前服务器无数据", ShadowToast.getTextOfLatestToast());

		chooseCategory(activity, 0);
		assertEquals("01", last(APP_USE).params.get("typeName"));
		assertEquals("应用推荐—游戏", title(activity));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.imageview).getVisibility());
	}

	/**
	 * Latest request received on the path; an empty list makes get throw.
	 */
	private static Backend.Request last(String path) {
		List<Backend.Request> all = Backend.received(path);
		return all.get(all.size() - 1);
	}

	@Test
	public void tappingAnAppReportsItAndOpensItsUrl() throws Exception {
		ApplicationActivity activity = open();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// Reports already received before this test, so later counts measure only its own.
		int reports = Backend.received(REPORT).size();

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Each tap starts ApplicationService with the app name and opens the app's url with
		// ACTION_VIEW.
		Intent first = shadowOf(app).getNextStartedService();
		assertEquals("赛车达人", first.getStringExtra("appName"));
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://apps.example/racer.apk", view.getDataString());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent second = shadowOf(app).getNextStartedService();
		assertEquals("http://apps.example/chess.apk", shadowOf(app).getNextStartedActivity().getDataString());

		// the service reports only once a city is stored
		clockPastNoon();
		// The service is built from the first tap's intent, and onHandleIntent is called directly
		// on the test thread.
		ApplicationService service = Robolectric.buildService(ApplicationService.class, first).create().get();
		// No CITY is stored yet, so the count stays unchanged.
		service.onHandleIntent(first);
		assertEquals(reports, Backend.received(REPORT).size());
		MeYaComApplication.sharePreferences.edit().putString("CITY", "杭州市").commit();
		// With CITY stored, the second tap's intent yields exactly one new report.
		service.onHandleIntent(second);
		List<Backend.Request> sent = Backend.received(REPORT);
		assertEquals(reports + 1, sent.size());
		Backend.Request report = sent.get(reports);
		assertEquals("杭州市", report.params.get("cityName"));
		assertEquals("象棋大师", report.params.get("appName"));
		// The pattern expects yyyy-MM-dd HH:mm:ss with hour 15 or 16 under the clock set by
		// clockPastNoon.
		assertTrue(report.params.get("eventTime").matches("\\d{4}-\\d{2}-\\d{2} 1[56]:\\d{2}:\\d{2}"));

		// a URL that no activity opens shows the server error toast
		shadowOf(app).checkActivities(true);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("服务器数据异常，请稍候", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineShowsThePlaceholderWithoutAsking() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the screen sends no request, so the APP_USE count stays the same.
		shadowOf(cm).setActiveNetworkInfo(null);
		int asked = Backend.received(APP_USE).size();
		ApplicationActivity activity = open();
		assertEquals(asked, Backend.received(APP_USE).size());
		assertEquals(0, ((ListView) activity.findViewById(R.id.listview)).getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageview).getVisibility());
		assertEquals("当前服务器无数据或网络无连接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anErrorPageOrBlankAnswerShowsThePlaceholder() throws Exception {
		// One HTML error page and one whitespace-only body; each is expected to give an empty
		// list, the placeholder and a toast.
		for (String body : new String[] { "<html><body>503 Service Unavailable</body></html>", " \n" }) {
			// A separate path under down/ keeps this body away from the normal appUse route used
			// by other tests.
			Backend.route("/appsvc/down/app/appUse.do", params -> Backend.utf8(body));
			HttpUtil.BASE_URL = Backend.start() + "down/";
			// Built without an intent, unlike open.
			ApplicationActivity activity = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
			ListView list = (ListView) activity.findViewById(R.id.listview);
			await(() -> list.getAdapter() != null);
			assertEquals(0, list.getAdapter().getCount());
			assertEquals(View.VISIBLE, activity.findViewById(R.id.imageview).getVisibility());
			assertEquals("当前服务器无数据", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void cancellingTheProgressDialogDropsTheLateList() throws Exception {
		List<Runnable> held = new ArrayList<Runnable>(); // background work runs only once the dialog is cancelled
		// Background work is collected instead of run, so the dialog can be cancelled before any
		// answer arrives.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ApplicationActivity activity = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
		ShadowDialog.getLatestDialog().cancel();
		// Runs the held work after the cancel and idles the main looper to deliver any result; the
		// adapter must stay null.
		held.forEach(Runnable::run);
		ShadowLooper.idleMainLooper();
		assertNull(((ListView) activity.findViewById(R.id.listview)).getAdapter());
	}

	@Test
	public void anImageDownloadCutShortLeavesNoCachedImage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the image host sends one chunk of the body and hangs up
		final ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket s = host.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
				// Reads the request headers up to the blank line before answering.
				while (!in.readLine().isEmpty())
					;
				// Sends chunked headers and one four-byte chunk with no closing zero-length chunk;
				// the socket then closes, so the reader hits the end of the stream early.
				s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\n"
						+ "Transfer-Encoding: chunked\r\n\r\n4\r\nGIF8\r\n").getBytes("US-ASCII"));
			} catch (IOException e) {
			}
		}).start();
		try {
			// GetPhotoFromUrl must throw IOException on the truncated body; reaching fail means it
			// did not.
			SynPhotoLoad.GetPhotoFromUrl("http://127.0.0.1:" + host.getLocalPort() + "/app/cut.png");
			fail();
		} catch (IOException expected) {
		} finally {
			host.close();
		}
		// No partial file may remain under mia/image in external storage after the failed
		// download.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "mia/image/cut.png").exists());
	}
}
