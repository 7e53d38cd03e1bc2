package com.google.api.services.contact;

/**
 * A user defined field of a contact; compared by identity.
 */
public class ContactCustom {
	public String mName = "";
	public String mValue = "";
}
