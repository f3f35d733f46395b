/*
 * Composes a source bitmap centered over a background bitmap and can return the composite by
 * laying itself out off-screen.
 */
package com.beldadex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.beldadex.common.ActivityUtil;

public class BitmapView extends View {

	private Bitmap bg, source;
	private Paint paint = ActivityUtil.getPaint();
	private int width, height;

	public BitmapView(Context context, Bitmap bg, Bitmap source, int width,
			int height) {
		super(context);
		this.bg = bg;
		this.source = source;
		this.width = width;
		this.height = height;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The background is drawn first so the source covers it; a 100x80 background with a 40x20
		// source puts the source at (30, 30).
		canvas.drawBitmap(bg, 0, 0, paint);
		// draw the source bitmap centered on the background
		canvas.drawBitmap(source, (bg.getWidth() - source.getWidth()) / 2,
				(bg.getHeight() - source.getHeight()) / 2, paint);
	}

	public Bitmap getCacheBitmap() {
		// Measuring and laying out by hand gives the unattached view a size of width by height, so
		// the drawing cache can be built.
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		layout(0, 0, width, height);
		buildDrawingCache();
		return getDrawingCache();
	}

}
