package com.zenvetia.bcr.worldcard.managers;

import android.content.Context;

import com.zenvetia.bcr.worldcard.models.group.GroupModel;

/**
 * Group names.
 */
public class GroupManager {

	/**
	 * Fills group.mName and group.mNameExt for group.mID from its WCGroup row. The reserved groups
	 * have no row and get their fixed names; any other group without a row is left as it is.
	 */
	public static void updateGroupName(Context context, GroupModel group) {
		if (group == null || DBManager.mGroup.queryGroupName(group))
			return;

		String name = null;
		switch (group.mID) {
			case 2:
				name = "Favorites";
				break;
			case 3:
				name = "Unverified cards";   // the cards the unverified screen lists
				break;
			case 100:
				name = "Unfiled";
				break;
			case 200:
				name = "Uploaded";
				break;
			case 201:
				name = "Not Uploaded";
				break;
		}
		if (name != null) {
			group.mName = name;
			group.mNameExt = name;
		}
	}
}
