package com.zenvetia.bcr.worldcard.models.group;

/**
 * One WCGroup row. Equality is identity.
 */
public class GroupModel {
	public int mID;
	public String mName;
	/**
	 * Display name.
	 */
	public String mNameExt;
}
