package com.fenlavel.android.beeperclient.models;

import java.util.Map;

/**
 * The backend's answer to a call that returns no object; extras carry values such as
 * "arg_status" and "url".
 */
public class StatusResponse {
	private boolean status;
	private Map<String, Object> extras;

	public boolean getStatus() {
		return status;
	}

	public Map<String, Object> getExtras() {
		return extras;
	}
}
