/*
 * Tests PushService, which reaches the broker through the static CONNECTION_STRING, given here as
 * host and port joined by '@'. The first test creates and binds it, checks the retained keepalive
 * on push, sends through the binder, and checks the notification for a message on another topic,
 * then checks destroy ends the client's receive thread. The second points it at an unreachable
 * host and counts the failure toasts.
 */
package com.beldadex.service;

import static com.beldadex.PageBridge.await;
import static com.beldadex.service.MqttTestBroker.publish;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beldadex.R;
import com.beldadex.activity.MyWeiBoActivity;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

	/**
	 * Reads the xiaoxi text view of notification id 0 by inflating its RemoteViews. Returns null
	 * when nothing is posted.
	 */
	private String shown(NotificationManager nm) {
		Notification n = shadowOf(nm).getNotification(0);
		return n == null ? null : ((TextView) n.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication())).findViewById(R.id.xiaoxi)).getText().toString();
	}

	@Test
	public void boundServiceConnectsSendsAndNotifiesWhatArrives() throws Exception {
		MqttTestBroker.ensure();
		PushService.CONNECTION_STRING = "tcp://" + MqttTestBroker.HOST + "@1883";
		Application app = RuntimeEnvironment.getApplication();
		BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		MqttClient watcher = MqttTestBroker.client("pushServiceTestSub", received);
		// An empty retained payload clears any retained message on push, so the keepalive polled
		// below must come from this run.
		watcher.publish("push", new byte[0], 0, true); // no retained message left from before
		watcher.subscribe(new String[] { "push", "eleven7" });

		ServiceController<PushService> controller = Robolectric.buildService(PushService.class).create();
		// The binder from onBind is a MyBind whose getPushService gives the running service, used
		// below to send.
		PushService.MyBind bind = (PushService.MyBind) controller.get().onBind(new Intent());
		// Within 10 s of create and bind, the service has published keepalive on push.
		assertEquals("push=keepalive", received.poll(10, TimeUnit.SECONDS));
		// the keepalive is retained: a later subscriber gets it too
		BlockingQueue<String> late = new LinkedBlockingQueue<String>();
		MqttClient lateClient = MqttTestBroker.client("pushServiceTestLate", late, "push");
		assertEquals("push=keepalive", late.poll(10, TimeUnit.SECONDS));
		lateClient.disconnect();

		bind.getPushService().sendMessage("7", "hello eleven");
		// sendMessage("7", ...) arrives on topic eleven7: the given id follows eleven in the topic
		// name.
		assertEquals("eleven7=hello eleven", received.poll(10, TimeUnit.SECONDS));

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The watcher publishes on a topic the service receives. The notification's title carries
		// that topic, and its tap opens MyWeiBoActivity.
		publish(watcher, "Test/TestTopics/Topic2", "新消息到达");
		await(() -> "新消息到达".equals(shown(nm)));
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("Test/TestTopics/Topic2", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(MyWeiBoActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		watcher.disconnect();
		// the service's connection ends with the service
		controller.destroy();
		// Waits until Paho's receive thread for client id eleven5 has ended, which shows destroy
		// closed that connection.
		await(() -> MqttTestBroker.done("MQTT Rec: eleven5"));
	}

	@Test
	public void noBrokerReachableToastsConnectFailureFromEitherThread() throws Exception {
		PushService.CONNECTION_STRING = "tcp://mqtt.invalid@1883";
		PushService service = Robolectric.buildService(PushService.class).create().get();
		// The first failure toast comes from work off the test thread, so it is awaited instead of
		// checked at once.
		await(() -> "连接失败".equals(ShadowToast.getTextOfLatestToast()));
		service.sendMessage("7", "hello eleven");
		shadowOf(Looper.getMainLooper()).idle();
		// The count covers toasts from the failed connect and from the send made on this thread.
		// idle shows any toast still queued on the main looper first.
		assertEquals(3, ShadowToast.shownToastCount());
	}
}
