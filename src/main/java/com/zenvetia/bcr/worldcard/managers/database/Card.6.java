package com.zenvetia.bcr.worldcard.managers.database;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class Card extends DatabaseBase {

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
                            if (nIndex - nIndexStart > 0) {
                                // Cards with the most phones go first, so the card that leads a
                                // span becomes c1 in duplicateCards and holds the largest phone
                                // set. Every phone of a later card must be found in c1's set.
                                Collections.sort(tmpCard.subList(nIndexStart, nIndex + 1), new Comparator<CardModel>() {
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
                                for (int sub = nIndexStart; sub < nIndex; sub++) {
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
                                        if (sub == nIndex - 1) {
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

}
