/*
 * Base for the app's screens, run in a fixed order in onCreate: registration with
 * MyActivityManager, then setRootView, which subclasses override with their setContentView, then
 * field binding, which needs that layout to find views. Bound views marked click = true route
 * clicks through onClick to the subclass's onClickListener by view id. Each activity owns one
 * progress dialog, built on first use; onDestroy dismisses it and unregisters the activity.
 */
package com.dramevik.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dramevik.truck.util.BindView;
import com.dramevik.truck.util.MyActivityManager;

import java.lang.reflect.Field;

/**
 * Base of every screen: registers it with MyActivityManager, lets it set its root view, fills its
 * @BindView fields and hands view clicks to onClickListener.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyActivityManager.create().addActivity(this);
		setRootView();
		initBindViews();
	}

	public void setRootView() {
	}

	private void initBindViews() {
		// getDeclaredFields covers only fields declared in the concrete subclass, not inherited
		// ones, and it includes private fields, which is why setAccessible is called before set.
		for (Field field : getClass().getDeclaredFields()) {
			BindView bindView = field.getAnnotation(BindView.class);
			if (bindView == null) {
				continue;
			}
			View view = findViewById(bindView.id());
			try {
				field.setAccessible(true);
				field.set(this, view);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			if (bindView.click()) {
				view.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		onClickListener(v.getId());
	}

	public abstract void onClickListener(int id);

	/**
	 * With a String argument this overload is picked over Activity.setTitle(CharSequence), so it
	 * writes into the layout's R.id.title view rather than the window title.
	 */
	public void setTitle(String title) {
		((TextView) findViewById(R.id.title)).setText(title);
	}

	public void ShowBackView() {
		View mBackView = findViewById(R.id.back_view);
		mBackView.setVisibility(View.VISIBLE);
		mBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("加载中...");
		}
		// The dialog is not shown on an activity that is finishing, and a second call while it is
		// already showing does nothing.
		if (!mProgressDialog.isShowing() && !isFinishing()) {
			mProgressDialog.show();
		}
	}

	public void cancelProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * A message with an OK button that runs listener; showCancel adds a cancel button that only
	 * closes it.
	 */
	public void alertDialog(String message, DialogInterface.OnClickListener listener, boolean showCancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton("确定", listener);
		if (showCancel) {
			builder.setNegativeButton("取消", null);
		}
		builder.show();
	}

	@Override
	protected void onDestroy() {
		cancelProgressDialog();
		MyActivityManager.create().removeActivity(this);
		super.onDestroy();
	}
}
