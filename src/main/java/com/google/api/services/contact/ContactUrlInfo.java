package com.google.api.services.contact;

/**
 * A web address of a contact; mType is the app's field subtype code.
 */
public class ContactUrlInfo {
	public String mValue = "";
	public int mType;
	public boolean mIsMain;
}
