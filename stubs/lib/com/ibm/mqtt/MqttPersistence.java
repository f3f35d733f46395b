/*
 * Stand-in for com.ibm.mqtt.MqttPersistence of the IBM MQTT client (wmqtt): the store for
 * in-flight messages. The callers pass none (null); the Paho hand-on keeps its state in memory.
 */
package com.ibm.mqtt;

public interface MqttPersistence {
}
