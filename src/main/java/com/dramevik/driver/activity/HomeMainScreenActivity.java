/*
 * The home screen of the driver app is a pull-to-refresh list with a single header view. That
 * header holds a banner carousel, a current-order hint line and two tiles, one for orders and one
 * for the personal center. onCreate builds the views, registers a local broadcast receiver, binds
 * the Gt client id when allowed, checks location, calls the update agent and then loads data
 * through initData. The banner response fills banner and networkImages, which drive the carousel
 * and its page clicks. A successful order response is kept in mHomePageOrderParser, which the hint
 * click and MySimpleAdapter read later. Every request is tagged with TAG so that onStop can cancel
 * them together.
 */
package com.dramevik.driver.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bigkoo.convenientbanner.CBPageAdapter;
import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.dramevik.driver.BaseActivity;
import com.dramevik.driver.MyApplication;
import com.dramevik.driver.R;
import com.dramevik.truck.entity.CommonIndexEntity.Banner;
import com.dramevik.truck.parser.CommonIndexParser;
import com.dramevik.truck.parser.HomePageOrderParser;
import com.dramevik.truck.util.Constant;
import com.dramevik.truck.util.MyActivityManager;
import com.dramevik.truck.util.NormalNetworkRequest;
import com.dramevik.truck.util.ScreenInfo;
import com.dramevik.truck.util.SharePerUtils;
import com.dramevik.truck.util.ToastUtils;
import com.dramevik.truck.util.UrlConstant;
import com.dramevik.truck.util.UtilsLog;
import com.dramevik.truck.view.MyCustomDialog;
import com.dramevik.truck.view.PullDownView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeMainScreenActivity extends BaseActivity {

	private Context mContext;
	
	ArrayList<HashMap<String, Object>> lstImageItem ;
	
	private TextView mTishiText;
	
	private RelativeLayout mOrderListLayout, mMyInfoLayout, mBannerLayout;
	
	private ImageView mMyOrderImg, mMyInfoImg;
	
	private String TAG = "HomeMainScreenActivity";
	
	private ConvenientBanner  viewPager;
	
	/**
	 * Holds the last order parser whose response had status "Y". It stays null until the first
	 * such response arrives, and both the hint click and MySimpleAdapter read its data.
	 */
	private HomePageOrderParser mHomePageOrderParser;
	
	private TextView mNumberHint;
	
	private LinearLayout mIndicateLayout;
	
	private PullDownView mPullDownView;
	
	/**
	 * Null until the first banner response that carries data. onResume and onPause check it so
	 * that turning is only started or stopped after setPages has run.
	 */
	private List<String> networkImages;
	
	/**
	 * Shared with NetworkImageHolderView's click handler, which indexes it by page position. It is
	 * filled in the same order as networkImages, so page i opens banner i's href.
	 */
	private List<Banner> banner;
	
    /**
     * Without a stored token the tap opens the login screen instead of the order list.
     */
    private OnClickListener mMyOrderListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			if(TextUtils.isEmpty(SharePerUtils.getToken(mContext))){
				Intent intent = new Intent(mContext,EntryLoginActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(mContext, MyOrderListActivity.class);
				startActivity(intent);
			}
		}
		
	};
	
    /**
     * Same token gate as the order tile, but a logged-in tap opens the personal center.
     */
    private OnClickListener mMyInfoListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			if(TextUtils.isEmpty(SharePerUtils.getToken(mContext))){
				Intent intent = new Intent(mContext,EntryLoginActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(mContext,PersonCenterAct.class);
				startActivity(intent);
			}
		}
		
	};
	
	/**
	 * Registered in onCreate for Constant.ACTION_BIND_GT and unregistered in onDestroy. Each
	 * broadcast re-runs the bind check, so a bind skipped at startup can still happen later.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 进行处理
			UtilsLog.i(TAG, "receiver boardcast ....");
			BindGtAction();
		}

	};
	
	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.home_main_screen);
	}
	
	/**
	 * 绑定个推id
	 */
	private void BindGt(){
		// Posts the stored Gt client id with client "2". The response is only logged, and failures
		// are only logged by error type, so nothing retries a failed bind.
		String url = UrlConstant.BASE_URL + "/user/bindGt";
		
		UtilsLog.i(TAG, "url:"+url);
		
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext,
				Method.POST, url, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						UtilsLog.i(TAG, response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(error instanceof NetworkError) {
							Log.i(TAG, "NetworkError");
						} else if(error instanceof ServerError) {
							Log.i(TAG, "ServerError");
						} else if(error instanceof AuthFailureError) {
							Log.i(TAG, "AuthFailureError");
						} else if(error instanceof ParseError) {
							Log.i(TAG, "ParseError");
						} else if(error instanceof NoConnectionError) {
							Log.i(TAG, "NoConnectionError");
						} else if(error instanceof TimeoutError) {
							Log.i(TAG, "TimeoutError");
						}
					}
				}, true) {
			@Override
			public Map<String, String> getPostBodyData() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("gt_id", SharePerUtils.GetGtCid(mContext));
				params.put("client", "2");
				return params;
			}

		};
		// The TAG lets onStop's cancelAllRequests(TAG) drop this request along with the others.
		MyApplication.getInstance().addRequest(stringRequest, TAG);
	}
	
	private void initView() {
		mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.init();
		mPullDownView.setOnRefreshListener(new PullDownView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initData();
			}
		});
		mPullDownView.setDividerEnabled(false);
		
		// The header is inflated without a parent, so its AbsListView layout params are set
		// explicitly below.
		LinearLayout view = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.home_main_page_headview, null);
		
		int screenHeight = ScreenInfo.getScreenInfo(this).heightPixels;
		
		// The header fills the screen minus 48dp. For example, a 1920px screen at density 3 gives
		// 1920 - 144 = 1776px.
		int ViewHeight = screenHeight - ScreenInfo.dip2px(mContext, 48);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,
				ViewHeight);
		view.setLayoutParams(lp);
		
		mBannerLayout = (RelativeLayout) view.findViewById(R.id.banner_layout);
		// Integer math keeps the banner at a fixed 389/1136 share of screen height. A 1136px
		// screen gives 389, and a 1920px screen gives 746880 / 1136 = 657.
		int bannerHeight = screenHeight * 389 / 1136;
		LayoutParams bannerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, bannerHeight);
		mBannerLayout.setLayoutParams(bannerParams);
		
		viewPager = (ConvenientBanner) view.findViewById(R.id.convenientBanner);
		
		mTishiText = (TextView) view.findViewById(R.id.tishi_text);
		// The activity itself is the listener here, and onClickListener below has the case for
		// this id.
		mTishiText.setOnClickListener(this);
		
		mOrderListLayout = (RelativeLayout) view.findViewById(R.id.my_order_layout);
		// Both tiles reuse the same child ids (text, img, number), so each lookup is scoped to its
		// own tile layout.
		TextView mMyOrderText = (TextView)mOrderListLayout.findViewById(R.id.text);
		mMyOrderText.setText("我的运单");
		mMyOrderImg = (ImageView)mOrderListLayout.findViewById(R.id.img);
		mMyOrderImg.setBackgroundResource(R.drawable.my_order);
		mMyOrderImg.setOnClickListener(mMyOrderListener);
		// This badge shows the in-transit order count and is set in the order response handler.
		mNumberHint = (TextView)mOrderListLayout.findViewById(R.id.number);
		
		mMyInfoLayout = (RelativeLayout) view.findViewById(R.id.my_info_layout);
		TextView mMyPersonCenterText = (TextView)mMyInfoLayout.findViewById(R.id.text);
		mMyPersonCenterText.setText("个人中心");
		mMyInfoImg = (ImageView)mMyInfoLayout.findViewById(R.id.img);
		mMyInfoImg.setBackgroundResource(R.drawable.my_info);
		mMyInfoImg.setOnClickListener(mMyInfoListener);
		TextView mHint = (TextView)mMyInfoLayout.findViewById(R.id.number);
		// The personal center tile never shows a count.
		mHint.setVisibility(View.GONE);
		
		mIndicateLayout = (LinearLayout) view.findViewById(R.id.indicate_layout);
		
		ListView listview = mPullDownView.getListView();
		listview.addHeaderView(view);
		listview.setDividerHeight(0);
		
		// The list stays empty and nothing adds to it, so the ListView shows only the header view.
		ArrayList<HashMap<String, Object>> list = new  ArrayList<HashMap<String, Object>>();
		SimpleAdapter sa = new MySimpleAdapter(this, list,R.layout.home_main_page_headview,new String[]{"tishi_text"},
				new int[]{R.id.tishi_text});
		listview.setAdapter(sa);
	}
	
	/**
	 * The banner request is always sent; the order request only with a token, otherwise the hint
	 * falls back to the no-order text and the count badge hides, without a network call.
	 */
	private void initData() {
		getHomeBannerData();
		// Without a token the hint falls back to the no-order text. That exact string is what
		// onClickListener compares against.
		if(TextUtils.isEmpty(SharePerUtils.getToken(mContext))){
			mTishiText.setText("当前暂无运输中的运单");
			mNumberHint.setVisibility(View.GONE);
		}else{
			getOrderInfoData();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext must be set before initView, because the listeners and ScreenInfo.dip2px use
		// it.
		mContext = this;
		setTitle("安途收款");
		initView();
		// The receiver is registered before the first BindGtAction call, so a broadcast sent after
		// onCreate still triggers a bind.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(Constant.ACTION_BIND_GT));
		//绑定个推id
		BindGtAction();
		CheckGpsIsOpen();
		//检测APK升级
        UmengUpdateAgent.forceUpdate(mContext);
        initData();
	}
	
	/**
	 * 检查GPS是否打开
	 */
	private void CheckGpsIsOpen(){
		// The dialog appears only when Constant.isOpen returns false. The positive button opens
		// the system location source settings, and the negative listener does nothing.
		if(!Constant.isOpen(mContext)){
			MyCustomDialog mDialog = new MyCustomDialog(this);
			mDialog.setMessage("为了能更好地为您服务，建议您开启定位哦~");
			mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(   
			                Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
           	       startActivity(intent);
				}});
			mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new OnClickListener(){
				@Override
				public void onClick(View v) {
					
				}});
			mDialog.show();
		}
	}
	
	private void BindGtAction() {
		String gtCid = SharePerUtils.GetGtCid(mContext);
		boolean isLogin = SharePerUtils.IsLogin(mContext);
		UtilsLog.i(TAG, "gtCid:" + gtCid+ "isLogin:" + isLogin);
		// A bind is sent only with a non-empty client id and a logged-in user; otherwise nothing
		// is sent until the next broadcast.
		if (!gtCid.equals("") && isLogin) {
			BindGt();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Auto-turning resumes at a 5000 ms interval only once banner pages exist, since viewPager
		// has no pages before initBannerData.
		if(networkImages !=null && networkImages.size()>0){
			//开始自动翻页
			viewPager.startTurning(5000);
		}
		
	}

    /**
     * 初始化轮播图数据
     */
    private void initBannerData(){
    	// Builds a new list on every banner response, so a pull-down refresh replaces the pages
    	// rather than appending to them. URLs keep banner's order so that page positions match.
    	networkImages=new ArrayList<>();
    	for (int i = 0; i < banner.size(); i++) {
			networkImages.add(banner.get(i).imgUrl);
		}
        // 网络加载例子
        viewPager.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }
        }, networkImages).setPageIndicator(new int[]{R.drawable.circle1, R.drawable.circle2});

        //开始自动翻页
         viewPager.startTurning(5000);
    }
	
	/**
	 * Creates one full-stretch ImageView per carousel page. UpdateUI loads the page URL through
	 * ImageLoader and attaches a click that opens that banner's href in WebViewActivity.
	 */
	public class NetworkImageHolderView implements CBPageAdapter.Holder<String>{
		private ImageView imageView;
		
	    @Override
	    public View createView(Context context) {
	        imageView = new ImageView(context);
	        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	        return imageView;
	    }
	   
	    @Override
	    public void UpdateUI(final Context context, final int position, String data) {
	        ImageLoader.getInstance().displayImage(data,imageView);
	        imageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					//打开网页
					if(banner != null && banner.size() > 0 ) {
						if(!TextUtils.isEmpty(banner.get(position).href)){
							Intent intent = new Intent(mContext,WebViewActivity.class);
							intent.putExtra("url", banner.get(position).href);
							startActivity(intent);
						}
						
					}
				}
			});
	    }
	}
	
	/**
	 * 获取首页轮播图数据
	 */
	private void getHomeBannerData(){
		String url = UrlConstant.BASE_URL + "/common/indexBanner";
		
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext,
				Method.POST, url, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						
						UtilsLog.i(TAG, "response:"+response);
						
						// Both the success and error paths dismiss the progress dialog and end the
						// pull-down refresh, so the list does not stay in its refreshing state.
						cancelProgressDialog();
						
						if(mPullDownView != null) {
							mPullDownView.notifyRefreshComplete();
						}
						
						CommonIndexParser mParser = new CommonIndexParser();
						int r = mParser.parser(response);
						// A parser result of 1 is the only case that reads the entity. A status
						// other than "Y" shows the server's msg as a toast.
						if(r == 1){
							String status = mParser.entity.status;
							if(status.equals("Y")){
								// An empty data list keeps the previous banner and pages
								// unchanged.
								if(mParser.entity.data.size() > 0 ) {
									banner = mParser.entity.data;
									initBannerData();
								}
							}else{
								ToastUtils.toast(mContext, mParser.entity.msg);
							}
						}else{
							Log.i(TAG,"解析错误");
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(error instanceof NetworkError) {
							Log.i(TAG, "NetworkError");
						} else if(error instanceof ServerError) {
							Log.i(TAG, "ServerError");
						} else if(error instanceof AuthFailureError) {
							Log.i(TAG, "AuthFailureError");
						} else if(error instanceof ParseError) {
							Log.i(TAG, "ParseError");
						} else if(error instanceof NoConnectionError) {
							Log.i(TAG, "NoConnectionError");
						} else if(error instanceof TimeoutError) {
							Log.i(TAG, "TimeoutError");
						}
						cancelProgressDialog();
						
						if(mPullDownView != null) {
							mPullDownView.notifyRefreshComplete();
						}
						
					}
				}, true) {
			@Override
			public Map<String, String> getPostBodyData() {
				// Only the base class body is sent; this request adds no parameters.
				return super.getPostBodyData();
			}

		};
		
		// The dialog is shown before the request is queued, and each response handler calls
		// cancelProgressDialog.
		showProgressDialog();
		MyApplication.getInstance().addRequest(stringRequest, TAG);
	}
	
	/**
	 * 首页获取运单信息数据
	 */
	private void getOrderInfoData(){
		// Runs only when initData finds a token. It updates the badge and the hint line from the
		// current-order response.
		String url = UrlConstant.BASE_URL + "/order/currentOrder";
		
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext,
				Method.POST, url, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						
						UtilsLog.i(TAG, "response:"+response);
						
						cancelProgressDialog();
						
						HomePageOrderParser mParser = new HomePageOrderParser();
						int r = mParser.parser(response);
						if(r == 1){
							String status = mParser.entity.status;
							if(status.equals("Y")){
								// Stored only on status "Y", so a failed refresh keeps the
								// previous order data for the hint click.
								mHomePageOrderParser = mParser;
								
								// The badge is hidden first and shown only for a numeric num above
								// zero. For example, "3" shows "3", while "0" or a non-numeric
								// value leaves it hidden.
								mNumberHint.setVisibility(View.GONE);
								if(Constant.isNumeric(mParser.entity.data.num)){
									int num = Integer.valueOf(mParser.entity.data.num);
									if(num > 0){
										mNumberHint.setVisibility(View.VISIBLE);
										mNumberHint.setText(""+num);
									}
								}
								
								// An empty start_place means there is no current order. Otherwise
								// the hint shows the start and end places joined by "至".
								if(TextUtils.isEmpty(mHomePageOrderParser.entity.data.start_place)){
									mTishiText.setText("当前暂无运输中的运单");
								}else{
									mTishiText.setText("当前运单:  " +
											mHomePageOrderParser.entity.data.start_place+"至"+mHomePageOrderParser.entity.data.end_place);
								}
							}else{
								ToastUtils.toast(mContext, mParser.entity.msg);
							}
						}else{
							Log.i(TAG,"解析错误");
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(error instanceof NetworkError) {
							Log.i(TAG, "NetworkError");
						} else if(error instanceof ServerError) {
							Log.i(TAG, "ServerError");
						} else if(error instanceof AuthFailureError) {
							Log.i(TAG, "AuthFailureError");
						} else if(error instanceof ParseError) {
							Log.i(TAG, "ParseError");
						} else if(error instanceof NoConnectionError) {
							Log.i(TAG, "NoConnectionError");
						} else if(error instanceof TimeoutError) {
							Log.i(TAG, "TimeoutError");
						}
						// Unlike the banner handlers, this path does not notify the pull-down view
						// that the refresh is complete.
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
	protected void onStop() {
		super.onStop();
		// Cancelling all TAG requests here means no response handler touches the views while the
		// activity is stopped.
		cancelProgressDialog();
		MyApplication.getInstance().cancelAllRequests(TAG);
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//停止自动翻页
		if(networkImages !=null && networkImages.size()>0){
			// Guarded the same way as onResume, so stopTurning is only called after pages were
			// set.
			viewPager.stopTurning();
		}
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation, and confirming exits the whole app through MyActivityManager
		// rather than just finishing this screen.
		this.alertDialog("确定退出应用", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MyActivityManager.create().AppExit(mContext);
			}

		}, true);
	}
	
	@Override
	public void onClickListener(int id) {
		switch(id){
		case R.id.tishi_text:
			// Any text other than the no-order fallback counts as a current order. The order
			// detail screen then opens with that order's order_id and status "0".
			if(!mTishiText.getText().toString().equals("当前暂无运输中的运单")){
				Intent intent = new Intent(mContext,OrderDetailActivity.class);
				intent.putExtra("order_id", mHomePageOrderParser.entity.data.order_id);
				intent.putExtra("status", "0");
				startActivity(intent);
			}
			break;
		}
	}
	
	/**
	 * Each row is sized to half the parent's width and its full height. The number view stays
	 * hidden at position 1; elsewhere it shows the stored num when a token exists and num is
	 * numeric and above zero.
	 */
	private class MySimpleAdapter extends SimpleAdapter{

		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// For example, a parent 1080px wide gives rows 540px wide.
			view.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth()/2,parent.getHeight()));
			TextView text = (TextView)view.findViewById(R.id.number);
			
			if(position == 1) {
				text.setVisibility(View.GONE);
			}else{
				text.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(SharePerUtils.getToken(mContext)) && mHomePageOrderParser != null){
					if(Constant.isNumeric(mHomePageOrderParser.entity.data.num)){
						int num = Integer.valueOf(mHomePageOrderParser.entity.data.num);
						if(num>0){
							text.setText(mHomePageOrderParser.entity.data.num);
							text.setVisibility(View.VISIBLE);
						}							
					}
				}
			}
			
			return view;
		}
		
	}
	
	private OnItemClickListener mItemListener = new OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			switch(position){
			
			}
		}};
}
