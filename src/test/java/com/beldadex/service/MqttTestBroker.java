package com.beldadex.service;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Test helper: a real MQTT broker on 127.0.0.1:1883, the port MQTTService and MainPlugin dial.
 * When nothing listens there, Debian's mosquitto is started and stopped when the test JVM ends.
 * Test clients publish GB2312 text and collect what arrives as "topic=text".
 */
public final class MqttTestBroker {
	public static final String HOST = "127.0.0.1";
	public static final String URI = "tcp://" + HOST + ":1883";
	private static Process broker;

	public static synchronized void ensure() throws Exception {
		if (listening())
			return;
		broker = new ProcessBuilder("/usr/sbin/mosquitto", "-p", "1883").redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		final Process started = broker;
		Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
		for (int i = 0; i < 200 && !listening(); i++)
			Thread.sleep(50);
		if (!listening())
			throw new IllegalStateException("mosquitto did not start on " + URI);
	}

	private static boolean listening() {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(HOST, 1883), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static MqttClient client(String id, final BlockingQueue<String> received, String... topics) throws Exception {
		MqttClient c = new MqttClient(URI, id, new MemoryPersistence());
		c.setCallback(new MqttCallback() {
			public void messageArrived(String topic, MqttMessage m) throws Exception {
				received.add(topic + "=" + new String(m.getPayload(), "GB2312"));
			}

			public void deliveryComplete(IMqttDeliveryToken token) {
			}

			public void connectionLost(Throwable cause) {
			}
		});
		c.connect();
		if (topics.length > 0)
			c.subscribe(topics);
		return c;
	}

	public static void publish(MqttClient c, String topic, String text) throws Exception {
		c.publish(topic, text.getBytes("GB2312"), 0, false);
	}

	/** True when no thread of the given name is running. */
	public static boolean done(String threadName) {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals(threadName) && t.isAlive())
				return false;
		return true;
	}
}
