/*
 * Downloads an image on the IntentService worker thread. It fetches JSON from the getImgInfo
 * endpoint under HttpUtil.BASE_URL, decodes its base64 field and stores the bytes through
 * ImageSave, replacing the previous image.
 */
package com.beldadex.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Base64;

import com.beldadex.common.HttpUtil;
import com.beldadex.weather.util.WebAccessTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * 下载图片
 */
public class ImageService extends IntentService {
	public ImageService() {
		super("ImageService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String url = HttpUtil.BASE_URL+"app/getImgInfo.do";
		WebAccessTools webAccess = new WebAccessTools();
		String result = webAccess.getWebContent(url);
		// A null response stores nothing. A response without a base64 string throws JSONException,
		// which is printed and leaves the old image in place.
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String base64 = jsonObject.getString("base64");
				byte[] data = Base64.decode(base64, Base64.DEFAULT);
				ImageSave imageSave =  new ImageSave(this);
				imageSave.save(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
