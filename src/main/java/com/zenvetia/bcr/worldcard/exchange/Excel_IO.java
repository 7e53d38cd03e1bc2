/*
 * Writes a list of card IDs to an XLSX spreadsheet through the native JNISDK_XLSX writer, one row
 * per card that exists and loads. exportExcel opens the file, walks the IDs, passes each loaded
 * card to doExportExcel with its running count as the row, reports progress to an optional
 * Handler, then sets every column width and closes the file. doExportExcel writes the header row
 * before the first card, then fills 19 fixed columns with up to two values per kind of field.
 * Column widths are static state shared by all three methods: measureFieldWidth grows them as text
 * is written, so exportExcel must reset them and the density before any row is written.
 */
package com.zenvetia.bcr.worldcard.exchange;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;

import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.AddressUtil;
import com.zenvetia.exchange.JNISDK_XLSX;

import java.io.File;
import java.util.ArrayList;

public class Excel_IO {
    /**
     * Format codes for exportExcel; rows are written only when the code equals XLSX, and any other
     * code leaves the sheet without data.
     */
    public static final class FORMAT {
        public static final int XLSX = 0;
    }

    /**
     * Message what-code for progress updates; arg1 carries the percent done, from 0 to 100.
     */
    public static final int MESSAGE_CSV_STEP_COUNT = 4000;
    /**
     * Floor applied by measureFieldWidth once a column's width is raised; a column whose text is
     * never measured keeps width 0.
     */
    public static final int BASE_COLUMN_WIDTH = 10;

    /**
     * Header texts indexed by column number; doExportExcel writes columns 0 to 18 in this same
     * order, so reordering or adding titles needs matching changes there.
     */
    private static final String[] FieldTitles = {"Full Name",
            "Full Name 2", "Company", "Company 2", "Department", "Department 2",
            "Job Title", "Job Title 2", "Office TEL", "Office TEL 2",
            "Office FAX", "Office FAX 2", "Mobile TEL", "Mobile TEL 2",
            "Office Address", "Office Address 2", "Office Email",
            "Office Website", "Group"};

    /**
     * Widest measured text per column in density-independent units, reallocated at the start of
     * each export.
     */
    private static int[] mWidthOfFields = null;
    private static float mDensity = 0;

    /**
     * Returns true on every path, including an empty file name, which writes nothing. Progress is
     * count*100/size, so the 3rd of 8 IDs reports 37. An empty list never enters the loop, so no
     * division by zero happens.
     */
    public static boolean exportExcel(Context context, ArrayList<String> importList, int format, Handler handler, String fileName) {

        // Returns before the width state is reset or any file is opened.
        if (fileName == null || fileName.length() <= 0) {
            return true;
       }

        // Must come before any row is written, since measureFieldWidth indexes this array by
        // column.
        mWidthOfFields = new int[FieldTitles.length];

        mDensity = context.getResources().getDisplayMetrics().density;

        // All WriteRecordString and SettingColumnTextFormat calls below follow this call and come
        // before CloseFile.
        JNISDK_XLSX.OpenFile(fileName.getBytes(), FileManager.ROOT_PATH.getBytes(), "".getBytes());

        // count counts every ID visited and drives progress; countCards counts only loaded cards
        // and doubles as the data row, so the first card lands on row 1 below the titles on row 0.
        int count = 1, countCards = 0;

        for (String cardID : importList) {
            if (DBManager.mCard.queryCardExist(cardID, 1)) {
                CardModel card = DBManager.mCard.queryCompletedCard(context, cardID);

                if (card != null) {
                    countCards++;

                    if (format == FORMAT.XLSX) {
                        doExportExcel(context, card, countCards);
                    }
                }
            }

            if (handler != null) {
                // count starts at 1, so the last ID reports exactly 100.
                int percent = count * 100 / importList.size();
                handler.obtainMessage(MESSAGE_CSV_STEP_COUNT, percent, 0).sendToTarget();
            }

            count++;
        }

        // Widths are set only after all rows, so each column fits the widest text among its title
        // and every card.
        for(int idx = 0; idx < FieldTitles.length; idx++)
        {
            JNISDK_XLSX.SettingColumnTextFormat(idx, idx, mWidthOfFields[idx]);
        }

        JNISDK_XLSX.CloseFile();

        // nothing was exported, so drop the empty file
        if (countCards == 0) {
            File textFile = new File(fileName);
            if (textFile.exists())
                textFile.delete();
        }

        return true;

    }

    /**
     * row equals countCards; when it is 1 the header row 0 is written first.
     */
    private static void doExportExcel(Context context, CardModel card, int countCards) {
        int col = 0, row = countCards;

        // Used only for measuring; the same typeface and size for every column keeps widths
        // comparable.
        Paint P = new Paint();
        P.setTypeface(Typeface.DEFAULT);
        P.setTextSize(8);

        // title
        if (countCards == 1) {
            row = 0;

            for (int i = 0; i < FieldTitles.length; i++) {
                col = i;

                JNISDK_XLSX.WriteRecordString(row, col, FieldTitles[i].getBytes());
                measureFieldWidth(P, col, FieldTitles[i]);

            }
        }

        // full name
        col = 0;
        String strFullName1 = "", strFullName2 = "";
        row = countCards;

        // List 0 holds names, with given, middle and family parts at mData indexes 1, 2 and 3. The
        // first field fills column 0, the second column 1, and break drops the rest. Name order
        // comes from the western or eastern preference, picked by isWesternName.
        if (card.mNormalizedFields.get(0).size() > 0) {
            for (CardFieldModel field : card.mNormalizedFields.get(0)) {
                String strGivenName = field.mData[1];
                String strFamilyName = field.mData[3];
                String strMiddleName = field.mData[2];
                int nNameOrder = CardModelManager.isWesternName(context, strGivenName, strMiddleName, strFamilyName)? AppPreferenceManager.getInstance().getWesternNameOrder(context) : AppPreferenceManager.getInstance().getEasternNameOrder(context);

                // If the combined first name came back null, this test fails and the next field
                // goes to the second name slot.
                if (null != strFullName1 && strFullName1.length() == 0) {
                    strFullName1 = CardModelManager.getCombinedFullName(context, strGivenName, strMiddleName, strFamilyName, nNameOrder);
                } else {
                    strFullName2 = CardModelManager.getCombinedFullName(context, strGivenName, strMiddleName, strFamilyName, nNameOrder);
                    break;
                }
            }
        }

        // getBytes on null would throw, so missing values become empty strings before writing.
        if (strFullName1 == null)
            strFullName1 = "";

        if (strFullName2 == null)
            strFullName2 = "";

        col = 0;
        measureFieldWidth(P, col, strFullName1);
        JNISDK_XLSX.WriteRecordString(row, col, strFullName1.getBytes());

        col = 1;
        measureFieldWidth(P, col, strFullName2);
        JNISDK_XLSX.WriteRecordString(row, col, strFullName2.getBytes());


        // company, job title and department
        String strCompany1 = "", strDepartment1 = "", strJobTitle1 = "";
        String strCompany2 = "", strDepartment2 = "", strJobTitle2 = "";

        // List 3 holds company fields: mData index 1 is company, 4 department, 6 job title. The
        // first field fills the "1" variables and the second the "2" variables; later fields are
        // ignored.
        if (card.mNormalizedFields.get(3).size() > 0) {

            for (CardFieldModel field : card.mNormalizedFields.get(3)) {

                if (null != strCompany1 && strCompany1.length() == 0) {
                    strCompany1 = field.mData[1];
                    String strCompanyExtend1 = field.mData[2];
                    strJobTitle1 = field.mData[6];
                    strDepartment1 = field.mData[4];

                } else {
                    strCompany2 = field.mData[1];
                    String strCompanyExtend2 = field.mData[2];
                    strJobTitle2 = field.mData[6];
                    strDepartment2 = field.mData[4];
                    break;
                }
            }
        }

        if (strCompany1 == null)
            strCompany1 = "";

        if (strCompany2 == null)
            strCompany2 = "";

        if (strDepartment1 == null)
            strDepartment1 = "";

        if (strDepartment2 == null)
            strDepartment2 = "";

        if (strJobTitle1 == null)
            strJobTitle1 = "";

        if (strJobTitle2 == null)
            strJobTitle2 = "";

        // Columns 2 to 7 alternate first and second values for company, department and job title,
        // matching FieldTitles.
        for (int i = 2; i < 8; i++) {
            col = i;
            String strValue = null;
            if (i == 2)
                strValue = strCompany1;
            else if (i == 3)
                strValue = strCompany2;
            else if (i == 4)
                strValue = strDepartment1;
            else if (i == 5)
                strValue = strDepartment2;
            else if (i == 6)
                strValue = strJobTitle1;
            else if (i == 7)
                strValue = strJobTitle2;

            measureFieldWidth(P, col, strValue);
            JNISDK_XLSX.WriteRecordString(row, col, strValue.getBytes());

        }

        // tel, fax and mobile
        String strPhone1 = "", strPhone2 = "";
        String strFax1 = "", strFax2 = "";
        String strMobile1 = "", strMobile2 = "";

        // List 1 holds phone numbers; subtype 601 feeds the Office TEL columns, 605 the Office FAX
        // columns and 602 the Mobile TEL columns. Empty values are skipped, a third value of one
        // subtype is dropped, and other subtypes are ignored.
        if (card.mNormalizedFields.get(1).size() > 0) {
            for (CardFieldModel field : card.mNormalizedFields.get(1)) {
                if (field.mValue != null && field.mValue.length() > 0) {
                    switch (field.mSubtype) {
                        case 601:
                            if (strPhone1.length() == 0) {
                                strPhone1 = field.mValue;
                            }
                            else if (strPhone2.length() == 0) {
                                strPhone2 = field.mValue;
                            }

                            break;
                        case 605:
                            if (strFax1.length() == 0) {
                                strFax1 = field.mValue;
                            }
                            else if (strFax2.length() == 0) {
                                strFax2 = field.mValue;
                            }

                            break;
                        case 602:
                            if (strMobile1.length() == 0) {
                                strMobile1 = field.mValue;
                            }
                            else if (strMobile2.length() == 0) {
                                strMobile2 = field.mValue;
                            }

                            break;
                    }
                }

            }
        }

        if (strPhone1 == null)
            strPhone1 = "";

        if (strPhone2 == null)
            strPhone2 = "";

        if (strFax1 == null)
            strFax1 = "";

        if (strFax2 == null)
            strFax2 = "";

        if (strMobile1 == null)
            strMobile1 = "";

        if (strMobile2 == null)
            strMobile2 = "";

        // Columns 8 to 13 pair first and second values for office phone, fax and mobile.
        for (int i = 8; i < 14; i++) {
            col = i;
            String strValue = null;
            if (i == 8)
                strValue = strPhone1;
            else if (i == 9)
                strValue = strPhone2;
            else if (i == 10)
                strValue = strFax1;
            else if (i == 11)
                strValue = strFax2;
            else if (i == 12)
                strValue = strMobile1;
            else if (i == 13)
                strValue = strMobile2;

            measureFieldWidth(P, col, strValue);
            JNISDK_XLSX.WriteRecordString(row, col, strValue.getBytes());

        }

        // address
        String strAddress1 = "", strAddress2 = "";

        // List 4 holds addresses; mData indexes 0 to 5 are passed to AddressUtil.getFullAddress
        // with the country key from index 7. Empty results are skipped before the subtype test,
        // and only subtype 301 fills the two Office Address columns.
        if (card.mNormalizedFields.get(4).size() > 0) {

            for (CardFieldModel field : card.mNormalizedFields.get(4)) {

                String strAddressData0 = field.mData[0];
                String strAddressData1 = field.mData[1];
                String strAddressData2 = field.mData[2];
                String strAddressData3 = field.mData[3];
                String strAddressData4 = field.mData[4];
                String strAddressData5 = field.mData[5];
                String strCountry = field.mData[7];
                // The country text must be empty, giving -1, or a decimal integer, since
                // Integer.valueOf throws NumberFormatException otherwise.
                int nCountryKey = strCountry.length() > 0 ? Integer.valueOf(strCountry).intValue() : -1;
                String strAddress = AddressUtil.getFullAddress(strAddressData0, strAddressData1, strAddressData2, strAddressData3, strAddressData4, strAddressData5, nCountryKey, -1, AddressUtil.getSystemLanguage(), true);

                if (strAddress == null || strAddress.length() == 0)
                    continue;

                if (field.mSubtype == 301) {
                    if (strAddress1.length() == 0) {
                        strAddress1 = strAddress;
                    } else if (strAddress2.length() == 0) {
                        strAddress2 = strAddress;
                    }
                }
            }
        }

        if (strAddress1 == null)
            strAddress1 = "";

        if (strAddress2 == null)
            strAddress2 = "";

        for (int i = 14; i < 16; i++) {
            col = i;
            String strValue = null;
            if (i == 14)
                strValue = strAddress1;
            else if (i == 15)
                strValue = strAddress2;

            measureFieldWidth(P, col, strValue);
            JNISDK_XLSX.WriteRecordString(row, col, strValue.getBytes());

        }

        // email
        String strEmail1 = "";

        // List 2 holds emails; only the first non-empty value with subtype 701 is kept, for column
        // 16.
        if (card.mNormalizedFields.get(2).size() > 0) {
            for (CardFieldModel field : card.mNormalizedFields.get(2)) {
                if (field.mValue != null && field.mValue.length() > 0 && field.mSubtype == 701) {
                    if (strEmail1.length() == 0) {
                        strEmail1 += field.mValue;
                    }

                }
            }
        }

        if (strEmail1 == null)
            strEmail1 = "";

        col = 16;
        measureFieldWidth(P, col, strEmail1);
        JNISDK_XLSX.WriteRecordString(row, col, strEmail1.getBytes());

        // website
        String strWeb1 = "";

        // List 5 holds websites; only the first non-empty value with subtype 802 is kept, for
        // column 17.
        if (card.mNormalizedFields.get(5).size() > 0) {
            for (CardFieldModel field : card.mNormalizedFields.get(5)) {
                if (field.mValue != null && field.mValue.length() > 0 && field.mSubtype == 802) {
                    if (strWeb1.length() == 0) {
                        strWeb1 += field.mValue;
                    }
                }
            }
        }

        if (strWeb1 == null)
            strWeb1 = "";

        // skip groups with reserved ids
        String groupName = "";
        // Group names are joined with commas, so groups "A" and "B" give "A,B". The filter tests
        // mName while the text appended is mNameExt.
        for (GroupModel group : card.mGroups) {
            if (group.mID != 100
                    && group.mID != 3
                    && group.mID != 2
                    && group.mID != 1
                    && group.mName != null
                    && group.mName.length() > 0) {
                if (groupName.length() > 0)
                    groupName += ",";
                groupName += group.mNameExt;
            }
        }

        if (groupName == null)
            groupName = "";

        // Website and group are both written only after the group text is built, into columns 17
        // and 18.
        col = 17;
        measureFieldWidth(P, col, strWeb1);
        JNISDK_XLSX.WriteRecordString(row, col, strWeb1.getBytes());

        col = 18;
        measureFieldWidth(P, col, groupName);
        JNISDK_XLSX.WriteRecordString(row, col, groupName.getBytes());

    }

    /**
     * Converts measured pixel width to density-independent units and only ever raises the stored
     * width. With density 2.0, 30 px stores 15, while 12 px gives 6 and is then raised to 10. Null
     * or empty strings leave the width unchanged.
     */
    private static void measureFieldWidth(Paint P, int col, String string)
    {
        if(P == null || string == null || string.length() <= 0)
            return;

        Rect bounds = new Rect();
        P.getTextBounds(string, 0, string.length(), bounds);

        // The comparison uses the unclamped value, so once a column is at 10 a later text of 7
        // does not change it.
        if(mWidthOfFields[col] < (int)(bounds.width() / mDensity)){

            mWidthOfFields[col] = (int)(bounds.width() / mDensity);

            if(mWidthOfFields[col] < BASE_COLUMN_WIDTH)
            {
                mWidthOfFields[col] = BASE_COLUMN_WIDTH;
            }

        }

    }

}
