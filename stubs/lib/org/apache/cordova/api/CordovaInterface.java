/*
 * Stand-in for Apache Cordova 2.x's org.apache.cordova.api.CordovaInterface: what a plugin sees of the
 * activity hosting it (only getActivity, the member the app calls).
 */
package org.apache.cordova.api;

import android.app.Activity;

public interface CordovaInterface {
	Activity getActivity();
}
