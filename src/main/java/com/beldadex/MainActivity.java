/*
 * Hosts a Cordova web page as the app's main screen and drives it by injecting JavaScript calls.
 * On creation it loads the bundled index page, records a device id, and builds a background
 * ExecThread. That thread checks for a newer app version when the saved date differs from today's,
 * then uploads buffered usage and traffic logs. onCreate also starts a one-shot location fix that
 * is reverse-geocoded into province and city. The address callback stores coordinates and region
 * in the application's shared preferences and calls submitLog, and after the first successful fix
 * it posts a download-statistics record; onDestroy tears down the map manager and ends the
 * process.
 */
package com.beldadex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.beldadex.activity.BaseActivity;
import com.beldadex.common.ActivityUtil;
import com.beldadex.common.ExecThread;
import com.beldadex.common.ExecThread.ExecThreadCallback;
import com.beldadex.common.HttpUtil;
import com.beldadex.common.MLog;
import com.beldadex.common.MeYaComApplication;
import com.beldadex.common.StringUtil;
import com.beldadex.service.FlowService;
import com.beldadex.service.ImageService;
import com.beldadex.service.MQTTService;
import com.beldadex.service.MiaLogService;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.cordova.DroidGap;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends DroidGap
{
	
	/**
	 * Flag that mHandler resets to false whenever it handles any message.
	 */
	private boolean isExit;
	// 消息处理
	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			isExit = false;
		}
	};
	/**
	 * Static handles to the current instance, set in onCreate and re-pointed in onStart and
	 * onResume; onDestroy nulls activity but leaves context set.
	 */
	public static Context context;
	public static MainActivity activity;
	/**
	 * Filled in onCreate before the exec thread and the location request start, because both log
	 * uploads and the page's submitLog call send it.
	 */
	public static  String telDeviceId; 
	private ExecThread execThread;
	private String version;
	/**
	 * Last date string written to the TIME preferences under nowTime, in String.format's %tD form
	 * (month/day/two-digit year).
	 */
	private static String nowTime="";
	private SharedPreferences prefs;
	 /**
	  * Sent as the place parameter of the version check and as channelId in the download
	  * statistics.
	  */
	 public static final String PLACE="COO130513000005";//渠道编号
	public static final String PLATFORM="1";//Android编号1
	//记录一天的标识
	public static final String ISFIRST="ISFIRST";
	/**
	 * Preference key holding the day of month (1 to 31) of the last stored address result, kept as
	 * a string.
	 */
	public static final String DAY="DAY";
	/**
	 * Intent extra naming a page for the web view to open; only onNewIntent reads it.
	 */
	public static final String F_URL="F_URL";
	//坐标省市
	public static final String PROVINCE="PROVINCE";
	/**
	 * Written from reverse geocoding; the flow upload, submitLog and getProvinceCity read it and
	 * fall back to an empty string before the first fix.
	 */
	public static final String CITY="CITY";
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState)
	{
		// 固定竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		super.loadUrl("file:///android_asset/www/index.html");
		// From here on, other classes reaching MainActivity.activity or MainActivity.context see
		// this instance.
		activity = this;
		MainActivity.context = this;
		BaseActivity.context = getApplicationContext();
		//电话的ID
		telDeviceId=ActivityUtil.getTelDeviceId(getApplicationContext());
		//执行提交日志的线程
		this.initExecThread();
		//获取经纬度，省市，判断版本之类操作
		requestLocation();
		//每次打开的重复操作
		executeClear();
		// Both services are started on each onCreate; startService on a service that is already
		// running only delivers a new start command.
		startService(new Intent(this, MQTTService.class));
		startService(new Intent(this, ImageService.class));
	}
	
	@Override
	protected void onStart()
	{
		// Re-pointed on every start so the static handle follows the visible instance.
		activity = this;
		super.onStart();
	}
	
	//作用 时时改变baseurl判断版本并下载进程
	public void executeClear()
	{
		// Runs the exec thread callback (date and version check, then log uploads) asynchronously,
		// and one second later, on the main thread, calls the page's clear function with the
		// current BASE_URL.
		execThread.execfuncAnyc();
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				sendJavascript("javascript:clear({\"baseurl\":\"" + HttpUtil.BASE_URL + "\"})");
			}
		}, 1000);
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Missing or empty extras are ignored; JSONObject.quote escapes and wraps the URL so
		// quotes or backslashes in it cannot end the injected script string.
		String pageUrl = intent.getStringExtra(F_URL);
				if (StringUtil.isNotEmpty(pageUrl))
				{
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							sendJavascript("javascript:toPage({\"pageUrl\":" + JSONObject.quote(pageUrl) + "})");
						}
					}).start();
				}
	}
	
	
	@Override
	protected void onResume()
	{
		activity = this;
		super.onResume();
	}
	
	
	/**
	 * Reads versionName from the package manager into the version field; if the lookup throws, the
	 * previously cached value is returned, which is null until one lookup succeeds.
	 */
	public String getVersion()
	{
		try
		{
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		}catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return version;
	}
	
	
	//每次启动新线程，新建一个日志log线程,传送日志
	public void initExecThread()
	{
		// Both services are created once per initExecThread and captured by the callback, so every
		// execfuncAnyc run reads and cleans the same instances.
		final MiaLogService miaService = new MiaLogService(getApplicationContext());
		final FlowService flowService = new FlowService(getApplicationContext());
		ExecThreadCallback execThreadCallback = new ExecThreadCallback()
		{
			@SuppressWarnings("deprecation")
			@Override
			public void exec_in_thread()
			{
				// Both logs are serialized before any network work, so the uploads below send a
				// snapshot taken at the start of the run.
				final String mialog_json = miaService.toJson();
				final String flow_json = flowService.toJson();
					prefs = getSharedPreferences("TIME", MODE_PRIVATE);
					//从配置文件最最后保存的时间
					String savedTime = prefs.getString("nowTime", "");
					// With no saved date, this run only records today; the version check first
					// happens on a later run whose date differs.
					if (savedTime == null || savedTime.equals(""))
					{
						long now = System.currentTimeMillis();
						nowTime = String.format("%tD", now);// 获取当前时间
						Log.d("dddddddddddd", nowTime);
						prefs = getSharedPreferences("TIME", MODE_PRIVATE);
						//保存时间
						prefs.edit().putString("nowTime", nowTime).commit();
					}
					else
					{
						long now = System.currentTimeMillis();
						String newTime = String.format("%tD", now);// 获取当前时间
						// 与上次的比较
						if (!savedTime.equals(newTime))
						{// 时间不等说明不是同一天，第一次begin.
							List<NameValuePair> clientDatalst = new ArrayList<NameValuePair>();
							clientDatalst.add(new BasicNameValuePair("platform", "Android"));
							clientDatalst.add(new BasicNameValuePair("place", PLACE));
							// 判断版本
							String result = HttpUtil.postClientData(clientDatalst, HttpUtil.BASE_URL + getResources().getString(R.string.update));
							try
							{
								// The reply must be a JSON object with Version and url fields; a
								// non-JSON reply or a missing field is caught here, and today's
								// date is still saved below, so the next check waits for another
								// day.
								JSONObject jo = new JSONObject(result);
								// 当前版本号
								String nowVersion = getVersion();
								// 服务器上的版本号
								String version = jo.getString("Version");
								String urls = jo.getString("url");
								String url = HttpUtil.BASE_URL + urls;
								//有新的版本显示下载，否则为最新版本
								if (!nowVersion.equals(version))
									sendJavascript("javascript:getVersion({\"nowVersion\":\"" + nowVersion + "\",\"version\":\"" + version + "\",\"urls\":\"" + url + "\"})");
							}catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
						// Today's date is saved whether or not the check ran or succeeded.
						nowTime = String.format("%tD", now);// 获取当前时间
						Log.d("dddddddddddd", nowTime);
						prefs = getSharedPreferences("TIME", MODE_PRIVATE);
						prefs.edit().putString("nowTime", nowTime).commit();
					}
					//最后为日志数据
				if (StringUtil.isNotEmpty(mialog_json))
				{
					try
					{ 
						List<NameValuePair> clientDatalst = new ArrayList<NameValuePair>();
						// The JSON is sent as Base64 of its UTF-8 bytes; Base64.DEFAULT adds line
						// breaks, which the form encoding then escapes.
						clientDatalst.add(new BasicNameValuePair("json", Base64.encodeToString(mialog_json.getBytes("UTF-8"),Base64.DEFAULT)));
						clientDatalst.add(new BasicNameValuePair("telDeviceId",telDeviceId));
						Log.i("mialog", mialog_json);
						String mialog_result =	HttpUtil.postClientData(clientDatalst, HttpUtil.BASE_URL+getResources().getString(R.string.log));
						// The buffered log is cleared only when the reply parses as true
						// (case-insensitive); any other reply, a null one, or an exception keeps
						// it for the next run.
						if(Boolean.parseBoolean(mialog_result))
							miaService.clean();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
					
				//流量提交日志
				if(StringUtil.isNotEmpty(flow_json))
				{
					try
					{
						List<NameValuePair> clientDatalst = new ArrayList<NameValuePair>();
						clientDatalst.add(new BasicNameValuePair("json",Base64.encodeToString(flow_json.getBytes("UTF-8"), Base64.DEFAULT)));
						Log.i("flow_log", flow_json);
						clientDatalst.add(new BasicNameValuePair("telDeviceId", telDeviceId));
						// The city comes from preferences, so it is empty until the first
						// successful reverse geocode.
						clientDatalst.add(new BasicNameValuePair("cityName", MeYaComApplication.sharePreferences.getString(CITY, "")));
						String flow_result = HttpUtil.postClientData(clientDatalst, HttpUtil.BASE_URL+ getResources().getString(R.string.flow));
						if(Boolean.parseBoolean(flow_result))
							flowService.clean();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			
			// Nothing has to run back on the handler once the uploads finish.
			@Override
			public void exec_in_handler()
			{
			};
		};
		// The thread must exist before executeClear or submitLog call execfuncAnyc, which is why
		// onCreate calls this method before either of them.
		execThread = new ExecThread(execThreadCallback);
	}
	
	
	// 下载的数据上传
	class MyAsyncTask extends AsyncTask<String, String, String>
	{
		/**
		 * params[0] is the JSON text and params[1] the target URL; the server reply is discarded,
		 * so a failed post is not retried.
		 */
		@Override
		protected String doInBackground(String... params)
		{
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			try
			{
				list.add(new BasicNameValuePair("json", Base64.encodeToString(params[0].getBytes("UTF-8"),Base64.DEFAULT)));
				HttpUtil.postClientData(list, params[1]);
			}catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			return null;
		}
	}
	
	//获取位置，并判断是否需要提交日志
	public void requestLocation()
	{
		// The map manager and the search listener must exist before the location listener below
		// uses them.
		initBMap();
		initSearch();
		// 首先实例化LocationListener
		mLocationListener = new LocationListener()
		{
			@Override
			public void onLocationChanged(Location location)
			{
				if (location != null)
				{
					// Degrees are scaled to micro-degrees and truncated to int, e.g. a latitude of
					// 30.5 becomes 30500000.
					GeoPoint myPt = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
					// 获取到myPt之后可以移除这个监听
					application.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
					mkSearch.init(application.mBMapMan, mkSearchListener);
					mkSearch.reverseGeocode(myPt);
				}
			}
		};
		// 然后处理。
		// request updated location for every request
		application.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
		// initial LocationManger
		application.mBMapMan.start();
	}
	
	
	// 上传提交日志
		/**
		 * 上传用户位置信息 以及注册设备标识
		 */
	public void submitLog()
	{
		// Re-runs the exec thread, then one second later passes the device id, city and province
		// from preferences to the page's submitLog function.
		execThread.execfuncAnyc();
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				String city = MeYaComApplication.sharePreferences.getString(CITY, "");
				String province =MeYaComApplication.sharePreferences.getString(PROVINCE, "");
				//调用html页面方法
				sendJavascript("javascript:submitLog({\"telDeviceId\":\"" + telDeviceId + "\",\"city\":\"" + city + "\",\"province\":\"" + province + "\"})");
			}
		}, 1000);
	}
	
	/**
	 * 单位数据上传 此方法只能放在异步线程调用
	 * 
	 * @param clientDatalst
	 * @param url
	 * @return
	 */
	public static byte[] postImageData(List<NameValuePair> clientDatalst, String url)
	{
		// Returns the response body bytes only for HTTP 200; any other status returns null, and so
		// does any exception, which is logged through MLog.
		HttpPost request = new HttpPost(url);
		try
		{
			request.setEntity(new UrlEncodedFormEntity(clientDatalst, HTTP.UTF_8));
			if (request.equals("null"))
				return null;
			else
			{
				HttpResponse response = HttpUtil.getHttpResponse(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					return EntityUtils.toByteArray(response.getEntity());
				}
			}
		}catch (Exception e)
		{
			MLog.e("Exception:" + e.toString());
		}
		return null;
	}
	
	private LocationListener mLocationListener;
	private MeYaComApplication application;
	// 搜索相关地址服务
	private MKSearch mkSearch;
	// 设置百度对象
	private void initBMap()
	{
		// The map manager lives on the application object so it outlasts this activity; it is
		// created and initialised with the application's key only when absent, and onDestroy
		// destroys and clears it.
		application = (MeYaComApplication) this.getApplication();
		if (application.mBMapMan == null)
		{
			application.mBMapMan = new BMapManager(this.getApplication());
			application.mBMapMan.init(application.mStrKey,
					new MeYaComApplication.MyGeneralListener());
		}
	}
	
	private MKSearchListener mkSearchListener;
	private void initSearch()
	{
		mkSearch = new MKSearch();
		mkSearch.setDrivingPolicy(1);
		mkSearch.setTransitPolicy(3);
		mkSearchListener = new MKSearchListener()
		{
			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError){}
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult result,int iError){}
			@Override
			public void onGetPoiDetailSearchResult(int type, int iError){}
			@Override
			public void onGetPoiResult(MKPoiResult result, int type,
					int iError){}
			@Override
			public void onGetAddrResult(MKAddrInfo res, int error)
			{
				// The manager is stopped as soon as any address result arrives, whether or not it
				// succeeded.
				application.mBMapMan.stop();
				// On error nothing is stored, submitted or reported.
				if (error != 0)
				{
				} else
				{
					String province = res.addressComponents.province;
					String city = res.addressComponents.city;
					int Longitude = res.geoPt.getLongitudeE6();
					int Latitude = res.geoPt.getLatitudeE6();
					// ISFIRST is read before the editor sets it to true, so isFirst is false only
					// on the first successful result ever stored, and only that run reaches the
					// statistics upload.
					boolean isFirst = MeYaComApplication.sharePreferences.getBoolean(ISFIRST, false);
					Editor editor = MeYaComApplication.sharePreferences.edit();
					editor.putInt("Longitude", Longitude);
					editor.putInt("Latitude", Latitude);
					editor.putBoolean(ISFIRST, true);
					editor.putString(PROVINCE,province);
					editor.putString(CITY, city);
					editor.putString(DAY,Calendar.getInstance().get(Calendar.DAY_OF_MONTH)+"");
					editor.commit();
					//获取在sp文件中的 day这一天的天数
					String day =MeYaComApplication.sharePreferences.getString(DAY, "0");
					//判断是否是同一天
					if(day.equals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)+""))
					{
						submitLog();
					}
					if (!isFirst)
					{
						// Without a connection the statistics are skipped, and since ISFIRST is
						// already true they are not attempted on later results.
						if (HttpUtil.haveInternet(getApplicationContext()))
						{
							try
							{
								int versionCode = MainActivity.this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), 0).versionCode;
								String model = android.os.Build.MODEL;
								String MANUFACTURER = android.os.Build.MANUFACTURER;
								// Local device time with second precision, e.g. 2000-01-01
								// 08:30:00 in yyyy-MM-dd HH:mm:ss form.
								String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
								JSONObject json = new JSONObject();
								json.put("channelId", PLACE);
								json.put("platform", PLATFORM);
								json.put("mobileModel", model);
								json.put("province", province);
								json.put("cityName", city);
								json.put("versionCode", versionCode + "");
								json.put("telDeviceId", telDeviceId);
								json.put("product", MANUFACTURER);
								json.put("time", time);
								// The upload runs on an AsyncTask so the network call stays off
								// the main thread.
								new MyAsyncTask().execute(json.toString(), HttpUtil.BASE_URL + getResources().getString(R.string.downloadStat));
							}catch (NameNotFoundException e)
							{
								e.printStackTrace();
							}catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			}
			
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult result,int iError){}
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult result, int iError){}
			@Override
			public void onGetRGCShareUrlResult(String result, int iError){}
			@Override
			public void onGetSuggestionResult(MKSuggestionResult result, int iError){}
		};
	}
	
	/**
	 * Before the first geocode both values are empty, giving {"province":"","city":""}; the values
	 * are inserted without escaping.
	 */
	public static String getProvinceCity()
	{
		String province = MeYaComApplication.sharePreferences.getString(PROVINCE, "");
		String city = MeYaComApplication.sharePreferences.getString(CITY, "");
		return "{\"province\":\""+ province + "\",\"city\":\""+ city+"\"}";
	}
	@Override
	public void onDestroy()
	{
		// 百度
		application = (MeYaComApplication) this.getApplication();
		// Destroying and nulling the shared manager makes a later initBMap build a fresh one.
		if (application.mBMapMan != null)
		{
			application.mBMapMan.destroy();
			application.mBMapMan = null;
		}
		activity = null;
		super.onDestroy();
		// Ends the whole process after the lifecycle teardown, which also stops the exec thread
		// and any running AsyncTask.
		System.exit(0);
	}
	/**
	 * Uses the static context, so onCreate must already have run; the dialog comes back unshown,
	 * and the caller shows and dismisses it.
	 */
	public static ProgressDialog showInfoProgressDialog(String Msg)
	{
		ProgressDialog mdialog = new ProgressDialog(MainActivity.context);
		mdialog.setMessage(Msg);
		mdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mdialog.setIndeterminate(true);
		mdialog.setCancelable(true);
		return mdialog;
	}
}
