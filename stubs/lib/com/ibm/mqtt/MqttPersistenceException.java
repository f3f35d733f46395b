/*
 * Stand-in for com.ibm.mqtt.MqttPersistenceException of the IBM MQTT client (wmqtt): a failure
 * of the message store, the one failure disconnect() reports.
 */
package com.ibm.mqtt;

public class MqttPersistenceException extends MqttException {
	public MqttPersistenceException(Throwable cause) {
		super(cause);
	}
}
