/*
 * A titleless dialog with a message and two buttons. setButton picks the confirm button for
 * BUTTON_POSITIVE and the cancel button for any other value, labels it, shows it and wires a click
 * that runs the caller's listener, if any, then dismisses the dialog.
 */
package com.dramevik.truck.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dramevik.driver.R;

/**
 * 提示框：一条消息加确定/取消按钮，按钮点击后关闭。
 */
public class MyCustomDialog extends Dialog {

	private TextView mMessage;
	private Button mConfirmBtn;
	private Button mCancelBtn;

	public MyCustomDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog_view);
		mMessage = (TextView) findViewById(R.id.message);
		mConfirmBtn = (Button) findViewById(R.id.confirm);
		mCancelBtn = (Button) findViewById(R.id.cancel);
	}

	public void setMessage(String msg) {
		mMessage.setText(msg);
	}

	public void setButton(int whichButton, String text, final View.OnClickListener listener) {
		Button btn = whichButton == DialogInterface.BUTTON_POSITIVE ? mConfirmBtn : mCancelBtn;
		btn.setText(text);
		// The button becomes visible only here, so one never passed to setButton keeps the
		// visibility the layout gives it.
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				// Dismisses after the listener, even when the listener is null.
				dismiss();
			}
		});
	}
}
