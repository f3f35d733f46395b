/*
 * Stand-in for Apache Cordova 2.x's org.apache.cordova.DroidGap: an Activity showing a WebView (made by the
 * first loadUrl). Plugins are named in res/xml/config.xml; the page's cordova.js calls the bridge
 * object "cordovaNative" (exec(service, action, callbackId, args)), which hands the call to the plugin's
 * execute. sendJavascript runs script in the page on the UI thread and may be called from any thread.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class DroidGap extends Activity implements CordovaInterface {
	private WebView appView;
	private final Map<String, String> pluginClasses = new HashMap<String, String>();
	private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

	public Activity getActivity() {
		return this;
	}

	public void loadUrl(String url) {
		if (appView == null) {
			readConfig();
			appView = new WebView(this);
			appView.getSettings().setJavaScriptEnabled(true);
			appView.setWebViewClient(new WebViewClient());
			appView.addJavascriptInterface(new Bridge(), "cordovaNative");
			setContentView(appView);
		}
		appView.loadUrl(url);
	}

	/** Runs script (with or without a "javascript:" prefix) in the page. */
	public void sendJavascript(String script) {
		final String js = script.startsWith("javascript:") ? script.substring("javascript:".length()) : script;
		runOnUiThread(new Runnable() {
			public void run() {
				if (appView != null)
					appView.evaluateJavascript(js, null);
			}
		});
	}

	private void readConfig() {
		int id = getResources().getIdentifier("config", "xml", getPackageName());
		if (id == 0)
			return;
		try {
			XmlResourceParser xml = getResources().getXml(id);
			for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
				if (e == XmlPullParser.START_TAG && "plugin".equals(xml.getName()))
					pluginClasses.put(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
			}
			xml.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** What the page's cordova.exec calls. */
	public class Bridge {
		@JavascriptInterface
		public void exec(String service, String action, String callbackId, String args) {
			CallbackContext callbackContext = new CallbackContext(callbackId, DroidGap.this);
			try {
				CordovaPlugin plugin;
				synchronized (plugins) {
					plugin = plugins.get(service);
					if (plugin == null && pluginClasses.containsKey(service)) {
						plugin = (CordovaPlugin) Class.forName(pluginClasses.get(service)).newInstance();
						plugin.cordova = DroidGap.this;
						plugins.put(service, plugin);
					}
				}
				if (plugin == null)
					callbackContext.error("Class not found");
				else
					plugin.execute(action, args, callbackContext);
			} catch (Exception e) {
				callbackContext.error(e.toString());
			}
		}
	}
}
