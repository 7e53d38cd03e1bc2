package com.zenvetia.bcr.worldcard.managers.database;

import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.Comparator;

/**
 * Orders groups by mNameExt, with invalid names first. Two invalid names compare as equal.
 */
public class CategoryNameComparatorNoCase implements Comparator<GroupModel> {
	@Override
	public int compare(GroupModel o1, GroupModel o2) {
		if (!StringUtil.isValid(o1.mNameExt))
			return StringUtil.isValid(o2.mNameExt) ? -1 : 0;
		if (!StringUtil.isValid(o2.mNameExt))
			return 1;

		for (int i = 0; i < o1.mNameExt.length() && i < o2.mNameExt.length(); i++) {
			int retnum = String.valueOf(o1.mNameExt.charAt(i)).compareToIgnoreCase(
						 String.valueOf(o2.mNameExt.charAt(i)));
			
			if (retnum != 0)
				return retnum;
			else {
				// For names of different length, the shorter sorts first once all of its
				// letters match case-insensitively. For example, "ab" sorts before "Abc".
				if (i == o1.mNameExt.length() - 1 && o1.mNameExt.length() < o2.mNameExt.length())
					return -1;
				else if (i == o2.mNameExt.length() - 1 && o2.mNameExt.length() < o1.mNameExt.length())
					return 1;
	            else if (i == o1.mNameExt.length() - 1 && o1.mNameExt.length() == o2.mNameExt.length())
	            {
	            	// For equal lengths, a case-sensitive check of the whole names breaks ties.
	            	int strCompare=o1.mNameExt
	            			.compareTo(o2.mNameExt);
					if(strCompare != 0)
						return strCompare;	
				}
			}
		}
		return 0;
	}
}
