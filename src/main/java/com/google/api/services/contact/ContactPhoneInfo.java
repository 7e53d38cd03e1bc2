package com.google.api.services.contact;

/**
 * A phone number of a contact; mType is the app's field subtype code.
 */
public class ContactPhoneInfo {
	public String mValue = "";
	public int mType;
	public boolean mIsMain;
}
