/*
 * Drives MQTTService against the local mosquitto broker. Each test starts the service, waits for
 * its thread named MQTTservice to end, then publishes on mia_push from a separate client and
 * checks the notification, the ping alarm or reconnection. Because the service works on its own
 * threads, most checks poll through await instead of asserting at once. The ping alarm's trigger
 * time also shows when a message or ping was handled, even if nothing is shown. setUp fixes the
 * device id and background data setting; tearDown destroys the service and resets the static
 * broker address.
 */
package com.beldadex.service;

import static com.beldadex.PageBridge.await;
import static com.beldadex.service.MqttTestBroker.done;
import static com.beldadex.service.MqttTestBroker.publish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beldadex.R;
import com.beldadex.activity.PushDataDisplayActivity;
import com.beldadex.common.HttpUtil;

import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class MQTTServiceTest {
	/**
	 * Stored as the device's ANDROID_ID in setUp. The reconnect test connects extra clients under
	 * this same id to displace the service's session.
	 */
	private static final String DEVICE_ID = "a1b2c3d4e5f60718";
	private Application app;
	private ConnectivityManager cm;
	private NotificationManager nm;
	private ServiceController<MQTTService> service;
	private MqttClient publisher;

	@Before
	public void setUp() throws Exception {
		MqttTestBroker.ensure();
		HttpUtil.MQTT_URL = MqttTestBroker.HOST;
		app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
		cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Android 4.0 and later always report background data as allowed
		shadowOf(cm).setBackgroundDataSetting(true);
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Given no topics, so it subscribes to nothing and its queue stays empty. It only sends
		// test messages.
		publisher = MqttTestBroker.client("mqttServiceTestPub", new LinkedBlockingQueue<String>());
	}

	@After
	public void tearDown() throws Exception {
		// service is still null if a test failed before start, so destroy is guarded.
		if (service != null)
			service.destroy();
		publisher.disconnect();
		publisher.close();
		HttpUtil.MQTT_URL = MqttTestBroker.HOST;
	}

	/** Starts the service as MainActivity does and waits for its start thread. */
	private void start() throws Exception {
		service = Robolectric.buildService(MQTTService.class, new Intent(app, MQTTService.class)).create().startCommand(0, 1);
		// startCommand returns before the connection exists. await polls until no live thread is
		// named MQTTservice, meaning the start work has finished.
		await(() -> done("MQTTservice"));
	}

	/**
	 * Finds the alarm whose PendingIntent carries MQTT_PING_ACTION, or null. Callers read
	 * triggerAtTime from the result directly, so they rely on the service having scheduled one.
	 */
	private ScheduledAlarm pingAlarm() {
		for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (MQTTService.MQTT_PING_ACTION.equals(shadowOf(a.operation).getSavedIntent().getAction()))
				return a;
		return null;
	}

	private View contentView(Notification n) {
		// Inflates the notification's RemoteViews into a throwaway parent so its views can be
		// looked up and clicked.
		return n.contentView.apply(app, new FrameLayout(app));
	}

	private String shown() {
		Notification n = shadowOf(nm).getNotification(MQTTService.MQTT_NOTIFICATION_ID);
		// Text of the mqtt_content view in the notification under MQTT_NOTIFICATION_ID, or null
		// when that notification is not posted.
		return n == null ? null : ((TextView) contentView(n).findViewById(R.id.mqtt_content)).getText().toString();
	}

	/** Publishes text and waits until the service has handled it (each message moves the ping on). */
	private void publishAndWaitHandled(String text) throws Exception {
		long before = pingAlarm().triggerAtTime;
		// The pause makes a reschedule after handling get a strictly later trigger time. Without
		// it, a reschedule within the same millisecond would leave triggerAtTime equal and the
		// await would never succeed.
		Thread.sleep(5);
		publish(publisher, "mia_push", text);
		await(() -> pingAlarm().triggerAtTime > before);
	}

	@Test
	public void pushedMessageIsNotifiedAndItsTapShowsItAsHtml() throws Exception {
		long now = System.currentTimeMillis();
		start();
		SharedPreferences settings = app.getSharedPreferences(MQTTService.APP_ID, Context.MODE_PRIVATE);
		assertEquals("127.0.0.1", settings.getString(MQTTService.BROKER, null));
		assertEquals("mia_push", settings.getString(MQTTService.TOPIC, null));
		long delay = pingAlarm().triggerAtTime - now;
		// The first ping must fall 1200 to 1260 seconds after now. For example, if start took 2 s
		// and the ping is set 1200 s after that, the delay is about 1202 s and passes.
		assertTrue(delay >= 1200 * 1000 && delay < 1260 * 1000);

		publish(publisher, "mia_push", "<b>年检</b>提醒：周五到期");
		await(() -> shown() != null);
		// The <b> tag is stripped from the notification text. The display screen keeps it as one
		// bold span over 年检, characters 0 to 2.
		assertEquals("年检提醒：周五到期", shown());
		Notification n = shadowOf(nm).getNotification(MQTTService.MQTT_NOTIFICATION_ID);
		assertEquals("太平推送:年检提醒：周五到期", n.tickerText.toString());
		// FLAG_NO_CLEAR keeps the notification through a clear-all. In these tests it goes away
		// through the mqtt_clean button or by opening the display screen.
		assertTrue((n.flags & Notification.FLAG_NO_CLEAR) != 0);

		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		PushDataDisplayActivity screen = Robolectric.buildActivity(PushDataDisplayActivity.class, tap).setup().get();
		TextView content = (TextView) screen.findViewById(R.id.pushContent);
		assertEquals("年检提醒：周五到期", content.getText().toString());
		assertEquals(1, ((Spanned) content.getText()).getSpans(0, 2, StyleSpan.class).length);
		assertEquals("推送消息", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		// Opening the display screen from the tap has cancelled the notification.
		assertNull(shadowOf(nm).getNotification(MQTTService.MQTT_NOTIFICATION_ID));
	}

	@Test
	public void cleanButtonClearsAndRepeatedTextIsShownOnceUntilAnEmptyMessage() throws Exception {
		start();
		publish(publisher, "mia_push", "限行：尾号4和9");
		await(() -> shown() != null);
		// Clicking mqtt_clean in the inflated view fires its pending action. The await below
		// confirms the notification is removed.
		contentView(shadowOf(nm).getNotification(MQTTService.MQTT_NOTIFICATION_ID)).findViewById(R.id.mqtt_clean).performClick();
		await(() -> shown() == null);

		// The same text after a clean is handled, since the ping moves on, but not shown. An empty
		// message is not shown either, yet after it the same text is shown again.
		publishAndWaitHandled("限行：尾号4和9");
		assertNull(shown());
		publishAndWaitHandled("");
		assertNull(shown());
		publish(publisher, "mia_push", "限行：尾号4和9");
		await(() -> "限行：尾号4和9".equals(shown()));
	}

	@Test
	public void lostConnectionReconnectsOnlyWhileOnline() throws Exception {
		start();
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The device is offline while the connection is lost, so the service should not reconnect
		// by itself.
		shadowOf(cm).setActiveNetworkInfo(null);
		// a second client with the device's id makes the broker drop the service's connection
		MqttClient other = new MqttClient(MqttTestBroker.URI, DEVICE_ID, new MemoryPersistence());
		MqttConnectOptions keepSession = new MqttConnectOptions();
		keepSession.setCleanSession(false);
		other.connect(keepSession);
		// connectionLost holds a wake lock while it runs
		await(() -> ShadowPowerManager.getLatestWakeLock() != null && !ShadowPowerManager.getLatestWakeLock().isHeld());
		// The extra client still holding the id shows the service did not take it back while
		// offline.
		assertTrue(other.isConnected());

		shadowOf(cm).setActiveNetworkInfo(network);
		// Restoring the network and sending CONNECTIVITY_ACTION brings the service back, which
		// knocks the extra client off.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		await(() -> !other.isConnected());
		other.close();
		publish(publisher, "mia_push", "重新连接后的消息");
		await(() -> "重新连接后的消息".equals(shown()));

		// online, a lost connection is taken up again at once
		MqttClient third = new MqttClient(MqttTestBroker.URI, DEVICE_ID, new MemoryPersistence());
		// Still online this time, so no broadcast is sent. The service's own reconnect is what
		// drops the third client.
		third.connect(keepSession);
		await(() -> !third.isConnected());
		third.close();
		publish(publisher, "mia_push", "再次连接后的消息");
		await(() -> "再次连接后的消息".equals(shown()));
	}

	@Test
	public void backgroundDataBackOnReconnectsOffTheMainThread() throws Exception {
		start();
		Intent changed = new Intent(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED);
		shadowOf(cm).setBackgroundDataSetting(false);
		app.sendBroadcast(changed);
		// Lets the receiver handle the "off" broadcast before background data is turned back on.
		ShadowLooper.idleMainLooper();
		shadowOf(cm).setBackgroundDataSetting(true);
		// while the main thread holds the service, the reconnect must wait on a thread of its own
		synchronized (service.get()) {
			app.sendBroadcast(changed);
			ShadowLooper.idleMainLooper();
			// A live MQTTservice thread here shows the broadcast handed the reconnect to a
			// separate thread instead of running it in the receiver on this thread.
			assertFalse(done("MQTTservice"));
		}
		await(() -> done("MQTTservice"));
		publish(publisher, "mia_push", "后台数据恢复后的消息");
		await(() -> "后台数据恢复后的消息".equals(shown()));
	}

	@Test
	public void noBrokerReachableKeepsPingingAndPostsNothing() throws Exception {
		// Names under .invalid never resolve, so every connect attempt fails.
		HttpUtil.MQTT_URL = "mqtt.invalid";
		start();
		ScheduledAlarm ping = pingAlarm();
		assertNotNull(ping);
		assertNull(shown());

		// The pause gives the rescheduled ping a later trigger time than the one captured.
		Thread.sleep(5);
		// Sending the alarm's PendingIntent makes the service ping now. The await then needs that
		// attempt finished and the next ping scheduled later.
		ping.operation.send();
		await(() -> done("MQTTservice") && pingAlarm().triggerAtTime > ping.triggerAtTime);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}
}
