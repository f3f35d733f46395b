/*
 * Offers nearby search from a service screen. Tapping txtvmap while the network is up opens
 * AddressMapActivity on the stored location. textviewclick opens MainMapActivity with the tapped
 * text as the search key and records a Flow entry through FlowService. onCreate must create
 * service and format before either click can run.
 */
package com.beldadex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.beldadex.R;
import com.beldadex.bean.Flow;
import com.beldadex.common.HttpUtil;
import com.beldadex.common.MeYaComApplication;
import com.beldadex.common.TopBarFunc;
import com.beldadex.service.FlowService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LbSActivity  extends BaseActivity{
	/**
	 * Extra key under which the tapped text reaches MainMapActivity.
	 */
	public static final String SEARCH_KEY = "SEARCH_KEY";
	private GeoPoint myPt;
	private TextView iv_map;
	private FlowService service;
	private SimpleDateFormat format;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lbs_layout);	
		TopBarFunc topbar = new TopBarFunc(this, "周边搜索",null);	
		service = new FlowService(this);
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		findViewById();
	}
	public void findViewById() {
		iv_map = (TextView)findViewById(R.id.txtvmap);
		iv_map.setVisibility(View.VISIBLE);
		iv_map.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (HttpUtil.haveInternet(context)) {
					openMapActivity("-1");
				} else {
					Toast.makeText(context, "您的网络出错啦", Toast.LENGTH_SHORT)
							.show();
				}				
			
			}
		});
		
	}
	/**
	 * Casts the clicked view to TextView, so it must only be attached to TextViews; the map search
	 * starts before the visit is logged.
	 */
	public void textviewclick(View view)
	{
		 TextView tv = (TextView)view;
		 Intent intent = new Intent(this,MainMapActivity.class);
		 intent.putExtra(SEARCH_KEY, tv.getText().toString());
		 startActivity(intent);
		 Flow flow = new Flow();
		 String time = format.format(new Date());
		 flow.setChannel1("服务中心");
		 flow.setChannel2("周边搜索");
		 flow.setEventTime(time);
		 // Each tap inserts one Flow row stamped with the current time in yyyy-MM-dd HH:mm:ss
		 // form.
		 service.insert(flow);
	}
	/**
	 * Shows a cancellable spinner, then builds and starts the map intent on a new thread, which
	 * also dismisses the spinner.
	 */
	private void openMapActivity(final String AllOrSingle) {
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("地图加载中，请稍后.....");
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.show();
		Thread OpenMapthread = new Thread() {
			@Override
			public void run() {
				Intent intent = new Intent(context, AddressMapActivity.class);
				// sharePreferences中取经纬度
				int Longitude = MeYaComApplication.sharePreferences.getInt("Longitude",0);
				int Latitude = MeYaComApplication.sharePreferences.getInt("Latitude", 0);
				intent.putExtra("Longitude", Longitude);
				intent.putExtra("Latitude", Latitude);
				intent.putExtra("gsonresult", "");
				intent.putExtra("AllOrSingle", AllOrSingle);
				intent.putExtra("funcname", "当前位置");
				intent.putExtra("source", "baidu");
				dialog.dismiss();
				startActivity(intent);
			}
		};
		OpenMapthread.start();
	}
	

}
