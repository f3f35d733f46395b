/*
 * Draws a row or column of circles, one per page of the bound ViewPager's adapter, plus one filled
 * circle at the current position. Binding makes this view the pager's page-change listener,
 * replacing any listener already on the pager. A listener given to setOnPageChangeListener here
 * receives every event passed on. onPageScrolled and onPageSelected update mCurrentPage, mSnapPage
 * and mPageOffset, which onDraw turns into the fill's position.
 */
package com.beldadex.newWeather.indicator;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.beldadex.R;

/**
 * One circle per page of the bound ViewPager; the current page's circle is filled. With snap the
 * fill jumps on page selection, otherwise it follows the scroll.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;
	private ViewPager mViewPager;
	private OnPageChangeListener mListener;
	private int mCurrentPage;
	private int mSnapPage;
	/**
	 * Fraction of the way from mCurrentPage to the next page, from 0 up to below 1, as the pager
	 * reports it.
	 */
	private float mPageOffset;
	private int mOrientation;
	private boolean mCentered;
	private boolean mSnap;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		final Resources res = getResources();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator);
		mCentered = a.getBoolean(R.styleable.CirclePageIndicator_centered, res.getBoolean(R.bool.default_circle_indicator_centered));
		// Compared with LinearLayout.HORIZONTAL; any other value lays the circles out vertically.
		mOrientation = a.getInt(R.styleable.CirclePageIndicator_android_orientation, res.getInteger(R.integer.default_circle_indicator_orientation));
		mPaintPageFill.setStyle(Paint.Style.FILL);
		mPaintPageFill.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, res.getColor(R.color.default_circle_indicator_page_color)));
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor, res.getColor(R.color.default_circle_indicator_stroke_color)));
		mPaintStroke.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, res.getDimension(R.dimen.default_circle_indicator_stroke_width)));
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, res.getColor(R.color.default_circle_indicator_fill_color)));
		mRadius = a.getDimension(R.styleable.CirclePageIndicator_radius, res.getDimension(R.dimen.default_circle_indicator_radius));
		mSnap = a.getBoolean(R.styleable.CirclePageIndicator_snap, res.getBoolean(R.bool.default_circle_indicator_snap));
		Drawable background = a.getDrawable(R.styleable.CirclePageIndicator_android_background);
		if (background != null) {
			setBackgroundDrawable(background);
		}
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null)
			return;
		final int count = mViewPager.getAdapter().getCount();
		if (count == 0)
			return;
		final boolean horizontal = mOrientation == LinearLayout.HORIZONTAL;
		final int length = horizontal ? getWidth() : getHeight();
		final int before = horizontal ? getPaddingLeft() : getPaddingTop();
		final int after = horizontal ? getPaddingRight() : getPaddingBottom();
		// Circles sit 3 radii apart, centre to centre, leaving one radius of gap between
		// neighbours.
		final float step = mRadius * 3;
		final float across = (horizontal ? getPaddingTop() : getPaddingLeft()) + mRadius;
		float start = before + mRadius;
		if (mCentered) {
			// Example: width 100, no padding, radius 4 and three pages give step 12 and start = 4
			// + (100 - 36) / 2 + 2 = 38, so the circles sit at 38, 50 and 62.
			start += ((length - before - after) - count * step) / 2.0f + mRadius / 2;
		}
		float strokeRadius = mRadius;
		if (mPaintStroke.getStrokeWidth() > 0) {
			// The page fill shrinks by half the stroke width so the outline drawn at full radius
			// covers its edge; with a stroke width of 0, strokeRadius equals mRadius and no
			// outline is drawn.
			strokeRadius -= mPaintStroke.getStrokeWidth() / 2.0f;
		}
		for (int i = 0; i < count; i++) {
			float along = start + i * step;
			if (mPaintPageFill.getAlpha() > 0) {
				circle(canvas, horizontal, along, across, strokeRadius, mPaintPageFill);
			}
			if (strokeRadius != mRadius) {
				circle(canvas, horizontal, along, across, mRadius, mPaintStroke);
			}
		}
		float filled = (mSnap ? mSnapPage : mCurrentPage) * step;
		if (!mSnap) {
			// Without snap the fill slides with the scroll: page 1 at offset 0.5 puts it 1.5 steps
			// along, midway between the second and third circles.
			filled += mPageOffset * step;
		}
		circle(canvas, horizontal, start + filled, across, mRadius, mPaintFill);
	}

	private void circle(Canvas canvas, boolean horizontal, float along, float across, float radius, Paint paint) {
		if (horizontal) {
			canvas.drawCircle(along, across, radius, paint);
		} else {
			canvas.drawCircle(across, along, radius, paint);
		}
	}

	@Override
	public void setViewPager(ViewPager viewPager) {
		if (mViewPager == viewPager)
			return;
		if (mViewPager != null) {
			// Detached so the old pager stops sending its events here.
			mViewPager.setOnPageChangeListener(null);
		}
		// The adapter supplies the circle count, so a pager without one is rejected.
		if (viewPager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = viewPager;
		mViewPager.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager viewPager, int initialPosition) {
		setViewPager(viewPager);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Without snap, a selection that arrives mid-scroll is ignored here, because
		// onPageScrolled already moves the fill; with snap the fill jumps only now.
		if (mSnap || mPageOffset == 0) {
			mCurrentPage = position;
			mSnapPage = position;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		boolean horizontal = mOrientation == LinearLayout.HORIZONTAL;
		int count = mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
		// For three pages of radius 4 this asks for 37 pixels along and 9 across, plus padding,
		// which resolveSize fits to the parent's spec. With no pager or adapter it asks for 1
		// pixel along, plus padding.
		int along = (int) (count * 3 * mRadius + 1);
		int across = (int) (2 * mRadius + 1);
		int w = horizontal ? along + getPaddingLeft() + getPaddingRight() : across + getPaddingLeft() + getPaddingRight();
		int h = horizontal ? across + getPaddingTop() + getPaddingBottom() : along + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}
}
