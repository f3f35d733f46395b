/*
 * Stand-in for com.ibm.mqtt.IMqttClient of the IBM MQTT client (wmqtt): the calls the app makes
 * on a client; MqttClient hands them on to Eclipse Paho.
 */
package com.ibm.mqtt;

public interface IMqttClient {
	void registerSimpleHandler(MqttSimpleCallback handler);

	void connect(String clientId, boolean cleanStart, short keepAlive) throws MqttException;

	void subscribe(String[] topics, int[] qos) throws MqttException;

	void publish(String topic, byte[] payload, int qos, boolean retained) throws MqttException;

	void ping() throws MqttException;

	boolean isConnected();

	void disconnect() throws MqttPersistenceException;
}
