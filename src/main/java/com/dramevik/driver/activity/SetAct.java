/*
 * Settings screen that shows the installed version name, opens the about screen, checks for
 * updates through UmengUpdateAgent, and logs out with a POST request. For the update check, auto
 * popup is turned off and a listener is registered before update is called. The listener closes
 * the progress dialog, reacts to the status, and then restores auto popup and clears itself.
 * Logout first checks connectivity, then queues the request with a progress dialog that both the
 * success and error callbacks close. A successful logout clears stored preferences and moves to
 * the login screen.
 */
package com.dramevik.driver.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.dramevik.truck.parser.ExitLoginParser;
import com.dramevik.truck.tools.Tools;
import com.dramevik.truck.util.BindView;
import com.dramevik.truck.util.NormalNetworkRequest;
import com.dramevik.truck.util.SharePerUtils;
import com.dramevik.truck.util.ToastUtils;
import com.dramevik.truck.util.UrlConstant;
import com.dramevik.truck.util.UtilsLog;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.Map;

public class SetAct extends BaseActivity {
	/**
	 * Used as the log tag and as the queue tag for the logout request.
	 */
	private static final String TAG = "SetAct";
	
	@BindView(click = true, id = R.id.about_us_rl)
	private RelativeLayout aboutUsBtn;
	
	@BindView(click = true, id = R.id.update_rl)
	private RelativeLayout updateBtn;
	
	private Context mContext;

	@BindView(click = true, id = R.id.exit_login_bt)
	private Button exit_login_bt;
	
	@BindView(id = R.id.verson_name_tv2)
	private TextView versionNameTv;
	
	/**
	 * Starts empty, so if the package lookup fails the label shows only its prefix.
	 */
	private String versionName = "";
	

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.act_set);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = SetAct.this;
		initView();
	}

	private void initView() {
		this.ShowBackView();
		this.setTitle("设置");
		
		PackageManager manager = mContext.getPackageManager();
		try {
			// Looks up this app's own package, and versionName is read from the returned
			// PackageInfo. If NameNotFoundException is thrown, versionName stays "".
			versionName = manager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		versionNameTv.setText("当前版本" + versionName);
	}

	@Override
	public void onClickListener(int id) {
		switch (id) {
		
		// 关于我们
		case R.id.about_us_rl:
			Intent intent = new Intent();
			intent.setClass(this, AboutUsAct.class);
			startActivity(intent);
			break;
		// 检查更新
		case R.id.update_rl:
			
			// Closed again inside mUmUpdateListener once the update check reports back.
			showProgressDialog();
			// Auto popup is disabled so that the listener below decides what to show. The listener
			// turns it back on afterwards.
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(mUmUpdateListener);
			UmengUpdateAgent.update(mContext);

			break;
		// 退出登录
		case R.id.exit_login_bt:
			
			//检测网络状况
			if (Tools.IsConnectToNetWork(mContext)) {
				exitLogin();
			} else {
				ToastUtils.toast(mContext, "联网异常,请稍后再试");
			}
			
			break;


		default:
			break;
		}
	}


	
	
	/**
	 * A status outside the four handled cases shows no message, but the dialog is still closed and
	 * the agent settings are still restored.
	 */
	private UmengUpdateListener mUmUpdateListener = new UmengUpdateListener() {
		
		@Override
		public void onUpdateReturned(int updateStatus,
				UpdateResponse updateInfo) {
			cancelProgressDialog();
			switch (updateStatus) {
			case 0: // has update
				UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
				break;
			case 1: // has no update
				Toast.makeText(mContext, "您的版本为最新版本,无需更新", Toast.LENGTH_SHORT).show();
				break;
			case 2: // none wifi
				Toast.makeText(mContext, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
				break;
			case 3: // time out
				Toast.makeText(mContext, "连接超时", Toast.LENGTH_SHORT).show();
				break;
			}
			// Restores the agent's global settings so later update checks do not reuse this
			// screen's listener.
			UmengUpdateAgent.setUpdateAutoPopup(true);
			UmengUpdateAgent.setUpdateListener(null);
		}
	};
	
	/**
	 * 退出登录
	 */
	private void exitLogin() {
		String url = UrlConstant.BASE_URL + "/user/logout";
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext, Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						UtilsLog.i(TAG, "exitLogin=============response:" + response);
						cancelProgressDialog();
						ExitLoginParser mParser = new ExitLoginParser();
						// Any parser return other than 1 is only logged, and the user gets no
						// message because the dialog was already closed.
						if (mParser.parser(response) == 1) {
							if (mParser.entity.status.equals("Y")) {
								// Stored preferences are cleared before the login screen starts,
								// and finishing this activity keeps back navigation from returning
								// to settings.
								SharePerUtils.ClearAll(mContext);
								//返回到登录界面
								Intent mIn = new Intent();
								mIn.setClass(SetAct.this,
										EntryLoginActivity.class);
								startActivity(mIn);
								finish();
							}else{
								ToastUtils.toast(mContext, mParser.entity.msg);
							}
						} else {
							Log.i(TAG, "解析错误");
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Each error type is only logged, and no message is shown to the user.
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
		// Shown before the request is queued, because either callback may close it once the
		// request completes.
		showProgressDialog();
		MyApplication.getInstance().addRequest(stringRequest, TAG);// 这里使用TAG作为tag
	}

}
