/*
 * Lazily builds a single Retrofit proxy for the backend API on the first getInstance call and
 * hands back that same proxy afterwards. The adapter's endpoint comes from the application, and
 * its OkHttp client comes from MySSLTrust.
 */
package com.fenlavel.android.beeperclient.network;

import com.fenlavel.android.beeperclient.BeeperApplication;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class BeeperClient {
	private static BeeperClientApi _instance;

	private BeeperClient() {
	}

	public static BeeperClientApi getInstance() {

		if (_instance == null) {
			// BASIC keeps Authorization headers and login credentials out of the log
			RestAdapter restAdapter = new RestAdapter.Builder()
					.setLogLevel(RestAdapter.LogLevel.BASIC)
					.setEndpoint(BeeperApplication.getBackendUrl())
					.setClient(
							new OkClient(MySSLTrust
									.trustcert(BeeperApplication.getAppContext())))
					.build();
			// Once this is set, later calls return it directly, so a backend URL that changes
			// after the first call is not picked up.
			_instance = restAdapter.create(BeeperClientApi.class);
		}
		return _instance;
	}

}
