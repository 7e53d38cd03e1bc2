package com.zenvetia.bcr.worldcard.managers.database;

import android.content.Context;
import android.database.Cursor;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.phonetic.JNISDK_PHONETIC;
import java.util.LinkedList;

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

}
