package com.fenlavel.android.beeperclient.models;

/**
 * The token that a sign-in returns; later calls send it as "Bearer".
 */
public class AccessToken {
	private String access_token;

	public String getAccessToken() {
		return access_token;
	}
}
