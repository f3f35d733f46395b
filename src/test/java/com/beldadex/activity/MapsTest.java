/*
 * Drives the nearby-search screens with GPS fixes simulated at three fixed points and with clicks,
 * spinner selections and synthetic touches. Screens are reached from page actions through
 * PageBridge.exec or from LbSActivity keyword clicks, or are built directly from the intents those
 * start. Rows are read through the HeaderViewListAdapter that PullDownView's header produces.
 * Waits on network answers compare Backend.received counts inside PageBridge.await, and
 * scrollToEnd repeats scroll-and-wait rounds to page through results.
 */
package com.beldadex.activity;

import static com.beldadex.PageBridge.await;
import static com.beldadex.PageBridge.exec;
import static com.beldadex.PageBridge.launchMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.beldadex.R;
import com.beldadex.adapter.AddressAdapter;
import com.beldadex.bean.AddressMap;
import com.beldadex.common.HttpUtil;
import com.beldadex.common.MapOverItem;
import com.beldadex.common.MeYaComApplication;
import com.beldadex.service.FlowService;
import com.beldadex.stub.Backend;
import com.beldadex.view.PullDownView;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Nearby search: LBS and TRAFFIC, LbSActivity, MainMapActivity's list and AddressMapActivity's map. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {
	/**
	 * Backend path the list asks for server-side categories, under /appsvc/ like the other
	 * endpoints.
	 */
	private static final String WD = "/appsvc/app/searchPoint.do";
	// places of the map stand-in's data: Nanshan, Futian (Shenzhen) and Beijing
	private static final double[] NANSHAN = { 22.546680, 113.921249 }, FUTIAN = { 22.543099, 114.057868 }, BEIJING = { 39.915119, 116.403963 };
	private Application app;

	@Before
	public void setUp() throws Exception {
		HttpUtil.BASE_URL = Backend.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** The device's GPS gives a fix. */
	private void fix(double[] at) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(at[0]);
		l.setLongitude(at[1]);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// Idles so the location callbacks posted to the main thread run before the helper returns.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Depth-first search, the view itself first and then its children in index order; returns the
	 * first TextView whose whole text equals the given text, or null.
	 */
	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The page's action through the Cordova bridge; returns the screen it started. */
	private Intent action(String name) throws Exception {
		// Fails unless the plugin reports success under the callback id. launchMain drains earlier
		// starts, so the activity returned is the one this action started.
		assertEquals("cordova.callbackFromNative(\"cb-" + name + "\",true)", exec(launchMain(), name, "cb-" + name, "[]"));
		return shadowOf(app).getNextStartedActivity();
	}

	/** Taps a keyword on LbSActivity and opens the list it starts, located at the given place (null: not yet). */
	private MainMapActivity list(String key, double[] at) throws Exception {
		LbSActivity lbs = Robolectric.buildActivity(LbSActivity.class).setup().get();
		withText(lbs.getWindow().getDecorView(), key).performClick();
		Intent intent = shadowOf(lbs).getNextStartedActivity();
		assertEquals(MainMapActivity.class.getName(), intent.getComponent().getClassName());
		// the system's sticky connectivity state reaches the list's receiver, which locates
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Built from the intent LbSActivity started, so its SEARCH_KEY extra carries the tapped
		// keyword.
		MainMapActivity m = Robolectric.buildActivity(MainMapActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		// With null no fix is given, and the test supplies one later.
		if (at != null) fix(at);
		return m;
	}

	private static ListView listView(MainMapActivity m) {
		return ((PullDownView) m.findViewById(R.id.pull_down_view)).getListView();
	}

	private static AddressAdapter rows(MainMapActivity m) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) listView(m).getAdapter();
		// null before the list has any adapter; otherwise the wrapped adapter is the screen's
		// AddressAdapter, with the header excluded.
		return a == null ? null : (AddressAdapter) a.getWrappedAdapter();
	}

	private static String name(MainMapActivity m, int i) {
		// Builds a fresh row view for data index i instead of reading an on-screen child, so rows
		// scrolled out of view can be checked too.
		return text(rows(m).getView(i, null, listView(m)), R.id.addr_item_tv_name);
	}

	/** Pulls the list down from its top and lets go. */
	private static void pull(MainMapActivity m) {
		PullDownView pull = (PullDownView) m.findViewById(R.id.pull_down_view);
		long t = SystemClock.uptimeMillis();
		// Down at y 10, then move and up at y 200: a 190 px drag, past PullDownView's 80, so the
		// release starts a refresh as long as the list is at its top.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Picks a category from the spinner and waits until the server's answer is shown; returns the request. */
	private static Backend.Request category(MainMapActivity m, int position) throws Exception {
		// The count taken before the selection makes the returned request the first one sent after
		// it.
		int before = Backend.received(WD).size();
		((Spinner) m.findViewById(R.id.search_keys)).setSelection(position, false);
		// The waiting dialog closing marks the answer as shown.
		await(() -> Backend.received(WD).size() > before && !ShadowDialog.getLatestDialog().isShowing());
		return Backend.received(WD).get(before);
	}

	/** Scrolls to the end of the list until its "more" footer goes; returns how many pages that loaded. */
	private static int scrollToEnd(MainMapActivity m) throws Exception {
		ListView lv = listView(m);
		int loads = 0;
		// Stops when the footer is gone, meaning the last page has loaded, or after 10 loads.
		while (lv.getFooterViewsCount() > 0 && loads < 10) {
			int before = rows(m).getCount();
			// Twenty half-height scrolls reach the end, where PullDownView's onScroll asks for
			// more.
			for (int i = 0; i < 20; i++) lv.scrollListBy(lv.getHeight() / 2);
			// Done when rows have grown or the footer has been removed.
			await(() -> rows(m).getCount() > before || lv.getFooterViewsCount() == 0);
			loads++;
		}
		return loads;
	}

	@Test
	public void lbsOpensKeywordListAndMapOnlyWhenOnline() throws Exception {
		Intent intent = action("LBS");
		assertEquals(LbSActivity.class.getName(), intent.getComponent().getClassName());
		LbSActivity lbs = Robolectric.buildActivity(LbSActivity.class, intent).setup().get();
		assertEquals("周边搜索", text(lbs.getWindow().getDecorView(), R.id.tv_title));
		// Snapshot of the flow table; the keyword click has to add a flow that names the screen's
		// title.
		String before = new FlowService(app).toJson();
		withText(lbs.getWindow().getDecorView(), "加油站").performClick();
		Intent open = shadowOf(lbs).getNextStartedActivity();
		assertEquals(MainMapActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("加油站", open.getStringExtra(LbSActivity.SEARCH_KEY));
		String flows = new FlowService(app).toJson();
		assertTrue(flows, flows.contains("周边搜索") && !flows.equals(before));

		// Stored location in degrees times a million, which the map button passes on as extras.
		MeYaComApplication.sharePreferences.edit().putInt("Longitude", 113921249).putInt("Latitude", 22546680).commit();
		lbs.findViewById(R.id.txtvmap).performClick();
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent map = shadowOf(app).getNextStartedActivity();
		assertEquals(AddressMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("-1", map.getStringExtra("AllOrSingle"));
		assertEquals("当前位置", map.getStringExtra("funcname"));
		assertEquals(22546680, map.getIntExtra("Latitude", 0));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the map text shows a toast and starts nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		lbs.findViewById(R.id.txtvmap).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("您的网络出错啦", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void baiduCategoryListsNearbyPointsAndPagesUntilTheLast() throws Exception {
		MainMapActivity m = list("宾馆", NANSHAN);
		await(() -> rows(m) != null && rows(m).getCount() > 0);
		assertEquals("南山区科技园路8号", text(m.getWindow().getDecorView(), R.id.addr_tv_location));
		// 500 m: the seven hotels within it, nearest first, one page
		assertEquals(7, rows(m).getCount());
		View first = rows(m).getView(0, null, listView(m));
		assertEquals("海岸宾馆(南山1店)", text(first, R.id.addr_item_tv_name));
		assertEquals("深圳市南山区科技园路1号", text(first, R.id.addr_item_tv_address));
		assertEquals("119米", text(first, R.id.addr_item_tv_distance));
		assertEquals(0, listView(m).getFooterViewsCount());

		// 5 km: 23 hotels, 10 a page; scrolling to the end loads pages 2 and 3, then the footer goes
		((Spinner) m.findViewById(R.id.distances)).setSelection(3);
		await(() -> rows(m).getCount() >= 10);
		assertEquals("海岸宾馆(南山1店)", name(m, 0));
		// 10 + 10 + 3 = 23, so two more loads (pages 2 and 3) are needed before the footer goes.
		assertEquals(2, scrollToEnd(m));
		assertEquals(23, rows(m).getCount());
		assertEquals("海岸宾馆(南山23店)", name(m, 22));
		assertEquals("4.9公里", text(rows(m).getView(22, null, listView(m)), R.id.addr_item_tv_distance));
		assertEquals(0, listView(m).getFooterViewsCount());
		// Called directly after the last page, onMore adds nothing.
		m.onMore();
		ShadowLooper.idleMainLooper();
		assertEquals(23, rows(m).getCount());
	}

	@Test
	public void wholeCityAndNoResultBranches() throws Exception {
		MainMapActivity m = list("银行", NANSHAN);
		await(() -> rows(m) != null && rows(m).getCount() > 0);
		assertEquals(2, rows(m).getCount());
		// 全城 searches the located city: the bank 8 km away is listed too
		((Spinner) m.findViewById(R.id.distances)).setSelection(4);
		await(() -> rows(m).getCount() == 5);
		assertEquals("招商银行(南山第5支行)", name(m, 4));
		assertEquals(View.VISIBLE, m.findViewById(R.id.pull_down_view).getVisibility());

		// no coffee shop in Shenzhen: error 100 clears the list and shows the no-data view
		((Spinner) m.findViewById(R.id.search_keys)).setSelection(7);
		await(() -> m.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		assertEquals("没有查询到数据", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(m).getCount());
		assertEquals(View.GONE, m.findViewById(R.id.pull_down_view).getVisibility());
		assertEquals("咖啡厅", text(m.getWindow().getDecorView(), R.id.tv_title));

		// the refresh icon locates again; a fix far from every place cannot be geocoded
		m.findViewById(R.id.addr_iv_refresh).performClick();
		assertEquals("正在定位......", text(m.getWindow().getDecorView(), R.id.addr_tv_location));
		fix(new double[] { 0.5, 0.5 });
		// The geocode failure is reported as a toast carrying error number 100.
		assertEquals("定位失败,onGetAddrResult 错误号：100", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pullingTheListDownRelocatesAndReloads() throws Exception {
		MainMapActivity m = list("停车场", NANSHAN);
		await(() -> rows(m) != null && rows(m).getCount() > 0);
		assertEquals("科苑停车场(1号)", name(m, 0));
		pull(m);
		// the refresh asks the device again: the list follows the new fix in Futian, where no car park is near
		fix(FUTIAN);
		await(() -> "福田区深南大道6008号".equals(text(m.getWindow().getDecorView(), R.id.addr_tv_location)));
		await(() -> rows(m).getCount() == 0);
		assertEquals(View.VISIBLE, m.findViewById(R.id.nodata).getVisibility());
		// the refresh that found nothing is finished: the header is closed
		assertEquals(View.GONE, m.findViewById(R.id.head_contentLayout).getVisibility());
		// tapping the no-data view locates again: back in Nanshan the list holds its two car parks once
		m.findViewById(R.id.nodata).performClick();
		fix(NANSHAN);
		await(() -> rows(m).getCount() > 0);
		assertEquals(2, rows(m).getCount());
		assertEquals(View.VISIBLE, m.findViewById(R.id.pull_down_view).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.head_contentLayout).getVisibility());
	}

	@Test
	public void failedRefreshLeavesTheListUsable() throws Exception {
		MainMapActivity m = list("太平营业网点", NANSHAN);
		// 11 rows is one full page at pageSize 11.
		await(() -> rows(m) != null && rows(m).getCount() == 11);
		View header = m.findViewById(R.id.head_contentLayout);
		// a pull whose fix cannot be geocoded: the header closes and 更多 still loads page 2 after the 11 rows
		pull(m);
		fix(new double[] { 0.5, 0.5 });
		assertEquals("定位失败,onGetAddrResult 错误号：100", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, header.getVisibility());
		assertEquals(1, scrollToEnd(m));
		assertEquals(13, rows(m).getCount());
		// a later pull locates again and reloads the first page
		for (int i = 0; i < 20; i++) listView(m).scrollListBy(-listView(m).getHeight() / 2);
		pull(m);
		fix(FUTIAN);
		await(() -> "福田区深南大道6008号".equals(text(m.getWindow().getDecorView(), R.id.addr_tv_location)));
		await(() -> rows(m).getCount() == 11);
		assertEquals(View.GONE, header.getVisibility());
	}

	@Test
	public void serverCategoryPagesFromTheBackend() throws Exception {
		MainMapActivity m = list("太平营业网点", NANSHAN);
		await(() -> rows(m) != null && rows(m).getCount() > 0);
		List<Backend.Request> asked = Backend.received(WD);
		Backend.Request first = asked.get(asked.size() - 1);
		assertEquals(MainMapActivity.YYWD, first.params.get("searchPointId"));
		assertEquals("深圳市", first.params.get("cityName"));
		assertEquals("11", first.params.get("pageSize"));
		assertEquals("1", first.params.get("page"));
		// The longitude goes out as an int of degrees times a million.
		assertEquals("113921249", first.params.get("longitude"));
		// 13 offices in Shenzhen, 11 a page: the end of the list loads page 2, the last
		assertEquals(11, rows(m).getCount());
		assertEquals("太平人寿深圳南山营业部", name(m, 0));
		assertEquals(1, scrollToEnd(m));
		assertEquals(13, rows(m).getCount());
		assertEquals("2", Backend.received(WD).get(Backend.received(WD).size() - 1).params.get("page"));
		int requests = Backend.received(WD).size();
		// Past the last page, onMore sends no request.
		m.onMore();
		ShadowLooper.idleMainLooper();
		assertEquals(requests, Backend.received(WD).size());

		// a row opens the map on that item with the category's markers
		ListView lv = listView(m);
		// List position 3 counts the header as 0, so this is data row 2, matching
		// markers.getItem(2) and the popup's title.
		lv.performItemClick(null, 3, 3);
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals("2", intent.getStringExtra("AllOrSingle"));
		AddressMapActivity map = Robolectric.buildActivity(AddressMapActivity.class, intent).setup().get();
		View root = map.getWindow().getDecorView();
		assertEquals("太平营业网点", text(root, R.id.tv_title));
		MapView mapView = (MapView) map.findViewById(R.id.bmapsView);
		MapOverItem markers = null;
		for (Overlay o : mapView.getOverlays()) if (o instanceof MapOverItem) markers = (MapOverItem) o;
		// Every one of the 13 rows becomes a marker on the map.
		assertEquals(13, markers.size());
		assertEquals("太平人寿深圳科技园营业部", text(root, R.id.pop_tv_title));
		assertEquals("深圳市南山区南海大道34号", text(root, R.id.pop_tv_address));
		assertEquals(markers.getItem(2).getPoint().getLatitudeE6(), mapView.getMapCenter().getLatitudeE6());
	}

	@Test
	public void switchingServerCategoriesShowsOnlyThatCategorysRows() throws Exception {
		// Beijing has two offices and no claim centre: after the offices, 太平理赔网点 shows the no-data view
		MainMapActivity m = list("太平营业网点", BEIJING);
		await(() -> rows(m) != null && rows(m).getCount() == 2);
		// Selecting position 1 asks for LPWD.
		assertEquals(MainMapActivity.LPWD, category(m, 1).params.get("searchPointId"));
		assertEquals(View.VISIBLE, m.findViewById(R.id.nodata).getVisibility());
		assertEquals(0, rows(m).getCount());
		// in Nanshan each switch asks for the category picked and lists its own rows
		m.findViewById(R.id.nodata).performClick();
		fix(NANSHAN);
		await(() -> rows(m).getCount() == 3);
		// Twelve alternating switches: even i selects position 0 (YYWD). Each time row 0 must be
		// that category's own first row, so an answer for the previous category would show up as a
		// wrong name.
		for (int i = 0; i < 12; i++) {
			assertEquals(i % 2 == 0 ? MainMapActivity.YYWD : MainMapActivity.LPWD, category(m, i % 2).params.get("searchPointId"));
			assertEquals(i % 2 == 0 ? "太平人寿深圳南山营业部" : "太平财险深圳南山理赔中心", name(m, 0));
		}
	}

	@Test
	public void serverCategoryWithoutAnswerShowsNoData() throws Exception {
		// no claim centre in Beijing: the backend answers "0"
		MainMapActivity m = list("太平理赔网点", BEIJING);
		await(() -> Backend.received(WD).size() > 0 && m.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		Backend.Request asked = Backend.received(WD).get(Backend.received(WD).size() - 1);
		assertEquals(MainMapActivity.LPWD, asked.params.get("searchPointId"));
		assertEquals("北京市", asked.params.get("cityName"));
		assertEquals(0, rows(m).getCount());
		// An empty answer leaves no "more" footer.
		assertEquals(0, listView(m).getFooterViewsCount());

		// and with no answer at all (the backend has no such path), the same
		HttpUtil.BASE_URL = Backend.start() + "gone/";
		((Spinner) m.findViewById(R.id.search_keys)).setSelection(0);
		await(() -> Backend.received("/appsvc/gone/app/searchPoint.do").size() > 0
				&& !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, m.findViewById(R.id.nodata).getVisibility());
		assertEquals(0, rows(m).getCount());
	}

	@Test
	public void mapScreenShowsThePlacesOfAnotherSource() throws Exception {
		AddressMap place = new AddressMap();
		place.name = "太平人寿深圳南山营业部";
		place.address = "深圳市南山区科技园路1号";
		// GeoPoint takes degrees times a million.
		place.pt = new com.baidu.mapapi.GeoPoint(22546680, 113921249);
		// A "server" source with AllOrSingle "0" and a JSON list of one place: the popup must show
		// that place.
		Intent intent = new Intent(app, AddressMapActivity.class).putExtra("source", "server").putExtra("AllOrSingle", "0")
				.putExtra("funcname", "太平营业网点").putExtra("gsonresult", new com.google.gson.Gson().toJson(Collections.singletonList(place)));
		AddressMapActivity map = Robolectric.buildActivity(AddressMapActivity.class, intent).setup().get();
		assertEquals("太平人寿深圳南山营业部", text(map.getWindow().getDecorView(), R.id.pop_tv_title));
		assertEquals("深圳市南山区科技园路1号", text(map.getWindow().getDecorView(), R.id.pop_tv_address));
	}

	@Test
	public void mapButtonWaitsForTheFirstFix() throws Exception {
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] crash = new Throwable[1];
		// Records any uncaught exception from another thread; the finally block restores the
		// previous handler.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		try {
			// before the first fix the map text opens nothing; after it, the map of the fix
			MainMapActivity m = list("宾馆", null);
			// A tap before the first fix must start nothing and must not crash.
			m.findViewById(R.id.txtvmap).performClick();
			fix(NANSHAN);
			m.findViewById(R.id.txtvmap).performClick();
			await(() -> shadowOf(app).peekNextStartedActivity() != null);
			assertEquals(113921249, shadowOf(app).getNextStartedActivity().getIntExtra("Longitude", 0));
			// Exactly one map was started, and it carries the fix's longitude.
			assertNull(shadowOf(app).getNextStartedActivity());
			assertNull(crash[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
	}

	@Test
	public void mapScreenControlsAndTrafficAction() throws Exception {
		MeYaComApplication.sharePreferences.edit().putInt("Longitude", 116403963).putInt("Latitude", 39915119).commit();
		Intent intent = action("TRAFFIC");
		assertEquals(AddressMapActivity.class.getName(), intent.getComponent().getClassName());
		AddressMapActivity map = Robolectric.buildActivity(AddressMapActivity.class, intent).setup().get();
		MapView mapView = (MapView) map.findViewById(R.id.bmapsView);
		// TRAFFIC: traffic on, its toggle hidden, centred on the stored location
		assertTrue(mapView.isTraffic());
		assertEquals(View.GONE, map.findViewById(R.id.map_iv_lukuang).getVisibility());
		assertEquals("实时路况", text(map.getWindow().getDecorView(), R.id.tv_title));
		assertEquals(39915119, mapView.getMapCenter().getLatitudeE6());
		assertEquals(15, mapView.getZoomLevel());
		map.findViewById(R.id.iv_back).performClick();
		assertFalse(mapView.isTraffic());
		assertTrue(map.isFinishing());

		// the same screen from the nearby list's map text: the toggle follows the state
		intent.removeExtra("clickValue");
		map = Robolectric.buildActivity(AddressMapActivity.class, intent).setup().get();
		mapView = (MapView) map.findViewById(R.id.bmapsView);
		View traffic = map.findViewById(R.id.map_iv_lukuang);
		assertFalse(mapView.isTraffic());
		traffic.performClick();
		assertTrue(mapView.isTraffic());
		assertEquals(R.drawable.nav_btn_check_its_on_normal, shadowOf(((android.widget.ImageView) traffic).getDrawable()).getCreatedFromResId());
		traffic.performClick();
		assertFalse(mapView.isTraffic());
		assertEquals(R.drawable.nav_btn_check_its_off_normal, shadowOf(((android.widget.ImageView) traffic).getDrawable()).getCreatedFromResId());
		// Zoom out raises the level here from 15 to 16, and two zoom-ins bring it to 14.
		map.findViewById(R.id.map_iv_zoom_out).performClick();
		assertEquals(16, mapView.getZoomLevel());
		map.findViewById(R.id.map_iv_zoom_in).performClick();
		map.findViewById(R.id.map_iv_zoom_in).performClick();
		assertEquals(14, mapView.getZoomLevel());
		// Moves the centre away so that recentring on the stored location can be seen.
		mapView.getController().animateTo(new com.baidu.mapapi.GeoPoint(0, 0));
		map.findViewById(R.id.map_iv_mylocate).performClick();
		assertEquals(116403963, mapView.getMapCenter().getLongitudeE6());
		map.findViewById(R.id.map_iv_hide).performClick();
		assertEquals(View.GONE, map.findViewById(R.id.map_linearlayout).getVisibility());
		map.findViewById(R.id.map_iv_hide).performClick();
		assertEquals(View.VISIBLE, map.findViewById(R.id.map_linearlayout).getVisibility());
		// Traffic is turned on and then the Back key turns it off, as the back icon did above.
		traffic.performClick();
		map.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		assertFalse(mapView.isTraffic());
	}
}
