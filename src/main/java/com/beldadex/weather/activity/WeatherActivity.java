/*
 * Fetches a weather forecast over the network and shows the city name, a current-temperature
 * suffix and a list of days. onCreate picks the request URL from the intent, then runs MessageTask
 * once. That task shows a cancellable progress dialog, downloads the body on a background thread,
 * and parses the JSON with Gson into entity, Result and Weather beans on the UI thread. The
 * reply's error code decides between filling the list, showing a toast, or opening
 * SearchCityActivity. The static context must hold this activity before the dialog or toasts are
 * used.
 */
package com.beldadex.weather.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.beldadex.R;
import com.beldadex.activity.BaseActivity;
import com.beldadex.common.TopBarFunc;
import com.beldadex.weather.bean.Result;
import com.beldadex.weather.bean.Weather;
import com.beldadex.weather.bean.entity;
import com.beldadex.weather.util.WebAccessTools;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class WeatherActivity extends BaseActivity {

	private ListView listview;
	private String cityName = "", subTemp = "", city = "";
	private TextView tv_city;
	private TextView tv_change;
	private List<Weather> weathers;
	private MessageTask task;
	private DateBaseAdapter adapter;
	private TopBarFunc topBarFunc;
	private String info;
	/**
	 * Static so that the static showInfoProgressDialog can build dialogs; it is assigned in
	 * onCreate.
	 */
	public static Context context;
	private ProgressDialog pressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weather);
		this.findViewById();
		this.task = new MessageTask();
		this.setListener();
		topBarFunc=new TopBarFunc(this,"天气预报",null);
		topBarFunc.setTopBarColor(R.color.green);
		Intent intent = getIntent();
		info = intent.getStringExtra("info");
		city = intent.getStringExtra("city");
		// A non-empty city extra overrides the info extra by building the query URL from the city
		// name.
		if (city != null && !city.equals("")) {
			info = "http://api.map.baidu.com/telematics/v3/weather?location="
					+ city + "&output=json&ak=YOUR_BAIDU_AK";
		}
		// This is set before execute because execute runs onPreExecute synchronously on this
		// thread, and that method builds the dialog from context.
		context = this;
		
		task.execute();
	}

	public void findViewById() {
		listview = (ListView) findViewById(R.id.listview);
		tv_city = (TextView) findViewById(R.id.city);
		tv_change=(TextView)findViewById(R.id.change);
	}

	public void setListener() {
		tv_change.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(WeatherActivity.this,SearchCityActivity.class);
				startActivity(intent);
			}
		});
	}

	class MessageTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			if (pressDialog == null)
				pressDialog = showInfoProgressDialog("正在请求数据，请稍候");
			
			// Backing out of the dialog cancels the download task.
			pressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					task.cancel(true);
				}
			});
			pressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Without an active, connected network no request is made, and the null result leads
			// to the no-network toast.
			if (getNetWork()) {
				return new WebAccessTools().getWebContent(info);
			} else
				return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (pressDialog != null) {
				pressDialog.dismiss();
			}

			if (result != null) {
				Gson gson = new Gson();
				entity ent = gson.fromJson(result, entity.class);

				// Error "0" means success; "-6" shows a retry toast, and any other code sends the
				// user to the city search with an error message.
				if (ent.getError().equals("0")) {
					List<Result> rstList = ent.getResults();

					Result result1 = rstList.get(0);
					weathers = result1.getWeather_data();
					// subTemp ends as the first day's date text from index 7 onward, or a fixed
					// text when that string has 7 or fewer characters; it is shown after "(" in
					// the city label.
					for (int i = 0; i < weathers.size(); i++) {
						String date = weathers.get(0).getDate();
						if (date.length() > 7) {
							subTemp = date.substring(7, date.length());
						} else
							subTemp = "无实时温度)";
					}
					cityName = result1.getCurrentCity();

					tv_city.setText(cityName + "(" + subTemp);
					adapter = new DateBaseAdapter(WeatherActivity.this, weathers);
					listview.setAdapter(adapter);
				} else {
					if (ent.getError().equals("-6")) {
						Toast.makeText(context, "获取天气信息失败，请稍候再试",
								Toast.LENGTH_SHORT).show();
					} else {
						Intent i = new Intent(WeatherActivity.this,
								SearchCityActivity.class);
						i.putExtra("error", "输入的城市名称有误或无可利用的天气数据，请重新输入！");
						startActivity(i);
						
					}
				}
			} else {
				Toast.makeText(context, "网络未连接，请检查", Toast.LENGTH_SHORT).show();

			}
		}

		@Override
		protected void onCancelled() {
			if (task != null) {
				task.cancel(true);
			}
			task = null;
		}
	}

	private boolean getNetWork() {
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		return (info != null && info.isConnected()); // 网络可用
	}

	public static ProgressDialog showInfoProgressDialog(String Msg) {
		ProgressDialog mdialog;
		mdialog = new ProgressDialog(context);
		mdialog.setMessage(Msg);
		mdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mdialog.setIndeterminate(true);
		mdialog.setCancelable(true);
		return mdialog;
	}

}
