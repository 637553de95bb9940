/*
 * Every read and write goes through one private preferences file named by NAME, and each write
 * uses commit, which saves synchronously on the calling thread. User and car info are turned to
 * and from JSON with a new Gson on each call. Being logged in means only that a non-empty token is
 * stored.
 */
package com.dramevik.truck.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dramevik.truck.entity.CarInfoEntity;
import com.dramevik.truck.entity.UserInfoEntity;
import com.google.gson.Gson;

/**
 * The app's stored data: token, push client id, and user and car info kept as JSON.
 */
public class SharePerUtils {

	private static final String NAME = "driver";
	private static final String TOKEN = "token";
	private static final String GT_CID = "gt_cid";
	private static final String USER_INFO = "user_info";
	private static final String CAR_INFO = "car_info";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getToken(Context context) {
		// Returns "" when no token was saved, which IsLogin reads as logged out.
		return getSp(context).getString(TOKEN, "");
	}

	public static void SaveToken(Context context, String token) {
		getSp(context).edit().putString(TOKEN, token).commit();
	}

	public static boolean IsLogin(Context context) {
		return !TextUtils.isEmpty(getToken(context));
	}

	public static String GetGtCid(Context context) {
		return getSp(context).getString(GT_CID, "");
	}

	public static void SaveGtCid(Context context, String cid) {
		getSp(context).edit().putString(GT_CID, cid).commit();
	}

	public static UserInfoEntity getUserInfo(Context context) {
		// Before any SaveUserInfo the stored string is null, and Gson returns null for null input,
		// so callers get null.
		return new Gson().fromJson(getSp(context).getString(USER_INFO, null), UserInfoEntity.class);
	}

	public static void SaveUserInfo(Context context, UserInfoEntity entity) {
		getSp(context).edit().putString(USER_INFO, new Gson().toJson(entity)).commit();
	}

	public static CarInfoEntity getCarInfo(Context context) {
		// Same as getUserInfo: null until SaveCarInfo has run.
		return new Gson().fromJson(getSp(context).getString(CAR_INFO, null), CarInfoEntity.class);
	}

	public static void SaveCarInfo(Context context, CarInfoEntity entity) {
		getSp(context).edit().putString(CAR_INFO, new Gson().toJson(entity)).commit();
	}

	/**
	 * Clears the user's data; the push client id belongs to this install and stays.
	 */
	public static void ClearAll(Context context) {
		String cid = GetGtCid(context);
		// Android applies clear() before the editor's puts whatever the call order, so the cid
		// read above is written back and survives.
		getSp(context).edit().clear().putString(GT_CID, cid).commit();
	}
}
