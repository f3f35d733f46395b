/*
 * Runs ImageService against the Backend test server and reads the result back through a separate
 * ImageSave on the same application context. The first test starts the service normally and polls
 * for up to 10 seconds, since the stored image appears asynchronously. The second calls
 * onHandleIntent directly with base URLs that give no answer, or an answer with an empty img
 * field, and expects the earlier bytes to stay.
 */
package com.beldadex.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.beldadex.common.HttpUtil;
import com.beldadex.stub.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The start image: ImageService downloads app/getImgInfo.do and keeps the image through ImageSave. */
@RunWith(RobolectricTestRunner.class)
public class ImageServiceTest {
	private ImageSave images;

	@Before
	public void setUp() throws Exception {
		// Backend.start returns the base URL. HttpUtil.BASE_URL is static, so each test sets it
		// before the service reads it.
		HttpUtil.BASE_URL = Backend.start();
		images = new ImageSave(RuntimeEnvironment.getApplication());
	}

	@Test
	public void downloadsAndStoresTheStartImage() throws Exception {
		assertNull(images.getImage());
		Robolectric.buildService(ImageService.class, new Intent()).create().startCommand(0, 1);
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && images.getImage() == null;)
			Thread.sleep(20);
		// Runs anything the service posted to the main looper before the final comparison.
		ShadowLooper.idleMainLooper();
		assertArrayEquals(Backend.data("apps_start.png"), images.getImage());
	}

	@Test
	public void anAnswerWithoutTheImageKeepsTheStoredOne() throws Exception {
		images.save(new byte[] { 1, 2, 3 });
		ImageService service = Robolectric.buildService(ImageService.class).create().get();
		// no such path: no answer
		String base = HttpUtil.BASE_URL;
		// Rewriting the /appsvc/ segment points the service at a path the backend has no route
		// for.
		HttpUtil.BASE_URL = base.replace("/appsvc/", "/apps-none/");
		service.onHandleIntent(new Intent());
		assertArrayEquals(new byte[] { 1, 2, 3 }, images.getImage());
		// an answer without the base64 field
		Backend.route("/apps-empty/app/getImgInfo.do", params -> Backend.utf8("{\"img\":\"\"}"));
		HttpUtil.BASE_URL = base.replace("/appsvc/", "/apps-empty/");
		service.onHandleIntent(new Intent());
		assertArrayEquals(new byte[] { 1, 2, 3 }, images.getImage());
	}
}
