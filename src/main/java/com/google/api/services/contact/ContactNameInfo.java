package com.google.api.services.contact;

import com.zenvetia.bcr.worldcard.managers.CardModelManager;

/**
 * A name of a contact. The parts are never null.
 */
public class ContactNameInfo {
	public String mPrefix = "";
	public String mFirst = "";
	public String mFirstPhonetic = "";
	public String mMiddle = "";
	public String mLast = "";
	public String mLastPhonetic = "";
	public String mSuffix = "";
	public boolean mIsMain;

	/**
	 * nameOrder 0 puts the first name first, any other value the last name.
	 */
	public String getFullName(int nameOrder) {
		return CardModelManager.getCombinedFullName(null, mFirst, mMiddle, mLast, nameOrder);
	}

	public String getFullNamePhonetic(int nameOrder) {
		return CardModelManager.getCombinedFullName(null, mFirstPhonetic, "", mLastPhonetic, nameOrder);
	}
}
