package com.google.api.services.contact;

import com.google.gdata.data.DateTime;

/**
 * A date of a contact; mType 1001 birthday, 1002 anniversary, 1003 other.
 */
public class ContactDateTimeInfo {
	public DateTime mValue;
	public int mType;
}
