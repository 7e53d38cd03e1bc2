/*
 * Holds one organization's text parts, each starting as "" rather than null, plus its main flag.
 */
package com.google.api.services.contact;

/**
 * An organization of a contact.
 */
public class ContactOrganizationInfo {
	public String mCompany = "";
	public String mCompanyPhonetic = "";
	public String mDepartment = "";
	public String mJobTitle = "";
	public boolean mIsMain;
}
