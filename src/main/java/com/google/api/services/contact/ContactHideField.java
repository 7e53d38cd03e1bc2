package com.google.api.services.contact;

/**
 * An extended property of a contact that is written back as it was read; compared by identity.
 */
public class ContactHideField {
	public String mName = "";
	public String mValue = "";
}
