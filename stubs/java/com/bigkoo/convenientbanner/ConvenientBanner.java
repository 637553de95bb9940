// Stand-in for the outside ConvenientBanner library, written for this app; not the real library.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner<T> extends RelativeLayout {

	private final ViewPager pager;
	private final LinearLayout dotsLayout;
	private final List<ImageView> dots = new ArrayList<ImageView>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int[] indicatorIds;
	private long turningMs;
	private boolean turning;

	/**
	 * Touching the banner never pauses this loop in this stub, unlike the library's banner, which
	 * stops turning on touch and resumes on release.
	 */
	private final Runnable turnTask = new Runnable() {
		@Override
		public void run() {
			if (!turning) return;
			int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
			if (count > 0) pager.setCurrentItem((pager.getCurrentItem() + 1) % count);
			handler.postDelayed(this, turningMs);
		}
	};

	public ConvenientBanner(Context context) {
		this(context, null);
	}

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		pager.setId(generateViewId());
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		dotsLayout = new LinearLayout(context);
		dotsLayout.setOrientation(LinearLayout.HORIZONTAL);
		dotsLayout.setGravity(Gravity.CENTER);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.addRule(CENTER_HORIZONTAL);
		lp.bottomMargin = dp(8);
		addView(dotsLayout, lp);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				updateDots(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	public ConvenientBanner<T> setPages(CBViewHolderCreator<? extends CBPageAdapter.Holder<T>> creator, List<T> data) {
		pager.setAdapter(new CBPageAdapter<T>(creator, data));
		buildDots();
		return this;
	}

	public ConvenientBanner<T> setPageIndicator(int[] drawables) {
		indicatorIds = drawables;
		buildDots();
		return this;
	}

	public void startTurning(long ms) {
		handler.removeCallbacks(turnTask);
		turningMs = ms;
		turning = true;
		handler.postDelayed(turnTask, ms);
	}

	public void stopTurning() {
		turning = false;
		handler.removeCallbacks(turnTask);
	}

	private void buildDots() {
		dotsLayout.removeAllViews();
		dots.clear();
		if (indicatorIds == null || indicatorIds.length < 2 || pager.getAdapter() == null) return;
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = lp.rightMargin = dp(4);
			dotsLayout.addView(dot, lp);
			dots.add(dot);
		}
		updateDots(pager.getCurrentItem());
	}

	private void updateDots(int current) {
		if (indicatorIds == null || indicatorIds.length < 2) return;
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setImageResource(i == current ? indicatorIds[1] : indicatorIds[0]);
		}
	}

	private int dp(int value) {
		return Math.round(value * getResources().getDisplayMetrics().density);
	}
}
