package com.beldadex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class BaseActivity extends Activity {
	/**
	 * Holds the most recently created BaseActivity, and showInfoProgressDialog builds its dialog
	 * on it. When that activity is destroyed it holds the application context instead.
	 */
	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before a subclass calls setContentView, so subclasses call super.onCreate
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		context = this;
	}

	@Override
	protected void onDestroy() {
		if (context == this)
			context = getApplicationContext();
		super.onDestroy();
	}

	public void setFullScreen() {
		/**
		 * 定义全屏参数
		 */
		int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		/**
		 * 设置当前窗体为全屏显示
		 */
		getWindow().setFlags(flag, flag);
	}

	/**
	 * Returns the dialog unshown, and the caller shows and dismisses it. The back key can cancel
	 * it.
	 */
	public static ProgressDialog showInfoProgressDialog(String Msg) {
		ProgressDialog mdialog = new ProgressDialog(context);
		mdialog.setMessage(Msg);
		mdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mdialog.setIndeterminate(true);
		mdialog.setCancelable(true);
		return mdialog;
	}

}
