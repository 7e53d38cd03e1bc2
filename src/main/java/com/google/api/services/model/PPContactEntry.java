package com.google.api.services.model;

import com.google.gdata.data.contacts.ContactEntry;

/**
 * Result of ContactsSync.createContact and updateContact.
 */
public class PPContactEntry {
	/**
	 * The entry as the server returned it last.
	 */
	public ContactEntry mContactEntry;
	/**
	 * True when there was nothing to write.
	 */
	public boolean mIsEmpty;
	public boolean mIsSuccessContact;
	/**
	 * 0 photo written or none needed, -1 failure, -2 ServiceException.
	 */
	public int mIsSuccessPhoto;
}
