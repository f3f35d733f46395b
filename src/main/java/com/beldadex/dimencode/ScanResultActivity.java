package com.beldadex.dimencode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldadex.R;

/**
 * @Description Scan result page
 */
public class ScanResultActivity extends Activity {
	/** Bitmap */
	public static Bitmap BITMAP = null;
	/** return key */
	public static String RESULT = "result";
	/** Request codes */
	public static final int SCAN_RESULT_REQUEST_CODE = 1;
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_result_layout);

		// BITMAP is a static set by whoever opens this page; when it is null, no image is shown.
		if (BITMAP != null) {
			((ImageView) findViewById(R.id.imgvResult)).setImageBitmap(BITMAP);
		}

		if (getIntent().getExtras() != null) {
			((TextView) findViewById(R.id.txtvResult)).setText(getIntent().getExtras().getString(RESULT));
		}
	}

	public void onOkBtnClicked(View v) {
		setResult(SCAN_RESULT_REQUEST_CODE);
		finish();
	}

	@Override
	protected void onDestroy() {
		setResult(SCAN_RESULT_REQUEST_CODE);

		// Unless the page is only being recreated (e.g. rotated), recycles the shared bitmap and
		// clears the static, so the next launch shows nothing unless a new bitmap is set first.
		if (!isChangingConfigurations() && BITMAP != null && !BITMAP.isRecycled()) {
			BITMAP.recycle();
			BITMAP = null;
		}

		super.onDestroy();
	}
}
