package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.bcr.worldcard.utilities.SyncUtil;
import com.zenvetia.lite.JNISDK_LITE;
import com.zenvetia.ppbasicsupport.PPLog;
import java.util.ArrayList;

/**
 * Writes a recognized card into WCCard and WCCardField, and queues some of its fields for
 * WCCardField_Batch.
 */
public class Card extends DatabaseBase {
	private static final int INVALID_ID = -1;

	/**
	 * Returns false if there is no database; any single failed insert also makes it false, but the
	 * remaining inserts still run.
	 */
	public static boolean insertCompletedCard(Context context, CardModel aCard, boolean checkLite, boolean isImport, boolean isRawcontact) {

		if (mSQL == null)
			return false;

		boolean bRet = true;

		// Read once; every new field pre-increments it, so IDs continue past the highest in both
		// tables, e.g. max 41 gives 42, 43, 44.
		int mMaxFieldID = getMaxFieldID();

		VersionManager.getLiteLanguage(context);
		VersionManager.getBuyAccount(context);

		if (!isRawcontact) {
			// Raw contacts keep their existing encoded ID, imports use the plain ID, and only
			// other cards get the 22-char native encoding.
			aCard.mEncodedID = aCard.mID;
			if (!isImport) {
				char[] encodedID = new char[22];
				JNISDK_LITE.EncodeID(aCard.mID.toCharArray(), aCard.mID.length(), encodedID);
				aCard.mEncodedID = String.valueOf(encodedID);
			}
		}

		// Copies the first value of list 9 into slot 8 of every list-0 field before the loop, so
		// insertField stores it with them.
		if (aCard.mNormalizedFields.get(9).size() > 0) {
			String mGPS = aCard.mNormalizedFields.get(9).get(0).mValue;
			for (CardFieldModel mName : aCard.mNormalizedFields.get(0)) {
				mName.mData[8] = mGPS;
			}
		}

		int mSyncDataIndex = 0;
		boolean findGroup = false;
		ArrayList<CardFieldModel> mBatchTemp = new ArrayList<CardFieldModel>();

		for (int index = 0; index < aCard.mNormalizedFields.size(); index++) {
			ArrayList<CardFieldModel> mFieldList = aCard.mNormalizedFields.get(index);
			int mFieldType = CardModelManager.getFieldTypeByNormalizedFieldsOrdinal(index);


			for (int jindex = 0; jindex < mFieldList.size(); jindex++) {
				CardFieldModel mField = mFieldList.get(jindex);
				mField.mCardID = aCard.mID;
				// Order is the position in the list, and only position 0 becomes the main field.
				mField.mOrder = jindex;
				mField.mIsMain = (mField.mOrder == 0);
				String mCardValue = "";
				// get field recognized value
				switch (mField.mType) {
					case 1:
					case 3:
					case 100:
						// select first valid value
						for (int vindex = 0; vindex < 13; vindex++) {
							mCardValue = StringUtil.isValid(mCardValue) ? mCardValue : StringUtil.filterNull(mField.mData[vindex]);
						}
						break;
					default:
						mCardValue = StringUtil.filterNull(mField.mValue);
						break;
				}
				switch (mFieldType) {
					case 1: {
						updateDisplayNameByNameField(context, aCard, mField, mField.mIsMain);
						mMaxFieldID++;
						mField.mID = mMaxFieldID;
						// Sync key is the card ID with a running counter appended, e.g. "C7" then
						// "C70", "C71"; the counter is shared by all types, so keys stay distinct
						// within a card.
						mField.mSyncData[0] = aCard.mID + mSyncDataIndex++;
						mBatchTemp.add(mField);
						if (!insertField(mField))
							bRet = false;
					}
					break;

					// The organization row itself is never passed to insertField; it is split into
					// title, department and job rows, and only goes into the batch list.
					case 100: {
						if (mField.mIsMain)
							updateDisplayCompanyByOrganizationField(context, aCard, mField);
						// Parent key links the three child rows to this organization, e.g. card
						// "C7" at order 1 gives "C71".
						String mParent = aCard.mID + String.valueOf(mField.mOrder);

						CardFieldModel mTitle = new CardFieldModel();
						mTitle.mCardID = aCard.mID;
						mMaxFieldID++;
						mTitle.mID = mMaxFieldID;
						mTitle.mSource = mField.mSource;
						mTitle.mType = 2;
						mTitle.mOrder = mField.mOrder;
						mTitle.mIsMain = mField.mIsMain;
						mTitle.mRect = mField.mRect;
						mTitle.mValue = mField.mData[1];
						mTitle.mData[0] = mField.mData[2];
						mTitle.mData[10] = mParent;
						mTitle.mValueType = 4;
						mField.mSyncData[0] = aCard.mID + mSyncDataIndex++;
						mTitle.mSyncData[0] = mField.mSyncData[0];
						if (!insertField(mTitle))
							bRet = false;
						// Each child's new field ID is stored back in the organization's data
						// slots 0, 3 and 5.
						mField.mData[0] = String.valueOf(mTitle.mID);

						CardFieldModel mDepartment = new CardFieldModel();
						mDepartment.mCardID = aCard.mID;
						mMaxFieldID++;
						mDepartment.mID = mMaxFieldID;
						mDepartment.mSource = mField.mSource;
						mDepartment.mType = 4;
						mDepartment.mOrder = mField.mOrder;
						mDepartment.mIsMain = mField.mIsMain;
						mDepartment.mRect = mField.mDepartmentRect;
						mDepartment.mValue = mField.mData[4];
						mDepartment.mData[10] = mParent;
						mDepartment.mValueType = 1;
						mField.mSyncData[1] = aCard.mID + mSyncDataIndex++;
						mDepartment.mSyncData[0] = mField.mSyncData[1];
						if (!insertField(mDepartment))
							bRet = false;
						mField.mData[3] = String.valueOf(mDepartment.mID);

						CardFieldModel mJob = new CardFieldModel();
						mJob.mCardID = aCard.mID;
						mMaxFieldID++;
						mJob.mID = mMaxFieldID;
						mJob.mSource = mField.mSource;
						mJob.mType = 5;
						mJob.mOrder = mField.mOrder;
						mJob.mIsMain = mField.mIsMain;
						mJob.mRect = mField.mJobTitleRect;
						mJob.mValue = mField.mData[6];
						mJob.mData[10] = mParent;
						mJob.mValueType = 1;
						mField.mSyncData[2] = aCard.mID + mSyncDataIndex++;
						mJob.mSyncData[0] = mField.mSyncData[2];
						if (!insertField(mJob))
							bRet = false;
						// The same object is queued, so setting slot 5 on the next line still
						// reaches the batch insert at the end.
						mBatchTemp.add(mField);
						mField.mData[5] = String.valueOf(mJob.mID);
					}
					break;

					case 3: {
						if (mField.mIsMain) {
							PPLog.debugLog("DevDebug", "1 clear aCard.mReserved1");
							aCard.mDisplayAddress = CardModelManager.getMapSearchableAddress(mField.mData);
							aCard.mDisplayGPS = "";
						}
						mMaxFieldID++;
						mField.mID = mMaxFieldID;
						mField.mSyncData[0] = aCard.mID + mSyncDataIndex++;
						mBatchTemp.add(mField);
						if (!insertField(mField))
							bRet = false;
					}
					break;

					case 102:
						// Only the "[ppext1]" entry has its value rebuilt from membership in
						// groups 2 and 3; other 102 fields keep their ID and value.
						if (mField.mData[0] != null && mField.mData[0].compareToIgnoreCase("[ppext1]") == 0) {
							boolean mGroup1 = false;
							boolean mGroup2 = false;

							for (GroupModel mGroup : aCard.mGroups) {
								if (2 == mGroup.mID) {
									mGroup1 = true;
								} else if (3 == mGroup.mID) {
									mGroup2 = true;
								}
							}
							// Marks that the card already has a "[ppext1]" field, so no default
							// one is added after the loop.
							findGroup = true;

							// An existing ID is kept; a new one is assigned only when it is unset.
							if (mField.mID == INVALID_ID) {
								mMaxFieldID++;
								mField.mID = mMaxFieldID;
							}
							String value = SyncUtil
									.getHideField(aCard, mGroup1, mGroup2, SyncUtil.parserHideFieldInfo(mField.mValue));

							mField.mValue = value;
							if (!insertField(mField))
								bRet = false;
						} else {
							if (!insertField(mField))
								bRet = false;
						}
						break;

					// these fields are stored with their own field type
					case 15:
					case 16:
					case 17:
					case 18:
					case 19: {
						mMaxFieldID++;
						mField.mID = mMaxFieldID;
						// The stored type is taken from the list, not from the field.
						mField.mType = mFieldType;
						mField.mSyncData[0] = aCard.mID + mSyncDataIndex++;
						if (!insertField(mField))
							bRet = false;
					}
					break;

					case 104: {
						mMaxFieldID++;
						mField.mID = mMaxFieldID;
						mField.mType = 10;
						mField.mSubtype = 1001;
						mField.mSyncData[0] = aCard.mID + mSyncDataIndex++;
						if (!insertField(mField))
							bRet = false;
					}
					break;

					// Fields of this list are not stored.
					case 105:
						break;

					default: {
						mMaxFieldID++;
						mField.mID = mMaxFieldID;
						mField.mSyncData[0] = aCard.mID + mSyncDataIndex++;

						// Only these list types, plus names, addresses and organizations, go into
						// the batch list.
						if (mFieldType == 7 ||
								mFieldType == 14 ||
								mFieldType == 9 ||
								mFieldType == 6 ||
								mFieldType == 8) {
							mBatchTemp.add(mField);
						}
						if (!insertField(mField))
							bRet = false;
					}
					break;
				}
			}
		}

		// Adds a "[ppext1]" field when the card has none, so every stored card ends up with one.
		if (!findGroup) {
			CardFieldModel mReserved1 = new CardFieldModel();
			mReserved1.mCardID = aCard.mID;
			mReserved1.mID = ++mMaxFieldID;
			mReserved1.mSource = 0;
			mReserved1.mType = 102;
			mReserved1.mOrder = 0;
			mReserved1.mIsMain = true;
			mReserved1.mValueType = 1;

			boolean mGroup1 = false;
			boolean mGroup2 = false;

			for (GroupModel mGroup : aCard.mGroups) {
				if (2 == mGroup.mID) {
					mGroup1 = true;
				} else if (3 == mGroup.mID) {
					mGroup2 = true;
				}
			}

			mReserved1.mValue = SyncUtil.getHideField(aCard, mGroup1, mGroup2, "");
			mReserved1.mData[0] = "[ppext1]";
			if (!insertField(mReserved1))
				bRet = false;
		}

		// Display name, company and address are recomputed from the first entry of lists 0, 3 and
		// 4, overriding the values set in the loop; section titles are cleared only when a list is
		// empty.
		if (aCard.mNormalizedFields.get(0).size() > 0) {
			aCard.mFirstName = aCard.mNormalizedFields.get(0).get(0).mData[1];
			aCard.mLastName = aCard.mNormalizedFields.get(0).get(0).mData[3];
			aCard.mDisplayName = CardModelManager
					.getCombinedFullName(context, aCard.mFirstName,
							aCard.mNormalizedFields.get(0).get(0).mData[2],
							aCard.mLastName);
		} else {
			aCard.mDisplayName = "";
			aCard.mFirstName = "";
			aCard.mLastName = "";
			aCard.mFirstNameSectionTitle = "";
			aCard.mLastNameSectionTitle = "";
		}
		if (aCard.mNormalizedFields.get(3).size() > 0) {
			aCard.mDisplayCompany = aCard.mNormalizedFields.get(3).get(0).mData[1];
			aCard.mDisplayJobTitle = aCard.mNormalizedFields.get(3).get(0).mData[6];
		} else {
			aCard.mDisplayCompany = "";
			aCard.mDisplayJobTitle = "";
			aCard.mCompanySectionTitle = "";
		}
		if (aCard.mNormalizedFields.get(4).size() > 0) {
			aCard.mDisplayAddress = CardModelManager
					.getMapSearchableAddress(aCard.mNormalizedFields.get(4).get(0).mData);
		} else {
			aCard.mDisplayAddress = "";
		}
		PPLog.debugLog("DevDebug", "2 clear aCard.mReserved1");
		// The GPS display value is always stored empty.
		aCard.mDisplayGPS = "";

		aCard.mModifiedTime = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'");

		// Created time is set only when missing, so re-inserting a card keeps its original
		// creation time.
		if (aCard.mCreatedTime == null || aCard.mCreatedTime.length() == 0)
			aCard.mCreatedTime = aCard.mModifiedTime;

		ContentValues mCardValues = new ContentValues();
		mCardValues.put("CardID", aCard.mID);
		mCardValues.put("DisplayName", aCard.mDisplayName);
		mCardValues.put("FirstName", aCard.mFirstName);
		mCardValues.put("LastName", aCard.mLastName);
		mCardValues.put("DisplayCompany", aCard.mDisplayCompany);
		mCardValues.put("DisplayAddress", aCard.mDisplayAddress);
		mCardValues.put("DisplayGPS", aCard.mDisplayGPS);
		mCardValues.put("FirstNameSectionTitle", aCard.mFirstNameSectionTitle);
		mCardValues.put("LastNameSectionTitle", aCard.mLastNameSectionTitle);
		mCardValues.put("CompanySectionTitle", aCard.mCompanySectionTitle);
		mCardValues.put("CreateTime", aCard.mCreatedTime);
		mCardValues.put("ModifiedTime", aCard.mModifiedTime);
		mCardValues.put("RecognizedTime", aCard.mRecognizedTime);
		mCardValues.put("FrontRecogLang", aCard.mFrontRecognizedLang);
		mCardValues.put("RearRecogLang", aCard.mRearRecognizedLang);
		mCardValues.put("LastAction", Integer.valueOf(aCard.mLastAction));
		mCardValues.put("LastActionTime", aCard.mLastActionTime);
		mCardValues.put("DisplayJobTitle", aCard.mDisplayJobTitle);
		mCardValues.put("RawContactID", aCard.mRawContactID);
		mCardValues.put("Reserved1", aCard.mReserved1);
		mCardValues.put("Reserved2", aCard.mReserved2);

		// One WCCard row is inserted per group, all with the same CardID; a card with no groups
		// gets a single row in group 100.
		if (aCard.mGroups != null && aCard.mGroups.size() > 0) {
			for (GroupModel mGroupModel : aCard.mGroups) {
				mCardValues.put("GroupID", Integer.valueOf(mGroupModel.mID));
				if (mSQL.insert("WCCard", null, mCardValues) <= 0)
					bRet = false;
				// Group 2 also ensures a Favorites entry for the card.
				if (mGroupModel.mID == 2)
					insertFavoritePrefIfNotExist(aCard.mID);
			}
		} else {
			mCardValues.put("GroupID", Integer.valueOf(100));
			if (mSQL.insert("WCCard", null, mCardValues) <= 0)
				bRet = false;
		}

		// Runs after all rows are written; its outcome does not affect the return value.
		DBManager.mBatch.insertBatchCardField(mBatchTemp);
		return bRet;
	}

	/**
	 * Returns 1 when there is no database or the query yields no row.
	 */
	public static int getMaxFieldID() {
		if (mSQL == null)
			return 1;
		String sql = "SELECT MAX(FieldID) FROM (SELECT FieldID FROM WCCardField UNION ALL SELECT FieldID FROM WCCardField_Batch)";
		Cursor mCursor = mSQL.rawQuery(sql, null);
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				int mMaxFieldID = mCursor.getInt(0);
				mCursor.close();
				return mMaxFieldID;
			}
			mCursor.close();
		}
		return 1;
	}

	/**
	 * Only handles type-1 fields; section titles and display name are set only for the main field.
	 */
	private static void updateDisplayNameByNameField(Context context, CardModel aCard, CardFieldModel aField, boolean getSectionTitle) {
		if (aCard == null || aField == null)
			return;
		if (aField.mType != 1)
			return;

		aCard.mFirstName = aField.mData[1];
		aCard.mLastName = aField.mData[3];
		if (getSectionTitle) {
			aCard.mDisplayName = CardModelManager.getCombinedFullName(context, aCard.mFirstName, aField.mData[2], aCard.mLastName);
			if (StringUtil.isValid(aCard.mFirstName)) {
				String mFirstNamePhonetic = aField.mData[5];
				aCard.mFirstNameSectionTitle = CardModelManager.getPhoneticSection(context, aCard.mFirstName.toCharArray(), StringUtil
						.isValid(mFirstNamePhonetic) ? mFirstNamePhonetic.charAt(0) : '\uffff');
			} else {
				aCard.mFirstNameSectionTitle = "";
			}

			if (StringUtil.isValid(aCard.mLastName)) {
				String mLastNamePhonetic = aField.mData[7];
				aCard.mLastNameSectionTitle = CardModelManager.getPhoneticSection(context, aCard.mLastName.toCharArray(), StringUtil
						.isValid(mLastNamePhonetic) ? mLastNamePhonetic.charAt(0) : '\uffff');
			} else {
				aCard.mLastNameSectionTitle = "";
			}
		}
		// Stores both combined-name forms, modes 0 and 1, joined by "|".
		aField.mValue = CardModelManager.getCombinedFullName(context, aCard.mFirstName, aField.mData[2], aCard.mLastName,
				0) + "|" +
				CardModelManager.getCombinedFullName(context, aCard.mFirstName, aField.mData[2], aCard.mLastName,
						1);
	}

	/**
	 * True only when the insert returns a row ID above 0; false when there is no database.
	 */
	public static boolean insertField(CardFieldModel field) {
		boolean result = false;
		if (mSQL != null) {
			ContentValues mValues = new ContentValues();
			mValues.clear();
			mValues.put("CardID", field.mCardID);
			mValues.put("FieldID", Integer.valueOf(field.mID));
			mValues.put("FieldSource", Integer.valueOf(field.mSource));
			mValues.put("FieldType", Integer.valueOf(field.mType));
			mValues.put("FieldSubtype", Integer.valueOf(field.mSubtype));
			mValues.put("FieldOrder", Integer.valueOf(field.mOrder));
			mValues.put("MainField", Boolean.valueOf(field.mIsMain));
			mValues.put("FieldValue", field.mValue);
			mValues.put("Data1", field.mData[0]);
			mValues.put("Data2", field.mData[1]);
			mValues.put("Data3", field.mData[2]);
			mValues.put("Data4", field.mData[3]);
			mValues.put("Data5", field.mData[4]);
			mValues.put("Data6", field.mData[5]);
			mValues.put("Data7", field.mData[6]);
			mValues.put("Data8", field.mData[7]);
			mValues.put("Data9", field.mData[8]);
			mValues.put("Data10", field.mData[9]);
			mValues.put("Data11", field.mData[10]);
			mValues.put("Data12", field.mData[11]);
			mValues.put("Data13", field.mData[12]);
			mValues.put("ValueType", Integer.valueOf(field.mValueType));
			mValues.put("data_sync1", field.mSyncData[0]);
			mValues.put("data_sync2", field.mSyncData[1]);
			mValues.put("data_sync3", field.mSyncData[2]);
			mValues.put("data_sync4", field.mSyncData[3]);
			if (mSQL.insert("WCCardField", null, mValues) > 0)
				result = true;
		}
		return result;
	}

	private static void updateDisplayCompanyByOrganizationField(Context context, CardModel aCard, CardFieldModel aField) {
		if (aCard == null || aField == null)
			return;
		if (aField.mType != 100)
			return;

		aCard.mDisplayCompany = aField.mData[1];
		aCard.mDisplayJobTitle = aField.mData[6];
		if (StringUtil.isValid(aCard.mDisplayCompany)) {
			String mCompanyPhonetic = StringUtil.filterNull(aField.mData[2]);
			aCard.mCompanySectionTitle = CardModelManager.getPhoneticSection(context, CardModelManager
					.getTrimCompany(aCard.mDisplayCompany).toCharArray(), mCompanyPhonetic.length() > 0 ? mCompanyPhonetic.charAt(0)
					: '\uffff');
		} else {
			aCard.mCompanySectionTitle = "";
		}
	}

	/**
	 * True only if an existing Favorites row was updated; no row is created.
	 */
	public static boolean updateFavoritePref(String cardId, int prefAction) {
		boolean result = false;
		if (mSQL != null) {
			ContentValues mData = new ContentValues();
			mData.put("PrefAction", Integer.valueOf(prefAction));
			if (mSQL.update("Favorites", mData, "CardID=?", new String[] { String.valueOf(cardId) }) > 0)
				result = true;
		}
		return result;
	}

	/**
	 * True only if at least one Favorites row was deleted.
	 */
	public static boolean deleteFavoritePref(String cardId) {
		boolean result = false;
		if (mSQL != null) {
			if (mSQL.delete("Favorites", "CardID=?", new String[] { String.valueOf(cardId) }) > 0)
				result = true;
		}
		return result;
	}

}
