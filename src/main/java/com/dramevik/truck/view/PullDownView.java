/*
 * A vertical layout wrapping a ListView with a header text above it. It watches touches in
 * dispatchTouchEvent without consuming them and turns a downward drag begun with the list at its
 * top into a refresh. init must be called before use; until then the list is null and touches pass
 * straight through. While a refresh runs, further pulls are ignored until the owner calls
 * notifyRefreshComplete. Item clicks are reported with header rows subtracted and footer rows
 * dropped.
 */
package com.dramevik.truck.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dramevik.driver.R;
import com.dramevik.truck.util.ScreenInfo;

/**
 * 下拉刷新列表：列表在顶部时下拉超过阈值并松手即刷新。
 */
public class PullDownView extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	private ListView mListView;
	private TextView mHeaderText;
	private LinearLayout mFooterWrap;
	private View mFooterView;
	private Drawable mDivider;
	private OnRefreshListener mRefreshListener;
	private boolean mRefreshing;
	private boolean mPulling;
	private float mStartY;
	private int mThreshold;

	public PullDownView(Context context) {
		super(context);
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init() {
		setOrientation(VERTICAL);
		LayoutInflater.from(getContext()).inflate(R.layout.pull_down_view, this, true);
		mListView = (ListView) findViewById(R.id.pull_down_listview);
		mHeaderText = (TextView) findViewById(R.id.pull_down_headerview);
		// Keeps the list's original divider so setDividerEnabled can restore it after hiding it.
		mDivider = mListView.getDivider();
		// Pull distance needed to refresh: 60dp, for example 90 pixels at density 1.5.
		mThreshold = ScreenInfo.dip2px(getContext(), 60);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void notifyRefreshComplete() {
		mRefreshing = false;
		mHeaderText.setVisibility(View.GONE);
	}

	public void setDividerEnabled(boolean enabled) {
		mListView.setDivider(enabled ? mDivider : null);
	}

	public ListView getListView() {
		return mListView;
	}

	public void setFooterView(int layoutId) {
		// The footer is wrapped in a LinearLayout so showFooterView can hide the inner view with
		// GONE while the list keeps its footer row, added as not selectable.
		mFooterWrap = new LinearLayout(getContext());
		mFooterView = LayoutInflater.from(getContext()).inflate(layoutId, mFooterWrap, false);
		mFooterWrap.addView(mFooterView);
		mListView.addFooterView(mFooterWrap, null, false);
	}

	public void showFooterView(boolean show) {
		// Before setFooterView there is no footer and the call does nothing.
		if (mFooterView != null) {
			mFooterView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public void setPullDownViewOnItemClickListener(final OnItemClickListener listener) {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: with one header, raw position 1 becomes item 0; a tap on the header at
				// 0 or on a footer row is dropped.
				int pos = position - mListView.getHeaderViewsCount();
				if (pos < 0 || position >= mListView.getCount() - mListView.getFooterViewsCount()) {
					return;
				}
				listener.onItemClick(parent, view, pos, id);
			}
		});
	}

	private boolean isAtTop() {
		// An empty list counts as at the top; otherwise the first visible row must be item 0 and
		// not scrolled above the list's top edge.
		return mListView.getChildCount() == 0
				|| (mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mListView != null && !mRefreshing) {
			float y = ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The pull only counts from a down event that happened with the list at its top.
				mPulling = isAtTop();
				mStartY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				// If the list reaches its top mid-drag, the pull starts from the current finger
				// position, so only the distance from there counts.
				if (!mPulling && isAtTop()) {
					mPulling = true;
					mStartY = y;
				}
				if (mPulling) {
					// Example with a threshold of 90: dragging from y 10 to 400 gives 390 and
					// shows the release text; moving back above the start hides the header.
					float dy = y - mStartY;
					if (dy > 0) {
						mHeaderText.setText(dy > mThreshold ? "松开刷新" : "下拉刷新");
						mHeaderText.setVisibility(View.VISIBLE);
					} else {
						mHeaderText.setVisibility(View.GONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Only a real ACTION_UP past the threshold refreshes; a cancel or a short drag
				// just hides the header.
				if (mPulling && ev.getAction() == MotionEvent.ACTION_UP && y - mStartY > mThreshold) {
					// This flag blocks all touch handling above until notifyRefreshComplete clears
					// it.
					mRefreshing = true;
					mHeaderText.setText("正在刷新...");
					mHeaderText.setVisibility(View.VISIBLE);
					if (mRefreshListener != null) {
						mRefreshListener.onRefresh();
					}
				} else {
					mHeaderText.setVisibility(View.GONE);
				}
				mPulling = false;
				break;
			}
		}
		// Touches always go on to the list, so scrolling and clicks keep working during a pull.
		return super.dispatchTouchEvent(ev);
	}
}
