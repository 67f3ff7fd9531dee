/*
 * Builds Authorization header strings, checks for a connected network, and reads or writes string
 * settings in the default SharedPreferences of the application context. The Bearer form depends on
 * the access_token value that sign-in stored there.
 */
package com.fenlavel.android.beeperclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.fenlavel.android.backend.Authorization;

public class HelperUtility {

	private HelperUtility() {
	}

	/**
	 * bearer: "Bearer" with the stored access_token; otherwise "Basic" with login and password.
	 */
	public static String getAuthorizationString(boolean bearer, String login, String password) {
		Authorization auth;
		if (bearer) {
			auth = new Authorization("Bearer");
			// When no token has been stored, the value passed on is null.
			auth.setAccessToken(getSharedPreferencesString("access_token"));
		} else {
			auth = new Authorization("Basic");
			auth.setCredentials(login, password);
		}
		return auth.getAuthorizationString();
	}

	public static boolean IsNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) BeeperApplication.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one that is not connected yet, counts as unavailable.
		return info != null && info.isConnected();
	}

	public static String getSharedPreferencesString(String key) {
		// A key never written reads as null.
		return getPreferences().getString(key, null);
	}

	public static void setSharedPreferencesString(String key, String value) {
		// apply updates the in-memory values at once and writes to disk in the background.
		getPreferences().edit().putString(key, value).apply();
	}

	/**
	 * Stores String.valueOf(value); a null value removes the key.
	 */
	public static void setSharedPreferencesObject(String key, Object value) {
		SharedPreferences.Editor editor = getPreferences().edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, String.valueOf(value));
		}
		editor.apply();
	}

	private static SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(BeeperApplication.getAppContext());
	}
}
