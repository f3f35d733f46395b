/*
 * Locates the user once through the Baidu map location manager, reverse-geocodes that point into a
 * city and an address label, and then fills a pull-down list with places near the user. For the
 * first two search keys the places are company branch points fetched by HTTP on an ExecThread; for
 * the others they come from a Baidu POI search, either within a chosen radius or across the whole
 * city. The results arrive asynchronously, so the shared flags bfirst, isRefresh, isMore and
 * isChose, together with pagenum and totalpage, decide whether a result creates the adapter,
 * replaces the list or appends a page. Each connectivity broadcast starts relocation through a
 * Handler. The loaded rows are also serialized to JSON in gsonresult, which is handed to the map
 * screen.
 */
package com.beldadex.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.beldadex.R;
import com.beldadex.adapter.AddressAdapter;
import com.beldadex.bean.LBSDTO;
import com.beldadex.common.ExecThread;
import com.beldadex.common.ExecThread.ExecThreadCallback;
import com.beldadex.common.HttpUtil;
import com.beldadex.common.MeYaComApplication;
import com.beldadex.common.TopBarFunc;
import com.beldadex.view.PullDownView;
import com.beldadex.view.PullDownView.OnPullDownListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as the pull-down list's refresh and load-more listener and as its row-click listener.
 */
public class MainMapActivity extends BaseActivity implements OnPullDownListener, OnItemClickListener {
	/**
	 * Set when the user picks another search key or distance, so the next POI result replaces the
	 * list instead of being appended; cleared after every POI result.
	 */
	private boolean isChose;
	private MeYaComApplication application;
	private ArrayList<MKPoiInfo> aMKPoiInfoLst;
	private List<LBSDTO> aWDlist;
	private ListView mListView;
	private AddressAdapter adapterlr;
	private MKSearch mkSearch;
	private MKSearchListener mkSearchListener;
	private Spinner searckeys;
	private Spinner distancei;
	/**
	 * Stays true until the list adapter exists; the first result creates the adapter, and while it
	 * is true the spinner does not start a server fetch.
	 */
	private boolean bfirst = true;
	private TextView addr_tv_location;
	private ImageView addr_iv_refresh;
	public String search_key;
	private GeoPoint myPt;
	/**
	 * Static, holds YYWD or LPWD, and is sent as searchPointId in the server request.
	 */
	private static String WD_STATE;
	private LinearLayout nodataLayout;
	private PullDownView mPullDownView;
	private LocationListener mLocationListener;
	private boolean isMore;
	private boolean isRefresh;
	private String gsonresult;
	/**
	 * Zero-based page index; the server request sends pagenum + 1.
	 */
	private int pagenum = 0;
	/**
	 * Page count taken from the Baidu result, or from the first row of server page 1.
	 */
	private int totalpage;
	/**
	 * Index into distanceitems; index 4 means whole city and has no entry in idistanceitems.
	 */
	private int idistance;
	private Animation animation;
	private ExecThread execThread;
	private boolean isRequestServerData;
	private TextView iv_map;
	private ProgressDialog mDialog;
	private String smyLocation;
	private TopBarFunc atopbarfunc;
	public final static String YYWD = "SER130503000001";
	public final static String LPWD = "SER130503000002";
	/**
	 * Five labels against four radii in meters; the fifth label is handled apart in searchnearby.
	 */
	public final static Object[] distanceitems = { "500m", "1km", "3km", "5km","全城" };
	public final static int[] idistanceitems = { 500, 1000, 3000, 5000 };
	/**
	 * Positions 0 and 1 load server branch data; the other positions are used as Baidu POI
	 * keywords.
	 */
	public final static String[] search_keys = new String[] {
			"太平营业网点",
			"太平理赔网点",
			"宾馆",
			"银行",
			"加油站",
			"停车场",
			"餐厅",
			"咖啡厅" };
	/**
	 * Parallel to search_keys by index.
	 */
	public final static int[] search_keys_drawable = new int[] { R.drawable.map_taiping,
			R.drawable.map_taiping, R.drawable.map_hotel, R.drawable.map_yinhang,
			R.drawable.map_jiayouzhan, R.drawable.map_tingchechang, R.drawable.map_canting,
			R.drawable.map_kafei };
	private List<String> list = new ArrayList<String>();

	private ConnBroadcastReceiver connBroadcastReceiver;

	/**
	 * Runs reLocation on the main thread for each message posted by ConnBroadcastReceiver.
	 */
	Handler haldler = new Handler() {
		public void handleMessage(Message msg) {
			reLocation();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// findallview calls trim() on this value, so the launching intent must supply SEARCH_KEY.
		search_key = getIntent().getStringExtra("SEARCH_KEY");

		findallview();
		// Must run before any mkSearch.init, which reads application.mBMapMan.
		initBMap();
		initSearch();
		/**循环监听定位请求，仅定位一次*/
		mLocationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					// Degrees are scaled to integer microdegrees, e.g. latitude 31.2304 becomes
					// 31230400.
					myPt = new GeoPoint((int) (location.getLatitude() * 1e6),
							(int) (location.getLongitude() * 1e6));
					// The listener unregisters on its first non-null fix; reLocation and onRefresh
					// register it again.
					application.mBMapMan.getLocationManager().removeUpdates(mLocationListener);

					if (adapterlr != null) {
						adapterlr.updateLocationPT(myPt);
					}
					mkSearch.init(application.mBMapMan, mkSearchListener);
					// The answer arrives in onGetAddrResult, which then starts loading the list.
					mkSearch.reverseGeocode(myPt);// 调用百度的反地址查询
				}
			}
		};
		/**注册监听网络变化*/
		connBroadcastReceiver = new ConnBroadcastReceiver(haldler);
		IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		// Each connectivity change posts a message to haldler, which relocates; onDestroy
		// unregisters the receiver.
		registerReceiver(connBroadcastReceiver, intentFilter);
		
		/**如果第一次网络有错误处理*/
		if (!HttpUtil.haveInternet(context)) {
			nodataLayout.setVisibility(View.VISIBLE);
			mPullDownView.setVisibility(View.GONE);
			Toast.makeText(context, "您的网络出错啦", Toast.LENGTH_LONG).show();
			addr_tv_location.setText("定位失败");
		}
	}

	/**
	 * 初始化查询
	 */
	private void initSearch() {
		mkSearch = new MKSearch();
		mkSearch.setDrivingPolicy(1);
		mkSearch.setTransitPolicy(3);
		mkSearchListener = new MKSearchListener() {

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {

				// Stops the refresh icon spinning, whether or not the lookup failed.
				addr_iv_refresh.clearAnimation();

				// On a reverse-geocode error the dialog is closed, the error code is shown and any
				// pending pull-to-refresh is ended.
				if (error != 0) {
					String str = String.format(
							"onGetAddrResult 错误号：%d", error);
					if (mDialog != null)
						mDialog.dismiss();

					Toast.makeText(context, "定位失败,"+str, Toast.LENGTH_SHORT).show();
					if (isRefresh) {
						mPullDownView.RefreshComplete();
						isRefresh = false;
					}

				} else {

					if (mDialog != null)mDialog.setMessage("正在读取数据，请稍后......");

					// The city stored here is what the whole-city search and the server request
					// use.
					application.setCity(res.addressComponents.city);
					try {
						// Server keys load through execThread; POI keys run a Baidu search with
						// the current distance index.
						if(isRequestServerData ){
							execThread.execfunc();
						}else{
							searchnearby(idistance);
						}
						// The label is built anew from district, street and number, each when present.
						smyLocation = "";
						if (res.addressComponents.district != null) {
							smyLocation = res.addressComponents.district;
						}
						if (res.addressComponents.street != null) {
							smyLocation += res.addressComponents.street;
						}
						if (res.addressComponents.streetNumber != null) {
							smyLocation += res.addressComponents.streetNumber;
						}
						addr_tv_location.setText(smyLocation);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(MainMapActivity.context, "系统异常", Toast.LENGTH_SHORT).show();
					}

				}
			}

			@Override
			public void onGetPoiResult(MKPoiResult result, int type, int error) {
				// error 为 0 查询成功
				if (error == 0 && result != null) {
					// Holds only the rows of the page just returned.
					aMKPoiInfoLst = result.getAllPoi();
					totalpage = result.getNumPages();

					nodataLayout.setVisibility(View.GONE);
					mPullDownView.setVisibility(View.VISIBLE);

					// On the first result the adapter is built around aMKPoiInfoLst; later results
					// go to the existing adapter.
					if (bfirst == true) {
						bfirst = false;
						set_listview_adapter();
					} else {
						// A refresh or a new selection clears the adapter first; otherwise the
						// page is appended as a load-more.
						if (isRefresh||isChose) {
							adapterlr.cleanList();

						}
						 // aMKPoiInfoLst is replaced by the list addNewItem returns, and that list
						 // is what gets serialized below.
						 aMKPoiInfoLst = (ArrayList<MKPoiInfo>) adapterlr.addNewItem(aMKPoiInfoLst);
						adapterlr.notifyDataSetChanged();
					}

					// serializeNulls keeps null fields in the JSON that the map screen receives.
					Gson gson = new GsonBuilder().serializeNulls().create();
					gsonresult = gson.toJson(aMKPoiInfoLst);
					// The footer is dropped on the last page, e.g. with 3 pages and pagenum 2,
					// since 3 == 2 + 1.
					if (totalpage == pagenum + 1)
						mPullDownView.removeFootView();
					else
						mPullDownView.addFootView();

					if (mDialog != null) mDialog.dismiss();

				} else {
					// Only error 100 clears the list and shows the "no data" toast; every error
					// closes the dialog, drops the footer and finishes the refresh or "more" load.
					if (error == 100) {
						if (isRefresh||isChose) {	if(adapterlr!=null) adapterlr.cleanList();		}
						Toast.makeText(MainMapActivity.context, "没有查询到数据", Toast.LENGTH_SHORT)
								.show();
					}
					if (mDialog != null) mDialog.dismiss();

					mPullDownView.removeFootView();
					// An empty list switches to the no-data layout.
					if (aMKPoiInfoLst != null && aMKPoiInfoLst.size() == 0) {
						nodataLayout.setVisibility(View.VISIBLE);
						mPullDownView.setVisibility(View.GONE);
					}
					// Cleared so the map screen does not get results from an earlier search.
					gsonresult = "";
				}

				// These flags are reset after every POI result, success or failure, so the
				// pull-down view never stays in a loading state.
				if (isRefresh) {
					mPullDownView.RefreshComplete();
					isRefresh = false;
				}
				
				if(isChose)  isChose=false;

				if (isMore) {
					mPullDownView.notifyDidMore();
					isMore = false;
				}

			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult result, int type) {

			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult result, int type) {

			}

			@Override
			public void onGetRGCShareUrlResult(String url, int error) {

			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {

			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult result, int type) {

			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int type) {

			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult result, int type) {

			}
		};
	}

	/**
	 * 刷新ListView数据
	 */
	public void refreshListView() {

		// Runs as execThread's exec_in_handler step after requestServerAsWD has filled aWDlist.
		if (bfirst == true) {
			bfirst = false;
			set_listview_adapter();
		}

		// Only the adapter is cleared here; the rows are appended to aMKPoiInfoLst below.
		if (isRefresh) adapterlr.cleanList();
		
		if(aWDlist!=null && aWDlist.size()>0){

			for(int i=0;i<aWDlist.size();i++){
				
				MKPoiInfo mkPoiInfo = new MKPoiInfo();
				LBSDTO lbsdto = aWDlist.get(i);
				mkPoiInfo.address = lbsdto.getADDR();
				// The decimal point is removed and the rest parsed, e.g. "31.230416" becomes
				// 31230416, which equals microdegrees only when the string has exactly six
				// decimals.
				mkPoiInfo.pt = new GeoPoint(Integer.parseInt(lbsdto.getLATITUDE().replace(".", "")), Integer.parseInt(lbsdto.getLONGITUDE().replace(".", "")));
				
				System.out.println(lbsdto.getLATITUDE()+"------------"+lbsdto.getLONGITUDE());
				
				mkPoiInfo.name = lbsdto.getPOSITIONNAME();
				
				aMKPoiInfoLst.add(mkPoiInfo);
			}
			
				nodataLayout.setVisibility(View.GONE);
				mPullDownView.setVisibility(View.VISIBLE);
				// The adapter gets the full accumulated list, not only the new page.
				adapterlr.updatelistdata(aMKPoiInfoLst);
				adapterlr.notifyDataSetChanged();
				
				Gson gson = new GsonBuilder().serializeNulls().create();
				gsonresult = gson.toJson(aMKPoiInfoLst);
		} else {
			nodataLayout.setVisibility(View.VISIBLE);
			mPullDownView.setVisibility(View.GONE);
		}

		// Uses <= so that a server page count of 0 also removes the footer; e.g. totalpage 2 and
		// pagenum 1 removes it.
		if (totalpage <= pagenum + 1)
			mPullDownView.removeFootView();
		else
			mPullDownView.addFootView();

		if (isRefresh) {
			mPullDownView.RefreshComplete();
			isRefresh = false;
		}
		if (isMore) {
			mPullDownView.notifyDidMore();
			isMore = false;
		}
		if (mDialog != null && mDialog.isShowing())
			mDialog.dismiss();

	}

	/**
	 * Requests another page of the last POI search; onGetPoiResult appends it because isMore is
	 * set and isRefresh is not.
	 */
	private void getAddressInfo(int pagenum) {
		mkSearch.init(application.mBMapMan, mkSearchListener);
		mkSearch.goToPoiPage(pagenum);
	}

	private void set_listview_adapter() {
		// The adapter holds a reference to aMKPoiInfoLst and to the current location point.
		adapterlr = new AddressAdapter(this, aMKPoiInfoLst, mListView, myPt);
		mListView.setAdapter(adapterlr);
		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.setShowHeader();
	}

	/**
	 * Runs as execThread's exec_in_thread step and blocks on the HTTP post; myPt must already be
	 * set, which holds once bfirst is false or the call comes from onGetAddrResult.
	 */
	public void requestServerAsWD(int pageno) {
		
		int nowpage = pageno + 1 ;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("searchPointId",WD_STATE));
		params.add(new BasicNameValuePair("longitude",String.valueOf(myPt.getLongitudeE6())));	//经度
		params.add(new BasicNameValuePair("latitude",String.valueOf(myPt.getLatitudeE6())));	//纬度
		params.add(new BasicNameValuePair("cityName", application.getCity())); //城市
		// Asks for HttpUtil.PageSize + 1 rows per page.
		params.add(new BasicNameValuePair("pageSize", (HttpUtil.PageSize + 1) +"")); //页大小
		params.add(new BasicNameValuePair("page", Integer.toString(nowpage))); //第几页
		
		// Reset first, so a null or "0" response leaves it null and refreshListView shows the
		// no-data layout.
		aWDlist = null;
		String jsondatas = HttpUtil.postClientData(params,HttpUtil.BASE_URL+getResources().getString(R.string.request_server_wd));	
		if(jsondatas!=null && !jsondatas.equalsIgnoreCase("0")){
			Gson gson = new GsonBuilder().serializeNulls().create();
			aWDlist = new ArrayList<LBSDTO>();
			aWDlist =gson.fromJson(jsondatas,new TypeToken<ArrayList<LBSDTO>>(){}.getType());
			// Only page 1 sets totalpage, read from the first returned row.
			if(nowpage ==1 )
			totalpage = aWDlist.get(0).getPageCount();
		}
	}

	/**
	 * The BMapManager is created and initialized once and kept on the application object for later
	 * use.
	 */
	private void initBMap() {
		application = (MeYaComApplication) this.getApplication();
		if (application.mBMapMan == null) {
			application.mBMapMan = new BMapManager(getApplication());
			application.mBMapMan.init(application.mStrKey,
					new MeYaComApplication.MyGeneralListener());
		}
	}

	public void set_search_key_and_distancei_listener() {

		searckeys.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// Selecting a key sets the title and restarts paging at page 0.
				search_key = search_keys[position];
				atopbarfunc.setTitle(search_key);
				pagenum = 0;
				// The branch keys reduce the distance spinner to a single whole-city entry, switch
				// to server mode and clear the rows; before the first load, onGetAddrResult starts
				// the fetch instead.
				if (position == 0) {//太平营业网点
					ArrayAdapter<Object> distance_adapter = new ArrayAdapter<Object>(
							MainMapActivity.context,
							R.layout.my_spinner_layout,  new Object[] { "全城" });
					distance_adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
					distancei.setAdapter(distance_adapter);
					isRequestServerData = true;
					aMKPoiInfoLst.clear();
					WD_STATE=YYWD;
					if (!bfirst) {
						execThread.execfunc();
					}
				} else if (position == 1){//太平理赔网点
					ArrayAdapter<Object> distance_adapter = new ArrayAdapter<Object>(
							MainMapActivity.context,
							R.layout.my_spinner_layout,  new Object[] { "全城"});
					distance_adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
					distancei.setAdapter(distance_adapter);
					isRequestServerData = true;
					aMKPoiInfoLst.clear();
					WD_STATE=LPWD;
					if (!bfirst) {
						execThread.execfunc();
					}
				}else {
					ArrayAdapter<Object> distance_adapter = new ArrayAdapter<Object>(
							MainMapActivity.context,
							R.layout.my_spinner_layout, distanceitems);
					distance_adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
					distancei.setAdapter(distance_adapter);
					isRequestServerData = false;
					isChose = true;
					// isChose makes the POI result replace the current list.
					searchnearby(idistance);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		

		distancei.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				idistance = position;//选择的值
				// Branch keys are not searched by distance, so for them only idistance is updated.
				if (!search_key.trim().equals(search_keys[0]) && !search_key.trim().equals(search_keys[1])) {//营业网点和理赔网点不按距离查询
						pagenum = 0;
						isChose = true;
					// Builds a new MKSearch and listener before the search runs.
					initSearch();//重新给执行的类和执行的方法改变
						searchnearby(idistance);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void findallview() {
		nodataLayout = (LinearLayout) findViewById(R.id.nodata);

		// Created before the adapter, so the spinner callbacks can clear it at any time.
		aMKPoiInfoLst = new ArrayList<MKPoiInfo>();
		mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);

		animation = AnimationUtils.loadAnimation(MainMapActivity.context, R.anim.round);

		searckeys = (Spinner) findViewById(R.id.search_keys);
		distancei = (Spinner) findViewById(R.id.distances);
		ArrayAdapter<String> search_keys_adapter = new ArrayAdapter<String>(
				MainMapActivity.context,
				R.layout.my_spinner_layout, search_keys);
		search_keys_adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		searckeys.setAdapter(search_keys_adapter);

		// requestServerAsWD is bound as the exec_in_thread step and refreshListView as the
		// exec_in_handler step; execfunc starts them, and both read pagenum.
		ExecThreadCallback execThreadCallback = new ExecThreadCallback() {
			@Override
			public void exec_in_thread() {
				requestServerAsWD(pagenum);
			}

			@Override
			public void exec_in_handler() {
				refreshListView();
			}
		};
		execThread = new ExecThread("正在读取数据，请稍后...", execThreadCallback);

		addr_tv_location = (TextView) findViewById(R.id.addr_tv_location);
		addr_iv_refresh = (ImageView) findViewById(R.id.addr_iv_refresh);
		addr_iv_refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				reLocation();
			}
		});
		/**按地图方式显示*/
		iv_map = (TextView) findViewById(R.id.txtvmap);
		iv_map.setVisibility(View.VISIBLE);
		iv_map.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (HttpUtil.haveInternet(context)) {
					openMapActivity("-1");
				} else {
					Toast.makeText(context, "您的网络出错啦", Toast.LENGTH_SHORT).show();
				}
			}
		});

		atopbarfunc = new TopBarFunc(this, search_key, null);

		/**进入营业网点或理赔网点显示默认的选中*/
		for (int i = 0; i < search_keys.length; i++) {
			if (search_keys[i].equals(search_key.trim())) 	searckeys.setSelection(i);
		}
		/**默认选中*/
		distancei.setSelection(idistance);
		set_search_key_and_distancei_listener();
		
	}

	@Override
	protected void onPause() {
		// Map services are stopped and started along with the activity's pause and resume.
		application.mBMapMan.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		application.mBMapMan.start();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(connBroadcastReceiver);
		// Also removes the location listener in case no fix arrived before destruction.
		application.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		super.onDestroy();
	}

	/**
	 * The View parameter fits the android:onClick handler signature.
	 */
	public void reloadData(View view) {
		reLocation();
	}

	/**
	 * 开始查询
	 */
	private void searchnearby(int distance) {
		// When offline only a toast is shown; the dialog and list are left as they are.
		if (HttpUtil.haveInternet(context)) {
			mkSearch.init(application.mBMapMan, mkSearchListener);
			// The dialog is created once and reused; the POI and address callbacks dismiss it.
			if (mDialog == null)	mDialog = BaseActivity.showInfoProgressDialog("正在读取数据，请稍后...");
			mDialog.show();

			// Index 4 searches the whole city stored from reverse geocoding; other indices use a
			// radius, e.g. index 2 gives 3000 m.
			if (distance == 4) {//全城
				mkSearch.poiSearchInCity(application.getCity(), search_key);
			} else {
				mkSearch.poiSearchNearBy(search_key, myPt, idistanceitems[distance]);
			}
		} else {
			Toast.makeText(context, "您的网络出错啦", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 开始定位
	 */
	public void reLocation() {
		// Resets paging and marks a refresh, then waits for a fix; the chain goes location, then
		// reverse geocode, then data load.
		if (HttpUtil.haveInternet(context)) {
			pagenum = 0;
			isRefresh = true;
			addr_tv_location.setText("正在定位......");
			addr_iv_refresh.startAnimation(animation);

			if (mDialog == null) {
				mDialog = BaseActivity.showInfoProgressDialog("定位中,请稍后...");
			} else {
				mDialog.setMessage("定位中,请稍后......");
			}
			mDialog.show();
			// Dismissing the dialog also stops the refresh icon.
			mDialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					addr_iv_refresh.clearAnimation();
				}
			});
			
			application.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
			
		} else {
			Toast.makeText(context, "您的网络出错啦", Toast.LENGTH_LONG).show();
		}
	}

	private void openMapActivity(final String AllOrSingle) {
		// Without a location the map is not opened.
		if (myPt == null) return;
		ProgressDialog	progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("地图加载中，请稍后.....");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.show();
		final ProgressDialog dialog = progressDialog; 
		
		// A worker thread builds the intent with the location, the serialized results, the chosen
		// index and the search key, then starts AddressMapActivity.
		Thread OpenMapthread = new Thread() {
			@Override
			public void run() {
				Intent intent = new Intent(MainMapActivity.context, AddressMapActivity.class);
				intent.putExtra("Longitude", myPt.getLongitudeE6());
				intent.putExtra("Latitude", myPt.getLatitudeE6());
				intent.putExtra("gsonresult", gsonresult);
				intent.putExtra("AllOrSingle", AllOrSingle);
				intent.putExtra("funcname", search_key);
				intent.putExtra("source", "baidu");
				dialog.dismiss();
				MainMapActivity.this.startActivity(intent);
			}
		};
		OpenMapthread.start();
	}

	/*
	 * 刷新数据
	 */
	@Override
	public void onRefresh() {

		// Works like reLocation without the connectivity check or dialog; onGetAddrResult or
		// onGetPoiResult ends the refresh.
		isRefresh = true;
		pagenum = 0;
		addr_iv_refresh.startAnimation(animation);
		
		application.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
		mkSearch.init(application.mBMapMan, mkSearchListener);
		
	}

	@Override
	public void onMore() {

		// In server mode paging stops once pagenum reaches totalpage; in POI mode only when it
		// equals it. E.g. totalpage 3 and pagenum 2 becomes 3, is rolled back to 2 and the footer
		// is removed.
		isMore = true;
		pagenum++;
		if (isRequestServerData ) {
			if(pagenum >= totalpage){
				pagenum--;
				mPullDownView.notifyDidMore();
				mPullDownView.removeFootView();
			}else{
				execThread.execfunc();
			}
		} else {	
			if (pagenum == totalpage) {
				pagenum--;
				mPullDownView.notifyDidMore();
				mPullDownView.removeFootView();
			} else {
				getAddressInfo(pagenum);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListView listView = (ListView) parent;
		MKPoiInfo info = (MKPoiInfo) listView.getItemAtPosition(position);
		// The list position minus one is passed as the AllOrSingle index; the map button passes -1
		// instead.
		openMapActivity(Integer.toString(position - 1));

	}

	/**
	 * Forwards each broadcast it receives as an empty message to the given Handler, which
	 * relocates on that handler's thread.
	 */
	class ConnBroadcastReceiver extends BroadcastReceiver {

		private Handler handler;

		public ConnBroadcastReceiver(Handler haldler) {
			this.handler = haldler;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			handler.sendMessage(handler.obtainMessage());
		}
	}
}
