package com.zenvetia.bcr.worldcard.managers.database;

import android.content.Context;
import android.database.Cursor;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

/**
 * Business card.
 */
public class Card extends DatabaseBase {
	
	/**
	 * Finds cards with a field that contains either string, in FieldValue or in any of Data1 to
	 * Data9, skipping rows of type 101. Each matching card is then loaded by ID, and a card whose
	 * load returns null is dropped. With no database, or a null or empty query, the result is an
	 * empty list.
	 */
	public static ArrayList<CardModel> querySearchedCardList(Context context, String queryString, String escapeString) {
		
		ArrayList<CardModel> result = new ArrayList<CardModel>();
		
		ArrayList<String> cardIdList = new ArrayList<String>();
		if (mSQL != null && queryString != null && queryString.length() > 0) {
			// DISTINCT lists a card once even when several of its fields match, so it is loaded
			// only once.
			String sqlStr = "SELECT DISTINCT CardID FROM WCCardField";
			sqlStr += " WHERE FieldType!=101";
			sqlStr += " AND (FieldValue LIKE ? OR FieldValue LIKE ?";
			sqlStr += " OR Data1 LIKE ? OR Data1 LIKE ?";
			sqlStr += " OR Data2 LIKE ? OR Data2 LIKE ?";
			sqlStr += " OR Data3 LIKE ? OR Data3 LIKE ?";
			sqlStr += " OR Data4 LIKE ? OR Data4 LIKE ?";
			sqlStr += " OR Data5 LIKE ? OR Data5 LIKE ?";
			sqlStr += " OR Data6 LIKE ? OR Data6 LIKE ?";
			sqlStr += " OR Data7 LIKE ? OR Data7 LIKE ?";
			sqlStr += " OR Data8 LIKE ? OR Data8 LIKE ?";
			sqlStr += " OR Data9 LIKE ? OR Data9 LIKE ?)";
			// There are twenty arguments, taken in pairs of query then escape, in the same order
			// as the ten columns above. A column added to the WHERE clause needs two more entries
			// here, or the bindings shift.
			String[] args = new String[] { "%" + queryString + "%", "%" + escapeString + "%",
					"%" + queryString + "%", "%" + escapeString + "%", 
					"%" + queryString + "%", "%" + escapeString + "%", 
					"%" + queryString + "%", "%" + escapeString + "%", 
					"%" + queryString + "%", "%" + escapeString + "%", 
					"%" + queryString + "%", "%" + escapeString + "%", 
					"%" + queryString + "%", "%" + escapeString + "%", 
					"%" + queryString + "%", "%" + escapeString + "%", 
					"%" + queryString + "%", "%" + escapeString + "%", 
					"%" + queryString + "%", "%" + escapeString + "%" };
			Cursor cursor = mSQL.rawQuery(sqlStr, args);
			
			if (cursor != null) {		
				while (cursor.moveToNext()) {					
					String cardID = cursor.getString(cursor.getColumnIndex("CardID"));
					cardIdList.add(cardID);
				} 
				
				cursor.close();
			} 
			
			for (String cardID : cardIdList) {
				CardModel cardModel = querySimpleCard(context, cardID);
				if (cardModel != null) {
					result.add(cardModel);
				}
			}
		} 
		
		return result;
	}
	
	/**
	 * The query yields IDs only, and the cards come from the given list. The result follows the
	 * order of that list, not the cursor. Each card is checked with a linear contains, so the cost
	 * grows as cards times matched IDs.
	 */
	public static ArrayList<CardModel> querySearchedCardList(String queryString, String escapeString, LinkedList<CardModel> cardModelLinkedList) {
		
		ArrayList<CardModel> result = new ArrayList<CardModel>();
		
		ArrayList<String> cardIdList = new ArrayList<String>();

		queryString = queryString.replace("'", "''");
		escapeString = escapeString.replace("'", "''");
		
		if (mSQL != null && queryString != null && queryString.length() > 0) {
			String sqlStr = "SELECT DISTINCT CardID FROM WCCardField";
			sqlStr += " WHERE (FieldValue LIKE ?";
			sqlStr += " OR FieldValue LIKE ?";
			sqlStr += " OR Data1 LIKE ? OR Data1 LIKE ?";
			sqlStr += " OR Data2 LIKE ? OR Data2 LIKE ?";
			sqlStr += " OR Data3 LIKE ? OR Data3 LIKE ?";
			sqlStr += " OR Data4 LIKE ? OR Data4 LIKE ?";
			sqlStr += " OR Data5 LIKE ? OR Data5 LIKE ?";
			sqlStr += " OR Data6 LIKE ? OR Data6 LIKE ?";
			sqlStr += " OR Data7 LIKE ? OR Data7 LIKE ?";
			sqlStr += " OR Data8 LIKE ? OR Data8 LIKE ?";
			sqlStr += " OR Data9 LIKE ? OR Data9 LIKE ?)";
			String[] args = new String[] { "%" + queryString + "%", "%" + escapeString + "%", 
					"%" + queryString + "%", "%" + escapeString + "%", 
					"%" + queryString + "%", "%" + escapeString + "%", 
					"%" + queryString + "%", "%" + escapeString + "%", 
					"%" + queryString + "%", "%" + escapeString + "%", 
					"%" + queryString + "%", "%" + escapeString + "%", 
					"%" + queryString + "%", "%" + escapeString + "%", 
					"%" + queryString + "%", "%" + escapeString + "%", 
					"%" + queryString + "%", "%" + escapeString + "%", 
					"%" + queryString + "%", "%" + escapeString + "%" };
			Cursor cursor = mSQL.rawQuery(sqlStr, args);
			
			if (cursor != null) {		
				while (cursor.moveToNext()) {					
					String cardID = cursor.getString(cursor.getColumnIndex("CardID"));
					cardIdList.add(cardID);
				} 
				cursor.close();
			} 
			
			for (CardModel cardModel : cardModelLinkedList) {
				if (cardIdList.contains(cardModel.mID)) {
					result.add(cardModel);
				}
			}
		} 
		
		return result;
	}

	/**
	 * Uses one pattern per column and counts a match only in the listed field types.
	 */
	public static ArrayList<CardModel> querySearchedCardList(String queryString, LinkedList<CardModel> cardModelLinkedList) {
		
		ArrayList<CardModel> result = new ArrayList<CardModel>();
		
		ArrayList<String> cardIdList = new ArrayList<String>();

		String escapedString = queryString.replace("'", "''");
		
		if (mSQL != null && queryString != null && queryString.length() > 0) {
			String sqlStr = "SELECT DISTINCT CardID FROM WCCardField";
			sqlStr += " WHERE (FieldValue LIKE ?";
			sqlStr += " OR Data1 LIKE ?";
			sqlStr += " OR Data2 LIKE ?";
			sqlStr += " OR Data3 LIKE ?";
			sqlStr += " OR Data4 LIKE ?";
			sqlStr += " OR Data5 LIKE ?";
			sqlStr += " OR Data6 LIKE ?";
			sqlStr += " OR Data7 LIKE ?";
			sqlStr += " OR Data8 LIKE ?";
			sqlStr += " OR Data9 LIKE ?)";
			// Only search within the listed field types.
			sqlStr += " AND (";
			sqlStr += " FieldType = ?";
			sqlStr += " OR FieldType = ?";
			sqlStr += " OR FieldType = ?";
			sqlStr += " OR FieldType = ?";
			sqlStr += " OR FieldType = ?";
			sqlStr += " OR FieldType = ?";
			sqlStr += " OR FieldType = ?";
			sqlStr += " OR FieldType = ?";
			sqlStr += " OR FieldType = ?";
			sqlStr += " OR FieldType = ?";
			sqlStr += " OR FieldType = ?";
			sqlStr += " OR FieldType = ?";
			sqlStr += " OR FieldType = ?";
			sqlStr += " OR FieldType = ?";
			sqlStr += ")";
			// The first ten arguments fill the ten LIKE placeholders and the last fourteen fill
			// the FieldType placeholders, in order. Both counts must stay equal to their
			// placeholder counts.
			String[] args = new String[] { "%" + escapedString + "%", "%" + escapedString + "%",
					"%" + escapedString + "%", "%" + escapedString + "%",
					"%" + escapedString + "%", "%" + escapedString + "%",
					"%" + escapedString + "%", "%" + escapedString + "%",
					"%" + escapedString + "%", "%" + escapedString + "%",
					"1", "2", "3", "4", "5", "6", "7", "8", "11", "100", "15", "16", "17", "18" };
			Cursor cursor = mSQL.rawQuery(sqlStr, args);
			
			if (cursor != null) {		
				while (cursor.moveToNext()) {					
					String cardID = cursor.getString(cursor.getColumnIndex("CardID"));
					cardIdList.add(cardID);
				} 
				cursor.close();
			} 
			
			for (CardModel cardModel : cardModelLinkedList) {
				if (cardIdList.contains(cardModel.mID)) {
					result.add(cardModel);
				}
			}
		} 
		
		return result;
	}

	/**
	 * Joins the non-empty entries of normalized groups 3 to 11 into one string. The entries are
	 * sorted first, so two cards with the same entries in a different order give the same string.
	 * Every group from 3 to 11 must be present. A null card gives "".
	 */
	public static String sortFieldString(CardModel card) {
		String result = "";
		
		if (card != null) {		
			ArrayList<String> list = new ArrayList<String>();
			
			for (CardFieldModel value : card.mNormalizedFields.get(3)) {
				// The key is built before the check. It is added only when the data is non-empty,
				// so a null never reaches the list as text. For example, type 1 with data "555"
				// gives "1555".
				String telephoneKey = value.mType + value.mData[2];
				if (value.mData[2] != null && value.mData[2].length() > 0) {
					list.add(telephoneKey);
				} 
				
				String faxKey = value.mType + value.mData[4];
				if (value.mData[4] != null && value.mData[4].length() > 0) {
					list.add(faxKey);
				}
				
				String emailKey = value.mType + value.mData[6];
				if (value.mData[6] != null && value.mData[6].length() > 0) {
					list.add(emailKey);
				}
			}
			
			for (CardFieldModel home : card.mNormalizedFields.get(4)) {
				String telephoneKey = home.mType + home.mSubtype + home.mValue;
				if (home.mValue != null && home.mValue.length() > 0) {
					list.add(telephoneKey);
				}
			}
			
			for (CardFieldModel social : card.mNormalizedFields.get(5)) {
				String socialKey = social.mType + social.mSubtype + social.mValue;
				if (social.mValue != null && social.mValue.length() > 0) {
					list.add(socialKey);
				}
			}
			
			for (CardFieldModel memo : card.mNormalizedFields.get(6)) {
				String memoKey = memo.mType + memo.mSubtype + memo.mValue;
				if (memo.mValue != null && memo.mValue.length() > 0) {
					list.add(memoKey);
				}
			}
			
			for (CardFieldModel memo : card.mNormalizedFields.get(7)) {
				String eventKey = memo.mType + memo.mSubtype + memo.mValue;
				if (memo.mValue != null && memo.mValue.length() > 0) {
					list.add(eventKey);
				}
			}
			
			for (CardFieldModel memo : card.mNormalizedFields.get(8)) {
				String relatedKey = memo.mType + memo.mSubtype + memo.mValue;
				if (memo.mValue != null && memo.mValue.length() > 0) {
					list.add(relatedKey);
				}
			}
			
			for (CardFieldModel custom : card.mNormalizedFields.get(9)) {
				String customKey = custom.mType + custom.mValue;
				if (custom.mValue != null && custom.mValue.length() > 0) {
					list.add(customKey);
				}
			}
			
			for (CardFieldModel category : card.mNormalizedFields.get(10)) {
				String customKey = category.mType + category.mValue;
				if (category.mValue != null && category.mValue.length() > 0) {
					list.add(customKey);
				}
			}
			
			for (CardFieldModel note : card.mNormalizedFields.get(11)) {
				String customKey = note.mType + note.mValue;
				if (note.mValue != null && note.mValue.length() > 0) {
					list.add(customKey);
				}
			}
	
			// Sorting is by plain String order, and the keys are joined with no separator. For
			// example, ["2b", "1a"] becomes "1a2b".
			if (list.size() > 0) {
	        	Collections.sort(list, new Comparator<String>() {
		            public int compare(String itemA, String itemB) {
		                return itemA.compareTo(itemB);
		            }
		        });
		        
				for (String value : list) {
					result += value;
				}
			} 
		}
		
		return result;
	}
	
	/**
	 * Query the simple information of a card with the cursor and card field records.
	 */
	public static CardModel querySimpleCardField(Context context, Cursor cursor) {
		CardModel card = new CardModel();
		if (mSQL != null) {
			boolean isRecord = false;
			if (cursor == null) {		
				isRecord = false;
			} else {
				card.mID = cursor.getString(cursor.getColumnIndex("CardID"));
				card.mDisplayName = cursor.getString(cursor.getColumnIndex("DisplayName"));
				
				card.mFirstName = cursor.getString(cursor.getColumnIndex("FirstName"));
				card.mLastName = cursor.getString(cursor.getColumnIndex("LastName"));
				card.mDisplayCompany = cursor.getString(cursor.getColumnIndex("DisplayCompany"));
				
				card.mCreatedTime = cursor.getString(cursor.getColumnIndex("CreateTime"));
				card.mModifiedTime = cursor.getString(cursor.getColumnIndex("ModifiedTime"));

				// With no stored display name, one is built from the first and last names.
				if (card.mDisplayName == null || card.mDisplayName.length() == 0) {
					card.mDisplayName = CardModelManager.getCombinedFullName(context, card.mFirstName, "", card.mLastName);
				}
				
				isRecord = true;
			}
			
			if (isRecord) {
				// Get all card fields from the database, and then process the data later.
				ArrayList<CardFieldModel> normalFields = new ArrayList<CardFieldModel>();
				ArrayList<CardFieldModel> fields = new ArrayList<CardFieldModel>();
				ArrayList<CardFieldModel> nameFields = new ArrayList<CardFieldModel>();
				ArrayList<CardFieldModel> departmentFields = new ArrayList<CardFieldModel>();
				ArrayList<CardFieldModel> jobTitleFields = new ArrayList<CardFieldModel>();

				// Loads every field of the card. Only types 1, 2, 4, 5, 6 and 7 are kept, and all
				// other types are ignored here.
				Cursor recordFieldCursor = mSQL.rawQuery("SELECT * FROM WCCardField WHERE CardID='" + card.mID + "'", null);
				if (recordFieldCursor != null) {
					while (recordFieldCursor.moveToNext()) {
						CardFieldModel field  = queryField(recordFieldCursor);
						// Types 1, 6 and 7 pass through unchanged. Types 2, 4 and 5 are gathered
						// so they can be merged into type 100 fields below.
						switch (field.mType) {
						case 1:
							normalFields.add(field);			
							break;
						case 2:
							nameFields.add(field);
							break;
						case 4:
							departmentFields.add(field);
							break;
						case 5:
							jobTitleFields.add(field);
							break;
						case 6:
							normalFields.add(field);
							break;
						case 7:
							normalFields.add(field);
							break;
						} 
					}
					recordFieldCursor.close();
					
					/*
					 * Name, department and job title fields are merged into multiple fields (type 100) by their group ID.
					 * If any of them has no valid group ID, the multiple fields are rebuilt by pairing the fields by position.
					 */
					boolean isValid = true;
					// Names are merged first, so a name decides mSource and mIsMain of its group.
					// Departments and job titles only fill their own slots, or open a new group
					// when no name has their group ID.
					for (CardFieldModel nameField : nameFields) {
						if (StringUtil.isValid(nameField.mData[10])) {
							boolean isPut = false;
							for (CardFieldModel multipleField : fields) {
								if (nameField.mData[10].equals(multipleField.mData[10])) {
									isPut = true;
									multipleField.mSource = nameField.mSource;
									multipleField.mIsMain = nameField.mIsMain;
									
									// Name data
									multipleField.mData[0] = String.valueOf(nameField.mID);
									multipleField.mData[1] = nameField.mValue;
									multipleField.mData[2] = nameField.mData[0];
									multipleField.mSyncData[0] = nameField.mSyncData[0];
									
									break;
								}
							}
							
							if (!isPut) {
								CardFieldModel multipleField = new CardFieldModel();
								multipleField.mCardID = card.mID;
								multipleField.mSource = nameField.mSource;
								multipleField.mType = 100;
								multipleField.mIsMain = nameField.mIsMain;
								
								// Name data
								multipleField.mData[0] = String.valueOf(nameField.mID);
								multipleField.mData[1] = nameField.mValue;
								multipleField.mData[2] = nameField.mData[0];
								multipleField.mData[10] = nameField.mData[10];
								multipleField.mValueType = 4;
								multipleField.mSyncData[0] = nameField.mSyncData[0];
								
								fields.add(multipleField);
							}
						} else {
							// One field without a group ID stops all grouping, including groups
							// already built. The whole merge is then redone by position below.
							isValid = false;
							break;
						} 
					}
					
					if (isValid) {
						for (CardFieldModel departmentField : departmentFields) {
							if (StringUtil.isValid(departmentField.mData[10])) {
								boolean isPut = false;
								for (CardFieldModel multipleField : fields) {
									if (departmentField.mData[10].equals(multipleField.mData[10])) {
										isPut = true;
										multipleField.mData[3] = String.valueOf(departmentField.mID);
										multipleField.mData[4] = departmentField.mValue;
										multipleField.mDepartmentSyncData[0] = departmentField.mSyncData[0];
										break;
									}
								}
								
								if (!isPut) {
									CardFieldModel multipleField = new CardFieldModel();
									multipleField.mCardID = card.mID;
									multipleField.mSource = departmentField.mSource;
									multipleField.mType = 100;
									multipleField.mData[3] = String.valueOf(departmentField.mID);
									multipleField.mData[4] = departmentField.mValue;
									multipleField.mData[10] = departmentField.mData[10];
									multipleField.mValueType = 4;
									multipleField.mDepartmentSyncData[0] = departmentField.mSyncData[0];
									fields.add(multipleField);
								}
							} else {
								isValid = false;
								break;
							} 
						}
					}
					
					if (isValid) {
						for (CardFieldModel jobTitleField : jobTitleFields) {
							if (StringUtil.isValid(jobTitleField.mData[10])) {
								boolean isPut = false;
								for (CardFieldModel multipleField : fields) {
									if (jobTitleField.mData[10].equals(multipleField.mData[10])) {
										isPut = true;
										multipleField.mData[5] = String.valueOf(jobTitleField.mID);
										multipleField.mData[6] = jobTitleField.mValue;
										multipleField.mJobTitleSyncData[0] = jobTitleField.mSyncData[0];
										break;
									}
								}
								
								if (!isPut) {
									CardFieldModel multipleField = new CardFieldModel();
									multipleField.mCardID = card.mID;
									multipleField.mSource = jobTitleField.mSource;
									multipleField.mType = 100;
									multipleField.mData[5] = String.valueOf(jobTitleField.mID);
									multipleField.mData[6] = jobTitleField.mValue;
									multipleField.mData[10] = jobTitleField.mData[10];
									multipleField.mValueType = 4;
									multipleField.mJobTitleSyncData[0] = jobTitleField.mSyncData[0];
									fields.add(multipleField);
								}
							} else {
								isValid = false;
								break;
							} 
						}
					}
					
					if (!isValid) {
						// Drops any partly grouped result before the positional rebuild.
						fields.clear();
						
						// In the positional merge, the i-th name, department and job title share
						// merged field i. For example, with 2 names and 3 departments, fields 0
						// and 1 get a name and a department, and field 2 gets only a department.
						// New group IDs are the card ID plus the index, so card "42" at index 1
						// gives "421".
						int index = 0;
						for (CardFieldModel nameField : nameFields) {
							// The list starts empty here, and each name pass adds one field, so
							// for names this branch never runs.
							if (index < fields.size()) {
								// modify
								CardFieldModel multipleField = fields.get(index);
								multipleField.mSource = nameField.mSource;
								multipleField.mIsMain = nameField.mIsMain;
								
								// Name data
								multipleField.mData[0] = String.valueOf(nameField.mID);
								multipleField.mData[1] = nameField.mValue;
								multipleField.mData[2] = nameField.mData[0];
								multipleField.mSyncData[0] = nameField.mSyncData[0];
							} else {
								// add
								CardFieldModel multipleField = new CardFieldModel();
								multipleField.mCardID = card.mID;
								// A merged field created from a name gets source 0 here. One
								// created from a department or job title keeps that field's
								// source.
								multipleField.mSource = 0;
								multipleField.mType = 100;
								multipleField.mIsMain = nameField.mIsMain;
								
								// Name data
								multipleField.mData[0] = String.valueOf(nameField.mID);
								multipleField.mData[1] = nameField.mValue;
								multipleField.mData[2] = nameField.mData[0];
								multipleField.mData[10] = card.mID + String.valueOf(index);
								multipleField.mValueType = 4;
								multipleField.mSyncData[0] = nameField.mSyncData[0];
								
								fields.add(multipleField);
							}
							
							index++;
						}
						
						index = 0;
						for (CardFieldModel departmentField : departmentFields) {
							if (index < fields.size()) {
								// modify
								CardFieldModel multipleField = fields.get(index);
								multipleField.mData[3] = String.valueOf(departmentField.mID);
								multipleField.mData[4] = departmentField.mValue;
								multipleField.mDepartmentSyncData[0] = departmentField.mSyncData[0];
							} else {
								// add
								CardFieldModel multipleField = new CardFieldModel();
								multipleField.mCardID = card.mID;
								multipleField.mSource = departmentField.mSource;
								multipleField.mType = 100;
								multipleField.mData[3] = String.valueOf(departmentField.mID);
								multipleField.mData[4] = departmentField.mValue;
								multipleField.mData[10] = card.mID + String.valueOf(index);
								multipleField.mValueType = 4;
								multipleField.mDepartmentSyncData[0] = departmentField.mSyncData[0];
								
								fields.add(multipleField);
							}
							
							index++;
						}
						
						index = 0;
						for (CardFieldModel jobTitleField : jobTitleFields) {
							if (index < fields.size()) {
								// modify
								CardFieldModel multipleField = fields.get(index);
								multipleField.mData[5] = String.valueOf(jobTitleField.mID);
								multipleField.mData[6] = jobTitleField.mValue;
								multipleField.mJobTitleSyncData[0] = jobTitleField.mSyncData[0];
							} else {
								// add
								CardFieldModel multipleField = new CardFieldModel();
								multipleField.mCardID = card.mID;
								multipleField.mSource = jobTitleField.mSource;
								multipleField.mType = 100;
								multipleField.mData[5] = String.valueOf(jobTitleField.mID);
								multipleField.mData[6] = jobTitleField.mValue;
								multipleField.mData[10] = card.mID + String.valueOf(index);
								multipleField.mValueType = 4;
								multipleField.mJobTitleSyncData[0] = jobTitleField.mSyncData[0];
								
								fields.add(multipleField);
							}
							
							index++;
						}
					}
					
					// Merged fields are appended after the other fields, so normalization sees
					// them last.
					normalFields.addAll(fields);
				}
				
				// Normalize the fields.
				card.mNormalizedFields = CardModelManager.createNormalizedFields(normalFields);
			}
		}
		
		
		return card;
	}
}
