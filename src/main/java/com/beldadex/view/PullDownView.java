/*
 * Wraps a ListView in a vertical layout and adds a header row for pull-to-refresh and an optional
 * footer for loading more. Every touch passes through dispatchTouchEvent on its way to the list: a
 * drag that starts at the list's top shows the header, and a release past PULL_DISTANCE calls
 * onRefresh. Footer taps and scrolls near the end both go through fetchMore, which calls onMore.
 * mRefreshing and mFetchingMore stay set until the owner calls RefreshComplete or notifyDidMore,
 * and while mRefreshing is set both pulls and fetchMore are ignored.
 */
package com.beldadex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldadex.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A list with a pull-to-refresh header row and a "more" footer. Pulling the list down from its top
 * past the header's height asks for a refresh; reaching the end (or tapping the footer) asks for more.
 */
public class PullDownView extends LinearLayout implements OnScrollListener {
	/** Distance in pixels a pull must pass to refresh on release. */
	private static final int PULL_DISTANCE = 80;

	/**
	 * The owner must answer onRefresh with RefreshComplete and onMore with notifyDidMore, or later
	 * pulls and loads stay blocked.
	 */
	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	private ListView mListView;
	private View mHeader, mHeadContent, mFooter;
	private TextView mHeadTips, mHeadLastUpdated, mFooterText;
	private ProgressBar mHeadProgress, mFooterLoading;
	private OnPullDownListener mListener;
	/**
	 * mFooterAdded tracks whether mFooter is attached, so adding or removing it twice does
	 * nothing; mRefreshing and mFetchingMore guard against a second request while one is in
	 * flight.
	 */
	private boolean mShowHeader, mAutoFetchMore, mFooterAdded, mRefreshing, mFetchingMore;
	private int mAutoFetchIndex;
	/**
	 * Y of the ACTION_DOWN when that touch began at the list's top, else -1; MOVE and UP only act
	 * when it is 0 or more.
	 */
	private float mDownY = -1;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeader = inflater.inflate(R.layout.pull_down_head, null);
		mHeadContent = mHeader.findViewById(R.id.head_contentLayout);
		mHeadTips = (TextView) mHeader.findViewById(R.id.head_tipsTextView);
		mHeadLastUpdated = (TextView) mHeader.findViewById(R.id.head_lastUpdatedTextView);
		mHeadProgress = (ProgressBar) mHeader.findViewById(R.id.head_progressBar);
		// The header row is always item 0 of the list; only its content is hidden until a pull.
		mHeadContent.setVisibility(View.GONE);
		mFooter = inflater.inflate(R.layout.pulldown_footer, null);
		mFooterText = (TextView) mFooter.findViewById(R.id.pulldown_footer_text);
		mFooterLoading = (ProgressBar) mFooter.findViewById(R.id.pulldown_footer_loading);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchMore();
			}
		});
		mListView = new ListView(context);
		// The header is added as a non-selectable item, so an adapter set through getListView is
		// wrapped in a HeaderViewListAdapter and click positions count the header as position 0.
		mListView.addHeaderView(mHeader, null, false);
		mListView.setOnScrollListener(this);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mListener = listener;
	}

	public ListView getListView() {
		return mListView;
	}

	/** With enable, reaching the last index rows of the list asks for more. */
	public void enableAutoFetchMore(boolean enable, int index) {
		mAutoFetchMore = enable;
		mAutoFetchIndex = index;
	}

	/** Lets the header row be pulled down to refresh. */
	public void setShowHeader() {
		mShowHeader = true;
	}

	/**
	 * Scroll-triggered loads need the footer attached, because onScroll checks mFooterAdded;
	 * removing the footer is how an owner marks the last page.
	 */
	public void addFootView() {
		if (!mFooterAdded) {
			mListView.addFooterView(mFooter, null, false);
			mFooterAdded = true;
		}
	}

	public void removeFootView() {
		if (mFooterAdded) {
			mListView.removeFooterView(mFooter);
			mFooterAdded = false;
		}
	}

	/**
	 * Clears the refresh guard so pulls work again, hides the header content and stamps the
	 * last-updated text with the current time in the device's zone.
	 */
	public void RefreshComplete() {
		mRefreshing = false;
		mHeadProgress.setVisibility(View.GONE);
		mHeadContent.setVisibility(View.GONE);
		mHeadLastUpdated.setText("最近更新：" + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
	}

	public void notifyDidMore() {
		mFetchingMore = false;
		mFooterLoading.setVisibility(View.GONE);
		mFooterText.setText("更多");
	}

	/**
	 * Single gate for footer taps and auto fetch. The loading state is set before onMore is
	 * called, so a notifyDidMore made synchronously inside onMore still leaves the footer
	 * restored.
	 */
	private void fetchMore() {
		if (mFetchingMore || mRefreshing || mListener == null) return;
		mFetchingMore = true;
		mFooterLoading.setVisibility(View.VISIBLE);
		mFooterText.setText("加载中...");
		mListener.onMore();
	}

	/**
	 * Never consumes a touch; the super result is always returned, so the list still scrolls under
	 * a pull. Nothing here runs until setShowHeader has been called, or while a refresh is
	 * running.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mShowHeader && !mRefreshing) {
			// The list counts as at its top when position 0 (the header) is first and not scrolled
			// above the view's edge; a list with no children counts too.
			boolean atTop = mListView.getFirstVisiblePosition() == 0
					&& (mListView.getChildCount() == 0 || mListView.getChildAt(0).getTop() >= 0);
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A touch that starts elsewhere stores -1, so that gesture never opens the header,
				// even if the list reaches its top during the drag.
				mDownY = atTop ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// Example: down at y 10 and a move to 200 is a 190 px drag, more than 80, so the
				// release tip is shown. Upward moves leave the header and its last tip as they
				// were.
				if (mDownY >= 0 && ev.getY() > mDownY) {
					mHeadContent.setVisibility(View.VISIBLE);
					mHeadTips.setText(ev.getY() - mDownY > PULL_DISTANCE ? "松开刷新" : "下拉刷新");
				}
				break;
			case MotionEvent.ACTION_UP:
				// The header stays visible until RefreshComplete. A short pull, a release above
				// the start point or a missing listener hides the header again.
				if (mDownY >= 0 && ev.getY() - mDownY > PULL_DISTANCE && mListener != null) {
					mRefreshing = true;
					mHeadTips.setText("正在刷新...");
					mHeadProgress.setVisibility(View.VISIBLE);
					mListener.onRefresh();
				} else {
					mHeadContent.setVisibility(View.GONE);
				}
				mDownY = -1;
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// totalItemCount counts the header and the footer. With a header, 20 rows, a footer (22
		// items) and index 2, first 12 plus 9 visible gives 21 > 20 and fetches, while 11 plus 9
		// gives 20 and does not. onScroll fires on every scroll step, so fetchMore's guard keeps
		// this to one onMore per load.
		if (mAutoFetchMore && mFooterAdded && visibleItemCount > 0
				&& firstVisibleItem + visibleItemCount > totalItemCount - mAutoFetchIndex) {
			fetchMore();
		}
	}
}
