/*
 * Volley calls getParams when it builds the form body, so subclasses, often anonymous, override
 * getPostBodyData to supply the fields.
 */
package com.dramevik.truck.util;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * A form POST whose body is getPostBodyData(), with the stored token added when withToken is set.
 */
public class NormalNetworkRequest extends StringRequest {

	private Context mContext;

	private boolean mWithToken;

	public NormalNetworkRequest(Context context, int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener, boolean withToken) {
		super(method, url, listener, errorListener);
		mContext = context;
		mWithToken = withToken;
	}

	public Map<String, String> getPostBodyData() {
		return new HashMap<String, String>();
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> params = getPostBodyData();
		// The token is put into the map that getPostBodyData returned, so an override must return
		// a mutable map; when logged out the stored token is "" and is still sent.
		if (mWithToken) {
			params.put("token", SharePerUtils.getToken(mContext));
		}
		return params;
	}
}
