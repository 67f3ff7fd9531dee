/*
 * Holds the application context and the signed-in user in static fields, so any class can reach
 * them without a Context of its own.
 */
package com.fenlavel.android.beeperclient;

import android.app.Application;
import android.content.Context;

import com.fenlavel.android.beeper_android.R;
import com.fenlavel.android.beeperclient.models.User;

/**
 * Keeps the application context and the signed-in user for every screen.
 */
public class BeeperApplication extends Application {
	private static Context context;
	private static User loggedUser;

	@Override
	public void onCreate() {
		super.onCreate();
		// Until this runs, getAppContext returns null and getBackendUrl throws.
		context = getApplicationContext();
	}

	public static Context getAppContext() {
		return context;
	}

	public static String getBackendUrl() {
		return context.getString(R.string.backend_url);
	}

	public static User getLoggedUser() {
		return loggedUser;
	}

	public static void setLoggedUser(User user) {
		loggedUser = user;
	}
}
