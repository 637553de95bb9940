/*
 * An EditText that shows a delete icon as its right compound drawable whenever it holds text, and
 * clears the text when a touch is released over that icon. Every constructor runs init, which
 * loads and sizes the icon and re-checks it after each edit.
 */
package com.dramevik.truck.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.dramevik.driver.R;

/**
 * 有内容时右侧显示删除图标，点击图标清空内容。
 */
public class WithDelImgEditText extends EditText {

	private Drawable mDelImg;

	public WithDelImgEditText(Context context) {
		super(context);
		init();
	}

	public WithDelImgEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WithDelImgEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mDelImg = getResources().getDrawable(R.drawable.ic_delete);
		// setCompoundDrawables uses the drawable's bounds, so they must be set for the icon to
		// draw at its own size.
		mDelImg.setBounds(0, 0, mDelImg.getIntrinsicWidth(), mDelImg.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateDelImg();
			}
		});
		// Sets the first state, so text from the layout shows the icon straight away.
		updateDelImg();
	}

	private void updateDelImg() {
		Drawable[] d = getCompoundDrawables();
		// Keeps the left, top and bottom drawables and swaps only the right one.
		setCompoundDrawables(d[0], d[1], length() > 0 ? mDelImg : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && length() > 0
				&& event.getX() >= getWidth() - getPaddingRight() - mDelImg.getBounds().width()) {
			setText("");
		}
		// The event still goes to EditText, so focus and cursor handling happen too.
		return super.onTouchEvent(event);
	}
}
