/*
 * Shows a car slot that either holds a car number or is empty, plus an image that a long press
 * reveals. setHas switches between the has and no texts, and isDisplay with changeLayout shows or
 * hides the image. Tapping the visible image posts a message to the handler given through
 * setHandler, carrying the values from setId and setI.
 */
package com.beldadex.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldadex.R;
import com.beldadex.common.ActivityUtil;

public class MyCarView extends FrameLayout {

	private Context context;
	/**
	 * isDisplay drives the image's visibility; isHas gates every path that can set it to true.
	 */
	private boolean isDisplay, isHas;
	private LinearLayout.LayoutParams params;
	private TextView has, no;
	private Handler handler;
	private LinearLayout mycarLinear;
	private ImageView mycarImageView;
	private int id, i;

	public MyCarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		View v = ActivityUtil.inflater(R.layout.mycarlayout, context);
		addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		has = (TextView) v.findViewById(R.id.mycar_has);
		no = (TextView) v.findViewById(R.id.mycar_no);
		mycarLinear = (LinearLayout) v.findViewById(R.id.mycarLinear);
		mycarImageView = (ImageView) v.findViewById(R.id.mycarImage);
		isHas = false;
		// Starting empty shows the no text and hides the image.
		setHas(isHas);
		mycarImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.arg1 = id;
				msg.arg2 = i;
				msg.what = 4;
				// The message has what 4, arg1 id and arg2 i; setHandler must be called before the
				// image can be tapped.
				handler.sendMessage(msg);
			}
		});
		this.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// The long press is consumed only when it reveals the image; returning false
				// otherwise lets other handling run.
				if (!isDisplay && isHas) {
					isDisplay = true;
					changeLayout();
					return true;
				}
				return false;
			}
		});
	}

	public void setDisplay(boolean isDisplay) {
		// With no car the call is ignored, so the image stays hidden.
		if (isHas) {
			this.isDisplay = isDisplay;
			changeLayout();
		}
	}

	public boolean isDisplay() {
		return isDisplay;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	public void setI(int i) {
		this.i = i;
	}

	public void changeLayout() {
		if (isDisplay) {
			mycarImageView.setVisibility(View.VISIBLE);
		} else {
			mycarImageView.setVisibility(View.GONE);
		}
	}

	public void setHas(boolean isHas) {
		this.isHas = isHas;
		if (isHas) {
			has.setVisibility(VISIBLE);
			no.setVisibility(GONE);
		} else {
			no.setVisibility(VISIBLE);
			has.setVisibility(GONE);
			// Without a car the image is hidden too.
			isDisplay = false;
			changeLayout();
		}
	}

	public void setCarNumber(String carNumber) {
		has.setText(carNumber);
	}

	public boolean isHas() {
		return isHas;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
