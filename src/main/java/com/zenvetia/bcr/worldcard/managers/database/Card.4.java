package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.zenvetia.bcr.worldcard.managers.ActionManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Each WCCard row links one card to one group, so a card in three groups has three rows repeating
 * the same card columns. Methods use the shared mSQL handle and return false, an empty string or
 * an empty model when it is null.
 */
@SuppressWarnings("ConstantConditions")
public class Card extends DatabaseBase {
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
}
