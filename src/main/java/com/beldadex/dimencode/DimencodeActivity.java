package com.beldadex.dimencode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.beldadex.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * @Description Scans QR codes from the camera preview and opens ScanResultActivity with the frame
 *              and the decoded text; createImage makes the QR image of a text.
 */
public class DimencodeActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/** Side of the image createImage makes */
	private static final int QR_SIZE = 300;

	private Camera camera;
	/** True while a frame is being decoded, and after a hit until the surface is created again; frames arriving meanwhile are skipped */
	private boolean decoding = false;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == R.id.decode_succeeded) {
				Result result = (Result) msg.obj;
				ScanResultActivity.BITMAP = msg.getData().getParcelable("bitmap");
				Intent intent = new Intent(DimencodeActivity.this, ScanResultActivity.class);
				intent.putExtra(ScanResultActivity.RESULT, result.getText());
				startActivityForResult(intent, ScanResultActivity.SCAN_RESULT_REQUEST_CODE);
			} else {
				decoding = false;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dimen_code_layout);
		// The camera is opened once the preview surface exists and released when it goes.
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		decoding = false;
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setDisplayOrientation(90);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		if (decoding) {
			return;
		}
		decoding = true;
		final Camera.Size size = camera.getParameters().getPreviewSize();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(R.id.decode_failed);
				// NV21 frames start with the luminance plane, which is all the reader needs.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
						size.width, size.height, false);
				try {
					msg.obj = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
					msg.what = R.id.decode_succeeded;
					Bundle bundle = new Bundle();
					bundle.putParcelable("bitmap", Bitmap.createBitmap(source.renderThumbnail(),
							source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
					msg.setData(bundle);
				} catch (Exception e) {
					// no code in this frame: wait for the next one
				}
				msg.sendToTarget();
			}
		}).start();
	}

	/** The QR code of text as a black on white bitmap */
	public static Bitmap createImage(String text) throws WriterException {
		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
		int[] pixels = new int[QR_SIZE * QR_SIZE];
		for (int y = 0; y < QR_SIZE; y++) {
			for (int x = 0; x < QR_SIZE; x++) {
				pixels[y * QR_SIZE + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		return Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
	}
}
