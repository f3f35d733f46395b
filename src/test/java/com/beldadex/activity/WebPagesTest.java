/*
 * Robolectric tests that drive the app's web screens through the page bridge. Each test sends an
 * action with exec on a launched MainActivity and checks the callback script it returns. It then
 * takes the next started intent and builds the target activity from that same intent. The MINISTE
 * cases check the WebView's address, title, bar visibility, loading dialog and back-key history.
 * The UPGRADE_ANDROID cases poll the download notification and inspect the saved apk and the
 * install intent, and the last case seeds or drops the carinfo table before building
 * TxLoadHtmlActivity.
 */
package com.beldadex.activity;

import static com.beldadex.PageBridge.await;
import static com.beldadex.PageBridge.exec;
import static com.beldadex.PageBridge.launchMain;
import static com.beldadex.PageBridge.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.beldadex.MainActivity;
import com.beldadex.R;
import com.beldadex.common.HttpUtil;
import com.beldadex.common.SqliteHelper;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Web pages (MINISTE, SNS), the apk upgrade (UPGRADE_ANDROID) and TxLoadHtmlActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
	/**
	 * The Robolectric application, read for started activities, notifications, preferences and the
	 * package manager.
	 */
	private Application app;
	/**
	 * Main screen that receives bridge actions; the upgrade test replaces it with a relaunched
	 * one.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Every test starts from a launched main screen, so exec has a page to answer on.
		main = launchMain();
	}

	/**
	 * Sends MINISTE with the given urlType and checks the success callback. It also checks that
	 * the started intent targets TestWebViewActivity and carries that urlType, then builds and
	 * runs that activity from the same intent so it sees the extra.
	 */
	private TestWebViewActivity openMiniste(String urlType) {
		assertEquals("cordova.callbackFromNative(\"cb-MINISTE\",true)",
				exec(main, "MINISTE", "cb-MINISTE", "{\"urlType\":\"" + urlType + "\"}"));
		// getNextStartedActivity consumes the intent, so a later call returns the following one or
		// null.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(TestWebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(urlType, intent.getStringExtra("urlType"));
		return Robolectric.buildActivity(TestWebViewActivity.class, intent).setup().get();
	}

	@Test
	public void ministeLoadsTheAddressOfEachTypeAndTitlesIt() {
		// Each row holds urlType, expected loaded address, expected title and whether the linear
		// bar is hidden; type 3 expects an empty title.
		String[][] expected = { { "1", "http://m.insurer.example/", "mini商城", "gone" },
				{ "2", "http://weibo.cn/exampleinsurer", "示例微博", "shown" },
				{ "3", "http://m.insurer.example/mc/vehicleEntranceAddress.action", "", "gone" } };
		for (String[] e : expected) {
			TestWebViewActivity screen = openMiniste(e[0]);
			WebView webview = (WebView) screen.findViewById(R.id.webview);
			ShadowWebView web = shadowOf(webview);
			assertEquals(e[1], web.getLastLoadedUrl());
			// Exactly one reload is expected per opened screen.
			assertEquals(1, web.getReloadInvocations());
			assertTrue(webview.getSettings().getJavaScriptEnabled());
			assertEquals(e[2], ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
			assertEquals(e[3].equals("gone") ? View.GONE : View.VISIBLE, screen.findViewById(R.id.linear).getVisibility());
			// The loading dialog stays until the page has finished.
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			// The shadow does not run the page, so the client's onPageFinished is called by hand
			// to end the load and dismiss the dialog.
			web.getWebViewClient().onPageFinished(webview, e[1]);
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void backStepsThroughThePageHistoryBeforeLeaving() {
		TestWebViewActivity screen = openMiniste("2");
		WebView webview = (WebView) screen.findViewById(R.id.webview);
		ShadowWebView web = shadowOf(webview);
		// The shadow keeps its own history list; the start address is pushed so goBack has an
		// entry to return to.
		web.pushEntryToHistory("http://weibo.cn/exampleinsurer");
		// A link tapped in the page stays in this WebView.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webview, "http://weibo.cn/exampleinsurer/news"));
		assertEquals("http://weibo.cn/exampleinsurer/news", web.getLastLoadedUrl());
		// With two entries the first back press has somewhere to go.
		web.pushEntryToHistory("http://weibo.cn/exampleinsurer/news");

		// The down event must be reported as consumed; the up event completes the key press.
		assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The first press steps back one entry instead of finishing, leaving the start address
		// current.
		assertEquals(1, web.getGoBackInvocations());
		assertEquals("http://weibo.cn/exampleinsurer", webview.getOriginalUrl());
		assertFalse(screen.isFinishing());

		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// With one entry left, the second press finishes the screen and goBack is not called
		// again, so the count stays 1.
		assertEquals(1, web.getGoBackInvocations());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void anOtherTypeOrNoExtrasLoadsTheDefaultAddress() {
		// A urlType outside 1 to 3 gets the default address and a visible bar.
		TestWebViewActivity other = openMiniste("9");
		assertEquals("http://www.baidu.com", shadowOf((WebView) other.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, other.findViewById(R.id.linear).getVisibility());

		// Built without an intent, so there is no urlType extra at all; the default address and an
		// empty title still apply.
		TestWebViewActivity bare = Robolectric.buildActivity(TestWebViewActivity.class).setup().get();
		assertEquals("http://www.baidu.com", shadowOf((WebView) bare.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("", ((TextView) bare.findViewById(R.id.tv_title)).getText().toString());
		// The top bar's back arrow closes the screen.
		bare.findViewById(R.id.iv_back).performClick();
		assertTrue(bare.isFinishing());
	}

	@Test
	public void snsOpensTheWeiboScreen() {
		// SNS takes an empty argument string.
		assertEquals("cordova.callbackFromNative(\"cb-SNS\",true)", exec(main, "SNS", "cb-SNS", ""));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(MyWeiBoActivity.class.getName(), intent.getComponent().getClassName());
		MyWeiBoActivity screen = Robolectric.buildActivity(MyWeiBoActivity.class, intent).setup().get();
		assertFalse(screen.isFinishing());
		// Building the screen is expected to set the static BaseActivity.context to that screen.
		assertEquals(screen, BaseActivity.context);
	}

	/** Waits for the download thread to end the ongoing notification and returns it. */
	private Notification awaitDownload(int id) throws InterruptedException {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls at most 200 times, 50 ms apart (about ten seconds), while the notification is
		// missing or still ongoing.
		for (int i = 0; i < 200; i++) {
			Notification n = shadowOf(manager).getNotification(id);
			// A cleared ongoing flag marks the download as ended, whether it succeeded or failed.
			if (n != null && (n.flags & Notification.FLAG_ONGOING_EVENT) == 0)
				return n;
			Thread.sleep(50);
		}
		throw new AssertionError("download did not end");
	}

	@Test
	public void upgradeDownloadsTheApkAndOffersItForInstall() throws Exception {
		// The url is the one the version check hands the page (getVersion) when the backend has a newer version.
		final SharedPreferences time = app.getSharedPreferences("TIME", Context.MODE_PRIVATE);
		// %tD gives month/day/two-digit-year; the wait lasts until the launch has stored today's
		// date under nowTime, so the overwrite below is not lost to that write.
		final String today = String.format("%tD", System.currentTimeMillis());
		await(() -> today.equals(time.getString("nowTime", "")));
		// An earlier stored day plus a versionName below the backend's is expected to make the
		// relaunch run the version check and find a newer version.
		time.edit().putString("nowTime", "01/01/20").commit();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		main = launchMain();
		await(() -> String.valueOf(shadowOf(page(main)).getLastEvaluatedJavascript()).startsWith("getVersion("));
		String script = shadowOf(page(main)).getLastEvaluatedJavascript();
		// Strips the call wrapper: for getVersion({...}) the substring starts at 11, the length of
		// the prefix, and ends one short of the length, dropping the closing parenthesis, leaving
		// the JSON that holds urls.
		String url = new JSONObject(script.substring("getVersion(".length(), script.length() - 1)).getString("urls");
		assertEquals("cordova.callbackFromNative(\"cb-UPGRADE_ANDROID\",true)",
				exec(main, "UPGRADE_ANDROID", "cb-UPGRADE_ANDROID", "{\"url\":\"" + url + "\",\"id\":\"77\",\"name\":\"beldadex\"}"));
		// The id 77 sent in the arguments is the notification id polled here.
		Notification done = awaitDownload(77);
		assertEquals("beldadex", done.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(app.getString(R.string.confirm_install), done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		File apk = new File(new File(Environment.getExternalStorageDirectory(), app.getString(R.string.upgrade_path)), "beldadex.apk");
		// The first zip entry and its content are checked to prove the file holds the backend's
		// apk bytes.
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(apk))) {
			ZipEntry entry = zip.getNextEntry();
			assertEquals("assets/version.txt", entry.getName());
			assertEquals("1.0", new String(zip.readAllBytes(), "UTF-8"));
		}
		// contentIntent is a PendingIntent; the shadow exposes the intent saved in it.
		Intent install = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		// The install screen is opened right after the notification.
		Intent started = null;
		// The install start may be posted to the main looper from the download thread, so each try
		// sleeps 20 ms and idles the looper, up to 200 tries.
		for (int i = 0; i < 200 && started == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
			started = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(install.getData(), started.getData());
		assertEquals(install.getType(), started.getType());
	}

	@Test
	public void upgradeFailuresAreReported() throws Exception {
		// The backend has no apk without a version: the notification says the download failed.
		exec(main, "UPGRADE_ANDROID", "cb-UPGRADE_ANDROID",
				"{\"url\":\"" + HttpUtil.BASE_URL + "app/upgrade.apk\",\"id\":\"78\",\"name\":\"broken\"}");
		Notification failed = awaitDownload(78);
		assertEquals("下载失败", failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// A failed download starts no install screen.
		assertNull(shadowOf(app).getNextStartedActivity());

		// An address that is no URL fails the same way.
		exec(main, "UPGRADE_ANDROID", "cb-UPGRADE_ANDROID", "{\"url\":\"not a url\",\"id\":\"79\",\"name\":\"broken\"}");
		assertEquals("下载失败", awaitDownload(79).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// An id that is no number answers the page's error and starts nothing.
		assertEquals("cordova.callbackFromNative(\"cb-UPGRADE_ANDROID\",false,\"\")",
				exec(main, "UPGRADE_ANDROID", "cb-UPGRADE_ANDROID", "{\"url\":\"x\",\"id\":\"seven\",\"name\":\"broken\"}"));
	}

	@Test
	public void txLoadHtmlLoadsMainPageAndReadsCarinfo() throws Exception {
		// Opening the helper creates the database and its carinfo table; the inserted row is what
		// the screen reads.
		SQLiteDatabase db = new SqliteHelper(app).getWritableDatabase();
		db.execSQL("insert into carinfo(carId,txContent) values(?,?)", new Object[] { 1, "距离下次保养时间还有一个月" });
		TxLoadHtmlActivity screen = Robolectric.buildActivity(TxLoadHtmlActivity.class).setup().get();
		// The screen loads the bundled main.html; the next line checks that the asset exists.
		assertEquals("file:///android_asset/www/main.html", shadowOf(page(screen)).getLastLoadedUrl());
		assertNotNull(app.getAssets().open("www/main.html"));
		// No toast when the read succeeds.
		assertNull(ShadowToast.getTextOfLatestToast());

		// Without the table, reading fails and says so.
		db.execSQL("drop table carinfo");
		// A second screen built after the drop reads the missing table.
		Robolectric.buildActivity(TxLoadHtmlActivity.class).setup();
		assertEquals("失败", ShadowToast.getTextOfLatestToast());
	}
}
