/*
 * Persists login data and app flags in Android SharedPreferences. The user and email login are
 * stored as Gson JSON strings in the INTI file, which also holds the boolean flags. A date string
 * lives in a separate INTI_DATE file. Every method is static and opens the preferences from the
 * given Context, and writes use commit, which stores changes synchronously.
 */
package com.braravia.inti.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.braravia.inti.model.EmailLogin;
import com.braravia.inti.model.User;
import com.google.gson.Gson;

public class LocalCacheManager {

	private static final String LOGIN_USER = "USER";
	private static final String CURRENT_DATE = "DATE";
	private static final String INTI = "INTI";
    private static final String INTI_DATE = "INTI_DATE";

	/**
	 * Created lazily on the first getInstance call; the static methods never use it.
	 */
	private static LocalCacheManager instance;

	private LocalCacheManager() {
	}

	public static LocalCacheManager getInstance() {
		if (instance == null) {
			instance = new LocalCacheManager();
		}
		return instance;
	}

	/**
	 * Only the user entry is reset; flags, the email login and the date are kept.
	 */
	public static void clearCache(Context context) {
		saveUser(context, null);
	}

	public static User getUser(Context context) {
		SharedPreferences pref = context.getSharedPreferences(INTI, Context.MODE_PRIVATE);
		Gson gson = new Gson();
		// A missing or empty entry gives null; otherwise the stored JSON is mapped back to a User.
		String json = pref.getString(LOGIN_USER, null);
		User user = null;
		if (!StringUtil.isNullOrEmpty(json)) {
			user = gson.fromJson(json, User.class);
		}
		return user;
	}

	public static void saveUser(Context context, User user) {
		SharedPreferences pref = context.getSharedPreferences(INTI, Context.MODE_PRIVATE);
		Gson gson = new Gson();
		// A null user is serialized as well, so the key is overwritten rather than removed.
		String json = gson.toJson(user);
		Editor editor = pref.edit();
		editor.putString(LOGIN_USER, json);
		editor.commit();
	}

	public static String getDate(Context context) {
		SharedPreferences pref = context.getSharedPreferences(INTI_DATE, Context.MODE_PRIVATE);
		// Null until saveDate has been called at least once.
		return pref.getString(CURRENT_DATE, null);
	}

	public static void saveDate(Context context, String date) {
		SharedPreferences pref = context.getSharedPreferences(INTI_DATE, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString(CURRENT_DATE, date);
		editor.commit();
	}

	public static void saveGeofence(Context context, boolean value) {
		SharedPreferences pref = context.getSharedPreferences(INTI, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean("save_geofence", value);
		editor.commit();
	}

	public static boolean getGeofence(Context context) {		
		SharedPreferences pref = context.getSharedPreferences(INTI, Context.MODE_PRIVATE);
		// Each boolean flag in this class reads false until it has been saved.
		return pref.getBoolean("save_geofence", false);
	}
	
	public static void saveFirstTime(Context context, boolean value) {
		SharedPreferences pref = context.getSharedPreferences(INTI, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean("first_time", value);
		editor.commit();
	}

	public static boolean getFirstTime(Context context) {		
		SharedPreferences pref = context.getSharedPreferences(INTI, Context.MODE_PRIVATE);
		return pref.getBoolean("first_time", false);
	}
	
	public static void saveIsTouchIdAllowed(Context context, boolean value) {
		SharedPreferences pref = context.getSharedPreferences(INTI, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean("touch_id", value);
		editor.commit();
	}

	public static boolean getIsTouchIdAllowed(Context context) {		
		SharedPreferences pref = context.getSharedPreferences(INTI, Context.MODE_PRIVATE);
		return pref.getBoolean("touch_id", false);
	}
	
	/**
	 * Works like getUser but under the email_login key; a missing or empty entry gives null.
	 */
	public static EmailLogin getEmailLogin(Context context) {
		SharedPreferences pref = context.getSharedPreferences(INTI, Context.MODE_PRIVATE);
		Gson gson = new Gson();
		String json = pref.getString("email_login", null);
		EmailLogin emailLogin = null;
		if (!StringUtil.isNullOrEmpty(json)) {
			emailLogin = gson.fromJson(json, EmailLogin.class);
		}
		return emailLogin;
	}

	public static void saveEmailLogin(Context context, EmailLogin emailLogin) {
		SharedPreferences pref = context.getSharedPreferences(INTI, Context.MODE_PRIVATE);
		Gson gson = new Gson();
		// A null argument is still serialized and stored, replacing any earlier email login JSON.
		String json = gson.toJson(emailLogin);
		Editor editor = pref.edit();
		editor.putString("email_login", json);
		editor.commit();
	}
	
	public static void saveIsOpenedAnnouncement(Context context, boolean value) {
		SharedPreferences pref = context.getSharedPreferences(INTI, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean("is_opened_announcement", value);
		editor.commit();
	}

	public static boolean isOpenedAnnouncement(Context context) {
		SharedPreferences pref = context.getSharedPreferences(INTI, Context.MODE_PRIVATE);
		return pref.getBoolean("is_opened_announcement", false);
	}
}
