package com.google.api.services.contact;

import com.google.gdata.data.DateTime;

/**
 * One contact of the contacts feed as the sync bookkeeping needs it: its self link, etag, edited
 * time, card image info and whether the server reports it deleted.
 */
public class ContactSyncInfo {
	public String mImageInfo = "";
	public boolean mIsDelete;
	public String mContactID = "";
	public String mContactETag = "";
	public DateTime mModifiedTime;

	public void setImageInfo(String imageInfo) {
		mImageInfo = imageInfo;
	}

	public void setIsDelete(boolean isDelete) {
		mIsDelete = isDelete;
	}

	public void setContactID(String contactID) {
		mContactID = contactID;
	}

	public void setContactETag(String contactETag) {
		mContactETag = contactETag;
	}

	public void setModifiedTime(DateTime modifiedTime) {
		mModifiedTime = modifiedTime;
	}
}
