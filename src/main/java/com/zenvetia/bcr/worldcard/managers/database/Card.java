package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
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
import com.zenvetia.bcr.worldcard.managers.ActionManager;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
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
import com.zenvetia.phonetic.JNISDK_PHONETIC;
import com.zenvetia.ppbasicsupport.PPLog;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Business card.
 * Handles card records in the database.
 * Each WCCard row links one card to one group, so a card in three groups has three rows repeating
 * the same card columns. Methods use the shared mSQL handle and return false, an empty string or
 * an empty model when it is null.
 * Static query helpers on the shared mSQL connection from DatabaseBase. Some methods open it on
 * demand; the others return empty results when it is not open.
 */
@SuppressWarnings("ConstantConditions")
public class Card extends DatabaseBase {
    private static final int QUERY_AMOUNT_LIMIT = 10000;
    private static final int QUERY_AMOUNT_LIMIT_RECENT_CONTACTS = 20;

    public static CardModel querySimpleCard(Context context, String cardID, int sortType) {
        CardModel model = new CardModel();

        if (mSQL != null) {
            boolean westernVersion = VersionManager.getAppVersion(context) == 0;
            int westernNameOrder = AppPreferenceManager.getInstance().getWesternNameOrder(context);
            int easternNameOrder = AppPreferenceManager.getInstance().getEasternNameOrder(context);

            String sql = "SELECT * FROM WCCard WHERE CardID=?";
            Cursor cursor = mSQL.rawQuery(sql, new String[]{String.valueOf(cardID)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    model = querySimpleCard(context, cursor);

                    switch (sortType) {
                        case 0:
                        case 1: {
                            int sortAgentMode = CardModelManager.getSortLangFromIndexMode(context);
                            String sectionTitle = "";

                            switch (sortType) {
                                case 0: {
                                    String otherSectionTitle = "";
                                    /* Eastern name order applies only to CJK names in the non-western version */
                                    int nameOrder = (westernVersion || !CardModelManager.isCJKString(model.mDisplayName))
                                            ? westernNameOrder : easternNameOrder;

                                    switch (nameOrder) {
                                        case 0:
                                            sectionTitle = model.mFirstNameSectionTitle;
                                            otherSectionTitle = model.mLastNameSectionTitle;
                                            break;
                                        case 1:
                                            sectionTitle = model.mLastNameSectionTitle;
                                            otherSectionTitle = model.mFirstNameSectionTitle;
                                            break;
                                    }

                                    /* Fall back to the other name part when the chosen one has no key */
                                    if (sectionTitle != null && sectionTitle.length() > sortAgentMode) {
                                        if (sectionTitle.charAt(sortAgentMode) == Character.MAX_VALUE)
                                            sectionTitle = otherSectionTitle;
                                    } else if (otherSectionTitle != null && otherSectionTitle.length() > sortAgentMode) {
                                        sectionTitle = otherSectionTitle;
                                    }
                                    break;
                                }
                                case 1:
                                    sectionTitle = model.mCompanySectionTitle;
                                    break;
                            }

                            String letter = "#";

                            if (sectionTitle != null && sectionTitle.length() > 0) {
                                char character = sectionTitle.charAt(sortAgentMode);
                                char upperCharacter = sectionTitle.toUpperCase().charAt(sortAgentMode);

                                switch (sortAgentMode) {
                                    case 1:
                                        if (upperCharacter >= 'A' && upperCharacter <= 'Z') {
                                            letter = "" + upperCharacter;
                                        } else if (character >= '\u3131' && character <= '\u314e') {
                                            letter = "" + character;
                                        } else if (character >= '\uac00' && character <= '\ud7af') {
                                            char korean_voice = JNISDK_PHONETIC.KSFindVoice(character, 0);

                                            if (korean_voice != Character.MAX_VALUE)
                                                letter = "" + korean_voice;
                                        }
                                        break;
                                    case 2:
                                        if (upperCharacter >= 'A' && upperCharacter <= 'Z') {
                                            letter = "" + upperCharacter;
                                        } else if (character >= '\u3042' && character <= '\u3093') {
                                            letter = "" + character;
                                        }
                                        break;
                                    case 3:
                                        if (upperCharacter >= 'A' && upperCharacter <= 'Z') {
                                            letter = "" + upperCharacter;
                                        } else if (character >= '\u3105' && character <= '\u3129') {
                                            letter = "" + character;
                                        }
                                        break;
                                    case 4: {
                                        String displayText = sortType == 1 ? model.mDisplayCompany : model.mDisplayName;

                                        if (StringUtil.isValid(displayText)) {
                                            char first = displayText.charAt(0);

                                            if (first >= '\u4e00' && first <= '\u9fa5')
                                                letter = "" + character;
                                        }
                                        break;
                                    }
                                    case 5:
                                        if (character == '#') {
                                            letter = "#";
                                        } else if (upperCharacter >= 'A' && upperCharacter <= 'Z') {
                                            letter = "" + upperCharacter;
                                        } else if (character >= '\u0001' && character <= '0') {
                                            letter = new String(new char[]{character});

                                            /* Such keys are kept only for texts starting with a CJK ideograph */
                                            String displayText = sortType == 1 ? model.mDisplayCompany : model.mDisplayName;

                                            if (StringUtil.isValid(displayText)) {
                                                char first = displayText.charAt(0);

                                                if (first < '\u4e00' || first > '\u9fa5')
                                                    letter = null;
                                            }
                                        }
                                        break;
                                    case 6:
                                        if (upperCharacter >= 'A' && upperCharacter <= 'Z') {
                                            letter = "" + upperCharacter;
                                        } else {
                                            letter = "" + character;
                                        }
                                        break;
                                    case 7:
                                        if (upperCharacter >= 'A' && upperCharacter <= 'Z') {
                                            letter = "" + upperCharacter;
                                        } else if (upperCharacter == '\u00C5' || upperCharacter == '\u00C4' || upperCharacter == '\u00D6') {
                                            letter = "" + upperCharacter;
                                        }
                                        break;
                                    default:
                                        if (upperCharacter >= 'A' && upperCharacter <= 'Z')
                                            letter = "" + upperCharacter;
                                        break;
                                }
                            }

                            model.mLetter = !StringUtil.isNotEmpty(letter) ? "#" : letter;

                            break;
                        }
                    }
                }

                cursor.close();
            }
        }

        return model;
    }

    private static CardModel querySimpleCard(Context context, Cursor cursor) {
        CardModel model = new CardModel();

        querySimpleCard(model, context, cursor);

        return model;
    }

    private static void querySimpleCard(CardModel card, Context context, Cursor cursor) {
        card.mID = getStringByColumnName(cursor, "CardID");
        card.mFirstName = getStringByColumnName(cursor, "FirstName");
        card.mLastName = getStringByColumnName(cursor, "LastName");
        card.mDisplayName = CardModelManager.getCombinedFullName(context,
                card.mFirstName, "", card.mLastName);
        card.mDisplayCompany = getStringByColumnName(cursor, "DisplayCompany");
        card.mDisplayAddress = getStringByColumnName(cursor, "DisplayAddress");
        card.mDisplayGPS = getStringByColumnName(cursor, "DisplayGPS");
        card.mFirstNameSectionTitle = getStringByColumnName(cursor, "FirstNameSectionTitle");
        card.mLastNameSectionTitle = getStringByColumnName(cursor, "LastNameSectionTitle");
        card.mCompanySectionTitle = getStringByColumnName(cursor, "CompanySectionTitle");
        card.mCreatedTime = getStringByColumnName(cursor, "CreateTime");
        card.mModifiedTime = getStringByColumnName(cursor, "ModifiedTime");
        card.mRecognizedTime = getStringByColumnName(cursor, "RecognizedTime");
        card.mFrontRecognizedLang = getStringByColumnName(cursor, "FrontRecogLang");
        card.mRearRecognizedLang = getStringByColumnName(cursor, "RearRecogLang");
        card.mLastAction = getIntByColumnName(cursor, "LastAction");
        card.mLastActionTime = getStringByColumnName(cursor, "LastActionTime");
        card.mDisplayJobTitle = getStringByColumnName(cursor, "DisplayJobTitle");
        card.mRawContactID = getStringByColumnName(cursor, "RawContactID");
        card.mReserved1 = getStringByColumnName(cursor, "Reserved1");
        card.mReserved2 = getStringByColumnName(cursor, "Reserved2");
    }

    public static boolean queryCardExist(String mid,int FolderID) {
        if(mSQL != null) {
            String sql;
            Cursor cursor;
            if(FolderID!=1){
                 sql = "SELECT * FROM WCCard WHERE CardID=? AND GroupID = " + FolderID ;
                cursor = mSQL.rawQuery(sql, new String[]{String.valueOf(mid)});
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                      cursor.close();
                        return true;
                  }
                    cursor.close();
                }
            }else {
                 sql = "SELECT * FROM WCCard WHERE CardID=?" ;
                cursor = mSQL.rawQuery(sql, new String[]{String.valueOf(mid)});
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                      cursor.close();
                        return true;
                   }
                    cursor.close();
                }
            }
        }
        return false;
    }

    public static LinkedList<CardModel> queryRecentContacts(Context context) {
        LinkedList<CardModel> list = new LinkedList<CardModel>();

        if (mSQL != null) {
            String sql = "SELECT DISTINCT";
            sql += " CardID,FirstName,LastName,DisplayCompany,FirstNameSectionTitle,LastNameSectionTitle,CompanySectionTitle,CreateTime,ModifiedTime,LastAction,LastActionTime,DisplayJobTitle FROM WCCard";
            sql += " WHERE LastAction IS NOT NULL";
            sql += " AND LastAction!=0";
            sql += " ORDER BY ";
            sql += "LastActionTime DESC";
            sql += " LIMIT " + QUERY_AMOUNT_LIMIT_RECENT_CONTACTS;

            Cursor cursor = mSQL.rawQuery(sql, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CardModel model = querySimpleCard(context, cursor);

                    list.add(model);
                }

                cursor.close();
            }
        }

        return list;
    }

    /**
     * Stores the ids of the listed cards in the favorite preferences.
     * @param context
     */
    public static void upgradeFavorites(Context context) {
        LinkedList<CardModel> cardList = querySimpleCardList(context, 2, false);
        for (CardModel model : cardList) {
            insertFavoritePrefIfNotExist(model.mID);
        }
    }

	public static LinkedList<CardModel> querySimpleCardList(Context context, int gid, boolean bSorted) {
        // group 2 holds the favorites, group 1 stands for all cards
        if (gid == 2 && bSorted == true) {
            return queryFavoritesInOrder(context);
        }

        LinkedList<CardModel> cardModelRefList = new LinkedList<CardModel>();

        if (mSQL != null) {
            int western = AppPreferenceManager.getInstance().getWesternNameOrder(context);
            int eastern = AppPreferenceManager.getInstance().getEasternNameOrder(context);
            int sortField = AppPreferenceManager.getSortField(context);

            String szSQLCommand = "SELECT DISTINCT COUNT(CardID) FROM WCCard";
            if (gid != 1) {
                szSQLCommand += " WHERE GroupID=" + gid;
            }
            szSQLCommand += getSimpleCardOrderSQLCommandLine(context);
            long iCardCount = DatabaseUtils.longForQuery(mSQL, szSQLCommand, null);
            int iIndexMode = CardModelManager.getSortLangFromIndexMode(context);
            int iQueryLimitStartPos = 0;
            final int QUERY_LIMIT_COUNT = 10000;
            while (iCardCount > 0 && iQueryLimitStartPos < iCardCount) {
                szSQLCommand = "SELECT DISTINCT CardID, FirstName, LastName, DisplayCompany, DisplayAddress, DisplayGPS, DisplayJobTitle, Reserved1, Reserved2";
                if (gid == 2) {
                    szSQLCommand += ", LastAction, LastActionTime";
                }
                szSQLCommand += ", FirstNameSectionTitle, LastNameSectionTitle, CompanySectionTitle, CreateTime, ModifiedTime FROM WCCard";
                if (gid != 1) {
                    szSQLCommand += " WHERE GroupID=" + gid;
                }
                szSQLCommand += getSimpleCardOrderSQLCommandLine(context);
                szSQLCommand += " LIMIT " + iQueryLimitStartPos + ", " + QUERY_LIMIT_COUNT;
                Cursor cursor = mSQL.rawQuery(szSQLCommand, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        CardModel cardModel = new CardModel();
                        cardModel.mID = cursor.getString(cursor.getColumnIndex("CardID"));
                        cardModel.mFirstName = cursor.getString(cursor.getColumnIndex("FirstName"));
                        cardModel.mLastName = cursor.getString(cursor.getColumnIndex("LastName"));
                        cardModel.mDisplayName = CardModelManager.getCombinedFullName(context, cardModel.mFirstName, "" , cardModel.mLastName);
                        cardModel.mDisplayCompany = cursor.getString(cursor.getColumnIndex("DisplayCompany"));
                        cardModel.mDisplayAddress = cursor.getString(cursor.getColumnIndex("DisplayAddress"));
                        cardModel.mDisplayGPS = cursor.getString(cursor.getColumnIndex("DisplayGPS"));
                        cardModel.mDisplayJobTitle = cursor.getString(cursor.getColumnIndex("DisplayJobTitle"));
                        cardModel.mReserved1 = cursor.getString(cursor.getColumnIndex("Reserved1"));
                        cardModel.mReserved2 = cursor.getString(cursor.getColumnIndex("Reserved2"));
                        if (gid == 2) {
                            cardModel.mLastAction = cursor.getInt(cursor.getColumnIndex("LastAction"));
                            cardModel.mLastActionTime = cursor.getString(cursor.getColumnIndex("LastActionTime"));
                        }
                        cardModel.mFirstNameSectionTitle = cursor.getString(cursor.getColumnIndex("FirstNameSectionTitle"));
                        cardModel.mLastNameSectionTitle = cursor.getString(cursor.getColumnIndex("LastNameSectionTitle"));
                        cardModel.mCompanySectionTitle = cursor.getString(cursor.getColumnIndex("CompanySectionTitle"));

                        cardModel.mCreatedTime = cursor.getString(cursor.getColumnIndex("CreateTime"));
                        cardModel.mModifiedTime = cursor.getString(cursor.getColumnIndex("ModifiedTime"));

                        if (sortField == 0 || sortField == 1) {  // by first name or company
                            String szIndex = "";
                            switch (sortField) {
                                case 0: {
                                    // the other name's section title is used as fallback
                                    String szAltIndex = "";
                                    if (CardModelManager.isCJKString(cardModel.mDisplayName)) {
                                        switch (eastern)
                                        {
                                            case 0:
                                                szIndex = cardModel.mFirstNameSectionTitle;
                                                szAltIndex = cardModel.mLastNameSectionTitle;
                                                break;
                                            case 1:
                                                szIndex = cardModel.mLastNameSectionTitle;
                                                szAltIndex = cardModel.mFirstNameSectionTitle;
                                                break;
                                        }
                                    }else {
                                        switch (western)
                                        {
                                            case 0:
                                                szIndex = cardModel.mFirstNameSectionTitle;
                                                szAltIndex = cardModel.mLastNameSectionTitle;
                                                break;
                                            case 1:
                                                szIndex = cardModel.mLastNameSectionTitle;
                                                szAltIndex = cardModel.mFirstNameSectionTitle;
                                                break;
                                        }
                                    }

                                    if (szIndex != null && szIndex.length() > iIndexMode) {
                                        if (szIndex.charAt(iIndexMode) == 0xFFFF) {
                                            szIndex = szAltIndex;
                                        }
                                    }
                                    else if (szAltIndex != null && szAltIndex.length() > iIndexMode) {
                                        szIndex = szAltIndex;
                                    }
                                    break;
                                }
                                case 1:
                                    szIndex = cardModel.mCompanySectionTitle;
                                    break;
                            }

                            String ch = "#";
                            if (szIndex != null && szIndex.length() > 0) {
                                char cFirstLetter = szIndex.charAt(iIndexMode);
                                char firstLetter = szIndex.toUpperCase().charAt(iIndexMode);

                                switch (iIndexMode) {
                                    case 1:  // Korean
                                        if (firstLetter >= 'A' && firstLetter <= 'Z') {  // display English
                                            ch = "" + firstLetter;
                                        } else if (cFirstLetter >= '\u3131' && cFirstLetter <= '\u314e') {
                                            ch = "" + cFirstLetter;
                                        } else if (cFirstLetter >= '\uac00' && cFirstLetter <= '\ud7af') {
                                            char tmp = JNISDK_PHONETIC.KSFindVoice(cFirstLetter, 0);
                                            if (tmp != 0xFFFF)
                                                ch = "" + tmp;
                                        }
                                        break;
                                    case 2:  // Hiragana
                                        if (firstLetter >= 'A' && firstLetter <= 'Z') {  // display English
                                            ch = "" + firstLetter;
                                        } else if (cFirstLetter >= '\u3042' && cFirstLetter <= '\u3093') {
                                            ch = "" + cFirstLetter;
                                        }
                                        break;
                                    case 3:  // Bopomofo
                                        if (firstLetter >= 'A' && firstLetter <= 'Z') {  // display English
                                            ch = "" + firstLetter;
                                        } else if (cFirstLetter >= '\u3105' && cFirstLetter <= '\u3129') {
                                            ch = "" + cFirstLetter;
                                        }
                                        break;
                                    case 4:  // Pinyin
                                        if (sortField == 1) {
                                            if (StringUtil.isValid(cardModel.mDisplayCompany)) {
                                                char firstLetterForCompany = cardModel.mDisplayCompany.charAt(0);
                                                if (firstLetterForCompany >= '\u4e00' && firstLetterForCompany <= '\u9fa5')
                                                    ch = "" + cFirstLetter;
                                            }
                                        }
                                        else {
                                            if (StringUtil.isValid(cardModel.mDisplayName)) {
                                                char firstLetterForDisplayName = cardModel.mDisplayName.charAt(0);
                                                if (firstLetterForDisplayName >= '\u4e00' && firstLetterForDisplayName <= '\u9fa5')
                                                    ch = "" + cFirstLetter;
                                            }
                                        }
                                        break;
                                    case 5:  // Stroke
                                        if (cFirstLetter == '#') {
                                            ch = "#";
                                        } else if (firstLetter >= 'A' && firstLetter <= 'Z') {  // display English
                                            ch = "" + firstLetter;
                                        } else if (cFirstLetter >= '\u0001' && cFirstLetter <= '0') {
                                            ch = new String(new char[] {cFirstLetter});

                                            // only a name or company starting with a Chinese character keeps this index
                                            if (sortField == 1) {
                                                if (StringUtil.isValid(cardModel.mDisplayCompany)) {
                                                    char firstLetterForCompany = cardModel.mDisplayCompany.charAt(0);
                                                    if (!(firstLetterForCompany >= '\u4e00' && firstLetterForCompany <= '\u9fa5'))
                                                        ch = null;
                                                }
                                            }
                                            else {
                                                if (StringUtil.isValid(cardModel.mDisplayName)) {
                                                    char firstLetterForDisplayName = cardModel.mDisplayName.charAt(0);
                                                    if (!(firstLetterForDisplayName >= '\u4e00' && firstLetterForDisplayName <= '\u9fa5'))
                                                        ch = null;
                                                }
                                            }
                                        }
                                        break;
                                    case 6:  // Thai
                                        if (firstLetter >= 'A' && firstLetter <= 'Z') {  // display English
                                            ch = "" + firstLetter;
                                        } else {
                                            ch = "" + cFirstLetter;
                                        }
                                        break;
                                    case 7:  // Sweden
                                        if (firstLetter >= 'A' && firstLetter <= 'Z') {  // display English
                                            ch = "" + firstLetter;
                                        } else if (firstLetter == '\u00c5' || firstLetter == '\u00c4' || firstLetter == '\u00d6') {
                                            ch = "" + firstLetter;
                                        }
                                        break;
                                    default:
                                        if (firstLetter >= 'A' && firstLetter <= 'Z') {
                                            ch = "" + firstLetter;
                                        }
                                        break;
                                }
                            }
                            if (StringUtil.isNotEmpty(ch) == false) {
                                ch = "#";
                            }
                            cardModel.mLetter = ch;
                        }

                        cardModelRefList.add(cardModel);

                    }
                    cursor.close();
                }
                iQueryLimitStartPos += QUERY_LIMIT_COUNT;
            }
        }

        if (bSorted) {
            // sort by display letter
            AppPreferenceManager.getInstance();
            int sortField = AppPreferenceManager.getSortField(context);
            if (sortField==0 || sortField==1) {
                int iTabMode = CardModelManager.getSortLangFromIndexMode(context);
                switch (iTabMode) {
                    case 2:
                        Collections.sort(cardModelRefList, new HiraganaComparator());
                        break;
                    case 4:
                        Collections.sort(cardModelRefList, new PinyinComparator());
                        break;
                    case 3:
                        Collections.sort(cardModelRefList, new ZhuyinComparator());
                        break;
                    case 5:
                        Collections.sort(cardModelRefList, new StrokeComparator());
                        break;
                    case 1:
                        Collections.sort(cardModelRefList, new KoreanComparator());
                        break;
                    case 7:
                        Collections.sort(cardModelRefList, new SwedenComparator());
                        break;
                    case 6:
                        Collections.sort(cardModelRefList, new ThaiComparator());
                        break;
                    default:
                        Collections.sort(cardModelRefList, new EnglishComparator());
                        break;
                }

                // sort the cards of each letter group by name or by company
                String letter = null;
                int start = 0;
                for(int i=0; i<cardModelRefList.size(); i++){
                    CardModel cardModel = cardModelRefList.get(i);
                    if (letter == null) {
                        letter = cardModel.mLetter;
                        start = i;
                    } else {
                        if (!letter.equalsIgnoreCase(cardModel.mLetter) || (i==(cardModelRefList.size()-1))) {
                            int end;
                            if (letter.equalsIgnoreCase(cardModel.mLetter) == false && i==(cardModelRefList.size()-1)) { // mean last card is new letter
                                if (i == (cardModelRefList.size()-1))  // leave out the last card
                                    end = cardModelRefList.size()-1;
                                else
                                    end = i;
                            }
                            else {
                                if (i == (cardModelRefList.size()-1))  // take in the last card
                                    end = cardModelRefList.size();
                                else
                                    end = i;
                            }
                            if (sortField == 0) {
                                List<CardModel> subList = cardModelRefList.subList(start, end);
                                Collections.sort(subList, new NameComparator());
                            } else {
                                if (sortField == 1) {
                                    List<CardModel> subList = cardModelRefList.subList(start, end);
                                    Collections.sort(subList, new CompanyComparator());
                                }
                            }

                            letter = cardModel.mLetter;
                            start = i;
                        }
                    }
                }
            }
        }
		return cardModelRefList;
	}

    public static boolean insertFavoritePrefIfNotExist(String szCardId) {
        boolean bReturnValue = false;
        if (mSQL != null) {
            String szSQLCommand = "SELECT * FROM Favorites WHERE CardID=?";
            Cursor cursor = mSQL.rawQuery(szSQLCommand, new String[] {String.valueOf(szCardId)});
            if (cursor != null) {
                if (cursor.moveToFirst() == false) {
                    ContentValues values = new ContentValues();
                    values.put("CardID", szCardId);
                    values.put("FavoritesOrder", getMaxFavoritesOrder()+1);
                    values.put("PrefAction", 0);
                    long lRet = mSQL.insert("Favorites", null, values);
                    if (lRet >= 0) {
                        bReturnValue = true;
                    }
                }
                cursor.close();
            }
        }
        return bReturnValue;
    }

    public static LinkedList<CardModel> queryFavoritesInOrder(Context context) {
        LinkedList<CardModel> cardModelRefList = new LinkedList<CardModel>();
        if (mSQL != null) {
            String szSQLCommand = "SELECT * FROM WCCard JOIN Favorites ON WCCard.GroupID=2 AND WCCard.CardID=Favorites.CardID ORDER BY FavoritesOrder ASC";
            Cursor cursor = mSQL.rawQuery(szSQLCommand, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CardModel cardModel = querySimpleCard(context, cursor);
                    int iPrefAction = getIntByColumnName(cursor, "PrefAction");
                    if (iPrefAction == 0)
                        iPrefAction = 1;
                    cardModel.mPrefAction = iPrefAction;
                    cardModelRefList.add(cardModel);
                }
                cursor.close();
            }
        }
        return cardModelRefList;
    }

    private static String getSimpleCardOrderSQLCommandLine(Context context) {
        String szCmd = " ORDER BY ";
        boolean versionEnable = VersionManager.getAppVersion(context) == 0;
        int western = AppPreferenceManager.getInstance().getWesternNameOrder(context);
        AppPreferenceManager.getInstance().getEasternNameOrder(context);

        int sortField = AppPreferenceManager.getSortField(context);
        switch (sortField)
        {
            case 0:
                if (versionEnable) {
                    if (western == 0) {
                        szCmd += "FirstName ASC";
                    } else {
                        szCmd += "LastName ASC";
                    }
                } else {
                    if (western == 0) {
                        szCmd += "FirstNameSectionTitle ASC";
                    } else {
                        szCmd += "LastNameSectionTitle ASC";
                    }
                }
                break;
            case 1:
                if (versionEnable) {
                    szCmd += "DisplayCompany ASC";
                } else {
                    szCmd += "CompanySectionTitle ASC";
                }
                break;
            case 4:
                szCmd += "CreateTime DESC";
                break;
            case 5:
                szCmd += "ModifiedTime DESC";
                break;
        }
        return szCmd;
    }

    public static int getMaxFavoritesOrder() {
        int iReturnValue = 1;
        if (mSQL != null) {
            String szSQLCommand = "SELECT MAX(FavoritesOrder) FROM Favorites";
            Cursor cursor = mSQL.rawQuery(szSQLCommand, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    iReturnValue = cursor.getInt(0);
                }
                cursor.close();
            }
        }
        return iReturnValue;
    }

    public static boolean updateFavoritesOrder(LinkedList<CardModel> cardListRef) {
        boolean bReturnValue = false;
        if (mSQL != null) {
            bReturnValue = true;
            for(int i=0; i<cardListRef.size(); i++){
                CardModel model = cardListRef.get(i);
                ContentValues values = new ContentValues();
                values.put("FavoritesOrder", i);
                if (mSQL.update("Favorites", values, "CardID=?", new String[] {String.valueOf(model.mID)}) <= 0)
                    bReturnValue = false;
            }
        }
        return bReturnValue;
    }

    public static LinkedList<CardModel> queryUnverifiedCardList(Context context) {
        LinkedList<CardModel> cardModelRefList = new LinkedList<CardModel>();
        if (mSQL != null) {
            String szSQLCommand = "SELECT DISTINCT COUNT(CardID) FROM WCCard";
            szSQLCommand += " WHERE GroupID=3";
            szSQLCommand += getSimpleCardOrderSQLCommandLine(context);
            long iCardCount = DatabaseUtils.longForQuery(mSQL, szSQLCommand, null);
            int iQueryLimitStartPos = 0;
            final int QUERY_LIMIT_COUNT = 10000;
            while (iCardCount > 0 && iQueryLimitStartPos < iCardCount) {
                szSQLCommand = "SELECT DISTINCT CardID FROM WCCard";
                szSQLCommand += " WHERE GroupID=3";
                szSQLCommand += " LIMIT " + iQueryLimitStartPos + ", " + QUERY_LIMIT_COUNT;
                Cursor cursor = mSQL.rawQuery(szSQLCommand, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        CardModel cardModel = new CardModel();
                        cardModel.mID = cursor.getString(cursor.getColumnIndex("CardID"));
                        cardModelRefList.add(cardModel);
                    }
                    cursor.close();
                }
                iQueryLimitStartPos += QUERY_LIMIT_COUNT;
            }
        }
        return cardModelRefList;
    }

    public static boolean deleteCompletedCard(String szCardId) {
        boolean bReturnValue = false;
        if (mSQL != null) {
            String[] whereArgs = new String[] {String.valueOf(szCardId)};
            if (mSQL.delete("WCCardField", "CardID=?", whereArgs) > 0)
                bReturnValue = true;
            if (mSQL.delete("WCCard", "CardID=?", whereArgs) > 0)
                bReturnValue = true;
            if (mSQL.delete("Favorites", "CardID=?", whereArgs) > 0)
                bReturnValue = true;

            mSQL.delete("WCCardField_Batch", "CardID=?", whereArgs);
            mSQL.delete("WCCard_Batch", "CardID=?", whereArgs);
        }
        return bReturnValue;
    }

    public static boolean updateCompletedCard(Context context, CardModel cardModel) {
        if (mSQL != null) {
            // delete
            boolean bReturnValue = false;
            String[] whereArgs = new String[] {String.valueOf(cardModel.mID)};
            if (mSQL.delete("WCCardField", "CardID=?", whereArgs) > 0)
                bReturnValue = true;
            if (mSQL.delete("WCCard", "CardID=?", whereArgs) > 0)
                bReturnValue = true;
            mSQL.delete("WCCardField_Batch", "CardID=?", whereArgs);
            mSQL.delete("WCCard_Batch", "CardID=?", whereArgs);

            // insert
            boolean bRet = insertCompletedCard(context, cardModel, false, false, true);
            if (bRet)
                bReturnValue = true;

            return bReturnValue;
        }
        else {
            return false;
        }
    }

	private static final int INVALID_ID = -1;

	/**
	 * Writes a recognized card into WCCard and WCCardField, and queues some of its fields for
	 * WCCardField_Batch.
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

    /**
     * Adds the card to each listed group it is not already in, one WCCard row per group. Returns
     * false if any insert fails; the other inserts still run.
     */
    public static boolean insertCard(CardModel cardModel, ArrayList<GroupModel> groupModelList) {
        boolean result = true;
        if (mSQL == null) {
            return false;
        }

        // Read once before the loop, so the duplicate check covers only rows that existed before
        // this call.
        ArrayList<GroupModel> oldGroupModelList = DBManager.mCard.queryGroupsOfCard(cardModel.mID);

        ContentValues values = new ContentValues();
        values.put("CardID", cardModel.mID);
        values.put("DisplayName", cardModel.mDisplayName);
        values.put("FirstName", cardModel.mFirstName);
        values.put("LastName", cardModel.mLastName);
        values.put("DisplayCompany", cardModel.mDisplayCompany);
        values.put("DisplayAddress", cardModel.mDisplayAddress);
        values.put("DisplayGPS", cardModel.mDisplayGPS);
        values.put("FirstNameSectionTitle", cardModel.mFirstNameSectionTitle);
        values.put("LastNameSectionTitle", cardModel.mLastNameSectionTitle);
        values.put("CompanySectionTitle", cardModel.mCompanySectionTitle);
        values.put("CreateTime", cardModel.mCreatedTime);
        values.put("ModifiedTime", cardModel.mModifiedTime);
        values.put("RecognizedTime", cardModel.mRecognizedTime);
        values.put("FrontRecogLang", cardModel.mFrontRecognizedLang);
        values.put("RearRecogLang", cardModel.mRearRecognizedLang);
        values.put("LastAction", cardModel.mLastAction);
        values.put("LastActionTime", cardModel.mLastActionTime);
        values.put("DisplayJobTitle", cardModel.mDisplayJobTitle);
        values.put("RawContactID", cardModel.mRawContactID);
        values.put("Reserved1", cardModel.mReserved1);
        values.put("Reserved2", cardModel.mReserved2);

        // An empty list inserts nothing and returns true. One ContentValues is reused, and only
        // GroupID changes per insert.
        for (GroupModel group : groupModelList) {
            // Check duplicate
            boolean isExistInOld = false;
            for (GroupModel oldGroup : oldGroupModelList) {
                if (oldGroup.mID == group.mID) {
                    isExistInOld = true;
                    break;
                }
            }

            if (!isExistInOld) {
                values.put("GroupID", group.mID);
                long rowIDInDB = mSQL.insert("WCCard", null, values);
                if (rowIDInDB < 0) {
                    result = false;
                }
            }
        }

        return result;
    }

    public static ArrayList<GroupModel> queryGroupsOfCard(String cardID) {
        ArrayList<GroupModel> groupModels = new ArrayList<>();

        String cmd = "SELECT * FROM WCCard WHERE CardID=?";
        Cursor cursor = mSQL.rawQuery(cmd, new String[]{cardID});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                GroupModel groupModel = new GroupModel();
                // One model per row of the card. Name fields stay unset when WCGroup has no
                // matching row.
                groupModel.mID = cursor.getInt(cursor.getColumnIndex("GroupID"));

                // Query group info
                String cmd2 = "SELECT * FROM WCGroup WHERE GroupID='" + groupModel.mID + "'";
                Cursor cursor2 = mSQL.rawQuery(cmd2, null);
                if (cursor2 != null) {
                    if (cursor2.moveToFirst()) {
                        groupModel.mName = cursor2.getString(cursor2.getColumnIndex("GroupName"));
                        groupModel.mNameExt = cursor2.getString(cursor2.getColumnIndex("GroupNameExt"));
                    }
                    cursor2.close();
                }

                groupModels.add(groupModel);
            }
            cursor.close();
        }

        return groupModels;
    }

    /**
     * True if the card had a WCCard or Favorites row. The batch tables are cleared too but do not
     * affect the result.
     */
    public static boolean deleteCard(String cardID) {
        if (mSQL == null) {
            return false;
        }

        boolean result = false;

        int count = mSQL.delete("WCCard", "CardID=?", new String[]{cardID});
        if (count > 0) {
            result = true;
        }

        count = mSQL.delete("Favorites", "CardID=?", new String[]{cardID});
        if (count > 0) {
            result = true;
        }

        mSQL.delete("WCCardField_Batch", "CardID=?", new String[]{cardID});
        mSQL.delete("WCCard_Batch", "CardID=?", new String[]{cardID});

        return result;
    }

    /**
     * Removes one group from every card in it without leaving a card in no group. Card IDs are
     * collected, and the cursor closed, before any WCCard row is changed.
     */
    public static void deleteGroupOfCardByGroupID(int groupID) {
        if (mSQL == null) {
            return;
        }

        ArrayList<String> cardIDList = new ArrayList<>();

        String query = "SELECT * FROM WCCard WHERE GroupID=" + groupID;
        Cursor cursor = mSQL.rawQuery(query, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String cardId = cursor.getString(cursor.getColumnIndex("CardID"));
                cardIDList.add(cardId);
            }
            cursor.close();
        }

        for (String cardID : cardIDList) {
            query = "SELECT * FROM WCCard WHERE CardID=?";
            cursor = mSQL.rawQuery(query, new String[]{cardID});
            if (cursor != null) {
                boolean canRemove = false;
                // Counts this card's rows outside groups 2 and 3. Counting stops at 2 because only
                // "one" versus "more than one" matters.
                int freeGroupCount = 0;

                while (cursor.moveToNext()) {
                    int groupId = getIntByColumnName(cursor, "GroupID");
                    // Groups 2 and 3 are not counted
                    if (groupId != 2 && groupId != 3) {
                        freeGroupCount++;
                    }

                    if (freeGroupCount > 1) {
                        canRemove = true;
                        break;
                    }
                }


                // Example: a card in groups 2, 7 and 9 with groupID 7 counts 7 and 9, so its row
                // for 7 is deleted. A card in groups 2 and 7 counts only 7, so that row is moved
                // to group 100 instead. A count of 0 leaves the card untouched.
                if (freeGroupCount == 1) {
                    // Only this group left: move the card to group 100
                    ContentValues values = new ContentValues();
                    values.put("GroupID", 100);
                    mSQL.update("WCCard", values, "CardID=? AND GroupID=" + groupID, new String[]{cardID});
                } else if (canRemove) {
                    mSQL.delete("WCCard", "CardID=? AND GroupID='" + groupID + "'", new String[]{cardID});
                }

                cursor.close();
            }
        }
    }

    public static boolean deleteGroupOfCard(String cardID, int groupID) {
        if (mSQL == null) {
            return false;
        }

        boolean result = false;

        // True if either the membership row or, for group 2, the Favorites row was deleted.
        int count = mSQL.delete("WCCard", "CardID=? AND GroupID='" + groupID + "'", new String[]{cardID});
        if (count > 0) {
            result = true;
        }

        // If delete card from favorite group, then set it to non-favorite card
        if (groupID == 2) {
            count = mSQL.delete("Favorites", "CardID=?", new String[]{cardID});
            if (count > 0) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Replaces all memberships of the card: every row is deleted first, then one row per group is
     * inserted. The delete must come first because the private insertCard does not look for
     * existing rows. An empty list leaves the card with no WCCard row. Returns true only if rows
     * existed before and every insert succeeded.
     */
    public static boolean updateGroupsOfCard(CardModel cardModel, ArrayList<GroupModel> groupModelList) {
        if (mSQL == null) {
            return false;
        }
        boolean result = false;

        int count = mSQL.delete("WCCard", "CardID=?", new String[]{cardModel.mID});
        if (count > 0) {
            result = true;
        }

        for (GroupModel groupModel : groupModelList) {
            if (!insertCard(cardModel, groupModel.mID)) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Inserts one card-group row. Returns false without inserting when the group is not in
     * WCGroup.
     */
    private static boolean insertCard(CardModel cardModel, int groupID) {
        if (mSQL == null) {
            return false;
        }
        boolean result = false;

        if (!DBManager.mGroup.queryGroupExist(groupID)) {
            return result;
        }

        ContentValues values = new ContentValues();
        values.put("CardID", cardModel.mID);
        values.put("GroupID", groupID);
        values.put("DisplayName", cardModel.mDisplayName);
        values.put("FirstName", cardModel.mFirstName);
        values.put("LastName", cardModel.mLastName);
        values.put("DisplayCompany", cardModel.mDisplayCompany);
        values.put("DisplayAddress", cardModel.mDisplayAddress);
        values.put("DisplayGPS", cardModel.mDisplayGPS);
        values.put("FirstNameSectionTitle", cardModel.mFirstNameSectionTitle);
        values.put("LastNameSectionTitle", cardModel.mLastNameSectionTitle);
        values.put("CompanySectionTitle", cardModel.mCompanySectionTitle);
        values.put("CreateTime", cardModel.mCreatedTime);
        values.put("ModifiedTime", cardModel.mModifiedTime);
        values.put("RecognizedTime", cardModel.mRecognizedTime);
        values.put("FrontRecogLang", cardModel.mFrontRecognizedLang);
        values.put("RearRecogLang", cardModel.mRearRecognizedLang);
        values.put("LastAction", cardModel.mLastAction);
        values.put("LastActionTime", cardModel.mLastActionTime);
        values.put("DisplayJobTitle", cardModel.mDisplayJobTitle);
        values.put("RawContactID", cardModel.mRawContactID);
        values.put("Reserved1", cardModel.mReserved1);
        values.put("Reserved2", cardModel.mReserved2);
        long count = mSQL.insert("WCCard", null, values);
        if (count >= 0) {
            result = true;
        }

        return result;
    }

    public static String queryActionFieldValuesByPriority(Context context, String cardID, int fieldType, int... fieldSubtype) {
        String result = "";
        if (mSQL == null) {
            return result;
        }

        // Rows of FieldType 6 are read whatever fieldType is. fieldType only selects the branch,
        // and only 2 can return a non-empty value.
        String cmdCommon = "SELECT * FROM WCCardField WHERE CardID=?";
        String cmd = cmdCommon + " AND FieldType='6'";
        Cursor cursor = mSQL.rawQuery(cmd, new String[]{cardID});
        if (cursor != null) {
            ArrayList<CardFieldModel> cardFieldModelList = new ArrayList<>();
            while (cursor.moveToNext()) {
                cardFieldModelList.add(queryField(cursor));
            }
            cursor.close();

            switch (fieldType) {
                case 2:
                    // Subtypes 605, 608 and 609 are skipped
                    if (fieldSubtype == null || fieldSubtype.length <= 0) {
                        for (CardFieldModel cardFieldModel : cardFieldModelList) {
                            if (StringUtil.isValid(cardFieldModel.mValue) &&
                                    cardFieldModel.mSubtype != 609 &&
                                    cardFieldModel.mSubtype != 605 &&
                                    cardFieldModel.mSubtype != 608 &&
                                    !ActionManager.hasPhoneExtension(cardFieldModel.mValue)) {  // If phone number has extension, we don't select it.
                                return cardFieldModel.mValue;
                            }
                        }
                    } else {
                        // Subtypes are tried in the given order and the first match is returned,
                        // so earlier subtypes win. Returns "" when nothing matches.
                        for (int subtype : fieldSubtype) {
                            if (!StringUtil.isValid(result)) {
                                for (CardFieldModel cardFieldModel : cardFieldModelList) {
                                    if (cardFieldModel.mSubtype == subtype &&
                                            StringUtil.isValid(cardFieldModel.mValue) &&
                                            cardFieldModel.mSubtype != 605 &&
                                            cardFieldModel.mSubtype != 608 &&
                                            cardFieldModel.mSubtype != 609 &&
                                            !ActionManager.hasPhoneExtension(cardFieldModel.mValue)) {
                                        return cardFieldModel.mValue;
                                    }
                                }
                            }
                        }
                    }
                    break;
                default:

                    break;
            }
        }

        return result;
    }

    /**
     * Maps one WCCardField row. Every named column must be present, since getColumnIndex gives -1
     * for a missing one.
     */
    private static CardFieldModel queryField(Cursor cursor) {
        CardFieldModel field = new CardFieldModel();
        field.mCardID = cursor.getString(cursor.getColumnIndex("CardID"));
        field.mID = cursor.getInt(cursor.getColumnIndex("FieldID"));
        field.mSource = cursor.getInt(cursor.getColumnIndex("FieldSource"));
        field.mType = cursor.getInt(cursor.getColumnIndex("FieldType"));
        field.mSubtype = cursor.getInt(cursor.getColumnIndex("FieldSubtype"));
        field.mOrder = cursor.getInt(cursor.getColumnIndex("FieldOrder"));
        int mainField = cursor.getInt(cursor.getColumnIndex("MainField"));
        field.mIsMain = mainField > 0;
        field.mValue = cursor.getString(cursor.getColumnIndex("FieldValue"));

        field.mData[0] = cursor.getString(cursor.getColumnIndex("Data1"));
        field.mData[1] = cursor.getString(cursor.getColumnIndex("Data2"));
        field.mData[2] = cursor.getString(cursor.getColumnIndex("Data3"));
        field.mData[3] = cursor.getString(cursor.getColumnIndex("Data4"));
        field.mData[4] = cursor.getString(cursor.getColumnIndex("Data5"));
        field.mData[5] = cursor.getString(cursor.getColumnIndex("Data6"));
        field.mData[6] = cursor.getString(cursor.getColumnIndex("Data7"));
        field.mData[7] = cursor.getString(cursor.getColumnIndex("Data8"));
        field.mData[8] = cursor.getString(cursor.getColumnIndex("Data9"));
        field.mData[9] = cursor.getString(cursor.getColumnIndex("Data10"));
        field.mData[10] = cursor.getString(cursor.getColumnIndex("Data11"));
        field.mData[11] = cursor.getString(cursor.getColumnIndex("Data12"));
        field.mData[12] = cursor.getString(cursor.getColumnIndex("Data13"));
        field.mValueType = cursor.getInt(cursor.getColumnIndex("ValueType"));
        field.mSyncData[0] = cursor.getString(cursor.getColumnIndex("data_sync1"));
        field.mSyncData[1] = cursor.getString(cursor.getColumnIndex("data_sync2"));
        field.mSyncData[2] = cursor.getString(cursor.getColumnIndex("data_sync3"));
        field.mSyncData[3] = cursor.getString(cursor.getColumnIndex("data_sync4"));

        field.mValue = StringUtil.filterNull(field.mValue);
        // The value and all 13 Data slots go through filterNull, so mData must hold at least 13
        // entries and mSyncData at least 4. The sync data is stored as read.
        for (int i = 0; i < 13; i++) {
            field.mData[i] = StringUtil.filterNull(field.mData[i]);
        }

        return field;
    }

    @SuppressWarnings("StringConcatenationMissingWhitespace")
    public static String queryFieldValuesByPriorityToString(Context context, String cardID, boolean prefixMobilePhone, int fieldType, int... fieldSubtype) {
        String result = "";
        if (mSQL == null) {
            return result;
        }

        String cmdCommon = "SELECT * FROM WCCardField WHERE CardID=?";
        String cmd = cmdCommon + " AND FieldType='" + fieldType + "'";
        Cursor cursor = mSQL.rawQuery(cmd, new String[]{cardID});
        if (cursor != null) {
            ArrayList<CardFieldModel> cardFieldModelList = new ArrayList<>();
            while (cursor.moveToNext()) {
                cardFieldModelList.add(queryField(cursor));
            }
            cursor.close();

            switch (fieldType) {
                case 6:
                    // Varargs give an empty array, not null, when no subtype is passed; null comes
                    // only from an explicit null. With an empty array the loops below add nothing
                    // and the result is "".
                    if (fieldSubtype == null) {
                        for (CardFieldModel cardFieldModel : cardFieldModelList) {
                            if (StringUtil.isValid(result)) {
                                result += "\n";

                                // Prefixes are added only after a line break, so the first value
                                // never gets "T:" or "F:".
                                if (prefixMobilePhone &&
                                        (cardFieldModel.mSubtype == 601 ||
                                                cardFieldModel.mSubtype == 603)) {
                                    result += "T:";
                                } else if (prefixMobilePhone &&
                                        (cardFieldModel.mSubtype == 605 ||
                                                cardFieldModel.mSubtype == 609)) {
                                    result += "F:";
                                }
                            }
                            result += cardFieldModel.mValue;
                        }
                    } else {
                        // Output follows the order of fieldSubtype, then row order within each
                        // subtype. A subtype listed twice is appended twice.
                        for (int subtype : fieldSubtype) {
                            for (CardFieldModel cardFieldModel : cardFieldModelList) {
                                if (cardFieldModel.mSubtype == subtype) {
                                    if (StringUtil.isValid(result)) {
                                        result += "\n";

                                        if (prefixMobilePhone &&
                                                (cardFieldModel.mSubtype == 601 ||
                                                        cardFieldModel.mSubtype == 603)) {
                                            result += "T:";
                                        } else if (prefixMobilePhone &&
                                                (cardFieldModel.mSubtype == 605 ||
                                                        cardFieldModel.mSubtype == 609)) {
                                            result += "F:";
                                        }
                                    }
                                    result += cardFieldModel.mValue;
                                }
                            }
                        }
                    }
                    break;
                case 7:
                case 8:
                case 9:
                    if (fieldSubtype == null) {
                        for (CardFieldModel cardFieldModel : cardFieldModelList) {
                            if (StringUtil.isValid(result)) {
                                result += "\n";
                            }
                            result += cardFieldModel.mValue;
                        }
                    } else {
                        for (int subtype : fieldSubtype) {
                            for (CardFieldModel cardFieldModel : cardFieldModelList) {
                                if (cardFieldModel.mSubtype == subtype) {
                                    if (StringUtil.isValid(result)) {
                                        result += "\n";
                                    }
                                    result += cardFieldModel.mValue;
                                }
                            }
                        }
                    }
                    break;
                case 1:
                    for (CardFieldModel cardFieldModel : cardFieldModelList) {
                        if (StringUtil.isValid(result)) {
                            result += "\n";
                        }
                        // Data2 to Data4 of each name field are combined.
                        result += CardModelManager.getCombinedFullName(context, cardFieldModel.mData[1], cardFieldModel.mData[2], cardFieldModel.mData[3]);
                    }
                    break;
                case 3:
                    for (CardFieldModel cardFieldModel : cardFieldModelList) {
                        if (StringUtil.isValid(result)) {
                            result += "\n";
                        }
                        String country = cardFieldModel.mData[4];
                        String countryCode = cardFieldModel.mData[5];

                        if (!StringUtil.isValid(country) && StringUtil.isValid(countryCode)) {
                            // Read again for every such field. An empty model comes back if the
                            // card has no WCCard row.
                            CardModel cardModel = querySimpleCard(context, cardID);
                            // Stays -1 when that side's recognition language is empty. A stored
                            // language that is not a whole number makes Integer.valueOf throw.
                            int languageCode = -1;
                            // Source 2 is the rear side of the card
                            if (cardFieldModel.mSource != 2) {
                                if (StringUtil.isValid(cardModel.mFrontRecognizedLang)) {
                                    languageCode = Integer.valueOf(cardModel.mFrontRecognizedLang);
                                }
                            } else {
                                if (StringUtil.isValid(cardModel.mRearRecognizedLang)) {
                                    languageCode = Integer.valueOf(cardModel.mRearRecognizedLang);
                                }
                            }
                            // Only the in-memory field gets the country name; the database row is
                            // not changed.
                            cardFieldModel.mData[4] = CardModelManager.getCountryNameByCode(context, countryCode, languageCode);
                        }

                        result += CardModelManager.getCombinedFullAddress(cardFieldModel.mData);
                    }
                    break;
                case 2:
                    ArrayList<CardFieldModel> departmentFields = new ArrayList<>();
                    ArrayList<CardFieldModel> jobTitleFields = new ArrayList<>();

                    cmd = cmdCommon + " AND FieldType='4'";
                    cursor = mSQL.rawQuery(cmd, new String[]{cardID});
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            departmentFields.add(queryField(cursor));
                        }
                        cursor.close();
                    }

                    cmd = cmdCommon + " AND FieldType='5'";
                    cursor = mSQL.rawQuery(cmd, new String[]{cardID});
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            jobTitleFields.add(queryField(cursor));
                        }
                        cursor.close();
                    }

                    // Pairs the i-th field of this type with the i-th type 4 and type 5 field, up
                    // to the shortest list. Example: 2, 1 and 2 fields emit only index 0, in the
                    // order type 2, type 4, type 5.
                    int maxCount = Math.min(cardFieldModelList.size(), Math.min(departmentFields.size(), jobTitleFields.size()));
                    for (int i = 0; i < maxCount; i++) {
                        if (StringUtil.isValid(cardFieldModelList.get(i).mValue)) {
                            if (StringUtil.isValid(result)) {
                                result += "\n";
                            }
                            result += cardFieldModelList.get(i).mValue;
                        }
                        if (StringUtil.isValid(departmentFields.get(i).mValue)) {
                            if (StringUtil.isValid(result)) {
                                result += "\n";
                            }
                            result += departmentFields.get(i).mValue;
                        }
                        if (StringUtil.isValid(jobTitleFields.get(i).mValue)) {
                            if (StringUtil.isValid(result)) {
                                result += "\n";
                            }
                            result += jobTitleFields.get(i).mValue;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        return result;
    }

    /**
     * Card columns are repeated in every group row, so the first row is enough. Returns an empty
     * model when the card has no row.
     */
    public static CardModel querySimpleCard(Context context, String cardID) {
        CardModel cardModelResult = new CardModel();
        if (mSQL == null) {
            return cardModelResult;
        }

        String cmd = "SELECT * FROM WCCard WHERE CardID=?";
        Cursor cursor = mSQL.rawQuery(cmd, new String[]{cardID});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cardModelResult = querySimpleCard(context, cursor);
            }
            cursor.close();
        }

        return cardModelResult;
    }

    public static boolean deleteHide2Fields(String cardID, int fieldType) {
        if (mSQL == null) {
            return false;
        }

        boolean result = false;

        // Removes only fields of this type whose Data1 is exactly '[ppext2]'. Returns true if at
        // least one row went.
        int count = mSQL.delete("WCCardField", "CardID=? AND FieldType='" + fieldType + "' AND Data1='[ppext2]'", new String[]{cardID});
        if (count > 0) {
            result = true;
        }

        return result;
    }

    public static boolean updateFieldsOrder(Context context, String cardID, ArrayList<CardFieldModel> cardFieldModelList) {
        if (mSQL == null || cardFieldModelList == null || cardFieldModelList.size() <= 0) {
            return false;
        }
        boolean result = true;

        for (int i = 0; i < cardFieldModelList.size(); i++) {
            CardFieldModel cardFieldModel = cardFieldModelList.get(i);

            // The match uses Data11 alone, so every WCCardField row with this Data11 value is
            // updated, not only rows of cardID.
            if (cardFieldModel.mType == 100) {
                // These fields are matched by their Data11 value
                ContentValues values = new ContentValues();
                // List position becomes FieldOrder, and only the field at index 0 is marked main.
                values.put("MainField", (i == 0));
                values.put("FieldOrder", i);

                String data11Value = cardFieldModel.mData[10];
                // Doubles single quotes so the value stays inside the SQL literal, e.g. a'b
                // becomes 'a''b'. mData[10] must not be null here, or replace throws.
                data11Value = data11Value.replace("'", "''");

                int count = mSQL.update("WCCardField", values, "Data11='" + data11Value + "'", null);
                // A failed update sets the result to false, but the remaining fields are still
                // processed.
                if (count <= 0) {
                    result = false;
                }
            } else {
                ContentValues values = new ContentValues();
                values.put("MainField", (i == 0));
                values.put("FieldOrder", i);
                // Other fields are matched by FieldID and their own mCardID, while the card row
                // below is updated through the cardID argument.
                int count = mSQL.update("WCCardField", values, "FieldID='" + cardFieldModel.mID + "' AND CardID=?", new String[]{cardFieldModel.mCardID});
                if (count <= 0) {
                    result = false;
                }
            }
        }

        // Update card info if needed
        switch (cardFieldModelList.get(0).mType) {
            case 1: {
                CardModel cardModelResult = new CardModel();

                updateDisplayNameByNameField(context, cardModelResult, cardFieldModelList.get(0), true);

                ContentValues values = new ContentValues();
                values.put("DisplayName", cardModelResult.mDisplayName);
                values.put("FirstName", cardModelResult.mFirstName);
                values.put("LastName", cardModelResult.mLastName);
                values.put("FirstNameSectionTitle", cardModelResult.mFirstNameSectionTitle);
                values.put("LastNameSectionTitle", cardModelResult.mLastNameSectionTitle);
                values.put("ModifiedTime", DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'"));
                int count = mSQL.update("WCCard", values, "CardID=?", new String[]{cardID});
                if (count <= 0) {
                    result = false;
                }
                break;
            }
            case 3: {
                ContentValues values = new ContentValues();
                values.put("DisplayAddress", CardModelManager.getMapSearchableAddress(cardFieldModelList.get(0).mData));
                // Cleared so a GPS value and Reserved1 from the previous address are not kept with
                // the new one.
                values.put("DisplayGPS", "");
                values.put("Reserved1", "");
                // mData[5] is the slot read as the country code when address text is built.
                values.put("Reserved2", cardFieldModelList.get(0).mData[5]);
                values.put("ModifiedTime", DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'"));
                int count = mSQL.update("WCCard", values, "CardID=?", new String[]{cardID});
                if (count <= 0) {
                    result = false;
                }
                break;
            }
            case 100: {
                CardModel cardModelResult = new CardModel();

                updateDisplayCompanyByOrganizationField(context, cardModelResult, cardFieldModelList.get(0));

                ContentValues values = new ContentValues();
                values.put("DisplayCompany", cardModelResult.mDisplayCompany);
                values.put("DisplayJobTitle", cardModelResult.mDisplayJobTitle);
                values.put("CompanySectionTitle", cardModelResult.mCompanySectionTitle);
                values.put("ModifiedTime", DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'"));
                int count = mSQL.update("WCCard", values, "CardID=?", new String[]{cardID});
                if (count <= 0) {
                    result = false;
                }
                break;
            }
        }

        return result;
    }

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
						// (endOfSameName - startOfSameName > 0).
						int startOfSameName = 0;
						for (int cardIndex = 0; cardIndex < duplicatedCardList.size() - 1; cardIndex++) {
		
							CardModel beforeCardModel = duplicatedCardList.get(cardIndex);
							CardModel afterCardModel = duplicatedCardList.get(cardIndex + 1);
							int endOfSameName = (beforeCardModel.mDisplayName.compareToIgnoreCase(afterCardModel.mDisplayName) == 0) ? cardIndex + 1 : cardIndex;
		
							if ((beforeCardModel.mDisplayName.compareToIgnoreCase(afterCardModel.mDisplayName) != 0 || 
								cardIndex == duplicatedCardList.size() - 2) && endOfSameName - startOfSameName > 0) {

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

    /**
     * Groups cards by phone alone. c2 joins c1's group when each of its phones is among c1's, and
     * each group is added with c1 first.
     */
    private static void duplicateNameCards(ArrayList<CardModel> cardsAry, ArrayList<ArrayList<CardModel>> duplicateCardAry) {
        boolean bRepeat = true;
        while (bRepeat) {
            // The list must hold at least two cards on entry. The loop exits once one or none is
            // left, so get(0) always finds a card.
            CardModel c1 = cardsAry.get(0);
            boolean bHasDuplicatedCard = false;

            ArrayList<CardModel> tmpCard = new ArrayList<>();
            for (int nCardIndex = 1; nCardIndex < cardsAry.size(); nCardIndex++) {

                CardModel c2 = cardsAry.get(nCardIndex);

                // Every phone of c2 must appear among the phones of c1 (data parts 1 and 3 are compared)
                boolean bSamePhone = false;
                if (c1.mNormalizedFields.get(0).size() > 0) {
                    String strPhones1 = "|";
                    for (CardFieldModel mNormalizedField : c1.mNormalizedFields.get(0)) {
                        for (int nDataIndex = 1; nDataIndex <= 3; nDataIndex++) {
                            if (StringUtil.isValid(mNormalizedField.mData[nDataIndex]) && nDataIndex != 2)
                                strPhones1 += nDataIndex + StringUtil.filterNull(mNormalizedField.mData[nDataIndex]).toUpperCase();
                        }
                        strPhones1 += "|";
                    }
                    if (strPhones1.length() > 1) {
                        for (CardFieldModel mNormalizedField : c2.mNormalizedFields.get(0)) {
                            String strTmp = "|";
                            for (int nDataIndex = 1; nDataIndex <= 3; nDataIndex++) {
                                if (StringUtil.isValid(mNormalizedField.mData[nDataIndex]) && nDataIndex != 2)
                                    strTmp += nDataIndex + StringUtil.filterNull(mNormalizedField.mData[nDataIndex]).toUpperCase();
                            }
                            String strPhones2 = strTmp + "|";

                            if (strPhones2.length() > 1 && strPhones1.contains(strPhones2)) {
                                bSamePhone = true;
                            } else {
                                bSamePhone = false;
                                break;
                            }
                        }
                    }
                }

                if (bSamePhone) {
                    if (!c2.mID.equalsIgnoreCase(c1.mID)) {
                        boolean bExist = false;
                        for (CardModel data : tmpCard) {
                            if (data.mID.equalsIgnoreCase(c2.mID)) {
                                bExist = true;
                                break;
                            }
                        }
                        if (!bExist) {
                            tmpCard.add(c2);
                        }

                        bHasDuplicatedCard = true;
                    }
                } else {
                    // Stops at the first phone mismatch with a different display name. A phone
                    // match alone groups c2, whatever its name.
                    if (c2.mDisplayName.compareToIgnoreCase(c1.mDisplayName) != 0) {
                        break;
                    }
                }
            }

            if (bHasDuplicatedCard) {
                tmpCard.add(0, c1);

                duplicateCardAry.add(tmpCard);

                for (CardModel card : tmpCard) {
                    cardsAry.remove(card);
                }
                for (CardModel card : tmpCard) {
                    ArrayList<CardModel> removeID = new ArrayList<>();
                    for (CardModel data : cardsAry) {
                        if (card.mID.compareToIgnoreCase(data.mID) == 0) {
                            removeID.add(data);
                        }
                    }
                    cardsAry.removeAll(removeID);
                }
            } else {
                cardsAry.remove(0);
            }

            if (cardsAry.size() <= 1) {
                bRepeat = false;
            }

        }
    }

    /**
     * Returns groups of likely duplicate cards, each led by its head card. Cards sharing a name
     * come first, then unnamed cards with company, title or category-3 data, then the remaining
     * unnamed cards.
     */
    public static ArrayList<ArrayList<CardModel>> queryDuplicatedCardList(Context context) {
        Log.i("ZenveTia", "queryDuplicatedCardList");

        ArrayList<ArrayList<CardModel>> cardsAry = new ArrayList<>();
        // Without an open database the result is an empty list.
        if (mSQL == null) {
            return cardsAry;
        }
        // A count stays -1 when its step did not run. The counts only feed the log lines.
        int duplicateCount = -1;
        int noNameCount = -1;
        int duplicateCardCount = -1;
        int emptyFirstLastNameCardCount = -1;
        int emptyFirstNameCardCount = -1;

        ArrayList<CardModel> tmpCard = new ArrayList<>();
        // One row per name field (type 1) whose value occurs more than once, ignoring case. A card
        // with several such fields comes back several times, which is why the grouping code skips
        // repeated IDs.
        String strSQL = "SELECT CardID,Data2,Data4 FROM WCCardField WHERE FieldValue COLLATE NOCASE in (SELECT FieldValue FROM WCCardField WHERE FieldType=1 GROUP BY FieldValue COLLATE NOCASE HAVING COUNT(FieldValue) > 1) AND FieldType=1 ORDER BY LOWER(FieldValue) ASC";
        Cursor c = mSQL.rawQuery(strSQL, null);
        if (c != null) {
            duplicateCount = c.getCount();
            if (duplicateCount > 0) {
                while (c.moveToNext()) {
                    String cardid = getStringByColumnName(c, "CardID");
                    String firstname = getStringByColumnName(c, "Data2");
                    String lastname = getStringByColumnName(c, "Data4");
                    // The middle name is passed empty; only Data2 and Data4 shape the name.
                    String tmpStr = CardModelManager.getCombinedFullName(context, firstname, "", lastname);
                    strSQL = "SELECT DISTINCT * FROM WCCard WHERE CardID=?";
                    Cursor cur = mSQL.rawQuery(strSQL, new String[]{String.valueOf(cardid)});
                    if (cur != null) {
                        if (cur.moveToNext()) {
                            CardModel tmp = queryCardForCheckingDuplication(context, cur, false);
                            if (tmp != null) {
                                // Cards whose model has neither first nor last name are left out
                                // here. The second query below handles unnamed cards.
                                if ((tmp.mLastName != null && tmp.mLastName.length() != 0) || (tmp.mFirstName != null && tmp.mFirstName.length() != 0)) {
                                    // The display name is replaced by one built from the matched
                                    // field's Data2 and Data4, so sorting and grouping compare
                                    // these names, not the stored one.
                                    tmp.mDisplayName = tmpStr;
                                    tmpCard.add(tmp);
                                }
                            }
                        }
                        cur.close();
                    }
                }
                duplicateCardCount = tmpCard.size();
                if (tmpCard.size() > 1) {
                    Collections.sort(tmpCard, new Comparator<CardModel>() {
                        @Override
                        public int compare(CardModel o1, CardModel o2) {
                            if (o1 == o2) return 0;
                            if (o1 == null && o2 != null) {
                                if (o2.mDisplayName == null || o2.mDisplayName.length() == 0) {
                                    return 0;
                                } else {
                                    return 1;
                                }
                            }
                            if (o2 == null && o1 != null) {
                                if (o1.mDisplayName == null || o1.mDisplayName.length() == 0) {
                                    return 0;
                                } else {
                                    return -1;
                                }
                            }
                            // A null display name becomes an empty string while sorting, so the
                            // later compareToIgnoreCase calls get a string. Empty names sort after
                            // all others.
                            if (o1 != null && (o1.mDisplayName == null || o1.mDisplayName.length() == 0)) {
                                o1.mDisplayName = new String("");
                                if (o2 != null && (o2.mDisplayName == null || o2.mDisplayName.length() == 0)) {
                                    o2.mDisplayName = new String("");
                                    return 0;
                                } else {
                                    return 1;
                                }
                            }
                            if (o2 != null && (o2.mDisplayName == null || o2.mDisplayName.length() == 0)) {
                                o2.mDisplayName = new String("");
                                return -1;
                            }

                            return o1.mDisplayName.compareToIgnoreCase(o2.mDisplayName);
                        }
                    });

                    int nIndexStart = 0;
                    for (int nIndex = 0; nIndex < tmpCard.size() - 1; nIndex++) {
                        CardModel o1 = tmpCard.get(nIndex);
                        CardModel o2 = tmpCard.get(nIndex + 1);
                        // A span of equal display names ends where the next name differs or at the
                        // last pair. Only spans of two or more cards are reordered.
                        if (o1.mDisplayName.compareToIgnoreCase(o2.mDisplayName) != 0 || nIndex == tmpCard.size() - 2) {
                            int nRunEnd = (o1.mDisplayName.compareToIgnoreCase(o2.mDisplayName) == 0) ? nIndex + 1 : nIndex;
                            if (nRunEnd - nIndexStart > 0) {
                                // Cards with the most phones go first, so the card that leads a
                                // span becomes c1 in duplicateCards and holds the largest phone
                                // set. Every phone of a later card must be found in c1's set.
                                Collections.sort(tmpCard.subList(nIndexStart, nRunEnd + 1), new Comparator<CardModel>() {
                                    @Override
                                    public int compare(CardModel o1, CardModel o2) {
                                        int nCount = o1.mNormalizedFields.get(0).size();
                                        return o2.mNormalizedFields.get(0).size() - nCount;
                                    }
                                });

                                // Inside the span, runs with an equal phone count are ordered by
                                // card ID, so the order does not depend on the row order the query
                                // returned.
                                int nStart = nIndexStart;
                                int nEnd = nIndexStart + 1;
                                for (int sub = nIndexStart; sub < nRunEnd; sub++) {
                                    o1 = tmpCard.get(sub);
                                    o2 = tmpCard.get(sub + 1);
                                    if (o1.mNormalizedFields.get(0).size() != o2.mNormalizedFields.get(0).size()) {
                                        if (nEnd - nStart > 1) {
                                            Collections.sort(tmpCard.subList(nStart, nEnd), new Comparator<CardModel>() {
                                                @Override
                                                public int compare(CardModel o1, CardModel o2) {
                                                    if (o1.mID.compareToIgnoreCase(o2.mID) > 0) {
                                                        return 1;
                                                    } else {
                                                        return -1;
                                                    }
                                                }
                                            });
                                        }
                                        nStart = nEnd;
                                        nEnd++;
                                    } else {
                                        nEnd++;
                                        if (sub == nRunEnd - 1) {
                                            Collections.sort(tmpCard.subList(nStart, nEnd), new Comparator<CardModel>() {
                                                @Override
                                                public int compare(CardModel o1, CardModel o2) {
                                                    if (o1.mID.compareToIgnoreCase(o2.mID) > 0) {
                                                        return 1;
                                                    } else {
                                                        return -1;
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }

                                nIndexStart = nIndex + 1;
                            }
                        }
                    }

                    duplicateCards(tmpCard, cardsAry);

                }
            }
            c.close();
        }

        ArrayList<CardModel> hasDataList = new ArrayList<>();
        ArrayList<CardModel> phoneEmptyList = new ArrayList<>();

        // Both names null, or both of length 0. A card with one name null and the other empty
        // matches neither test, since length(NULL) is NULL.
        strSQL = "SELECT DISTINCT CardID,DisplayName,FirstName,LastName,DisplayCompany,CreateTime,ModifiedTime FROM WCCard WHERE (FirstName IS NULL AND LastName IS NULL) OR (length(FirstName)==0 AND length(LastName)==0) ORDER BY CreateTime";
        c = mSQL.rawQuery(strSQL, null);
        if (c != null) {
            noNameCount = c.getCount();
            if (noNameCount > 0) {
                while (c.moveToNext()) {
                    CardModel tmp = queryCardForCheckingDuplication(context, c, true);
                    if (tmp != null) {
                        // Cards with a company or title, or with a category-3 field whose data
                        // part 1 is non-empty, go through duplicateCards. The rest are grouped by
                        // duplicateOtherCards.
                        if (tmp.mNormalizedFields.get(2).size() > 0 || tmp.mNormalizedFields.get(1).size() > 0) {
                            hasDataList.add(tmp);
                        } else {
                            if (tmp.mNormalizedFields.get(3).size() > 0) {
                                boolean bHasData = false;
                                for (CardFieldModel mNormalizedField : tmp.mNormalizedFields.get(3)) {
                                    if (!(mNormalizedField.mData[1] == null || mNormalizedField.mData[1].length() <= 0)) {
                                        bHasData = true;
                                        break;
                                    }
                                }

                                if (bHasData) {
                                    hasDataList.add(tmp);
                                } else {
                                    phoneEmptyList.add(tmp);
                                }
                            } else {
                                phoneEmptyList.add(tmp);
                            }
                        }
                    }
                }
                emptyFirstLastNameCardCount = hasDataList.size();
                if (hasDataList.size() > 1) {
                    // Ordering by ID fixes which card leads each run in duplicateCards.
                    Collections.sort(hasDataList, new Comparator<CardModel>() {
                        @Override
                        public int compare(CardModel o1, CardModel o2) {
                            if (o1.mID.compareToIgnoreCase(o2.mID) > 0) {
                                return 1;
                            } else {
                                return -1;
                            }
                        }
                    });

                    duplicateCards(hasDataList, cardsAry);
                }

                emptyFirstNameCardCount = phoneEmptyList.size();
                if (phoneEmptyList.size() > 1) {
                    Collections.sort(phoneEmptyList, new Comparator<CardModel>() {
                        @Override
                        public int compare(CardModel o1, CardModel o2) {
                            if (o1.mID.compareToIgnoreCase(o2.mID) > 0) {
                                return 1;
                            } else {
                                return -1;
                            }
                        }
                    });
                    duplicateOtherCards(phoneEmptyList, cardsAry);
                }
            }
            c.close();
        }

        Log.i("ZenveTia", String.format(Locale.US, "CursorCount: [DuplicatedName = %d] [NoName = %d]", duplicateCount, noNameCount));
        Log.i("ZenveTia", String.format(Locale.US, "ListSize: [DuplicatedName = %d] [NoName = %d] [Other = %d]", duplicateCardCount, emptyFirstLastNameCardCount, emptyFirstNameCardCount));

        return cardsAry;
    }

    /**
     * Like duplicateNameCards, but a phone match also needs a shared company, title or category-3
     * value. Cards that are both blank in those fields also match.
     */
    private static void duplicateCards(ArrayList<CardModel> cardsAry, ArrayList<ArrayList<CardModel>> duplicateCardAry) {
        boolean bRepeat = true;
        while (bRepeat) {
            // The loop needs at least two cards on entry. Callers check this, and the loop exits
            // once one or none is left.
            CardModel c1 = cardsAry.get(0);
            boolean bHasDuplicatedCard = false;

            ArrayList<CardModel> tmpCard = new ArrayList<>();
            for (int nCardIndex = 1; nCardIndex < cardsAry.size(); nCardIndex++) {

                CardModel c2 = cardsAry.get(nCardIndex);

                // Every phone of c2 must appear among the phones of c1; two cards without phones also match
                boolean bSamePhone = false;
                if (c1.mNormalizedFields.get(0).size() > 0) {
                    // One "|"-closed segment per phone from data parts 1 and 3, each prefixed with
                    // its index: parts "886" and "2" give "|188632|". The prefix keeps part 1 "12"
                    // plus part 3 "3" ("11233") apart from part 1 "1" plus part 3 "23" ("11323").
                    String strPhones1 = "|";
                    for (CardFieldModel mNormalizedField : c1.mNormalizedFields.get(0)) {
                        for (int nDataIndex = 1; nDataIndex <= 3; nDataIndex++) {
                            if (StringUtil.isValid(mNormalizedField.mData[nDataIndex]) && nDataIndex != 2)
                                strPhones1 += nDataIndex + StringUtil.filterNull(mNormalizedField.mData[nDataIndex]).toUpperCase();
                        }
                        strPhones1 += "|";
                    }
                    if (strPhones1.length() > 1) {
                        // If c2 has no phones while c1 has some, this loop never runs and
                        // bSamePhone stays false.
                        for (CardFieldModel mNormalizedField : c2.mNormalizedFields.get(0)) {
                            String strTmp = "|";
                            for (int nDataIndex = 1; nDataIndex <= 3; nDataIndex++) {
                                if (StringUtil.isValid(mNormalizedField.mData[nDataIndex]) && nDataIndex != 2)
                                    strTmp += nDataIndex + StringUtil.filterNull(mNormalizedField.mData[nDataIndex]).toUpperCase();
                            }
                            String strPhones2 = strTmp + "|";

                            // The "|" on both sides makes this a whole-segment match: "|1886|" is
                            // not found inside "|18860|".
                            if (strPhones2.length() > 1 && strPhones1.contains(strPhones2)) {
                                bSamePhone = true;
                            } else {
                                bSamePhone = false;
                                break;
                            }
                        }
                    }
                } else {
                    bSamePhone = c2.mNormalizedFields.get(0).size() == 0;
                }

                boolean bSameID = false;
                if (bSamePhone) {
                    boolean bSameBlankFields = false;
                    boolean bCheckFields = true;
                    boolean bSameCompany = false;
                    boolean bSameTitle = false;
                    boolean bSameUserDefined = false;
                    // When neither card has a company or title, the category-3 strings decide.
                    // Empty on both sides, or null on both sides, counts as a match, and the field
                    // checks below are skipped.
                    if (c1.mNormalizedFields.get(2).size() == 0 && c1.mNormalizedFields.get(1).size() == 0 && c2.mNormalizedFields.get(2).size() == 0 && c2.mNormalizedFields.get(1).size() == 0) {
                        String strTmp = "";
                        for (CardFieldModel mNormalizedField : c1.mNormalizedFields.get(3)) {
                            strTmp = mNormalizedField.mData[1];
                            if (!(strTmp == null || strTmp.length() <= 0)) {
                                strTmp = strTmp + StringUtil.filterNull(strTmp).toUpperCase();
                            }
                        }
                        String strData = strTmp;

                        String strData2 = "";
                        for (CardFieldModel mNormalizedField : c2.mNormalizedFields.get(3)) {
                            strData2 = mNormalizedField.mData[1];
                            if (!(strData2 == null || strData2.length() <= 0)) {
                                strData2 = strData2 + StringUtil.filterNull(strData2).toUpperCase();
                            }
                        }

                        if (strData == strData2 || (strData != null && strData.length() == 0 && strData2 != null && strData2.length() == 0)) {
                            bSameBlankFields = true;
                            bCheckFields = false;
                        }
                    }

                    if (bCheckFields && c1.mNormalizedFields.get(2).size() > 0) {
                        String strCompanies1 = "|";
                        for (CardFieldModel mNormalizedField : c1.mNormalizedFields.get(2)) {
                            strCompanies1 += StringUtil.filterNull(mNormalizedField.mValue).toUpperCase() + "|";
                        }
                        // A length of 2 is just "||", a single blank company, which gives nothing
                        // to match.
                        if (strCompanies1.length() > 2) {
                            for (CardFieldModel mNormalizedField : c2.mNormalizedFields.get(2)) {
                                String strCompanies2 = "|" + StringUtil.filterNull(mNormalizedField.mValue).toUpperCase() + "|";
                                // Blank companies of c2 are ignored.
                                if (strCompanies2.length() > 2) {
                                    if (strCompanies1.contains(strCompanies2)) {
                                        bSameCompany = true;
                                        bCheckFields = false;
                                        break;
                                    }
                                }
                            }
                            // c2 has companies but none is among c1's, so the title and category-3
                            // checks are skipped and the pair does not match. If c2 has no
                            // company, the title check still runs.
                            if (c2.mNormalizedFields.get(2).size() > 0 && !bSameCompany) {
                                bCheckFields = false;
                            }
                        }
                    }

                    if (bCheckFields) {
                        if (!bSameCompany && c1.mNormalizedFields.get(1).size() > 0) {
                            String strTitles1 = "|";
                            for (CardFieldModel mNormalizedField : c1.mNormalizedFields.get(1)) {
                                strTitles1 += StringUtil.filterNull(mNormalizedField.mValue).toUpperCase() + "|";
                            }
                            if (strTitles1.length() > 2) {
                                for (CardFieldModel mNormalizedField : c2.mNormalizedFields.get(1)) {
                                    String strTitles2 = "|" + StringUtil.filterNull(mNormalizedField.mValue).toUpperCase() + "|";
                                    if (strTitles2.length() > 2) {
                                        if (strTitles1.contains(strTitles2)) {
                                            bSameTitle = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        // Reached only when no company or title matched.
                        if (!bSameCompany && !bSameTitle && c1.mNormalizedFields.get(3).size() > 0) {
                            String strTmp = "|";
                            for (CardFieldModel mNormalizedField : c1.mNormalizedFields.get(3)) {
                                strTmp += StringUtil.filterNull(mNormalizedField.mData[1]).toUpperCase() + "|";
                            }
                            String strUserDefined1 = strTmp;
                            if (strUserDefined1.length() > 2) {
                                for (CardFieldModel mNormalizedField : c2.mNormalizedFields.get(3)) {
                                    String strUserDefined2 = "|" + StringUtil.filterNull(mNormalizedField.mData[1]).toUpperCase() + "|";
                                    if (strUserDefined2.length() > 2) {
                                        if (strUserDefined1.contains(strUserDefined2)) {
                                            bSameUserDefined = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // On top of the phone match, one shared company, title or category-3 value is
                    // enough. Matching blank fields are also enough.
                    bSameID = (bSameCompany || bSameUserDefined || bSameTitle || bSameBlankFields);
                } else {
                    // Stops the scan at the first unmatched card whose display name differs from
                    // c1's. This relies on cards sharing c1's name directly following it. A card
                    // whose phones and fields match is still grouped even when its name differs.
                    if (c2.mDisplayName.compareToIgnoreCase(c1.mDisplayName) != 0) {
                        break;
                    }
                }

                if (bSameID) {
                    // A card can appear more than once. It is never grouped with itself and joins
                    // tmpCard only once.
                    if (!c2.mID.equalsIgnoreCase(c1.mID)) {
                        boolean bExist = false;
                        for (CardModel data : tmpCard) {
                            if (data.mID.equalsIgnoreCase(c2.mID)) {
                                bExist = true;
                                break;
                            }
                        }
                        if (!bExist) {
                            tmpCard.add(c2);
                        }

                        bHasDuplicatedCard = true;
                    }
                }
            }

            if (bHasDuplicatedCard) {
                tmpCard.add(0, c1);

                duplicateCardAry.add(tmpCard);

                // remove() drops one entry per grouped card. The next loop drops every other entry
                // with the same ID, so a grouped card cannot start or join another group.
                for (CardModel card : tmpCard) {
                    cardsAry.remove(card);
                }
                for (CardModel card : tmpCard) {
                    ArrayList<CardModel> removeID = new ArrayList<>();
                    for (CardModel data : cardsAry) {
                        if (card.mID.compareToIgnoreCase(data.mID) == 0) {
                            removeID.add(data);
                        }
                    }
                    cardsAry.removeAll(removeID);
                }
            } else {
                // c1 matched nothing and is dropped. Every pass removes at least one card, so the
                // loop ends.
                cardsAry.remove(0);
            }

            // A single remaining card cannot form a group.
            if (cardsAry.size() <= 1) {
                bRepeat = false;
            }

        }
    }

    /**
     * Groups cards whose mFieldString values are equal, ignoring case. Every card whose string is
     * empty after the sort lands in one group.
     */
    private static void duplicateOtherCards(ArrayList<CardModel> cardsAry, ArrayList<ArrayList<CardModel>> duplicateCardAry) {
        if (cardsAry.size() > 1) {
            for (CardModel data : cardsAry) {
                data.mFieldString = sortFieldString(data);
            }
            Collections.sort(cardsAry, new Comparator<CardModel>() {
                @Override
                public int compare(CardModel o1, CardModel o2) {
                    if (o1 == o2) return 0;
                    if (o1 == null && o2 != null) {
                        if (o2.mFieldString == null || o2.mFieldString.length() == 0) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                    if (o2 == null && o1 != null) {
                        if (o1.mFieldString == null || o1.mFieldString.length() == 0) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }
                    // Null strings become empty here, and empty strings sort after all others.
                    if (o1 != null && (o1.mFieldString == null || o1.mFieldString.length() == 0)) {
                        o1.mFieldString = new String("");
                        if (o2 != null && (o2.mFieldString == null || o2.mFieldString.length() == 0)) {
                            o2.mFieldString = new String("");
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                    if (o2 != null && (o2.mFieldString == null || o2.mFieldString.length() == 0)) {
                        o2.mFieldString = new String("");
                        return -1;
                    }

                    return o1.mFieldString.compareToIgnoreCase(o2.mFieldString);
                }
            });


            // Each pass compares the head with the whole remainder, not only its neighbours. It
            // removes at least the head card, so the loop ends.
            while (cardsAry.size() > 0) {

                ArrayList<CardModel> tmpCard = new ArrayList<>();
                CardModel c = cardsAry.get(0);

                boolean bFind = false;

                if (c == null || c.mFieldString == null) {
                    for (int nIndex = 1; nIndex < cardsAry.size(); nIndex++) {
                        CardModel c2 = cardsAry.get(nIndex);
                        if (c2 == null || c2.mFieldString != c.mFieldString) continue;
                        tmpCard.add(c2);
                        bFind = true;
                    }

                } else {
                    for (int nIndex = 1; nIndex < cardsAry.size(); nIndex++) {
                        CardModel c2 = cardsAry.get(nIndex);
                        if (c2 == null || c2.mFieldString == null) continue;

                        if (c.mFieldString.equalsIgnoreCase(c2.mFieldString)) {
                            tmpCard.add(c2);
                            bFind = true;
                        }
                    }
                }

                if (bFind) {
                    tmpCard.add(0, c);
                    duplicateCardAry.add(tmpCard);

                    for (CardModel card : tmpCard) {
                        cardsAry.remove(card);
                    }
                } else {
                    cardsAry.remove(c);
                }

            }

        }
    }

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
			String[] args = new String[] { "%" + queryString + "%", "%" + queryString + "%",
					"%" + queryString + "%", "%" + queryString + "%",
					"%" + queryString + "%", "%" + queryString + "%",
					"%" + queryString + "%", "%" + queryString + "%",
					"%" + queryString + "%", "%" + queryString + "%",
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

	/**
	 * Rewrites every card's stored times from local time to UTC, recomputes short section titles and
	 * refreshes DisplayJobTitle from the card's merged company fields. It does nothing when the
	 * database is not open.
	 */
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
