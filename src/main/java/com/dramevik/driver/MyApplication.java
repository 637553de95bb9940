/*
 * Application singleton set in onCreate. It holds one Volley request queue shared by all screens,
 * which add requests under a tag and cancel them by that tag. It also initialises the image loader
 * with default settings and starts the push client.
 */
package com.dramevik.driver;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dramevik.truck.util.Constant;
import com.dramevik.truck.util.SharePerUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import push.PushClient;

public class MyApplication extends Application {

	private static MyApplication instance;

	private RequestQueue mRequestQueue;

	/**
	 * Returns null until onCreate has run.
	 */
	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mRequestQueue = Volley.newRequestQueue(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// The push client id is kept and announced, so Home binds it as soon as it is known.
		PushClient.start(this, new PushClient.Listener() {
			@Override
			public void onClientId(String clientId) {
				SharePerUtils.SaveGtCid(MyApplication.this, clientId);
				LocalBroadcastManager.getInstance(MyApplication.this).sendBroadcast(new Intent(Constant.ACTION_BIND_GT));
			}
		});
	}

	/**
	 * Screens pass their own TAG here, so that cancelAllRequests(TAG) in their onStop drops only
	 * their own requests.
	 */
	public void addRequest(Request<?> request, String tag) {
		request.setTag(tag);
		mRequestQueue.add(request);
	}

	public void cancelAllRequests(String tag) {
		mRequestQueue.cancelAll(tag);
	}
}
