package com.zenvetia.bcr.worldcard.managers.database;

import android.database.Cursor;

import com.zenvetia.bcr.worldcard.models.group.GroupModel;

/**
 * The WCGroup table. The reserved groups are never stored in it but always exist.
 */
public class Group extends DatabaseBase {

	/**
	 * Favorites, business card, no group (default), uploaded to Salesforce, not uploaded. Group 1
	 * ("all cards") is only a query and is not a group a card can be in.
	 */
	private static final int[] RESERVED_GROUP_IDS = { 2, 3, 100, 200, 201 };

	private static boolean isReservedGroup(int groupID) {
		for (int id : RESERVED_GROUP_IDS) {
			if (id == groupID)
				return true;
		}
		return false;
	}

	/**
	 * True for a reserved group, or when WCGroup has a row with this GroupID.
	 */
	public static boolean queryGroupExist(int groupID) {
		if (isReservedGroup(groupID))
			return true;
		boolean result = false;
		if (mSQL != null) {
			Cursor cursor = mSQL.rawQuery("SELECT GroupID FROM WCGroup WHERE GroupID=?",
					new String[] { String.valueOf(groupID) });
			if (cursor != null) {
				result = cursor.getCount() > 0;
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Fills mName and mNameExt from the WCGroup row of group.mID. Returns false, leaving the group
	 * unchanged, when there is no such row or no database.
	 */
	public static boolean queryGroupName(GroupModel group) {
		boolean result = false;
		if (mSQL != null) {
			Cursor cursor = mSQL.rawQuery("SELECT GroupName, GroupNameExt FROM WCGroup WHERE GroupID=?",
					new String[] { String.valueOf(group.mID) });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					group.mName = getStringByColumnName(cursor, "GroupName");
					group.mNameExt = getStringByColumnName(cursor, "GroupNameExt");
					result = true;
				}
				cursor.close();
			}
		}
		return result;
	}
}
