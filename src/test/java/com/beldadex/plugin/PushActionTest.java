/*
 * Checks MainPlugin's PUSH action against the real local broker. Each call first runs MQTTService
 * through create and destroy with the broker address chosen in HttpUtil.MQTT_URL, then calls
 * execute with the page text and records which callback answered. A subscriber on mia_push
 * collects what arrives, so each test can check both the published text and the answer.
 */
package com.beldadex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.beldadex.common.HttpUtil;
import com.beldadex.service.MQTTService;
import com.beldadex.service.MqttTestBroker;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.DroidGap;
import org.apache.cordova.api.CallbackContext;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushActionTest {
	/**
	 * Filled by the subscriber's callback thread with "topic=text" entries. Tests poll it with a
	 * timeout because delivery is asynchronous.
	 */
	private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
	private MqttClient listener;
	private DroidGap page;
	/**
	 * Set by the callback given to execute: "success", or "error " followed by the message. It
	 * stays null if neither ran.
	 */
	private String answer;

	@Before
	public void setUp() throws Exception {
		MqttTestBroker.ensure();
		listener = MqttTestBroker.client("pushActionTestSub", received, "mia_push");
		page = Robolectric.buildActivity(DroidGap.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		listener.disconnect();
		listener.close();
		// push changes the static HttpUtil.MQTT_URL, so it is put back here. Otherwise a later
		// test would dial the unreachable host.
		HttpUtil.MQTT_URL = MqttTestBroker.HOST;
	}

	/** PUSH as the page calls it, after MQTTService has stored its broker and topic. */
	private boolean push(String brokerHost, String text) throws Exception {
		HttpUtil.MQTT_URL = brokerHost;
		Robolectric.buildService(MQTTService.class, new Intent(page, MQTTService.class)).create().destroy();
		MainPlugin plugin = new MainPlugin();
		// The activity from setUp serves as the plugin's cordova host and also backs the
		// CallbackContext.
		plugin.cordova = page;
		return plugin.execute("PUSH", text, new CallbackContext("PUSH1", page) {
			public void success() {
				answer = "success";
			}

			public void error(String message) {
				answer = "error " + message;
			}
		});
	}

	@Test
	public void pushPublishesThePageTextOnTheTopicMqttServiceStored() throws Exception {
		assertTrue(push(MqttTestBroker.HOST, "前方拥堵，请绕行"));
		assertEquals("mia_push=前方拥堵，请绕行", received.poll(10, TimeUnit.SECONDS));
		assertEquals("success", answer);
	}

	@Test
	public void pushWithNoBrokerReachableSendsNothingAndAnswersError() throws Exception {
		assertFalse(push("mqtt.invalid", "前方拥堵，请绕行"));
		// The error callback gets an empty message, so answer is exactly "error " with its
		// trailing space.
		assertEquals("error ", answer);
		// A short wait is enough because nothing should arrive. A null from poll after 300 ms
		// shows no message reached mia_push.
		assertNull(received.poll(300, TimeUnit.MILLISECONDS));
	}
}
