/*
 * Stand-in for com.ibm.mqtt.MqttException of the IBM MQTT client (wmqtt): any failure of the
 * client, carrying the Paho failure it came from.
 */
package com.ibm.mqtt;

public class MqttException extends Exception {
	public MqttException(String message) {
		super(message);
	}

	public MqttException(Throwable cause) {
		super(cause);
	}
}
