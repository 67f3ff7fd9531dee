/*
 * Holds a backend user. The identity fields (id, name, mobile, ccode) only have getters, while the
 * profile fields only have setters, so they are filled before an update rather than read back.
 */
package com.fenlavel.android.beeperclient.models;

import java.util.List;

/**
 * A backend user; the profile fields (fname, lname, bio, url) are sent with updateUserProfile.
 */
public class User {
	private String id;
	private String name;
	private String mobile;
	private String ccode;
	/**
	 * An Integer, so an absent gender stays null; unboxing it into an int would throw.
	 */
	private Integer gender;
	private String avatar;
	/**
	 * Friends are User objects themselves, so a friend can carry its own list.
	 */
	private List<User> friends;
	private String fname;
	private String lname;
	private String bio;
	private String url;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getCcode() {
		return ccode;
	}

	public Integer getGender() {
		return gender;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public List<User> getFriends() {
		return friends;
	}

	public void setFriends(List<User> friends) {
		this.friends = friends;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
