/*
 * Shows the driver's stored profile as read-only text and offers an edit button unless the profile
 * status is "2". onCreate runs initView, which shows the back control and sets the title. initData
 * then fills each field from the user info in SharePerUtils, or fills every field with the
 * placeholder text. Last, init sets the button and notice visibility and records state. When the
 * edit screen returns RESULT_OK, initData and init run again in the same order to reload the
 * display. Both back paths return RESULT_OK. onStop closes the progress dialog and cancels the
 * requests queued under TAG.
 */
package com.dramevik.driver.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramevik.driver.BaseActivity;
import com.dramevik.driver.MyApplication;
import com.dramevik.driver.R;
import com.dramevik.truck.entity.UserInfoEntity;
import com.dramevik.truck.util.BindView;
import com.dramevik.truck.util.SharePerUtils;

//个人资料
public class PersonInfoAct extends BaseActivity {
	/**
	 * Tag passed to cancelAllRequests in onStop, so any request queued with this tag is dropped
	 * when the screen stops.
	 */
	private static final String TAG = "PersonInfoAct";

	@BindView(click = true, id = R.id.back_view)
	private RelativeLayout mGlobalBackView;

	private Context mContext;

	@BindView(id = R.id.p_usename_tv)
	private TextView userNameTv;
	
	@BindView(id = R.id.p_sex_tv)
	private TextView sexTv;
	
	@BindView(id = R.id.p_shenfenzh_tv)
	private TextView shenFenTv;
	
	@BindView(id = R.id.p_carhao_tv)
	private TextView carHaoTv;
	
	@BindView(id = R.id.p_cartype_tv)
	private TextView carTypeTv;
	
	@BindView(id = R.id.p_carlong_tv)
	private TextView carLongTv;
	
	@BindView(click = true, id = R.id.p_save_info_bt)
	private Button modifyInfoBn;
	
	@BindView(id = R.id.p_attention_ll)
	private LinearLayout attentionLL;
	
	/**
	 * Holds "2" when editing is locked and "1" otherwise. Only init writes it, and onCreate calls
	 * init before any click can arrive, so the click handler reads a non-null value.
	 */
	private String state;
	

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.act_person_info);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before initData, which reads stored user info through this context.
		mContext = PersonInfoAct.this;
		initView();
		initData();
		init();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The request code is not checked, so any child activity returning RESULT_OK triggers a
		// reload. A cancelled return leaves the current display unchanged.
		if(resultCode == RESULT_OK){
			
			initData();
			init();
			
		}
		
		
	}

	private void initView() {
		mGlobalBackView.setVisibility(View.VISIBLE);
		setTitle("个人资料");
	}
	/**
	 * Written by initData and read by init, which is why init must run second.
	 */
	UserInfoEntity.UserDetail userDetail;
	/**
	 * 获取 司机状态详情
	 * */
	private void initData() {
		UserInfoEntity userInfoEntity = SharePerUtils.getUserInfo(mContext);
		if (userInfoEntity == null) {
			setDefaultInfo();
		}else {
			userDetail = userInfoEntity.data;
			if (userDetail == null) {
				setDefaultInfo();
			}else {
				if (TextUtils.isEmpty(userDetail.name)) {
					userNameTv.setText("未填写");
				}else {
					userNameTv.setText(userDetail.name);
				}
				
				//"0":未填写，"1"：男，"2"：女
				if (TextUtils.isEmpty(userDetail.sex)) {
					sexTv.setText("未填写");
				}else {
					// A sex value other than "0", "1" or "2" matches no branch, so the view keeps
					// whatever text it already had.
					if (userDetail.sex.equals("0")) {
						sexTv.setText("未填写");
					}
					if (userDetail.sex.equals("1")) {
						sexTv.setText("男");
					}
					if (userDetail.sex.equals("2")) {
						sexTv.setText("女");
					}
				}
				if (TextUtils.isEmpty(userDetail.idCard)) {
					shenFenTv.setText("未填写");
				}else {
					shenFenTv.setText(userDetail.idCard);
				}
				if (TextUtils.isEmpty(userDetail.plate)) {
					carHaoTv.setText("未填写");
				}else {
					carHaoTv.setText(userDetail.plate);
				}
				if (TextUtils.isEmpty(userDetail.car_model.value)) {
					carTypeTv.setText("未填写");
				}else {
					carTypeTv.setText(userDetail.car_model.value);
				}
				if (TextUtils.isEmpty(userDetail.car_length.value)) {
					carLongTv.setText("未填写");
				}else {
					// The unit is appended only when it is absent. For example, "9.6" shows as
					// "9.6米", and "9.6米" is shown unchanged.
					if (userDetail.car_length.value.contains("米")) {
						carLongTv.setText(userDetail.car_length.value + "");
					}else {
						carLongTv.setText(userDetail.car_length.value + "米");
					}				
				}
			}
		}
	}

	/**
	 * Must run after initData, because it reads the userDetail that initData sets.
	 */
	private void init() {
		
		
		// INVISIBLE hides the button but keeps its layout space, while the notice row is shown in
		// its place.
		if (userDetail != null && userDetail.status.equals("2")) {
			state = "2";
			modifyInfoBn.setVisibility(View.INVISIBLE);
			attentionLL.setVisibility(View.VISIBLE);
		}else {
			state = "1";
			attentionLL.setVisibility(View.GONE);
			modifyInfoBn.setVisibility(View.VISIBLE);
		}
		// Field colours are reset here on every load, because initData only sets text when detail
		// data exists.
		userNameTv.setTextColor(Color.parseColor("#8e8e8e"));
		sexTv.setTextColor(Color.parseColor("#8e8e8e"));
		shenFenTv.setTextColor(Color.parseColor("#8e8e8e"));
		carHaoTv.setTextColor(Color.parseColor("#8e8e8e"));
		carTypeTv.setTextColor(Color.parseColor("#8e8e8e"));
		carLongTv.setTextColor(Color.parseColor("#8e8e8e"));
		
	}
	/**
	 * 设置页面的个人信息信息为空
	 * */
	private void setDefaultInfo(){
	
		userNameTv.setText("未填写");
		sexTv.setText("未填写");
		shenFenTv.setText("未填写");
		carHaoTv.setText("未填写");
		carTypeTv.setText("未填写");
		carLongTv.setText("未填写");
		userNameTv.setTextColor(Color.parseColor("#8e8e8e"));
		sexTv.setTextColor(Color.parseColor("#8e8e8e"));
		shenFenTv.setTextColor(Color.parseColor("#8e8e8e"));
		carHaoTv.setTextColor(Color.parseColor("#8e8e8e"));
		carTypeTv.setTextColor(Color.parseColor("#8e8e8e"));
		carLongTv.setTextColor(Color.parseColor("#8e8e8e"));
	}
	@Override
	public void onClickListener(int id) {
		switch (id) {
		case R.id.p_save_info_bt:
			// Request code 0 routes the edit screen's result to onActivityResult, and the "tags"
			// extra carries "2" to that screen.
			if (!state.equals("2")) {
				Intent intent = new Intent();
				intent.setClass(this, ModifyPersInfoAct.class);
				intent.putExtra("tags", "2");
				startActivityForResult(intent, 0);
			}
			
			break;
		case R.id.back_view:
			// RESULT_OK is returned whether or not anything was edited.
			setResult(RESULT_OK);
			finish();
			break;

		default:
			break;
		}

	}
	@Override
	public void onBackPressed() {
		// Mirrors the back view click instead of calling super, so the result is set before
		// finishing.
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		cancelProgressDialog();
		MyApplication.getInstance().cancelAllRequests(TAG);
	}
}
