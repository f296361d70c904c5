/*
 * Reads and writes session, account and selection state in SharedPreferences taken from
 * GEOApplication. getDSharedPreferences holds the login time, token, account, login name and book
 * ids, while getUSharedPreferences holds the user's JSON profile and the per-type list selections.
 * A login lasts one week from the time saved by setLogin, and hasLogin logs the user out once that
 * has passed. Every write uses commit, so it completes before the method returns.
 */
package com.cyneza.geo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cyneza.geo.GEOApplication;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class PrefUtils {
	private static final String TAG = "PrefUtils";
	private static final int TIME_1HOUR = 3600 * 1000;
	private static final int TIME_23HOURS = 23 * 3600 * 1000;
	private static final int TIME_24HOURS = 24 * 3600 * 1000;
	private static final int MINUTES_FIVE = 5 * 60 * 1000;
	/**
	 * This is 7 × 24 × 3600 × 1000 = 604,800,000 ms, which still fits in an int.
	 */
	private static final int ONE_WEEK = 7 * 24 * 3600 * 1000;
	
	/**
	 * Type codes 0 to 3 are the only ones the selection-index methods accept.
	 */
	public static final int EASY_ENGLISH = 0;
	public static final int PARENT_CHILD = 1;
	public static final int WINTER_SUMMER = 2;
	public static final int AWESOME_GAME = 3;
	/**
	 * The type is appended to this prefix to form the key, so type 2 is stored under
	 * "easy_english_2".
	 */
	public static final String KEY_EASY_ENGLISH = "easy_english_";
	
	public static final String CURR_BOOK_SEL_IDX = "_currBookSelectedIdx";
	public static final String CURR_PLAYING_IDX = "_currPlayingIdx";
	public static final String LAST_PLAYING_IDX = "_lastPlayingIdx";
	
	// last check time
	public static final String LAST_CHECK_TIME = "last_check_time";
	// users data
	public static final String CURRENT_USER_DATA = "current_user_data";
	public static final String KEY_ENGLISH_NAME = "englishName";
	public static final String KEY_SCHOOL_NAME = "schoolName";
	// login state
	public static final String LAST_LOADED_TIME = "last_loaded_time";
	public static final String FIRST_LOGIN_TIME = "first_login_time";
	
	public static void saveFirstLoginTime() {
		GEOApplication.getDSharedPreferences().edit()
			.putLong(FIRST_LOGIN_TIME, System.currentTimeMillis()).commit();
	}
	
	public static long getFirstLoginTime() {
		// A value of -1 means not logged in; clearing writes -1 rather than removing the key.
		return GEOApplication.getDSharedPreferences().getLong(FIRST_LOGIN_TIME, -1);
	}
	
	public static void clearFirstLoginTime() {
		GEOApplication.getDSharedPreferences().edit()
			.putLong(FIRST_LOGIN_TIME, -1).commit();
	}
	
	private static final String TOKEN = "token";
	
	public static void setToken(String token) {
		GEOApplication.getDSharedPreferences()
				.edit().putString(TOKEN, token).commit();
	}
	
	public static String getToken() {
		return GEOApplication.getDSharedPreferences().getString(TOKEN, null);
	}
	
	public static final String LOGIN_BEARER = "bearer";
	
	public static void setLoginBearer(String token) {
		GEOApplication.getDSharedPreferences()
				.edit().putString(LOGIN_BEARER, token).commit();
	}
	
	/**
	 * Built from the stored token, so a token of abc gives "bearer abc".
	 */
	public static String getLoginBearer() {
		return LOGIN_BEARER + " " + getToken();
	}
	
	/**
	 * Logging in stores the current time and the token, and logging out writes -1 and a null
	 * token.
	 */
	public static void setLoginState(boolean isLogined, String token) {
		if (isLogined) {
			saveFirstLoginTime();
			setToken(token);
		} else {
			clearFirstLoginTime();
			setToken(null);
		}
	}
	
	public static void setLogin(String token) {
		Log.d(TAG, "Save login status and start to login!");
		setLoginState(true, token);
	}
	
	public static void setLogout() {
		Log.d(TAG, "Clear login status and start to logout!");
		setLoginState(false, null);
	}
	
	
	/**
	 * A login time saved 8 days ago is more than 604,800,000 ms old, so the login is cleared and
	 * false is returned. The check is strict, so exactly one week still counts as logged in.
	 */
	public static boolean hasLogin() {
		long lastLoginTime = getFirstLoginTime();
		boolean hasLogin = false;
		
		// Have not login
		if (lastLoginTime == -1) {
			Log.d(TAG, "Have not login.");
		} else if ((System.currentTimeMillis() - lastLoginTime) > ONE_WEEK) {
			Log.d(TAG, "Login status is out of date.");
			setLogout();
		} else {
			hasLogin = true;
		}
		
		return hasLogin;
	}
	
	/**
	 * The login name is saved to the current store before the new per-name file is installed on
	 * the application, so this order decides which store holds it.
	 */
	public static void initPrefsByName(Context context, String loginName) {
		PrefUtils.saveLoginName(loginName);
		SharedPreferences sp = context.getSharedPreferences(loginName, Context.MODE_PRIVATE);
		GEOApplication.setSharedPreferences(sp);
	}
	
	/**
	 * Returns the same per-name file without installing it on the application.
	 */
	public static SharedPreferences getPrefsByName(Context context, String loginName) {
		return context.getSharedPreferences(loginName, Context.MODE_PRIVATE);
	}
	
	public static final String LOGIN_ACCOUNT = "login_account";
	
	public static void saveLoginAccount(String account) {
		GEOApplication.getDSharedPreferences().edit()
			.putString(LOGIN_ACCOUNT, account).commit();
	}
	
	public static String getLoginAccount() {
		return GEOApplication.getDSharedPreferences().getString(LOGIN_ACCOUNT, null);
	}
	
	public static final String LOGIN_NAME = "login_name";
	
	public static void saveLoginName(String loginName) {
		GEOApplication.getDSharedPreferences().edit()
			.putString(LOGIN_NAME, loginName).commit();
	}

	public static String getLoginName() {
		return GEOApplication.getDSharedPreferences().getString(LOGIN_NAME, null);
	}
	
	public static void saveCurrentUser(String userInfo) {
		GEOApplication.getUSharedPreferences().edit()
			.putString(CURRENT_USER_DATA, userInfo).commit();
	}
	
	public static String getEnglishName() {
		String userData = GEOApplication.getUSharedPreferences().getString(CURRENT_USER_DATA, null);
		// Requires saveCurrentUser to have stored a JSON object that has an englishName field.
		JsonObject jObject = new JsonParser().parse(userData).getAsJsonObject();
		return jObject.get(KEY_ENGLISH_NAME).getAsString();
	}
	
	public static String getSchoolName() {
		String userData = GEOApplication.getUSharedPreferences().getString(CURRENT_USER_DATA, null);
		// Requires the stored profile to have a schoolName field.
		JsonObject jObject = new JsonParser().parse(userData).getAsJsonObject();
		return jObject.get(KEY_SCHOOL_NAME).getAsString();
	}
	
	public static final String SERIES_ID = "_seriesId";

	/**
	 * The key is the series id plus "_bookId", so series 12 is stored under "12_bookId".
	 */
	public static void saveBookIdBySeriesId(String seriesID, String bookId) {
		GEOApplication.getDSharedPreferences().edit()
			.putString(seriesID + BOOK_ID, bookId).commit();
	}

	public static String getBookIdBySeriesId(String seriesID) {
		return GEOApplication.getDSharedPreferences().getString(seriesID + BOOK_ID, null);
	}
	
	public static final String BOOK_ID = "_bookId";

	public static void saveEasyEnglishSelIdx(int type, int selIdx) {
		// Unknown types are ignored without any write.
		if (EASY_ENGLISH == type || PARENT_CHILD == type || WINTER_SUMMER == type || AWESOME_GAME == type) 
			GEOApplication.getUSharedPreferences().edit()
				.putInt(KEY_EASY_ENGLISH + type, selIdx).commit();
	}

	public static int getEasyEnglishSelIdx(int type) {
		// Unknown types and types with nothing saved read as 0, which EasyEngDialogUI treats as
		// its "All" header.
		if (EASY_ENGLISH != type && PARENT_CHILD != type && WINTER_SUMMER != type && AWESOME_GAME != type) return 0;
		return GEOApplication.getUSharedPreferences().getInt(KEY_EASY_ENGLISH + type, 0);
	}
}
