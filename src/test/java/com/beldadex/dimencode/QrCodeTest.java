/*
 * Drives the QR scanner and QR creator under Robolectric. openScanner starts DimencodeActivity
 * through the QR_CODE bridge action and fires the preview surface callbacks by hand, so the
 * activity opens its camera. frame builds a grey-scale NV21 preview image, and scan pushes it
 * through the camera's preview callback, idling the main looper until some activity is started.
 * decode reads a Bitmap back to text with ZXing, so images the app produces can be compared with
 * the text that went in. The scanner field is set only by openScanner, so a test must call it
 * before reading that field.
 */
package com.beldadex.dimencode;

import static com.beldadex.PageBridge.exec;
import static com.beldadex.PageBridge.launchMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldadex.MainActivity;
import com.beldadex.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** QR codes: QR_CODE scans the camera preview (Robolectric's camera is the device), CREATE_QR_CODE saves an image. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {
	private Application app;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		main = launchMain();
	}

	/** Opens the scanner through QR_CODE and lets its preview surface appear; returns the camera it opened. */
	private Camera openScanner() {
		// The bridge answers QR_CODE with a success callback carrying no message, and the
		// scanner's intent is then taken from the application's queue of started activities.
		assertEquals("cordova.callbackFromNative(\"cb-QR_CODE\",true)", exec(main, "QR_CODE", "cb-QR_CODE", ""));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(DimencodeActivity.class.getName(), intent.getComponent().getClassName());
		// The scanner is built from the captured intent, so it gets whatever extras the plugin put
		// on it.
		scanner = Robolectric.buildActivity(DimencodeActivity.class, intent).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scanner.findViewById(R.id.preview_view))
				.getFakeSurfaceHolder();
		// Robolectric does not create the surface on its own, so each registered callback is told
		// surfaceCreated by hand; only then does the activity open the camera and start the
		// preview.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		// camera is a private field of the activity, so it is read by reflection; the asserts
		// check that the preview runs on this fake holder.
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		assertTrue(shadowOf(camera).getPreviewDisplay() == holder);
		return camera;
	}

	/**
	 * Set by openScanner; the first test reaches back into this activity after the result screen
	 * closes.
	 */
	private DimencodeActivity scanner;

	/** An NV21 preview frame of the camera's size: light, with the QR code of text (if any) dark in the middle. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 is a full-size luminance plane of width*height bytes followed by an interleaved
		// chroma plane half that size, hence width*height*3/2; a 640x480 preview gives 307200 +
		// 153600 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Chroma 128 is neutral, which keeps the frame grey; the luminance plane, the first
		// width*height bytes, is then filled light at 220.
		java.util.Arrays.fill(frame, (byte) 128);
		java.util.Arrays.fill(frame, 0, size.width * size.height, (byte) 220);
		if (text != null) {
			// UTF-8 is given as the character set so the Chinese text survives encoding; the
			// 240x240 code is centred with offsets of (size - 240) / 2, e.g. width 640 gives left
			// 200.
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "utf-8"));
			int left = (size.width - 240) / 2, top = (size.height - 240) / 2;
			for (int y = 0; y < 240; y++)
				for (int x = 0; x < 240; x++)
					if (code.get(x, y))
						frame[(top + y) * size.width + left + x] = 20;
		}
		return frame;
	}

	private static String decode(Bitmap bitmap) throws Exception {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// HybridBinarizer thresholds the ARGB pixels by local blocks; QRCodeReader throws when it
		// finds no code, so a bad image fails the test instead of yielding null.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
	}

	/** Feeds the frame to the preview, at most tries times, until a screen is started; returns its intent or null. */
	private Intent scan(Camera camera, byte[] frame, int tries) throws InterruptedException {
		Intent result = null;
		// The loop ends as soon as an activity starts. Between tries the thread sleeps 10 ms,
		// giving decoding that runs outside the main looper time to finish, so 1000 tries allow
		// roughly ten seconds.
		for (int i = 0; i < tries && result == null; i++) {
			shadowOf(camera).invokePreviewCallback(frame);
			ShadowLooper.idleMainLooper();
			result = shadowOf(app).getNextStartedActivity();
			if (result == null)
				Thread.sleep(10);
		}
		return result;
	}

	@Test
	public void aPreviewFrameWithACodeOpensTheResultWithItsTextAndFrame() throws Exception {
		Camera camera = openScanner();
		byte[] frame = frame(camera, "扫码加油 http://127.0.0.1/q?id=42");
		// The result intent carries the decoded text, and the static ScanResultActivity.BITMAP
		// holds the scanned image, which must decode to the same text.
		Intent result = scan(camera, frame, 1000);
		assertEquals(ScanResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("扫码加油 http://127.0.0.1/q?id=42", result.getStringExtra(ScanResultActivity.RESULT));
		assertEquals("扫码加油 http://127.0.0.1/q?id=42", decode(ScanResultActivity.BITMAP));
		// The code still in view opens no second result screen.
		assertNull(scan(camera, frame, 50));

		// btnOk finishes the result screen with SCAN_RESULT_REQUEST_CODE as its result code.
		ScanResultActivity shown = Robolectric.buildActivity(ScanResultActivity.class, result).setup().get();
		assertEquals("扫码加油 http://127.0.0.1/q?id=42", ((TextView) shown.findViewById(R.id.txtvResult)).getText().toString());
		assertNotNull(((ImageView) shown.findViewById(R.id.imgvResult)).getDrawable());
		shown.findViewById(R.id.btnOk).performClick();
		assertTrue(shown.isFinishing());
		assertEquals(ScanResultActivity.SCAN_RESULT_REQUEST_CODE, shadowOf(shown).getResultCode());

		// Back on the scanner, its preview surface is created again and scanning goes on.
		SurfaceHolder holder = shadowOf((SurfaceView) scanner.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		// Destroying and recreating the surface makes the activity set up its camera again, so the
		// camera field is read anew instead of reusing the old object.
		scanner.surfaceDestroyed(holder);
		scanner.surfaceCreated(holder);
		camera = ReflectionHelpers.getField(scanner, "camera");
		assertNotNull(scan(camera, frame, 1000));
	}

	@Test
	public void aPreviewFrameWithoutACodeOpensNothingAndScanningGoesOn() throws Exception {
		Camera camera = openScanner();
		shadowOf(camera).invokePreviewCallback(frame(camera, null));
		// decoding is the activity's busy flag; the loop polls it for about ten seconds at most,
		// idling the looper so that anything posted back is handled.
		for (int i = 0; i < 1000 && (Boolean) ReflectionHelpers.getField(scanner, "decoding"); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertFalse((Boolean) ReflectionHelpers.getField(scanner, "decoding"));
		// A frame without a code must clear the flag, start no activity and leave the preview
		// running.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(shadowOf(camera).isPreviewing());
	}

	@Test
	public void createQrCodeSavesTheImageOfTheUrlOnExternalStorage() throws Exception {
		// CREATE_QR_CODE answers with the absolute path of a JPEG under mia/image on external
		// storage, quoted as a JSON string; the file name is the encoded text plus .jpg.
		String script = exec(main, "CREATE_QR_CODE", "cb-CREATE_QR_CODE", "");
		String path = new File(Environment.getExternalStorageDirectory(), "/mia/image/www.vendor.example.jpg").getAbsolutePath();
		assertEquals("cordova.callbackFromNative(\"cb-CREATE_QR_CODE\",true," + JSONObject.quote(path) + ")", script);
		assertEquals("www.vendor.example", decode(BitmapFactory.decodeFile(path)));
	}
}
