package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.zenvetia.bcr.worldcard.interfaces.cardholder.CompanyComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.EnglishComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.HiraganaComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.KoreanComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.NameComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.PinyinComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.StrokeComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.SwedenComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.ThaiComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.ZhuyinComparator;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.phonetic.JNISDK_PHONETIC;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Static query helpers on the shared mSQL connection from DatabaseBase. Some methods open it on
 * demand; the others return empty results when it is not open.
 */
public class Card extends DatabaseBase {
	public static ArrayList<String> queryFieldByExt2(Context context) {
		ArrayList<String> outCardList = new ArrayList<String>();

		if (mSQL == null) {
			openDatabase(context);
		}

		if (mSQL != null) {
			String strQuery = "SELECT * FROM WCCardField WHERE FieldType=102";
			Cursor cursor = mSQL.rawQuery(strQuery, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Only fields of type 102 whose first data value equals "[ppext2]", ignoring
					// case, select the card.
					if (queryField(cursor).mData[0].compareToIgnoreCase("[ppext2]") == 0)
						outCardList.add(queryField(cursor).mCardID);
				}
				cursor.close();
			}
		}
		return outCardList;
	}

	/**
	 * Counts every WCCard row; 0 when the database cannot be opened.
	 */
	public static int queryCardCount(Context context) {
		int count = 0;
		if (mSQL == null) {
			openDatabase(context);
		}

		if (mSQL != null) {
			String strQuery = "SELECT * FROM WCCard";
			Cursor cursor = mSQL.rawQuery(strQuery, null);
			if (cursor != null) {
				count = cursor.getCount();
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * A null id is bound as the text "null" by String.valueOf.
	 */
	public static boolean checkRawIdExist(String id, Context context) {
		if (mSQL == null) {
			openDatabase(context);
		}

		if (mSQL != null) {
			String strQuery = "SELECT * FROM GoogleContactSync WHERE ContactsRawId=?";
			Cursor cursor = mSQL.rawQuery(strQuery, new String[]{String.valueOf(id)});
			if (cursor != null) {
				boolean exists = cursor.getCount() > 0;
				cursor.close();
				if (exists) {
					Log.v("synctest", "find same id:" + id);
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Only existing GoogleContactSync rows for the card are changed; no row is added. The raw id
	 * is stored as text.
	 */
	public static void updateRawId(int id, String CardId, Context context) {
		if (mSQL == null) {
			openDatabase(context);
		}

		if (mSQL != null) {
			ContentValues cv = new ContentValues();
			cv.put("ContactsRawId", String.valueOf(id));
			mSQL.update("GoogleContactSync", cv, "CardID=?", new String[]{String.valueOf(CardId)});
		}
	}

	/**
	 * A null groupIDArray means no GroupID filter, so every card is read. Returns a new list; when
	 * nAToSort is false the cards stay in the order given by getSimpleCardOrderSQLCommandLine.
	 */
	public static ArrayList<CardModel> querySimpleCardListBySearch(Context context, ArrayList<Integer> groupIDArray, boolean nAToSort) {
		ArrayList<CardModel> finalArray = new ArrayList<CardModel>();
		ArrayList<CardModel> outCardList = new ArrayList<CardModel>();

		if(mSQL != null){
			int western_order = AppPreferenceManager.getInstance().getWesternNameOrder(context);
			int eastern_order = AppPreferenceManager.getInstance().getEasternNameOrder(context);			
			int sortType = AppPreferenceManager.getSortField(context);
			
			String strQuery = "SELECT COUNT(DISTINCT CardID) FROM WCCard";			
			String strGroup = "";
			if(groupIDArray != null){
				if (groupIDArray.size() == 1) {
					strQuery += " WHERE ";
					strGroup += "GroupID=" + String.valueOf(groupIDArray.get(0));
				} else {
					strQuery += " WHERE (";
					Iterator<Integer> numberIte = groupIDArray.iterator();
					while (numberIte.hasNext()) {
						if (strGroup.length() > 0) {
							strGroup += " OR ";
						}
						strGroup += "GroupID=" + numberIte.next();
					}
					strGroup += ")";
				}
			}
			strQuery += strGroup;
			strQuery += getSimpleCardOrderSQLCommandLine(context);
			int nLangMode = CardModelManager.getSortLangFromIndexMode(context);
			
			// Distinct card count, used only to know when to stop paging.
			long total = DatabaseUtils.longForQuery(mSQL, strQuery, null);
			// Read the cards in pages of this size
			int unit = 10000;
			int pos = 0;
			while (total > 0) {

				if (pos >= total) {
					break;
				}

				strQuery = "SELECT DISTINCT CardID";
				strQuery += ", " + "FirstName";
				strQuery += ", " + "LastName";
				strQuery += ", " + "DisplayCompany";
				strQuery += ", " + "DisplayAddress";
				strQuery += ", " + "DisplayGPS";
				strQuery += ", " + "DisplayJobTitle";
				strQuery += ", " + "Reserved1";
				strQuery += ", " + "Reserved2";
				strQuery += ", " + "FirstNameSectionTitle";
				strQuery += ", " + "LastNameSectionTitle";
				strQuery += ", " + "CompanySectionTitle";
				strQuery += ", " + "CreateTime";
				strQuery += ", " + "ModifiedTime";
		
				strQuery += " FROM WCCard";
				
				strGroup = "";
				if(groupIDArray != null){
					if (groupIDArray.size() == 1) {
						strQuery += " WHERE ";
						strGroup += "GroupID='" + String.valueOf(groupIDArray.get(0)) + "'";
					} else {
						strQuery += " WHERE (";
						Iterator<Integer> numberIte = groupIDArray.iterator();
						while (numberIte.hasNext()) {
							if (strGroup.length() > 0) {
								strGroup += " OR ";
							}
							strGroup += "GroupID=" + numberIte.next();
						}
						strGroup += ")";
					}
				}
				
				
				strQuery += strGroup;
				strQuery += getSimpleCardOrderSQLCommandLine(context);

				// SQLite LIMIT takes offset, count. With total = 25000 the loop runs queries at
				// offsets 0, 10000 and 20000, then stops once pos reaches 30000.
				strQuery += " LIMIT " + pos + ", " + unit;
				
				Cursor cursor = mSQL.rawQuery(strQuery, null);
	
				CardModel cardModel = null;
				if (cursor != null) {

					while (cursor.moveToNext()) {
						cardModel = new CardModel();
						cardModel.mID = cursor.getString(cursor.getColumnIndex("CardID"));
						cardModel.mFirstName = cursor.getString(cursor.getColumnIndex("FirstName"));
						cardModel.mLastName = cursor.getString(cursor.getColumnIndex("LastName"));
						// The middle name is passed as empty because none is read here.
						cardModel.mDisplayName = CardModelManager.getCombinedFullName(context, cardModel.mFirstName, "", cardModel.mLastName);
						cardModel.mDisplayCompany = cursor.getString(cursor.getColumnIndex("DisplayCompany"));
						cardModel.mDisplayAddress = cursor.getString(cursor.getColumnIndex("DisplayAddress"));
						cardModel.mDisplayGPS = cursor.getString(cursor.getColumnIndex("DisplayGPS"));
						cardModel.mDisplayJobTitle = cursor.getString(cursor.getColumnIndex("DisplayJobTitle"));
						cardModel.mReserved1 = cursor.getString(cursor.getColumnIndex("Reserved1"));
						cardModel.mReserved2 = cursor.getString(cursor.getColumnIndex("Reserved2"));
						cardModel.mFirstNameSectionTitle = cursor.getString(cursor.getColumnIndex("FirstNameSectionTitle"));
						cardModel.mLastNameSectionTitle = cursor.getString(cursor.getColumnIndex("LastNameSectionTitle"));
						cardModel.mCompanySectionTitle = cursor.getString(cursor.getColumnIndex("CompanySectionTitle"));
						cardModel.mCreatedTime = cursor.getString(cursor.getColumnIndex("CreateTime"));
						cardModel.mModifiedTime = cursor.getString(cursor.getColumnIndex("ModifiedTime"));
	
						// 0: sort by name, 1: sort by company
						if ((sortType == 0) || (sortType == 1)) {
								// Stays empty when the name order preference is neither 0 nor 1.
								// The spare-title fallback below then decides.
								String sectionTitle = "";
							switch (sortType) {						
								case 0:								
									// check name language
									String spareTitle = "";
									if (CardModelManager.isCJKString(cardModel.mDisplayName)) { 
										// if this name is a CJK name, set order to eastern name order
										switch (eastern_order) {
											case 0:
												sectionTitle = cardModel.mFirstNameSectionTitle;
												spareTitle = cardModel.mLastNameSectionTitle;
												break;
											case 1:
												sectionTitle = cardModel.mLastNameSectionTitle;
												spareTitle = cardModel.mFirstNameSectionTitle;
												break;
											default:
												break;
										} //switch
									} else { // other language
										// set order to western name order
										switch (western_order) {
											case 0:
												sectionTitle = cardModel.mFirstNameSectionTitle;
												spareTitle = cardModel.mLastNameSectionTitle;
												break;
											case 1:
												sectionTitle = cardModel.mLastNameSectionTitle;
												spareTitle = cardModel.mFirstNameSectionTitle;
												break;
											default:
												break;
										} //switch
									}

									// Use the spare title when the ordered one is unrecognizable, or missing and the spare one exists
									if(sectionTitle != null && sectionTitle.length() > nLangMode){
										if(sectionTitle.charAt(nLangMode) == 0xFFFF){
											sectionTitle = spareTitle;
										}
									}
									else if(spareTitle != null && spareTitle.length() > nLangMode){
										sectionTitle = spareTitle;
									}
	
									break;
								case 1:
									sectionTitle = cardModel.mCompanySectionTitle;
									break;
							}
	
							// Index letter of the card's section, '#' when nothing fits
							String strIndex = "#";
							if (sectionTitle != null && sectionTitle.length() > 0) {
								// The character at position nLangMode is the one read for the
								// current language mode. The 0xFFFF check above reads the same
								// position.
								char index = sectionTitle.charAt(nLangMode);
								char upperIndex = sectionTitle.toUpperCase().charAt(nLangMode);
								switch (nLangMode) {
									case 1:	// Korean
										if(upperIndex >= 'A' && upperIndex <= 'Z') {
											strIndex = "" + upperIndex;
										}
										else if(index >= 0x3131 && index <= 0x314E){
											strIndex = "" + index;
										}
										else if(index >= 0xAC00 && index <= 0xD7AF) {
											// A 0xFFFF result is taken as no voice found and
											// leaves the index at '#'.
											char voice = JNISDK_PHONETIC.KSFindVoice(index, 0);
											if(voice != 0xFFFF)
												strIndex = "" + voice;
										}
										break;
									case 2: // Hiragana
										if(upperIndex >= 'A' && upperIndex <= 'Z') {
											strIndex = "" + upperIndex;
										}
										else if(index >= 0x3042 && index <= 0x3093) {
											strIndex = "" + index;
										}
										break;
									case 3: // Zhuyin
										if(upperIndex >= 'A' && upperIndex <= 'Z') {
											strIndex = "" + upperIndex;
										}
										else if(index >= 0x3105 && index <= 0x3129) {
											strIndex = "" + index;
										}
										break;
									case 4: // Pinyin: only a name or company starting with HanZi gets its own index
										if(sortType == 1){ //Company name order
											if(StringUtil.isValid(cardModel.mDisplayCompany)){
												char h_index = cardModel.mDisplayCompany.charAt(0);
												// The CJK ideograph range is U+4E00 to U+9FA5. Only
												// the character at nLangMode goes into the index,
												// not the company's first character.
												if(h_index >= 0x4E00 && h_index <= 0x9FA5){
													strIndex = "" + index;
												}
											}
										}
										else{
											if(StringUtil.isValid(cardModel.mDisplayName)){
												char h_index = cardModel.mDisplayName.charAt(0);
												if(h_index >= 0x4E00 && h_index <= 0x9FA5){
													strIndex = "" + index;
												}
											}
										}
										break;
									case 5:	// Stroke
										if(index == '#'){
											strIndex = "#";
										}
										else if(upperIndex >= 'A' && upperIndex <= 'Z') {
											strIndex = "" + upperIndex;
										}
										else if(index >= 0x01 && index <= 0x30){
											strIndex = new String(new char[]{index});
											
											// A symbol index is kept only when the name or company starts with HanZi
											if(sortType == 1){ //Company name order
												if(StringUtil.isValid(cardModel.mDisplayCompany)){
													char h_index = cardModel.mDisplayCompany.charAt(0);
													if(h_index < 0x4E00 || h_index > 0x9FA5){
														strIndex = null;
													}
												}
											}
											else{
												if(StringUtil.isValid(cardModel.mDisplayName)){
													char h_index = cardModel.mDisplayName.charAt(0);
													if(h_index < 0x4E00 || h_index > 0x9FA5){
														strIndex = null;
													}
												}
											}
										}
										break;									
									case 6: // Thai
										if(upperIndex >= 'A' && upperIndex <= 'Z') {
											strIndex = "" + upperIndex;
										}
										else {
											strIndex = "" + index;
										}
										break;
									case 7: // Sweden 
										if(upperIndex >= 'A' && upperIndex <= 'Z') {
											strIndex = "" + upperIndex;
										}
										else if(upperIndex == 0xC5 || upperIndex == 0xC4 || upperIndex == 0xD6) {
											strIndex = "" + upperIndex;
										}
										break;
									default:
										if (upperIndex >= 'A' && upperIndex <= 'Z')
											strIndex = "" + upperIndex;
										break;
								}
							}
							
							// The stroke case can leave null here, and this turns it back into
							// '#', so every letter-sorted card gets a non-empty mLetter.
							if (!StringUtil.isNotEmpty(strIndex)) {
								strIndex = "#";
							}
	
							cardModel.mLetter = strIndex;
						}
	
						outCardList.add(cardModel);
					}
					cursor.close();
				}
				pos += unit;
			}
		}
        Log.d("CardDatabase", "querySimpleCardList aToSort = " + nAToSort);
		// A to Z
        if (nAToSort) {
        	// checking the sort type is name or company... etc
            AppPreferenceManager appPreference = AppPreferenceManager.getInstance();
            int sortType = appPreference.getSortField(context);
 
            // Only name and company sorting set mLetter. Other sort fields leave the list in the
            // SQL order.
            if ((sortType == 0) || (sortType == 1)) {
				// The language comparator orders the whole list first, so cards sharing a letter
				// should sit together. The loop below then re-sorts each run of equal mLetter
				// (compared ignoring case) by name or company.
				int nLang = CardModelManager.getSortLangFromIndexMode(context);
				switch (nLang) {
				    case 0:
				    	Collections.sort(outCardList, new EnglishComparator());
				    	break;
				    case 1:
				    	Collections.sort(outCardList, new KoreanComparator());
				    	break;
				    case 2:
				    	Collections.sort(outCardList, new HiraganaComparator());
				    	break;
				    case 3:
				    	Collections.sort(outCardList, new ZhuyinComparator());
				    	break;
				    case 4:
				    	Collections.sort(outCardList, new PinyinComparator());
				    	break;
				    case 5:
				    	Collections.sort(outCardList, new StrokeComparator());
				    	break;
					case 6:
						Collections.sort(outCardList, new ThaiComparator());
						break;
					case 7:
						Collections.sort(outCardList, new SwedenComparator());
						break;
				    default:
				    	Collections.sort(outCardList, new EnglishComparator());
				    	break;
				}
				
				Log.d("CardDatabase", "querySimpleCardList sortType = " + sortType);
					
				/*
				 * Store the start position of the current section.
				 * Store the section name of the current section.
				 */
				int nFromPos = 0;	
				
				String strSection = null; // For checking section name
				
				int size = outCardList.size();
				/*
				 * Sort for each section.
				 */
				for (int i = 0; i < outCardList.size(); i++) {
    
					// Get data from current row.
					CardModel cm = outCardList.get(i);
    
					/*
					 * On the first card, store its section name and position.
					 * Otherwise a new section or the last card ends the current section.
					 */
					if (strSection == null) {
						strSection = cm.mLetter;
						nFromPos = i;
					} else if (strSection.equalsIgnoreCase(cm.mLetter) == false || (i == outCardList.size()-1) ){
    					// subList's end is exclusive. A mid-list change of letter sorts [nFromPos,
    					// i), which are the cards before the one opening the new section. A last
    					// card in the same section sorts up to size so that card is included. A
    					// last card that opens its own section stops at size-1, since one card
    					// needs no sort.
    					int nSortToPos = 0;
						if( strSection.equalsIgnoreCase(cm.mLetter) == false && (i == outCardList.size()-1) ){
							nSortToPos = size-1;// the last card starts a section of its own
						}else if( strSection.equalsIgnoreCase(cm.mLetter) != false && (i == outCardList.size()-1) ){
							 nSortToPos = size;
						}else{
							nSortToPos = i; 
						}
						/*
						 * Do sort by type, Name or Company.
						 */
						if (sortType == 0) {
							Collections.sort(outCardList.subList(nFromPos, nSortToPos), new NameComparator());
						}
						else if (sortType == 1) {
							Collections.sort(outCardList.subList(nFromPos, nSortToPos), new CompanyComparator());
						}
    
	 					/*
	 					 * Update strSection to the current section as record.
						 * Reset nFromPos to current position as record too.
	 					 */
						strSection = cm.mLetter;
						nFromPos = i;
					}
					}	
            }
        }

		// Returned as a separate list from the one sorted above.
		finalArray.addAll(outCardList);
		return finalArray;
	}

	/**
	 * userCondition is appended right after the table name, so it must begin with a space and its
	 * own WHERE clause. conditionOrder binds its ? placeholders in order. A null or empty
	 * condition returns an empty list, not every card.
	 */
	public static ArrayList<String> queryAdvanceSearchedCardList(String userCondition, String[] conditionOrder) {
		ArrayList<String> cardList = new ArrayList<String>();

		if (mSQL != null && userCondition != null && userCondition.length() > 0) {
			String strQuery = "SELECT DISTINCT CardID FROM WCCardField";
			strQuery += userCondition;

			Cursor cursor = mSQL.rawQuery(strQuery, conditionOrder);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					String strCardID = cursor.getString(cursor.getColumnIndex("CardID"));
					cardList.add(strCardID);
				}
				cursor.close();
			}
		}
		return cardList;
	}

	/**
	 * Runs with no bind arguments, so any values must sit in userCondition itself. The same
	 * leading-space rule applies.
	 */
	public static ArrayList<String> queryAdvanceSearchedCardListByDate(String userCondition) {
		ArrayList<String> cardList = new ArrayList<String>();

		if (mSQL != null && userCondition != null && userCondition.length() > 0) {
			String strQuery = "SELECT DISTINCT CardID FROM WCCard";
			strQuery += userCondition;

			Cursor cursor = mSQL.rawQuery(strQuery, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					String strCardID = cursor.getString(cursor.getColumnIndex("CardID"));
					cardList.add(strCardID);
				}

				cursor.close();
			}
		}
		return cardList;
	}	
}
