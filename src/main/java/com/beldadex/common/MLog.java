/*
 * Wraps android.util.Log under the fixed tag "MainActivity", using String.valueOf so a null
 * message is logged as "null".
 */
package com.beldadex.common;

import android.util.Log;

public class MLog {
	public static final String TAG = "MainActivity";
	
	public static void i(String info){
		Log.i(TAG, String.valueOf(info));
	}
	
	public static void v(String info){
		Log.v(TAG, String.valueOf(info));
	}
	
	public static void d(String info){
		Log.d(TAG, String.valueOf(info));
	}	
	public static void e(String info){
		Log.e(TAG, String.valueOf(info));
	}
}
