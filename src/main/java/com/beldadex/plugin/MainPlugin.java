/*
 * Bridges calls from a Cordova web page to native Android features. execute looks up a method
 * declared in this class whose name equals the action string and whose parameters are (String,
 * CallbackContext), then invokes it by reflection with the raw argument string. Most handlers
 * parse JSON arguments if they need them, then do one of four things: start an activity, post data
 * over HTTP, read or write shared preferences, or publish over MQTT. They then report success or
 * an empty error through the callback. The application context is cached on the first execute call
 * and used by later handlers, and the MQTT client is created lazily by sendMessage and kept for
 * reuse.
 */
package com.beldadex.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.ibm.mqtt.MqttClient;
import com.ibm.mqtt.MqttException;
import com.beldadex.activity.AddressMapActivity;
import com.beldadex.activity.KQActivity;
import com.beldadex.activity.LbSActivity;
import com.beldadex.activity.MyWeiBoActivity;
import com.beldadex.activity.RemindServiceActivity;
import com.beldadex.activity.TestWebViewActivity;
import com.beldadex.alipay.AlipayActivity;
import com.beldadex.application.ApplicationActivity;
import com.beldadex.common.ActivityUtil;
import com.beldadex.common.HttpUtil;
import com.beldadex.common.MeYaComApplication;
import com.beldadex.dimencode.DimencodeActivity;
import com.beldadex.newWeather.NewsWeatherActivity;
import com.beldadex.service.MQTTService;
import com.beldadex.weather.activity.SearchCityActivity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPlugin extends CordovaPlugin {

	/**
	 * Preference keys for the three notification flags that NOTIFICATION_SWITCH writes for CARID
	 * 1, 2 and 3.
	 */
	public static final String ONE_SFTX = "ONE_SFTX";
	public static final String TWO_SFTX = "TWO_SFTX";
	public static final String THREE_SFTX = "THREE_SFTX";
	public static final String ACTION = "ACTION";
	public static final String TIMEINMILLIS = "TIMEINMILLIS";

	/**
	 * Application context, set on the first execute call; handlers that build intents or query the
	 * package manager depend on it being set.
	 */
	private Context context;

	@Override
	public boolean execute(String action, String args,
			CallbackContext callbackContext) throws JSONException {
		// Filled once; later calls reuse the same application context, which outlives the hosting
		// activity.
		if (context == null) {
			context = this.cordova.getActivity().getApplicationContext();
		}
		boolean flag = false;
		// Lookup is by exact, case-sensitive name, so the action "LBS" resolves to LBS(String,
		// CallbackContext); getDeclaredMethod finds only methods declared in this class, not
		// inherited ones.
		Class targetClass = this.getClass();
		Class params[] = new Class[2];// 定义参数
		try {
			params[0] = String.class;
			params[1] = CallbackContext.class;
			Method method = targetClass.getDeclaredMethod(action, params);// 获取方法属性
			// The handler's boolean is returned as-is; handlers call the callback themselves, so
			// execute adds nothing on this path.
			flag = (Boolean) method.invoke(this, new Object[] { args,
					callbackContext });
			return flag;
		} catch (NoSuchMethodException e) {
			// An unknown action gets an error at once and returns false.
			callbackContext.error("没有找到函数");
			return false;
		} catch (IllegalArgumentException e) {
			// Reflection failures and exceptions thrown out of a handler, which arrive wrapped in
			// InvocationTargetException, are logged and fall through to the generic error below.
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		callbackContext.error("没有找到相关内容");
		return false;
	}

	/**
	 * LBS跳转到定位
	 */
	public boolean LBS(String args, CallbackContext callbackContext) {
		boolean flag = false;
		try {
			Intent intentLBS = new Intent(context, LbSActivity.class);
			cordova.getActivity().startActivity(intentLBS);
			callbackContext.success();
			flag = true;
		} catch (Exception e) {
			callbackContext.error("");
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 提交数据到服务器并返回结果
	 */
	public boolean TIMMITE(String args, CallbackContext callbackContext) {
		boolean flag = false;
		try {
			// Every key must be present; a missing one makes getString throw JSONException, which
			// the catch turns into an empty error.
			JSONObject jsObject = new JSONObject(args);
			String json = jsObject.getString("json");
			String telDeviceId = jsObject.getString("telDeviceId");
			String cityName = jsObject.getString("cityName");
			String url = jsObject.getString("url");
			// 返回值
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			// The json value is sent as Base64 of its UTF-8 bytes; with Base64.DEFAULT the output
			// wraps long lines and ends with a newline.
			list.add(new BasicNameValuePair("json", Base64.encodeToString(json
					.toString().getBytes("UTF-8"), Base64.DEFAULT)));
			list.add(new BasicNameValuePair("telDeviceId", telDeviceId));
			// The literal "00" means no city, so the cityName field is left out and the request
			// carries two fields instead of three.
			if (!cityName.equals("00"))
				list.add(new BasicNameValuePair("cityName", cityName));
			// url is a path appended to HttpUtil.BASE_URL, and whatever postClientData returns is
			// passed straight to the page as the success payload.
			String info = HttpUtil.postClientData(list, HttpUtil.BASE_URL
					+ url);
			callbackContext.success(info);
			flag = true;
		} catch (Exception e) {
			callbackContext.error("");
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 天气
	 */

	public boolean WEATHER(String args, CallbackContext callbackContext) {
		boolean flag = false;
		try {
			SharedPreferences preferences = MeYaComApplication.sharePreferences;
			// An empty stored city, which is also the default when CITY was never saved, sends the
			// user to city search; otherwise the forecast screen opens with the city as an extra.
			String city = preferences.getString("CITY", "");
			Intent intent = null;
			if (city == null || city.equals("")) {
				intent = new Intent(context, SearchCityActivity.class);
				cordova.getActivity().startActivity(intent);
			} else {
				intent = new Intent(context, NewsWeatherActivity.class);
				intent.putExtra("city", city);
				cordova.getActivity().startActivity(intent);
			}
			callbackContext.success();
			return true;
		} catch (Exception e) {
			callbackContext.error("");
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 应用
	 */
	public boolean APPLICATION(String args, CallbackContext callbackContext) {
		boolean flag = false;
		try {
			Intent intent = new Intent(context, ApplicationActivity.class);
			cordova.getActivity().startActivity(intent);
			callbackContext.success();
			flag = true;
		} catch (Exception e) {
			callbackContext.error("");
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 实时路况
	 */
	public boolean TRAFFIC(String args, CallbackContext callbackContext) {
		boolean flag = false;
		try {
			Intent mapActivity = new Intent(context, AddressMapActivity.class);
			// Coordinates are read as ints with 0 as default, so a never-stored location passes 0
			// for each.
			int Longitude = MeYaComApplication.sharePreferences.getInt(
					"Longitude", 0);
			int Latitude = MeYaComApplication.sharePreferences.getInt(
					"Latitude", 0);
			mapActivity.putExtra("Longitude", Longitude);
			mapActivity.putExtra("Latitude", Latitude);
			mapActivity.putExtra("gsonresult", "");
			mapActivity.putExtra("AllOrSingle", "-1");
			mapActivity.putExtra("funcname", "实时路况");
			mapActivity.putExtra("source", "baidu");
			mapActivity.putExtra("clickValue", "00");
			cordova.getActivity().startActivity(mapActivity);
			callbackContext.success();
			flag = true;
		} catch (Exception e) {
			callbackContext.error("");
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * KQ支付接口
	 */
	public boolean KQ(String args, CallbackContext callbackContext) {
		// Starts true and is cleared only in the catch, so it is true exactly when the activity
		// was started.
		boolean flag = true;
		try {
			JSONObject jsObject = new JSONObject(args);
			Intent intent = new Intent(context, KQActivity.class);
			Bundle bundle = new Bundle();
			// All six order fields must be in args; getString also accepts numbers and passes them
			// on in text form.
			bundle.putString("productName", jsObject.getString("productName"));
			bundle.putString("price", jsObject.getString("price"));
			bundle.putString("number", jsObject.getString("number"));
			bundle.putString("allPrice", jsObject.getString("allPrice"));
			bundle.putString("orderId", jsObject.getString("orderId"));
			bundle.putString("orderIds", jsObject.getString("orderIds"));
			intent.putExtras(bundle);
			cordova.getActivity().startActivity(intent);
			callbackContext.success();
		} catch (Exception e) {
			flag = false;
			callbackContext.error("");
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 用系统浏览器打开链接
	 */
	public boolean appURl(String args, CallbackContext callbackContext) {
		boolean flag = false;
		try {
			JSONObject jsObject = new JSONObject(args);
			String urlString = jsObject.getString("url");
			// If no installed app can handle the URI, startActivity throws
			// ActivityNotFoundException and the page gets an empty error.
			Uri uri = Uri.parse(urlString);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			cordova.getActivity().startActivity(it);
			callbackContext.success();
			flag = true;
		} catch (Exception e) {
			callbackContext.error("");
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 提醒
	 */
	public boolean REMIND(String args, CallbackContext callbackContext) {
		boolean flag = false;
		try {
			Intent intent = new Intent(context, RemindServiceActivity.class);
			cordova.getActivity().startActivity(intent);
			callbackContext.success();
			flag = true;
		} catch (Exception e) {
			callbackContext.error("");
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 二维码扫描
	 */

	public boolean QR_CODE(String args, CallbackContext callbackContext) {
		boolean flag = false;
		try {
			Intent intent = new Intent(context, DimencodeActivity.class);
			cordova.getActivity().startActivity(intent);
			callbackContext.success();
			flag = true;
		} catch (Exception e) {
			callbackContext.error("");
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 打开网页
	 */

	public boolean MINISTE(String args, CallbackContext callbackContext) {
		boolean flag = false;
		try {
			JSONObject jsObject = new JSONObject(args);
			Intent intent = new Intent(context, TestWebViewActivity.class);
			Bundle bundle = new Bundle();
			// Only urlType is forwarded to the web view screen.
			bundle.putString("urlType", jsObject.getString("urlType"));
			intent.putExtras(bundle);
			cordova.getActivity().startActivity(intent);
			callbackContext.success();
			flag = true;
		} catch (Exception e) {
			callbackContext.error("");
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 生成二维码
	 */
	public boolean CREATE_QR_CODE(String args, CallbackContext callbackContext) {
		boolean flag = false;
		try {
			// The encoded text is fixed here, and args is ignored.
			String url = "www.vendor.example";// 默认网址
			Bitmap bitmap = DimencodeActivity.createImage(url);
			// The bitmap is first written to a cache file; saveInSdCard then gets that cache path
			// and a file name made of the text plus .jpg, and its returned path goes to the page.
			String cachePath = ActivityUtil.saveJPGE_After(bitmap);
			String path = ActivityUtil.saveInSdCard(cachePath, url + ".jpg");
			callbackContext.success(path);
			flag = true;
		} catch (Exception e) {
			callbackContext.error("");
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/**
	 * 开启微博
	 */
	public boolean SNS(String args, CallbackContext callbackContext) {
		boolean flag = false;
		try {
			Intent intent = new Intent(context, MyWeiBoActivity.class);
			cordova.getActivity().startActivity(intent);
			callbackContext.success();
			flag = true;
		} catch (Exception e) {
			callbackContext.error("");
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 更新apk
	 */

	public boolean UPGRADE_ANDROID(String args, CallbackContext callbackContext) {
		boolean flag = false;
		try {
			JSONObject object = new JSONObject(args);
			String url = object.getString("url");
			String id = object.getString("id");
			String name = object.getString("name");
			// id must be a decimal integer string; otherwise parseInt throws NumberFormatException
			// and the page gets an empty error.
			ActivityUtil.upgrade_android(context, url, Integer.parseInt(id),
					name);
			callbackContext.success();
			flag = true;
		} catch (Exception e) {
			callbackContext.error("");
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 版本号
	 */

	public boolean GETVAPPERSIONANDPLACE(String args,
			CallbackContext callbackContext) {
		boolean flag = false;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			String version = info.versionName;
			// The result is versionName, the separator @$@, then a fixed code; for versionName 1.2
			// the page receives "1.2@$@" followed by that code.
			callbackContext.success(version + "@$@COO130513000005");
			flag = true;
		} catch (Exception e) {
			callbackContext.error("");
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 获取城市
	 */
	public boolean GETPROVINCECITY(String args, CallbackContext callbackContext) {
		boolean flag = false;
		try {
			// Falls back to Shanghai when no CITY has been stored, while WEATHER uses an empty
			// default for the same key.
			callbackContext.success(MeYaComApplication.sharePreferences
					.getString("CITY", "上海市"));
			flag = true;
		} catch (Exception e) {
			callbackContext.error("");
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 推送
	 */
	public boolean PUSH(String args, CallbackContext callbackContext) {
		boolean flag = false;
		try {
			// args is published unchanged as the message text; an MqttException from connect or
			// publish is caught here and becomes an empty error.
			sendMessage(args);
			callbackContext.success();
			flag = true;
		} catch (Exception e) {
			callbackContext.error("");
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Stores isTx under the key for CARID 1, 2 or 3; any other CARID writes nothing but still
	 * commits and reports success.
	 */
	public boolean NOTIFICATION_SWITCH(String args,
			CallbackContext callbackContext) {
		try {
			JSONObject object = new JSONObject(args);
			int carId = object.getInt("CARID");
			boolean flag = object.getBoolean("isTx");
			SharedPreferences preferences = MeYaComApplication.sharePreferences;
			SharedPreferences.Editor editor = preferences.edit();

			switch (carId) {
			case 1:
				editor.putBoolean(ONE_SFTX, flag);
				break;
			case 2:
				editor.putBoolean(TWO_SFTX, flag);
				break;
			case 3:
				editor.putBoolean(THREE_SFTX, flag);
				break;
			}
			// commit writes synchronously, so the flag is saved before success reaches the page.
			editor.commit();
			callbackContext.success("设置成功");
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Starts the payment screen with four order fields from args, each required; a missing one
	 * yields an empty error.
	 */
	public boolean alipay(String args, CallbackContext callbackContext) {
		boolean flag = false;
		try {
			JSONObject jsObject = new JSONObject(args);
			Intent intent = new Intent(context, AlipayActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("outTradeNo", jsObject.getString("outTradeNo"));
			bundle.putString("subject", jsObject.getString("subject"));
			bundle.putString("body", jsObject.getString("body"));
			bundle.putString("totalFee", jsObject.getString("totalFee"));
			intent.putExtras(bundle);
			cordova.getActivity().startActivity(intent);
			callbackContext.success();
			flag = true;
		} catch (Exception e) {
			callbackContext.error("");
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Shared MQTT connection, created by connect on first use or after it drops, and reused by
	 * later sendMessage calls.
	 */
	private MqttClient mqttClient;

	/**
	 * 推送消息到mqtt服务器中
	 * 
	 * @param messageString
	 * @throws MqttException
	 */
	public void sendMessage(String messageString) throws MqttException {
		try {
			// Reconnects when no client exists or the last connection is down; connect replaces
			// the field with a new client.
			if (mqttClient == null || !mqttClient.isConnected()) {
				connect();
			}
			byte[] message = new byte[messageString.length()];
			try {
				// The text is encoded as GB2312 before publishing; characters that charset cannot
				// map become the encoder's replacement byte.
				message = messageString.getBytes("gb2312");
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}
			// The publish topic is read from the same preferences and key that connect subscribes
			// to.
			String topic_recieve = cordova.getActivity()
					.getSharedPreferences(MQTTService.APP_ID, Context.MODE_PRIVATE)
					.getString("topic", "");
			// QoS 0 and not retained: the broker delivers the message at most once and does not
			// keep it for later subscribers.
			mqttClient.publish(topic_recieve, message, 0, false);
		} catch (MqttException e) {
			// Logged and rethrown so that PUSH can report the failure to the page.
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 连接到mqtt服务器
	 * 
	 * @throws MqttException
	 */
	private void connect() throws MqttException {
		SharedPreferences settings = cordova.getActivity()
				.getSharedPreferences(MQTTService.APP_ID, Context.MODE_PRIVATE);
		// Broker host and topic come from the preferences named by MQTTService.APP_ID, and both
		// default to empty.
		String broker = settings.getString("broker", "");
		String topic_recieve = settings.getString("topic", "");
		String brokerUrl = "tcp://" + broker + "@1883";
		mqttClient = new MqttClient(brokerUrl, null);

		int keepalive = 30;
		// Connects with client id "android", clean session set and a 30-second keep-alive.
		mqttClient.connect("android", true, (short) keepalive);

		String[] topic = { topic_recieve };
		// Subscribes to the single stored topic using the QoS values from MQTTService.
		mqttClient.subscribe(topic, MQTTService.qualitiesOfService);
	}
}
