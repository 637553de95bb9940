/*
 * Shows the driver's orders in three swipeable tabs, each a pull-down list whose rows come from
 * paged POST requests to /order/list. onCreate builds one list view per tab and hands the views
 * and their list adapters to MyViewPagerAdapter, which also keeps each tab's page number and
 * loaded flag. Every adapter accessor works on whichever page the ViewPager currently shows.
 * getOrderList sends the request; its success listener turns each returned item into a row map
 * through InitData. A full page of results switches on scroll-to-bottom loading of the next page,
 * and onStop cancels any requests still in flight.
 */
package com.dramevik.driver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.dramevik.truck.adapter.MyListViewAdapter;
import com.dramevik.truck.entity.OrderlistItemEntity;
import com.dramevik.truck.parser.OrderListParser;
import com.dramevik.truck.util.BindView;
import com.dramevik.truck.util.NormalNetworkRequest;
import com.dramevik.truck.util.ToastUtils;
import com.dramevik.truck.util.UrlConstant;
import com.dramevik.truck.util.UtilsLog;
import com.dramevik.truck.view.MutiTabChoose;
import com.dramevik.truck.view.PullDownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyOrderListActivity extends BaseActivity {
	private Context mContext;
	@BindView(id = R.id.vPager)private ViewPager mViewPager;
	@BindView(id = R.id.tab_layout)private MutiTabChoose mMutiTab;
	private OrderListParser mOrderListParser;
	private MyViewPagerAdapter mViewPageAdapter;
	private String TAG = "MyOrderListActivity";
	/**
	 * Filled by getPullDownListView in call order, so index i holds the adapter for tab i;
	 * MyViewPagerAdapter reads it by the pager's current item.
	 */
	List<MyListViewAdapter> mAdapterList = new ArrayList<MyListViewAdapter>();
	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.my_order_list);
		
	}
	/**
	 * Keeps the tab strip in step with swipes and fetches page 1 for a tab that has never had a
	 * request built for it.
	 */
	private ViewPager.OnPageChangeListener mPagerListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			mMutiTab.chooseTab(position);
			if(!mViewPageAdapter.haveLoadedOnce()){
				getOrderList(false);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	/**
	 * Builds one tab's page: a pull-down list with a footer and an empty row list. Its adapter is
	 * appended to mAdapterList, so the order of calls fixes which tab it serves.
	 */
	private View getPullDownListView(int num){
		View mPullDownView = LayoutInflater.from(mContext).inflate(R.layout.pull_down_view_with_nodata, null);
		PullDownView mPullDownListView = (PullDownView)mPullDownView.findViewById(R.id.pulldownview);
		// 初始化
		mPullDownListView.init();
		//设置footerView
		mPullDownListView.setFooterView(R.layout.footer_item);
		//设置刷新监听
		mPullDownListView.setOnRefreshListener(new PullDownView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh always reloads page 1 of the currently shown tab, whichever view raised
				// the event.
				if(mViewPageAdapter.mViewList.get(mViewPager.getCurrentItem())!=null){
				getOrderList(false);
				}
			}
		});
		mPullDownListView.showFooterView(false);
		ListView mListView = mPullDownListView.getListView();
		List<Map<String, Object>> adapterlist = new ArrayList<Map<String,Object>>();
		// The keys product_name_bg, product_name_text_color and product_name all bind to the same
		// R.id.product_name view; InitData must supply every key listed here.
		MyListViewAdapter mAdapter = new MyListViewAdapter(mContext, adapterlist, R.layout.order_list_item,
				new String[] {"time", "product_name_bg","product_name_text_color","product_name", "place", 
				"danhao", "notice_img", "loc_img"}, new int[] { 
				R.id.time, R.id.product_name, R.id.product_name, R.id.product_name, R.id.place,R.id.danhao, 
				R.id.notice_img, R.id.loc_img }, false);
		mListView.setAdapter(mAdapter);
		mAdapterList.add(mAdapter);
		mPullDownListView.setPullDownViewOnItemClickListener(new PullDownView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent myIntent = new Intent(mContext, OrderDetailActivity.class);
				// position is used directly as the row index into the current tab's data list, so it
				// assumes the pull-down view reports positions without a header offset.
				myIntent.putExtra("order_id", (String)mViewPageAdapter.getDataList().get(position).get("order_id"));
				// Status is the tab index as text, "0", "1" or "2".
				myIntent.putExtra("status", ""+mViewPager.getCurrentItem());
				startActivity(myIntent);
			}
		});
		return mPullDownView;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("我的运单");
		mContext = this;
		ShowBackView();
		// Tab index, pager position and list adapter index all run 0 to 2 and must stay aligned.
		mMutiTab.setTabText(new String[]{"进行中","已完成","已取消"});
		mMutiTab.setOnTabClickListener(new MutiTabChoose.TabClickListener() {
			@Override
			public boolean tabClicked(int num) {
				mViewPager.setCurrentItem(num);
				return true;
			}
		});
		List<View> viewList = new ArrayList<View>();
		// Three pages, matching getCount and the three-slot arrays in MyViewPagerAdapter.
		for(int i=0;i<3;i++){
			viewList.add(getPullDownListView(i));
		}
		mViewPageAdapter = new MyViewPagerAdapter(viewList,mAdapterList);
		mViewPager.setAdapter(mViewPageAdapter);
		// Defaults to 0; the value must be 0 to 2, because it indexes the per-tab arrays.
		int selectPage = getIntent().getIntExtra("selectPage", 0);
		mViewPager.setCurrentItem(selectPage);
		// The listener is attached after the initial setCurrentItem, so that jump does not fire
		// onPageSelected; onResume loads the first page instead.
		mViewPager.setOnPageChangeListener(mPagerListener);
		mMutiTab.chooseTab(selectPage);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume reloads page 1 of the current tab, replacing its rows.
		getOrderList(false);
	}
	
	/**
	 * Appends one row map per item in mOrderListParser to the current tab's list. Callers clear
	 * the list first for a page-1 load. Tab 2 gets the grey background, text colour and icons; the
	 * other tabs get the blue set.
	 */
	private void InitData() {
		
		for(int i=0;i<mOrderListParser.entity.data.list.size();i++){
			Map<String,Object> map = new HashMap<String,Object>();
			OrderlistItemEntity.OrderListItem mOrderItem = mOrderListParser.entity.data.list.get(i);
			map.put("time", mOrderItem.goods_loadtime+"  "+mOrderItem.goods_loadtime_desc);
			map.put("product_name", mOrderItem.goods_name);
			map.put("place", mOrderItem.start_place+"  至  "+mOrderItem.end_place);
			map.put("danhao", "单号："+mOrderItem.order_sn);
			map.put("order_id", mOrderItem.order_id);
			if(mViewPager.getCurrentItem()==2){
				map.put("product_name_bg", R.drawable.order_product_name_bg1);
				map.put("product_name_text_color","#8e8e8e");
				map.put("notice_img",R.drawable.time_order_1);
				map.put("loc_img", R.drawable.loc1);
			}else{
				map.put("product_name_bg", R.drawable.order_product_name_bg);
				map.put("product_name_text_color","#00a9e0");
				map.put("notice_img",R.drawable.time_order);
				map.put("loc_img", R.drawable.loc);
			}
			mViewPageAdapter.getDataList().add(map);
		}
		mViewPageAdapter.getAdapter().notifyDataSetChanged();
		// For a load-more, IsLoadingMore is still true here, because onResponse clears it only
		// after InitData returns. A later page with zero items therefore keeps the existing rows
		// visible, while an empty first page shows the "no orders" view.
		if(mOrderListParser.entity.data.list.size()==0&&!mViewPageAdapter.getAdapter().IsLoadingMore){
			mViewPageAdapter.showNoContentView(0);
		}else{
			mViewPageAdapter.HideNoContentView();
		}
	}
	/**
	 * Sent as pagesize. A response with exactly this many items is taken to mean another page may
	 * follow.
	 */
	private int PAGE_SIZE = 10;
	private void getOrderList(boolean getMore) {
		// Shown on every call; both listeners dismiss it.
		showProgressDialog();
		if(getMore){
			// Load-more advances only the current tab's page number; any other request restarts
			// that tab at page 1 and clears a load-more flag that a failed or cancelled request left.
			mViewPageAdapter.SetPageIndexAddOne();
		}else{
			mViewPageAdapter.reSetPageIndex();
		}
		// Page and flag are taken here, for the tab that issues the request. Every accessor on
		// mViewPageAdapter resolves against mViewPager.getCurrentItem() when it is called, so if
		// the user swipes while a request is in flight, the response is written into whichever
		// tab is current on arrival, not the tab that issued the request.
		final String page = ""+mViewPageAdapter.getPageIndex();
		// Flag is the tab index plus one: tab 0 sends "1" and tab 2 sends "3".
		final String flag = ""+(mViewPager.getCurrentItem()+1);
		String mUrl = UrlConstant.BASE_URL+"/order/list";
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext,Request.Method.POST,mUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				UtilsLog.i(TAG, "order/list:"+response);
				cancelProgressDialog();
				// Ends the refresh animation on the tab that is current when the response arrives.
				mViewPageAdapter.getPullDownListView().notifyRefreshComplete();
				OrderListParser mParser = new OrderListParser();
				int result = mParser.parser(response);
				// Any other parse result is only logged, so the current rows, footer and scroll
				// listener stay as they were.
				if(result == 1){
					if(mParser.entity.status.equals("Y")){
						// Kept in the field because InitData reads the items from
						// mOrderListParser.
						mOrderListParser = mParser;
						if(!mViewPageAdapter.getAdapter().IsLoadingMore){
							mViewPageAdapter.getDataList().clear();
							InitData();
						}else{
							InitData();
							mViewPageAdapter.setIsLoadingMore(false);
						}
						// For example, 10 items attach the scroll listener and show the footer, so
						// reaching the bottom asks for the next page. Seven items detach both,
						// which ends paging for this tab.
						if(mOrderListParser.entity.data.list.size() == PAGE_SIZE){
							mViewPageAdapter.getListView().setOnScrollListener(scrollListener);
							mViewPageAdapter.getPullDownListView().showFooterView(true);
						}else{
							mViewPageAdapter.getListView().setOnScrollListener(null);
							mViewPageAdapter.getPullDownListView().showFooterView(false);
						}
					}else{
						// A status other than "Y" stops paging and shows the server's message, but
						// leaves the rows already loaded.
						mViewPageAdapter.getListView().setOnScrollListener(null);
						mViewPageAdapter.getPullDownListView().showFooterView(false);
						ToastUtils.toast(mContext, mParser.entity.msg);
					}
				}else{
					Log.i(TAG,"/order/list"+" 解析错误");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// The branches only log the error type. Every failure then runs the same steps
				// below.
				if(volleyError instanceof NetworkError) {
					Log.i(TAG,"NetworkError");
				
				} else if(volleyError instanceof ServerError) {
					Log.i(TAG,"ServerError");
				
				} else if(volleyError instanceof AuthFailureError) {
					Log.i(TAG,"AuthFailureError");
				
				} else if(volleyError instanceof ParseError) {
					Log.i(TAG,"ParseError");
				
				} else if(volleyError instanceof NoConnectionError) {
					Log.i(TAG,"NoConnectionError");
				
				} else if(volleyError instanceof TimeoutError) {
					Log.i(TAG,"TimeoutError");
				
				}
				mViewPageAdapter.getPullDownListView().notifyRefreshComplete();
				cancelProgressDialog();
				// Any failure replaces the tab's empty-state content with the network-error text
				// and icon.
				mViewPageAdapter.showNoContentView(1);
			}
		},true){
			 @Override  
		      public Map<String, String> getPostBodyData() {  
			    Map<String, String> params = new HashMap<String, String>(); 
				params.put("page", page);
				params.put("pagesize", ""+PAGE_SIZE);
				params.put("flag", flag);
		        return  params; 
		      }  
      };
      // Tagged with TAG so that cancelAllRequests(TAG) in onStop can drop it.
      MyApplication.getInstance().addRequest(stringRequest, TAG);
	}
	
	/**
	 * Attached only after a full page arrives, and detached when a page comes back short or fails
	 * the status check.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			// For example, firstVisibleItem 5 with visibleItemCount 6 and totalItemCount 11 counts
			// as being at the bottom.
			Log.i(TAG,"firstVisibleItem"+firstVisibleItem+"visibleItemCount"+visibleItemCount+"totalItemCount"+totalItemCount);
			//滚动到底部时加载更多内容
			if (firstVisibleItem+visibleItemCount==totalItemCount) {
				// IsLoadingMore is set by SetPageIndexAddOne and cleared when a successful page
				// arrives or a first-page load starts, so repeated scroll events at the bottom issue
				// one load-more request at a time.
				if(!mViewPageAdapter.IsLoadingMore()){
					getOrderList(true);
				}
			}
		}
	};
	@Override
	public void onClickListener(int id) {
		
		
	}
	
	/**
	 * Serves the three prebuilt tab views and keeps per-tab paging state. Apart from the
	 * PagerAdapter overrides, each method looks up the tab through mViewPager.getCurrentItem(), so
	 * callers always act on the visible tab.
	 */
	private class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mViewList;
		private List<MyListViewAdapter> mListAdapter;
		/**
		 * Set by getPageIndex and read by onPageSelected; one slot per tab.
		 */
		private Boolean[] HaveLoadedOnce = new Boolean[]{false,false,false};
		/**
		 * Next page to request for each tab; every tab starts at 1.
		 */
		private int[] PageIndexArray;
		public MyViewPagerAdapter(List<View> list,List<MyListViewAdapter> adapterlist) {
			mViewList = list;
			mListAdapter = adapterlist;
			PageIndexArray = new int[3];
			PageIndexArray[0] = 1;
			PageIndexArray[1] = 1;
			PageIndexArray[2] = 1;
		}

		/**
		 * 将当前视图移除
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mViewList.get(position));
		}

		/**
		 * 添加并返回当前位置的视图
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Reuses the view built in onCreate rather than inflating a new one, so a tab's list
			// keeps its rows when it is destroyed and added again.
			container.addView(mViewList.get(position), 0);
			return mViewList.get(position);
		}

		/**
		 * 获取页数
		 */
		@Override
		public int getCount() {
			return 3;
		}


		/**
		 * 判断视图是否与object对应
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		/**
		 * Found inside the current tab's root view by id; each tab view has its own pulldownview.
		 */
		public PullDownView getPullDownListView(){
			return (PullDownView)mViewList.get(mViewPager.getCurrentItem()).findViewById(R.id.pulldownview);
		}
		public ListView getListView(){
			return getPullDownListView().getListView();
		}
		public MyListViewAdapter getAdapter(){
			return mListAdapter.get(mViewPager.getCurrentItem());
		}
		public List<Map<String,Object>> getDataList(){
			return getAdapter().dataList;
		}
		public void setIsLoadingMore(boolean flag){
			getAdapter().IsLoadingMore = flag;
		}
		public boolean IsLoadingMore(){
			return getAdapter().IsLoadingMore;
		}
		/**
		 * Called for every non-load-more request, which also clears a load-more flag stuck by an
		 * earlier failure.
		 */
		public void reSetPageIndex(){
			PageIndexArray[mViewPager.getCurrentItem()] = 1;
			setIsLoadingMore(false);
		}
		public void SetPageIndexAddOne(){
			PageIndexArray[mViewPager.getCurrentItem()]++;
			setIsLoadingMore(true);
		}
		/**
		 * Reading the page index also marks the current tab as loaded, so a tab counts as loaded
		 * once a request has been built for it, even if that request later fails.
		 */
		public int getPageIndex(){
			HaveLoadedOnce[mViewPager.getCurrentItem()] = true;
			return PageIndexArray[mViewPager.getCurrentItem()];
		}
		public boolean haveLoadedOnce(){
			return HaveLoadedOnce[mViewPager.getCurrentItem()];
		}
		/**
		 * @param type 0 无内容显示 1 未能连接到服务器
		 */
		public void showNoContentView(int type){
			// Only the current tab's no_content layout changes. Type 0 chooses the empty text by
			// tab, type 1 shows the network-error text, and any other value only makes the view
			// visible.
			View mView = mViewList.get(mViewPager.getCurrentItem());
			RelativeLayout mNoContent = (RelativeLayout)mView.findViewById(R.id.no_content);
			TextView text = (TextView)mNoContent.findViewById(R.id.text);
			ImageView img = (ImageView)mNoContent.findViewById(R.id.img);
			if(type == 0){
				if(mViewPager.getCurrentItem()==0){
					text.setText("当前暂无进行中的运单～");
				}else if(mViewPager.getCurrentItem()==1){
					text.setText("当前暂无已完成的运单～");
				}else if(mViewPager.getCurrentItem()==2){
					text.setText("当前暂无已取消的运单～");
				}
				img.setBackgroundResource(R.drawable.send_7);
			}else if(type ==1){
				text.setText("网络补给力，请检查网络哦~");
				img.setBackgroundResource(R.drawable.wifi);
			}
			
			mNoContent.setVisibility(View.VISIBLE);
		}
		/**
		 * Called after a successful parse with rows, or during a load-more, to uncover the list.
		 */
		public void HideNoContentView(){
			View mView = mViewList.get(mViewPager.getCurrentItem());
			RelativeLayout mNoContent = (RelativeLayout)mView.findViewById(R.id.no_content);
			mNoContent.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Cancels this screen's pending requests, so no listener runs against the views after the
		// activity stops.
		MyApplication.getInstance().cancelAllRequests(TAG);
	}
}
