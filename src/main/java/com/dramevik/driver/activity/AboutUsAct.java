/*
 * Shows the about-us text. onCreate sets the title and back button and posts to /common/aboutUs,
 * with the progress dialog shown until the response or an error arrives. A parsed reply with
 * status "Y" fills the text view, another status shows the server's msg as a toast, and an
 * unparseable reply is only logged. onStop hides the dialog and cancels the requests queued under
 * TAG, so no reply is handled after the screen leaves view.
 */
package com.dramevik.driver.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dramevik.driver.BaseActivity;
import com.dramevik.driver.MyApplication;
import com.dramevik.driver.R;
import com.dramevik.truck.parser.AboutUsParser;
import com.dramevik.truck.util.BindView;
import com.dramevik.truck.util.NormalNetworkRequest;
import com.dramevik.truck.util.ToastUtils;
import com.dramevik.truck.util.UrlConstant;
import com.dramevik.truck.util.UtilsLog;

import java.util.Map;

//关于我们
public class AboutUsAct extends BaseActivity {
	private static final String TAG = "AboutUsAct";

	private Context mContext;

	@BindView(id = R.id.about_us)
	private TextView mAboutUsTv;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.act_about_us);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext must be set before getAboutUs, which passes it to the request and to the
		// toasts.
		mContext = this;
		setTitle("关于我们");
		ShowBackView();
		getAboutUs();
	}

	/**
	 * 获取关于我们内容
	 */
	private void getAboutUs() {
		String url = UrlConstant.BASE_URL + "/common/aboutUs";
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext, Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						UtilsLog.i(TAG, "common/aboutUs:" + response);
						cancelProgressDialog();
						AboutUsParser mParser = new AboutUsParser();
						// The parser returns 1 on success; any other value is treated as a parse
						// failure and is only logged.
						if (mParser.parser(response) == 1) {
							if (mParser.entity.status.equals("Y")) {
								mAboutUsTv.setText(mParser.entity.data.content);
							} else {
								ToastUtils.toast(mContext, mParser.entity.msg);
							}
						} else {
							Log.i(TAG, "解析错误");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error instanceof NetworkError) {
							Log.i(TAG, "NetworkError");
						} else if (error instanceof ServerError) {
							Log.i(TAG, "ServerError");
						} else if (error instanceof AuthFailureError) {
							Log.i(TAG, "AuthFailureError");
						} else if (error instanceof ParseError) {
							Log.i(TAG, "ParseError");
						} else if (error instanceof NoConnectionError) {
							Log.i(TAG, "NoConnectionError");
						} else if (error instanceof TimeoutError) {
							Log.i(TAG, "TimeoutError");
						}
						// Every error ends by hiding the progress dialog, including error types
						// that match none of the branches above and so are not logged.
						cancelProgressDialog();
					}
				}, true) {
			@Override
			public Map<String, String> getPostBodyData() {
				// No extra parameters are added to the request's default body.
				return super.getPostBodyData();
			}
		};
		showProgressDialog();
		MyApplication.getInstance().addRequest(stringRequest, TAG);
	}

	@Override
	public void onClickListener(int id) {
	}

	@Override
	protected void onStop() {
		super.onStop();
		cancelProgressDialog();
		MyApplication.getInstance().cancelAllRequests(TAG);
	}
}
