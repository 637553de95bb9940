/*
 * Shows a web page in a WebView. The address comes from the "url" extra of the launching intent,
 * and the screen has a fixed title and a back button.
 */
package com.dramevik.driver.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dramevik.driver.BaseActivity;
import com.dramevik.driver.R;
import com.dramevik.truck.util.BindView;

//轮播图链接页面
public class WebViewActivity extends BaseActivity {

	@BindView(id = R.id.webview)
	private WebView mWebView;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.webview);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("详情");
		ShowBackView();
		// 页面内的链接仍在本页打开
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClickListener(int id) {
	}
}
