/*
 * A titleless dialog that keeps the soft keyboard up, watches its input field and hands the text
 * to the CompleteListener as soon as it holds six characters. Its resend control posts the order
 * id with the stored token to /order/resendCode and toasts the outcome. setOrderId must be called
 * before resend is tapped, and showErrorMsg shows or hides the error line.
 */
package com.dramevik.truck.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dramevik.driver.MyApplication;
import com.dramevik.driver.R;
import com.dramevik.truck.parser.SimpleJsonParser;
import com.dramevik.truck.util.NormalNetworkRequest;
import com.dramevik.truck.util.ToastUtils;
import com.dramevik.truck.util.UrlConstant;

import java.util.HashMap;
import java.util.Map;

/**
 * 收货验证码输入框：输满6位即回调；可重新发送验证码。
 */
public class InputPasswordDialog extends Dialog {

	private static final String TAG = "InputPasswordDialog";

	public interface CompleteListener {
		void onClick(String code);
	}

	private EditText mInputText;
	private TextView mErrorText;
	private String mOrderId;
	private CompleteListener mListener;

	public InputPasswordDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.input_password_view);
		// Keeps the keyboard showing when the dialog opens, so typing can start at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		mInputText = (EditText) findViewById(R.id.input_text);
		mErrorText = (TextView) findViewById(R.id.input_error);
		mInputText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Fires on every edit that leaves exactly six characters, so deleting one and
				// retyping calls the listener again; a listener set after the text is typed is not
				// called for it.
				if (s.length() == 6 && mListener != null) {
					mListener.onClick(s.toString());
				}
			}
		});
		findViewById(R.id.re_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resendCode();
			}
		});
	}

	public void setOrderId(String orderId) {
		mOrderId = orderId;
	}

	public void showErrorMsg(boolean show) {
		mErrorText.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setFinishListener(CompleteListener listener) {
		mListener = listener;
	}

	/**
	 * Builds an anonymous NormalNetworkRequest with withToken true, so the body holds order_id
	 * plus the token, and queues it under TAG through the application.
	 */
	private void resendCode() {
		final Context context = getContext();
		NormalNetworkRequest request = new NormalNetworkRequest(context, Request.Method.POST,
				UrlConstant.BASE_URL + "/order/resendCode", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						SimpleJsonParser parser = new SimpleJsonParser();
						// An empty or unparsable reply makes the parser return 0, and nothing is
						// shown.
						if (parser.parser(response) == 1) {
							// Status "Y" shows the fixed sent message; any other status toasts the
							// server's msg text.
							ToastUtils.toast(context, "Y".equals(parser.entity.status) ? "验证码已发送" : parser.entity.msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any network failure gets the same retry message.
						ToastUtils.toast(context, "网络错误，请稍后重试");
					}
				}, true) {
			@Override
			public Map<String, String> getPostBodyData() {
				Map<String, String> params = new HashMap<String, String>();
				// mOrderId is read when Volley builds the body, not when the request is created.
				params.put("order_id", mOrderId);
				return params;
			}
		};
		MyApplication.getInstance().addRequest(request, TAG);
	}
}
