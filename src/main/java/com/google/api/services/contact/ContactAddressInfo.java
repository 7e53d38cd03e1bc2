package com.google.api.services.contact;

/**
 * A postal address of a contact; mType is the app's field subtype code (301 work, 302 home, 303
 * other).
 */
public class ContactAddressInfo {
	public String mStreet = "";
	public String mCity = "";
	public String mRegion = "";
	public String mPostCode = "";
	public String mCountryName = "";
	public String mCountryCode = "";
	public int mType;
	public boolean mIsMain;
}
