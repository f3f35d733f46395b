/*
 * Loads images in two tiers: a memory map of soft references and files in a directory on external
 * storage. getInstance lazily creates the singleton, a five-thread pool and a Handler, trimming
 * the directory first. getDrawable returns a cached drawable at once; otherwise it returns null
 * and fetches on the pool through GetPhotoFromUrl, caching the result and posting it to the
 * callback through the Handler. GetPhotoFromUrl downloads to the cache file when it is missing,
 * then decodes from that file.
 */
package com.beldadex.common;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SynPhotoLoad {
	private static int MB = 1024 * 1024;
	private int KB = 1024;
	private static final int CACHE_SIZE = 10;// 缓存数最大为10
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10;// SD卡剩余空间的临界值Mb
	private static long TotalSizeKB = 0;
	private static long FreeSizeKB = 0;
	private static long TotalSizeMB = 0;
	private static long FreeSizeMB = 0;
	/**
	 * volatile makes the double-checked locking below publish a fully built instance, along with
	 * the statics assigned before it, to other threads.
	 */
	private static volatile SynPhotoLoad synPhotoLoad = null;
	private static Map<String, SoftReference<Drawable>> imageCache;
	private static ExecutorService executorService;
	private static Handler handler;
	public static SynPhotoLoad getInstance() {
		if (synPhotoLoad == null) {
			synchronized (SynPhotoLoad.class) {
				if (synPhotoLoad == null) {
					// Synchronized because pool threads write entries while the calling thread
					// reads them.
					imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
					executorService = Executors.newFixedThreadPool(5);
					// A no-argument Handler binds to the calling thread's Looper, so the first
					// getInstance call fixes which thread runs callbacks and must come from a
					// Looper thread such as the main one.
					handler = new Handler();
					removeImgCache();
					synPhotoLoad = new SynPhotoLoad();
				}
			}
		}
		return synPhotoLoad;
	}
	private SynPhotoLoad(){}
	/**
	 * Always returns null: the drawable reaches only the callback, and the memory map is neither
	 * read nor written.
	 */
	public Drawable getDrawableWithoutCatche(final String imageUrl,
			final ImageCallback imagecallback) {
		executorService.submit(new Runnable() {

			@Override
			public void run() {
				try {
					final Drawable drawable = GetPhotoFromUrl("http://images.example/app/processFile?file="
							+ imageUrl);
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							imagecallback.imageLoaded(drawable);
						}
					});
				} catch (Exception e) {
					// A task given to submit keeps this exception in its Future, which nothing
					// reads, so a failed load simply never reaches the callback.
					throw new RuntimeException(e);
				}
			}
		});
		return null;
	}

	// 通过图片地址获取drawable的方法，图片将放在缓存文件夹内、内存中
	public Drawable getDrawable(final String imageUrl,
			final ImageCallback imagecallback) {
		// A soft reference may have been cleared by the garbage collector; in that case control
		// falls through and reloads.
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			if (softReference.get() != null) {
				return softReference.get();
			}
		}

		executorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					final Drawable drawable = GetPhotoFromUrl("http://images.example/app/processFile?file="
							+ imageUrl);
					imageCache.put(imageUrl, new SoftReference<Drawable>(
							drawable));
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							imagecallback.imageLoaded(drawable);
						}
					});
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		// Null means the image is not in memory yet; the caller receives it later through the
		// callback.
		return null;
	}

	// 从URL获取图片的方法，图片将放在缓存文件夹内
	public static Drawable GetPhotoFromUrl(String url) throws IOException {
		Drawable drawable;
		// Takes the text after the last '/', so imageUrl "12.png" gives the file name
		// "processFile?file=12.png", while "car/12.png" gives "12.png".
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dirname = new File(Environment.getExternalStorageDirectory() + Constant.CYS_IMG_PATH);
			if (!dirname.isDirectory())
				dirname.mkdirs();

			File cacheFile = new File(Environment.getExternalStorageDirectory() + Constant.CYS_IMG_PATH + "/" + fileName);

			// If the file is missing, the image is downloaded to the file and then the method
			// calls itself. The second call finds the file and decodes it from disk.
			if (!cacheFile.exists()) {
				URL remoteUrl = new URL(url);
				InputStream stream = (InputStream) remoteUrl.getContent();
				/**
				 * 这是一个装饰流，它通过基层流（必须在其被构造时指定）读取数据。
				 */
				try (DataInputStream dataIn = new DataInputStream(stream);
						/**
						 * 这是FileOutputStream 是用于写入诸如图像数据之类的原始字节的流
						 */
						FileOutputStream fileOut = new FileOutputStream(cacheFile)) {
					byte[] buffer = new byte[1024];
					int byteread = 0;
					/**
					 * read(buffer)的意思读到缓冲区，并返回本次总共读取到的字节数，
					 * 如果因为流已经到达末尾而没有更多的数据，则返回 -1
					 */
					while ((byteread = dataIn.read(buffer)) != -1) {
						/**
						 * write(buffer, 0, byteread)将 buffer 中前 byteread 个字节写入到文件中
						 */
						fileOut.write(buffer, 0, byteread);
					}
				} catch (IOException e) {
					// A download cut short leaves no partial file to be served later as the image.
					cacheFile.delete();
					// Rethrowing after the delete passes the failure to the caller, so the file is
					// left absent and the next call downloads again.
					throw e;
				}
				// This ends after one extra level, because the file written just above now exists.
				drawable = GetPhotoFromUrl(url);
			} else {
				// 直接将file转换为drawble
				FileInputStream fileIn = new FileInputStream(cacheFile);
				drawable = Drawable.createFromStream(fileIn,null);
				fileIn.close();
				// 更新文件的修改时间
				long newModifiedTime = System.currentTimeMillis();
				// Bumping the modification time marks the file as recently used, so
				// removeImgCache, which deletes the oldest first, keeps it longer.
				cacheFile.setLastModified(newModifiedTime);
			}
		} else {
			// With no mounted storage, decodes straight from the network and writes nothing to
			// disk.
			URL remoteUrl = new URL(url);
			InputStream stream = (InputStream) remoteUrl.getContent();
			drawable = Drawable.createFromStream(stream, fileName);
			stream.close();
		}
		return drawable;
	}

	// 缓存目录过大或SD卡空间不足时删除最旧的缓存图片，再判断SD卡剩余空间是否够用
	private static boolean removeImgCache() {
		File dirname = new File(Environment.getExternalStorageDirectory() + Constant.CYS_IMG_PATH);
		File[] files = dirname.listFiles();
		boolean ok = true;
		// listFiles returns null when the directory does not exist yet; this returns true before
		// the mount check runs.
		if (files == null) {
			return true;
		}
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return false;
		}
		int dirSize = 0;
		for (int i = 0; i < files.length; i++) {
			dirSize += files[i].length();
		}
		// Trims when the directory holds over 10 MB (10 × 1,048,576 bytes) or less than 10 MB is
		// free.
		if (dirSize > MB * FREE_SD_SPACE_NEEDED_TO_CACHE
				|| FREE_SD_SPACE_NEEDED_TO_CACHE > getFreeSizeMB()) {
			// Deletes 40% of the files plus one, truncated: 10 files gives 5.0, so 5; 3 files
			// gives 2.2, so 2.
			int removeFactor = (int) ((0.4 * files.length) + 1);
			// 将缓存图片按照最后修改时间排序
			Arrays.sort(files, new FileLastModifSort());
			for (int i = removeFactor - 1; i >= 0; i--) {
				files[i].delete();
			}
		}
		if (getFreeSizeMB() <= FREE_SD_SPACE_NEEDED_TO_CACHE) {
			ok = false;
		}
		return ok;
	}

	/**
	 * Orders files by ascending lastModified, oldest first.
	 */
	private static class FileLastModifSort implements Comparator<File> {
		public int compare(File file1, File file2) {
			if (file1.lastModified() > file2.lastModified()) {
				return 1;
			} else if (file1.lastModified() == file2.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
	}

	// 对外界开放的回调接口
	public interface ImageCallback {
		// 注意 此方法是用来设置目标对象的图像资源
		public void imageLoaded(Drawable imageDrawable);
	}

	// 将bitmap缩放到指定宽高
	public static Bitmap imageScale(Bitmap bitmap, int dst_w, int dst_h) {
		// Scales each axis separately, so 200×100 to 100×100 uses factors 0.5 and 1.0 and does not
		// keep the aspect ratio. Passing true filters the result.
		int src_w = bitmap.getWidth();
		int src_h = bitmap.getHeight();
		float scale_w = ((float) dst_w) / src_w;
		float scale_h = ((float) dst_h) / src_h;
		Matrix matrix = new Matrix();
		matrix.postScale(scale_w, scale_h);
		return Bitmap.createBitmap(bitmap, 0, 0, src_w, src_h, matrix,
				true);
	}
	
	/**
	 * Total bytes are block count × block size in long arithmetic, divided by 1024. The first
	 * nonzero result is kept, while 0 or unmounted storage is tried again on the next call.
	 */
	public long getTotalSizeKB() {
		if (TotalSizeKB == 0) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File sdcardDir = Environment.getExternalStorageDirectory();
				StatFs sf = new StatFs(sdcardDir.getPath());
				long blockSize = sf.getBlockSize();
				long blockCount = sf.getBlockCount();
				TotalSizeKB = blockCount * blockSize / KB;
			}
		}
		return TotalSizeKB;
	}

	public long getFreeSizeKB() {
		if (FreeSizeKB == 0) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File sdcardDir = Environment.getExternalStorageDirectory();
				StatFs sf = new StatFs(sdcardDir.getPath());
				long blockSize = sf.getBlockSize();
				long availCount = sf.getAvailableBlocks();
				FreeSizeKB = availCount * blockSize / KB;
			}
		}
		return FreeSizeKB;
	}

	public long getTotalSizeMB() {
		if (TotalSizeMB == 0) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File sdcardDir = Environment.getExternalStorageDirectory();
				StatFs sf = new StatFs(sdcardDir.getPath());
				long blockSize = sf.getBlockSize();
				long blockCount = sf.getBlockCount();
				TotalSizeMB = blockCount * blockSize / MB;
			}
		}
		return TotalSizeMB;
	}

	/**
	 * Static so that removeImgCache can call it. It keeps its first nonzero result for the life of
	 * the process, like the other size getters.
	 */
	public static long getFreeSizeMB() {
		if (FreeSizeMB == 0) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File sdcardDir = Environment.getExternalStorageDirectory();
				StatFs sf = new StatFs(sdcardDir.getPath());
				long blockSize = sf.getBlockSize();
				long availCount = sf.getAvailableBlocks();
				FreeSizeMB = availCount * blockSize / MB;
			}
		}
		return FreeSizeMB;
	}

}
