/*
 * Android Service that holds one MQTT client from the IBM mqtt library. onCreate starts a
 * background thread that connects, subscribes to four topics and publishes a retained keepalive.
 * Bound clients get the service through MyBind and call sendMessage to publish to "eleven" plus a
 * client id. Messages arriving from the broker reach SimpleCallbackHandler, which posts a
 * notification. connect, sendMessage and the disconnect thread in onDestroy all lock the service
 * instance, so they never run over mqttClient at the same time.
 */
package com.beldadex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ibm.mqtt.IMqttClient;
import com.ibm.mqtt.MqttClient;
import com.ibm.mqtt.MqttException;
import com.ibm.mqtt.MqttPersistenceException;
import com.ibm.mqtt.MqttSimpleCallback;
import com.beldadex.R;
import com.beldadex.activity.MyWeiBoActivity;

import java.util.logging.Logger;

/**
 * MQTT 推送服务
 */
public class PushService extends Service {

	/**
	 * Returns the service field set in onCreate; onBind hands this binder to every client.
	 */
	public class MyBind extends Binder {
		public PushService getPushService() {
			return service;
		}
	}

	private static final String CLIENT_ID = "eleven5"; // 客户机ID
	public static String CONNECTION_STRING = "tcp://10.1.1.53@1883"; // 连接字符串, a setting: runs and tests point it at their broker

	/**
	 * 60 * 20 = 1200 seconds, which fits in a short and is passed to connect as the keepalive
	 * interval.
	 */
	private static final short KEEP_ALIVE = 60 * 20;// 心跳间隔 秒
	private static final boolean CLEAN_START = true; // 如果是true，服务器端就不会存储发送失败的信息
	private IMqttClient mqttClient;

	/**
	 * Paired by index with QOS_VALUES, so both arrays must keep the same length and order.
	 */
	private static final String[] TOPICS = { "push",
			"Test/TestTopics/Topic2", "Test/TestTopics/Topic3",
			"client/keepalive" };
	/**
	 * Gives "push" QoS 0, Topic2 QoS 0, Topic3 QoS 2 and "client/keepalive" QoS 0.
	 */
	private static final int[] QOS_VALUES = { 0, 0, 2, 0 };
	private PushService service;
	private MyBind myBind;

	private Logger logger;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("onCreate()", "onCreate()");
		myBind = new MyBind();
		// Set before the connect thread starts so getPushService returns this instance as soon as
		// a client binds.
		service = this;
		// connect does network I/O, which Android does not allow on the main thread, so it runs on
		// its own thread.
		new Thread(new Runnable() {
			public void run() {
				connect();
			}
		}).start();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("onStartCommand()", "onStartCommand()");
		// Keeps the default start mode chosen by Service.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.i("onBind()", "onBind()");
		return myBind;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// disconnect is network I/O as well, so it runs on its own thread, after any connect
		new Thread(new Runnable() {
			public void run() {
				// Uses the same monitor as the synchronized methods, so disconnect waits for a
				// running connect or sendMessage to finish.
				synchronized (PushService.this) {
					try {
						if (mqttClient != null) {
							mqttClient.disconnect();
						}
					} catch (MqttPersistenceException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * 发送消息
	 * 
	 * @param clientId
	 *            客户机ID
	 * @param message
	 *            发送的消息
	 */
	public synchronized void sendMessage(String clientId, String message) {
		// 发送
		try {
			logger = Logger.getLogger("eleven");
			// Reconnects lazily when no client exists yet or the broker dropped it; calling
			// connect here does not deadlock because Java locks are reentrant and this thread
			// already holds the monitor.
			if (mqttClient == null || !mqttClient.isConnected()) {
				connect();
			}
			logger.info("send message to "+clientId+", message is " + message);
			// The topic is built from the id, e.g. clientId "42" publishes to "eleven42", with QoS
			// 0 and no retain flag.
			mqttClient.publish("eleven" + clientId, message.getBytes(), 0, false);
		} catch (MqttException e) {
			// Unlike connect, the toast is made directly, so it can be shown only when the caller
			// runs on a thread with a Looper, such as the main thread.
			Toast.makeText(getApplicationContext(), "连接失败",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * 连接服务器
	 */
	private synchronized void connect() {
		try {
			// Each call builds a new client object and replaces the one held before.
			mqttClient = MqttClient.createMqttClient(CONNECTION_STRING, null);
			// The handler is registered before connecting so that messages arriving right after
			// subscribe already have somewhere to go.
			mqttClient.registerSimpleHandler(new SimpleCallbackHandler());
			// Connects as "eleven5" with the clean-start argument false and a keepalive of 1200
			// seconds.
			mqttClient.connect(CLIENT_ID, false, KEEP_ALIVE);
			System.out.println("连接成功------------------");

			// Subscribes only after connect has returned.
			mqttClient.subscribe(TOPICS, QOS_VALUES);
			// 向 push 主题发布一条保留的 keepalive 消息
			mqttClient.publish("push",
					"keepalive".getBytes(), QOS_VALUES[0], true);
		} catch (MqttException e) {
			System.out.println("连接失败------------------");
			// connect also runs on its own thread, where a toast cannot be made: show it on the main one
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
			Toast.makeText(getApplicationContext(), "连接失败",
					Toast.LENGTH_SHORT).show();
				}
			});
			e.printStackTrace();
		}
	}

	private String result;

	public String returnResult() {
		return result;
	}

	class SimpleCallbackHandler implements MqttSimpleCallback {
		/**
		 * Only prints a message; the next sendMessage reconnects because isConnected then returns
		 * false.
		 */
		public void connectionLost() throws Exception {
			System.out.println("客户机和broker已经断开");
		}

		/**
		 * Decodes the payload as GB2312 for the notification text, the custom view and the log
		 * output.
		 */
		public void publishArrived(String topicName, byte[] payload, int Qos,
				boolean retained) throws Exception {
			NotificationManager nm = (NotificationManager) getApplicationContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification n = new Notification(
					android.R.drawable.ic_notification_overlay,
					"push notification", System.currentTimeMillis());
			// 设置它的contentView属性为RemoteView
			RemoteViews remoteViews = new RemoteViews(getPackageName(),
					R.layout.mqtt_layout);

			// 点击后自动清除，并作为正在进行的事件显示
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			// With both flags set, the notification is shown as ongoing and is cleared when the
			// user taps it.
			n.flags |= Notification.FLAG_ONGOING_EVENT;
			// 添加默认声音和指示灯
			n.defaults |= Notification.DEFAULT_SOUND;
			n.defaults |= Notification.DEFAULT_LIGHTS;

			Intent intent = new Intent(getApplicationContext(), MyWeiBoActivity.class);
			// Request code 0 and flags 0, so repeated calls reuse one PendingIntent that opens
			// MyWeiBoActivity.
			PendingIntent pIntent = PendingIntent.getActivity(
					getApplicationContext(), 0, intent, 0);
			n.setLatestEventInfo(getApplicationContext(), topicName, new String(
					payload, "GB2312"), pIntent);
			// Replaces the default layout set by setLatestEventInfo with mqtt_layout, which shows
			// the payload in R.id.xiaoxi.
			n.contentView = remoteViews;
			remoteViews.setTextViewText(R.id.xiaoxi, new String(
					payload, "GB2312"));
			// The fixed id 0 makes each new message replace the previous notification instead of
			// adding another.
			nm.notify(0, n);
			System.out.println("订阅主题: " + topicName);
			System.out.println("消息数据: " + new String(payload, "GB2312"));
			System.out.println("消息级别(0,1,2): " + Qos);
			System.out
					.println("是否是实时发送的消息(false=实时，true=服务器上保留的最后消息): "
							+ retained);
		}
	}
}
