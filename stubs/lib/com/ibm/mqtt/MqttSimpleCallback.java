/*
 * Stand-in for com.ibm.mqtt.MqttSimpleCallback of the IBM MQTT client (wmqtt): told of each
 * message that arrives and of a lost connection.
 */
package com.ibm.mqtt;

public interface MqttSimpleCallback {
	void connectionLost() throws Exception;

	void publishArrived(String topicName, byte[] payload, int qos, boolean retained) throws Exception;
}
