/*
 * Shows a pushed message as HTML on a Cordova-based screen that leads back to MainActivity.
 * onCreate first cancels the MQTT notification, then renders PUSH_CONTENT with followable links.
 * Tapping the text, calling the close handler or pressing back each start MainActivity and finish
 * this screen.
 */
package com.beldadex.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.beldadex.MainActivity;
import com.beldadex.R;
import com.beldadex.common.TopBarFunc;
import com.beldadex.service.MQTTService;

import org.apache.cordova.DroidGap;

public class PushDataDisplayActivity extends DroidGap {
	public static String PUSH_CONTENT = "PUSH_CONTENT";
	public static final String PUSH_TITLE = "PUSH_TITLE";
	public static final String PUSH_URL = "PUSH_URL";
	private ProgressDialog m_pDialog;

	private int progress = 0;
	private boolean isStop = false;

	@Override
	@SuppressLint("ResourceAsColor")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		clearNotification();
		setContentView(R.layout.pushdatadisplay_layout);
		TopBarFunc topbar = new TopBarFunc(this, "推送消息", null);
		TextView tx = (TextView) findViewById(R.id.pushContent);
		tx.setText(Html.fromHtml(getIntent().getStringExtra(
				PushDataDisplayActivity.PUSH_CONTENT)));
		tx.setClickable(true);
		// LinkMovementMethod lets links inside the rendered HTML be followed when tapped.
		tx.setMovementMethod(LinkMovementMethod.getInstance());
		tx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoMainActivity();
			}
		});
		
		

	}

	public void remind_display_close(View view) {
		gotoMainActivity();

	}

	private void clearNotification() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the id that MQTTService defines, so this cancels that service's notification.
		mNotificationManager.cancel(MQTTService.MQTT_NOTIFICATION_ID);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Neither key method calls super, so DroidGap's own key handling is bypassed; both report
		// the event as unhandled by returning false.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			gotoMainActivity();

			break;
		default:
			break;
		}

		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	private void gotoMainActivity() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		// finish() removes this screen, so backing out of MainActivity does not return here.
		this.finish();
	}

}
