/*
 * Personal centre. onCreate shows the user info saved on the device, then fetches /user/info,
 * saves a successful reply and redraws the screen from the saved copy. The three rows open the
 * profile, bank card and settings screens. Only the profile screen is started for a result, and
 * RESULT_OK from it triggers another redraw from saved info. Requests are tagged with TAG and
 * cancelled in onStop.
 */
package com.dramevik.driver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;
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
import com.dramevik.truck.entity.UserInfoEntity;
import com.dramevik.truck.parser.UserInfoJsonParser;
import com.dramevik.truck.util.BindView;
import com.dramevik.truck.util.NormalNetworkRequest;
import com.dramevik.truck.util.SharePerUtils;
import com.dramevik.truck.util.ToastUtils;
import com.dramevik.truck.util.UrlConstant;
import com.dramevik.truck.util.UtilsLog;

import java.util.Map;

//个人中心
public class PersonCenterAct extends BaseActivity {
	private static final String TAG = "PersonCenterAct";

	private Context mContext;

	@BindView(id = R.id.usename_tv)
	private TextView mNameTv;// 姓名

	@BindView(id = R.id.phone_tv)
	private TextView mPhoneTv;// 手机号

	@BindView(id = R.id.status)
	private TextView mStatusTv;// 审核状态

	@BindView(id = R.id.person_info_rl, click = true)
	private RelativeLayout mPersonInfoRl;// 个人资料

	@BindView(id = R.id.ka_rl, click = true)
	private RelativeLayout mKaRl;// 银行卡信息

	@BindView(id = R.id.set_rl, click = true)
	private RelativeLayout mSetRl;// 设置

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.act_person_center);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setTitle("个人中心");
		ShowBackView();
		initData();
		getUserInfo();
	}

	/**
	 * 显示本地保存的用户信息
	 */
	private void initData() {
		UserInfoEntity mUserInfo = SharePerUtils.getUserInfo(mContext);
		if (mUserInfo == null || mUserInfo.data == null) {
			return;
		}
		mNameTv.setText(mUserInfo.data.name);
		mPhoneTv.setText(mUserInfo.data.mobile);
		// "0":未完善资料，"1"：审核中，"2"：已审核
		if ("0".equals(mUserInfo.data.status)) {
			mStatusTv.setText("未完善资料");
		} else if ("1".equals(mUserInfo.data.status)) {
			mStatusTv.setText("审核中");
		} else if ("2".equals(mUserInfo.data.status)) {
			// A status other than "0", "1" or "2" changes nothing, so the text shown last stays.
			mStatusTv.setText("已审核");
		}
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		String url = UrlConstant.BASE_URL + "/user/info";
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext, Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						UtilsLog.i(TAG, "user/info:" + response);
						// The dialog closes before parsing, so it also closes when the reply
						// cannot be parsed.
						cancelProgressDialog();
						UserInfoJsonParser mParser = new UserInfoJsonParser();
						if (mParser.parser(response) == 1) {
							if (mParser.entity.status.equals("Y")) {
								// The whole parsed entity replaces the saved user info, and
								// initData then reads it back.
								SharePerUtils.SaveUserInfo(mContext, mParser.entity);
								initData();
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
				return super.getPostBodyData();
			}
		};
		showProgressDialog();
		MyApplication.getInstance().addRequest(stringRequest, TAG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK redraws. requestCode is not checked; the only activity started for a
		// result here uses 0.
		if (resultCode == RESULT_OK) {
			initData();
		}
	}

	@Override
	public void onClickListener(int id) {
		// One Intent serves every case; an unknown id leaves it without a class, and nothing is
		// started.
		Intent intent = new Intent();
		switch (id) {
		case R.id.person_info_rl:
			intent.setClass(mContext, PersonInfoAct.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.ka_rl:
			intent.setClass(mContext, BankInfoAct.class);
			startActivity(intent);
			break;
		case R.id.set_rl:
			intent.setClass(mContext, SetAct.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		cancelProgressDialog();
		// A fetch cancelled here is not retried when the screen comes back, because the request is
		// made only in onCreate.
		MyApplication.getInstance().cancelAllRequests(TAG);
	}
}
