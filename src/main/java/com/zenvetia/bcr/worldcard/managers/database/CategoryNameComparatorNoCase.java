package com.zenvetia.bcr.worldcard.managers.database;

import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.Comparator;

/**
 * Orders groups by mNameExt, with invalid names first. If o1 is invalid, the result is -1 even
 * when both are.
 */
public class CategoryNameComparatorNoCase implements Comparator<GroupModel> {
	@Override
	public int compare(GroupModel o1, GroupModel o2) {
		if (!StringUtil.isValid(o1.mNameExt))
			return -1;
		if (!StringUtil.isValid(o2.mNameExt))
			return 1;

		for (int i = 0; i < o1.mNameExt.length() && i < o2.mNameExt.length(); i++) {
			int retnum = String.valueOf(o1.mNameExt.charAt(i)).compareToIgnoreCase(
						 String.valueOf(o2.mNameExt.charAt(i)));
			
			if (retnum != 0)
				return retnum;
			else {
				// For names of different length, the order is decided after the first
				// case-insensitive match. For example, "Ax" sorts before "abc".
				if (o1.mNameExt.length() < o2.mNameExt.length())
					return -1;
				else if (o2.mNameExt.length() < o1.mNameExt.length())
					return 1;
	            else
	            {
	            	// For equal lengths, a case-sensitive check of the same character breaks ties.
	            	int strCompare=String.valueOf(o1.mNameExt.charAt(i))
	            			.compareTo(String.valueOf(o2.mNameExt.charAt(i)));
					if(strCompare != 0)
						return strCompare;	
				}
			}
		}
		return 0;
	}
}
