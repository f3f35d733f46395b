/*
 * Stand-in for Apache Cordova 2.x's org.apache.cordova.api.CordovaPlugin: a native service the page reaches
 * through cordova.exec. DroidGap sets `cordova` and calls execute with the page's action and arguments.
 */
package org.apache.cordova.api;

import org.json.JSONException;

public abstract class CordovaPlugin {
	public CordovaInterface cordova;

	/** Runs one action; the answer goes back to the page through callbackContext. */
	public abstract boolean execute(String action, String args, CallbackContext callbackContext) throws JSONException;
}
