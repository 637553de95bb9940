/*
 * A horizontal row of three tabs inflated from a layout, each with a text and an underline. A tap
 * first asks the TabClickListener, and the tab is highlighted only when the listener returns true,
 * so the owner can refuse a switch. chooseTab can also be called directly to set the highlight.
 */
package com.dramevik.truck.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramevik.driver.R;

/**
 * 我的运单顶部的三个标签。
 */
public class MutiTabChoose extends LinearLayout {

	public interface TabClickListener {
		boolean tabClicked(int num);
	}

	private TextView[] mTexts = new TextView[3];
	private View[] mLines = new View[3];
	private TabClickListener mListener;

	public MutiTabChoose(Context context) {
		this(context, null);
	}

	public MutiTabChoose(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.muti_tab_choose, this, true);
		int[] tabIds = { R.id.first_tab, R.id.second_tab, R.id.third_tab };
		int[] textIds = { R.id.first_tab_text, R.id.second_tab_text, R.id.third_tab_text };
		int[] lineIds = { R.id.first_tab_line, R.id.second_tab_line, R.id.third_tab_line };
		for (int i = 0; i < 3; i++) {
			mTexts[i] = (TextView) findViewById(textIds[i]);
			mLines[i] = findViewById(lineIds[i]);
			// The loop index is copied into a final local so each click listener keeps its own tab
			// number.
			final int num = i;
			findViewById(tabIds[i]).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no listener set, taps change nothing.
					if (mListener != null && mListener.tabClicked(num)) {
						chooseTab(num);
					}
				}
			});
		}
	}

	public void setTabText(String[] texts) {
		// Texts beyond three are ignored, and a shorter array leaves the remaining labels as they
		// were.
		for (int i = 0; i < 3 && i < texts.length; i++) {
			mTexts[i].setText(texts[i]);
		}
	}

	public void setOnTabClickListener(TabClickListener listener) {
		mListener = listener;
	}

	public void chooseTab(int num) {
		for (int i = 0; i < 3; i++) {
			// The chosen tab gets blue text and a visible line; the others turn grey and their
			// lines INVISIBLE, which keeps their space so the row does not shift.
			mTexts[i].setTextColor(i == num ? Color.parseColor("#00a9e0") : Color.parseColor("#8e8e8e"));
			mLines[i].setVisibility(i == num ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
