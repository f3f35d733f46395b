/*
 * Shows a driving reminder taken from the contentText extra under a fixed title bar, and closes
 * when remind_display_close is called from a view click.
 */
package com.beldadex.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beldadex.R;
import com.beldadex.common.TopBarFunc;

public class RemindDisplayActivity extends BaseActivity {
	@Override
	@SuppressLint("ResourceAsColor")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.remind_display_layout);
		
		TopBarFunc topbar = new TopBarFunc(this, "行车提醒", null);

		TextView tv_content = (TextView) this
				.findViewById(R.id.remind_display_tv_content);
		// An absent contentText extra gives null, and the view then shows nothing.
		tv_content.setText(getIntent().getStringExtra("contentText"));
	}

	public void remind_display_close(View view) {
		this.finish();
	}
}
