/*
 * Caches display metrics in static fields. The constructor reads the application's DisplayMetrics,
 * and getscreen copies density, dpi and pixel sizes into statics, deriving the dp sizes with
 * px2dip. Every static getter and conversion reads those statics, so a ScreenFunc must be built
 * first; until then density is 0 and dm is null.
 */
package com.beldadex.common;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenFunc {

	private final static String TAG = ScreenFunc.class.getSimpleName();

	private static DisplayMetrics dm;

	private static int px_screenWidth;// 屏幕的像素宽度
	private static int px_screenHeight;// 屏幕的像素高度
	
	private static int dp_screenWidth;
	private static int dp_screenHeight;
	
	private static float density;// 屏幕逻辑密度
	private static int densityDPI;// 屏幕dpi
	private static float xdpi;// x轴的物理密度
	private static float ydpi;// y轴的物理密度
	private static float dmDensityDpi = 0.0f;
	private static float scale = 0.0f;// 当前的显示标尺

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(float dpValue) {
		// Adding 0.5 before the int cast rounds to nearest: 11dp at density 1.5 gives 16.5 + 0.5 =
		// 17.0, so 17px.
		return (int) (dpValue * getDensity() + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(float pxValue) {
		// Uses the same rounding in reverse: 1080px at density 3.0 gives 360 + 0.5 = 360.5, so
		// 360dp.
		return (int) (pxValue / getDensity() + 0.5f);
	}

	public static int getWidthFromScale(float scale) {
		// The scale here is a fraction of the screen width and hides the static scale field: 0.5
		// on a 1080px-wide screen gives 540.5, so 540.
		return (int) (dm.widthPixels * scale + 0.5f);
	}

	public static int getHeightFromScale(float scale) {
		return (int) (dm.heightPixels * scale + 0.5f);
	}

	@Override
	public String toString() {
		return " dmDensityDpi:" + dmDensityDpi;

	}

	public ScreenFunc(Context context) {
		// The new object is replaced at once by the application's own metrics object below.
		dm = new DisplayMetrics();
		dm = context.getApplicationContext().getResources()
				.getDisplayMetrics();
		getscreen();
	}

	public void getscreen() {
		// Density has to be set before the dp sizes below, because px2dip divides by it.
		setDensity(dm.density);
		setDensityDPI(dm.densityDpi);
		setXdpi(dm.xdpi);
		setYdpi(dm.ydpi);
		
		setPx_screenWidth(dm.widthPixels);
		setDp_screenWidth(px2dip(getPx_screenWidth()));
		
		setPx_screenHeight(dm.heightPixels);
		setDp_screenHeight(px2dip(getPx_screenHeight()));
	}

	public static int getPx_screenWidth() {
		return px_screenWidth;
	}

	public static void setPx_screenWidth(int px_screenWidth) {
		ScreenFunc.px_screenWidth = px_screenWidth;
	}

	public static int getPx_screenHeight() {
		return px_screenHeight;
	}

	public static void setPx_screenHeight(int px_screenHeight) {
		ScreenFunc.px_screenHeight = px_screenHeight;
	}

	public static int getDp_screenWidth() {
		return dp_screenWidth;
	}

	public static void setDp_screenWidth(int dp_screenWidth) {
		ScreenFunc.dp_screenWidth = dp_screenWidth;
	}

	public static int getDp_screenHeight() {
		return dp_screenHeight;
	}

	public static void setDp_screenHeight(int dp_screenHeight) {
		ScreenFunc.dp_screenHeight = dp_screenHeight;
	}

	public static float getDensity() {
		return density;
	}

	public void setDensity(float density) {
		ScreenFunc.density = density;
	}

	public int getDensityDPI() {
		return densityDPI;
	}

	public void setDensityDPI(int densityDPI) {
		ScreenFunc.densityDPI = densityDPI;
	}

	public static float getXdpi() {
		return xdpi;
	}

	public void setXdpi(float xdpi) {
		ScreenFunc.xdpi = xdpi;
	}

	public static float getYdpi() {
		return ydpi;
	}

	public void setYdpi(float ydpi) {
		ScreenFunc.ydpi = ydpi;
	}
}
