/*
 * Lets the driver view and save bank card details. onCreate fills the fields from the user info
 * saved on the device, then starts watching the card number and fetches the bank list from
 * /common/bank. Each change to the number, and the arrival of the list, looks up the bank name by
 * the card's leading digits. Save checks card, recognised bank and branch in that order, then
 * posts them to /user/bank. On status "Y" it writes them back into the saved user info and closes
 * the screen.
 */
package com.dramevik.driver.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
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
import com.dramevik.truck.entity.BankInfoEntity;
import com.dramevik.truck.entity.UserInfoEntity;
import com.dramevik.truck.parser.BankInfoParser;
import com.dramevik.truck.parser.SimpleJsonParser;
import com.dramevik.truck.util.BindView;
import com.dramevik.truck.util.NormalNetworkRequest;
import com.dramevik.truck.util.SharePerUtils;
import com.dramevik.truck.util.ToastUtils;
import com.dramevik.truck.util.UrlConstant;
import com.dramevik.truck.util.UtilsLog;

import java.util.HashMap;
import java.util.Map;

//银行卡信息
public class BankInfoAct extends BaseActivity {
	private static final String TAG = "BankInfoAct";

	private Context mContext;

	@BindView(id = R.id.bankhao_et)
	private EditText mBankCardEt;// 银行卡号

	@BindView(id = R.id.bankplace_name)
	private TextView mBankNameTv;// 开户银行，根据卡号自动识别

	@BindView(id = R.id.bankplace_et)
	private EditText mDepositBankEt;// 开户支行

	@BindView(id = R.id.bankinfo_save_bt, click = true)
	private Button mSaveBtn;

	/**
	 * bankName 和 bankBin 按下标一一对应
	 */
	private BankInfoEntity mBankInfoEntity;

	/**
	 * These are read from the form when save is clicked. getPostBodyData and the success handler
	 * both use them, so they hold the form as it was at click time, not later edits.
	 */
	private String mBankCard, mBank, mDepositBank;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.act_bank_info);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setTitle("银行卡信息");
		ShowBackView();
		initData();
		// 先显示保存的信息再监听卡号，以免清空保存的银行名称
		mBankCardEt.addTextChangedListener(mCardWatcher);
		getBankList();
	}

	/**
	 * If there is no saved info or no data in it, the fields are left as the layout made them.
	 */
	private void initData() {
		UserInfoEntity mUserInfo = SharePerUtils.getUserInfo(mContext);
		if (mUserInfo == null || mUserInfo.data == null) {
			return;
		}
		mBankCardEt.setText(mUserInfo.data.bankCard);
		mBankNameTv.setText(mUserInfo.data.bank);
		mDepositBankEt.setText(mUserInfo.data.depositBank);
	}

	private TextWatcher mCardWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			matchBank();
		}
	};

	/**
	 * 根据卡号开头的bin识别银行，识别不到则为空
	 */
	private void matchBank() {
		// The first bin in list order that is a prefix of the trimmed card wins. For example, with
		// bins ["62", "6222"], a card starting "6222" takes the name at index 0, because "62" is
		// checked first.
		String mCard = mBankCardEt.getText().toString().trim();
		String mName = "";
		// An empty card, or a list that has not loaded yet, gives an empty name, which save then
		// rejects.
		if (mBankInfoEntity != null && !TextUtils.isEmpty(mCard)) {
			for (int i = 0; i < mBankInfoEntity.data.bankBin.size(); i++) {
				if (mCard.startsWith(mBankInfoEntity.data.bankBin.get(i))) {
					mName = mBankInfoEntity.data.bankName.get(i);
					break;
				}
			}
		}
		mBankNameTv.setText(mName);
	}

	/**
	 * 获取银行列表
	 */
	private void getBankList() {
		String url = UrlConstant.BASE_URL + "/common/bank";
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext, Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						UtilsLog.i(TAG, "common/bank:" + response);
						cancelProgressDialog();
						BankInfoParser mParser = new BankInfoParser();
						if (mParser.parser(response) == 1) {
							if (mParser.entity.status.equals("Y")) {
								mBankInfoEntity = mParser.entity;
								// The card restored from saved info was set before the watcher was
								// added, so this is its first match. An unmatched card here clears
								// the saved bank name shown by initData.
								matchBank();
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

	/**
	 * 保存银行卡信息
	 */
	private void saveBankInfo() {
		String url = UrlConstant.BASE_URL + "/user/bank";
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext, Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						UtilsLog.i(TAG, "user/bank:" + response);
						cancelProgressDialog();
						SimpleJsonParser mParser = new SimpleJsonParser();
						if (mParser.parser(response) == 1) {
							if (mParser.entity.status.equals("Y")) {
								// The saved user info is updated in place with the values that
								// were sent, so later screens read them without another fetch.
								UserInfoEntity mUserInfo = SharePerUtils.getUserInfo(mContext);
								mUserInfo.data.bankCard = mBankCard;
								mUserInfo.data.bank = mBank;
								mUserInfo.data.depositBank = mDepositBank;
								SharePerUtils.SaveUserInfo(mContext, mUserInfo);
								ToastUtils.toast(mContext, "保存成功");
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
				params.put("bankCard", mBankCard);
				params.put("bank", mBank);
				params.put("depositBank", mDepositBank);
				return params;
			}
		};
		showProgressDialog();
		MyApplication.getInstance().addRequest(stringRequest, TAG);
	}

	@Override
	public void onClickListener(int id) {
		switch (id) {
		case R.id.bankinfo_save_bt:
			mBankCard = mBankCardEt.getText().toString().trim();
			// The bank comes from the recognised name, not from typed input, so an unrecognised
			// card blocks saving.
			mBank = mBankNameTv.getText().toString().trim();
			mDepositBank = mDepositBankEt.getText().toString().trim();
			if (TextUtils.isEmpty(mBankCard)) {
				ToastUtils.toast(mContext, "请输入银行卡号");
			} else if (TextUtils.isEmpty(mBank)) {
				ToastUtils.toast(mContext, "无法识别该银行卡，请核对卡号");
			} else if (TextUtils.isEmpty(mDepositBank)) {
				ToastUtils.toast(mContext, "请输入开户支行");
			} else {
				saveBankInfo();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling on stop drops a pending list or save request. A save whose reply is dropped
		// leaves the local user info unchanged.
		cancelProgressDialog();
		MyApplication.getInstance().cancelAllRequests(TAG);
	}
}
