/*
 * Stand-in for com.ibm.mqtt.MqttClient of the IBM MQTT client (wmqtt), handing each call on to
 * Eclipse Paho mqttv3. Connection strings are "tcp://HOST@PORT"; the client id is given at
 * connect, so the Paho client is made there. Messages and a lost connection reach the handler
 * given to registerSimpleHandler.
 */
package com.ibm.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttClient implements IMqttClient, MqttCallback {
	private final String serverURI;
	private MqttAsyncClient client;
	private MqttSimpleCallback handler;

	public static IMqttClient createMqttClient(String connection, MqttPersistence persistence) throws MqttException {
		return new MqttClient(connection, persistence);
	}

	public MqttClient(String connection, MqttPersistence persistence) throws MqttException {
		if (connection == null || !connection.startsWith("tcp://") || connection.indexOf('@') < 0)
			throw new MqttException("bad connection string: " + connection);
		serverURI = connection.replace('@', ':');
	}

	public void registerSimpleHandler(MqttSimpleCallback handler) {
		this.handler = handler;
	}

	public void connect(String clientId, boolean cleanStart, short keepAlive) throws MqttException {
		try {
			if (client == null || !client.getClientId().equals(clientId)) {
				disconnect();
				client = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
				client.setCallback(this);
			}
			MqttConnectOptions options = new MqttConnectOptions();
			options.setCleanSession(cleanStart);
			options.setKeepAliveInterval(keepAlive);
			options.setConnectionTimeout(10);
			client.connect(options).waitForCompletion();
		} catch (org.eclipse.paho.client.mqttv3.MqttException | IllegalArgumentException e) {
			throw new MqttException(e);
		}
	}

	public void subscribe(String[] topics, int[] qos) throws MqttException {
		try {
			connected().subscribe(topics, qos).waitForCompletion();
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	public void publish(String topic, byte[] payload, int qos, boolean retained) throws MqttException {
		try {
			connected().publish(topic, payload, qos, retained).waitForCompletion();
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	/** Sends a keep-alive ping now when one is due and waits for the broker's answer. */
	public void ping() throws MqttException {
		try {
			IMqttToken token = connected().checkPing(null, null);
			if (token != null)
				token.waitForCompletion();
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	public boolean isConnected() {
		return client != null && client.isConnected();
	}

	public void disconnect() throws MqttPersistenceException {
		if (!isConnected())
			return;
		try {
			client.disconnect().waitForCompletion();
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			try {
				client.disconnectForcibly(0, 0);
			} catch (org.eclipse.paho.client.mqttv3.MqttException ignored) {
			}
		}
	}

	private MqttAsyncClient connected() throws MqttException {
		if (!isConnected())
			throw new MqttException("not connected to " + serverURI);
		return client;
	}

	public void messageArrived(String topic, MqttMessage message) throws Exception {
		if (handler != null)
			handler.publishArrived(topic, message.getPayload(), message.getQos(), message.isRetained());
	}

	/** Told on a thread of its own, so the handler may connect again at once. */
	public void connectionLost(Throwable cause) {
		if (handler != null)
			new Thread(new Runnable() {
				public void run() {
					try {
						handler.connectionLost();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, "MqttClient.connectionLost").start();
	}

	public void deliveryComplete(IMqttDeliveryToken token) {
	}
}
