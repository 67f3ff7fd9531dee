/*
 * Sends the given contacts to the backend with a Bearer header built from the stored access token,
 * so it only works after sign-in.
 */
package com.fenlavel.android.beeperclient.businessUI;

import com.fenlavel.android.beeperclient.HelperUtility;
import com.fenlavel.android.beeperclient.models.Contact;
import com.fenlavel.android.beeperclient.models.StatusResponse;
import com.fenlavel.android.beeperclient.network.BeeperClient;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Authnication {

	private Authnication() {
	}

	/**
	 * Uploads the phone's contacts for the signed-in user; the backend's answer goes to
	 * callback.onSuccess.
	 */
	public static void updateContacts(List<Contact> contacts, final BeeperCallback callback) {
		BeeperClient.getInstance().uploadUserContacts(HelperUtility.getAuthorizationString(true, null, null),
				contacts, new Callback<StatusResponse>() {
					@Override
					public void success(StatusResponse statusResponse, Response response) {
						// The status object is passed on unchanged; callers must check getStatus
						// themselves.
						callback.onSuccess(statusResponse);
					}

					@Override
					public void failure(RetrofitError error) {
						// A failure with no message is reported as "Network Error", as the sign-in
						// screen does.
						callback.onError((error.getMessage() == null) ? "Network Error" : error.getMessage());
					}
				});
	}
}
