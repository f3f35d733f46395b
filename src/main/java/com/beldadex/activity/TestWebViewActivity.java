/*
 * Opens a JavaScript-enabled WebView on a page chosen by the urlType extra and keeps browsing
 * inside it. Types 1, 2 and 3 pick the URL, and types 1 and 2 also pick a title; types 1 and 3
 * hide the linear layout. With no matching type the page falls back to a default address. loadUrl
 * shows a progress dialog that the WebViewClient dismisses when a page finishes, and back walks
 * the WebView history before leaving.
 */
package com.beldadex.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.beldadex.R;
import com.beldadex.common.TopBarFunc;

@SuppressLint({ "SetJavaScriptEnabled", "ResourceAsColor" })
public class TestWebViewActivity extends BaseActivity {
	private WebView webview;
	private ProgressDialog dialog;
	private String urls, title = "", urlType;
	private RelativeLayout linear;
	private TopBarFunc topBarFunc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_awebview);
		linear = (RelativeLayout) findViewById(R.id.linear);
		Bundle data = getIntent().getExtras();

		if (data != null) {
			urlType = data.getString("urlType");
			// When extras exist, urlType must be present, since equals is called on it.
			if(urlType.equals("1")) {
				urls = "http://m.insurer.example/";
				title = "mini商城";
			} else if(urlType.equals("2")) {
				urls = "http://weibo.cn/exampleinsurer";
				title = "示例微博";
			} else if(urlType.equals("3")) {
				urls = "http://m.insurer.example/mc/vehicleEntranceAddress.action";
			}
		}
		// title stays empty for type 3, for any other type, or when there are no extras.
		topBarFunc = new TopBarFunc(this, title, null);
		if (data != null) {
			urlType = data.getString("urlType");

			if(urlType.equals("1")) {
				linear.setVisibility(View.GONE);
			} else if(urlType.equals("3")) {
				linear.setVisibility(View.GONE);
			}
		} 
		webview = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		if (webview != null) {
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					dialog.dismiss();
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			if(urls == null || urls.equals("")) {
				urls = "http://www.baidu.com";
			}
			this.loadUrl(urls);
		}
	}

	public void loadUrl(String url) {
		if (webview != null) {
			webview.loadUrl(url);
			// The dialog field is replaced on each call, and onPageFinished dismisses whichever
			// dialog is current.
			dialog = ProgressDialog.show(this, null, "页面加载中，请稍后..");
			webview.reload();

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through page history first; only when none is left does the activity handle
		// it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
