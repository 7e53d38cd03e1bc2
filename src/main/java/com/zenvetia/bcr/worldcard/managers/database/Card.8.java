package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.ppbasicsupport.PPLog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Rewrites every card's stored times from local time to UTC, recomputes short section titles and
 * refreshes DisplayJobTitle from the card's merged company fields. It does nothing when the
 * database is not open.
 */
public class Card extends DatabaseBase {
	public static void upgradeSimpleCards(Context context) {
		if (mSQL != null) {
			long aTotalCardCount = DatabaseUtils.longForQuery(mSQL, "SELECT COUNT(*) FROM WCCard", null);
			long aReadCardCount = 0;
			
			final String aPageString = "LIMIT ";
			final int aPageSize = 10000;
			
			ArrayList<String> aQueriedAllCardIDs = new ArrayList<String>();
			
			Cursor aCursor = null;
			// The bound is the total row count, not the card count, and the offset grows by a full
			// page each pass. For example, 25000 rows are read in three passes, at offsets 0,
			// 10000 and 20000.
			while (aTotalCardCount > 0 && aReadCardCount < aTotalCardCount) {
				String aSQL = "SELECT DISTINCT CardID" 								// 0
						+ ",FirstName" 											// 1
						+ ",LastName" 												// 2
						+ ",DisplayCompany" 										// 3
						+ ",FirstNameSectionTitle" 								// 4
						+ ",LastNameSectionTitle" 								// 5
						+ ",CompanySectionTitle" 									// 6
						+ ",CreateTime" 											// 7
						+ ",ModifiedTime" 											// 8
						+ ",DisplayJobTitle" 										// 9
				 		+ " FROM WCCard " 
						+ aPageString + aReadCardCount + ", " + aPageSize;
				aCursor = mSQL.rawQuery(aSQL, null);
				if (aCursor != null) {
					while (aCursor.moveToNext()) {
						String aCardID = getStringByColumnName(aCursor, "CardID");
						// A card can appear on several rows, since WCCard holds a GroupID per row.
						// This list keeps each card to one upgrade across all pages.
						if (!aQueriedAllCardIDs.contains(aCardID)) {
							aQueriedAllCardIDs.add(aCardID);
							
							CardModel aCardModel = queryCompletedCard(context, aCardID);
							ContentValues aValues = new ContentValues();
							// A card with no create time takes its modified time. It is converted
							// and written as CreateTime below.
							if (aCardModel.mCreatedTime == null || aCardModel.mCreatedTime.length() == 0) {
								aCardModel.mCreatedTime = aCardModel.mModifiedTime;
							}
							if (aCardModel.mCreatedTime != null && aCardModel.mCreatedTime.length() > 0) {
								// The pattern stays the same and only the zone changes. If parsing
								// fails, the unchanged string is still written back.
								try {
									aCardModel.mCreatedTime = DateTimeUtil.changeDateFormat(aCardModel.mCreatedTime, "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getDefault(), "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								aValues.put("CreateTime", aCardModel.mCreatedTime);
							}
							if (aCardModel.mModifiedTime != null && aCardModel.mModifiedTime.length() > 0) {
								try {
									aCardModel.mModifiedTime = DateTimeUtil.changeDateFormat(aCardModel.mModifiedTime, "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getDefault(), "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								aValues.put("ModifiedTime", aCardModel.mModifiedTime);
							}
							if (aCardModel.mRecognizedTime != null && aCardModel.mRecognizedTime.length() > 0) {
								try {
									aCardModel.mRecognizedTime = DateTimeUtil.changeDateFormat(aCardModel.mRecognizedTime, "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getDefault(), "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								aValues.put("RecognizedTime", aCardModel.mRecognizedTime);
							}
							// Titles are recomputed only when some non-empty name has a title
							// shorter than 6 characters. When that happens, all three titles are
							// rebuilt, not just the short one.
							if ((StringUtil.isValid(aCardModel.mFirstName) && aCardModel.mFirstNameSectionTitle != null && aCardModel.mFirstNameSectionTitle.length() < 6)
									|| (StringUtil.isValid(aCardModel.mLastName) && aCardModel.mLastNameSectionTitle != null && aCardModel.mLastNameSectionTitle.length() < 6)
									|| (StringUtil.isValid(aCardModel.mDisplayCompany) && aCardModel.mCompanySectionTitle != null && aCardModel.mCompanySectionTitle.length() < 6)) {
								if (StringUtil.isValid(aCardModel.mFirstName)) {
									aValues.put("FirstNameSectionTitle", StringUtil.filterNull(CardModelManager.getPhoneticSection(context, aCardModel.mFirstName.toCharArray(), '\uffff')));
								}			
								if (StringUtil.isValid(aCardModel.mLastName)) {
									aValues.put("LastNameSectionTitle", StringUtil.filterNull(CardModelManager.getPhoneticSection(context, aCardModel.mLastName.toCharArray(), '\uffff')));
								}
								if (StringUtil.isValid(aCardModel.mDisplayCompany)) {
									// The company is trimmed by getTrimCompany before its section
									// is computed.
									aValues.put("CompanySectionTitle", StringUtil.filterNull(CardModelManager.getPhoneticSection(context, CardModelManager.getTrimCompany(aCardModel.mDisplayCompany).toCharArray(), '\uffff')));
								}
							}
							
							// Slot 3 holds the merged company entries, where mData[6] is the job
							// title.
							if (aCardModel.mNormalizedFields.get(3).size() > 0) {
								aValues.put("DisplayJobTitle", StringUtil.filterNull(aCardModel.mNormalizedFields.get(3).get(0).mData[6]));
							}
							
							// A card with nothing to change gets no update.
							if (aValues.size() > 0) {
								mSQL.update("WCCard", aValues, "CardID=?", new String[] { String.valueOf(aCardID) });
							}
						}
					}
				}
				
				if (aCursor != null) {
					aCursor.close();
				}
				
				aReadCardCount += aPageSize;
			}
			
		}
	}
	
	/**
	 * Builds a card with its groups and normalized fields. If no WCCard row matches the ID, a new
	 * empty CardModel is returned.
	 */
	public static CardModel queryCompletedCard(Context aContext, String aCardID) {
		CardModel aCardModel = new CardModel();
		if (mSQL != null) {
			boolean aIsCardExisted = false;
			// get card
			String SQL = "SELECT * FROM WCCard WHERE CardID=?";
			Cursor aCursor = mSQL.rawQuery(SQL, new String[] { String.valueOf(aCardID) });
			
			if (aCursor != null) {
				while (aCursor.moveToNext()) {
					// Only the first row fills the card itself. Each row, including the first,
					// adds one group.
					if (!aIsCardExisted) {
						querySimpleCard(aCardModel, aContext, aCursor);
						
						aIsCardExisted = true;
					}
					
					GroupModel aGroupModel = new GroupModel();
					aGroupModel.mID = aCursor.getInt(aCursor.getColumnIndex("GroupID"));
					
					// A group ID with no WCGroup row still adds a group, with only its ID set.
					Cursor aGroupCursor = mSQL.rawQuery("SELECT * FROM WCGroup WHERE GroupID='" + aGroupModel.mID + "'", null);
					if (aGroupCursor != null) {
						if (aGroupCursor.moveToFirst()) {
							aGroupModel.mName = aGroupCursor.getString(aGroupCursor.getColumnIndex("GroupName"));
							aGroupModel.mNameExt = aGroupCursor.getString(aGroupCursor.getColumnIndex("GroupNameExt"));
						}
						
						aGroupCursor.close();
					}
					
					aCardModel.mGroups.add(aGroupModel);
				}
				
				aCursor.close();
			}
			
			if (aIsCardExisted) {
				// get fields
				ArrayList<CardFieldModel> aFieldModels = new ArrayList<CardFieldModel>();
				ArrayList<CardFieldModel> aMergedFields = new ArrayList<CardFieldModel>();
				ArrayList<CardFieldModel> aCompanyFields = new ArrayList<CardFieldModel>();
				ArrayList<CardFieldModel> aDepartmentFields = new ArrayList<CardFieldModel>();
				ArrayList<CardFieldModel> aJobTitleFields = new ArrayList<CardFieldModel>();
				ArrayList<CardFieldModel> aPhoneFields = new ArrayList<CardFieldModel>();
				ArrayList<CardFieldModel> aSubtype1001Fields = new ArrayList<CardFieldModel>();
				
				// built from the first valid mData[8] of a type 1 field
				CardFieldModel aMainExtraField = new CardFieldModel();
				
				SQL = "SELECT * FROM WCCardField WHERE CardID='" + aCardModel.mID + "'";
				aCursor = mSQL.rawQuery(SQL, null);
				if (aCursor != null) {
					// step1: sort the fields by type
					while (aCursor.moveToNext()) {
						CardFieldModel aCardFieldModel = queryField(aCursor);
						
						switch (aCardFieldModel.mType) {
						case 1:
							// Only the first type 1 field with a valid mData[8] supplies the
							// value. That value becomes the main type 105 field at the end.
							if (!StringUtil.isValid(aMainExtraField.mValue) && StringUtil.isValid(aCardFieldModel.mData[8])) {
								aMainExtraField.mValue = aCardFieldModel.mData[8];
								aMainExtraField.mSource = aCardFieldModel.mSource;
							}
							aFieldModels.add(aCardFieldModel);
							break;
						case 2:
							// company
							aCompanyFields.add(aCardFieldModel);
							
							break;
						case 3:
							// address
							if (!StringUtil.isValid(aCardFieldModel.mData[4]) && StringUtil.isValid(aCardFieldModel.mData[5])) {
								aCardFieldModel.mData[4] = CardModelManager.getCountryNameByCode(aContext, aCardFieldModel.mData[5], -1);					
							}
							aCardFieldModel.mValue = CardModelManager.getCombinedFullAddress(aCardFieldModel.mData);
                            aFieldModels.add(aCardFieldModel);
							break;
						case 4:
							// department
							aDepartmentFields.add(aCardFieldModel);
							
							break;
						case 5:
							// job title
							aJobTitleFields.add(aCardFieldModel);
							
							break;
						case 6:
							// phone
							aPhoneFields.add(aCardFieldModel);
							
							break;
						case 10:
							if (aCardFieldModel.mSubtype == 1001) {
								aSubtype1001Fields.add(aCardFieldModel);
							} else {
								aFieldModels.add(aCardFieldModel);
							}
							break;
						default:
							aFieldModels.add(aCardFieldModel);
							break;		
						}
					}
					
					aCursor.close();

					// step2: merge the company fields by their field ID
					boolean aCanMergeCompany = true;
					
					for (CardFieldModel aCompanyField : aCompanyFields) {
						// One company field without a key stops keyed merging for the whole card.
						if (StringUtil.isValid(aCompanyField.mData[10])) {
							boolean aFoundStandardField = false;
							for (CardFieldModel aMergedCompanyField : aMergedFields) {
								if (aCompanyField.mData[10].equals(aMergedCompanyField.mData[10])) {
									aFoundStandardField = true;
									
									aMergedCompanyField.mSource = aCompanyField.mSource;
									aMergedCompanyField.mIsMain = aCompanyField.mIsMain;
									
									aMergedCompanyField.mData[0] = String.valueOf(aCompanyField.mID);
									aMergedCompanyField.mData[1] = aCompanyField.mValue;
									aMergedCompanyField.mData[2] = aCompanyField.mData[0];

									aMergedCompanyField.mSyncData[0] = aCompanyField.mSyncData[0];
									
									break;
								}
							}
							
							// The first field with a given key creates the entry. Later company
							// fields with that key overwrite its company columns.
							if (!aFoundStandardField) {
								CardFieldModel aMergedField = new CardFieldModel();
								
								aMergedField.mCardID = aCardID;
								aMergedField.mSource = aCompanyField.mSource;
								aMergedField.mType = 100;
								aMergedField.mIsMain = aCompanyField.mIsMain;
								
								aMergedField.mData[0] = String.valueOf(aCompanyField.mID);
								aMergedField.mData[1] = aCompanyField.mValue;
								aMergedField.mData[2] = aCompanyField.mData[0];
								
								aMergedField.mData[10] = aCompanyField.mData[10];
								aMergedField.mValueType = 4;
								
								aMergedField.mSyncData[0] = aCompanyField.mSyncData[0];
								
								aMergedFields.add(aMergedField);
							}
						} else {
							// a company field without field ID
							aCanMergeCompany = false;
							
							break;
						}
					}
					
					// step3: merge the department fields by their field ID
					if (aCanMergeCompany) {
						for (CardFieldModel aDepartmentField : aDepartmentFields) {
							if (StringUtil.isValid(aDepartmentField.mData[10])) {
								boolean aFoundStandardField = false;
								for (CardFieldModel aMergedCompanyField : aMergedFields) {
									if (aDepartmentField.mData[10].equals(aMergedCompanyField.mData[10])) {
										aFoundStandardField = true;
										
										aMergedCompanyField.mData[3] = String.valueOf(aDepartmentField.mID);
										aMergedCompanyField.mData[4] = aDepartmentField.mValue;
										
										aMergedCompanyField.mDepartmentSyncData[0] = aDepartmentField.mSyncData[0];
										
										break;
									}
								}
								
								// A department whose key matches no company gets its own entry
								// with empty company columns. That entry's mIsMain is not set.
								if (!aFoundStandardField) {
									CardFieldModel aMergedField = new CardFieldModel();
									
									aMergedField.mCardID = aCardID;
									aMergedField.mSource = aDepartmentField.mSource;
									aMergedField.mType = 100;
									
									aMergedField.mData[3] = String.valueOf(aDepartmentField.mID);
									aMergedField.mData[4] = aDepartmentField.mValue;
									
									aMergedField.mData[10] = aDepartmentField.mData[10];
									aMergedField.mValueType = 4;
									
									aMergedField.mDepartmentSyncData[0] = aDepartmentField.mSyncData[0];
									
									aMergedFields.add(aMergedField);
								}
							} else {
								// a department field without field ID
								aCanMergeCompany = false;
								
								break;
							}
						}
					}

					// step4: merge the job title fields by their field ID
					if (aCanMergeCompany) {
						for (CardFieldModel aJobTitleField : aJobTitleFields) {
							if (StringUtil.isValid(aJobTitleField.mData[10])) {
								boolean aFoundStandardField = false;
								for (CardFieldModel aMergedJobTitleField : aMergedFields) {
									if (aJobTitleField.mData[10].equals(aMergedJobTitleField.mData[10])) {
										aFoundStandardField = true;
										
										aMergedJobTitleField.mData[5] = String.valueOf(aJobTitleField.mID);
										aMergedJobTitleField.mData[6] = aJobTitleField.mValue;
										
										aMergedJobTitleField.mJobTitleSyncData[0] = aJobTitleField.mSyncData[0];
			
										break;
									}
								}
								
								if (!aFoundStandardField) {
									CardFieldModel aMergedField = new CardFieldModel();
									
									aMergedField.mCardID = aCardID;
									aMergedField.mSource = aJobTitleField.mSource;
									aMergedField.mType = 100;
									
									aMergedField.mData[5] = String.valueOf(aJobTitleField.mID);
									aMergedField.mData[6] = aJobTitleField.mValue;
									
									aMergedField.mData[10] = aJobTitleField.mData[10];
									aMergedField.mValueType = 4;
									
									aMergedField.mJobTitleSyncData[0] = aJobTitleField.mSyncData[0];
									
									aMergedFields.add(aMergedField);
								}
							} else {
								// a job title field without field ID
								aCanMergeCompany = false;
								
								break;
							}
						}
					}
					
					// step5: otherwise merge the fields by their position
					if (!aCanMergeCompany) {
						// Keyed results are thrown away here. The nth company, department and job
						// title then share the nth entry.
						aMergedFields.clear();
						
						int aIndex = 0;
						for (CardFieldModel aCompanyField : aCompanyFields) {
							if (aIndex < aMergedFields.size()) {
								CardFieldModel aMergedField = aMergedFields.get(aIndex);
								
								aMergedField.mSource = aCompanyField.mSource;
								aMergedField.mIsMain = aCompanyField.mIsMain;
								
								aMergedField.mData[0] = String.valueOf(aCompanyField.mID);
								aMergedField.mData[1] = aCompanyField.mValue;
								aMergedField.mData[2] = aCompanyField.mData[0];
								
								aMergedField.mSyncData[0] = aCompanyField.mSyncData[0];
							} else {
								CardFieldModel aMergedField = new CardFieldModel();
								
								aMergedField.mCardID = aCardID;
								// Entries created for companies in this path take source 0.
								// Department and job title entries copy their field's source.
								aMergedField.mSource = 0;
								aMergedField.mType = 100;
								aMergedField.mIsMain = aCompanyField.mIsMain;
								
								aMergedField.mData[0] = String.valueOf(aCompanyField.mID);
								aMergedField.mData[1] = aCompanyField.mValue;
								aMergedField.mData[2] = aCompanyField.mData[0];
								
								// The key is built from the card ID and the position. For example,
								// card "AB" at index 1 gets "AB1".
								aMergedField.mData[10] = aCardID + String.valueOf(aIndex);
								aMergedField.mValueType = 4;
								
								aMergedField.mSyncData[0] = aCompanyField.mSyncData[0];
								
								aMergedFields.add(aMergedField);
							}
							
							aIndex++;
						}
						
						aIndex = 0;
						for (CardFieldModel aDepartmentField : aDepartmentFields) {
							if (aIndex < aMergedFields.size()) {
								CardFieldModel aMergedField = aMergedFields.get(aIndex);
								
								aMergedField.mData[3] = String.valueOf(aDepartmentField.mID);
								aMergedField.mData[4] = aDepartmentField.mValue;
								
								aMergedField.mDepartmentSyncData[0] = aDepartmentField.mSyncData[0];
							} else {
								// Once there are more departments than entries, each extra
								// department starts a new entry with no company.
								CardFieldModel aMergedField = new CardFieldModel();
								
								aMergedField.mCardID = aCardID;
								aMergedField.mSource = aDepartmentField.mSource;
								aMergedField.mType = 100;
								
								aMergedField.mData[3] = String.valueOf(aDepartmentField.mID);
								aMergedField.mData[4] = aDepartmentField.mValue;
								
								aMergedField.mData[10] = aCardID + String.valueOf(aIndex);
								aMergedField.mValueType = 4;
								
								aMergedField.mDepartmentSyncData[0] = aDepartmentField.mSyncData[0];
								
								aMergedFields.add(aMergedField);
							}
							
							aIndex++;
						}
						
						aIndex = 0;
						for (CardFieldModel aJobTitleField : aJobTitleFields) {
							if (aIndex < aMergedFields.size()) {
								CardFieldModel aMergedField = aMergedFields.get(aIndex);
								
								aMergedField.mData[5] = String.valueOf(aJobTitleField.mID);
								aMergedField.mData[6] = aJobTitleField.mValue;
								
								aMergedField.mJobTitleSyncData[0] = aJobTitleField.mSyncData[0];
							} else {
								CardFieldModel aMergedField = new CardFieldModel();
								
								aMergedField.mCardID = aCardID;
								aMergedField.mSource = aJobTitleField.mSource;
								aMergedField.mType = 100;
								
								aMergedField.mData[5] = String.valueOf(aJobTitleField.mID);
								aMergedField.mData[6] = aJobTitleField.mValue;
								
								aMergedField.mData[10] = aCardID + String.valueOf(aIndex);
								aMergedField.mValueType = 4;
								
								aMergedField.mJobTitleSyncData[0] = aJobTitleField.mSyncData[0];
								
								aMergedFields.add(aMergedField);
							}
							
							aIndex++;
						}
					}
					
					aFieldModels.addAll(aMergedFields);

					// step6: add the phone fields
					CardModelManager.addPhoneFieldsInOrder(aPhoneFields, aFieldModels);
					
					// step7: the first subtype 1001 field becomes the main type 104 field
					for (int aIndex = 0; aIndex < aSubtype1001Fields.size(); ++aIndex) {
						CardFieldModel aSubtype1001Field = aSubtype1001Fields.get(aIndex);
						
						// Only the first subtype 1001 field is promoted. The rest stay type 10 and
						// are relabelled subtype 1003. These changes are made only to the returned
						// model.
						if (aIndex == 0) {
							aSubtype1001Field.mType = 104;
							aSubtype1001Field.mSubtype = 0;
							aSubtype1001Field.mOrder = 0;
							aSubtype1001Field.mIsMain = true;
						} else {
							aSubtype1001Field.mSubtype = 1003;
						}
					}
					
					aFieldModels.addAll(aSubtype1001Fields);
					
					if (StringUtil.isValid(aMainExtraField.mValue)) {
						aMainExtraField.mCardID = aCardID;
						aMainExtraField.mType = 105;
						aMainExtraField.mSubtype = 0;
						aMainExtraField.mOrder = 0;
						aMainExtraField.mIsMain = true;
						aFieldModels.add(aMainExtraField);
					}
				}
				
				PPLog.debugLog("CardDebug", "cardModel.mReserve1 = " + aCardModel.mReserved1);
				aCardModel.mNormalizedFields = CardModelManager.createNormalizedFields(aFieldModels);
				
				// Slot 0's first entry gives the first name from mData[1], the middle name from
				// mData[2] and the last name from mData[3].
				if (aCardModel.mNormalizedFields.get(0).size() > 0) {
					aCardModel.mFirstName = aCardModel.mNormalizedFields.get(0).get(0).mData[1];
					aCardModel.mLastName = aCardModel.mNormalizedFields.get(0).get(0).mData[3];
					aCardModel.mDisplayName = CardModelManager.getCombinedFullName(aContext, aCardModel.mFirstName, aCardModel.mNormalizedFields.get(0).get(0).mData[2], aCardModel.mLastName);
				}
				
				// With no company entry, both display values are set to empty strings rather than
				// left null.
				if (aCardModel.mNormalizedFields.get(3).size() > 0) {
					aCardModel.mDisplayCompany = aCardModel.mNormalizedFields.get(3).get(0).mData[1];
					aCardModel.mDisplayJobTitle = aCardModel.mNormalizedFields.get(3).get(0).mData[6];
				} else {
					aCardModel.mDisplayCompany = "";
					aCardModel.mDisplayJobTitle = "";
				}
				PPLog.debugLog("CardDebug", "cardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).size() = " + aCardModel.mNormalizedFields.get(4).size());
				// Display address and GPS are cleared only when slot 4 is empty. Otherwise they
				// keep the values loaded from the card row.
				if (aCardModel.mNormalizedFields.get(4).size() <= 0) {
					aCardModel.mDisplayAddress = "";
					aCardModel.mDisplayGPS = "";
                }
			}
		}

		return aCardModel;
	}
	
	/**
	 * Recomputes DisplayAddress for one card and writes it, clearing DisplayGPS. Reserved1 and
	 * Reserved2 are written from a fresh CardModel, so they get its default values. The returned
	 * model carries only these fields.
	 */
	public static CardModel updateDisplayAddressByAddressField(String aCardID) {
		CardModel aCardModel = new CardModel();

		if (mSQL != null) {
			CardFieldModel aFirstAddressModel = null;
			CardFieldModel aIsMainAddressField = null;
			
			String SQL = "SELECT * FROM WCCardField WHERE CardID=? AND FieldType='3'";
			Cursor aCursor = mSQL.rawQuery(SQL, new String[] { String.valueOf(aCardID) });
			if (aCursor != null) {
				if (aCursor.moveToFirst()) {
					aFirstAddressModel = queryField(aCursor);
					// Later rows are searched only when the first address is not marked main. The
					// first main row found after it wins.
					if (aFirstAddressModel == null || !aFirstAddressModel.mIsMain) {
						// look for a later address field marked as main
						while (aCursor.moveToNext()) {
							int mainItem = aCursor.getInt(aCursor.getColumnIndex("MainField"));
							if (mainItem > 0) {
								aIsMainAddressField = queryField(aCursor);
								break;
							}
						}	
					}
				}
				aCursor.close();
				
				ContentValues aValues = new ContentValues();
				// use the later main address field, else the first address field
				if (aIsMainAddressField != null) {
					aCardModel.mDisplayAddress = StringUtil.filterNull(CardModelManager.getMapSearchableAddress(aIsMainAddressField.mData));
					aCardModel.mDisplayGPS = "";
					PPLog.debugLog("CardDebug", "3 clear aCard.mReserved1");
					aValues.put("DisplayAddress", aCardModel.mDisplayAddress);
					aValues.put("DisplayGPS", aCardModel.mDisplayGPS);
					aValues.put("Reserved1", aCardModel.mReserved1);
					aValues.put("Reserved2", aCardModel.mReserved2);
					
					mSQL.update("WCCard", aValues, "CardID=?", new String[] { String.valueOf(aCardID) });
	            } else if (aFirstAddressModel != null) {
					aCardModel.mDisplayAddress = StringUtil.filterNull(CardModelManager.getMapSearchableAddress(aFirstAddressModel.mData));
					aCardModel.mDisplayGPS = "";
					PPLog.debugLog("CardDebug", "4 clear aCard.mReserved1");
					aValues.put("DisplayAddress", aCardModel.mDisplayAddress);
					aValues.put("DisplayGPS", aCardModel.mDisplayGPS);
					aValues.put("Reserved1", aCardModel.mReserved1);
					aValues.put("Reserved2", aCardModel.mReserved2);
					
					mSQL.update("WCCard", aValues, "CardID=?", new String[] { String.valueOf(aCardID) });
	            } else {
					aCardModel.mDisplayAddress = "";
					aCardModel.mDisplayGPS = "";
					PPLog.debugLog("CardDebug", "5 clear aCard.mReserved1");
					aValues.put("DisplayAddress", aCardModel.mDisplayAddress);
					aValues.put("DisplayGPS", aCardModel.mDisplayGPS);
					aValues.put("Reserved1", aCardModel.mReserved1);
					aValues.put("Reserved2", aCardModel.mReserved2);
					
					mSQL.update("WCCard", aValues, "CardID=?", new String[] { String.valueOf(aCardID) });
				}
			}
		}
		
		return aCardModel;
	}
	
	/**
	 * Opens the database if needed. Returns one simple card per distinct card whose CreateTime
	 * contains aDateTime anywhere.
	 */
	public static ArrayList<CardModel> querySimpleCardByCreateTime(Context aContext, String aDateTime) {
		ArrayList<CardModel> aCardModels = new ArrayList<CardModel>();
		
		if (mSQL == null) {
			openDatabase(aContext);
		}
		
		if (mSQL != null) {
			String SQL = "SELECT DISTINCT CardID FROM WCCard WHERE CreateTime LIKE ?";
			// The value is matched as a substring, and any % or _ inside aDateTime also acts as a
			// wildcard.
			Cursor aCursor = mSQL.rawQuery(SQL, new String[] { "%" + aDateTime + "%" });
			if (aCursor != null) {
				while (aCursor.moveToNext()) {
					String aCardID = getStringByColumnName(aCursor, "CardID");
					CardModel aCardModel = querySimpleCard(aContext, aCardID);
					aCardModels.add(aCardModel);
				} 
				aCursor.close();
			}
		}
		
		return aCardModels;
	}
	
	/**
	 * Returns fields of type aType whose value contains aDateTime. Rows with subtype 1003 are
	 * excluded.
	 */
	public static ArrayList<CardFieldModel> queryFieldByDate(Context aContext, int aType, String aDateTime) {
		ArrayList<CardFieldModel> aCardFields = new ArrayList<CardFieldModel>();
		
		if (mSQL == null) {
			openDatabase(aContext);
		}
		
		if (mSQL != null) {
			String SQL = "SELECT * FROM WCCardField WHERE FieldType=" + aType;
			SQL += " AND FieldSubtype<>1003";				
			SQL += " AND FieldValue LIKE ?";
			
			Cursor aCursor = mSQL.rawQuery(SQL, new String[] { "%" + aDateTime + "%" });
			if (aCursor != null) {
				while (aCursor.moveToNext()) {
					CardFieldModel aCardFieldModel = queryField(aCursor);
					aCardFields.add(aCardFieldModel);
				}
				
				aCursor.close();
			}
		}
		
		return aCardFields;
	}
	
}
