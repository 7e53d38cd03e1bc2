package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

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
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.phonetic.JNISDK_PHONETIC;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Card extends DatabaseBase {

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
}
