package com.zenvetia.bcr.worldcard.models.card;

import android.graphics.Rect;

/**
 * One WCCardField row. Equality is identity, because fields are matched by object in lists and
 * view tags.
 */
public class CardFieldModel {
	public String mCardID;
	/**
	 * FieldID; -1 until an ID is assigned.
	 */
	public int mID = -1;
	public int mSource;
	public int mType;
	public int mSubtype;
	public int mOrder;
	public boolean mIsMain;
	public String mValue;
	/**
	 * Data1..Data13, empty until set.
	 */
	public String[] mData = {"", "", "", "", "", "", "", "", "", "", "", "", ""};
	public int mValueType;
	/**
	 * data_sync1..data_sync4.
	 */
	public String[] mSyncData = new String[4];
	/**
	 * Recognition boxes in source image pixels; the department and job title boxes belong to the
	 * parts of an organization field.
	 */
	public Rect mRect;
	public Rect mDepartmentRect;
	public Rect mJobTitleRect;
	public String[] mDepartmentSyncData = new String[4];
	public String[] mJobTitleSyncData = new String[4];
}
