package com.google.api.services.contact;

/**
 * An e-mail address of a contact; mType is the app's field subtype code.
 */
public class ContactEmailInfo {
	public String mValue = "";
	public int mType;
	public boolean mIsMain;
}
