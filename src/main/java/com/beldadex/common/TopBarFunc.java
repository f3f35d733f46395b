/*
 * Wires an activity's top bar views, found by fixed ids in the activity's current layout, so each
 * constructor must run after setContentView. The back button first runs the optional callback,
 * then finishes the activity unless closed was passed as false. The favourite text is shown and
 * wired only when a favourite callback is given.
 */
package com.beldadex.common;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldadex.R;

public class TopBarFunc {
	private ImageView iv_back;
	private TextView tv_title;
	private RelativeLayout topbar_relative_id;

	private TextView txtvFavor;
	private BtnBackCallback btnbackclick;
	private FavoriteBtnCallback favorBtnCb;
	private Activity activity;
	/**
	 * Defaults to true, so the back button finishes the activity unless a constructor sets false.
	 */
	private boolean closed = true;

	public interface BtnBackCallback {
		void BtnBackFinishiBeforeExec();
	}

	public interface FavoriteBtnCallback {
		void onFavorBtnClicked();
	}
	public TopBarFunc(Activity activity, String title, BtnBackCallback btnbackclick) {
		super();
		this.activity = activity;
		this.btnbackclick = btnbackclick;
		iv_back = (ImageView) activity.findViewById(R.id.iv_back);
		tv_title = (TextView) activity.findViewById(R.id.tv_title);
		topbar_relative_id = (RelativeLayout) activity.findViewById(R.id.topbar_relative_id);
		tv_title.setText(title);
		set_btnback_click();
	}
	/**
	 * This constructor does not look up topbar_relative_id, so setTopBarColor needs an instance
	 * built by one of the other constructors.
	 */
	public TopBarFunc(Activity activity, String title, BtnBackCallback btnbackclick, boolean closed) {
		super();
		this.activity = activity;
		this.btnbackclick = btnbackclick;
		this.closed = closed;
		iv_back = (ImageView) activity.findViewById(R.id.iv_back);
		tv_title = (TextView) activity.findViewById(R.id.tv_title);
		tv_title.setText(title);
		set_btnback_click();
	}
	
	/**
	 * The color argument is a resource id given to setBackgroundResource, not an ARGB value.
	 */
	public void setTopBarColor(int color){
		topbar_relative_id.setBackgroundResource(color);
	}
	
	public void setTitle(String title){
		tv_title.setText(title);
	}

	public TopBarFunc(Activity activity, String title, BtnBackCallback btnbackclick, FavoriteBtnCallback favorBtnCb) {
		// Delegating sets up the title and back button with closed left true.
		this(activity, title, btnbackclick);
		this.favorBtnCb = favorBtnCb;
		txtvFavor = (TextView) activity.findViewById(R.id.txtvFavor);
		// With a null callback, txtvFavor keeps whatever visibility the layout gives it and gets
		// no listener.
		if (this.favorBtnCb != null) {
			txtvFavor.setVisibility(View.VISIBLE);
			set_FavoriBtn_click();
		}
	}

	private void set_FavoriBtn_click() {
		txtvFavor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				favorBtnCb.onFavorBtnClicked();
			}
		});
	}
	
	private void set_btnback_click() {
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback runs before finish, so it still acts on a live activity.
				if (btnbackclick != null) {
					btnbackclick.BtnBackFinishiBeforeExec();
				}
				if (closed) {
					activity.finish();
				}
			}
		});
	}
}
