package com.beldadex.weather.util;

import com.beldadex.common.MLog;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Fetches web content for the weather screens, the app list and the start image, and executes the
 * backend's posts.
 */
public class WebAccessTools {
	private static final int TIMEOUT = 10000;

	/**
	 * The body of a GET on url, decoded with the charset the server declares (UTF-8 when none), or
	 * null on any error or a status other than 200.
	 */
	public String getWebContent(String url) {
		try {
			HttpResponse response = client().execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() == 200)
				return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			MLog.e("Exception:" + e.toString());
		}
		return null;
	}

	public static HttpResponse getHttpsResponse(HttpPost request) throws IOException {
		return client().execute(request);
	}

	private static DefaultHttpClient client() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		return new DefaultHttpClient(params);
	}
}
