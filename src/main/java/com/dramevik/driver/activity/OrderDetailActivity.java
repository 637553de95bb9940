/*
 * Shows one delivery order to the driver and lets them act on it. setRootView reads the order id
 * and status from the launching intent, then builds the header and three contact rows: loader,
 * unloader and agent. onCreate posts a detail request, and a successful reply is kept in
 * mOrderDetailParser and drawn by initData. The single confirm button changes with the status: it
 * either opens a code dialog whose entry is posted for verification and leads on to
 * CompleteOrderActivity, or it urges the agent to pay once a bank card is on file. Every request
 * is queued under TAG, so onStop can cancel them all, and onRestart fetches again if no detail
 * ever arrived.
 */
package com.dramevik.driver.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.dramevik.truck.parser.OrderDetailJsonParser;
import com.dramevik.truck.parser.SimpleJsonParser;
import com.dramevik.truck.util.Constant;
import com.dramevik.truck.util.NormalNetworkRequest;
import com.dramevik.truck.util.SharePerUtils;
import com.dramevik.truck.util.ToastUtils;
import com.dramevik.truck.util.UrlConstant;
import com.dramevik.truck.util.UtilsLog;
import com.dramevik.truck.view.InputPasswordDialog;
import com.dramevik.truck.view.InputPasswordDialog.CompleteListener;
import com.dramevik.truck.view.MyCustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The confirm button's text is the state that onClickListener branches on; setRootView sets that
 * text from the status extra.
 */
public class OrderDetailActivity extends BaseActivity
{
	/**
	 * Used both as the log tag and as the request-queue tag, so cancellation in onStop reaches
	 * only requests queued with this value, as all three requests here are.
	 */
	private String TAG = "OrderDetailActivity";
	
	private Button mConfirmBtn;

    
    /**
     * Only "1" and "2" change the layout; "0" and any other value leave the confirm area as the
     * layout defines it.
     */
    private String mStatus;
    private String order_id;

    /**
     * Stays null until a detail reply parses and has status "Y", so onRestart can use null to mean
     * the detail never loaded.
     */
    OrderDetailJsonParser mOrderDetailParser;
    
    private TextView mTitle;
    private LinearLayout mMainLayout;
    
    private RelativeLayout mConfirmLayout;

    private TextView mConfirmText;

    /**
     * Row indices follow DesArray: 0 is the loader, 1 the unloader and 2 the agent. initData and
     * MyOnClickListener look rows up by these fixed positions.
     */
    private List<PersonInfo> mPersonInfoList;

    private OrderDetailHeader mOrderDetailHeaderView = new OrderDetailHeader();
    
    private OrderDetailActivity mContext;
    
    /**
     * The order of these labels fixes the row indices that initData relies on.
     */
    private String[] DesArray = {"装货人信息","卸货人信息","经纪人信息"};
    
    /**
     * 联系人信息，如装货人，卸货人，经纪人
     * 
     */
    public class PersonInfo
    {
        public Button mDesBtn;

        public TextView mName;

        public TextView mMobile;
        
        public TextView mLocation;

        public Button mPhoneIcon;
        
        public RelativeLayout mLocLayout;

    }

    /**
     * 订单详情头部信息
     * 
     * 
     */
    public class OrderDetailHeader
    {
        public TextView mDanHao;

        public Button mWeight;

        public Button mTiji;
        
        public TextView mProductName;
        
        public TextView mLoaderTime;
        
        public TextView mReceTime;
    }
    
    private OnClickListener mBackClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        	finish();
        }
    };
    
    /**
     * Must run before the row loop in setRootView, because that loop changes mConfirmText,
     * mConfirmBtn and mConfirmLayout.
     */
    private void initView(View rootView)
    {
    	mTitle = (TextView) rootView.findViewById(R.id.title);
         mTitle.setText("运单详情");
         RelativeLayout mBackView = (RelativeLayout) rootView.findViewById(R.id.back_view);
         mBackView.setVisibility(View.VISIBLE);
         mBackView.setOnClickListener(mBackClickListener);
         
         mConfirmText = (TextView) rootView.findViewById(R.id.confirm_text);
         mConfirmBtn = (Button) rootView.findViewById(R.id.confirm_btn);
         mConfirmBtn.setOnClickListener(this);
         mConfirmLayout = (RelativeLayout) rootView.findViewById(R.id.confirm_layout);
         
         mOrderDetailHeaderView.mDanHao = (TextView) rootView.findViewById(R.id.danhao);
         mOrderDetailHeaderView.mTiji = (Button) rootView.findViewById(R.id.tiji);
         mOrderDetailHeaderView.mWeight = (Button) rootView.findViewById(R.id.weight);
         mOrderDetailHeaderView.mProductName = (TextView) rootView.findViewById(R.id.product_name);
         mOrderDetailHeaderView.mLoaderTime = (TextView) rootView.findViewById(R.id.load_time);
         mOrderDetailHeaderView.mReceTime = (TextView) rootView.findViewById(R.id.rece_time);
    }
    
    
    /**
     * 拨打装货人，卸货人，经纪人的电话
     *
     */
    private class MyOnClickListener  implements OnClickListener
    {
    	/**
    	 * Position in mPersonInfoList of the row whose number this listener dials.
    	 */
    	private int index;
    	
    	public MyOnClickListener(int num)
    	{
    		index = num;
    	}
    	
		@Override
		public void onClick(View v)
		{
			Log.i(TAG, "onClick .....");
			// Reads the number from the row's TextView at click time, so it dials whatever
			// initData last put there.
			Constant.GotoDialPage(mContext,mPersonInfoList.get(index).mMobile.getText().toString());
		}
    }

    @Override
    public void setRootView()
    {
    	// The status extra must be present, since equals is called on it in the loop below.
    	mStatus = getIntent().getStringExtra("status");
    	order_id = getIntent().getStringExtra("order_id");
    	
        View rootView = LayoutInflater.from(this).inflate(R.layout.order_detail,
                null);
        initView(rootView);
        
        mMainLayout = (LinearLayout) rootView.findViewById(R.id.main_content);
        mPersonInfoList = new ArrayList<PersonInfo>();
        
        for(int i=0;i < DesArray.length;i++)
        {
        	View personView = LayoutInflater.from(this).inflate(R.layout.person_info_view,
                    null);
        	PersonInfo personInfo = new PersonInfo();
        	personInfo.mDesBtn = (Button) personView.findViewById(R.id.button1);
        	personInfo.mDesBtn.setText(DesArray[i]);
        	personInfo.mName = (TextView) personView.findViewById(R.id.name);
        	personInfo.mMobile = (TextView) personView.findViewById(R.id.mobile);
        	Button mPhoneIcon = (Button) personView.findViewById(R.id.phone_icon);
        	// Each phone icon gets its own listener holding the loop index i, so a tap dials that
        	// row's number and not another's.
        	mPhoneIcon.setOnClickListener(new MyOnClickListener(i));
        	personInfo.mLocation = (TextView) personView.findViewById(R.id.place);
        	personInfo.mPhoneIcon = (Button) personView.findViewById(R.id.phone_icon);
        	// The agent row hides its location block, and initData never sets a location for it.
        	if(i == 2)
        	{
        		personInfo.mLocLayout = (RelativeLayout) personView.findViewById(R.id.loc_layout);
        		personInfo.mLocLayout.setVisibility(View.GONE);
        	}
        	
        	// For status "1" the hint text is hidden and the button reads "催促经纪人付款", which
        	// onClickListener matches to take the urge branch; for "2" the whole confirm area is
        	// hidden. This runs once per row with the same result each time.
        	if(!mStatus.equals("0"))
        	{
        		if(mStatus.equals("1")){
                	mConfirmText.setVisibility(View.GONE);
                	mConfirmBtn.setText("催促经纪人付款");
                }else if(mStatus.equals("2")){
                	mConfirmLayout.setVisibility(View.GONE);
                }
        	}
        	
        	mPersonInfoList.add(personInfo);
        	
        	mMainLayout.addView(personView);
        }
       
        
        
        setContentView(rootView);
    }
    
    
    /**
     * Requires mOrderDetailParser to be set, so it is called only from the success path of the
     * detail request.
     */
    private void initData()
    {
    	mOrderDetailHeaderView.mDanHao.setText("单号：" + mOrderDetailParser.entity.data.order_sn);
    	// For example, goods_weight "12" gives "12吨"; a null or empty value hides the weight
    	// button instead of showing a bare unit.
    	if(!TextUtils.isEmpty(mOrderDetailParser.entity.data.goods_weight))
    	{
    		mOrderDetailHeaderView.mWeight.setText(mOrderDetailParser.entity.data.goods_weight + "吨");
    		mOrderDetailHeaderView.mWeight.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		mOrderDetailHeaderView.mWeight.setVisibility(View.GONE);
    	}
    	
    	if(!TextUtils.isEmpty(mOrderDetailParser.entity.data.goods_cubage))
    	{
    		mOrderDetailHeaderView.mTiji.setText(mOrderDetailParser.entity.data.goods_cubage + "方");
    		mOrderDetailHeaderView.mTiji.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		mOrderDetailHeaderView.mTiji.setVisibility(View.GONE);
    	}
    	
    	mOrderDetailHeaderView.mProductName.setText(mOrderDetailParser.entity.data.goods_name); 
    	mOrderDetailHeaderView.mLoaderTime.setText("装货时间：" + mOrderDetailParser.entity.data.goods_loadtime + "  " + mOrderDetailParser.entity.data.goods_loadtime_desc); 
    	// With no unload time the row reads "卸货时间：无", and the description is dropped along with
    	// it.
    	if(TextUtils.isEmpty(mOrderDetailParser.entity.data.goods_unloadtime))
    	{
    		mOrderDetailHeaderView.mReceTime.setText("卸货时间：无");
    	}
    	else
    	{
    		mOrderDetailHeaderView.mReceTime.setText("卸货时间：" + mOrderDetailParser.entity.data.goods_unloadtime + "  " + mOrderDetailParser.entity.data.goods_unloadtime_desc); 
    	}
    	
    	//装货人
    	PersonInfo mLoaderInfo  = mPersonInfoList.get(0);
    	mLoaderInfo.mName.setText(mOrderDetailParser.entity.data.sender_name);
    	mLoaderInfo.mMobile.setText(mOrderDetailParser.entity.data.sender_mobile);
    	mLoaderInfo.mLocation.setText(mOrderDetailParser.entity.data.start_address);
    	
    	//卸货人
    	PersonInfo mReceInfo  = mPersonInfoList.get(1);
    	mReceInfo.mName.setText(mOrderDetailParser.entity.data.receiver_name);
    	mReceInfo.mMobile.setText(mOrderDetailParser.entity.data.receiver_mobile);
    	mReceInfo.mLocation.setText(mOrderDetailParser.entity.data.end_address);
    	
    	//经纪人
    	PersonInfo mAgentInfo  = mPersonInfoList.get(2);
    	mAgentInfo.mName.setText(mOrderDetailParser.entity.data.agent_name);
    	mAgentInfo.mMobile.setText(mOrderDetailParser.entity.data.agent_mobile);
    	
    }
    
    
    /**
     * Posts order_id through the getPostBodyData override and shows a progress dialog until either
     * callback closes it.
     */
    private void getOrderDetailData()
    {
    	String url = UrlConstant.BASE_URL + "/order/detail";
		
    	NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext,
				Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response)
					{
						UtilsLog.i(TAG, "order/detail:" + response);
						cancelProgressDialog();
						// A fresh parser is made for each reply and stored in the field only on
						// success, so a failed reply leaves mOrderDetailParser null and onRestart
						// will ask again.
						OrderDetailJsonParser mParser = new OrderDetailJsonParser();
						if(mParser.parser(response) == 1)
						{
							// "Y" means success; any other status shows the server's msg as a
							// toast.
							if(mParser.entity.status.equals("Y"))
							{
									mOrderDetailParser = mParser;
									initData();
							}else{
								ToastUtils.toast(mContext, mParser.entity.msg);
							}
						}
						else
						{
							Log.i(TAG ,"解析错误");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error)
					{
						// Each error type is logged; the user is told that the order could not
						// be loaded.
						if (error instanceof NetworkError)
							Log.i(TAG, "NetworkError");
						else if (error instanceof ServerError)
							Log.i(TAG, "ServerError");
						else if (error instanceof AuthFailureError)
							Log.i(TAG, "AuthFailureError");
						else if (error instanceof ParseError)
							Log.i(TAG, "ParseError");
						else if (error instanceof NoConnectionError)
							Log.i(TAG, "NoConnectionError");
						else if (error instanceof TimeoutError)
							Log.i(TAG, "TimeoutError");
						// Unlike the verify and urge requests, a failed detail load is reported to
						// the user.
						ToastUtils.toast(mContext, "获取数据失败");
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
    
    
    /**
     * The body reads verifyCode when the request is sent, so showInputPasswordDialog's listener
     * stores the code before calling this method.
     */
    private void confirmCode()
    {
    	String url = UrlConstant.BASE_URL + "/order/verifyCode";
		
    	NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext,
				Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						cancelProgressDialog();
						UtilsLog.i(TAG, "order/resendCode:" + response);
						SimpleJsonParser mParser = new SimpleJsonParser();
						int result = mParser.parser(response);
						if(result == 1)
						{
							if(mParser.entity.status.equals("Y"))
							{
								// An accepted code passes the same order_id to
								// CompleteOrderActivity and closes this screen.
								Intent intent = new Intent(mContext,CompleteOrderActivity.class);
								intent.putExtra("order_id", order_id);
								startActivity(intent);
								finish();
							}else{
								// A rejected code reopens a fresh dialog with its error message
								// shown. This repeats until a code is accepted or the user leaves.
								showInputPasswordDialog(true);
							}
						}
						else
						{
							Log.i(TAG ,"解析错误");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						if (error instanceof NetworkError)
							Log.i(TAG, "NetworkError");
						else if (error instanceof ServerError)
							Log.i(TAG, "ServerError");
						else if (error instanceof AuthFailureError)
							Log.i(TAG, "AuthFailureError");
						else if (error instanceof ParseError)
							Log.i(TAG, "ParseError");
						else if (error instanceof NoConnectionError)
							Log.i(TAG, "NoConnectionError");
						else if (error instanceof TimeoutError)
							Log.i(TAG, "TimeoutError");
						// On a network failure only the progress dialog is closed; no toast is
						// shown and the code dialog is not reopened.
						cancelProgressDialog();
					}
				}, true) {

			@Override
			public Map<String, String> getPostBodyData() {

				Map<String, String> params = new HashMap<String, String>();
				params.put("order_id", order_id);
				params.put("code", verifyCode);

				return params;
			}
		};
		
		showProgressDialog();
		MyApplication.getInstance().addRequest(stringRequest, TAG);
    
    }
    
    
    /**
     * Posts order_id to ask the server to remind the agent to pay, and toasts the outcome.
     */
    private void cuiChuAgentPayMoney()
    {
    	String url = UrlConstant.BASE_URL + "/order/urgePay";
		
    	NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext,
				Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response)
					{
						cancelProgressDialog();
						UtilsLog.i(TAG, "order/urgePay:" + response);
						SimpleJsonParser mParser = new SimpleJsonParser();
						if(mParser.parser(response) == 1)
						{
							if(mParser.entity.status.equals("Y"))
							{
								// Success shows a fixed confirmation; any other status shows the
								// server's msg instead.
								ToastUtils.toast(mContext, "已成功提醒经纪人");
							}else{
								ToastUtils.toast(mContext, mParser.entity.msg);
							}
						}
						else
						{
							Log.i(TAG ,"解析错误");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error)
					{
						if(error instanceof NetworkError)
							Log.i(TAG, "NetworkError");
						else if(error instanceof ServerError)
							Log.i(TAG, "ServerError");
						else if(error instanceof AuthFailureError)
							Log.i(TAG, "AuthFailureError");
						else if(error instanceof ParseError)
							Log.i(TAG, "ParseError");
						else if(error instanceof NoConnectionError)
							Log.i(TAG, "NoConnectionError");
						else if(error instanceof TimeoutError)
							Log.i(TAG, "TimeoutError");
						cancelProgressDialog();
					}
				}, true) {

			@Override
			public Map<String, String> getPostBodyData() {

				Map<String, String> params = new HashMap<String, String>();
				params.put("order_id",order_id);
				
				return params;
			}
		};
		
		showProgressDialog();
		MyApplication.getInstance().addRequest(stringRequest, TAG);
    }
    
    
    @Override
	protected void onStop()
	{
		super.onStop();
		// Requests are queued under TAG, so this drops any pending detail, verify or urge
		// callbacks once the screen is no longer visible; onRestart asks again for a detail that
		// never arrived.
		MyApplication.getInstance().cancelAllRequests(TAG);
		cancelProgressDialog();	
	}
    
    @Override
    protected void onRestart()
    {
    	super.onRestart();
    	if(mOrderDetailParser == null)
    	{
    		getOrderDetailData();
    	}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	mContext = this;
    	// mContext is set before the request is built, because the request constructor and its
    	// callbacks use it.
    	getOrderDetailData();
    }
    
    
    //密码输入框
	InputPasswordDialog mDialog;
	
	/**
	 * Holds the last code entered in the dialog; confirmCode's body reads it.
	 */
	private String verifyCode;
	
	
	private void showInputPasswordDialog(boolean showErrorMsg)
	{
		// A new dialog is built on every call, and mDialog always points at the newest, so the
		// finish listener dismisses the one the code came from.
		mDialog = new InputPasswordDialog(this);
		mDialog.setOrderId(order_id);
		//错误提示
		mDialog.showErrorMsg(showErrorMsg);
		
		
		mDialog.setFinishListener(new CompleteListener() {
			
			@Override
			public void onClick(String code)
			{
				verifyCode = code;
				mDialog.dismiss();
				// Dismissing first fires the dismiss listener below before the verify request
				// starts.
				confirmCode();
			}
		});
		
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				
				// After the dialog closes, this hides the soft keyboard using the confirm button's
				// window token, run on a new thread.
				Thread t = new Thread(){
					@Override
					public void run() {
						super.run();
						InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mConfirmBtn.getWindowToken(),0);
					}
				};
				t.start();
				
				
			}
		});
		mDialog.show();
	}
	
    
	@Override
	public void onClickListener(int id)
	{
		switch (id)
		{
		
		case R.id.confirm_btn:
			// The branch is chosen by exact comparison with the button's current text. Any change
			// to these strings, here, in setRootView or in the layout, must be made in all places
			// together.
			if(mConfirmBtn.getText().toString().equals("货已送达，输入验证码"))
			{
				showInputPasswordDialog(false);
			}
			else  if(mConfirmBtn.getText().toString().equals("催促经纪人付款"))
			{
				//判断银行卡是否填写完整
    			UserInfoEntity entity = SharePerUtils.getUserInfo(mContext);
    			// The bank card is read from the stored user info; an empty card number blocks the
    			// urge request and prompts the user instead.
    			if(TextUtils.isEmpty(entity.data.bankCard))
    			{
    				//银行卡信息不完整
    				MyCustomDialog mDialog = new MyCustomDialog(this);
    		        mDialog.setMessage("银行卡信息不完整，是否去填写？");
    		        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "去填写",new OnClickListener() {
    					
    					@Override
    					public void onClick(View v)
    					{
    						// Opens the bank details screen and leaves this screen on the back
    						// stack, so the user can return and press urge again.
    						Intent intent = new Intent(mContext,BankInfoAct.class);
           					startActivity(intent);
    					}
    				});
    		        
    		        // The negative button adds no action of its own.
    		        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "不了，谢谢",new OnClickListener() {
    					
    					@Override
    					public void onClick(View v)
    					{
    						
    					}
    				});
    		        mDialog.show();
    			}
    			else
    			{
    				// With a bank card on file, the urge request is sent straight away.
    				cuiChuAgentPayMoney();
    			}
			}
			break;

		default:
			
			break;
		}
	}

}
