/*
 * Phone-number login with an SMS code. Both buttons first read the trimmed mobile; the code button
 * posts it to /user/sendCode. The login button also requires the code and posts both to
 * /user/login. A successful login stores the token and user info, broadcasts ACTION_BIND_GT, opens
 * the profile editor when the driver status is "0", and closes this screen. Requests are queued
 * under TAG and cancelled in onStop.
 */
package com.dramevik.driver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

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
import com.dramevik.truck.entity.UserInfoEntity;
import com.dramevik.truck.parser.LoginParser;
import com.dramevik.truck.parser.SimpleJsonParser;
import com.dramevik.truck.util.BindView;
import com.dramevik.truck.util.Constant;
import com.dramevik.truck.util.NormalNetworkRequest;
import com.dramevik.truck.util.SharePerUtils;
import com.dramevik.truck.util.ToastUtils;
import com.dramevik.truck.util.UrlConstant;
import com.dramevik.truck.util.UtilsLog;

import java.util.HashMap;
import java.util.Map;

//登录
public class EntryLoginActivity extends BaseActivity {
	private static final String TAG = "EntryLoginActivity";

	private Context mContext;

	@BindView(id = R.id.account_edit)
	private EditText mAccountEdit;// 手机号

	@BindView(id = R.id.mPassword_edit)
	private EditText mPasswordEdit;// 验证码

	@BindView(id = R.id.yanzhengma_btn, click = true)
	private Button mYanzhengmaBtn;// 获取验证码

	@BindView(id = R.id.login_btn, click = true)
	private Button mLoginBtn;// 登录

	/**
	 * Filled from the form in onClickListener just before a request. getPostBodyData reads these
	 * fields, so they hold the values from the last click.
	 */
	private String mMobile, mCode;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.foryou_login);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setTitle("登录");
		ShowBackView();
	}

	@Override
	public void onClickListener(int id) {
		// The mobile is read on every click, so both actions check it the same way; the code is
		// read only for login.
		mMobile = mAccountEdit.getText().toString().trim();
		switch (id) {
		case R.id.yanzhengma_btn:
			if (TextUtils.isEmpty(mMobile)) {
				ToastUtils.toast(mContext, "请输入手机号");
			} else {
				sendCode();
			}
			break;
		case R.id.login_btn:
			mCode = mPasswordEdit.getText().toString().trim();
			if (TextUtils.isEmpty(mMobile)) {
				ToastUtils.toast(mContext, "请输入手机号");
			} else if (TextUtils.isEmpty(mCode)) {
				ToastUtils.toast(mContext, "请输入验证码");
			} else {
				login();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发送验证码
	 */
	private void sendCode() {
		String url = UrlConstant.BASE_URL + "/user/sendCode";
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext, Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						UtilsLog.i(TAG, "user/sendCode:" + response);
						cancelProgressDialog();
						SimpleJsonParser mParser = new SimpleJsonParser();
						if (mParser.parser(response) == 1) {
							if (mParser.entity.status.equals("Y")) {
								ToastUtils.toast(mContext, "验证码已发送");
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
						// Errors are logged by type only; the user sees no message, only the
						// dialog closing.
						cancelProgressDialog();
					}
				}, true) {
			@Override
			public Map<String, String> getPostBodyData() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", mMobile);
				return params;
			}
		};
		showProgressDialog();
		MyApplication.getInstance().addRequest(stringRequest, TAG);
	}

	/**
	 * 登录
	 */
	private void login() {
		String url = UrlConstant.BASE_URL + "/user/login";
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext, Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						UtilsLog.i(TAG, "user/login:" + response);
						cancelProgressDialog();
						LoginParser mParser = new LoginParser();
						// Only a parser result of 1 continues; otherwise the reply is logged and
						// the screen stays open.
						if (mParser.parser(response) == 1) {
							if (mParser.entity.status.equals("Y")) {
								// The token and user info are saved before the broadcast, so the
								// stored values are already current when it is handled.
								SharePerUtils.SaveToken(mContext, mParser.entity.token);
								// Only the info part of the login reply is kept, wrapped in a new
								// UserInfoEntity whose other fields are left unset.
								UserInfoEntity mUserInfo = new UserInfoEntity();
								mUserInfo.data = mParser.entity.info;
								SharePerUtils.SaveUserInfo(mContext, mUserInfo);
								// 通知首页重新绑定个推id
								LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(Constant.ACTION_BIND_GT));
								// "0": 资料未完善，先去完善个人资料
								if ("0".equals(mParser.entity.driverStatus)) {
									Intent intent = new Intent(mContext, ModifyPersInfoAct.class);
									intent.putExtra("tags", "1");
									startActivity(intent);
								}
								// finish runs in both cases, so when the profile editor closes,
								// the user returns to the screen below login, not to this one.
								finish();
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
				params.put("mobile", mMobile);
				params.put("code", mCode);
				return params;
			}
		};
		showProgressDialog();
		MyApplication.getInstance().addRequest(stringRequest, TAG);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A login reply cancelled here saves no token, and a pending code request is dropped.
		cancelProgressDialog();
		MyApplication.getInstance().cancelAllRequests(TAG);
	}
}
