package com.google.api.services.contact;

/**
 * An IM address of a contact; mType is the app's field subtype code.
 */
public class ContactImInfo {
	public String mValue = "";
	public int mType;
	public boolean mIsMain;
}
