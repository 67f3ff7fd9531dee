/*
 * Adds getters and setters over the inherited BeepModel fields, reading and writing those fields
 * directly so the JSON names stay the field names.
 */
package com.fenlavel.android.beeperclient.models;

import com.fenlavel.android.backend.models.BeepModel;

/**
 * A beep as the backend sends it; the JSON names are BeepModel's field names.
 */
public class Beep extends BeepModel {

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public String getById() {
		return ById;
	}

	public void setById(String byId) {
		ById = byId;
	}

	/**
	 * A Boolean, so a beep without this value reads as null rather than false.
	 */
	public Boolean getIsSean() {
		return IsSean;
	}

	public void setIsSean(Boolean isSean) {
		IsSean = isSean;
	}

	/**
	 * The creation date is kept as the backend's text, not as a Date.
	 */
	public String getCreatedDate() {
		return CreatedDate;
	}

	public void setCreatedDate(String createdDate) {
		CreatedDate = createdDate;
	}

	public String getSenderAvatarUri() {
		return SenderAvatarUri;
	}

	public void setSenderAvatarUri(String senderAvatarUri) {
		SenderAvatarUri = senderAvatarUri;
	}
}
