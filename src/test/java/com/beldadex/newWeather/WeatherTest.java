/*
 * Exercises the weather screens against the local Backend HTTP server. setUp points
 * HttpUtil.BASE_URL at it and clears its request log, so each test sees only its own requests
 * through Backend.received(path). The helpers build an activity with a city or URL extra, then
 * await until the answer shows on screen, a toast appears or another screen is started. Assertions
 * then read view texts, the resource ids images were made from, and started intents. Tests cover
 * the WEATHER bridge action, NewsWeatherActivity's header, pages and indicator, error toasts,
 * cancellation, the life-index screen, SaxParase, SearchCityActivity filtering, and
 * WeatherActivity's day list and error codes.
 */
package com.beldadex.newWeather;

import static com.beldadex.PageBridge.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beldadex.MainActivity;
import com.beldadex.PageBridge;
import com.beldadex.R;
import com.beldadex.common.HttpUtil;
import com.beldadex.common.SaxParase;
import com.beldadex.common.MeYaComApplication;
import com.beldadex.newWeather.indicator.CirclePageIndicator;
import com.beldadex.stub.Backend;
import com.beldadex.weather.activity.SearchCityActivity;
import com.beldadex.weather.activity.WeatherActivity;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import org.apache.cordova.DroidGap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Weather: the WEATHER action, the forecast with its pages and life index, city search, and the day list. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
	/**
	 * Backend paths of the forecast and life-index requests, used to filter the recorded requests.
	 */
	private static final String FORECAST = "/telematics/v3/weather", INDEX = "/xml.php";
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Set before any activity is built, so the requests they send go to Backend.
		HttpUtil.BASE_URL = Backend.start();
		Backend.RECEIVED.clear();
		app = RuntimeEnvironment.getApplication();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Gives the resource id the view's picture came from: the ImageView's drawable when it has
	 * one, else the view's background, as recorded by Robolectric's drawable shadow.
	 */
	private static int resource(View view) {
		boolean image = view instanceof ImageView && ((ImageView) view).getDrawable() != null;
		return shadowOf(image ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
	}

	/** NewsWeatherActivity as the app opens it for a city, once its forecast request was answered and handled. */
	private NewsWeatherActivity forecast(String city) throws Exception {
		// The log is cleared on each call, so the size()==1 check counts only this activity's
		// forecast request even when a test opens several cities.
		Backend.RECEIVED.clear();
		NewsWeatherActivity activity = Robolectric.buildActivity(NewsWeatherActivity.class,
				new Intent(app, NewsWeatherActivity.class).putExtra("city", city)).setup().get();
		// Success means exactly one forecast request was answered and the city header is filled;
		// error answers end with a toast instead, which also stops the wait.
		await(() -> Backend.received(FORECAST).size() == 1 && !text(activity, R.id.city).isEmpty()
				|| ShadowToast.getTextOfLatestToast() != null);
		return activity;
	}

	private static View page(NewsWeatherActivity activity, int index) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		// Reads the page from WeatherPagerAdapter's item at the index rather than from the pager's
		// child views.
		return ((WeatherPagerAdapter) pager.getAdapter()).getItem(index).getView();
	}

	/** The x of the filled circle the indicator draws last (the current page's). */
	private static float filledCircleX(NewsWeatherActivity activity) {
		CirclePageIndicator indicator = (CirclePageIndicator) activity.findViewById(R.id.indicator);
		// The indicator is drawn onto a bitmap of its own size. The shadow canvas records every
		// circle drawn, and the last entry is the filled circle of the current page.
		Canvas canvas = new Canvas(Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888));
		indicator.draw(canvas);
		return shadowOf(canvas).getDrawnCircle(shadowOf(canvas).getCirclePaintHistoryCount() - 1).centerX;
	}

	@Test
	public void weatherActionOpensCitySearchOrForecastOfStoredCity() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView page = PageBridge.page(main);
		DroidGap.Bridge bridge = (DroidGap.Bridge) shadowOf(page).getJavascriptInterface("cordovaNative");
		bridge.exec("MainPlugin", "WEATHER", "MainPlugin0", "{}");
		// With no stored city WEATHER opens city search; once MainActivity.CITY is stored in the
		// shared preferences, it opens the forecast with that city as the "city" extra.
		assertEquals(SearchCityActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		MeYaComApplication.sharePreferences.edit().putString(MainActivity.CITY, "北京市").commit();
		bridge.exec("MainPlugin", "WEATHER", "MainPlugin1", "{}");
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(NewsWeatherActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("北京市", next.getStringExtra("city"));
	}

	@Test
	public void forecastShowsTodayAndBothPagesForTwoCities() throws Exception {
		NewsWeatherActivity beijing = forecast("北京市");
		// The city is sent unchanged as the location parameter of the forecast request.
		assertEquals("北京市", Backend.received(FORECAST).get(0).params.get("location"));
		assertEquals("北京市", text(beijing, R.id.city));
		// The date line is built from the current date with the pattern y年M月d日 in Locale.CHINA, so
		// the assert formats it the same way.
		assertEquals("今天 " + new SimpleDateFormat("y年M月d日", Locale.CHINA).format(new Date()), text(beijing, R.id.week_today));
		assertEquals("8 ~ -3℃", text(beijing, R.id.temperature));
		assertEquals("晴", text(beijing, R.id.climate));
		assertEquals("北风3-4级", text(beijing, R.id.wind));
		assertEquals("今天发布", text(beijing, R.id.time));
		assertEquals(R.drawable.biz_plugin_weather_qing, resource(beijing.findViewById(R.id.weather_img)));
		assertEquals(R.drawable.sun, resource(beijing.findViewById(R.id.weather_share_view)));
		// first page: today and the next two days
		View first = page(beijing, 0);
		assertEquals("今天", text(first.findViewById(R.id.subitem1), R.id.week));
		assertEquals("6 ~ -2℃", text(first.findViewById(R.id.subitem2), R.id.temp));
		assertEquals("小雨转晴", text(first.findViewById(R.id.subitem3), R.id.climate));
		assertEquals(R.drawable.biz_plugin_weather_xiaoyu, resource(first.findViewById(R.id.subitem3).findViewById(R.id.dayImage)));

		// second city: a compound weather takes its icon and background from the part before 转, after 到
		NewsWeatherActivity shanghai = forecast("上海");
		assertEquals("上海市", text(shanghai, R.id.city));
		assertEquals("小到中雨转阴", text(shanghai, R.id.climate));
		// For 小到中雨转阴 both the icon and the share-view background follow 中雨, so rain shows even
		// though the day ends 阴.
		assertEquals(R.drawable.biz_plugin_weather_zhongyu, resource(shanghai.findViewById(R.id.weather_img)));
		assertEquals(R.drawable.rain, resource(shanghai.findViewById(R.id.weather_share_view)));

		// the second page, once paged to, holds slots 4 to 6, and the indicator's filled circle moves on
		float before = filledCircleX(shanghai);
		((ViewPager) shanghai.findViewById(R.id.viewpager)).setCurrentItem(1);
		ShadowLooper.idleMainLooper();
		// A larger x for the last filled circle after paging means the fill moved right, to the
		// second page's position.
		assertTrue(filledCircleX(shanghai) > before);
		View second = page(shanghai, 1);
		assertEquals("晴", text(second.findViewById(R.id.subitem1), R.id.climate));
		assertEquals("19 ~ 8℃", text(second.findViewById(R.id.subitem1), R.id.temp));
		assertEquals("15 ~ 10℃", text(second.findViewById(R.id.subitem2), R.id.temp));
		assertEquals("东南风4-5级", text(second.findViewById(R.id.subitem3), R.id.wind));

		shanghai.findViewById(R.id.title_city).performClick();
		assertEquals(SearchCityActivity.class.getName(), shadowOf(shanghai).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void forecastErrorsShowTheToastAndLeaveTheScreen() throws Exception {
		for (String city : new String[] { "火星", "拉萨" }) { // unknown; only three days
			ShadowToast.reset();
			NewsWeatherActivity activity = forecast(city);
			// Both an unknown city and a forecast of only three days end in the same toast and
			// leave the city header empty.
			assertEquals("天气服务器数据异常", ShadowToast.getTextOfLatestToast());
			assertEquals("", text(activity, R.id.city));
			if (city.equals("火星")) { // the index button without a forecast does nothing (拉萨's answer still names its city)
				activity.findViewById(R.id.imagebtns).performClick();
				ShadowLooper.idleMainLooper();
				// Without a forecast the index button sends no index request and opens nothing.
				assertTrue(Backend.received(INDEX).isEmpty());
				assertNull(shadowOf(activity).getNextStartedActivity());
			}
		}
	}

	@Test
	public void rangeWithoutTurnTakesIconAndBackgroundOfItsUpperEnd() throws Exception {
		NewsWeatherActivity guangzhou = forecast("广州");
		assertEquals("小到中雨", text(guangzhou, R.id.climate));
		assertEquals(R.drawable.biz_plugin_weather_zhongyu, resource(guangzhou.findViewById(R.id.weather_img)));
		assertEquals(R.drawable.rain, resource(guangzhou.findViewById(R.id.weather_share_view)));
		assertEquals(R.drawable.biz_plugin_weather_dayu, resource(page(guangzhou, 0).findViewById(R.id.subitem2).findViewById(R.id.dayImage)));
	}

	@Test
	public void cancellingTheProgressDialogDropsTheLateForecastOnBothScreens() throws Exception {
		List<Runnable> held = new ArrayList<Runnable>(); // background work runs only once the dialogs are cancelled
		// Every AsyncTask is queued in held instead of being run, so both progress dialogs can be
		// cancelled while their requests are still pending.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		Activity news = Robolectric.buildActivity(NewsWeatherActivity.class,
				new Intent(app, NewsWeatherActivity.class).putExtra("city", "北京")).setup().get();
		ShadowDialog.getLatestDialog().cancel();
		Activity days = Robolectric.buildActivity(WeatherActivity.class,
				new Intent(app, WeatherActivity.class).putExtra("city", "北京")).setup().get();
		ShadowDialog.getLatestDialog().cancel();
		ShadowLooper.idleMainLooper();
		// The queued tasks run only now, after cancellation; their late results must leave both
		// city headers empty.
		held.forEach(Runnable::run);
		ShadowLooper.idleMainLooper();
		assertEquals("", text(news, R.id.city));
		assertEquals("", text(days, R.id.city));
	}

	@Test
	public void indexButtonOpensLifeIndexOfCityWithoutShi() throws Exception {
		// Each row gives the city opened, the city the index request must carry (without the
		// trailing 市), the clothing and car-wash index values, and the notice text.
		String[][] cities = { { "北京市", "北京", "冷", "适宜", "天气寒冷，注意添衣防感冒。" },
				{ "上海", "上海", "较舒适", "不宜", "天气潮湿，体弱者注意预防感冒。" } };
		for (String[] c : cities) {
			NewsWeatherActivity weather = forecast(c[0]);
			weather.findViewById(R.id.imagebtns).performClick();
			// The index request is answered asynchronously, so the test waits for DetailActivity
			// to be queued before reading the request log.
			await(() -> shadowOf(weather).peekNextStartedActivity() != null);
			assertEquals(c[1], Backend.received(INDEX).get(0).params.get("city"));
			Intent detail = shadowOf(weather).getNextStartedActivity();
			assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());

			Activity activity = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
			assertEquals("温馨提示：" + c[4], text(activity, R.id.notice));
			ListView list = (ListView) activity.findViewById(R.id.listview);
			ListAdapter rows = list.getAdapter();
			// The detail list has eight index rows; the first is 穿衣指数 with icon index0, the last
			// 洗车指数.
			assertEquals(8, rows.getCount());
			View row = rows.getView(0, null, list);
			assertEquals("穿衣指数", text(row, R.id.textView));
			assertEquals(c[2], text(row, R.id.text));
			assertEquals(R.drawable.index0, resource(row.findViewById(R.id.imageView)));
			row = rows.getView(7, null, list);
			assertEquals("洗车指数", text(row, R.id.textView));
			assertEquals(c[3], text(row, R.id.text));
		}
	}

	@Test
	public void indexTextInSeveralChunksIsKeptWhole() throws Exception {
		SaxParase handler = new SaxParase(); // the parser hands text over in pieces around an entity reference
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(
				"<Profiles><Weather><gm_s>风大&amp;干燥，注意补水。</gm_s></Weather></Profiles>".getBytes("UTF-8")), handler);
		// SAX may deliver one text node in several characters calls around the entity, so the
		// handler has to join the pieces for the whole string to survive.
		assertEquals("风大&干燥，注意补水。", handler.getWzb().getGm_s());
	}

	@Test
	public void missingIndexFieldsShowTheIndexToast() throws Exception {
		NewsWeatherActivity weather = forecast("西宁");
		weather.findViewById(R.id.imagebtns).performClick();
		// The index answer for 西宁 lacks fields, so the handler shows 指数获取异常 and starts no detail
		// screen.
		await(() -> "指数获取异常".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("西宁", Backend.received(INDEX).get(0).params.get("city"));
		assertNull(shadowOf(weather).getNextStartedActivity());
	}

	@Test
	public void searchCityFiltersAndOpensTheChosenCitysForecast() throws Exception {
		SearchCityActivity search = Robolectric.buildActivity(SearchCityActivity.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.listview);
		// The full list has 41 cities and the tip is hidden. Typing 南 leaves four, with 济南 first
		// and 南京 third, so a match may sit anywhere in the name; the letter S leaves six, 上海
		// first.
		assertEquals(41, list.getAdapter().getCount());
		assertEquals(View.GONE, search.findViewById(R.id.txtvTip).getVisibility());
		EditText edit = (EditText) search.findViewById(R.id.edit_city);
		edit.setText("南");
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("济南", list.getAdapter().getItem(0));
		assertEquals("南京", list.getAdapter().getItem(2));
		edit.setText("S");
		assertEquals(6, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		// Choosing a city starts the forecast with it as the "city" extra and finishes the search
		// screen.
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(NewsWeatherActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("上海", open.getStringExtra("city"));
		assertTrue(search.isFinishing());

		String error = "输入的城市名称有误或无可利用的天气数据，请重新输入！";
		// An "error" extra makes the tip visible and shows its text.
		search = Robolectric.buildActivity(SearchCityActivity.class,
				new Intent(app, SearchCityActivity.class).putExtra("error", error)).setup().get();
		assertEquals(View.VISIBLE, search.findViewById(R.id.txtvTip).getVisibility());
		assertEquals(error, text(search, R.id.txtvTip));
	}

	/** WeatherActivity for a city or a request URL, once its request was answered and handled. */
	private WeatherActivity days(String extra, String value) throws Exception {
		// extra is either "city" or "info", the latter holding a full request URL.
		WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class,
				new Intent(app, WeatherActivity.class).putExtra(extra, value)).setup().get();
		// Any of three outcomes ends the wait: header filled, toast shown or another screen
		// queued, so success and both error paths share one helper.
		await(() -> !text(activity, R.id.city).isEmpty()
				|| ShadowToast.getTextOfLatestToast() != null || shadowOf(activity).peekNextStartedActivity() != null);
		return activity;
	}

	@Test
	public void weatherActivityListsTheDaysForCityOrRequest() throws Exception {
		WeatherActivity beijing = days("city", "北京");
		// The header joins the city name and the real-time temperature; this answer lists four
		// days.
		assertEquals("北京市(实时：5℃)", text(beijing, R.id.city));
		ListView list = (ListView) beijing.findViewById(R.id.listview);
		assertEquals(4, list.getAdapter().getCount());
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("阴", text(row, R.id.climate));
		assertEquals("7 ~ 0℃", text(row, R.id.temperature));

		// With the "info" extra the given URL's query is what gets answered; 拉萨 yields three days.
		WeatherActivity lhasa = days("info", "http://api.map.baidu.com/telematics/v3/weather?location=%E6%8B%89%E8%90%A8&output=json&ak=k");
		assertEquals("拉萨市(实时：2℃)", text(lhasa, R.id.city));
		assertEquals(3, ((ListView) lhasa.findViewById(R.id.listview)).getAdapter().getCount());
		// The change button opens city search.
		lhasa.findViewById(R.id.change).performClick();
		assertEquals(SearchCityActivity.class.getName(), shadowOf(lhasa).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void weatherActivityErrorCodes() throws Exception {
		// unknown city: city search with the code's message
		WeatherActivity unknown = days("city", "火星");
		Intent search = shadowOf(unknown).getNextStartedActivity();
		assertEquals(SearchCityActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("输入的城市名称有误或无可利用的天气数据，请重新输入！", search.getStringExtra("error"));
		// -6 (the stand-in's answer to a request without an ak): the retry toast, nothing opened
		WeatherActivity refused = days("info", "http://api.map.baidu.com/telematics/v3/weather?location=%E5%8C%97%E4%BA%AC&output=json");
		// A request without the ak parameter is answered with code -6, which ends in the retry
		// toast with no screen opened and the header left empty.
		assertEquals("获取天气信息失败，请稍候再试", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(refused).getNextStartedActivity());
		assertEquals("", text(refused, R.id.city));
	}
}
