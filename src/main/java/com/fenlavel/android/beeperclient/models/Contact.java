package com.fenlavel.android.beeperclient.models;

/**
 * One phone-book entry with a number, as uploaded to the backend.
 */
public class Contact {
	private String name;
	private String mobile;

	public Contact(String name, String mobile) {
		this.name = name;
		this.mobile = mobile;
	}
}
