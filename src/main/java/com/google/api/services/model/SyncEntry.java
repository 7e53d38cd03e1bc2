package com.google.api.services.model;

/**
 * Sync state of one card and its Google contact.
 */
public class SyncEntry {
	public String mCardID = "";
	/**
	 * Self link of the Google contact, "" when there is none.
	 */
	public String mGoogleID = "";
	/**
	 * 1 = changed locally.
	 */
	public int mAction;
	public int mStatus;
	public String mModifiedTime = "";
}
