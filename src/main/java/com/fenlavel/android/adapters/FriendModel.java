package com.fenlavel.android.adapters;

import com.fenlavel.android.backend.Helpers;

/**
 * A friend row of the main list.
 */
public class FriendModel {

    private String id;
    private String name;
    private String mobileNo;
    private String imageUri;
    private int gender;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * The phone-book name of the friend's number; "" when the number is not in the phone book.
     */
    public String getDisplayName() {
        return Helpers.getContactName(mobileNo);
    }
}
