/*
 * Shows weather for one city. onCreate picks the request URL and starts WeatherTask, which fetches
 * a JSON reply in the background, copies its first four days into a WeatherBeans and passes that
 * to update, which fills the header views and both pager fragments. The index button starts a
 * ZsTask that fetches index data for the current city name, parses it, and opens DetailActivity
 * with the values as extras. The static context is set in onCreate and backs the progress dialog
 * and every toast, and bean links the weather result to the index button.
 */
package com.beldadex.newWeather;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.beldadex.MainActivity;
import com.beldadex.R;
import com.beldadex.common.HttpUtil;
import com.beldadex.common.TopBarFunc;
import com.beldadex.newWeather.bean.WeatherBeans;
import com.beldadex.newWeather.bean.ZsBean;
import com.beldadex.newWeather.fragment.FirstWeatherFragment;
import com.beldadex.newWeather.fragment.SecondWeatherFragment;
import com.beldadex.newWeather.indicator.CirclePageIndicator;
import com.beldadex.newWeather.util.FormateDate;
import com.beldadex.newWeather.util.WeatherNewBitmap;
import com.beldadex.weather.activity.SearchCityActivity;
import com.beldadex.weather.bean.Weather;
import com.beldadex.weather.bean.entity;
import com.beldadex.weather.util.WebAccessTools;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class NewsWeatherActivity extends FragmentActivity  {

	/**
	 * Static so that showInfoProgressDialog, a static method, can build a dialog; it holds
	 * whichever instance ran onCreate last.
	 */
	private static Context context;
	private TextView mTitleTextView, weekTv, cityTv, timeTv, climateTv, temperatureTv, windTv, aqiDataTv, aqiQualityTv;
	private TopBarFunc topBarFunc;
	private ViewPager mViewPager;
	private WeatherPagerAdapter mWeatherPagerAdapter;
	private List<Fragment> fragments;
	private View mAqiRootView, mSplashView;
	private LinearLayout mShareView,lineSAL;
	private ImageView weatherImg;
	private ImageView aqiImg,iv_back;
	private ZsTask zsTask;
	private ImageButton imageBtn;
	private TextView tv_title;
	/**
	 * Stays null until a weather reply parses, and the index button ignores clicks until then.
	 */
	private WeatherBeans bean;// 天气数据
	private ProgressDialog pressDialog;
	private WeatherTask task;
	private String info;//天气请求地址
	private String city;//当前城市
	private String cityName;//城市名
	private Button city_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
			
		setContentView(R.layout.activity_news_weather);
		
		// Must be set before task.execute below, since onPreExecute builds the progress dialog
		// from this context.
		context = this;
		// An AsyncTask instance can execute only once, so this one task serves only the initial
		// load.
		task = new WeatherTask();
		zsTask = new ZsTask();
			
		Intent intent= getIntent();
		info = intent.getStringExtra("info");
		city = intent.getStringExtra("city");
		cityName = intent.getStringExtra("cityName");
		
		initView();
		// A non-empty city extra replaces any info URL passed in the intent; otherwise info stays
		// as given.
		if(city != null && !city.equals("")) {
			info = "http://api.map.baidu.com/telematics/v3/weather?location="+city+"&output=json&ak=YOUR_BAIDU_AK";
		}
		tv_title.setText("天气预报");
		setListener();
		
		// The catch covers only exceptions thrown while starting the task; failures in the
		// background work or in parsing are handled inside WeatherTask.
		try {
			task.execute(info);
		} catch (Exception e) {
			Toast.makeText(context, "天气异常，请稍候！", Toast.LENGTH_SHORT).show();
		}
	}

	public void initView() {
			
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) this.findViewById(R.id.tv_title);	
		city_btn = (Button) findViewById(R.id.title_city);
		city_btn.setVisibility(View.VISIBLE);		
		lineSAL = (LinearLayout) findViewById(R.id.lineSAL);
		imageBtn = (ImageButton) findViewById(R.id.imagebtns);	
		cityTv=(TextView)findViewById(R.id.city);// 城市
		timeTv=(TextView)findViewById(R.id.time);// 时间
		weekTv=(TextView)findViewById(R.id.week_today);// 日期
		mAqiRootView = findViewById(R.id.aqi_root_view);// 天气动画
		mAqiRootView.setVisibility(View.INVISIBLE);// 天气动画
		mShareView=(LinearLayout)findViewById(R.id.weather_share_view);// 分享
		aqiDataTv=(TextView)findViewById(R.id.pm_data);// 空气数据
		aqiQualityTv=(TextView)findViewById(R.id.pm2_5_quality);// 空气质量
		aqiImg=(ImageView)findViewById(R.id.pm2_5_img);// 空气图片
		temperatureTv=(TextView)findViewById(R.id.temperature);// 天气_温度
		climateTv=(TextView)findViewById(R.id.climate);// 天气_气候
		windTv=(TextView)findViewById(R.id.wind);// 天气_风向
		weatherImg=(ImageView)findViewById(R.id.weather_img);//天气_图片
		// The list order fixes the page order: page 0 is the FirstWeatherFragment and page 1 the
		// SecondWeatherFragment, which update relies on when it casts each page.
		fragments = new ArrayList<Fragment>();
		fragments.add(new FirstWeatherFragment());
		fragments.add(new SecondWeatherFragment());
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mWeatherPagerAdapter = new WeatherPagerAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(mWeatherPagerAdapter);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mViewPager);
			
		// View.setAlpha exists only from Honeycomb onward, so older versions keep the layout's
		// opacity.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			lineSAL.setAlpha(0.6f);		
		}
	}

	public void setListener() {
			
		city_btn.setOnClickListener(new View.OnClickListener() {
	           @Override
	           public void onClick(View v) {
	        	   Intent intent = new Intent(NewsWeatherActivity.this, SearchCityActivity.class);
	               startActivity(intent);
	           }
	       });
		
		imageBtn.setOnClickListener(new View.OnClickListener() {
	           @Override
	           public void onClick(View v) {
	        	   // The name comes from the last parsed weather reply, so there is no city to
	        	   // query before one arrives.
	        	   if(bean == null) return;
	        	   String name = bean.getCity();
	        	   // When the name contains that character anywhere, the last character is
	        	   // dropped, whatever it is.
	        	   if(name.contains("市")) {
	        		   name = name.substring(0, name.length()-1);
	        	   }
	        	   // A new ZsTask is created on every click, because a finished AsyncTask cannot
	        	   // be executed again.
	        	   new ZsTask().execute(name);	        	 
	           }
	       });
			
		iv_back.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					 Intent intent = new Intent(NewsWeatherActivity.this, MainActivity.class);
		             startActivity(intent);	
				}
			});
				
	}

	public void update(WeatherBeans allWeather) {
		// The formatted date is fetched twice, and the last three characters are cut from the
		// second copy's length.
		weekTv.setText("今天 "+FormateDate.getDateAndWeeks(0).substring(0, FormateDate.getDateAndWeeks(0).length()-3));
		// Both fragments are updated even with a null bean, before the null check below.
		if(fragments.size()>0) {
			((FirstWeatherFragment) (mWeatherPagerAdapter.getItem(0))).updateWeather(allWeather);
			((SecondWeatherFragment) (mWeatherPagerAdapter.getItem(1))).updateWeather(allWeather);
		}
		if(allWeather != null){
			mShareView.setBackgroundResource(WeatherNewBitmap.getBackGroundIcon(allWeather.getWeather1()));
			cityTv.setText(allWeather.getCity());
			temperatureTv.setText(allWeather.getTemp1());
			
			climateTv.setText(allWeather.getWeather1());
			
			weatherImg.setImageResource(WeatherNewBitmap.getWeatherIcon(allWeather.getWeather1()));
			windTv.setText(allWeather.getWind1());
			timeTv.setText("今天发布");
		} else {
			Toast.makeText(context, "获取天气失败", Toast.LENGTH_SHORT).show();
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and opens MainActivity instead of closing this page; other keys
		// fall through to the default handling.
		boolean consumed = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:		// 返回键
			Intent intent = new Intent(NewsWeatherActivity.this,MainActivity.class);
			startActivity(intent);
			break;
		default:
			consumed = super.onKeyDown(keyCode, event);
			break;
		}
		return consumed;
	}
	
	/**
	 * 配置进度条.
	 * 
	 * @param Msg
	 *            the msg
	 * @return the progress dialog
	 */
	public static ProgressDialog showInfoProgressDialog(String Msg) {
		// Requires onCreate to have set context first. The dialog is indeterminate, with a
		// spinner, and can be dismissed by the user.
		ProgressDialog mdialog = new ProgressDialog(context);
		mdialog.setMessage(Msg);
		mdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mdialog.setIndeterminate(true);
		mdialog.setCancelable(true);
		return mdialog;
	}
	
	class WeatherTask extends AsyncTask<String, String, String> {

		@Override
		protected void onCancelled() {
			// Runs after cancellation in place of onPostExecute, so no parsing or UI update
			// happens for a cancelled request.
			if (task != null) {
				task.cancel(true);
			}
			task = null;
		}
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			// The dialog is built once and reused if the task runs again.
			if(pressDialog == null){
				pressDialog = NewsWeatherActivity.showInfoProgressDialog("正在请求数据，请稍候");
			}
			// Cancelling the dialog cancels the request with interruption, which routes completion
			// to onCancelled.
			pressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					task.cancel(true);
				}
			});
			pressDialog.show();
			super.onPreExecute();
		}
		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected String doInBackground(String... params) {
			// params[0] is the URL chosen in onCreate.
			return new WebAccessTools().getWebContent(params[0]);

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		protected void onPostExecute(String result) {
			if (pressDialog != null) {
				pressDialog.dismiss();
			}
			// Any failure from here on, such as a null or unparsable reply, an empty results list
			// or fewer than four days, lands in the catch and shows a toast instead of updating.
			try {
				Gson gson = new Gson();
				entity answer = gson.fromJson(result, entity.class);
				// Only the first result is used.
				com.beldadex.weather.bean.Result cityResult = answer.getResults().get(0);
				List<Weather> weathers = cityResult.getWeather_data();
				bean = new WeatherBeans();
				bean.setCity(cityResult.getCurrentCity());
				// Slots 1 to 4 take days 0 to 3 in order, while slots 5 and 6 reuse earlier days,
				// so the reply must hold at least four days.
				bean.setTemp1(weathers.get(0).getTemperature());
				bean.setTemp2(weathers.get(1).getTemperature());
				bean.setTemp3(weathers.get(2).getTemperature());
				bean.setTemp4(weathers.get(3).getTemperature());
				bean.setTemp5(weathers.get(1).getTemperature());
				bean.setTemp6(weathers.get(0).getTemperature());
				bean.setWeather1(weathers.get(0).getWeather());
				bean.setWeather2(weathers.get(1).getWeather());
				bean.setWeather3(weathers.get(2).getWeather());
				bean.setWeather4(weathers.get(3).getWeather());
				bean.setWeather5(weathers.get(2).getWeather());
				bean.setWeather6(weathers.get(0).getWeather());
				bean.setWind1(weathers.get(0).getWind());
				bean.setWind2(weathers.get(1).getWind());
				bean.setWind3(weathers.get(2).getWind());
				bean.setWind4(weathers.get(3).getWind());
				bean.setWind5(weathers.get(3).getWind());
				bean.setWind6(weathers.get(0).getWind());
				// The new bean is already stored in the field before update runs, so the index
				// button works from this reply onward.
				update(bean);
			} catch (Exception e) {
				Toast.makeText(context, "天气服务器数据异常", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取生活指数任务
	 */
	class ZsTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Stays empty when encoding or fetching throws, and onPostExecute then falls into its
			// catch because no bean is parsed.
			String result = "";
			try {
				// The city name is percent-encoded as GB2312 bytes before being placed in the
				// query.
				String code = URLEncoder.encode(params[0], "gb2312");
				String url = "http://php.weather.sina.com.cn/xml.php?city=" + code+ "&password=YOUR_SINA_PASSWORD&day=0";
				result = HttpUtil.getBackSaxString(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(String result) {
			try {
				Gson gson = new Gson();
				// The fetched string is parsed as JSON into the bean whose getters fill the extras
				// below; the keys are the ones DetailActivity reads.
				ZsBean wb = gson.fromJson(result, ZsBean.class);
				Intent intent = new Intent(NewsWeatherActivity.this, DetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("index_d", wb.getGm_s());
				bundle.putString("index", wb.getChy_l());
				bundle.putString("index_ag", wb.getGm_l());
				// This key and index_tr get fixed text instead of a parsed value.
				bundle.putString("index_cl", "不宜");
				bundle.putString("index_co", wb.getSsd_l());
				bundle.putString("index_uv", wb.getZwx_l());
				bundle.putString("index_ls", wb.getXcz_l());
				// The car-wash entry becomes one of two fixed strings, chosen by whether the
				// parsed text contains that character; a null text throws and reaches the catch.
				if (wb.getXcz_s().contains("不")) {
					bundle.putString("index_xc", "不宜");
				} else {
					bundle.putString("index_xc", "适宜");
				}
				bundle.putString("index_tr", "适宜");
				intent.putExtras(bundle);
				startActivity(intent);
			} catch (Exception e) {
				// Any parse or null failure skips opening the detail page and shows this toast.
				Toast.makeText(context, "指数获取异常", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
