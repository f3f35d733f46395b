/*
 * Shows a set of places as tappable markers on a Baidu map, with an optional Baidu route-search
 * layer. onCreate calls findallview first, which reads the launching Intent's extras, binds the
 * views and their click handlers, and builds the three route overlays. Only when a network is
 * present does it then call inibaidumap, mksearch and displaymap, in that order. inibaidumap
 * starts the application's shared BMapManager and turns the JSON extra into one of two lists,
 * chosen by the source extra; mksearch registers route callbacks on that manager; displaymap
 * centers the map and draws the markers. onPause and onResume stop and restart the shared manager
 * and the location layer.
 */
package com.beldadex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKLine;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRoutePlan;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.PoiOverlay;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.beldadex.R;
import com.beldadex.bean.AddressMap;
import com.beldadex.common.HttpUtil;
import com.beldadex.common.MapOverItem;
import com.beldadex.common.MeYaComApplication;
import com.beldadex.common.TopBarFunc;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图功能的共同界面
 */
public class AddressMapActivity extends MapActivity {
	// 公共的控件实例
	private String AllOrSingle, source;
	/**
	 * Start point for route planning and the point the locate button returns to; it is read from
	 * integer extras, with fixed defaults when they are absent.
	 */
	private GeoPoint locatept;
	private String gsonresult;
	private String clickValue, endplace;
	private MapOverItem mapoveritem;
	private TopBarFunc atopbarfunc;
	/**
	 * Only one of these two lists is filled, picked by the source extra in inibaidumap; the other
	 * stays null.
	 */
	private ArrayList<MKPoiInfo> aMKPoiInfoLst;
	private ArrayList<AddressMap> aAddressMapLst;
	private MeYaComApplication app;
	private View mPopView;
	private TextView tv_title;
	private ImageView map_iv_goal, map_iv_mylocate, map_iv_zoom_out,map_iv_zoom_in, map_iv_lukuang, map_iv_routedetail, map_iv_hide, iv_back;
	private LinearLayout map_linearlayout;
	private ProgressDialog mdialog;
	/**
	 * Drawable resource for the markers, found by matching funcname against
	 * MainMapActivity.search_keys; it keeps its default of 0 when no key matches.
	 */
	private int source_map_id;

	// 百度地图所用的实例
	private MapView mMapView = null;
	private MyLocationOverlay mLocationOverlay = null;
	/**
	 * Marker items handed to MapOverItem; setOverLayItem clears and refills the list on each call.
	 */
	private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();

	// 百度地图功能接口及公共函数
	private MKSearchListener mapMKSearchListener = null;
	private MKSearch mapMKSearch = null;
	private PoiOverlay poioverlay;
	private TransitOverlay transitrouteOverlay;
	private RouteOverlay walkrouteOverlay, driverouteOverlay;
	/**
	 * routearray holds the step texts of the last route result and distance holds the total that
	 * result reports; each route callback rewrites both.
	 */
	private String routes, routetitle;
	private int distance;
	private String[] routearray;
	/**
	 * Current traffic-layer state, flipped by the traffic button.
	 */
	private boolean isTraffic = false;

	private void findallview() {
		Intent intent = getIntent();
		// 查找哪个的标志
		AllOrSingle = intent.getStringExtra("AllOrSingle");
		source = intent.getStringExtra("source");
		locatept = new GeoPoint(
				intent.getIntExtra("Latitude", 22546680),
				intent.getIntExtra("Longitude", 113921249));
		gsonresult = intent.getStringExtra("gsonresult");
		clickValue = intent.getStringExtra("clickValue");
		mMapView = (MapView) findViewById(R.id.bmapsView);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		mPopView = super.getLayoutInflater().inflate(
				R.layout.address_popview_layout, null);
		// The funcname extra is used both as the title and as the key that picks the marker
		// drawable.
		String searchKey=intent.getStringExtra("funcname");
		tv_title.setText(searchKey);
		// The loop does not stop at a match, so when a key appears twice the later drawable wins.
		for(int i=0;i<MainMapActivity.search_keys.length;i++){
			if(searchKey.equals(MainMapActivity.search_keys[i])){
				source_map_id=MainMapActivity.search_keys_drawable[i];
			}
		}
		map_linearlayout = (LinearLayout) findViewById(R.id.map_linearlayout);
		map_iv_goal = (ImageView) findViewById(R.id.map_iv_goal);
		map_iv_mylocate = (ImageView) findViewById(R.id.map_iv_mylocate);
		map_iv_zoom_out = (ImageView) findViewById(R.id.map_iv_zoom_out);
		map_iv_zoom_in = (ImageView) findViewById(R.id.map_iv_zoom_in);
		map_iv_lukuang = (ImageView) findViewById(R.id.map_iv_lukuang);
		map_iv_routedetail = (ImageView) findViewById(R.id.map_iv_routedetail);
		map_iv_hide = (ImageView) findViewById(R.id.map_iv_hide);
		// The route overlays are created here, before mksearch registers the callbacks that fill
		// them.
		setmap_iv_click();
		setRouteBtnClick();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.address_map_layout);
		// Must run before inibaidumap, which reads the source and gsonresult fields set here.
		findallview();
		// Without a network the map manager, search, markers and location overlay are never set
		// up, so mapoveritem and mLocationOverlay stay null.
		if (!HttpUtil.haveInternet(this)) {
			Toast.makeText(this, "您的网络出错啦", Toast.LENGTH_LONG).show();
		} else {
			inibaidumap();
			mksearch();
			displaymap();
		}
		setBack();
		// A clickValue of "00" hides the traffic button and turns traffic on for the whole visit.
		if ("00".equals(clickValue)) {
			map_iv_lukuang.setVisibility(View.GONE);
			mMapView.setTraffic(true);
		}

	}

	public void setBack() {
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Traffic is switched off before leaving, the same as in onKeyDown for the
				// hardware back key.
				mMapView.setTraffic(false);
				finish();
			}
		});
	}

	private void inibaidumap() {
		/** ******************************百度地图使用****************** */
		// 初始化地图的控件属性
		app = (MeYaComApplication) this.getApplication();
		// The manager lives on the application and is created and initialised with the key only
		// once; later screens reuse it and only call start.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey,
					new MeYaComApplication.MyGeneralListener());
		}
		app.mBMapMan.start();
		// 如果使用地图SDK，请初始化地图Activity
		super.initMapActivity(app.mBMapMan);
		// 将点集合转化成点列表
		Gson gson = new GsonBuilder().serializeNulls().create();
		// gsonresult is a JSON array of MKPoiInfo for the "baidu" source and of AddressMap for any
		// other.
		if (source.equalsIgnoreCase("baidu")) {
			aMKPoiInfoLst = gson.fromJson(gsonresult,
					new TypeToken<ArrayList<MKPoiInfo>>() {
					}.getType());
		} else {
			aAddressMapLst = gson.fromJson(gsonresult,
					new TypeToken<ArrayList<AddressMap>>() {
					}.getType());
		}
		// Overlays keep drawing while the map zooms.
		mMapView.setDrawOverlayWhenZooming(true);
		mMapView.setDrawOverlayWhenZooming(true);
	}

	private void displaymap() {
		// 初始化地图
		mMapView.getController().animateTo(locatept);
		// Fixed starting zoom level of 15, applied after centering on locatept.
		mMapView.getController().setZoom(15);
		mLocationOverlay = new MyLocationOverlay(this, mMapView);
		mLocationOverlay.enableMyLocation();
		mMapView.getOverlays().add(mLocationOverlay);
		// 设置用于区分的控件信息
		if (gsonresult != null && !gsonresult.equals("")) {
			setOverLayItem();
		}
	}

	private void setOverLayItem() {
		if (mGeoList != null) {
			mGeoList.clear();
		}
		if (source.equalsIgnoreCase("baidu")) {
			// Each parsed entry becomes one OverlayItem holding its point, its name as the title
			// and its address as the snippet; the list index becomes the marker index that
			// AllOrSingle refers to.
			for (int i = 0; i < aMKPoiInfoLst.size(); i++) {
				MKPoiInfo amkpoinfo = new MKPoiInfo();
				amkpoinfo = aMKPoiInfoLst.get(i);
				mGeoList.add(new OverlayItem(amkpoinfo.pt, amkpoinfo.name,
						amkpoinfo.address));
			}
		} else {
			AddressMap aAddressMap=null;
			for (int i = 0; i < aAddressMapLst.size(); i++) {
				aAddressMap = new AddressMap();
				aAddressMap = aAddressMapLst.get(i);
				mGeoList.add(new OverlayItem(aAddressMap.pt, aAddressMap.name,
						aAddressMap.address));
			}
		}

		// The marker takes its width from the popup view and its height from the drawable's own
		// intrinsic height.
		Drawable marker = this.getResources().getDrawable(source_map_id); // 得到需要标在地图上的资源
		// 为maker定义位置和边界
		marker.setBounds(0, 0, mPopView.getWidth(),
				marker.getIntrinsicHeight());
		// Removing the previous marker layer keeps a single MapOverItem on the map when this
		// method runs again.
		if (mapoveritem != null) {
			mMapView.getOverlays().remove(mapoveritem);
		}
		mapoveritem = new MapOverItem(marker, this, mPopView, mMapView,
				mGeoList);
		mMapView.getOverlays().add(mapoveritem); // 添加ItemizedOverlay实例到mMapView
		// Removing the popup first stops a repeated call from adding the same view twice, because
		// an Android view can have only one parent.
		mMapView.removeView(mPopView);
		mMapView.addView(mPopView, new MapView.LayoutParams(
				8,
				MapView.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.TOP_LEFT));
		mPopView.setVisibility(View.GONE);
		// AllOrSingle picks the opened marker: "cysdata" opens item 0, "-1" opens none, and any
		// other value is parsed as an index, so "3" taps item 3 and animates to its point.
		if (AllOrSingle.equalsIgnoreCase("cysdata")) {
			mapoveritem.onTap(0);
			mMapView.getController().animateTo(
					mapoveritem.getItem(0).getPoint());
		} else if (!AllOrSingle.equalsIgnoreCase("-1")) {
			mapoveritem.onTap(Integer.parseInt(AllOrSingle));
			mMapView.getController().animateTo(
					mapoveritem.getItem(Integer.parseInt(AllOrSingle))
							.getPoint());
		}

	}

	private void setmap_iv_click() {
		OnClickListener mapOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// 一般的事务按钮
				case R.id.map_iv_goal:
					// Repeats the marker selection from setOverLayItem; with "-1" it recenters on
					// locatept instead. Every branch then removes any drawn route.
					if (AllOrSingle.equalsIgnoreCase("cysdata")) {
						mapoveritem.onTap(0);
						mMapView.getController().animateTo(
								mapoveritem.getItem(0).getPoint());
					} else if (!AllOrSingle.equalsIgnoreCase("-1")) {
						mapoveritem.onTap(Integer.parseInt(AllOrSingle));
						mMapView.getController().animateTo(
								mapoveritem.getItem(Integer.parseInt(AllOrSingle))
										.getPoint());
					} else
					{
						mMapView.getController().setCenter(locatept);
						mMapView.getController().animateTo(locatept);	            
					}
					clearallroute();
					break;
				case R.id.map_iv_mylocate:
					mMapView.getController().animateTo(locatept);
					break;
				// Raises the map zoom level by one.
				case R.id.map_iv_zoom_out:
					mMapView.getController().setZoom(
							mMapView.getZoomLevel() + 1);
					break;
				// Lowers the map zoom level by one.
				case R.id.map_iv_zoom_in:
					mMapView.getController().setZoom(
							mMapView.getZoomLevel() - 1);
					break;
				case R.id.map_iv_lukuang:
					// Flips the flag, then swaps the icon and the map's traffic layer to match it.
					isTraffic = !isTraffic ? true : false;
					map_iv_lukuang
							.setImageResource(isTraffic ? R.drawable.nav_btn_check_its_on_normal
									: R.drawable.nav_btn_check_its_off_normal);
					mMapView.setTraffic(isTraffic);
					break;
				case R.id.map_iv_hide:
					// Shows or hides the control panel and swaps the toggle button's background to
					// match.
					if (map_linearlayout.getVisibility() == View.VISIBLE) {
						map_linearlayout.setVisibility(View.GONE);
						map_iv_hide
								.setBackgroundResource(R.drawable.map_iv_open_selector);
					} else {
						map_iv_hide
								.setBackgroundResource(R.drawable.map_iv_hide_selector);
						map_linearlayout.setVisibility(View.VISIBLE);
					}
					break;
				}
			}
		};
		// 绑定事件
		map_iv_goal.setOnClickListener(mapOnClickListener);
		map_iv_mylocate.setOnClickListener(mapOnClickListener);
		map_iv_hide.setOnClickListener(mapOnClickListener);
		map_iv_routedetail.setOnClickListener(mapOnClickListener);
		map_iv_zoom_out.setOnClickListener(mapOnClickListener);
		map_iv_zoom_in.setOnClickListener(mapOnClickListener);
		map_iv_lukuang.setOnClickListener(mapOnClickListener);
	}

	/**
	 * 初始化路线图层
	 */
	private void setRouteBtnClick() {
		// These overlays are shared by clearallroute and the route callbacks in mksearch.
		transitrouteOverlay = new TransitOverlay(this, mMapView);
		walkrouteOverlay = new RouteOverlay(this, mMapView);
		driverouteOverlay = new RouteOverlay(this, mMapView);
		OnClickListener routebtnclick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchButtonProcess(v);
			}
		};
	}

	/**
	 * 设置路线规划的起终点并隐藏弹出框
	 * 
	 * @param v
	 */
	private void SearchButtonProcess(View v) {
		// The route starts at locatept and ends at the point of the marker last tapped in
		// mapoveritem; the popup is hidden afterwards.
		MKPlanNode stNode = new MKPlanNode();
		stNode.pt = locatept;

		MKPlanNode enNode = new MKPlanNode();
		enNode.pt = mapoveritem.getclickpoint();
		endplace = mapoveritem.getPlaceName();

		enNode.pt = mapoveritem.getclickpoint();
		mPopView.setVisibility(View.GONE);
	}

	/**
	 * 检索实例,包括事件监听，公交，驾车，步行，
	 */
	private void mksearch() {
		// Searches run on the shared manager, so inibaidumap must already have created and started
		// it before the init call at the end of this method.
		mapMKSearch = new MKSearch();
		poioverlay = new PoiOverlay(this, mMapView);// 搜索结果overlay
		// 创建事件监听者，用于报告结果
		mapMKSearchListener = new MKSearchListener() {
			@Override
			public void onGetAddrResult(MKAddrInfo result, int error) {
				String city = result.addressComponents.city;
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			}

			@Override
			public void onGetPoiResult(MKPoiResult result, int type, int error) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
				// Cleared first so that a failed search leaves no step texts from an earlier
				// route.
				routearray = null; // 如果路线规划失败则把已有的路线信息置null
				// 错误号可参考MKEvent中的定义
				if (error != 0 || res == null) {
					Toast.makeText(AddressMapActivity.this, "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Only one route overlay is shown at a time; older ones are removed before the new
				// one is added.
				clearallroute();
				driverouteOverlay.setData(res.getPlan(0).getRoute(0));
				// 找到驾车路线,res中包含路线相关信息
				int istep = res.getPlan(0).getRoute(0).getNumSteps();
				if (istep > 0) {
					routearray = new String[istep - 1];
					for (int i = 0; i < istep - 1; i++) {
						routearray[i] = res.getPlan(0).getRoute(0).getStep(i)
								.getContent();
					}
					distance = res.getPlan(0).getDistance();
				}
				mMapView.getOverlays().add(driverouteOverlay);
				mMapView.invalidate();
				mMapView.getController().animateTo(res.getStart().pt);
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {
				// Same flow as the driving callback, except that distance is set even when the
				// route has no steps.
				routearray = null; // 如果路线规划失败则把已有的路线信息置null
				// 错误号可参考MKEvent中的定义
				if (error != 0 || res == null) {
					Toast.makeText(AddressMapActivity.this, "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
					return;
				}
				clearallroute();
				walkrouteOverlay.setData(res.getPlan(0).getRoute(0));
				// 找到步行路线,res中包含路线相关信息
				int istep = res.getPlan(0).getRoute(0).getNumSteps();
				if (istep > 0) {
					routearray = new String[istep - 1];
					for (int i = 0; i < istep - 1; i++) {
						routearray[i] = res.getPlan(0).getRoute(0).getStep(i)
								.getContent();
					}
				}
				distance = res.getPlan(0).getDistance();
				mMapView.getOverlays().add(walkrouteOverlay);
				mMapView.invalidate();
				mMapView.getController().animateTo(res.getStart().pt);
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {
				routearray = null; // 如果路线规划失败则把已有的路线信息置null
				// 错误号可参考MKEvent中的定义
				if (error != 0 || res == null) {
					Toast.makeText(AddressMapActivity.this, "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
					return;
				}
				clearallroute();
				transitrouteOverlay.setData(res.getPlan(0));

				MKTransitRoutePlan plan = res.getPlan(0);
				// 找到公交路线,res中包含路线相关信息
				String sbegin = plan.getLine(0).getGetOnStop().name;// 起点
				int total = plan.getNumRoute() + res.getPlan(0).getNumLines();
				routearray = new String[4];
				String sroute = "从" + sbegin;
				for (int inum = 0; inum < total; inum++) {
					if (inum % 2 == 0) {
						// A zero-length first walk shortens the prefix to "从", so the boarding
						// stop name is not repeated; a positive walk replaces the prefix with the
						// walking distance.
						if ((inum / 2) == 0
								&& plan.getRoute(inum / 2).getDistance() == 0) {
							sroute = "从";
						}
						if (plan.getRoute(inum / 2).getDistance() > 0) {
							sroute = "步行约"
									+ plan.getRoute(inum / 2).getDistance()
									+ "米至";
						}
					} else {
						MKLine line = plan.getLine((inum - 1) / 2);
						// Each odd index rewrites all four entries, so with several lines the
						// array describes the last line taken.
						routearray[0] = sroute + line.getGetOnStop().name + "站";
						routearray[1]="乘坐" + line.getTitle();
						routearray[2]="经过" + line.getNumViaStops() + "站,在"
								+line.getGetOffStop().name+"站下车";
						// The final walking distance comes from the route that follows this line.
						routearray[3]="步行约"+plan.getRoute((inum-1)/2+1).getDistance()+"米到达目的地";
					}
				}
				distance = res.getPlan(0).getDistance();
				mMapView.getOverlays().add(transitrouteOverlay);
				mMapView.invalidate();
				mMapView.getController().animateTo(res.getStart().pt);
			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult result, int error) {

			}

			@Override
			public void onGetRGCShareUrlResult(String url, int error) {

			}
		};
		// 初始化Search模块，注册事件监听
		mapMKSearch.init(app.mBMapMan, mapMKSearchListener);
	}

	/**
	 * Removes all three route overlays whether or not they are shown; the marker and location
	 * layers stay.
	 */
	private void clearallroute() {
		if (walkrouteOverlay != null) {
			mMapView.getOverlays().remove(walkrouteOverlay);
		}
		if (transitrouteOverlay != null) {
			mMapView.getOverlays().remove(transitrouteOverlay);
		}
		if (driverouteOverlay != null) {
			mMapView.getOverlays().remove(driverouteOverlay);
		}
	}
	/**
	 * 生命周期
	 */
	@Override
	protected void onPause() {
		// The shared manager and the location layer are stopped while this screen is hidden and
		// restarted in onResume. Both check for null: they are created only when a network was present.
		MeYaComApplication app = (MeYaComApplication) this.getApplication();
		if (app.mBMapMan != null) {
			app.mBMapMan.stop();
		}
		if (mLocationOverlay != null) {
			mLocationOverlay.disableMyLocation();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Mirrors onPause: restarts the shared manager and location updates when they were set up.
		MeYaComApplication app = (MeYaComApplication) this.getApplication();
		if (app.mBMapMan != null) {
			app.mBMapMan.start();
		}
		if (mLocationOverlay != null) {
			mLocationOverlay.enableMyLocation();
		}
		super.onResume();
	}

	/*--------------------暂时用不到的地图方法--------------------*/
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handle the back button
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Turns the traffic layer off before the default back handling closes the screen, as
			// the back icon does.
			mMapView.setTraffic(false);
			return super.onKeyDown(keyCode, event);

		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
}
