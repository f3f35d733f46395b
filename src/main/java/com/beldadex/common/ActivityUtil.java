/*
 * Static helpers with no instances. isFastDoubleClick keeps one click time shared by every caller
 * in the process. copy streams the bytes for both saveInSdCard and the apk download, and
 * upgrade_android links it to a notification through a Progress subclass that redraws the bar.
 */
package com.beldadex.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;

import com.beldadex.R;
import com.beldadex.activity.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Helpers shared by the screens: device id, inflating, double-click guard, saving images and the
 * apk upgrade.
 */
public class ActivityUtil {

	private static long lastClickTime;

	/** The phone's device id, or the Android id where the phone gives none. */
	public static String getTelDeviceId(Context context) {
		String id = null;
		// Any failure to read the phone id, such as a missing permission, is logged and falls
		// through to the Android id; an empty id is treated the same as null.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
		} catch (Exception e) {
			MLog.e(e.toString());
		}
		if (!StringUtil.isNotEmpty(id))
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id;
	}

	public static View inflater(int layout, Context context) {
		return LayoutInflater.from(context).inflate(layout, null);
	}

	/** True when called again within half a second of the last call. */
	public static boolean isFastDoubleClick() {
		// Every call records its time, so the window runs from the previous call whether or not
		// that one counted: calls at 1000, 1300 and 1900 ms give false, true (300), false (600).
		// The first call compares against 0 and gives false.
		long time = System.currentTimeMillis();
		long interval = time - lastClickTime;
		lastClickTime = time;
		return interval > 0 && interval < 500;
	}

	public static Paint getPaint() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		return paint;
	}

	/** Saves the bitmap as a JPEG in the cache and returns its path. */
	public static String saveJPGE_After(Bitmap bitmap) throws Exception {
		// The file name is fixed, so each call overwrites the previous image.
		File file = new File(BaseActivity.context.getCacheDir(), "qrcode.jpg");
		OutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}

	/** Copies the file to the image folder on external storage and returns the new path. */
	public static String saveInSdCard(String path, String name) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), Constant.CYS_IMG_PATH);
		dir.mkdirs();
		File file = new File(dir, name);
		copy(new FileInputStream(path), new FileOutputStream(file), null);
		return file.getAbsolutePath();
	}

	/**
	 * Downloads the apk at url in the background with a progress notification of the given id,
	 * then offers it for install; a failed download says so in the notification.
	 */
	public static void upgrade_android(final Context context, final String url, final int id, final String name) {
		final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification.Builder builder = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(name).setContentIntent(PendingIntent.getActivity(context, id, new Intent(), PendingIntent.FLAG_IMMUTABLE))
				.setProgress(100, 0, false).setOngoing(true);
		// Posted before the thread starts, as an ongoing notification with a 0 percent bar, so it
		// cannot be swiped away while downloading.
		manager.notify(id, builder.build());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File dir = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.upgrade_path));
					dir.mkdirs();
					File apk = new File(dir, name + ".apk");
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// Any status other than 200 is thrown and ends in the failure notification,
					// like any other exception.
					if (conn.getResponseCode() != 200)
						throw new Exception("HTTP " + conn.getResponseCode());
					copy(conn.getInputStream(), new FileOutputStream(apk), new Progress(conn.getContentLength()) {
						@Override
						void show(int percent) {
							manager.notify(id, builder.setProgress(100, percent, false).build());
						}
					});
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The finished notification drops the bar, becomes dismissable and opens the
					// installer when tapped; the installer is also started right away.
					manager.notify(id, builder.setProgress(0, 0, false).setOngoing(false).setAutoCancel(true)
							.setContentText(context.getString(R.string.confirm_install))
							.setContentIntent(PendingIntent.getActivity(context, id, install, PendingIntent.FLAG_IMMUTABLE)).build());
					context.startActivity(install);
				} catch (Exception e) {
					MLog.e(e.toString());
					manager.notify(id, builder.setProgress(0, 0, false).setOngoing(false).setAutoCancel(true)
							.setContentText("下载失败").build());
				}
			}
		}).start();
	}

	private abstract static class Progress {
		private final int total;
		private int shown = -1;

		Progress(int total) {
			this.total = total;
		}

		void read(long done) {
			// getContentLength gives -1 when no length is sent, so percent stays 0. With total
			// 2,000,000 and done 819,200 the bar shows 40.
			int percent = total > 0 ? (int) (done * 100 / total) : 0;
			// Only a change of whole percent redraws, so a download posts about 101 updates at
			// most, however many 8 KB chunks it reads.
			if (percent != shown)
				show(shown = percent);
		}

		abstract void show(int percent);
	}

	private static void copy(InputStream in, OutputStream out, Progress progress) throws Exception {
		try {
			byte[] buf = new byte[8192];
			long done = 0;
			// read returns -1 at the end of the stream; both streams are closed in the finally,
			// even when reading or writing throws.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
				done += n;
				if (progress != null)
					progress.read(done);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
