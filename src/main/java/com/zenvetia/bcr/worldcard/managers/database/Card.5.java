package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

// Handles card records in the database.
public class Card extends DatabaseBase {
	/**
	 * Overwrites every column of the row matching both FieldID and CardID. No row is inserted when
	 * none matches, and the row count is discarded. mData needs at least 13 entries and mSyncData
	 * at least 4.
	 */
	public static void updateField(CardFieldModel field) {
		if (mSQL == null || field == null)
			return;

		ContentValues values = new ContentValues();
		values.put("CardID", field.mCardID);
		values.put("FieldID", field.mID);
		values.put("FieldSource", field.mSource);
		values.put("FieldType", field.mType);
		values.put("FieldSubtype", field.mSubtype);
		values.put("FieldOrder", field.mOrder);
		values.put("MainField", field.mIsMain);
		values.put("FieldValue", StringUtil.filterNull(field.mValue));
		values.put("Data1", StringUtil.filterNull(field.mData[0]));
		values.put("Data2", StringUtil.filterNull(field.mData[1]));
		values.put("Data3", StringUtil.filterNull(field.mData[2]));
		values.put("Data4", StringUtil.filterNull(field.mData[3]));
		values.put("Data5", StringUtil.filterNull(field.mData[4]));
		values.put("Data6", StringUtil.filterNull(field.mData[5]));
		values.put("Data7", StringUtil.filterNull(field.mData[6]));
		values.put("Data8", StringUtil.filterNull(field.mData[7]));
		values.put("Data9", StringUtil.filterNull(field.mData[8]));
		values.put("Data10", StringUtil.filterNull(field.mData[9]));
		values.put("Data11", StringUtil.filterNull(field.mData[10]));
		values.put("Data12", StringUtil.filterNull(field.mData[11]));
		values.put("Data13", StringUtil.filterNull(field.mData[12]));
	    values.put("ValueType", field.mValueType);
		
		values.put("data_sync1", StringUtil.filterNull(field.mSyncData[0]));
		values.put("data_sync2", StringUtil.filterNull(field.mSyncData[1]));
		values.put("data_sync3", StringUtil.filterNull(field.mSyncData[2]));
		values.put("data_sync4", StringUtil.filterNull(field.mSyncData[3]));

		mSQL.update("WCCardField", values, "FieldID=? AND CardID=?", new String[] { String.valueOf(field.mID), String.valueOf(field.mCardID) });
	}

	/**
	 * Returns "" when there is no database or no note row. If several note rows exist, only the
	 * first is read.
	 */
	public static String queryCardNote(String cardID) {
		String cardNote = "";

		if (mSQL != null) {
			// Field type 11 is the card note.
			Cursor cursor = mSQL.rawQuery("SELECT * FROM WCCardField WHERE CardID=? AND FieldType='11'", new String[] { String.valueOf(cardID) });

			if (cursor != null) {
				if (cursor.moveToFirst())
					cardNote = cursor.getString(cursor.getColumnIndex("FieldValue"));

				cursor.close();
			}
		}

		return cardNote;
	}

	/**
	 * Removes every note row of the card and returns false when none existed.
	 */
	public static boolean deleteCardNote(String cardID) {
		if (mSQL != null)
			return deleteFields(cardID, 11);

		return false;
	}
	
	public static boolean deleteFields(String cardID, int type) {
		// String.valueOf turns a null card ID into the text "null". Returns true only if at least
		// one row was deleted.
		return mSQL != null && mSQL.delete("WCCardField", "CardID=? AND FieldType=?", new String[] { String.valueOf(cardID), String.valueOf(type) }) > 0;
	}

	/**
	 * An existing note is not removed first. A second call leaves two type-11 rows, and
	 * queryCardNote returns only the first.
	 */
	public static boolean insertCardNote(String cardID, String note) {
		if (mSQL != null) {
			CardFieldModel field = new CardFieldModel();

			// Initialize basic field information.
			field.mCardID = cardID;
			// The new ID is one above the largest field ID at the time of the call.
			field.mID = getMaxFieldID() + 1;
			field.mSource = 0;
			field.mType = 11;
			field.mOrder = 0;
			field.mIsMain = true;
			field.mValue = note;

			// Insert the field.
			return insertField(field);
		}

		return false;
	}

	/**
	 * Uses the same timestamp pattern as LastActionTime in updateLastAction.
	 */
	public static boolean updateCardModifiedTime(String cardID) {
		return updateCardModifiedTime(cardID, DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'"));
	}

	public static boolean updateCardModifiedTime(String cardID, String modifiedTime) {
		if (mSQL != null) {
			ContentValues values = new ContentValues();
			values.put("ModifiedTime", modifiedTime);
			return mSQL.update("WCCard", values, "CardID=?", new String[] { String.valueOf(cardID) }) > 0;
		}

		return false;
	}

	/**
	 * Only languages that pass StringUtil.isValid are written. If neither does, nothing is written
	 * and false is returned.
	 */
	public static boolean updateCardRecognizedLang(String cardID, String frontLang, String rearLang) {
		if (mSQL != null) {
			ContentValues values = new ContentValues();
			if (StringUtil.isValid(frontLang))
				values.put("FrontRecogLang", frontLang);
			if (StringUtil.isValid(rearLang))
				values.put("RearRecogLang", rearLang);
			// The size check skips the update when neither language is set. SQLiteDatabase.update
			// rejects empty values.
			return values.size() > 0 && mSQL.update("WCCard", values, "CardID=?", new String[] { String.valueOf(cardID) }) > 0;
		}

		return false;
	}

	public static boolean updateCardRawContactID(String cardID, String rawcontactid) {
		if (mSQL != null) {
			ContentValues values = new ContentValues();
			values.put("RawContactID", rawcontactid);
			return mSQL.update("WCCard", values, "CardID=?", new String[] { String.valueOf(cardID) }) > 0;
		}
		return false;
	}

	/**
	 * Stores the action together with the current time in LastActionTime.
	 */
	public static boolean updateLastAction(String cardID, int action) {
		if (mSQL != null) {
			ContentValues values = new ContentValues();
			values.put("LastAction", action);
			values.put("LastActionTime", DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'"));
			return mSQL.update("WCCard", values, "CardID=?", new String[] { String.valueOf(cardID) }) > 0;
		}

		return false;
	}

	/**
	 * Looks up the Google ID's last path segment first and falls back to the raw contact ID.
	 * Returns "" when neither matches. GoogleId must not be null.
	 */
	public static String getCardId(String GoogleId, String rawcontactid) {
		String CardId = "";

		if (mSQL != null) {

			if (!GoogleId.equals("")) {
				// Match on the last path segment of the Google ID.
				Cursor cursor = mSQL.rawQuery("SELECT CardID FROM GoogleContactSync WHERE GoogleID LIKE ?",
						new String[] { "%" + GoogleId.split("/")[GoogleId.split("/").length - 1] });
				if (cursor.moveToNext()) {
					CardId = cursor.getString(0);
					cursor.close();
					return CardId;
				}
				cursor.close();
				cursor = mSQL.rawQuery("SELECT CardID FROM GoogleContactSync WHERE ContactsRawId=?", new String[] { String.valueOf(rawcontactid) });
				if (cursor.moveToNext())
					CardId = cursor.getString(0);
				cursor.close();

			} else {
				Cursor cursor = mSQL.rawQuery("SELECT CardID FROM GoogleContactSync WHERE ContactsRawId=?", new String[] { String.valueOf(rawcontactid) });
				if (cursor.moveToNext())
					CardId = cursor.getString(0);
				cursor.close();
			}
		}

		return CardId;
	}

	/**
	 * Returns groups of cards that share a name, as built by duplicateNameCards from the sorted
	 * list. The list is empty when there is no database or no duplicated name.
	 */
	public static ArrayList<ArrayList<CardModel>> queryDuplicatedNameCardList(Context context) {
			Log.i("ZenveTia", "queryDuplicatedNameCardList Start");

			ArrayList<ArrayList<CardModel>> sortedCards = new ArrayList<ArrayList<CardModel>>();

		if(mSQL == null)
			return sortedCards;

			ArrayList<CardModel> duplicatedCardList = null;

			// These stay -1 in the log when the cursor is null.
			int duplicatedNameCount = -1;
			int duplicatedNameSize = -1;
			// Field type 1 is the name field.
			String strSQL = "SELECT CardID,Data2,Data4 FROM WCCardField WHERE FieldValue COLLATE NOCASE in (SELECT FieldValue FROM WCCardField WHERE FieldType=1 GROUP BY FieldValue COLLATE NOCASE HAVING COUNT(FieldValue) > 1) AND FieldType=1 ORDER BY LOWER(FieldValue) ASC";
			Cursor cursor = mSQL.rawQuery(strSQL, null);
				
			if (cursor != null) {
				duplicatedNameCount = cursor.getCount();
				if (duplicatedNameCount > 0) {
					duplicatedCardList = new ArrayList<CardModel>();
					CardModel card;
					while (cursor.moveToNext()) {
						String cardId = Card.getStringByColumnName(cursor, "CardID");
						// This display name, built from the name field's Data2 and Data4, replaces
						// the one set by queryCardForCheckingDuplication.
						String displayName = CardModelManager.getCombinedFullName(context, Card.getStringByColumnName(cursor, "Data2"), "", Card.getStringByColumnName(cursor, "Data4")); // Data2 and Data4 are first name and last name
						
						// Query Card
						String strCardQuerySql = "SELECT DISTINCT * FROM WCCard WHERE CardID=?";
						Cursor cursorCard = mSQL.rawQuery(strCardQuerySql, new String[] { String.valueOf(cardId) });
						if (cursorCard != null) {
							if (cursorCard.moveToNext()) {
								card = Card.queryCardForCheckingDuplication(context, cursorCard, false);
		
								// Cards with neither a first nor a last name are dropped, so a
								// name group can shrink to a single card.
								if (card != null && ((card.mLastName != null && card.mLastName.length() != 0) || (card.mFirstName != null && card.mFirstName.length() != 0))) {
									card.mDisplayName = displayName;
									duplicatedCardList.add(card);
								}
							}
	
							cursorCard.close();
						}
					}
	
					duplicatedNameSize = duplicatedCardList.size();
					
					if (duplicatedCardList.size() > 1) {
						
						// Null or empty display names sort after named cards and are set to "" as
						// a side effect. This lets the run detection below call
						// compareToIgnoreCase without a null check.
						Collections.sort(duplicatedCardList, new Comparator<CardModel>() {
		
							public int compare(CardModel card1, CardModel card2) {
		
								if (card1 == card2) {
									return 0;
								} else {
									if (card1 == null && card2 != null) {
										if (card2.mDisplayName != null && card2.mDisplayName.length() != 0)
											return 1;
										else
											return 0;
									} else if (card2 == null && card1 != null) {
										if (card1.mDisplayName != null && card1.mDisplayName.length() != 0)
											return -1;
										else
											return 0;
									} else {
										if (card1 != null && (card1.mDisplayName == null || card1.mDisplayName.length() == 0)) {
											card1.mDisplayName = "";
		
											if (card2 != null && (card2.mDisplayName == null || card2.mDisplayName.length() == 0)) {
												card2.mDisplayName = "";
												return 0;
											} else {
												return 1;
											}
		
										} else if (card2 != null && (card2.mDisplayName == null || card2.mDisplayName.length() == 0)) {
											card2.mDisplayName = "";
											return -1;
										} else {
											return card1.mDisplayName.compareToIgnoreCase(card2.mDisplayName);
										}
									}
								}
							}
						});
							
										
						// A run of equal names is closed when the next name differs or when the
						// pair is the last one. It is only sorted if it spans at least two cards
						// (cardIndex - startOfSameName > 0).
						int startOfSameName = 0;
						for (int cardIndex = 0; cardIndex < duplicatedCardList.size() - 1; cardIndex++) {
		
							CardModel beforeCardModel = duplicatedCardList.get(cardIndex);
							CardModel afterCardModel = duplicatedCardList.get(cardIndex + 1);
		
							if ((beforeCardModel.mDisplayName.compareToIgnoreCase(afterCardModel.mDisplayName) != 0 || 
								cardIndex == duplicatedCardList.size() - 2) && cardIndex - startOfSameName > 0) {
									int endOfSameName = cardIndex;

										// Sort cards with the same name by their field count, descending.
										Collections.sort(duplicatedCardList.subList(startOfSameName, endOfSameName + 1),										 
												new Comparator<CardModel>() {
		
													public int compare(CardModel card1, CardModel card2) {
														// The size of the first normalized list is the count
														// being compared. mNormalizedFields must hold at
														// least one list.
														int card1Count = card1.mNormalizedFields.get(0).size();
														int card2Count = card2.mNormalizedFields.get(0).size();
		
														// Both counts are list sizes, so they are
														// non-negative and the subtraction cannot overflow.
														// Larger counts sort first.
														return card2Count - card1Count;
													}
		
												});
		
										// Within a run already ordered by field count, each
										// stretch with an equal count, [startOfSameData,
										// endOfSameData), is then ordered by card ID, ignoring
										// case.
										int startOfSameData = startOfSameName;
										int endOfSameData = startOfSameData + 1;
										for (int cardIndexOfSame = startOfSameName; cardIndexOfSame < endOfSameName; cardIndexOfSame++) {
											beforeCardModel = duplicatedCardList.get(cardIndexOfSame);
											afterCardModel = duplicatedCardList.get(cardIndexOfSame + 1);
		
											if (beforeCardModel.mNormalizedFields.get(0).size() != 
												afterCardModel.mNormalizedFields.get(0).size()) {
													if (endOfSameData - startOfSameData > 1) {
														Collections.sort(duplicatedCardList.subList(startOfSameData, endOfSameData),
																new Comparator<CardModel>() {
									
																	public int compare(CardModel beforeCardModel, CardModel afterCardModel) {
																		if (beforeCardModel.mID.compareToIgnoreCase(afterCardModel.mID) > 0) {
																			return 1;
																		} else {
																			return -1;
																		}
																	}
																});
													}
		
													startOfSameData = endOfSameData;
													endOfSameData++;
		
											} else {
		
												endOfSameData++;
		
												if (cardIndexOfSame == endOfSameName - 1) {
													Collections.sort(duplicatedCardList.subList(startOfSameData, endOfSameData),
														new Comparator<CardModel>() {

															public int compare(CardModel beforeCardModel, CardModel afterCardModel) {
									
																if (beforeCardModel.mID.compareToIgnoreCase(afterCardModel.mID) > 0) {
																	return 1;
																} else {
																	return -1;
																}
															}
														});
												}
											}
										}
									
									startOfSameName = cardIndex + 1;									
								}
							}
						
							duplicateNameCards(duplicatedCardList, sortedCards);
						}
				}
				
				
				cursor.close();
			}
			
			Log.i("ZenveTia", String.format(Locale.US, "CursorCount: [DuplicatedName = %d] [NoName = %d]", duplicatedNameCount, -1));
			Log.i("ZenveTia", String.format(Locale.US, "ListSize: [DuplicatedName = %d] [NoName = %d] [Other = %d]", duplicatedNameSize, -1, -1));

			return sortedCards;
	}

	/**
	 * The cursor must already be on a WCCard row. Without a database, an empty CardModel is
	 * returned. With a null cursor, the card has no ID and no normalized fields.
	 */
	public static CardModel queryCardForCheckingDuplication(Context context, Cursor cardCursor, boolean isAllField) {
		CardModel card = new CardModel();

		if (mSQL == null)
			return card;

		boolean success = false;

		// Query card from given cursor.
		if (cardCursor != null) {
			card.mID = cardCursor.getString(cardCursor.getColumnIndex("CardID"));
			card.mDisplayName = cardCursor.getString(cardCursor.getColumnIndex("DisplayName"));
			card.mFirstName = cardCursor.getString(cardCursor.getColumnIndex("FirstName"));
			card.mLastName = cardCursor.getString(cardCursor.getColumnIndex("LastName"));
			card.mDisplayCompany = cardCursor.getString(cardCursor.getColumnIndex("DisplayCompany"));
			card.mCreatedTime = cardCursor.getString(cardCursor.getColumnIndex("CreateTime"));
			card.mModifiedTime = cardCursor.getString(cardCursor.getColumnIndex("ModifiedTime"));

			if (card.mDisplayName == null || card.mDisplayName.length() == 0)
				card.mDisplayName = CardModelManager.getCombinedFullName(context, card.mFirstName, "", card.mLastName);

			success = true;
		}

		if (success) {
			ArrayList<CardFieldModel> unknownFieldList = new ArrayList<CardFieldModel>();
			ArrayList<CardFieldModel> phoneFieldList = new ArrayList<CardFieldModel>();
			ArrayList<CardFieldModel> parsedFieldList = new ArrayList<CardFieldModel>();
			ArrayList<CardFieldModel> departmentFieldList = new ArrayList<CardFieldModel>();
			ArrayList<CardFieldModel> jobtitleFieldList = new ArrayList<CardFieldModel>();

			CardFieldModel field;
			Cursor cursor = mSQL.rawQuery("SELECT * FROM WCCardField WHERE CardID=?", new String[] { String.valueOf(card.mID) });            

			if (cursor != null) {
				while (cursor.moveToNext()) {
					field = queryField(cursor);

					// Types 1 and 7 are always kept. Types 2, 4 and 5 are held back for merging,
					// and any other type is kept only when isAllField is true.
					switch (field.mType) {
						case 1:
						case 7:
							unknownFieldList.add(field);
							break;

						case 2:
							phoneFieldList.add(field);
							break;

						case 4:
							departmentFieldList.add(field);
							break;

						case 5:
							jobtitleFieldList.add(field);
							break;

						default:
							if (isAllField)
								unknownFieldList.add(field);
							break;
					}
				}

				cursor.close();

				// Merge phones into parsed fields, grouped by the key in Data11.
				boolean phoneFilled = true;
				for (CardFieldModel phone : phoneFieldList) {
					if (StringUtil.isValid(phone.mData[10])) {
						boolean append = true;
						for (CardFieldModel parsed : parsedFieldList) {
							if (phone.mData[10].equals(parsed.mData[10])) {
								parsed.mSource = phone.mSource;
								parsed.mIsMain = phone.mIsMain;
								parsed.mData[0] = String.valueOf(phone.mID);
								parsed.mData[1] = phone.mValue;
								parsed.mData[2] = phone.mData[0];
								parsed.mSyncData[0] = phone.mSyncData[0];
								append = false;
								break;
							}
						}

						if (append) {
							CardFieldModel newParsed = new CardFieldModel();
							newParsed.mCardID = card.mID;
							newParsed.mSource = phone.mSource;
							newParsed.mType = 100;
							newParsed.mIsMain = phone.mIsMain;
							newParsed.mData[0] = String.valueOf(phone.mID);
							newParsed.mData[1] = phone.mValue;
							newParsed.mData[2] = phone.mData[0];
							newParsed.mData[10] = phone.mData[10];
							newParsed.mValueType = 4;
							newParsed.mSyncData[0] = phone.mSyncData[0];
							parsedFieldList.add(newParsed);
						}
					} else {
						// One phone without a key stops key merging for every category. The
						// positional rebuild below then replaces the whole list.
						phoneFilled = false;
						break;
					}
				}

				// Merge departments into parsed fields.
				if (phoneFilled) {
					for (CardFieldModel department : departmentFieldList) {
						if (StringUtil.isValid(department.mData[10])) {
							boolean found = false;
							for (CardFieldModel unknown : parsedFieldList) {
								if (department.mData[10].equals(unknown.mData[10])) {
									unknown.mData[3] = String.valueOf(department.mID);
									unknown.mData[4] = department.mValue;
									unknown.mDepartmentSyncData[0] = department.mSyncData[0];
									found = true;
									break;
								}
							}

							if (!found) {
								CardFieldModel newUnknown = new CardFieldModel();
								newUnknown.mCardID = card.mID;
								newUnknown.mSource = department.mSource;
								newUnknown.mType = 100;
								newUnknown.mData[3] = String.valueOf(department.mID);
								newUnknown.mData[4] = department.mValue;
								newUnknown.mData[10] = department.mData[10];
								newUnknown.mValueType = 4;
								newUnknown.mDepartmentSyncData[0] = department.mSyncData[0];
								parsedFieldList.add(newUnknown);
							}
						} else {
							phoneFilled = false;
							break;
						}
					}
				}

				// Merge job titles into parsed fields.
				if (phoneFilled) 
				{
					for (CardFieldModel jobtitle : jobtitleFieldList) 
					{
						if (StringUtil.isValid(jobtitle.mData[10])) 
						{
							boolean found = false;
							for (CardFieldModel unknown : parsedFieldList) 
							{
								if (jobtitle.mData[10].equals(unknown.mData[10])) 
								{
									unknown.mData[5] = String.valueOf(jobtitle.mID);
									unknown.mData[6] = jobtitle.mValue;
									unknown.mJobTitleSyncData[0] = jobtitle.mSyncData[0];
									found = true;
									break;
								}
							}

							if (!found) 
							{
								CardFieldModel newUnknown = new CardFieldModel();
								newUnknown.mCardID = card.mID;
								newUnknown.mSource = jobtitle.mSource;
								newUnknown.mType = 100;
								newUnknown.mData[5] = String.valueOf(jobtitle.mID);
								newUnknown.mData[6] = jobtitle.mValue;
								newUnknown.mData[10] = jobtitle.mData[10];
								newUnknown.mValueType = 4;
								newUnknown.mJobTitleSyncData[0] = jobtitle.mSyncData[0];
								parsedFieldList.add(newUnknown);
							}
						} 
						else 
						{
							phoneFilled = false;
							break;
						}
					}
				}

				// Some field has no grouping key: rebuild the parsed fields by position.
				if (!phoneFilled) 
				{
					// Positional fallback: the nth phone, nth department and nth job title share
					// the nth record. New records get the key card ID plus index, so card "42" at
					// index 1 gets "421".
					parsedFieldList.clear();

					int idx;
					CardFieldModel newParsed;
					CardFieldModel unknown;

					// Add phones into parsed field list.
					idx = 0;
					for (CardFieldModel phone : phoneFieldList) 
					{
						if (idx < parsedFieldList.size()) 
						{
							unknown = parsedFieldList.get(idx);
							unknown.mSource = phone.mSource;
							unknown.mIsMain = phone.mIsMain;
							unknown.mData[0] = String.valueOf(phone.mID);
							unknown.mData[1] = phone.mValue;
							unknown.mData[2] = phone.mData[0];
							unknown.mSyncData[0] = phone.mSyncData[0];
						} 
						else 
						{
							newParsed = new CardFieldModel();
							newParsed.mCardID = card.mID;
							// Records created from a phone here get source 0, while the keyed path
							// copies the phone's source.
							newParsed.mSource = 0;
							newParsed.mType = 100;
							newParsed.mIsMain = phone.mIsMain;
							newParsed.mData[0] = String.valueOf(phone.mID);
							newParsed.mData[1] = phone.mValue;
							newParsed.mData[2] = phone.mData[0];
							newParsed.mData[10] = card.mID + String.valueOf(idx);
							newParsed.mValueType = 4;
							newParsed.mSyncData[0] = phone.mSyncData[0];
							parsedFieldList.add(newParsed);
						}

						idx++;
					}

					// Add department into parsed field list.
					idx = 0;
					for (CardFieldModel department : departmentFieldList) 
					{
						if (idx < parsedFieldList.size())
						{
							unknown = parsedFieldList.get(idx);
							unknown.mData[3] = String.valueOf(department.mID);
							unknown.mData[4] = department.mValue;
							unknown.mDepartmentSyncData[0] = department.mSyncData[0];
						} 
						else 
						{
							newParsed = new CardFieldModel();
							newParsed.mCardID = card.mID;
							newParsed.mSource = department.mSource;
							newParsed.mType = 100;
							newParsed.mData[3] = String.valueOf(department.mID);
							newParsed.mData[4] = department.mValue;
							newParsed.mData[10] = card.mID + String.valueOf(idx);
							newParsed.mValueType = 4;
							newParsed.mDepartmentSyncData[0] = department.mSyncData[0];
							parsedFieldList.add(newParsed);
						}
						
						idx++;
					}

					// Add jobtitle into parsed field list.
					idx = 0;
					for (CardFieldModel jobtitle : jobtitleFieldList) 
					{
						if (idx < parsedFieldList.size()) 
						{
							unknown = parsedFieldList.get(idx);
							unknown.mData[5] = String.valueOf(jobtitle.mID);
							unknown.mData[6] = jobtitle.mValue;
							unknown.mJobTitleSyncData[0] = jobtitle.mSyncData[0];
						} 
						else 
						{
							newParsed = new CardFieldModel();
							newParsed.mCardID = card.mID;
							newParsed.mSource = jobtitle.mSource;
							newParsed.mType = 100;
							newParsed.mData[5] = String.valueOf(jobtitle.mID);
							newParsed.mData[6] = jobtitle.mValue;
							newParsed.mData[10] = card.mID + String.valueOf(idx);
							newParsed.mValueType = 4;
							newParsed.mJobTitleSyncData[0] = jobtitle.mSyncData[0];
							parsedFieldList.add(newParsed);
						}
						
						idx++;
					}
				}

				// Append parsed fields to the unknown list.
				unknownFieldList.addAll(parsedFieldList);
			}

			// Normalized fields are built even when the field query gave no cursor; in that case
			// they come from empty lists.
			card.mNormalizedFields = CardModelManager.createNormalizedFields(unknownFieldList);
		}

		return card;
	}
}
