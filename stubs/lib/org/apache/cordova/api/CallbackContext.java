/*
 * Stand-in for Apache Cordova 2.x's org.apache.cordova.api.CallbackContext: sends a plugin's result back to
 * the page, where cordova.js hands it to the success or error function given to cordova.exec.
 */
package org.apache.cordova.api;

import org.apache.cordova.DroidGap;
import org.json.JSONObject;

public class CallbackContext {
	private final String callbackId;
	private final DroidGap gap;

	public CallbackContext(String callbackId, DroidGap gap) {
		this.callbackId = callbackId;
		this.gap = gap;
	}

	public void success() {
		send(true, null);
	}

	public void success(String message) {
		send(true, message);
	}

	public void error(String message) {
		send(false, message);
	}

	private void send(boolean ok, String message) {
		gap.sendJavascript("cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + ok
				+ (message == null ? "" : "," + JSONObject.quote(message)) + ")");
	}
}
