/*
 * Imports contact records held in a WCXFModel into the card database, and checks whether an
 * incoming record matches a stored card. The duplicate checks compare a record against WCCard
 * rows, an in-memory card list, or name and contact matches. They return a DUPLICATE_STATUS code
 * worked out by comparing normalized modified-time strings. saveWCXFModel writes one WCCard row
 * per target group, then a chain of WCCardField rows through the private insert helpers, each
 * starting from DBManager.mCard.getMaxFieldID() + 1. Every method is static and works on the mSQL
 * handle inherited from DatabaseBase.
 */
package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenvetia.bcr.wcxf.WCXFModel;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.AddressUtil;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.cpn.JNISDK_CPN;
import com.zenvetia.lite.JNISDK_LITE;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Holds no instance state. Only the first findDuplicateCardByCardID form checks mSQL for null; the
 * other methods use it directly.
 */
public class WCXF extends DatabaseBase
{
	/**
	 * Codes shared by the duplicate checks. SAME means the modified times are equal, REPLACE means
	 * the stored copy is older, and CANCEL means the stored copy is newer; NONE and NOT_FOUND both
	 * mean no card matched.
	 */
	public static final class DUPLICATE_STATUS
	{
		public static final int ERROR = -1;	
		public static final int NONE = 0;
		public static final int DUPLICATE_SAME = 1;
		public static final int DUPLICATE_REPLACE = 2;
		public static final int DUPLICATE_CANCEL = 3;
		public static final int NOT_FOUND = 4;
	}

	/**
	 * Looks up every WCCard row with this CardID, decides the status from the modified times, and
	 * appends to aGroups the GroupID of each row it compares before any equal-time match. It
	 * returns NOT_FOUND when mSQL is null or no row exists.
	 */
	public static int findDuplicateCardByCardID(String aCardID, String aModifiedTime, ArrayList<GroupModel> aGroups)
	{
		int result = DUPLICATE_STATUS.NOT_FOUND;
		String 
			sql = null,
			uniqueID = null,
			modifiedTime = null;
		Cursor cursor = null;
		GroupModel group = null;
		
		if(mSQL != null)
		{
			sql = "SELECT * FROM WCCard WHERE CardID=?";
			
			cursor = mSQL.rawQuery(sql, new String[] { String.valueOf(aCardID) });
			
			// saveWCXFModel writes one WCCard row per group, so a card filed in several groups
			// yields several rows here, each with its own GroupID.
			if(cursor != null && cursor.getCount() > 0)
			{
				int r = 0;
				
				// aModifiedTime must be non-null once rows exist. Normalizing both sides turns a
				// value like "…T09:30:00Z" into "… 09:30:00", so stored and incoming strings
				// differ only in their date and time digits.
				modifiedTime = aModifiedTime.replace("T", " ").replace("Z", "");
				
				while(cursor.moveToNext())
				{
					uniqueID = cursor.getString(cursor.getColumnIndex("ModifiedTime"));
					
					// A row with no ModifiedTime is skipped and leaves r unchanged, so its GroupID
					// is not collected either.
					if(uniqueID == null)
					{
						continue;
					}
					
					uniqueID = uniqueID.replace("T", " ").replace("Z", "");
					
					// A plain string compare orders these fixed-width timestamps by time. For
					// example, stored "… 09:00:00" against incoming "… 10:00:00" gives r < 0,
					// meaning the stored copy is older.
					r = uniqueID.compareToIgnoreCase(modifiedTime);
					
					if(r == 0)
					{
						// Stopping on an equal time means the GroupIDs of this row and any later
						// rows are not added to aGroups.
						result = DUPLICATE_STATUS.DUPLICATE_SAME;
						break;
					}
					
					uniqueID = cursor.getString(cursor.getColumnIndex("GroupID"));
					
					if(uniqueID != null && uniqueID.length() > 0)
					{
						group = new GroupModel();
						group.mID = Integer.valueOf(uniqueID);
						
						aGroups.add(group);
					}
				}
				
				// Only the r of the last compared row decides between CANCEL and REPLACE. If every
				// row lacked a ModifiedTime, r stays 0 and the result stays NOT_FOUND.
				if(r > 0)
				{
					result = DUPLICATE_STATUS.DUPLICATE_CANCEL;
				}
				else if(r < 0)
				{
					result = DUPLICATE_STATUS.DUPLICATE_REPLACE;
				}
			}
			
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		
		return result;
	}

	/**
	 * Same decision as the database form, but made against an already loaded card list. The
	 * matched card's groups come from its mGroups list instead of WCCard rows.
	 */
	public static int findDuplicateCardByCardID(String aCardID, String aModifiedTime, LinkedList<CardModel> aCards, ArrayList<GroupModel> aGroups)
	{
		int result = DUPLICATE_STATUS.NOT_FOUND;
		String 
			uniqueID = null,
			modifiedTime = null;
		GroupModel group = null;
		
		// aModifiedTime is normalized once, before the loop, and must not be null.
		modifiedTime = aModifiedTime.replace("T", " ").replace("Z", "");
		
		//only the first card with the same ID is checked
		for(CardModel card : aCards)
		{
			if(card.mID.compareTo(aCardID) == 0)
			{
				// The matching card must carry a non-null mModifiedTime, because it is normalized
				// the same way as the incoming time.
				uniqueID = card.mModifiedTime;
				
				uniqueID = uniqueID.replace("T", " ").replace("Z", "");
				
				int r = uniqueID.compareToIgnoreCase(modifiedTime);
					
				if(r == 0)
				{
					result = DUPLICATE_STATUS.DUPLICATE_SAME;
					break;
				}
				
				if(r > 0)
				{
					result = DUPLICATE_STATUS.DUPLICATE_CANCEL;
				}
				else if(r < 0)
				{
					result = DUPLICATE_STATUS.DUPLICATE_REPLACE;
				}
				
				// Copies only groups with a positive ID, each as a fresh GroupModel that holds
				// just mID. This step is skipped when the times were equal.
				for(GroupModel g : card.mGroups)
				{
					if(g != null && g.mID > 0)
					{
						group = new GroupModel();
						group.mID = g.mID;
						
						aGroups.add(group);
					}
				}
				
				break;
			}
		}
		
		return result;
	}

	/**
	 * Matches the incoming record to stored cards by name, then confirms the match through shared
	 * email addresses or company names. The returned status comes from comparing the confirmed
	 * card's modified time with the record's; NONE means no name match or no shared contact value.
	 */
	public static int findDuplicateCardByInfo(Context aContext, WCXFModel aWCXFModel, LinkedList<CardModel> aCards)
	{
		int result = DUPLICATE_STATUS.NONE;
		
		ArrayList<String> cardIDList = new ArrayList<String>();
		ArrayList<CardModel> cards = new ArrayList<CardModel>(); 
		String firstName = null;
		String lastName = null;
		WCXFModel.WCCardRecord record = aWCXFModel.mWCCardRecord;
		ArrayList<CardFieldModel> cardFields = null;
		
		// With no names in the record, at most one candidate is taken: the first card in aCards
		// whose first and last names are both invalid.
		if(record.mNameArray.size() <= 0)
		{
			//first card without any name
			for(CardModel c : aCards)
			{
				if(!cardIDList.contains(c.mID) && !StringUtil.isValid(c.mFirstName) && !StringUtil.isValid(c.mLastName))
				{
					cardIDList.add(c.mID);
					
					break;
				}
			}
		}
		else
		{
			for(WCXFModel.WCCardName n : record.mNameArray)
			{
				// Each incoming name claims the first unclaimed card with the same first and last
				// name. cardIDList stops one card from being claimed by two names.
				firstName = StringUtil.filterNull(n.mFirst);
				lastName = StringUtil.filterNull(n.mLast);
				
				for(CardModel c : aCards)
				{
					if(!cardIDList.contains(c.mID))
					{
						// The comparison is exact and case-sensitive against the card's stored
						// name strings.
						if(firstName.equals(c.mFirstName) && lastName.equals(c.mLastName))
						{
							cardIDList.add(c.mID);
							
							break;
						}
					}
				}
			}
		}
		
		if(cardIDList.size() != 0)
		{
			CardModel card = null;
			
			for(String cardID : cardIDList)
			{
				// Reloads each candidate from the database, because the contact checks below read
				// its normalized field lists.
				card = DBManager.mCard.queryCompletedCard(aContext, cardID);
				
				cards.add(card);
			}
			
			// Work emails are checked first, then home emails, then other emails, then company
			// names. A later group runs only while the result is still NONE.
			if(record.mEmail.mWorkArray.size() > 0)
			{
				for(CardModel c : cards)
				{
					//email fields
					cardFields = c.mNormalizedFields.get(2);
					
					for(CardFieldModel f : cardFields)
					{
						if(f.mValue != null && f.mValue.length() > 0)
						{
							for(String e : record.mEmail.mWorkArray)
							{
								// The break leaves only the innermost loop, so the scan goes on
								// over other fields and cards. The last matching field therefore
								// sets the result.
								if(e != null && e.equalsIgnoreCase(f.mValue))
								{
									result = compareModifiedTime(c.mModifiedTime, record.mModifiedTime.getDateString());
									break;
								}
							}
						}
					}
				}
			}
			
			if(result == DUPLICATE_STATUS.NONE && record.mEmail.mHomeArray.size() > 0)
			{
				for(CardModel c : cards)
				{
					cardFields = c.mNormalizedFields.get(2);
					
					for(CardFieldModel f : cardFields)
					{
						if(f.mValue != null && f.mValue.length() > 0)
						{
							for(String e : record.mEmail.mHomeArray)
							{
								if(e != null && e.equalsIgnoreCase(f.mValue))
								{
									result = compareModifiedTime(c.mModifiedTime, record.mModifiedTime.getDateString());
									break;
								}
							}
						}
					}
				}
			}
			
			if(result == DUPLICATE_STATUS.NONE && record.mEmail.mOtherArray.size() > 0)
			{
				for(CardModel c : cards)
				{
					cardFields = c.mNormalizedFields.get(2);
					
					for(CardFieldModel f : cardFields)
					{
						if(f.mValue != null && f.mValue.length() > 0)
						{
							for(String e : record.mEmail.mOtherArray)
							{
								if(e != null && e.equalsIgnoreCase(f.mValue))
								{
									result = compareModifiedTime(c.mModifiedTime, record.mModifiedTime.getDateString());
									break;
								}
							}
						}
					}
				}
			}
			
			if(result == DUPLICATE_STATUS.NONE && record.mCompanyArray.size() > 0)
			{
				for(CardModel c : cards)
				{
					//company fields
					cardFields = c.mNormalizedFields.get(3);
					
					for(CardFieldModel f : cardFields)
					{
						if(f.mValue != null && f.mValue.length() > 0)
						{
							for(WCXFModel.WCCardCompany e : record.mCompanyArray)
							{
								// Company names match without regard to case. Companies without a
								// name are skipped.
								if(e.mName != null && e.mName.equalsIgnoreCase(f.mValue))
								{
									result = compareModifiedTime(c.mModifiedTime, record.mModifiedTime.getDateString());
									break;
								}
							}
						}
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Normalizes both timestamps as above and maps the compare result to SAME (equal), REPLACE
	 * (old earlier than new) or CANCEL (old later than new).
	 */
	private static int compareModifiedTime(String aOldDate, String aNewDate)
	{
		String 
			oldDate = aOldDate,
			newDate = aNewDate;
		int r = 0;
		
		if(oldDate != null)
		{
			oldDate = oldDate.replace("T", " ").replace("Z", "");
		}
		
		if(newDate != null)
		{
			newDate = newDate.replace("T", " ").replace("Z", "");
		}
		
		// Both dates must be non-null at this point; the null checks above only guard the
		// normalization.
		r = oldDate.compareToIgnoreCase(newDate);
		
		if(r == 0)
		{
			return DUPLICATE_STATUS.DUPLICATE_SAME;
		}
		else if(r < 0)
		{
			return DUPLICATE_STATUS.DUPLICATE_REPLACE;
		}
		else 
		{
			return DUPLICATE_STATUS.DUPLICATE_CANCEL; 
		}
	}
	
	/**
	 * Returns the distinct CardIDs whose name rows (FieldType 1) have a first name (Data2) and
	 * last name (Data4) equal to the given values. A row whose column is NULL also matches that
	 * part.
	 */
	private static ArrayList<String> queryCardIDbyName(String aFirst, String aLast)
	{
		ArrayList<String> result = new ArrayList<String>();
		Cursor cursor = null;
		String 
			sqlFirst = null,
			sqlLast = null,
			sql = null,
			cardID = null;
		
		//escape single quotes for the SQL literals
		sqlFirst = aFirst != null ? aFirst.replace("'", "''") : aFirst;
		sqlLast = aLast != null ? aLast.replace("'", "''") : aLast;
		
		// DISTINCT is needed because one card can hold several name rows that all match.
		sql = "SELECT DISTINCT CardID FROM WCCardField WHERE (Data2='" + sqlFirst + "' OR Data2 IS NULL) AND (Data4='" + sqlLast + "' OR Data4 IS NULL) AND FieldType='1'";
		cursor = mSQL.rawQuery(sql, null);
		
		if(cursor != null)
		{
			while(cursor.moveToNext())
			{
				cardID = cursor.getString(cursor.getColumnIndex("CardID"));
				
				if(cardID != null && cardID.length() > 0)
				{
					result.add(cardID);
				}
			}
			
			cursor.close();
			cursor = null;
		}
		
		return result;
	}
	
	/**
	 * Writes a parsed record as a new card: one WCCard row per group in aGroups, then
	 * user-defined, name, address, company, department, position, phone, URL, email, IM, business
	 * number, note, date, sex and hidden-field rows. It returns false if a WCCard, user-defined,
	 * name, company, department or position insert fails, or if an exception is thrown. No
	 * transaction is opened here, so rows written before a failure are not removed by this method.
	 */
	public static boolean saveWCXFModel(Context aContext, WCXFModel aWCXFModel, ArrayList<GroupModel> aGroups)
	{
		boolean result = true;
		
		int MAX_FIELDID = 0;
		int FIELD_ORDER = 0;
		String 
			card_id = null,
			card_id_part = null,
			encoded_id = null;
		long row_id = 0;
		WCXFModel.WCCardRecord record = null;
		ArrayList<String> string_list = null;
		ArrayList<WCXFModel.WCXFDate> date_list = null;
		ContentValues args = null;
		
		int language = 0;
		String PPID = "";
		String buyAccount = null;
		byte[] cpn_data_path = null;
		byte[] cpn_data_encoding_id = null;
		boolean isFavoriteGroup = false;
		boolean isBusinessCardGroup = false;
		
		// These values are handed to every insert helper. buyAccount must be non-null, because its
		// bytes are taken here.
		language = VersionManager.getLiteLanguage(aContext);
		buyAccount = VersionManager.getBuyAccount(aContext);
		cpn_data_path = FileManager.PRIVATE_ROOT_PATH.getBytes();
		cpn_data_encoding_id = buyAccount.getBytes();
		
		try
		{
			record = aWCXFModel.mWCCardRecord;
			
			//only the first PP account is used
			if(record.mPPAccountArray.size() > 0)
			{
				for(String pp_account : record.mPPAccountArray)
				{
					PPID = pp_account;
					
					// The chosen PP account is also passed to MySetting.updateData under key 102,
					// and later goes into the hidden field as PPID.
					MySetting.updateData(102, pp_account);
					
					break;
				}
			}
			
			card_id_part = new StringBuilder(record.mUniqueID.trim()).toString();			
			char[] cardID = new char[22];
			
			// EncodeID fills a 22-char buffer from the trimmed unique ID. encoded_id is passed to
			// the helpers, while the rows themselves use card_id.
			JNISDK_LITE.EncodeID(card_id_part.toCharArray(), card_id_part.length(), cardID);
			
			encoded_id = String.valueOf(cardID);
			
			// card_id is the trimmed unique ID itself, and every row written below is keyed by it.
			card_id = new StringBuilder(card_id_part).toString();
			
			//insert to WCCard
			for(GroupModel group : aGroups)
			{
				// Each group gets a fresh ContentValues, so all WCCard rows for this card carry
				// the same display columns and differ only in GroupID. An empty aGroups writes no
				// WCCard row, but the field rows below are still inserted.
				args = new ContentValues();
				
				args.put("GroupID", group.mID);
				
				//2: favorites, 3: business card group
				if(group.mID == 2)
				{
					DBManager.mCard.insertFavoritePrefIfNotExist(card_id);
					
					isFavoriteGroup = true;
				}
				else if(group.mID == 3)
				{
					isBusinessCardGroup = true;
				}
				
				// Only the first name entry feeds the display and section-title columns. Any
				// further names appear only as name field rows.
				if(record.mNameArray.size() > 0)
				{
					try
					{
						String firstName = record.mNameArray.get(0).mFirst;
						String lastNAme = record.mNameArray.get(0).mLast;
						String middleName = record.mNameArray.get(0).mMiddle;
						String displayName = record.mNameArray.get(0).mFull;
						
						// The display first name combines the first and middle names. The
						// empty-string form of it is stored.
						firstName = CardModelManager.getCombinedFirstName(firstName, middleName);
						
						String filteredFirstName = StringUtil.filterNull(firstName);
						
						char[] sections = new char[filteredFirstName.length() + 1];
						
						String lastSection = null; 
						String firstSection = null;
						
						args.put("FirstName", filteredFirstName);
						args.put("LastName", StringUtil.filterNull(lastNAme));
						args.put("DisplayName", StringUtil.filterNull(displayName));
						
						// A CJK first name uses the initial of the phonetic middle name, or
						// failing that of the phonetic first name, as the section hint. A non-CJK
						// name uses only the phonetic first name.
						if(CardModelManager.isCJKString(firstName))
						{
							if(firstName != null && firstName.length() > 0)
							{
								char code = '\uffff';
								
								if(record.mNameArray.get(0).mPhoneticMiddle != null && record.mNameArray.get(0).mPhoneticMiddle.length() > 0)
								{
									code = record.mNameArray.get(0).mPhoneticMiddle.charAt(0);
								}
								else if(record.mNameArray.get(0).mPhoneticFirst != null && record.mNameArray.get(0).mPhoneticFirst.length() > 0)
								{
									code = record.mNameArray.get(0).mPhoneticFirst.charAt(0);
								}
								
								firstSection = CardModelManager.getPhoneticSection(aContext, firstName.toCharArray(), code); 
							}
							else
							{
								sections = new char[1];
								sections[0] = '\uffff';
								
								firstSection = CardModelManager.getPhoneticSection(aContext, sections, '\uffff');
							}
						}
						else
						{
							// This branch looks at the raw mFirst rather than the combined first
							// name computed above.
							if((record.mNameArray.get(0).mFirst != null) && (record.mNameArray.get(0).mFirst.length() > 0))
							{
								char code = '\uffff';
								
								if(record.mNameArray.get(0).mPhoneticFirst != null && record.mNameArray.get(0).mPhoneticFirst.length() > 0)
								{
									code = record.mNameArray.get(0).mPhoneticFirst.charAt(0);
								}
								
								firstSection = CardModelManager.getPhoneticSection(aContext, record.mNameArray.get(0).mFirst.toCharArray(), code); 
							}
							else
							{
								sections = new char[1];
								sections[0] = '\uffff';
								
								firstSection = CardModelManager.getPhoneticSection(aContext, sections, '\uffff');
							}
						}
						
						args.put("FirstNameSectionTitle", firstSection);
						
						// The last-name section title follows the same rule, using the initial of
						// the phonetic last name as its hint.
						if((record.mNameArray.get(0).mLast != null) && (record.mNameArray.get(0).mLast.length() > 0))
						{
							char code = '\uffff';
							
							if(record.mNameArray.get(0).mPhoneticLast != null && record.mNameArray.get(0).mPhoneticLast.length() > 0)
							{
								code = record.mNameArray.get(0).mPhoneticLast.charAt(0);
							}
							
							lastSection = CardModelManager.getPhoneticSection(aContext, record.mNameArray.get(0).mLast.toCharArray(), code); 
						}
						else
						{
							sections = new char[1];
							sections[0] = '\uffff';
							
							lastSection = CardModelManager.getPhoneticSection(aContext, sections, '\uffff');
						}
						
						args.put("LastNameSectionTitle", lastSection);
					}
					catch(Exception e)
					{
						// A break here leaves the group loop with result false, so none of the
						// field rows below are written.
						e.printStackTrace();
						
						result = false;
						
						break;
					}
				}				
				
				if(record.mCompanyArray.size() > 0)
				{
					try
					{
						String companyName = record.mCompanyArray.get(0).mName;
					
						String companyPinYin = record.mCompanyArray.get(0).mPhonetic;
						String companySection = null;
						
						// An empty company name still gets a section title from the placeholder
						// character, but no DisplayCompany value.
						if(companyName != null && companyName.length() > 0)
						{
							args.put("DisplayCompany", StringUtil.filterNull(companyName));
							
							char code = '\uffff';
							
							if(companyPinYin != null && companyPinYin.length() > 0)
							{
								code = companyPinYin.charAt(0);
							}
							
							companySection = CardModelManager.getPhoneticSection(aContext, companyName.toCharArray(), code);
						}
						else
						{
							char[] sections = new char[1];
							sections[0] = '\uffff';
							
							companySection = CardModelManager.getPhoneticSection(aContext, sections, '\uffff');
						}
						
						args.put("CompanySectionTitle", companySection);
					}
					catch(Exception e)
					{
						e.printStackTrace();
						
						result = false;
						
						break;
					}
				}
			
				if(record.mPositionArray.size() > 0)
				{
					try
					{
						String jobTitle = record.mPositionArray.get(0);
						
						args.put("DisplayJobTitle", jobTitle);					
					}
					catch(Exception e)
					{
						e.printStackTrace();
						
						result = false;
						
						break;
					}
				}
				
				//address, only the first work address is displayed
				String addressString = null;
				WCXFModel.WCCardAddressDetail addressData = null;
				
				if(record.mAddress.mWorkArray.size() > 0)
				{
					try
					{
						addressData = record.mAddress.mWorkArray.get(0);
					}
					catch(Exception e)
					{
						e.printStackTrace();
						
						result = false;
						
						break;
					}
				}
				
				// addressData stays null when the record has no work address, so the address
				// display columns are left unset.
				if(addressData != null)
				{
					addressString = CardModelManager.getMapSearchableAddress(addressData.mStreet, addressData.mCity, addressData.mState, addressData.mZIP, addressData.mCountryCode);
					
					if(addressString != null && addressString.length() > 0)
					{
						// The country code goes into Reserved2, while the GPS and Reserved1
						// columns are set to empty strings.
						args.put("DisplayAddress", StringUtil.filterNull(addressString));
						args.put("Reserved2", addressData.mCountryCode);
						args.put("DisplayGPS", "");
						args.put("Reserved1", "");
					}
				}
				
				//fall back to the current time when the record has no valid times
				String currentTime = DateTimeUtil.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss'Z'");
				
				String createTime = record.mCreateTime.getDateString();
				String modifiedTime = record.mModifiedTime.getDateString();
				String recogTime = record.mRecognizedTime.getDateString();
				
				// A missing create time replaces all three times with the current time. Otherwise
				// only each missing time falls back on its own.
				if(!StringUtil.isValid(createTime))
				{
					createTime = currentTime;
					modifiedTime = currentTime;
					recogTime = currentTime;
				}
				
				if(!StringUtil.isValid(modifiedTime)) modifiedTime = currentTime;
				if(!StringUtil.isValid(recogTime)) recogTime = currentTime;
				
				args.put("CardID", card_id);
				args.put("CreateTime", createTime);
				args.put("ModifiedTime", modifiedTime);
				args.put("RecognizedTime", recogTime);
				args.put("FrontRecogLang", record.mFrontRecogLang);
				args.put("RearRecogLang", record.mBackRecogLang);
				
				// insert returns -1 on failure, which stops the loop and skips all field rows.
				row_id = mSQL.insert("WCCard", null, args);
				
				if(row_id == -1)
				{
					result = false;
					
					break;
				}
			}
			
			String fieldValues = null;
			int fieldOrder = 0;
			
			if(result) 
			{
				//split into WCCardField
				MAX_FIELDID = DBManager.mCard.getMaxFieldID() + 1;
				
				// One ContentValues is reused and cleared for every field row. MAX_FIELDID
				// continues across the user-defined and name rows, one ID per row.
				args = new ContentValues();
				
				// User-defined rows are numbered in FieldOrder starting at 1, unlike the other
				// field groups, which start at 0.
				fieldOrder = 1;
				
				for(WCXFModel.WCCardUserDefine define : record.mUserDefineArray)
				{
					// The cleaned content is written back into the model as well as stored in the
					// row.
					define.mContent = StringUtil.filterNull(define.mContent);
					
					//user define
					args.clear();
					
					args.put("CardID", card_id);
					args.put("FieldID", MAX_FIELDID++);
					args.put("FieldSource", 0);												
					args.put("FieldType", 101);					
					args.put("FieldOrder", fieldOrder++);
					args.put("FieldValue", define.mContent);
					args.put("Data1", define.mLabel);
					
					row_id = mSQL.insert("WCCardField", null, args);
					
					if(row_id == -1)
					{
						result = false;
						
						break;
					}
				}
			}
			
			if(result)
			{
				// Name rows start FieldOrder at 0. The same index picks the matching nickname.
				fieldOrder = 0;
				
				//name
				for(WCXFModel.WCCardName n : record.mNameArray)
				{
					args.clear();
					
					args.put("CardID", card_id);
					args.put("FieldID", MAX_FIELDID++);
					args.put("FieldSource", 0);												
					args.put("FieldType", 1);
					
					args.put("ValueType", 4);
					
					args.put("FieldOrder", fieldOrder);
					
					// FieldValue holds the name combined two ways, joined by "|". The second form
					// is appended only when the first is non-empty.
					fieldValues = CardModelManager.getCombinedFullName(aContext, n.mFirst, n.mMiddle, n.mLast, 0);
					
					if(fieldValues != null && fieldValues.length() > 0)
					{
						fieldValues += "|";
						
						fieldValues += CardModelManager.getCombinedFullName(aContext, n.mFirst, n.mMiddle, n.mLast, 1);
					}

					args.put("FieldValue", StringUtil.filterNull(fieldValues));
					args.put("Data1", n.mPrefix);
					args.put("Data2", n.mFirst);
					args.put("Data3", n.mMiddle);
					args.put("Data4", n.mLast);
					args.put("Data5", n.mSuffix);
					args.put("Data6", n.mPhoneticFirst);
					args.put("Data7", n.mPhoneticMiddle);
					args.put("Data8", n.mPhoneticLast);
					
					if(record.mNickNameArray.size() > 0)
					{
						// Nicknames pair with names by position. With two names and one nickname,
						// only the first name row gets Data9.
						if(fieldOrder < record.mNickNameArray.size())
						{
							args.put("Data9", record.mNickNameArray.get(fieldOrder));
						}
					}
					
					args.put("Data10", n.mFull);
					args.put("Data11", n.mPhoneticFull);
					
					row_id = mSQL.insert("WCCardField", null, args);
					
					if(row_id == -1)
					{
						result = false;
						
						break;
					}
					
					fieldOrder++;
				}				
			}
			
			if(result)
			{
				//addresses: work 301, home 302, other 303
				MAX_FIELDID = DBManager.mCard.getMaxFieldID() + 1;
				// Each address call starts from a fresh maximum, because the helper only advances
				// its own copy of the ID. The helpers' return values do not change result.
				insertAddress(aContext, cpn_data_path, cpn_data_encoding_id, language, encoded_id, card_id, record.mAddress.mWorkArray, 301, MAX_FIELDID);
				
				MAX_FIELDID = DBManager.mCard.getMaxFieldID() + 1;
				insertAddress(aContext, cpn_data_path, cpn_data_encoding_id, language, encoded_id, card_id, record.mAddress.mHomeArray, 302, MAX_FIELDID);
				
				MAX_FIELDID = DBManager.mCard.getMaxFieldID() + 1;
				insertAddress(aContext, cpn_data_path, cpn_data_encoding_id, language, encoded_id, card_id, record.mAddress.mOtherArray, 303, MAX_FIELDID);
				// Company, department and position rows then share this one running counter.
				MAX_FIELDID = DBManager.mCard.getMaxFieldID() + 1;
				
				FIELD_ORDER = 0;
				//company
				for(WCXFModel.WCCardCompany c : record.mCompanyArray)
				{
					args.clear();
					
					args.put("CardID", card_id);
					args.put("FieldID", MAX_FIELDID++);
					args.put("FieldSource", 0);												
					args.put("FieldType", 2);					
					args.put("FieldSubtype", 0);
					args.put("ValueType", 4);
					args.put("FieldOrder", FIELD_ORDER); //ordering
					if(c.mName != null && c.mName.length() > 0)
					{
						c.mName = StringUtil.filterNull(c.mName);
					}
					args.put("FieldValue", c.mName);
					args.put("Data1", c.mPhonetic);
					
					// Data11 is the card ID with the row's order appended; for card "ABC", the
					// second company gets "ABC1".
					args.put("Data11", card_id + FIELD_ORDER);
					
					row_id = mSQL.insert("WCCardField", null, args);
					
					if(row_id == -1)
					{
						result = false;
						
						break;
					}
					
					FIELD_ORDER++;
				}
			}
			
			if(result)
			{
				FIELD_ORDER = 0;
				//department
				for(String s : record.mDepartmentArray)
				{
					args.clear();
					
					args.put("CardID", card_id);
					args.put("FieldID", MAX_FIELDID++);
					args.put("FieldSource", 0);												
					args.put("FieldType", 4);					
					args.put("FieldSubtype", 0);
					// Department and position rows use ValueType 1, while company rows use 4.
					args.put("ValueType", 1);
					args.put("FieldOrder", FIELD_ORDER); //ordering
					if(s != null && s.length() > 0)
					{
						s = StringUtil.filterNull(s);
					}
					args.put("FieldValue", s); //department	
					
					args.put("Data11", card_id + FIELD_ORDER);
					
					row_id = mSQL.insert("WCCardField", null, args);
					
					if(row_id == -1)
					{
						result = false;
						
						break;
					}
					
					FIELD_ORDER++;
				}				
			}
						
			if(result)
			{	
				FIELD_ORDER = 0;
				//position
				for(String s : record.mPositionArray)
				{
					args.clear();
					
					args.put("CardID", card_id);
					args.put("FieldID", MAX_FIELDID++);
					args.put("FieldSource", 0);												
					args.put("FieldType", 5);					
					args.put("FieldSubtype", 0);
					args.put("ValueType", 1);
					args.put("FieldOrder", FIELD_ORDER); //ordering
					
					if(s != null && s.length() > 0)
					{
						s = StringUtil.filterNull(s);
					}
					
					args.put("FieldValue", s);

					args.put("Data11", card_id + FIELD_ORDER);
					
					row_id = mSQL.insert("WCCardField", null, args);
					
					if(row_id == -1)
					{
						result = false;
						
						break;
					}
					
					FIELD_ORDER++;
				}				
			}
			
			if(result)
			{
				//phones
				insertPhone(aContext, cpn_data_path, cpn_data_encoding_id, language, encoded_id, card_id, record.mPhone.mWorkArray, 601, DBManager.mCard.getMaxFieldID() + 1);
				// Every phone call re-reads the maximum field ID, because the previous call
				// advanced the IDs only inside the helper. The subtype picks the phone kind shown
				// by the array passed.
				insertPhone(aContext, cpn_data_path, cpn_data_encoding_id, language, encoded_id, card_id, record.mPhone.mHomeArray, 602, DBManager.mCard.getMaxFieldID() + 1);
				insertPhone(aContext, cpn_data_path, cpn_data_encoding_id, language, encoded_id, card_id, record.mPhone.mWorkFaxArray, 607, DBManager.mCard.getMaxFieldID() + 1);
				insertPhone(aContext, cpn_data_path, cpn_data_encoding_id, language, encoded_id, card_id, record.mPhone.mHomeFaxArray, 608, DBManager.mCard.getMaxFieldID() + 1);
				insertPhone(aContext, cpn_data_path, cpn_data_encoding_id, language, encoded_id, card_id, record.mPhone.mOtherArray, 609, DBManager.mCard.getMaxFieldID() + 1);
				insertPhone(aContext, cpn_data_path, cpn_data_encoding_id, language, encoded_id, card_id, record.mPhone.mIPhoneArray, 605, DBManager.mCard.getMaxFieldID() + 1);
				insertPhone(aContext, cpn_data_path, cpn_data_encoding_id, language, encoded_id, card_id, record.mPhone.mMobileArray, 603, DBManager.mCard.getMaxFieldID() + 1);
				insertPhone(aContext, cpn_data_path, cpn_data_encoding_id, language, encoded_id, card_id, record.mPhone.mMainArray, 604, DBManager.mCard.getMaxFieldID() + 1);
				insertPhone(aContext, cpn_data_path, cpn_data_encoding_id, language, encoded_id, card_id, record.mPhone.mGoogleVoiceArray, 611, DBManager.mCard.getMaxFieldID() + 1);
				insertPhone(aContext, cpn_data_path, cpn_data_encoding_id, language, encoded_id, card_id, record.mPhone.mPagerArray, 606, DBManager.mCard.getMaxFieldID() + 1);
			}
			
			if(result)
			{
				//urls
				insertGeneral(aContext, cpn_data_path, cpn_data_encoding_id, language, encoded_id, card_id, record.mURL.mHomeArray, 8, 803, DBManager.mCard.getMaxFieldID() + 1);
				// URL rows are FieldType 8 and email rows are FieldType 7; the subtype tells the
				// kind apart.
				insertGeneral(aContext, cpn_data_path, cpn_data_encoding_id, language, encoded_id, card_id, record.mURL.mWorkArray, 8, 802, DBManager.mCard.getMaxFieldID() + 1);
				insertGeneral(aContext, cpn_data_path, cpn_data_encoding_id, language, encoded_id, card_id, record.mURL.mHomePageArray, 8, 801, DBManager.mCard.getMaxFieldID() + 1);
				insertGeneral(aContext, cpn_data_path, cpn_data_encoding_id, language, encoded_id, card_id, record.mURL.mBlogArray, 8, 809, DBManager.mCard.getMaxFieldID() + 1);
				insertGeneral(aContext, cpn_data_path, cpn_data_encoding_id, language, encoded_id, card_id, record.mURL.mProfileArray, 8, 810, DBManager.mCard.getMaxFieldID() + 1);
				insertGeneral(aContext, cpn_data_path, cpn_data_encoding_id, language, encoded_id, card_id, record.mURL.mOtherArray, 8, 804, DBManager.mCard.getMaxFieldID() + 1);
				
				//emails
				insertGeneral(aContext, cpn_data_path, cpn_data_encoding_id, language, encoded_id, card_id, record.mEmail.mHomeArray, 7, 702, DBManager.mCard.getMaxFieldID() + 1);
				insertGeneral(aContext, cpn_data_path, cpn_data_encoding_id, language, encoded_id, card_id, record.mEmail.mWorkArray, 7, 701, DBManager.mCard.getMaxFieldID() + 1);
				insertGeneral(aContext, cpn_data_path, cpn_data_encoding_id, language, encoded_id, card_id, record.mEmail.mOtherArray, 7, 703, DBManager.mCard.getMaxFieldID() + 1);
				
				//ims
				insertGeneral(aContext, cpn_data_path, cpn_data_encoding_id, language, encoded_id, card_id, record.mIM.mWork.mAIMArray, 9, 908, DBManager.mCard.getMaxFieldID() + 1);
				// IM rows are FieldType 9. Skype numbers go in with the work IM accounts under
				// subtype 901.
				insertGeneral(aContext, cpn_data_path, cpn_data_encoding_id, language, encoded_id, card_id, record.mIM.mWork.mGoogleTalkArray, 9, 907, DBManager.mCard.getMaxFieldID() + 1);
				insertGeneral(aContext, cpn_data_path, cpn_data_encoding_id, language, encoded_id, card_id, record.mIM.mWork.mICQArray, 9, 904, DBManager.mCard.getMaxFieldID() + 1);
				insertGeneral(aContext, cpn_data_path, cpn_data_encoding_id, language, encoded_id, card_id, record.mIM.mWork.mJabberArray, 9, 906, DBManager.mCard.getMaxFieldID() + 1);
				insertGeneral(aContext, cpn_data_path, cpn_data_encoding_id, language, encoded_id, card_id, record.mIM.mWork.mMSNArray, 9, 902, DBManager.mCard.getMaxFieldID() + 1);
				insertGeneral(aContext, cpn_data_path, cpn_data_encoding_id, language, encoded_id, card_id, record.mIM.mWork.mQQArray, 9, 905, DBManager.mCard.getMaxFieldID() + 1);
				insertGeneral(aContext, cpn_data_path, cpn_data_encoding_id, language, encoded_id, card_id, record.mIM.mWork.mYahooMessengerArray, 9, 903, DBManager.mCard.getMaxFieldID() + 1);
				insertGeneral(aContext, cpn_data_path, cpn_data_encoding_id, language, encoded_id, card_id, record.mSkypeArray, 9, 901, DBManager.mCard.getMaxFieldID() + 1);
				
				//business number
				insertGeneral(aContext, cpn_data_path, cpn_data_encoding_id, language, encoded_id, card_id, record.mUnifiedBusinessNumberArray, 14, 0, DBManager.mCard.getMaxFieldID() + 1);
				
				//note
				if(record.mNote != null && record.mNote.length() > 0)
				{
					string_list = new ArrayList<String>();
					
					string_list.add(record.mNote);					
					
					// The note becomes a single FieldType 11 row, built through a one-item list so
					// the general helper can store it.
					insertGeneral(aContext, cpn_data_path, cpn_data_encoding_id, language, encoded_id, card_id, string_list, 11, 0, DBManager.mCard.getMaxFieldID() + 1);
				}
			}
			
			if(result)
			{
				//dates
				insertDate(card_id, record.mDate.mAnniversaryArray, 10, 1002, DBManager.mCard.getMaxFieldID() + 1);
				insertDate(card_id, record.mDate.mOtherArray, 10, 1003, DBManager.mCard.getMaxFieldID() + 1);
				
				//insert birthday
				if(record.mBirthday != null && record.mBirthday.mMonth > 0)
				{
					// A birthday is stored only when its month is above 0.
					date_list = new ArrayList<WCXFModel.WCXFDate>();
					
					date_list.add(record.mBirthday);
					
					insertDate(card_id, date_list, 10, 1001, DBManager.mCard.getMaxFieldID() + 1);
				}
				
				//sex
				insertSex(card_id, record.mSex, DBManager.mCard.getMaxFieldID() + 1);
			}
			
			if(result)
			{
				//hidden field
				String data = null;
				
				// The group flags and the PP account chosen earlier are packed into one string for
				// the hidden field.
				data = combinedHideField(aWCXFModel, isFavoriteGroup, isBusinessCardGroup, PPID);
				
				insertHideField(aContext, cpn_data_path, cpn_data_encoding_id, language, encoded_id, card_id, data, DBManager.mCard.getMaxFieldID() + 1);
			}
		}
		catch(Exception e)
		{
			// Any exception, such as a null list inside the record, ends the import with false.
			// Rows already inserted stay in place.
			e.printStackTrace();
			
			result = false;
		}
		
		return result;
	}
	
	//return id
	private static long insertAddress(
			Context aContext, 
			byte[] aPath, 
			byte[] aUniqueID, 
			int aLanguageCode, 
			String aEncodedID,
			String aCardID,
			ArrayList<WCXFModel.WCCardAddressDetail> aAddressDetails,
			int aFieldSubType,
			int aFieldID)
	{
		// Writes one FieldType 3 row per address, with consecutive field IDs from aFieldID and
		// FieldOrder from 0. It returns the row ID of the last insert, or -1 if the list is empty
		// or an insert fails, which stops the loop.
		long result = -1L;
		int l = 0;
		ContentValues args = new ContentValues();
		String fieldValues = null;
		
		for(WCXFModel.WCCardAddressDetail ad : aAddressDetails)
		{
			args.clear();
			
			args.put("CardID", aCardID);
			args.put("FieldID", aFieldID++);
			args.put("FieldSource", 0);												
			args.put("FieldType", 3);					
			args.put("FieldSubtype", aFieldSubType);
			args.put("ValueType", 4);
			args.put("FieldOrder", l); //ordering
			
			fieldValues = AddressUtil.getFullAddress(ad.mStreet, ad.mCity, ad.mState, ad.mZIP, ad.mCountry, ad.mCountryCode, ad.mFormat, -1, (short)1033, true);
			
			// FieldValue is set only when the formatted full address is non-empty. The separate
			// parts are stored in Data1 to Data8 either way.
			if(fieldValues != null && fieldValues.length() > 0)
			{
				fieldValues = StringUtil.filterNull(fieldValues);
				
				args.put("FieldValue", fieldValues);
			}
			
			args.put("Data1", ad.mStreet);
			args.put("Data2", ad.mCity);
			args.put("Data3", ad.mState);
			args.put("Data4", ad.mZIP);
			args.put("Data5", ad.mCountry);
			args.put("Data6", ad.mCountryCode);
			
			args.put("Data7", ad.mGPS);
			args.put("Data8", ad.mFormat);
			
			result =  mSQL.insert("WCCardField", null, args);
			
			if(result == -1)
			{
				break;
			}
			
			l++;
		}
		
		return result;
	}
	
	private static long insertPhone(
			Context aContext, 
			byte[] aPath, 
			byte[] aUniqueID, 
			int aLanguageCode, 
			String aEncodedID,
			String aCardID,
			ArrayList<String> aPhones,
			int aFieldSubType,
			int aFieldID)
	{
		// Writes one FieldType 6 row per phone number, using the same ID, order and return rules
		// as insertAddress.
		long result = -1L;
		int l = 0;
		ContentValues args = new ContentValues();
		String fieldValues = null;
		
		String str = null;
		char[] phone = null;
		char[] extension = null;
		
		for(String s : aPhones)
		{
			args.clear();
			
			fieldValues = StringUtil.filterNull(s);
			
			args.put("CardID", aCardID);
			args.put("FieldID", aFieldID++);
			args.put("FieldSource", 0);
			args.put("FieldType", 6);					
			args.put("FieldSubtype", aFieldSubType);
			args.put("ValueType", 1);
			args.put("FieldOrder", l); //ordering
			
			switch(aFieldSubType)
			{
				//work, home, work fax, home fax and other numbers keep their extension after a comma
				case 601:
				case 602:
				case 607:
				case 608:
				case 609:
					
					// Both buffers hold the whole number plus one char, so CutExtension can write
					// either part in full.
					phone = new char[fieldValues.length() + 1];
					extension = new char[fieldValues.length() + 1];
					
					JNISDK_CPN.CutExtension(fieldValues.toCharArray(), phone, extension);
					
					// String.valueOf keeps the whole buffer. trim() removes the unused '\0' chars
					// left at its end, together with surrounding spaces.
					str = String.valueOf(phone).trim();					
					fieldValues = String.valueOf(extension).trim();
					
					if(fieldValues != null && fieldValues.length() > 0)
					{
						// If CutExtension left "12345" in phone and "9" in extension, the stored
						// value is "12345,9". With no extension, it is just "12345".
						str += "," + fieldValues;
					}
					
					args.put("FieldValue", str);
					
					break;
					
				default:
					
					args.put("FieldValue", fieldValues);					
			}
	
			result =  mSQL.insert("WCCardField", null, args);
			
			if(result == -1)
			{
				break;
			}
			
			l++;
		}
		
		return result;
	}
	
	private static long insertGeneral(
			Context aContext, 
			byte[] aPath, 
			byte[] aUniqueID, 
			int aLanguageCode, 
			String aEncodedID,
			String aCardID,
			ArrayList<String> aArrays,
			int aFieldType,
			int aFieldSubType,
			int aFieldID)
	{
		// Writes one row per string with the given type and subtype and ValueType 1. IDs, order
		// and the return value follow the same rules as the other helpers.
		long result = -1L;
		int l = 0;
		ContentValues args = new ContentValues();
		
		for(String s : aArrays)
		{
			args.clear();
			
			args.put("CardID", aCardID);
			args.put("FieldID", aFieldID++);
			args.put("FieldSource", 0);												
			args.put("FieldType", aFieldType);					
			args.put("FieldSubtype", aFieldSubType);
			args.put("ValueType", 1);
			args.put("FieldOrder", l); //ordering
			args.put("FieldValue", StringUtil.filterNull(s));
			
			result =  mSQL.insert("WCCardField", null, args);
			
			if(result == -1)
			{
				break;
			}
			
			l++;
		}
		
		return result;
	}
	
	private static long insertDate(
			String cardID,
			ArrayList<WCXFModel.WCXFDate> dates, 
			int aType, 
			int aSubType, 
			int aID)
	{
		// Writes one ValueType 3 row per date, storing the date's getDateString() as FieldValue.
		// It returns the last row ID, or -1 when the list is empty or an insert fails.
		long result = -1L;
		ContentValues values = new ContentValues();
		int l = 0;
		
		String tmp = null;
		WCXFModel.WCXFDate date = null;
		
		//birthday 1001, anniversary 1002, other 1003
		for(WCXFModel.WCXFDate d : dates)
		{
			date = d;
			
			values.clear();
			
			values.put("CardID", cardID);
			values.put("FieldID", aID++);
			values.put("FieldSource", 0);												
			values.put("FieldType", aType);					
			values.put("FieldSubtype", aSubType);
			values.put("ValueType", 3);
			values.put("FieldOrder", l); //ordering
			
			tmp = date.getDateString();
			
			values.put("FieldValue", tmp);
			
			result =  mSQL.insert("WCCardField", null, values);
			
			if(result == -1)
			{
				break;
			}
			
			l++;
		}
		
		return result;
	}
	
	//sex.. not multiple
	private static long insertSex(
			String cardID,
			String sex,
			int fieldID)
	{
		// sex must be non-null. Only the two recognised strings insert a row; any other value
		// writes nothing and returns -1.
		long result = -1L;
		ContentValues values = new ContentValues();
		
		values.put("CardID", cardID);
		values.put("FieldID", fieldID);
		values.put("FieldSource", 0);												
		values.put("FieldType", 12);					
		values.put("ValueType", 1);
		
		//female 1 male 0
		if(sex.equalsIgnoreCase("vWCXF_SEX_Male"))
		{
			values.put("FieldValue", "0");
			
			result = mSQL.insert("WCCardField", null, values);
		}
		else if(sex.equalsIgnoreCase("vWCXF_SEX_Female"))
		{
			values.put("FieldValue", "1");
			
			result = mSQL.insert("WCCardField", null, values);
		}
		
		return result;
	}
		
	/**
	 * Builds the hidden-field text as a chain of "&KEY=value*" segments: TAG, PPID, FLANG, RLANG
	 * and three empty UDID keys.
	 */
	private static String combinedHideField(
			WCXFModel model, 
			boolean isFavoriteGroup, 
			boolean isBusinessCardGroup, 
			String PPID)
	{
		String result = new String();
		String stemp = null;
		int d = 0;
		
		// stemp starts as the empty string, so with no group flag the TAG segment is still
		// written, as "&TAG=*".
		stemp = result;
		result = "";
		
		d = 0;
		
		//favorites is bit 1, business card group is bit 0
		if(isFavoriteGroup)
		{
			d = 2;
		}
		
		if(isBusinessCardGroup)
		{
			d++;
		}
		
		if(d > 0)
		{
			// Both flags give d = 3, binary "11", padded on the left to eight digits as
			// "00000011". Favorites alone gives "00000010".
			stemp = Integer.toBinaryString(d);
			
			d = 8 - stemp.length();
			
			stemp = "00000000".substring(0, d) + stemp;
		}
		
		if(stemp != null)
		{
			result += ("&TAG=" + stemp + "*"); 
		}
		
		// PPID is the empty string when the record has no PP account, giving "&PPID=*".
		result += ("&PPID=" + PPID + "*");
		
		//FLANG: front recognition language
		result += ("&FLANG=" + model.mWCCardRecord.mFrontRecogLang + "*"); 
		
		//RLANG: rear recognition language
		result += ("&RLANG=" + model.mWCCardRecord.mBackRecogLang + "*"); 
		
		result += ("&UDID1=*");
		result += ("&UDID2=*");
		result += ("&UDID3=*");
		
		return result;
	}
	
	/**
	 * Stores the hidden-field string as a single FieldType 102 row tagged in Data1 with
	 * "[ppext1]". It returns the new row ID, or -1 on failure.
	 */
	private static long insertHideField(
			Context aContext, 
			byte[] aPath, 
			byte[] aUniqueID, 
			int aLanguageCode, 
			String aEncodedID,
			String aCardID,
			String aValues,
			int aFieldID)
	{
		long result = -1L;
		ContentValues args = new ContentValues();
		
		args.put("CardID", aCardID);
		args.put("FieldID", aFieldID);
		args.put("FieldSource", 0);												
		args.put("FieldType", 102);					
		args.put("ValueType", 1);
		
		args.put("Data1", "[ppext1]");
		
		args.put("FieldValue", StringUtil.filterNull(aValues));
		
		result =  mSQL.insert("WCCardField", null, args);
		
		return result;
	}
}
