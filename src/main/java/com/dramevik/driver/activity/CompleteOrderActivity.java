/*
 * Screen shown when a waybill is finished, keyed by the order_id extra of the launching intent.
 * One button goes back to the home screen. The other posts order_id to /order/urgePay and toasts
 * the outcome, with the progress dialog shown while the request runs. onStop hides the dialog and
 * cancels the requests queued under TAG.
 */
package com.dramevik.driver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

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
import com.dramevik.truck.parser.SimpleJsonParser;
import com.dramevik.truck.util.BindView;
import com.dramevik.truck.util.NormalNetworkRequest;
import com.dramevik.truck.util.ToastUtils;
import com.dramevik.truck.util.UrlConstant;
import com.dramevik.truck.util.UtilsLog;

import java.util.HashMap;
import java.util.Map;

//运单完成
public class CompleteOrderActivity extends BaseActivity {
	private static final String TAG = "CompleteOrderActivity";

	private Context mContext;

	@BindView(id = R.id.goto_homepage, click = true)
	private Button mGotoHomeBtn;// 返回首页

	@BindView(id = R.id.cuichu_pay, click = true)
	private Button mCuichuPayBtn;// 催促经纪人付款

	/**
	 * Read once in onCreate; null if the launching intent carried no order_id extra.
	 */
	private String order_id;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.complete_order);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		order_id = getIntent().getStringExtra("order_id");
		setTitle("运单完成");
		ShowBackView();
	}

	/**
	 * 催促经纪人付款
	 */
	private void cuiChuAgentPayMoney() {
		String url = UrlConstant.BASE_URL + "/order/urgePay";
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext, Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						UtilsLog.i(TAG, "order/urgePay:" + response);
						cancelProgressDialog();
						SimpleJsonParser mParser = new SimpleJsonParser();
						if (mParser.parser(response) == 1) {
							// Only status "Y" counts as success; any other status shows the
							// server's msg instead.
							if (mParser.entity.status.equals("Y")) {
								ToastUtils.toast(mContext, "已成功提醒经纪人");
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
						cancelProgressDialog();
					}
				}, true) {
			@Override
			public Map<String, String> getPostBodyData() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("order_id", order_id);
				return params;
			}
		};
		showProgressDialog();
		MyApplication.getInstance().addRequest(stringRequest, TAG);
	}

	@Override
	public void onClickListener(int id) {
		switch (id) {
		case R.id.goto_homepage:
			Intent intent = new Intent(mContext, HomeMainScreenActivity.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, if HomeMainScreenActivity is already in the task, the
			// activities above it are closed, so going back from home does not return to this
			// screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// finish is still called, so this screen closes even when no home instance was in the
			// stack.
			finish();
			break;
		case R.id.cuichu_pay:
			cuiChuAgentPayMoney();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		cancelProgressDialog();
		// An urge sent just before leaving is cancelled here and so may produce no toast.
		MyApplication.getInstance().cancelAllRequests(TAG);
	}
}
