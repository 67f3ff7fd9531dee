package com.fenlavel.android.beeperclient.network;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class MySSLTrust {
	private static OkHttpClient client;

	private MySSLTrust() {
	}

	/**
	 * The one OkHttpClient that BeeperClient and ImageDownloader share, created on the first call
	 * with the platform's default trust.
	 */
	public static synchronized OkHttpClient trustcert(Context context) {
		if (client == null) {
			client = new OkHttpClient();
			client.setConnectTimeout(15, TimeUnit.SECONDS);
			client.setReadTimeout(30, TimeUnit.SECONDS);
		}
		return client;
	}
}
