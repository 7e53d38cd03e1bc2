/*
 * Static helpers that shape business-card contact data: they compose display names and postal
 * addresses, label field types, regroup a card's flat field list into per-type lists, test and
 * prune those lists, and prepare recognition-language, sort-key and export values.
 * createNormalizedFields is the hub: it splits source fields by numeric type into 21 lists in a
 * fixed order and adds empty placeholder fields so each card has the expected slots.
 * getFieldTypeByNormalizedFieldsOrdinal turns that list order back into types for isEmptyCard,
 * isEmptyCardText and the two filter methods. Address and phonetic work passes char arrays to the
 * native JNISDK_ADDR and JNISDK_PHONETIC libraries and trims the returned NUL-padded buffers back
 * into strings. Static state is shared by every caller, on any thread: lazily built language
 * lists, two address flags reset at the start of each normalization pass, and a record-type string
 * set from type-19 fields.
 */
package com.zenvetia.bcr.worldcard.managers;

import android.content.Context;
import android.os.Handler;

import com.zenvetia.addrconvert.JNISDK_ADDR;
import com.zenvetia.bcr.worldcard.defs.UIDefs;
import com.zenvetia.bcr.worldcard.exchange.CSV_IO;
import com.zenvetia.bcr.worldcard.exchange.Excel_IO;
import com.zenvetia.bcr.worldcard.exchange.Salesforce_IO;
import com.zenvetia.bcr.worldcard.exchange.VCard_IO;
import com.zenvetia.bcr.worldcard.exchange.WCXF_IO;
import com.zenvetia.bcr.worldcard.managers.database.Batch;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.phonetic.JNISDK_PHONETIC;
import com.zenvetia.ppbasicsupport.PPLog;
import com.zenvetia.ppsalesforcesupport.SalesForceOAuthActivity;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Holds no instance state: every member is static, so all callers share the language lists, the
 * address flags and the record type kept below.
 */
public class CardModelManager {

    /**
     * Kernel language IDs gathered by initKernelSupportLanguage, group by group;
     * getSupportRecogLangTable returns this very list object, so a caller that changes it changes
     * what every later caller receives.
     */
    private static List<Integer> mSupportRecogLangTable = new ArrayList<Integer>();
    /**
     * Display names read from the per-group string arrays; they are appended independently of the
     * IDs in mSupportRecogLangTable, so an index into one list matches an index into the other
     * only if each array holds exactly as many names as its group adds IDs.
     */
    private static List<String> mSupportRecogLangName = new ArrayList<String>();
    /**
     * Overwritten by createNormalizedFields with the value of a type-19 field, or with
     * SalesForceOAuthActivity.getDefaultRecordType() when that value is null or empty; the
     * placeholder path in that method does not change it.
     */
    private static String mRecordType = "Contact";
    private static boolean mRecordTypeSelectedDone = false;
    // Only the first work address and the first other address become main fields
    private static boolean mIsWorkAddressReady = false;
    /**
     * Same role as mIsWorkAddressReady for address subtype 303; both flags are static, so a
     * normalization pass running on another thread would read and change the same flags.
     */
    private static boolean mIsOtherAddressReady = false;

    /**
     * Builds both language lists on first use, or whenever the ID table has been emptied; because
     * the build also clears and refills mSupportRecogLangName, a call here can replace the names
     * another caller is reading.
     */
    public static List<Integer> getSupportRecogLangTable(Context context) {

        if (mSupportRecogLangTable == null || mSupportRecogLangTable.size() <= 0)
        {
            initKernelSupportLanguage(context);
        }

        return mSupportRecogLangTable;
    }


    /**
     * Rebuilds both lists from scratch, clearing rather than appending, so repeated calls never
     * stack duplicate entries; the null branches recreate a list only when a field has been set to
     * null.
     */
    private static void initKernelSupportLanguage(Context ctx)
    {
        if(mSupportRecogLangTable == null)
        {
            mSupportRecogLangTable = new ArrayList<Integer>();
        }
        else
        {
            mSupportRecogLangTable.clear();
        }

        if(mSupportRecogLangName == null)
        {
            mSupportRecogLangName = new ArrayList<String>();
        }
        else
        {
            mSupportRecogLangName.clear();
        }


        // Call order fixes the table order: after all calls it begins with 3, then 0 and 2, then
        // 15 and 16, then 4, 5, 6, 7, 12 and 19, followed by the IDs of the later groups in call
        // order.
        getSupportLangTable(	ctx , 0, R.array.ENGLISH_LANGUAGE_ARRAY );
        getSupportLangTable( 	ctx , 1, R.array.TRADCHINESE_LANGUAGE_ARRAY );
        getSupportLangTable( 	ctx , 9,     R.array.JAPAN_LANGUAGE_ARRAY );
        getSupportLangTable( 	ctx , 10,    R.array.KOREAN_LANGUAGE_ARRAY );
        getSupportLangTable( 	ctx , 3, R.array.WESTEUP_LANGUAGE_ARRAY );
        getSupportLangTable( 	ctx , 4, R.array.EASTEUP_LANGUAGE_ARRAY );
        getSupportLangTable( 	ctx , 5, R.array.NORTHEUP_LANGUAGE_ARRAY );

        getSupportLangTable( 	ctx , 6, R.array.AME_LANGUAGE_ARRAY );
        getSupportLangTable( 	ctx , 7, R.array.RUSSIA_LANGUAGE_ARRAY );
        getSupportLangTable( 	ctx , 8, R.array.GREEK_LANGUAGE_ARRAY );
        getSupportLangTable( 	ctx , 11, R.array.TURKEY_LANGUAGE_ARRAY );
        getSupportLangTable( 	ctx , 13, R.array.THAI_LANGUAGE_ARRAY );
    }

    /**
     * Appends every string of the array to the name list, then the fixed kernel IDs of the given
     * group; a group number with no case in the switch adds names but no IDs.
     */
    private static void getSupportLangTable( Context ctx , int languageId , int resourceId )
    {
        // getStringArray throws Resources.NotFoundException for an unknown resource ID, which
        // stops the rebuild after both lists have already been cleared, leaving them partly
        // filled.
        String[] lanName = ctx.getResources().getStringArray( resourceId );

        for(int i = 0, count = lanName.length; i < count; ++i) {


            mSupportRecogLangName.add(lanName[i]);
        }

        // Group numbers map to kernel IDs that getResIDFromKernelID turns into Lang_ string
        // resources; for example group 1 adds 0 and 2, which resolve to Lang_B5 and Lang_GB.
        switch (languageId)
        {
            // Recognition kernel language IDs of each language group
            case 0:
                mSupportRecogLangTable.add(3);
                break;
            case 1:
                mSupportRecogLangTable.add(0);
                mSupportRecogLangTable.add(2);
                break;
            case 3:
                mSupportRecogLangTable.add(4);
                mSupportRecogLangTable.add(5);
                mSupportRecogLangTable.add(6);
                mSupportRecogLangTable.add(7);
                mSupportRecogLangTable.add(12);
                mSupportRecogLangTable.add(19);
                break;
            case 4:
                mSupportRecogLangTable.add(9);
                mSupportRecogLangTable.add(10);
                mSupportRecogLangTable.add(23);
                mSupportRecogLangTable.add(24);
                break;
            case 5:
                mSupportRecogLangTable.add(8);
                mSupportRecogLangTable.add(11);
                mSupportRecogLangTable.add(17);
                mSupportRecogLangTable.add(18);
                break;
            case 6:
                mSupportRecogLangTable.add(21);
                mSupportRecogLangTable.add(22);
                break;
            case 7:
                mSupportRecogLangTable.add(14);
                break;
            case 8:
                mSupportRecogLangTable.add(20);
                break;
            case 9:
                mSupportRecogLangTable.add(15);
                break;
            case 10:
                mSupportRecogLangTable.add(16);
                break;
            case 11:
                mSupportRecogLangTable.add(13);
                break;
            case 12:
                mSupportRecogLangTable.add(25);
                break;
            case 13:
                mSupportRecogLangTable.add(26);
                break;
        }

    }

    /**
     * Passing reloadResource true forces a rebuild from the context's current resources, which
     * also rebuilds the shared ID table; with false the cached lists are returned as long as the
     * name list is non-empty.
     */
    public static List<String> getSupportRecogLangName(Context context,boolean reloadResource)
    {
        if(mSupportRecogLangName == null || mSupportRecogLangName.size() <= 0 || reloadResource)
        {
            initKernelSupportLanguage( context );

        }
        return mSupportRecogLangName;
    }

    /**
     * Picks the stored western or eastern name-order preference from the script of the parts, then
     * composes with the five-argument overload below, which re-checks the script for spacing.
     */
    public static String getCombinedFullName(Context context, String firstName, String middleName, String lastName)
    {
        int nameOrder;
        // Any part whose first character is CJK selects the eastern preference; all-Latin or
        // all-missing parts select the western one.
        if (isWesternName(context, firstName, middleName, lastName))
        {
            nameOrder = AppPreferenceManager.getInstance().getWesternNameOrder(context);
        } else {
            nameOrder = AppPreferenceManager.getInstance().getEasternNameOrder(context);
        }

        return getCombinedFullName(context, firstName, middleName, lastName, nameOrder);
    }

    /**
     * True unless some part starts with a CJK character; the context is not used, and null or
     * empty parts count as western, so three null parts give true.
     */
    public static boolean isWesternName(Context context, String firstName, String middleName, String lastName)
    {
        return !isCJKString(firstName) && !isCJKString(middleName) && !isCJKString(lastName);
    }

    /**
     * Composes first-plus-middle and last name in the given order, where 0 means first name first
     * and any other value means last name first. Example: first John, middle Q, last Smith with
     * order 0 gives John Smith, since the middle name is dropped for a non-CJK first name; last 王
     * and first 小明 with order 1 give 王小明 with no space.
     */
    public static String getCombinedFullName(Context context, String firstName, String middleName, String lastName, int nameOrder)
    {
        // Recomputed here rather than taken from the caller, so the spacing rule follows the
        // actual strings even when the caller forced an order.
        boolean isWesternName = isWesternName(context, firstName, middleName, lastName);

        String combinedFirstName = getCombinedFirstName(firstName, middleName);
        String combinedFullName = "";

        // 0: first name before last name
        if (nameOrder == 0)
        {
            if (StringUtil.isValid(combinedFirstName)) {
                combinedFullName += combinedFirstName;
            }

            if (StringUtil.isValid(lastName))
            {
                // A separating space is added only between two present parts of a western name;
                // CJK names are joined directly.
                if (StringUtil.isValid(combinedFullName) && isWesternName)
                    combinedFullName += " ";
                combinedFullName += lastName;
            }
        } else {
            // Every nameOrder other than 0 takes this last-name-first branch, so an unexpected
            // preference value still yields a name.
            if (StringUtil.isValid(lastName)) {
                combinedFullName += lastName;
            }

            if (StringUtil.isValid(combinedFirstName))
            {
                if (StringUtil.isValid(combinedFullName) && isWesternName)
                    combinedFullName += " ";
                combinedFullName += combinedFirstName;
            }
        }

        return combinedFullName;
    }

    /**
     * Looks only at the first UTF-16 unit, so Abc followed by ideographs is not CJK, and an
     * ideograph outside the Basic Multilingual Plane, which starts with a surrogate, matches none
     * of the ranges below.
     */
    public static boolean isCJKString(String string) {

        // Null and empty input are reported as non-CJK, which isWesternName relies on when a name
        // part is missing.
        if (!StringUtil.isValid(string))
            return false;

        // Each range below is inclusive at both ends and a single match is enough.
        char c = string.charAt(0);

        // CJK ideographs, kana, bopomofo, hangul and half-width forms
        if ((c >= 0x3400) && (c <= 0x4db5)) return true;
        if ((c >= 0x4e00) && (c <= 0x9fbb)) return true;
        if ((c >= 0xf900) && (c <= 0xfa2d)) return true;
        if ((c >= 0xfa30) && (c <= 0xfa6a)) return true;
        if ((c >= 0xfa70) && (c <= 0xfad9)) return true;
        if ((c >= 0xff66) && (c <= 0xff9d)) return true;    // half-width katakana
        if ((c >= 0xffa1) && (c <= 0xffdc)) return true;    // half-width hangul
        if ((c >= 0x3100) && (c <= 0x312f)) return true;    // bopomofo
        if ((c >= 0x3040) && (c <= 0x30ff)) return true;    // hiragana and katakana
        if ((c >= 0x31f0) && (c <= 0x31ff)) return true;    // katakana phonetic extensions
        if ((c >= 0xac00) && (c <= 0xd7af)) return true;    // hangul syllables
        if ((c >= 0x1100) && (c <= 0x11ff)) return true;    // hangul jamo
        if ((c >= 0x3130) && (c <= 0x318f)) return true;    // hangul compatibility jamo


        return false;
    }

    /**
     * For a CJK first name the middle name is placed before it with no space; for any other first
     * name the middle name is dropped; with no first name the middle name alone is returned, and
     * with neither the result is an empty string.
     */
    public static String getCombinedFirstName(String firstName, String middleName) {
        String combinedFirstName = "";

        // A plain length check rather than isValid decides the branch, so the CJK test below sees
        // any non-empty first name.
        if (firstName != null && firstName.length() > 0) {
            if (isCJKString(firstName)) {
                // A missing middle name becomes empty so the concatenation below never produces
                // the text null.
                if (!StringUtil.isValid(middleName)) {
                    middleName = "";
                }

                if (StringUtil.isValid(firstName)) {
                    combinedFirstName = middleName + firstName;
                } else {
                    combinedFirstName = middleName;
                }

            } else {
                if (StringUtil.isValid(firstName)) {
                    combinedFirstName = firstName;
                }
            }
        } else if (middleName != null && middleName.length() > 0) {
            // Reached only when the first name is null or empty, so a middle name stands in for
            // it.
            combinedFirstName = middleName;
        }

        return combinedFirstName;
    }

    /**
     * Returns the localized label of a field type, with 2 and 100 sharing the company label; types
     * without a case, such as 105, 101 or 19, return an empty string.
     */
    public static String getCardFieldTypeString(Context context, int type) {

        String value = "";
        switch (type) {
            case 1:
                value = context.getResources().getString(R.string.Com_FieldType_Name);
                break;
            case 2:
            case 100:
                value = context.getResources().getString(R.string.Com_FieldType_Company);
                break;
            case 3:
                value = context.getResources().getString(R.string.Com_FieldType_Address);
                break;
            case 6:
                value = context.getResources().getString(R.string.Com_FieldType_Phone);
                break;
            case 7:
                value = context.getResources().getString(R.string.Com_FieldType_Email);
                break;
            case 8:
                value = context.getResources().getString(R.string.Com_FieldType_Web);
                break;
            case 9:
                value = context.getResources().getString(R.string.Com_FieldType_InstantMessage);
                break;
            case 10:
                value = context.getResources().getString(R.string.Com_FieldType_Date);
                break;
            case 104:
                value = context.getResources().getString(R.string.Com_FieldType_Birthday);
                break;
            case 11:
                value = context.getResources().getString(R.string.Com_FieldType_Note);
                break;
            case 14:
                value = context.getResources().getString(R.string.Com_FieldType_CompanyRegistrationNumber);
                break;
            case 15:
                value = context.getResources().getString(R.string.Com_FieldType_Status);
                break;
            case 16:
                value = context.getResources().getString(R.string.Com_FieldType_LeadSource);
                break;
            case 17:
                value = context.getResources().getString(R.string.Com_FieldType_Industry);
                break;
            case 18:
                value = context.getResources().getString(R.string.Com_FieldType_Rating);
                break;
        }

        return value;
    }

    /**
     * Subtype codes here are the type number followed by a two-digit index, as 601 under type 6 or
     * 1002 under type 10; several subtypes share one label, and any pair not listed, including a
     * subtype looked up under the wrong type, returns an empty string.
     */
    public static String getCardFieldSubTypeString(Context context, int type, int subType) {

        String value = "";
        switch (type) {
            case 6:
                switch (subType) {
                    case 601:
                        value = context.getResources().getString(R.string.Com_FieldSubType_Work);
                        break;
                    case 602:
                        value = context.getResources().getString(R.string.Com_FieldSubType_Mobile);
                        break;
                    case 603:
                        value = context.getResources().getString(R.string.Com_FieldSubType_Home);
                        break;
                    case 604:
                        value = context.getResources().getString(R.string.Com_FieldSubType_Other);
                        break;
                    case 605:
                        value = context.getResources().getString(R.string.Com_FieldSubType_WorkFax);
                        break;
                }
                break;

            case 7:
                switch (subType) {
                    case 701:
                        value = context.getResources().getString(R.string.Com_FieldSubType_Work);
                        break;
                    case 702:
                        value = context.getResources().getString(R.string.Com_FieldSubType_Home);
                        break;
                    case 703:
                        value = context.getResources().getString(R.string.Com_FieldSubType_Other);
                        break;
                }
                break;

            case 8:
                switch (subType) {
                    case 801:
                        value = context.getResources().getString(R.string.Com_FieldSubType_Homepage);
                        break;
                    case 802:
                        value = context.getResources().getString(R.string.Com_FieldSubType_Work);
                        break;
                    case 803:
                        value = context.getResources().getString(R.string.Com_FieldSubType_Home);
                        break;
                    case 804:
                        value = context.getResources().getString(R.string.Com_FieldSubType_Other);
                        break;
                    case 809:
                        value = context.getResources().getString(R.string.Com_FieldSubType_Blog);
                        break;
                    case 810:
                        value = context.getResources().getString(R.string.Com_FieldSubType_Profile);
                        break;
                }
                break;

            case 9:
                switch (subType) {

                    case 901:
                        value = context.getResources().getString(R.string.Com_FieldSubType_Skype);
                        break;
                    case 902:
                        value = context.getResources().getString(R.string.Com_FieldSubType_MSN);
                        break;
                    case 903:
                        value = context.getResources().getString(R.string.Com_FieldSubType_Yahoo);
                        break;
                    case 904:
                        value = context.getResources().getString(R.string.Com_FieldSubType_ICQ);
                        break;
                    case 905:
                        value = context.getResources().getString(R.string.Com_FieldSubType_QQ);
                        break;
                    case 906:
                        value = context.getResources().getString(R.string.Com_FieldSubType_Jabber);
                        break;
                    case 907:
                        value = context.getResources().getString(R.string.Com_FieldSubType_GoogleTalk);
                        break;
                    case 908:
                        value = context.getResources().getString(R.string.Com_FieldSubType_AIM);
                        break;
                    case 909:
                        value = context.getResources().getString(R.string.Com_FieldSubType_Other);
                        break;
                }
                break;

            case 3:
                switch (subType) {
                    case 301:
                        value = context.getResources().getString(R.string.Com_FieldSubType_Work);
                        break;
                    case 302:
                        value = context.getResources().getString(R.string.Com_FieldSubType_Home);
                        break;
                    case 303:
                        value = context.getResources().getString(R.string.Com_FieldSubType_Other);
                        break;
                }
                break;

            case 10:
                switch (subType) {
                    case 1002:
                        value = context.getResources().getString(R.string.Com_FieldSubType_Anniversary);
                        break;
                    case 1003:
                        value = context.getResources().getString(R.string.Com_FieldSubType_Other);
                        break;
                }
                break;
        }

        return value;
    }

    /**
     * Returns the label of one slot of a field's mData array: name slots 0 to 5 and 7, company
     * slots 1, 2, 4 and 6 under type 100 only, and address slots 0 to 5; any other slot or type
     * returns an empty string.
     */
    public static String getCardFieldDataString(Context context, int type, int dataIndex, String countryCode) {

        String value = "";
        switch (type) {

            case 1:
                switch (dataIndex) {

                    case 0:
                        value = context.getResources().getString(R.string.Com_FieldData_PrefixName);
                        break;
                    case 1:
                        value = context.getResources().getString(R.string.Com_FieldData_FirstName);
                        break;
                    case 2:
                        value = context.getResources().getString(R.string.Com_FieldData_MiddleName);
                        break;
                    case 3:
                        value = context.getResources().getString(R.string.Com_FieldData_LastName);
                        break;
                    case 4:
                        value = context.getResources().getString(R.string.Com_FieldData_SuffixName);
                        break;
                    case 5:
                        value = context.getResources().getString(R.string.Com_FieldData_FirstPhoneticName);
                        break;
                    case 7:
                        value = context.getResources().getString(R.string.Com_FieldData_LastPhoneticName);
                        break;
                }
                break;
            case 100:
                switch (dataIndex) {
                    case 1:
                        value = context.getResources().getString(R.string.Com_FieldData_CompanyName);
                        break;
                    case 2:
                        value = context.getResources().getString(R.string.Com_FieldData_CompanyPhoneticName);
                        break;
                    case 4:
                        value = context.getResources().getString(R.string.Com_FieldData_Department);
                        break;
                    case 6:
                        value = context.getResources().getString(R.string.Com_FieldData_JobTitle);
                        break;
                }
                break;
            case 3:
                switch (dataIndex) {
                    case 0:
                        value = context.getResources().getString(R.string.Com_FieldData_Street);
                        break;
                    case 1:
                        // Address slots 1 and 2 are relabelled for country codes TW and JP,
                        // compared without case; Locale.TAIWAN and Locale.JAPAN supply those
                        // codes, so slot 1 with TW yields the township-or-district label and with
                        // any other or missing code the city label.
                        if (StringUtil.isValid(countryCode) && countryCode.equalsIgnoreCase(Locale.TAIWAN.getCountry())) {
                            value = context.getResources().getString(R.string.Com_FieldData_TownshipOrDistrict_Taiwan);
                        } else if (StringUtil.isValid(countryCode) && countryCode.equalsIgnoreCase(Locale.JAPAN.getCountry())) {
                            value = context.getResources().getString(R.string.Com_FieldData_CountyOrCity_Japan);
                        } else {
                            value = context.getResources().getString(R.string.Com_FieldData_City);
                        }
                        break;
                    case 2:
                        if (StringUtil.isValid(countryCode) && countryCode.equalsIgnoreCase(Locale.TAIWAN.getCountry())) {
                            value = context.getResources().getString(R.string.Com_FieldData_CountyOrCity_Taiwan);
                        } else if (StringUtil.isValid(countryCode) && countryCode.equalsIgnoreCase(Locale.JAPAN.getCountry())) {
                            value = context.getResources().getString(R.string.Com_FieldData_Prefecture_Japan);
                        } else {
                            value = context.getResources().getString(R.string.Com_FieldData_ProvinceOrState);
                        }
                        break;
                    case 3:
                        value = context.getResources().getString(R.string.Com_FieldData_PostalCode);
                        break;
                    case 4:
                        value = context.getResources().getString(R.string.Com_FieldData_Country);
                        break;
                    case 5:
                        value = context.getResources().getString(R.string.Com_FieldData_CountryCode);
                        break;
                }
                break;
        }
        return value;
    }

    /**
     * Truncates text to at most maxLength UTF-16 units and passes the result through
     * StringUtil.filterNull; a cut can fall between the two halves of a surrogate pair.
     */
    public static String filterTextOfField(String text, int maxLength)
    {
        String temp = text;
        // maxLength must not be negative when text is valid, since substring with a negative end
        // throws StringIndexOutOfBoundsException.
        if (StringUtil.isValid(temp) && temp.length() > maxLength) {
            temp = temp.substring(0, maxLength);
        }

        return StringUtil.filterNull(temp);
    }

    // Value types: 1 text, 3 date, 4 group
    public static CardFieldModel createDefaultNormalizedField(int ordinal) {
        // Builds one blank field for a list ordinal, using the same ordinal-to-type order as
        // getFieldTypeByNormalizedFieldsOrdinal: ordinal 4 gives type 3 and ordinal 20 gives type
        // 19. An ordinal outside 0 to 20 returns a field with only CardFieldModel's own defaults.
        CardFieldModel defaultField = new CardFieldModel();

        // Resets the shared address flags on every call, so creating a default field discards the
        // promotion state of any normalization pass in progress; only ordinal 4 sets a flag again.
        mIsWorkAddressReady = false;
        mIsOtherAddressReady = false;

        switch (ordinal)
        {
            // Ordinals 0, 3 and 4 use value type 4, ordinals 7 and 8 use value type 3, and every
            // other listed ordinal uses 1.
            case 0:
                defaultField.mType = 1;
                defaultField.mValueType = 4;
                break;

            case 1:
                defaultField.mType = 6;
                defaultField.mSubtype = 601;
                defaultField.mValueType = 1;
                break;

            case 2:
                defaultField.mType = 7;
                defaultField.mSubtype = 701;
                defaultField.mValueType = 1;
                break;

            case 3:
                defaultField.mType = 100;
                defaultField.mValueType = 4;
                break;

            case 4:
                defaultField.mType = 3;
                defaultField.mSubtype = 301;
                defaultField.mValueType = 4;

                // Among the default fields, the work address and the note are created as main.
                mIsWorkAddressReady = true;
                defaultField.mIsMain = true;
                break;

            case 5:
                defaultField.mType = 8;
                defaultField.mSubtype = 802;
                defaultField.mValueType = 1;
                break;

            case 6:
                defaultField.mType = 9;
                defaultField.mSubtype = 901;
                defaultField.mValueType = 1;
                break;

            case 7:
                defaultField.mType = 104;
                defaultField.mValueType = 3;
                break;

            case 8:
                defaultField.mType = 10;
                defaultField.mSubtype = 1002;
                defaultField.mValueType = 3;
                break;

            case 9:
                // Type 105 has no case in getCardFieldTypeString, so its label lookup returns an
                // empty string.
                defaultField.mType = 105;
                defaultField.mValueType = 1;
                break;

            case 10:
                defaultField.mType = 14;
                defaultField.mValueType = 1;
                break;

            case 11:
                defaultField.mType = 11;
                defaultField.mValueType = 1;
                defaultField.mIsMain = true;
                break;

            case 12:
                defaultField.mType = 101;
                defaultField.mValueType = 1;
                break;

            case 13:
                defaultField.mType = 103;
                defaultField.mValueType = 1;
                break;

            case 14:
                defaultField.mType = 12;
                defaultField.mValueType = 1;
                break;

            case 15:
                defaultField.mType = 102;
                defaultField.mValueType = 1;
                break;

            case 16:
                defaultField.mType = 15;
                defaultField.mValueType = 1;
                break;

            case 17:
                defaultField.mType = 16;
                defaultField.mValueType = 1;
                break;

            case 18:
                defaultField.mType = 17;
                defaultField.mValueType = 1;
                break;

            case 19:
                defaultField.mType = 18;
                defaultField.mValueType = 1;
                break;

            case 20:
                defaultField.mType = 19;
                defaultField.mValueType = 1;
                break;
        }

        return defaultField;
    }

    /**
     * Splits a card's flat field list by type into 21 lists, promotes the first work address (301)
     * and first other address (303) to main, moves main fields to the front of their list, and
     * adds empty placeholders so that email 701, phone subtypes 601 to 605, address subtypes 301
     * and 303 and each type in normalizedTypes are present. The source field objects themselves go
     * into the lists, and the address and record-type cases modify them.
     */
    public static ArrayList<ArrayList<CardFieldModel>> createNormalizedFields(ArrayList<CardFieldModel> sourceFields)
    {
        // Reset here so the promotion rule applies per card; left set from an earlier card, no
        // address of this card would be promoted.
        mIsWorkAddressReady = false;
        mIsOtherAddressReady = false;

        // The outer index is the ordinal that getFieldTypeByNormalizedFieldsOrdinal converts back
        // to a type, so lists must be appended below in exactly that order.
        ArrayList<ArrayList<CardFieldModel>> normalizedFields = new ArrayList<ArrayList<CardFieldModel>>();

        // Lists for types 9, 10, 105, 101, 103 and 12 receive no placeholder and stay empty when
        // the source has no field of that type.
        ArrayList<CardFieldModel> nameFields = new ArrayList<CardFieldModel>();
        ArrayList<CardFieldModel> phoneFields = new ArrayList<CardFieldModel>();
        ArrayList<CardFieldModel> emailFields = new ArrayList<CardFieldModel>();
        ArrayList<CardFieldModel> companyFields = new ArrayList<CardFieldModel>();
        ArrayList<CardFieldModel> addressFields = new ArrayList<CardFieldModel>();
        ArrayList<CardFieldModel> webFields = new ArrayList<CardFieldModel>();
        ArrayList<CardFieldModel> imFields = new ArrayList<CardFieldModel>();
        ArrayList<CardFieldModel> birthdayFields = new ArrayList<CardFieldModel>();
        ArrayList<CardFieldModel> dateFields = new ArrayList<CardFieldModel>();
        ArrayList<CardFieldModel> type105Fields = new ArrayList<CardFieldModel>();
        ArrayList<CardFieldModel> registrationNumberFields = new ArrayList<CardFieldModel>();
        ArrayList<CardFieldModel> noteFields = new ArrayList<CardFieldModel>();
        ArrayList<CardFieldModel> type101Fields = new ArrayList<CardFieldModel>();
        ArrayList<CardFieldModel> type103Fields = new ArrayList<CardFieldModel>();
        ArrayList<CardFieldModel> type12Fields = new ArrayList<CardFieldModel>();
        ArrayList<CardFieldModel> type102Fields = new ArrayList<CardFieldModel>();
        ArrayList<CardFieldModel> leadSourceFields = new ArrayList<CardFieldModel>();
        ArrayList<CardFieldModel> industryFields = new ArrayList<CardFieldModel>();
        ArrayList<CardFieldModel> statusFields = new ArrayList<CardFieldModel>();
        ArrayList<CardFieldModel> ratingFields = new ArrayList<CardFieldModel>();
        ArrayList<CardFieldModel> recordTypeFields = new ArrayList<CardFieldModel>();

        // Field types that always get at least one (possibly empty) field
        ArrayList<Integer> normalizedTypes = new ArrayList<Integer>();
        // Position i in this list pairs with normalized[i]; the list holds 15 types and is used
        // only inside this method.
        normalizedTypes.add(1);
        normalizedTypes.add(6);
        normalizedTypes.add(7);
        normalizedTypes.add(100);
        normalizedTypes.add(3);
        normalizedTypes.add(8);
        normalizedTypes.add(104);
        normalizedTypes.add(14);
        normalizedTypes.add(11);
        normalizedTypes.add(102);
        normalizedTypes.add(16);
        normalizedTypes.add(15);
        normalizedTypes.add(17);
        normalizedTypes.add(18);
        normalizedTypes.add(19);

        // Records which of those types already occurred, so the placeholder loop near the end adds
        // at most one field per missing type.
        boolean[] normalized = new boolean[normalizedTypes.size()];
        for (int i = 0; i < normalized.length; ++i) {
            normalized[i] = false;
        }

        // Placeholders take the first non-empty mCardID among the source fields; an empty source
        // list leaves it empty, and every placeholder then carries an empty card ID.
        String cardID = "";
        // A null sourceFields throws NullPointerException here; an empty list yields 21 lists
        // holding only placeholders.
        for (CardFieldModel field : sourceFields) {

            if (cardID == null || cardID.isEmpty())
                cardID = field.mCardID;

            // Types not in normalizedTypes give -1 and are only sorted into their list.
            int index = normalizedTypes.indexOf(field.mType);
            if (index != -1)
                normalized[index] = true;

            // A main field goes to index 0, so with several main fields the last one read ends
            // first: main A then main B give B, A, while non-main fields keep arrival order. Types
            // without a case, such as 2, are left out of the result.
            switch (field.mType) {
                case 1:
                    if (field.mIsMain)
                        nameFields.add(0, field);
                    else
                        nameFields.add(field);
                    break;

                case 6:
                    if (field.mIsMain)
                        phoneFields.add(0, field);
                    else
                        phoneFields.add(field);
                    break;

                case 7:
                    if (field.mIsMain)
                        emailFields.add(0, field);
                    else
                        emailFields.add(field);
                    break;

                case 100:
                    if (field.mIsMain)
                        companyFields.add(0, field);
                    else
                        companyFields.add(field);
                    break;

                case 3:

                    // Only a subtype 301 or 303 field can be promoted, and only the first of each;
                    // a later one keeps the mIsMain it came with, and no field is ever demoted.
                    if (!mIsWorkAddressReady && field.mSubtype == 301) {
                        field.mIsMain = true;
                        mIsWorkAddressReady = true;
                    }

                    if (!mIsOtherAddressReady && field.mSubtype == 303) {
                        field.mIsMain = true;
                        mIsOtherAddressReady = true;
                    }

                    // Only a main work address moves to the front; a main other address keeps its
                    // arrival position.
                    if (field.mSubtype == 301 && field.mIsMain)
                        addressFields.add(0, field);
                    else
                        addressFields.add(field);
                    break;

                case 8:
                    if (field.mIsMain)
                        webFields.add(0, field);
                    else
                        webFields.add(field);
                    break;

                case 9:
                    if (field.mIsMain)
                        imFields.add(0, field);
                    else
                        imFields.add(field);
                    break;

                case 104:
                    if (field.mIsMain)
                        birthdayFields.add(0, field);
                    else
                        birthdayFields.add(field);
                    break;

                case 10:
                    if (field.mIsMain)
                        dateFields.add(0, field);
                    else
                        dateFields.add(field);
                    break;

                case 105:
                    if (field.mIsMain)
                        type105Fields.add(0, field);
                    else
                        type105Fields.add(field);
                    break;

                case 14:
                    if (field.mIsMain)
                        registrationNumberFields.add(0, field);
                    else
                        registrationNumberFields.add(field);
                    break;

                case 11:
                    if (field.mIsMain)
                        noteFields.add(0, field);
                    else
                        noteFields.add(field);
                    break;

                case 19:
                    // The shared mRecordType takes this field's value, or the default record type
                    // when the value is null or empty; the field's own mValue is left as it was,
                    // and the field is always made main.
                    mRecordType = (field.mValue == null || field.mValue.isEmpty()) ? SalesForceOAuthActivity.getDefaultRecordType() : field.mValue;
                    field.mIsMain = true;
                    if (field.mIsMain)
                        recordTypeFields.add(0, field);
                    else
                        recordTypeFields.add(field);
                    break;

                case 101:
                    if (field.mIsMain)
                        type101Fields.add(0, field);
                    else
                        type101Fields.add(field);
                    break;

                case 103:
                    if (field.mIsMain)
                        type103Fields.add(0, field);
                    else
                        type103Fields.add(field);
                    break;

                case 12:
                    if (field.mIsMain)
                        type12Fields.add(0, field);
                    else
                        type12Fields.add(field);
                    break;

                case 102:
                    if (field.mIsMain)
                        type102Fields.add(0, field);
                    else
                        type102Fields.add(field);
                    break;

                case 15:
                    if (field.mIsMain)
                        statusFields.add(0, field);
                    else
                        statusFields.add(field);
                    break;

                case 16:
                    if (field.mIsMain)
                        leadSourceFields.add(0, field);
                    else
                        leadSourceFields.add(field);
                    break;

                case 17:
                    if (field.mIsMain)
                        industryFields.add(0, field);
                    else
                        industryFields.add(field);
                    break;

                case 18:
                    if (field.mIsMain)
                        ratingFields.add(0, field);
                    else
                        ratingFields.add(field);
                    break;
            }
        }

        // Single-slot array so the fill loop has the same shape as the phone and address fills;
        // slot 0 stands for subtype 701.
        boolean[] emailTypes = new boolean[]{false};
        for (CardFieldModel field : emailFields)
        {
            if (field.mSubtype == 701)
                emailTypes[0] = true;
        }

        // When no 701 email exists an empty one is appended at the end and type 7 is marked, so
        // the generic placeholder loop does not add a second email.
        for (int i = 0; i < emailTypes.length; ++i)
        {
            if (!emailTypes[i])
            {
                int index = normalizedTypes.indexOf(7);
                if (index != -1 && !normalized[index]) {
                    normalized[index] = true;
                }

                emailTypes[i] = true;

                CardFieldModel field = new CardFieldModel();
                field.mType = 7;
                field.mValueType = 1;
                field.mCardID = cardID;
                field.mValue = "";
                field.mIsMain = false;

                if (i == 0)
                    field.mSubtype = 701;

                emailFields.add(field);
            }
        }

        // Slots 0 to 4 stand for phone subtypes 601 to 605; each missing subtype gets an empty
        // non-main field carrying the card ID.
        boolean[] phoneTypes = new boolean[]{false, false, false, false, false};
        for (CardFieldModel field : phoneFields)
        {
            if (field.mSubtype == 601)
                phoneTypes[0] = true;
            if (field.mSubtype == 602)
                phoneTypes[1] = true;
            if (field.mSubtype == 603)
                phoneTypes[2] = true;
            if (field.mSubtype == 604)
                phoneTypes[3] = true;
            if (field.mSubtype == 605)
                phoneTypes[4] = true;
        }

        for (int i = 0; i < phoneTypes.length; ++i)
        {
            if (!phoneTypes[i])
            {
                int index = normalizedTypes.indexOf(6);
                if (index != -1 && !normalized[index]) {
                    normalized[index] = true;
                }

                phoneTypes[i] = true;

                CardFieldModel field = new CardFieldModel();
                field.mType = 6;
                field.mValueType = 1;
                field.mCardID = cardID;
                field.mValue = "";
                field.mIsMain = false;

                switch (i)
                {
                    case 0:
                        field.mSubtype = 601;
                        break;
                    case 1:
                        field.mSubtype = 602;
                        break;
                    case 2:
                        field.mSubtype = 603;
                        break;
                    case 3:
                        field.mSubtype = 604;
                        break;
                    case 4:
                        field.mSubtype = 605;
                        break;
                }

                // add(i, field) requires i to be at most the list size, so a shorter list appends
                // instead. Example: source phones [602 main] give [601, 602] for i 0, then 603 at
                // index 2, 604 at 3 and 605 at 4, ending 601, 602, 603, 604, 605 with the main
                // phone no longer first.
                if (phoneFields.size() < i)
                    phoneFields.add(field);
                else
                    phoneFields.add(i, field);
            }
        }

        // Slots 0 and 1 stand for address subtypes 301 and 303 and are filled like the phones:
        // with no source addresses the list becomes [301, 303], both empty and non-main.
        boolean[] addressTypes = new boolean[]{false, false};
        for (CardFieldModel field : addressFields)
        {
            if (field.mSubtype == 301)
                addressTypes[0] = true;

            if (field.mSubtype == 303)
                addressTypes[1] = true;
        }

        for (int i = 0; i < addressTypes.length; ++i)
        {
            if (!addressTypes[i])
            {
                addressTypes[i] = true;
                CardFieldModel field = new CardFieldModel();
                int index = normalizedTypes.indexOf(3);
                if (index != -1 && !normalized[index]) {
                    normalized[index] = true;
                }

                field.mType = 3;
                field.mValueType = 1;
                field.mCardID = cardID;
                field.mValue = "";
                field.mIsMain = false;

                switch (i) {
                    case 0:
                        field.mSubtype = 301;
                        break;
                    case 1:
                        field.mSubtype = 303;
                        break;
                }

                if (addressFields.size() < i) {
                    addressFields.add(field);
                } else {
                    addressFields.add(i, field);
                }
            }
        }

        // Every type in normalizedTypes still unmarked gets one empty non-main field; types 6, 7
        // and 3 are always marked by the three fills above, so only the remaining listed types can
        // receive a placeholder here.
        for (int i = 0, size = normalized.length; i < size; ++i) {

            if (!normalized[i]) {

                int type = normalizedTypes.get(i);
                normalized[i] = true;

                CardFieldModel field = new CardFieldModel();
                field.mType = type;
                field.mCardID = cardID;
                field.mIsMain = false;

                switch (type) {
                    case 1:
                        field.mValueType = 1;
                        if (field.mIsMain)
                            nameFields.add(0, field);
                        else
                            nameFields.add(field);
                        break;
                    case 6:
                        field.mValueType = 1;
                        field.mSubtype = 601;
                        if (field.mIsMain)
                            phoneFields.add(0, field);
                        else
                            phoneFields.add(field);
                        break;
                    case 7:
                        field.mValueType = 1;
                        field.mSubtype = 701;
                        if (field.mIsMain)
                            emailFields.add(0, field);
                        else
                            emailFields.add(field);
                        break;
                    case 100:
                        field.mValueType = 1;
                        if (field.mIsMain)
                            companyFields.add(0, field);
                        else
                            companyFields.add(field);
                        break;
                    case 3:
                        field.mValueType = 1;
                        field.mSubtype = 301;
                        if (field.mIsMain)
                            addressFields.add(0, field);
                        else
                            addressFields.add(field);
                        break;
                    case 8:
                        field.mValueType = 1;
                        field.mSubtype = 802;
                        if (field.mIsMain)
                            webFields.add(0, field);
                        else
                            webFields.add(field);
                        break;
                    case 9:
                        field.mValueType = 1;
                        if (field.mIsMain)
                            imFields.add(0, field);
                        else
                            imFields.add(field);
                        break;
                    case 104:
                        field.mValueType = 3;
                        if (field.mIsMain)
                            birthdayFields.add(0, field);
                        else
                            birthdayFields.add(field);
                        break;
                    case 10:
                        field.mValueType = 3;
                        if (field.mIsMain)
                            dateFields.add(0, field);
                        else
                            dateFields.add(field);
                        break;
                    case 105:
                        field.mValueType = 1;
                        if (field.mIsMain)
                            type105Fields.add(0, field);
                        else
                            type105Fields.add(field);
                        break;
                    case 14:
                        field.mValueType = 1;
                        if (field.mIsMain)
                            registrationNumberFields.add(0, field);
                        else
                            registrationNumberFields.add(field);
                        break;
                    case 11:
                        field.mValueType = 1;
                        // The note placeholder is made main, which keeps it through
                        // filterDuplicateFieldsOnly, where every non-main field is discarded.
                        field.mIsMain = true;
                        if (field.mIsMain)
                            noteFields.add(0, field);
                        else
                            noteFields.add(field);
                        break;
                    case 19:
                        field.mValueType = 1;
                        // The record-type placeholder carries the default record type and is main;
                        // mRecordType is not updated on this path, only when a source field of
                        // type 19 is read.
                        field.mValue = SalesForceOAuthActivity.getDefaultRecordType();
                        field.mSubtype = 0;
                        field.mIsMain = true;
                        if (field.mIsMain)
                            recordTypeFields.add(0, field);
                        else
                            recordTypeFields.add(field);
                        break;
                    case 101:
                        field.mValueType = 1;
                        if (field.mIsMain)
                            type101Fields.add(0, field);
                        else
                            type101Fields.add(field);
                        break;
                    case 103:
                        field.mValueType = 1;
                        if (field.mIsMain)
                            type103Fields.add(0, field);
                        else
                            type103Fields.add(field);
                        break;
                    case 12:
                        field.mValueType = 1;
                        if (field.mIsMain)
                            type12Fields.add(0, field);
                        else
                            type12Fields.add(field);
                        break;
                    case 102:
                        field.mValueType = 1;
                        if (field.mIsMain)
                            type102Fields.add(0, field);
                        else
                            type102Fields.add(field);
                        break;
                    case 15:
                        field.mValueType = 1;
                        field.mSubtype = 0;
                        if (field.mIsMain)
                            statusFields.add(0, field);
                        else
                            statusFields.add(field);
                        break;
                    case 16:
                        field.mValueType = 1;
                        field.mSubtype = 0;
                        if (field.mIsMain)
                            leadSourceFields.add(0, field);
                        else
                            leadSourceFields.add(field);
                        break;
                    case 17:
                        field.mValueType = 1;
                        field.mSubtype = 0;
                        if (field.mIsMain)
                            industryFields.add(0, field);
                        else
                            industryFields.add(field);
                        break;
                    case 18:
                        field.mValueType = 1;
                        field.mSubtype = 0;
                        if (field.mIsMain)
                            ratingFields.add(0, field);
                        else
                            ratingFields.add(field);
                        break;

                }
            }
        }

        // Order must match getFieldTypeByNormalizedFieldsOrdinal
        normalizedFields.add(nameFields);
        normalizedFields.add(phoneFields);
        normalizedFields.add(emailFields);
        normalizedFields.add(companyFields);
        normalizedFields.add(addressFields);
        normalizedFields.add(webFields);
        normalizedFields.add(imFields);
        normalizedFields.add(birthdayFields);
        normalizedFields.add(dateFields);
        normalizedFields.add(type105Fields);
        normalizedFields.add(registrationNumberFields);
        normalizedFields.add(noteFields);
        normalizedFields.add(type101Fields);
        normalizedFields.add(type103Fields);
        normalizedFields.add(type12Fields);
        normalizedFields.add(type102Fields);
        normalizedFields.add(statusFields);
        normalizedFields.add(leadSourceFields);
        normalizedFields.add(industryFields);
        normalizedFields.add(ratingFields);
        // Record type is the last list, ordinal 20; a new list needs matching ordinals in
        // getFieldTypeByNormalizedFieldsOrdinal and createDefaultNormalizedField, or isEmptyField
        // and the filters apply the wrong type's rule.
        normalizedFields.add(recordTypeFields);

        normalizedTypes.clear();

        return normalizedFields;
    }

    /**
     * Builds a hex ID from ten bytes: two derived from the current time in milliseconds, six from
     * SecureRandom and two of checksum; each byte becomes two lowercase hex characters, so len 10
     * gives 20 characters. A len above 10 reads past the array and throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String createUniqueID(int len) {
        String uniqueID = "";
        Date dt = new Date();
        SecureRandom rsg = new SecureRandom();
        long t = dt.getTime();
        rsg.setSeed(t);
        byte[] bArr = new byte[10];
        // Java's % keeps the sign and the byte cast keeps the low eight bits: for t equal to 1000,
        // t % 255 is 235, the cast gives -21, and convertByteToHex prints eb.
        bArr[0] = (byte) ((t >> 8) % 255);
        bArr[1] = (byte) (t % 255);
        // nextLong can be negative, so these remainders range from -254 to 254 before the byte
        // cast.
        bArr[2] = (byte) (rsg.nextLong() % 255);
        bArr[3] = (byte) (rsg.nextLong() % 255);
        bArr[4] = (byte) (rsg.nextLong() % 255);
        bArr[5] = (byte) (rsg.nextLong() % 255);
        bArr[6] = (byte) (rsg.nextLong() % 255);
        bArr[7] = (byte) (rsg.nextLong() % 255);
        // Last two bytes hold a checksum of the preceding bytes
        int checkSum = 0;
        // Sums the first len minus 2 bytes as signed values; with len 10 that is bytes 0 to 7, and
        // bytes 8 and 9 take the sum shifted right by 8 and the sum itself, each reduced by % 255
        // and cast to a byte.
        for (int i = 0; i < len - 2; i++) {
            checkSum += bArr[i];
        }
        bArr[8] = (byte) ((checkSum >> 8) % 255);
        bArr[9] = (byte) (checkSum % 255);
        for (int i = 0; i < len; i++) {
            uniqueID += convertByteToHex(bArr[i]);
        }
        return uniqueID;
    }

    /**
     * Writes the high nibble then the low one; the shift acts on the sign-extended int and the
     * mask keeps four bits, so -21, which is 0xFFFFFFEB as an int, yields e then b.
     */
    private static String convertByteToHex(byte b) {
        int value = (b >>> 4) & 0x0F;
        StringBuffer buffer = new StringBuffer();
        buffer.append(toHexChar(value));
        buffer.append(toHexChar(b & 0x0F));
        return buffer.toString();
    }

    /**
     * Expects 0 to 15; values 10 to 15 map to a to f, so the output is always lowercase.
     */
    private static char toHexChar(int i) {
        if ((0 <= i) && (i <= 9))
            return (char) ('0' + i);
        else
            return (char) ('a' + (i - 10));
    }

    // Recognition languages ordered with the local language first
    public static ArrayList<Byte> getRecognitionLanguageKernelIDsFromAppVersion(Context context)
    {
        // Returns all 27 kernel IDs 0 to 26 once each in an order chosen by the local kernel ID. A
        // local ID with its own case comes first; IDs without one, such as 14 or 11, use the
        // default order, which starts with 3.
        ArrayList<Byte> localLanguageIDs = new ArrayList<Byte>();
        int languageKernelID = getLocalLanguageKernelID(context);

        // Cases 0, 2, 15 and 16 keep IDs 0, 1, 2, 3, 15 and 16 in the first six places; the other
        // cases and the default follow the local ID with 3 and leave 0, 1, 2, 15 and 16 until
        // after 12 or 21.
        switch (languageKernelID)
        {
            case 0:
                localLanguageIDs.add((byte) 0);
                localLanguageIDs.add((byte) 1);
                localLanguageIDs.add((byte) 2);
                localLanguageIDs.add((byte) 3);
                localLanguageIDs.add((byte) 15);
                localLanguageIDs.add((byte) 16);
                localLanguageIDs.add((byte) 5);
                localLanguageIDs.add((byte) 4);
                localLanguageIDs.add((byte) 6);
                localLanguageIDs.add((byte) 7);
                localLanguageIDs.add((byte) 22);
                localLanguageIDs.add((byte) 19);
                localLanguageIDs.add((byte) 21);
                localLanguageIDs.add((byte) 12);
                localLanguageIDs.add((byte) 10);
                localLanguageIDs.add((byte) 9);
                localLanguageIDs.add((byte) 23);
                localLanguageIDs.add((byte) 24);
                localLanguageIDs.add((byte) 14);
                localLanguageIDs.add((byte) 13);
                localLanguageIDs.add((byte) 17);
                localLanguageIDs.add((byte) 18);
                localLanguageIDs.add((byte) 20);
                localLanguageIDs.add((byte) 11);
                localLanguageIDs.add((byte) 8);
                localLanguageIDs.add((byte) 25);
                localLanguageIDs.add((byte) 26);
                break;
            case 2:
                localLanguageIDs.add((byte) 2);
                localLanguageIDs.add((byte) 0);
                localLanguageIDs.add((byte) 1);
                localLanguageIDs.add((byte) 3);
                localLanguageIDs.add((byte) 15);
                localLanguageIDs.add((byte) 16);
                localLanguageIDs.add((byte) 5);
                localLanguageIDs.add((byte) 4);
                localLanguageIDs.add((byte) 6);
                localLanguageIDs.add((byte) 7);
                localLanguageIDs.add((byte) 22);
                localLanguageIDs.add((byte) 19);
                localLanguageIDs.add((byte) 21);
                localLanguageIDs.add((byte) 12);
                localLanguageIDs.add((byte) 10);
                localLanguageIDs.add((byte) 9);
                localLanguageIDs.add((byte) 23);
                localLanguageIDs.add((byte) 24);
                localLanguageIDs.add((byte) 14);
                localLanguageIDs.add((byte) 13);
                localLanguageIDs.add((byte) 17);
                localLanguageIDs.add((byte) 18);
                localLanguageIDs.add((byte) 20);
                localLanguageIDs.add((byte) 11);
                localLanguageIDs.add((byte) 8);
                localLanguageIDs.add((byte) 25);
                localLanguageIDs.add((byte) 26);
                break;
            case 12:
                localLanguageIDs.add((byte) 12);
                localLanguageIDs.add((byte) 3);
                localLanguageIDs.add((byte) 5);
                localLanguageIDs.add((byte) 4);
                localLanguageIDs.add((byte) 6);
                localLanguageIDs.add((byte) 7);
                localLanguageIDs.add((byte) 22);
                localLanguageIDs.add((byte) 19);
                localLanguageIDs.add((byte) 21);
                localLanguageIDs.add((byte) 0);
                localLanguageIDs.add((byte) 1);
                localLanguageIDs.add((byte) 2);
                localLanguageIDs.add((byte) 15);
                localLanguageIDs.add((byte) 16);
                localLanguageIDs.add((byte) 10);
                localLanguageIDs.add((byte) 9);
                localLanguageIDs.add((byte) 23);
                localLanguageIDs.add((byte) 24);
                localLanguageIDs.add((byte) 14);
                localLanguageIDs.add((byte) 13);
                localLanguageIDs.add((byte) 17);
                localLanguageIDs.add((byte) 18);
                localLanguageIDs.add((byte) 20);
                localLanguageIDs.add((byte) 11);
                localLanguageIDs.add((byte) 8);
                localLanguageIDs.add((byte) 25);
                localLanguageIDs.add((byte) 26);
                break;
            case 19:
                localLanguageIDs.add((byte) 19);
                localLanguageIDs.add((byte) 3);
                localLanguageIDs.add((byte) 5);
                localLanguageIDs.add((byte) 4);
                localLanguageIDs.add((byte) 6);
                localLanguageIDs.add((byte) 7);
                localLanguageIDs.add((byte) 22);
                localLanguageIDs.add((byte) 21);
                localLanguageIDs.add((byte) 12);
                localLanguageIDs.add((byte) 0);
                localLanguageIDs.add((byte) 1);
                localLanguageIDs.add((byte) 2);
                localLanguageIDs.add((byte) 15);
                localLanguageIDs.add((byte) 16);
                localLanguageIDs.add((byte) 10);
                localLanguageIDs.add((byte) 9);
                localLanguageIDs.add((byte) 23);
                localLanguageIDs.add((byte) 24);
                localLanguageIDs.add((byte) 14);
                localLanguageIDs.add((byte) 13);
                localLanguageIDs.add((byte) 17);
                localLanguageIDs.add((byte) 18);
                localLanguageIDs.add((byte) 20);
                localLanguageIDs.add((byte) 11);
                localLanguageIDs.add((byte) 8);
                localLanguageIDs.add((byte) 25);
                localLanguageIDs.add((byte) 26);
                break;
            case 4:
                localLanguageIDs.add((byte) 4);
                localLanguageIDs.add((byte) 3);
                localLanguageIDs.add((byte) 5);
                localLanguageIDs.add((byte) 6);
                localLanguageIDs.add((byte) 7);
                localLanguageIDs.add((byte) 22);
                localLanguageIDs.add((byte) 19);
                localLanguageIDs.add((byte) 21);
                localLanguageIDs.add((byte) 12);
                localLanguageIDs.add((byte) 0);
                localLanguageIDs.add((byte) 1);
                localLanguageIDs.add((byte) 2);
                localLanguageIDs.add((byte) 15);
                localLanguageIDs.add((byte) 16);
                localLanguageIDs.add((byte) 10);
                localLanguageIDs.add((byte) 9);
                localLanguageIDs.add((byte) 23);
                localLanguageIDs.add((byte) 24);
                localLanguageIDs.add((byte) 14);
                localLanguageIDs.add((byte) 13);
                localLanguageIDs.add((byte) 17);
                localLanguageIDs.add((byte) 18);
                localLanguageIDs.add((byte) 20);
                localLanguageIDs.add((byte) 11);
                localLanguageIDs.add((byte) 8);
                localLanguageIDs.add((byte) 25);
                localLanguageIDs.add((byte) 26);
                break;
            case 5:
                localLanguageIDs.add((byte) 5);
                localLanguageIDs.add((byte) 3);
                localLanguageIDs.add((byte) 4);
                localLanguageIDs.add((byte) 6);
                localLanguageIDs.add((byte) 7);
                localLanguageIDs.add((byte) 22);
                localLanguageIDs.add((byte) 19);
                localLanguageIDs.add((byte) 21);
                localLanguageIDs.add((byte) 12);
                localLanguageIDs.add((byte) 0);
                localLanguageIDs.add((byte) 1);
                localLanguageIDs.add((byte) 2);
                localLanguageIDs.add((byte) 15);
                localLanguageIDs.add((byte) 16);
                localLanguageIDs.add((byte) 10);
                localLanguageIDs.add((byte) 9);
                localLanguageIDs.add((byte) 23);
                localLanguageIDs.add((byte) 24);
                localLanguageIDs.add((byte) 14);
                localLanguageIDs.add((byte) 13);
                localLanguageIDs.add((byte) 17);
                localLanguageIDs.add((byte) 18);
                localLanguageIDs.add((byte) 20);
                localLanguageIDs.add((byte) 11);
                localLanguageIDs.add((byte) 8);
                localLanguageIDs.add((byte) 25);
                localLanguageIDs.add((byte) 26);
                break;
            case 6:
                localLanguageIDs.add((byte) 6);
                localLanguageIDs.add((byte) 3);
                localLanguageIDs.add((byte) 5);
                localLanguageIDs.add((byte) 4);
                localLanguageIDs.add((byte) 7);
                localLanguageIDs.add((byte) 22);
                localLanguageIDs.add((byte) 19);
                localLanguageIDs.add((byte) 21);
                localLanguageIDs.add((byte) 12);
                localLanguageIDs.add((byte) 0);
                localLanguageIDs.add((byte) 1);
                localLanguageIDs.add((byte) 2);
                localLanguageIDs.add((byte) 15);
                localLanguageIDs.add((byte) 16);
                localLanguageIDs.add((byte) 10);
                localLanguageIDs.add((byte) 9);
                localLanguageIDs.add((byte) 23);
                localLanguageIDs.add((byte) 24);
                localLanguageIDs.add((byte) 14);
                localLanguageIDs.add((byte) 13);
                localLanguageIDs.add((byte) 17);
                localLanguageIDs.add((byte) 18);
                localLanguageIDs.add((byte) 20);
                localLanguageIDs.add((byte) 11);
                localLanguageIDs.add((byte) 8);
                localLanguageIDs.add((byte) 25);
                localLanguageIDs.add((byte) 26);
                break;
            case 7:
                localLanguageIDs.add((byte) 7);
                localLanguageIDs.add((byte) 3);
                localLanguageIDs.add((byte) 5);
                localLanguageIDs.add((byte) 4);
                localLanguageIDs.add((byte) 6);
                localLanguageIDs.add((byte) 22);
                localLanguageIDs.add((byte) 19);
                localLanguageIDs.add((byte) 21);
                localLanguageIDs.add((byte) 12);
                localLanguageIDs.add((byte) 0);
                localLanguageIDs.add((byte) 1);
                localLanguageIDs.add((byte) 2);
                localLanguageIDs.add((byte) 15);
                localLanguageIDs.add((byte) 16);
                localLanguageIDs.add((byte) 10);
                localLanguageIDs.add((byte) 9);
                localLanguageIDs.add((byte) 23);
                localLanguageIDs.add((byte) 24);
                localLanguageIDs.add((byte) 14);
                localLanguageIDs.add((byte) 13);
                localLanguageIDs.add((byte) 17);
                localLanguageIDs.add((byte) 18);
                localLanguageIDs.add((byte) 20);
                localLanguageIDs.add((byte) 11);
                localLanguageIDs.add((byte) 8);
                localLanguageIDs.add((byte) 25);
                localLanguageIDs.add((byte) 26);
                break;
            case 15:
                localLanguageIDs.add((byte) 15);
                localLanguageIDs.add((byte) 3);
                localLanguageIDs.add((byte) 0);
                localLanguageIDs.add((byte) 1);
                localLanguageIDs.add((byte) 2);
                localLanguageIDs.add((byte) 16);
                localLanguageIDs.add((byte) 5);
                localLanguageIDs.add((byte) 4);
                localLanguageIDs.add((byte) 6);
                localLanguageIDs.add((byte) 7);
                localLanguageIDs.add((byte) 22);
                localLanguageIDs.add((byte) 19);
                localLanguageIDs.add((byte) 21);
                localLanguageIDs.add((byte) 12);
                localLanguageIDs.add((byte) 10);
                localLanguageIDs.add((byte) 9);
                localLanguageIDs.add((byte) 23);
                localLanguageIDs.add((byte) 24);
                localLanguageIDs.add((byte) 14);
                localLanguageIDs.add((byte) 13);
                localLanguageIDs.add((byte) 17);
                localLanguageIDs.add((byte) 18);
                localLanguageIDs.add((byte) 20);
                localLanguageIDs.add((byte) 11);
                localLanguageIDs.add((byte) 8);
                localLanguageIDs.add((byte) 25);
                localLanguageIDs.add((byte) 26);
                break;
            case 16:
                localLanguageIDs.add((byte) 16);
                localLanguageIDs.add((byte) 3);
                localLanguageIDs.add((byte) 0);
                localLanguageIDs.add((byte) 1);
                localLanguageIDs.add((byte) 2);
                localLanguageIDs.add((byte) 15);
                localLanguageIDs.add((byte) 5);
                localLanguageIDs.add((byte) 4);
                localLanguageIDs.add((byte) 6);
                localLanguageIDs.add((byte) 7);
                localLanguageIDs.add((byte) 22);
                localLanguageIDs.add((byte) 19);
                localLanguageIDs.add((byte) 21);
                localLanguageIDs.add((byte) 12);
                localLanguageIDs.add((byte) 10);
                localLanguageIDs.add((byte) 9);
                localLanguageIDs.add((byte) 23);
                localLanguageIDs.add((byte) 24);
                localLanguageIDs.add((byte) 14);
                localLanguageIDs.add((byte) 13);
                localLanguageIDs.add((byte) 17);
                localLanguageIDs.add((byte) 18);
                localLanguageIDs.add((byte) 20);
                localLanguageIDs.add((byte) 11);
                localLanguageIDs.add((byte) 8);
                localLanguageIDs.add((byte) 25);
                localLanguageIDs.add((byte) 26);
                break;
            // Used for every local ID without a case, including 3 from English and from unlisted
            // locales.
            default:
                localLanguageIDs.add((byte) 3);
                localLanguageIDs.add((byte) 5);
                localLanguageIDs.add((byte) 4);
                localLanguageIDs.add((byte) 6);
                localLanguageIDs.add((byte) 7);
                localLanguageIDs.add((byte) 22);
                localLanguageIDs.add((byte) 19);
                localLanguageIDs.add((byte) 21);
                localLanguageIDs.add((byte) 12);
                localLanguageIDs.add((byte) 0);
                localLanguageIDs.add((byte) 1);
                localLanguageIDs.add((byte) 2);
                localLanguageIDs.add((byte) 15);
                localLanguageIDs.add((byte) 16);
                localLanguageIDs.add((byte) 10);
                localLanguageIDs.add((byte) 9);
                localLanguageIDs.add((byte) 23);
                localLanguageIDs.add((byte) 24);
                localLanguageIDs.add((byte) 14);
                localLanguageIDs.add((byte) 13);
                localLanguageIDs.add((byte) 17);
                localLanguageIDs.add((byte) 18);
                localLanguageIDs.add((byte) 20);
                localLanguageIDs.add((byte) 11);
                localLanguageIDs.add((byte) 8);
                localLanguageIDs.add((byte) 25);
                localLanguageIDs.add((byte) 26);
                break;
        }

        return localLanguageIDs;
    }

    /**
     * Maps the configured locale's language to a kernel ID: Chinese gives 2 for country CN and 0
     * for any other or no country, each listed language gives its own ID, and everything else,
     * including uk and gb, gives 3.
     */
    public static int getLocalLanguageKernelID(Context context)
    {
        int lang = 3;

        // Reads the locale of the context's resource configuration rather than Locale.getDefault,
        // which getSystemLanguageID uses, so the two can disagree when the configuration differs
        // from the default locale.
        String country = context.getResources().getConfiguration().locale.getCountry();
        String language = context.getResources().getConfiguration().locale.getLanguage();

        // compareToIgnoreCase returns 0 on a case-insensitive match, and Locale.getLanguage
        // returns lowercase codes such as zh, so each test is a plain language match.
        if(language.compareToIgnoreCase(Locale.CHINESE.getLanguage())==0)
        {
            if(country.compareToIgnoreCase(Locale.PRC.getCountry())==0  )
            {
                //Simplified Chinese
                lang = 2 ;
            }
            else
            {
                //Traditional Chinese
                lang = 0 ;
            }
        }
        else if(language.compareToIgnoreCase(Locale.ENGLISH.getLanguage())==0)
        {
            lang = 3;
        }
        else if(language.compareToIgnoreCase(Locale.FRENCH.getLanguage())==0)
        {
            lang = 5;
        }
        else if(language.compareToIgnoreCase(Locale.GERMAN.getLanguage())==0)
        {
            lang = 4;
        }
        else if(language.compareToIgnoreCase(Locale.JAPANESE.getLanguage())==0)
        {
            lang = 15;
        }
        else if(language.compareToIgnoreCase(Locale.KOREAN.getLanguage())==0)
        {
            lang = 16;
        }
        else if(language.compareToIgnoreCase(Locale.ITALIAN.getLanguage())==0)
        {
            lang = 6;
        }
        else if(language.compareToIgnoreCase("pt")==0) //Portuguese
        {
            lang = 19;
        }
        else if(language.compareToIgnoreCase("ru")==0) //Russian
        {

            lang = 14;
        }
        else if(language.compareToIgnoreCase("es")==0) //Spanish
        {
            lang = 7;
        }
        else if(language.compareToIgnoreCase("sv")==0)  //Swedish
        {
            lang = 11;
        }
        else if(language.compareToIgnoreCase("nl")==0)  //Dutch
        {
            lang = 12;
        }
        else if(language.compareToIgnoreCase("da")==0)  //Danish
        {
            lang = 17;
        }
        else if(language.compareToIgnoreCase("fi")==0)  //Finnish
        {
            lang = 18;
        }
        else if(language.compareToIgnoreCase("no")==0)  //Norwegian
        {
            lang = 8;
        }

        else if(language.compareToIgnoreCase("pl")==0)  //Polish
        {
            lang = 10;
        }

         else if(language.compareToIgnoreCase("tr")==0)  //Turkish
          {
              lang = 13;
          }
        else if(language.compareToIgnoreCase("uk")==0)
        {
            lang= 3;
        }
        else if(language.compareToIgnoreCase("gb")==0)
        {
            lang= 3;
        }
        else if(language.compareToIgnoreCase("ar")==0)  //Arabic
        {
            lang= 25;
        }
        else if(language.compareToIgnoreCase("th")==0)  //Thai
        {
            lang= 26;
        }
        else
        {
            lang = 3;

        }

        return lang;
    }
    /**
     * Returns one string resource ID per kernel ID in the same order, so the list from
     * getRecognitionLanguageKernelIDsFromAppVersion can drive a label list directly.
     */
    public static ArrayList<Integer> getRecognitionLanguageResIDsFromLanguageKernelIDs(ArrayList<Byte> languageKernelIDs)
    {
        ArrayList<Integer> localLanguageResIDs = new ArrayList<Integer>();

        for (Byte id : languageKernelIDs) {
            localLanguageResIDs.add(getResIDFromKernelID(id));
        }

        return localLanguageResIDs;
    }

    /**
     * Unboxes the Byte for the switch, so a null ID throws NullPointerException; an ID outside 0
     * to 26 returns 0, which is not a valid resource ID and fails if passed to getString.
     */
    public static int getResIDFromKernelID(Byte id) {
        int resID = 0;

        switch (id) {
            case 0:
                resID = R.string.Lang_B5;
                break;
            case 1:
                resID = R.string.Lang_HK;
                break;
            case 2:
                resID = R.string.Lang_GB;
                break;
            case 3:
                resID = R.string.Lang_EN;
                break;
            case 4:
                resID = R.string.Lang_DE;
                break;
            case 5:
                resID = R.string.Lang_FR;
                break;
            case 6:
                resID = R.string.Lang_IT;
                break;
            case 7:
                resID = R.string.Lang_ES;
                break;
            case 8:
                resID = R.string.Lang_NO;
                break;
            case 9:
                resID = R.string.Lang_HU;
                break;
            case 10:
                resID = R.string.Lang_PL;
                break;
            case 11:
                resID = R.string.Lang_SE;
                break;
            case 12:
                resID = R.string.Lang_NL;
                break;
            case 13:
                resID = R.string.Lang_TR;
                break;
            case 14:
                resID = R.string.Lang_RU;
                break;
            case 15:
                resID = R.string.Lang_JP;
                break;
            case 16:
                resID = R.string.Lang_KS;
                break;
            case 17:
                resID = R.string.Lang_DK;
                break;
            case 18:
                resID = R.string.Lang_FI;
                break;
            case 19:
                resID = R.string.Lang_PT;
                break;
            case 20:
                resID = R.string.Lang_GR;
                break;
            case 21:
                resID = R.string.Lang_BR;
                break;
            case 22:
                resID = R.string.Lang_MX;
                break;
            case 23:
                resID = R.string.Lang_CZ;
                break;
            case 24:
                resID = R.string.Lang_SK;
                break;
            case 25:
                resID = R.string.Lang_AR;
                break;
            case 26:
                resID = R.string.Lang_TH;
                break;
        }

        return resID;
    }

    /**
     * Finds the lowercased code in the code table and returns the name at the same position in the
     * name table for defLang, so both resource arrays must list countries in the same order. A
     * null, invalid or unknown code returns the first name entry, and null comes back only when
     * either table is empty.
     */
    public static String getCountryNameByCode(Context context, String code, int defLang)
    {
        int index = 0;
        String countryName = null;

        // A negative defLang means the configured locale's kernel ID is used.
        if (defLang < 0) {
            defLang = getLocalLanguageKernelID(context);
        }

        // Both tables are read from resources on every call, so repeated lookups repeat the
        // resource reads.
        ArrayList<String> countryNameTable = getAllCountryNameTable(context, defLang);
        ArrayList<String> countryCodeTable = getAllCountryCodeTable(context);

        if (countryNameTable != null && countryNameTable.size() != 0 && countryCodeTable != null && countryCodeTable.size() != 0) {

            if (StringUtil.isValid(code)) {
                index = countryCodeTable.indexOf(code.toLowerCase());
            }

            // The size check guards against a name table shorter than the code table; a position
            // beyond it also falls back to the first name.
            if (index != -1 && index < countryNameTable.size()) {
                countryName =  countryNameTable.get(index);
            } else {
                countryName = countryNameTable.get(0);
            }
        }

        return countryName;
    }

    /**
     * Returns a fresh list of country names for a kernel ID; 0 and 1 share one table, and 3, 25,
     * 26 and every ID without a case fall back to the default table.
     */
    public static ArrayList<String> getAllCountryNameTable(Context context, int defLang) {
        ArrayList<String> countryArray = new ArrayList<String>();

        switch (defLang) {

            case 0:
            case 1:
                Collections.addAll(countryArray, context.getResources().getStringArray(R.array.TRADITIONAL_CHINESE_ADDRESS_COUNTRY_STRING_TABLE));
                break;

            case 2:
                Collections.addAll(countryArray, context.getResources().getStringArray(R.array.SIMPLIFIED_CHINESE_ADDRESS_COUNTRY_STRING_TABLE));
                break;

            case 4:
                Collections.addAll(countryArray, context.getResources().getStringArray(R.array.GERMAN_ADDRESS_COUNTRY_STRING_TABLE));
                break;

            case 5:
                Collections.addAll(countryArray, context.getResources().getStringArray(R.array.FRANCE_ADDRESS_COUNTRY_STRING_TABLE));
                break;

            case 6:
                Collections.addAll(countryArray, context.getResources().getStringArray(R.array.ITALY_ADDRESS_COUNTRY_STRING_TABLE));
                break;

            case 7:
                Collections.addAll(countryArray, context.getResources().getStringArray(R.array.SPANISH_ADDRESS_COUNTRY_STRING_TABLE));
                break;

            case 15:
                Collections.addAll(countryArray, context.getResources().getStringArray(R.array.JAPANESE_ADDRESS_COUNTRY_STRING_TABLE));
                break;

            case 16:
                Collections.addAll(countryArray, context.getResources().getStringArray(R.array.KOREAN_ADDRESS_COUNTRY_STRING_TABLE));
                break;

            case 19:
                Collections.addAll(countryArray, context.getResources().getStringArray(R.array.PORTUGUESE_ADDRESS_COUNTRY_STRING_TABLE));
                break;

            case 12:
                Collections.addAll(countryArray, context.getResources().getStringArray(R.array.DUTCH_ADDRESS_COUNTRY_STRING_TABLE));
                break;

            case 25:
            case 26:
            default:
                Collections.addAll(countryArray, context.getResources().getStringArray(R.array.UNITED_STATES_ADDRESS_COUNTRY_STRING_TABLE));
                break;

        }

        return countryArray;

    }

    /**
     * Returns a fresh list of country codes; getCountryNameByCode lowercases the code before
     * looking it up, so only lowercase entries can match.
     */
    public static ArrayList<String> getAllCountryCodeTable(Context context) {

        ArrayList<String> countryCodeArray = new ArrayList<String>();
        Collections.addAll(countryCodeArray, context.getResources().getStringArray(R.array.ADDRESS_COUNTRY_CODE_TABLE));

        return countryCodeArray;

    }

    // result: street, city, state, postal code, country, country code, (unused), address format ID
    public static String getCombinedFullAddress(String[] result) {
        // The array needs at least eight entries. A valid entry 7 is trimmed and parsed as the
        // address format ID, and a non-numeric value throws NumberFormatException; otherwise the
        // ID is computed natively with kernel and encoding -1 and the system LCID. The country is
        // always included in the result.
        String combinedAddress;

        String street = result[0];
        String city = result[1];
        String state = result[2];
        String postalCode = result[3];
        String country = result[4];
        String countryCode = result[5];

        int targetID = StringUtil.isValid(result[7]) ? Integer.valueOf(result[7].trim()) :
                getAddressFormatID(street, city, state, postalCode, country, countryCode, -1, -1, getSystemLanguageID());

        combinedAddress = getCombinedFullAddress(street, city, state, postalCode, country, countryCode, targetID, true);

        return combinedAddress;
    }

    /**
     * Asks the native library for an address format ID. Each part is trimmed and passed as a char
     * array, or null when invalid, except the country, which becomes 128 NUL characters when
     * missing; the country code is cut to its first two characters plus a NUL terminator, or null
     * when shorter than two.
     */
    public static int getAddressFormatID(String street, String city, String state, String postalCode, String country, String countryCode, int OCRkernelLangID,
                                         int targetEncoding, int defLang) {
        int addrFmtID;
        char s_fStreet[] = StringUtil.isValid(street) ? street.trim().toCharArray() : null;
        char s_fCity[] = StringUtil.isValid(city) ? city.trim().toCharArray() : null;
        char s_fState[] = StringUtil.isValid(state) ? state.trim().toCharArray() : null;
        char s_fPostCode[] = StringUtil.isValid(postalCode) ? postalCode.trim().toCharArray() : null;
        char s_fEmptyCountry[] = new char[128];
        Arrays.fill(s_fEmptyCountry, '\0');
        char s_fCountry[] = StringUtil.isValid(country) ? country.trim().toCharArray() : s_fEmptyCountry;
        char s_fCountryCode[] = StringUtil.isValid(countryCode) && countryCode.length() >= 2 ?
                new char[]{countryCode.charAt(0), countryCode.charAt(1), '\0'} : null;

        // OCRkernelLangID, targetEncoding and defLang reach the native call unchanged; every
        // caller in this class passes -1 for the first two and getSystemLanguageID for defLang.
        addrFmtID = JNISDK_ADDR.AddressFormatID(s_fStreet, s_fCity, s_fState, s_fPostCode, s_fCountry, OCRkernelLangID, s_fCountryCode, targetEncoding, defLang);

        return addrFmtID;
    }

    // Windows LCID of the default locale
    public static short getSystemLanguageID() {

        // Matches the default locale's language code case-insensitively against a fixed table and
        // returns the first hit; a language not listed returns 0x0409, the same value as EN.
        String languageCode = Locale.getDefault().getLanguage();
        String countryCode = Locale.getDefault().getCountry();

        if (languageCode.compareToIgnoreCase("AF") == 0)
            return 0x0436;

        if (languageCode.compareToIgnoreCase("SQ") == 0)
            return 0x041C;

        if (languageCode.compareToIgnoreCase("AR") == 0)
            return 0x0401;

        if (languageCode.compareToIgnoreCase("HY") == 0)
            return 0x042B;

        if (languageCode.compareToIgnoreCase("AZ") == 0)
            return 0x042C;

        if (languageCode.compareToIgnoreCase("EU") == 0)
            return 0x042D;

        if (languageCode.compareToIgnoreCase("BE") == 0)
            return 0x0423;

        if (languageCode.compareToIgnoreCase("BG") == 0)
            return 0x0402;

        if (languageCode.compareToIgnoreCase("CA") == 0)
            return 0x0403;

        // Chinese depends on the country: CN gives 0x0804, TW or HK give 0x0404, and any other or
        // missing country gives 0x0004.
        if (languageCode.compareToIgnoreCase("ZH") == 0) {

            if (countryCode.compareToIgnoreCase("CN") == 0)
                return 0x0804;

            return (countryCode.compareToIgnoreCase("TW") == 0 || countryCode
                    .compareToIgnoreCase("HK") == 0) ? (short) 0x0404 : (short) 0x0004;
        }

        if (languageCode.compareToIgnoreCase("HR") == 0)
            return 0x041A;

        if (languageCode.compareToIgnoreCase("CS") == 0)
            return 0x0405;

        if (languageCode.compareToIgnoreCase("DA") == 0)
            return 0x0406;

        if (languageCode.compareToIgnoreCase("NL") == 0)
            return 0x0413;

        if (languageCode.compareToIgnoreCase("EN") == 0)
            return 0x0409;

        if (languageCode.compareToIgnoreCase("ET") == 0)
            return 0x0425;

        if (languageCode.compareToIgnoreCase("FO") == 0)
            return 0x0438;

        if (languageCode.compareToIgnoreCase("FA") == 0)
            return 0x0429;

        if (languageCode.compareToIgnoreCase("FI") == 0)
            return 0x040B;

        if (languageCode.compareToIgnoreCase("FR") == 0)
            return 0x040C;

        if (languageCode.compareToIgnoreCase("KA") == 0)
            return 0x0437;

        if (languageCode.compareToIgnoreCase("DE") == 0)
            return 0x0407;

        if (languageCode.compareToIgnoreCase("EL") == 0)
            return 0x0408;

        if (languageCode.compareToIgnoreCase("IW") == 0)
            return 0x040D;

        if (languageCode.compareToIgnoreCase("HI") == 0)
            return 0x0439;

        if (languageCode.compareToIgnoreCase("HU") == 0)
            return 0x040E;

        if (languageCode.compareToIgnoreCase("IS") == 0)
            return 0x040F;

        if (languageCode.compareToIgnoreCase("IN") == 0)
            return 0x0421;

        if (languageCode.compareToIgnoreCase("IT") == 0)
            return 0x0410;

        if (languageCode.compareToIgnoreCase("JA") == 0)
            return 0x0411;

        if (languageCode.compareToIgnoreCase("KK") == 0)
            return 0x043F;

        if (languageCode.compareToIgnoreCase("KY") == 0)
            return 0x0457;

        if (languageCode.compareToIgnoreCase("KO") == 0)
            return 0x0412;

        if (languageCode.compareToIgnoreCase("LV") == 0)
            return 0x0426;

        if (languageCode.compareToIgnoreCase("LT") == 0)
            return 0x0427;

        if (languageCode.compareToIgnoreCase("MK") == 0)
            return 0x042F;

        if (languageCode.compareToIgnoreCase("ML") == 0)
            return 0x043E;

        if (languageCode.compareToIgnoreCase("MR") == 0)
            return 0x044E;

        if (languageCode.compareToIgnoreCase("NO") == 0)
            return 0x0414;

        if (languageCode.compareToIgnoreCase("PL") == 0)
            return 0x0415;

        // Portuguese gives 0x0416 only for country BZ and 0x0816 for every other country.
        if (languageCode.compareToIgnoreCase("PT") == 0) {

            if (countryCode.compareToIgnoreCase("BZ") == 0)
                return 0x0416;

            return 0x0816;
        }

        if (languageCode.compareToIgnoreCase("RO") == 0)
            return 0x0418;

        if (languageCode.compareToIgnoreCase("RU") == 0)
            return 0x0419;

        if (languageCode.compareToIgnoreCase("SA") == 0)
            return 0x044F;

        if (languageCode.compareToIgnoreCase("SR") == 0)
            return 0x081A;

        if (languageCode.compareToIgnoreCase("SK") == 0)
            return 0x041B;

        if (languageCode.compareToIgnoreCase("SL") == 0)
            return 0x0424;

        if (languageCode.compareToIgnoreCase("ES") == 0)
            return 0x040A;

        if (languageCode.compareToIgnoreCase("SW") == 0)
            return 0x0441;

        if (languageCode.compareToIgnoreCase("SV") == 0)
            return 0x041D;

        if (languageCode.compareToIgnoreCase("TA") == 0)
            return 0x0449;

        if (languageCode.compareToIgnoreCase("TT") == 0)
            return 0x0444;

        if (languageCode.compareToIgnoreCase("TH") == 0)
            return 0x041E;

        if (languageCode.compareToIgnoreCase("TR") == 0)
            return 0x041F;

        if (languageCode.compareToIgnoreCase("UK") == 0)
            return 0x0422;

        if (languageCode.compareToIgnoreCase("UR") == 0)
            return 0x0420;

        if (languageCode.compareToIgnoreCase("UZ") == 0)
            return 0x0443;

        if (languageCode.compareToIgnoreCase("VI") == 0)
            return 0x042A;

        return 0x0409;
    }

    /**
     * Formats an address into one string with the native library; an addressFormatID of -1 asks
     * getAddressFormatID first, and isFullAddress false passes an empty country so it is left out.
     * The country code only influences the format ID.
     */
    public static String getCombinedFullAddress(String street, String city, String state, String postalCode, String country, String countryCode, int addressFormatID, boolean isFullAddress) {

        String combinedAddress;
        char szAddress[];
        char s_fStreet[] = null;
        char s_fCity[] = null;
        char s_fState[] = null;
        char s_fPostCode[] = null;
        char s_fCountry[] = null;
        // The output buffer is 16 plus the trimmed length of each present part. Example: street 1
        // Main St (9) and city Springfield (11) give 36 characters; the country still counts when
        // isFullAddress is false.
        int iBuffLen = 16;

        if (addressFormatID == -1) {
            // addressFormatID is -1 at this point, so -1 is also passed on as the kernel language
            // ID.
            addressFormatID = getAddressFormatID(street, city, state, postalCode, country, countryCode, addressFormatID, -1, getSystemLanguageID());
        }

        if (StringUtil.isValid(street)) {
            iBuffLen += street.trim().length();
            s_fStreet = street.trim().toCharArray();
        }
        if (StringUtil.isValid(city)) {
            iBuffLen += city.trim().length();
            s_fCity = city.trim().toCharArray();
        }
        if (StringUtil.isValid(state)) {
            iBuffLen += state.trim().length();
            s_fState = state.trim().toCharArray();
        }
        if (StringUtil.isValid(postalCode)) {
            iBuffLen += postalCode.trim().length();
            s_fPostCode = postalCode.trim().toCharArray();
        }
        if (StringUtil.isValid(country)) {
            iBuffLen += country.trim().length();
            s_fCountry = country.trim().toCharArray();
        }

        szAddress = new char[iBuffLen];
        // With isFullAddress false the native call gets an empty country array rather than null.
        if (isFullAddress) {
            JNISDK_ADDR.FullAddress(s_fStreet, s_fCity, s_fState, s_fPostCode, s_fCountry, addressFormatID, szAddress);
        } else {
            JNISDK_ADDR.FullAddress(s_fStreet, s_fCity, s_fState, s_fPostCode, "".toCharArray(), addressFormatID, szAddress);
        }

        // String.valueOf keeps the whole buffer, and trim removes the unused NUL characters at its
        // end because trim strips every character up to the space.
        combinedAddress = String.valueOf(szAddress).trim();

        return combinedAddress;
    }

    /**
     * The array needs at least six entries; entry 4, the country name, is not used, since the
     * search address relies on the country code at entry 5.
     */
    public static String getMapSearchableAddress(String[] result) {

        String street = result[0];
        String city = result[1];
        String state = result[2];
        String postalCode = result[3];
        String countryCode = result[5];

        return getMapSearchableAddress(street, city, state, postalCode, countryCode);
    }

    /**
     * Builds a map-search address with the native library from untrimmed parts, and returns an
     * empty string when the native call reports a negative result.
     */
    public static String getMapSearchableAddress(String street, String city, String state, String postalCode, String countryCode) {
        String searchableAddress;

        // The output buffer is twice the combined length of the parts, with the country code not
        // counted; with all parts empty it has length 0.
        int iBuffLen = 0;
        char s_fStreet[] = null;
        char s_fCity[] = null;
        char s_fState[] = null;
        char s_fPostCode[] = null;
        // new char[3] is zero-filled, so with no country code the native call receives three NUL
        // characters; a non-empty code needs at least two characters, since charAt(1) is read.
        char s_fCountryCode[] = new char[3];

        if (street != null && street.length() > 0) {
            iBuffLen += street.length();
            s_fStreet = street.toCharArray();
        }
        if (city != null && city.length() > 0) {
            iBuffLen += city.length();
            s_fCity = city.toCharArray();
        }
        if (state != null && state.length() > 0) {
            iBuffLen += state.length();
            s_fState = state.toCharArray();
        }
        if (postalCode != null && postalCode.length() > 0) {

            // Taiwan postal codes are searched by their first three digits
            if (countryCode != null && countryCode.equalsIgnoreCase("TW") && postalCode.length() > 3) {
                // Example: country TW with postal code 10617 searches with 106; codes of three
                // characters or fewer are kept.
                postalCode = postalCode.substring(0, 3);
            }

            iBuffLen += postalCode.length();
            s_fPostCode = postalCode.toCharArray();
        }
        if (countryCode != null && countryCode.length() > 0) {
            s_fCountryCode[0] = countryCode.charAt(0);
            s_fCountryCode[1] = countryCode.charAt(1);
            s_fCountryCode[2] = '\0';
        }

        int i_fBufferSize = iBuffLen * 2;
        char s_fSearchAddress[] = new char[i_fBufferSize];

        // A result of zero or more counts as success and the buffer is trimmed of its NUL padding.
        if (JNISDK_ADDR.GoogleMapAddress(s_fStreet, s_fCity, s_fState, s_fPostCode, s_fCountryCode, s_fSearchAddress) >= 0) {
            searchableAddress = String.valueOf(s_fSearchAddress).trim();
        } else {
            searchableAddress = "";
        }

        return searchableAddress;
    }

    // Group ID 201: unuploaded
    public static void addUnuploaded(ArrayList<GroupModel> groups) {

        // Adds group ID 201 at most once; a null list is ignored, and the new GroupModel has only
        // its ID set.
        if (groups == null)
            return;

        boolean isUnuploaded = false;
        for (GroupModel group : groups) {
            if (group.mID == 201) {
                isUnuploaded = true;
                break;
            }
        }

        if (!isUnuploaded) {

            GroupModel unuploaded = new GroupModel();
            unuploaded.mID = 201;

            groups.add(unuploaded);
        }
    }

    // Group ID 2: favorite
    public static void addFavorite(ArrayList<GroupModel> groups) {

        // Unlike addUnuploaded and addUploaded, no presence check is made, so two calls leave two
        // ID 2 entries and removeFavorite removes one per call.
        if (groups == null)
            return;

        GroupModel favorite = new GroupModel();
        favorite.mID = 2;

        groups.add(favorite);
    }

    public static void removeUnuploaded(ArrayList<GroupModel> groups) {

        if (groups == null)
            return;

        // The index is recorded and the removal done after the loop, since removing inside a
        // for-each over the list would throw ConcurrentModificationException on the next step;
        // only the first ID 201 entry is removed.
        int index = -1;
        for (GroupModel group : groups) {
            if (group.mID == 201) {
                index = groups.indexOf(group);
                break;
            }
        }

        if (index != -1)
            groups.remove(index);
    }

    public static void removeFavorite(ArrayList<GroupModel> groups) {

        if (groups == null)
            return;

        // Same pattern as removeUnuploaded, removing only the first entry with ID 2.
        int index = -1;
        for (GroupModel group : groups) {
            if (group.mID == 2) {
                index = groups.indexOf(group);
                break;
            }
        }

        if (index != -1)
            groups.remove(index);
    }

    /**
     * A null list counts as not unuploaded.
     */
    public static boolean isUnuploaded(ArrayList<GroupModel> groups) {

        if (groups == null)
            return false;

        for (GroupModel group : groups) {
            if (group.mID == 201)
                return true;
        }

        return false;
    }

    /**
     * A null list counts as not favorite.
     */
    public static boolean isFavorite(ArrayList<GroupModel> groups) {

        if (groups == null)
            return false;

        for (GroupModel group : groups) {
            if (group.mID == 2)
                return true;
        }

        return false;
    }

    /**
     * Loads the front and rear image files of the card, located by ImageManager from the card ID,
     * into the card's image holder; mImage must be non-null, and a null card returns false at
     * once.
     */
    public static boolean setCardImageInfo(CardModel sourceCard)
    {
        if (sourceCard == null)
            return false;

        byte[] frontImage = FileUtil.readBytesFromFile(ImageManager.getCardImagePath(sourceCard.mID, true));
        sourceCard.mImage.mFrontImageBytes = frontImage;

        byte[] rearImage = FileUtil.readBytesFromFile(ImageManager.getCardImagePath(sourceCard.mID, false));
        sourceCard.mImage.mRearImageBytes = rearImage;

        return false;
    }

    /**
     * A card counts as empty when neither its profile image nor its front card image file exists
     * and every field in every list is empty for its type. normalizedFields must be in
     * createNormalizedFields order, since the list index picks the emptiness rule; an empty outer
     * list returns true.
     */
    public static boolean isEmptyCard(String photoPath,
                                      ArrayList<ArrayList<CardFieldModel>> normalizedFields) {
        // photoPath is the key for both image paths.
        if (FileUtil.isFileExists(ImageManager.getProfileImagePath(photoPath)) ||
                FileUtil.isFileExists(ImageManager.getCardImagePath(photoPath, true))) {
            return false;
        }

        // The first non-empty field ends the scan with false, so the cost depends on how early
        // content appears.
        for (int idx = 0, len = normalizedFields.size(); idx < len; ++idx) {

            ArrayList<CardFieldModel> fields = normalizedFields.get(idx);
            int fieldType = getFieldTypeByNormalizedFieldsOrdinal(idx);

            for (CardFieldModel cardFieldModel : fields) {
                if (!isEmptyField(fieldType, cardFieldModel)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Decides emptiness by type: name uses mData slots 0 to 5 and 7, company slots 1, 2, 4 and 6,
     * address slots 0 to 4, and single-value types their mValue. Types 102 and 103 always count as
     * empty; any type without a case, such as 101 or 12, never does, so one such field makes the
     * whole card non-empty.
     */
    private static boolean isEmptyField(int fieldType, CardFieldModel cardFieldModel) {
        switch (fieldType) {
            case 1:
                return !(StringUtil.isValid(cardFieldModel.mData[0]) ||
                        StringUtil.isValid(cardFieldModel.mData[1]) ||
                        StringUtil.isValid(cardFieldModel.mData[2]) ||
                        StringUtil.isValid(cardFieldModel.mData[3]) ||
                        StringUtil.isValid(cardFieldModel.mData[4]) ||
                        StringUtil.isValid(cardFieldModel.mData[5]) ||
                        StringUtil.isValid(cardFieldModel.mData[7]));
            case 100:
                return !(StringUtil.isValid(cardFieldModel.mData[1]) ||// Company name
                        StringUtil.isValid(cardFieldModel.mData[2]) ||// Company phonetic name
                        StringUtil.isValid(cardFieldModel.mData[4]) ||// Department
                        StringUtil.isValid(cardFieldModel.mData[6])); // Job title
            case 14:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 104:
            case 105:
                // These types use StringUtil.isValid, while notes, record type and types 15 to 18
                // use StringUtil.isNotEmpty.
                return !(StringUtil.isValid(cardFieldModel.mValue));
            case 11:
                return !(StringUtil.isNotEmpty(cardFieldModel.mValue));
            case 16:
                return !(StringUtil.isNotEmpty(cardFieldModel.mValue));
            case 17:
                return !(StringUtil.isNotEmpty(cardFieldModel.mValue));
            case 18:
                return !(StringUtil.isNotEmpty(cardFieldModel.mValue));
            case 19:
                return !(StringUtil.isNotEmpty(cardFieldModel.mValue));
            case 102:
            case 103:
                return true;
            case 3:
                return !(StringUtil.isValid(cardFieldModel.mData[0]) ||// Street
                        StringUtil.isValid(cardFieldModel.mData[1]) ||// City
                        StringUtil.isValid(cardFieldModel.mData[2]) ||// State
                        StringUtil.isValid(cardFieldModel.mData[4]) ||// Country
                        StringUtil.isValid(cardFieldModel.mData[3]) ); // Postal Code
            case 15:
                return !(StringUtil.isNotEmpty(cardFieldModel.mValue));
            default:
                return false;
        }
    }

    /**
     * Same test as isEmptyCard except that only the front card image is checked, so a card with
     * just a profile image and no field content still counts as empty.
     */
    public static boolean isEmptyCardText(String photoPath,
                                          ArrayList<ArrayList<CardFieldModel>> normalizedFields) {
        if (FileUtil.isFileExists(ImageManager.getCardImagePath(photoPath, true))) {
            return false;
        }

        for (int idx = 0, len = normalizedFields.size(); idx < len; ++idx) {

            ArrayList<CardFieldModel> fields = normalizedFields.get(idx);
            int fieldType = getFieldTypeByNormalizedFieldsOrdinal(idx);

            for (CardFieldModel cardFieldModel : fields) {
                if (!isEmptyField(fieldType, cardFieldModel)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Rewrites each list in place: it is copied, cleared and refilled with its fields that are
     * neither empty nor equal to a field already kept, so the first of a set of duplicates
     * survives and relative order is preserved. The list objects stay the same, so references held
     * elsewhere see the result.
     */
    public static void filterEmptyOrDuplicateFields(ArrayList<ArrayList<CardFieldModel>> normalizedFields) {

        for (int idx = 0, len = normalizedFields.size(); idx < len; ++idx) {
            ArrayList<CardFieldModel> fields = normalizedFields.get(idx);
            int fieldType = getFieldTypeByNormalizedFieldsOrdinal(idx);
            // clone is shallow, so the refilled list holds the same field objects as before.
            ArrayList<CardFieldModel> cloneFields = (ArrayList<CardFieldModel>) fields.clone();
            fields.clear();
            for (CardFieldModel cloneField : cloneFields) {
                // Types 102 and 103 always count as empty and vanish entirely; types without a
                // case count as neither empty nor duplicate, so all of their fields stay.
                if (!isEmptyField(fieldType, cloneField)) {
                    boolean isDuplicate = false;
                    // Each candidate is compared with every field kept so far, so the work grows
                    // with the square of the list length.
                    for (CardFieldModel field : fields) {
                        switch (fieldType) {

                            case 1:
                                isDuplicate =
                                        StringUtil.isEqualString(cloneField.mData[0], field.mData[0]) &&
                                                StringUtil.isEqualString(cloneField.mData[1], field.mData[1]) &&
                                                StringUtil.isEqualString(cloneField.mData[2], field.mData[2]) &&
                                                StringUtil.isEqualString(cloneField.mData[3], field.mData[3]) &&
                                                StringUtil.isEqualString(cloneField.mData[4], field.mData[4]) &&
                                                StringUtil.isEqualString(cloneField.mData[5], field.mData[5]) &&
                                                StringUtil.isEqualString(cloneField.mData[7], field.mData[7]);
                                break;

                            case 100:
                                isDuplicate =
                                        StringUtil.isEqualString(cloneField.mData[1], field.mData[1]) &&
                                        StringUtil.isEqualString(cloneField.mData[2], field.mData[2]) &&
                                        StringUtil.isEqualString(cloneField.mData[4], field.mData[4]) &&
                                        StringUtil.isEqualString(cloneField.mData[6], field.mData[6]);
                                break;

                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                                // For these types two fields match only when both subtype and
                                // value are equal, so the same number stored as work and as mobile
                                // is kept twice.
                                isDuplicate = cloneField.mSubtype == field.mSubtype &&
                                        StringUtil.isEqualString(cloneField.mValue, field.mValue);
                                break;
                            case 11:
                            case 14:
                            case 104:
                            case 105:
                                isDuplicate = StringUtil.isEqualString(cloneField.mValue, field.mValue);
                                break;
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                                isDuplicate = StringUtil.isEqualString(cloneField.mValue, field.mValue);
                                break;
                            case 3:
                                // Addresses compare subtype plus street, city, state, country and
                                // postal code; the country code in slot 5 is not compared.
                                isDuplicate = cloneField.mSubtype == field.mSubtype &&
                                        StringUtil.isEqualString(cloneField.mData[0], field.mData[0]) &&
                                        StringUtil.isEqualString(cloneField.mData[1], field.mData[1]) &&
                                        StringUtil.isEqualString(cloneField.mData[2], field.mData[2]) &&
                                        StringUtil.isEqualString(cloneField.mData[4], field.mData[4]) &&
                                        StringUtil.isEqualString(cloneField.mData[3], field.mData[3]);
                                break;
                            default:
                                isDuplicate = false;
                                break;
                        }
                        if (isDuplicate) {

                            break;
                        }
                    }
                    if (!isDuplicate) {
                        fields.add(cloneField);
                    }
                }
            }
        }
    }

    /**
     * Keeps only fields whose mIsMain is set and drops every non-main field, duplicate or not;
     * among main fields a later copy equal to an earlier one is dropped by the same per-type rules
     * as filterEmptyOrDuplicateFields, and emptiness is not checked. Placeholders from
     * createNormalizedFields survive only for note and record type, which are made main there.
     */
    public static void filterDuplicateFieldsOnly(ArrayList<ArrayList<CardFieldModel>> normalizedFields) {

        for (int idx = 0, len = normalizedFields.size(); idx < len; ++idx) {
            ArrayList<CardFieldModel> fields = normalizedFields.get(idx);
            int fieldType = getFieldTypeByNormalizedFieldsOrdinal(idx);
            // The shallow clone keeps the same field objects while the original list is emptied
            // and refilled.
            ArrayList<CardFieldModel> cloneFields = (ArrayList<CardFieldModel>) fields.clone();
            fields.clear();
            for (CardFieldModel cloneField : cloneFields) {

                // Debug logging only; it does not change which fields are kept.
                if (fieldType == 11) {
                    PPLog.debugLog("20190326", "\u6aa2\u6e2c Note\u7684\u72c0\u614b:");
                    PPLog.debugLog("20190326", "\u6aa2\u6e2c Note\u7684\u72c0\u614b, \u662f\u4e3b\u8981\u6b04\u4f4d\u55ce? " + cloneField.mIsMain);
                }

                if ( cloneField.mIsMain)
                {
                    boolean isDuplicate = false;
                    for (CardFieldModel field : fields) {
                        switch (fieldType) {

                            case 1:
                                isDuplicate =
                                        StringUtil.isEqualString(cloneField.mData[0], field.mData[0]) &&
                                                StringUtil.isEqualString(cloneField.mData[1], field.mData[1]) &&
                                                StringUtil.isEqualString(cloneField.mData[2], field.mData[2]) &&
                                                StringUtil.isEqualString(cloneField.mData[3], field.mData[3]) &&
                                                StringUtil.isEqualString(cloneField.mData[4], field.mData[4]) &&
                                                StringUtil.isEqualString(cloneField.mData[5], field.mData[5]) &&
                                                StringUtil.isEqualString(cloneField.mData[7], field.mData[7]);
                                break;
                            case 100:
                                isDuplicate =
                                        StringUtil.isEqualString(cloneField.mData[1], field.mData[1]) &&
                                        StringUtil.isEqualString(cloneField.mData[2], field.mData[2]) &&
                                        StringUtil.isEqualString(cloneField.mData[4], field.mData[4]) &&
                                        StringUtil.isEqualString(cloneField.mData[6], field.mData[6]);
                                break;
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                                isDuplicate = cloneField.mSubtype == field.mSubtype &&
                                        StringUtil.isEqualString(cloneField.mValue, field.mValue);
                                break;
                            case 11:
                                isDuplicate = StringUtil.isEqualString(cloneField.mValue, field.mValue);
                                PPLog.debugLog("20190326", "cloneField.mValue = " + cloneField.mValue);
                                PPLog.debugLog("20190326", "field.mValue = " + field.mValue);
                                PPLog.debugLog("20190326", "isDuplicate = " + isDuplicate);
                                break;
                            case 14:
                            case 104:
                            case 105:
                                isDuplicate = StringUtil.isEqualString(cloneField.mValue, field.mValue);
                                break;
                            case 19:
                                PPLog.debugLog("20190403", "\u5075\u6e2c RecordType \u70ba\u4ec0\u9ebc\u6703\u88ab\u6e05\u9664?");
                                isDuplicate = StringUtil.isEqualString(cloneField.mValue, field.mValue);
                                break;
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                                isDuplicate = StringUtil.isEqualString(cloneField.mValue, field.mValue);
                                break;
                            case 3:
                                isDuplicate = cloneField.mSubtype == field.mSubtype &&
                                        StringUtil.isEqualString(cloneField.mData[0], field.mData[0]) &&
                                        StringUtil.isEqualString(cloneField.mData[1], field.mData[1]) &&
                                        StringUtil.isEqualString(cloneField.mData[2], field.mData[2]) &&
                                        StringUtil.isEqualString(cloneField.mData[4], field.mData[4]) &&
                                        StringUtil.isEqualString(cloneField.mData[3], field.mData[3]);
                                break;
                            default:
                                isDuplicate = false;
                                break;
                        }
                        if (isDuplicate) {

                            break;
                        }
                    }
                    if (!isDuplicate) {
                        fields.add(cloneField);
                    }
                }
            }
        }
    }

    // Field sources: 1 front side, 2 back side
    public static void removeRectFields(Context context, String groupID, boolean isForFrontRect) {
        // Loads the completed card for the given ID and, for every field read from the chosen
        // side, deletes the batch record named by the first entry of its sync data, plus those of
        // its department and job-title sync data when present. The fields themselves are not
        // changed; the overload below also clears their rectangles.
        CardModel sourceCard = Card.queryCompletedCard(context, groupID);

        // mSyncData must hold at least one entry for every field from the chosen side, since its
        // first entry is read without a check.
        for (int i = 0; i < sourceCard.mNormalizedFields.size(); ++i) {
            ArrayList<CardFieldModel> normalizedFields = sourceCard.mNormalizedFields.get(i);

            for (CardFieldModel field : normalizedFields) {

                if (isForFrontRect && field.mSource == 1) {
                    // delete the sync data of the removed rectangle
                    Batch.deleteBatchCardField(field.mCardID, field.mSyncData[0]);
                    if (field.mDepartmentSyncData != null && field.mDepartmentSyncData.length > 0) {
                        Batch.deleteBatchCardField(field.mCardID, field.mDepartmentSyncData[0]);
                    }
                    if (field.mJobTitleSyncData != null && field.mJobTitleSyncData.length > 0) {
                        Batch.deleteBatchCardField(field.mCardID, field.mJobTitleSyncData[0]);
                    }
                } else if (!isForFrontRect && field.mSource == 2) {
                    // delete the sync data of the removed rectangle
                    Batch.deleteBatchCardField(field.mCardID, field.mSyncData[0]);
                    if (field.mDepartmentSyncData != null && field.mDepartmentSyncData.length > 0) {
                        Batch.deleteBatchCardField(field.mCardID, field.mDepartmentSyncData[0]);
                    }
                    if (field.mJobTitleSyncData != null && field.mJobTitleSyncData.length > 0) {
                        Batch.deleteBatchCardField(field.mCardID, field.mJobTitleSyncData[0]);
                    }
                }
            }
        }
    }

    /**
     * In-memory variant: for fields of the chosen side it clears the three rectangles and deletes
     * the same batch records as the loading overload; saving the changed fields is left to the
     * caller.
     */
    public static void removeRectFields(ArrayList<ArrayList<CardFieldModel>> normalizedFields, boolean isForFrontRect) {

        for (int i = 0; i < normalizedFields.size(); ++i) {

            ArrayList<CardFieldModel> fields = normalizedFields.get(i);

            for (CardFieldModel field : fields) {

                if (isForFrontRect && field.mSource == 1) {
                    field.mRect = null;
                    field.mDepartmentRect = null;
                    field.mJobTitleRect = null;
                    // delete the sync data of the removed rectangle
                    Batch.deleteBatchCardField(field.mCardID, field.mSyncData[0]);
                    if (field.mDepartmentSyncData != null && field.mDepartmentSyncData.length > 0) {
                        Batch.deleteBatchCardField(field.mCardID, field.mDepartmentSyncData[0]);
                    }
                    if (field.mJobTitleSyncData != null && field.mJobTitleSyncData.length > 0) {
                        Batch.deleteBatchCardField(field.mCardID, field.mJobTitleSyncData[0]);
                    }
                } else if (!isForFrontRect && field.mSource == 2) {
                    field.mRect = null;
                    field.mDepartmentRect = null;
                    field.mJobTitleRect = null;
                    // delete the sync data of the removed rectangle
                    Batch.deleteBatchCardField(field.mCardID, field.mSyncData[0]);
                    if (field.mDepartmentSyncData != null && field.mDepartmentSyncData.length > 0) {
                        Batch.deleteBatchCardField(field.mCardID, field.mDepartmentSyncData[0]);
                    }
                    if (field.mJobTitleSyncData != null && field.mJobTitleSyncData.length > 0) {
                        Batch.deleteBatchCardField(field.mCardID, field.mJobTitleSyncData[0]);
                    }
                }
            }
        }
    }

    /**
     * Passes straight to Salesforce_IO and returns its result map unchanged.
     */
    public static Map<String,String> insertSalesforce(Context context, ArrayList<String> cardIDs, Handler handler){
        return Salesforce_IO.insertSalesforce(context, cardIDs, handler);
    }

    public static Map<String,String> updateSalesforce(Context context, ArrayList<String> cardIDs, ArrayList<String> curSelSalesForceIDs, Handler handler){
        return Salesforce_IO.updateSalesforce(context, cardIDs, curSelSalesForceIDs, handler);
    }

    /**
     * Single-card form of the list export below, returning the same kind of path.
     */
    public static String exportWCXFAndGetPath(Context context, String cardID, Handler handler) {

        ArrayList<String> cardIDs = new ArrayList<String>();
        cardIDs.add(cardID);

        return exportWCXFAndGetPath(context, cardIDs, handler);
    }

    /**
     * Names the file android_ plus the current local time as yyyyMMdd_HHmmss plus .wcxf under
     * FileManager.WCXF_PATH, runs the export and returns the path whether or not a file was
     * written; two exports in the same second get the same path.
     */
    public static String exportWCXFAndGetPath(Context context, ArrayList<String> cardIDs, Handler handler) {

        String fileName = "android_" + DateTimeUtil.getCurrentDate("yyyyMMdd_HHmmss", TimeZone.getDefault())
                + ".wcxf";
        String fullPath = FileManager.WCXF_PATH + fileName;

        WCXF_IO.exportWCXF(context, cardIDs, false, handler, fullPath);

        return fullPath;
    }

    public static String exportXLSXAndGetPath(Context context, String cardID, Handler handler){

        ArrayList<String> cardIDs = new ArrayList<String>();
        cardIDs.add(cardID);

        return exportXLSXAndGetPath(context, cardIDs, handler);
    }

    /**
     * Writes the spreadsheet into FileManager.CSV_PATH with the same timestamped naming and
     * returned path as the WCXF export.
     */
    public static String exportXLSXAndGetPath(Context context, ArrayList<String> cardIDs, Handler handler){

        String fileName = "android_" + DateTimeUtil.getCurrentDate("yyyyMMdd_HHmmss", TimeZone.getDefault()) + ".xlsx";
        String fullPath = FileManager.CSV_PATH + fileName;

        Excel_IO.exportExcel(context, cardIDs, 0, handler, fullPath);
        return fullPath;
    }

    /**
     * Single-card form of the CSV export below.
     */
    public static String exportCSVAndGetPath(Context context, String cardID, int type, Handler handler) {

        ArrayList<String> cardIDs = new ArrayList<String>();
        cardIDs.add(cardID);

        return exportCSVAndGetPath(context, cardIDs, type, handler);
    }

    // type: 0 Gmail, 4 Outlook
    public static String exportCSVAndGetPath(Context context, ArrayList<String> cardIDs, int type, Handler handler) {

        // Type 0 adds _Gmail and type 4 adds _Outlook before .csv; any other type gets no suffix
        // but is still passed to CSV_IO. Example: type 4 gives android_, the timestamp and
        // _Outlook.csv.
        String fileName = "android_" + DateTimeUtil.getCurrentDate("yyyyMMdd_HHmmss", TimeZone.getDefault());

        switch (type) {
            case 0:
                fileName += "_Gmail";
                break;

            case 4:
                fileName += "_Outlook";
                break;
        }

        fileName += ".csv";
        String fullPath = FileManager.CSV_PATH + fileName;

        CSV_IO.exportCSV(context, cardIDs, type, handler, fullPath);

        return fullPath;
    }

    public static String exportVCardAndGetPath(Context context, String cardID, int index) {
        // When Card.queryCardExist(cardID, 1) is false nothing is written and an empty string is
        // returned, so callers can test the path for emptiness.
        boolean isExist = Card.queryCardExist(cardID, 1);

        if (isExist) {
            CardModel cardModel = Card.querySimpleCard(context, cardID);
            String tempName;
            if (StringUtil.isValid(cardModel.mDisplayName))
                tempName = cardModel.mDisplayName;
            else
                tempName = context.getResources().getString(R.string.Com_NoName);

            // Spaces become underscores; the name falls back to the Com_NoName string when the
            // display name is invalid.
            tempName = tempName.replace(" ", "_");
            // index is zero-based and printed one-based with two digits: index 0 gives _01 and
            // index 11 gives _12, so cards exported in one second with different indexes get
            // distinct names.
            String fileName = DateTimeUtil.getCurrentDate("yyyyMMdd_HHmmss", TimeZone.getDefault()) + "_" + tempName +String.format("_%02d", index + 1) + ".vcf";
            String fullPath = FileManager.V_CARD_PATH + fileName;
            // VCard_IO writes this single card to the built path.
            VCard_IO.exportVCard(context, cardID, fullPath);

            return fullPath;
        } else {
            return "";
        }
    }

    // Builds the sort key sections of a name; langType 0xffff means no preset phonetic character
    public static String getPhoneticSection(Context context, char[] numData, char langType) {
        // Returns an empty string for null or empty input; otherwise builds a sort key from the
        // first character in a fixed order of sections: the character itself, a Korean reading, a
        // Japanese index kana, three CHFindVoice readings for modes 1, 2 and 3, a Latin letter or
        // Thai table entry, and a Latin letter with accents folded.
        if (numData == null || numData.length <= 0) {
            return "";
        }

        char firstChar = numData[0];
        String phonetic = "" + firstChar;

        // Only ASCII a to z are raised; every other first character is kept as given in this
        // section.
        if (firstChar >= 'a' && firstChar <= 'z') {
            phonetic = "" + Character.toUpperCase(firstChar);
        }

        // Korean section
        if (langType == '\uffff') {
            // The native lookups return 0xffff when they have no reading, and each section then
            // falls back to a fixed character.
            char korean = JNISDK_PHONETIC.KSFindVoice(firstChar, 0);
            if (korean != 0xffff)
                phonetic += korean;
            else
                phonetic += firstChar;
        } else if (isKoreanPhonetic(langType)) {
            // A langType that is a hangul compatibility consonant is used as the Korean section
            // directly, without a lookup.
            phonetic += langType;
        } else {
            // Any other langType is used only when the lookup for the first character fails.
            char korean = JNISDK_PHONETIC.KSFindVoice(firstChar, 0);
            if (korean != 0xffff)
                phonetic += korean;
            else
                phonetic += langType;
        }

        // Japanese section
        char[] szPhonetic = new char[1025];
        // The phonetic data lives in the app's data directory, whose path is passed to the native
        // call as bytes in the platform default charset.
        String PHONETIC_DATA_PATH = context.getApplicationInfo().dataDir + File.separator;
        if (langType == '\uffff') {
            // JPFindVoice reports success with 1 and writes into szPhonetic; trim drops the NUL
            // padding, and the first character of the reading is reduced to its index kana.
            if (JNISDK_PHONETIC.JPFindVoice(numData, szPhonetic, PHONETIC_DATA_PATH.getBytes(), (byte) 0) == 1) {

                String string = String.valueOf(szPhonetic).trim();

                if (string.length() > 0)
                    phonetic += getHiraganaIndex(string.charAt(0));
                else
                    phonetic += firstChar;
            } else {
                phonetic += firstChar;
            }
        } else {
            // A langType whose index kana lies in U+3041 to U+3093 is used as is, skipping the
            // native lookup.
            char hiragana = getHiraganaIndex(langType);

            if (hiragana >= 0x3041 && hiragana <= 0x3093) {
                phonetic += hiragana;
            } else if (JNISDK_PHONETIC.JPFindVoice(numData, szPhonetic, PHONETIC_DATA_PATH.getBytes(), (byte) 0) == 1) {

                String string = String.valueOf(szPhonetic).trim();

                if (string.length() > 0)
                    phonetic += getHiraganaIndex(string.charAt(0));
                else
                    phonetic += langType;
            } else {
                phonetic += langType;
            }
        }

        // Each of the three CHFindVoice modes adds its result, or the first character when the
        // lookup returns 0xffff.
        char ENPhonetic = JNISDK_PHONETIC.CHFindVoice(firstChar, 1);
        if (ENPhonetic != 0xffff)
            phonetic += ENPhonetic;
        else
            phonetic += firstChar;

        char FrenchPhonetic = JNISDK_PHONETIC.CHFindVoice(firstChar, 2);
        if (FrenchPhonetic != 0xffff)
            phonetic += FrenchPhonetic;
        else
            phonetic += firstChar;

        char RussianPhonetic = JNISDK_PHONETIC.CHFindVoice(firstChar, 3);
        if (RussianPhonetic != 0xffff)
            phonetic += RussianPhonetic;
        else
            phonetic += firstChar;

        // ASCII letters add their uppercase form; any other first character is mapped through
        // Thai2index on the whole array, and an index outside UIDefs.THAI_TABLE adds #.
        if ((firstChar >= 'A' && firstChar <= 'Z') || ( firstChar >= 'a' && firstChar <= 'z') ) {
            phonetic += Character.toUpperCase(firstChar);

        } else {
            //Thai
            byte thaiIndex = JNISDK_PHONETIC.Thai2index(numData);
            if (thaiIndex >= 0 && thaiIndex < UIDefs.THAI_TABLE.length) {
                phonetic += UIDefs.THAI_TABLE[thaiIndex];
            } else
                phonetic += "#";

        }

        // Folds selected Latin-1 letters, given as decimal code points in upper and lower case, to
        // one letter each; characters not listed, apart from ASCII letters, are appended
        // unchanged.
        if ((firstChar >= 'A' && firstChar <= 'Z') || (firstChar >= 'a' && firstChar <= 'z')) {
            phonetic += Character.toUpperCase(firstChar);

        } else if (firstChar == 192 || firstChar == 224) {  // À à sort as A
            phonetic += "A";

        } else if (firstChar == 201 || firstChar == 203 || firstChar == 202 || firstChar == 232 || firstChar == 235 || firstChar == 234) {  // É Ë Ê è ë ê sort as E
            phonetic += "E";

        } else if (firstChar == 220 || firstChar == 252) {  // Ü ü sort as U
            phonetic += "U";

        } else if (firstChar == 197 || firstChar == 229) {  // Å å
            phonetic += "\u00c5";

        } else if (firstChar == 196 || firstChar == 228) { // Ä ä
            phonetic += "\u00c4";

        } else if (firstChar == 214 || firstChar == 246) {  // Ö ö
            phonetic += "\u00d6";
        } else {
            phonetic += firstChar;
        }

        return phonetic;
    }

    // Maps a kana character to the hiragana of its index row
    public static char getHiraganaIndex(char c) {
        // Each index list joins its members with |, and String.contains tests membership of the
        // one-character string; the lists are tried in order and the first match returns that
        // row's fixed hiragana, while a character found in no list, including any non-kana, is
        // returned unchanged.
        String temp = String.valueOf(c);

        String index0 = "\u3041|\u3042|\u30a1|\u30a2|\uff67|\uff71";
        String index1 = "\u3043|\u3044|\u30a3|\u30a4|\uff68|\uff72";
        String index2 = "\u3045|\u3046|\u3094|\u30a5|\u30a6|\uff69|\uff73";
        String index3 = "\u3047|\u3048|\u30a7|\u30a8|\uff6a|\uff74";
        String index4 = "\u3049|\u304a|\u30a9|\u30aa|\uff6b|\uff75";
        String index5 = "\u304b|\u304c|\u30ab|\u30ac|\uff76";
        String index6 = "\u304d|\u304e|\u30ad|\u30ae|\uff77";
        String index7 = "\u304f|\u3050|\u30af|\u30b0|\uff78";
        String index8 = "\u3051|\u3052|\u30b1|\u30b2|\uff79";
        String index9 = "\u3053|\u3054|\u30b3|\u30b4|\uff7a";
        String index10 = "\u3055|\u3056|\u30b5|\u30b6|\uff7b";
        String index11 = "\u3057|\u3058|\u30b7|\u30b8|\uff7c";
        String index12 = "\u3059|\u305a|\u30b9|\u30ba|\uff7d";
        String index13 = "\u305b|\u305c|\u30bb|\u30bc|\uff7e";
        String index14 = "\u305d|\u305e|\u30bd|\u30be|\uff7f";
        String index15 = "\u305f|\u3060|\u30bf|\u30c0|\uff80";
        String index16 = "\u3061|\u3062|\u30c1|\u30c2|\uff81";
        String index17 = "\u3063|\u3064|\u3065|\u30c3|\u30c4|\u30c5|\uff6f|\uff82";
        String index18 = "\u3066|\u3067|\u30c6|\u30c7|\uff83";
        String index19 = "\u3068|\u3069|\u30c8|\u30c9|\uff84";
        String index20 = "\u306a|\u30ca|\uff85";
        String index21 = "\u306b|\u30cb|\uff86";
        String index22 = "\u306c|\u30cc|\uff87";
        String index23 = "\u306d|\u30cd|\uff88";
        String index24 = "\u306e|\u30ce|\uff89";
        String index25 = "\u306f|\u3070|\u3071|\u30cf|\u30d0|\u30d1|\uff8a";
        String index26 = "\u3072|\u3073|\u3074|\u30d2|\u30d3|\u30d4|\uff8b";
        String index27 = "\u3075|\u3076|\u3077|\u30d5|\u30d6|\u30d7|\uff8c";
        String index28 = "\u3078|\u3079|\u307a|\u30d8|\u30d9|\u30da|\uff8d";
        String index29 = "\u307b|\u307c|\u307d|\u30db|\u30dc|\u30dd|\uff8e";
        String index30 = "\u307e|\u30de|\uff8f";
        String index31 = "\u307f|\u30df|\uff90";
        String index32 = "\u3080|\u30e0|\uff91";
        String index33 = "\u3081|\u30e1|\uff92";
        String index34 = "\u3082|\u30e2|\uff93";
        String index35 = "\u3083|\u3084|\u30e3|\u30e4|\uff94";
        String index36 = "\u3085|\u3086|\u30e5|\u30e6|\uff6d";
        String index37 = "\u3087|\u3088|\u30e7|\u30e8|\uff6e";
        String index38 = "\u3089|\u30e9|\uff97";
        String index39 = "\u308a|\u30ea|\uff98";
        String index40 = "\u308b|\u30eb|\uff99";
        String index41 = "\u308c|\u30ec|\uff9a";
        String index42 = "\u308d|\u30ed|\uff9b";
        String index43 = "\u308e|\u308f|\u30ee|\u30ef|\uff9c";
        String index44 = "\u3090|\u30f0";
        String index45 = "\u3091|\u30f1";
        String index46 = "\u3092|\u30f2|\uff66";
        String index47 = "\u3093|\u30f3|\uff9d";

        if (index0.contains(temp))
            return 0x3042;
        else if (index1.contains(temp))
            return 0x3044;
        else if (index2.contains(temp))
            return 0x3046;
        else if (index3.contains(temp))
            return 0x3048;
        else if (index4.contains(temp))
            return 0x304A;
        else if (index5.contains(temp))
            return 0x304B;
        else if (index6.contains(temp))
            return 0x304D;
        else if (index7.contains(temp))
            return 0x304F;
        else if (index8.contains(temp))
            return 0x3051;
        else if (index9.contains(temp))
            return 0x3053;
        else if (index10.contains(temp))
            return 0x3055;
        else if (index11.contains(temp))
            return 0x3057;
        else if (index12.contains(temp))
            return 0x3059;
        else if (index13.contains(temp))
            return 0x305B;
        else if (index14.contains(temp))
            return 0x305D;
        else if (index15.contains(temp))
            return 0x305F;
        else if (index16.contains(temp))
            return 0x3061;
        else if (index17.contains(temp))
            return 0x3064;
        else if (index18.contains(temp))
            return 0x3066;
        else if (index19.contains(temp))
            return 0x3068;
        else if (index20.contains(temp))
            return 0x306A;
        else if (index21.contains(temp))
            return 0x306B;
        else if (index22.contains(temp))
            return 0x306C;
        else if (index23.contains(temp))
            return 0x306D;
        else if (index24.contains(temp))
            return 0x306E;
        else if (index25.contains(temp))
            return 0x306F;
        else if (index26.contains(temp))
            return 0x3072;
        else if (index27.contains(temp))
            return 0x3075;
        else if (index28.contains(temp))
            return 0x3078;
        else if (index29.contains(temp))
            return 0x307B;
        else if (index30.contains(temp))
            return 0x307E;
        else if (index31.contains(temp))
            return 0x307F;
        else if (index32.contains(temp))
            return 0x3080;
        else if (index33.contains(temp))
            return 0x3081;
        else if (index34.contains(temp))
            return 0x3082;
        else if (index35.contains(temp))
            return 0x3084;
        else if (index36.contains(temp))
            return 0x3086;
        else if (index37.contains(temp))
            return 0x3088;
        else if (index38.contains(temp))
            return 0x3089;
        else if (index39.contains(temp))
            return 0x308A;
        else if (index40.contains(temp))
            return 0x308B;
        else if (index41.contains(temp))
            return 0x308C;
        else if (index42.contains(temp))
            return 0x308D;
        else if (index43.contains(temp))
            return 0x308F;
        else if (index44.contains(temp))
            return 0x3090;
        else if (index45.contains(temp))
            return 0x3091;
        else if (index46.contains(temp))
            return 0x3092;
        else if (index47.contains(temp))
            return 0x3093;
        else
            return c;
    }

    /**
     * Linear search in UIDefs.JAPAN_KATAKANA; on a match the character at the same index of
     * UIDefs.JAPAN_HIRAGANA is returned, so the two arrays must stay aligned, and a character not
     * found is returned unchanged.
     */
    public static char getHiragana(char c) {
        int index = -1;
        for (int i = 0; i < UIDefs.JAPAN_KATAKANA.length; i++) {
            if (c == UIDefs.JAPAN_KATAKANA[i]) {

                index = i;
                break;
            }
        }

        if (index != -1)
            return UIDefs.JAPAN_HIRAGANA[index];
        else
            return c;
    }

    /**
     * Maps the stored index mode for the current app version to a sort language number: 0 gives 4,
     * 1 gives 3, 2 gives 5, 3 gives 2, 4 gives 1, 6 and 7 keep their value, and every other mode,
     * including 5, gives 0.
     */
    public static int getSortLangFromIndexMode(Context context) {
        int sortlang;

        switch( AppPreferenceManager.getIndexMode(context, VersionManager.getAppVersion(context)))  {
            case 0:
                sortlang = 4;
                break;
            case 1:
                sortlang = 3;
                break;
            case 2:
                sortlang = 5;
                break;
            case 3:
                sortlang = 2;
                break;
            case 4:
                sortlang = 1;
                break;
            case 6:
                sortlang = 6;
                break;
            case 7:
                sortlang = 7;
                break;
            default:
                sortlang = 0;
                break;
        }
        return sortlang;
    }

    // UI language 3 uses the Korean kernel (16), UI language 2 the Japanese kernel (15)
    public static String getPhonetic(Context context, String data){
    	// Returns null for every other UI language and when the input is empty or has no reading;
    	// data must be non-null.
    	String phonetic = null;

        int uiLang = VersionManager.getUILanguage(context);
        if (uiLang == 3) {
            phonetic = getDoPhonetic(data, 16, 1, context.getApplicationInfo().dataDir + File.separator);
            if(phonetic!=null){
            	phonetic = phonetic.trim();
            }
        } else if (uiLang == 2) {
            // For Japanese only the reading before the first | is kept: abc|def becomes abc.
            phonetic = getDoPhonetic(data, 15, 1, context.getApplicationInfo().dataDir + File.separator);
            if(phonetic!=null){
            	phonetic = phonetic.trim();

                // keep only the first reading, readings are separated by '|'
                String str1 = "";
                for (int i = 0; i < phonetic.length(); i++) {
                    char charJP = phonetic.charAt(i);
                    if (charJP == '|') break;
                    str1 += charJP;

                }
                phonetic = str1;
            }

      }
        return phonetic;
    }
    /**
     * Runs the native reading lookup for language 15 or 16 into a 1025-character buffer; any other
     * language, empty data or a failed lookup returns null, and data must be non-null.
     */
    private static String getDoPhonetic(String data, int language, int contant, String phoneticPath){

        int size = data.length();
        if (size <= 0) return null;

        char[] phonetic = new char[1025];

        // Language 15 passes the whole text at once and returns the buffer untrimmed, NUL padding
        // included; getPhonetic trims it afterwards.
        if (language == 15) {
            char tmp[] = data.toCharArray();
            if (JNISDK_PHONETIC.JPFindVoice(tmp, phonetic, phoneticPath.getBytes(), (byte) 0)== 1) {
                String string = String.valueOf(phonetic);
              return string;
            }
            return null;
        }else if (language == 16) {
            // Language 16 converts only characters in U+4E00 to U+9FA5, writing each reading at
            // the same index as its source; other positions stay NUL, and one failed lookup
            // returns null for the whole text. An ideograph at index 1025 or later throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < size; ++i) {
                if ((data.charAt(i) >= 0x4E00) && (data.charAt(i) <= 0x9FA5)) {
                    char ph = JNISDK_PHONETIC.KSFindVoice(data.charAt(i), contant);
                    if (ph != 0xffff)
                        phonetic[i] = ph;
                    else
                        return null;
                }
            }
            // trim removes leading and trailing NULs but not those between readings: A followed by
            // one ideograph leaves NUL at index 0 and the reading at index 1, and trim returns
            // just the reading.
            return String.valueOf(phonetic).trim();
        }
         return null;
      }

    /**
     * Same dispatch as getPhonetic, but the Japanese result is returned as getDoPhonetic produced
     * it: untrimmed and with all |-separated readings.
     */
    public static String getPhoneticList(Context context, String data){

        String phonetic = null;

        int uiLang = VersionManager.getUILanguage(context);
        if (uiLang == 3) {
            phonetic = getDoPhonetic(data, 16, 1, context.getApplicationInfo().dataDir + File.separator);
            if(phonetic!=null){
            	phonetic = phonetic.trim();
            }
        } else if (uiLang == 2) {
            phonetic = getDoPhonetic(data, 15, 1, context.getApplicationInfo().dataDir + File.separator);
      }

        return phonetic;
    }

    // Strips Japanese legal entity prefixes and suffixes from a company name
    public static String getTrimCompany(String data){

    	String company = data;

    	String[] strCompanysNeedRemove = new String[]{
                "\u682A\u5F0F\u4F1A\u793E", //株式会社
                "\u6709\u9650\u4F1A\u793E", //有限会社
                "\u8CA1\u56E3\u6CD5\u4EBA", //財団法人
                "\u793E\u56E3\u6CD5\u4EBA", //社団法人
                "\u5B66\u6821\u6CD5\u4EBA", //学校法人
                "\u5B97\u6559\u6CD5\u4EBA", //宗教法人
                "\u5408\u8CC7\u4F1A\u793E", //合資会社
                "\u5408\u540D\u4F1A\u793E", //合名会社
                "\u76F8\u4E92\u4F1A\u793E", //相互会社
                "\u533B\u7642\u6CD5\u4EBA", //医療法人
                "\u72EC\u7ACB\u884C\u653F\u6CD5\u4EBA",//独立行政法人
                "\u793E\u56E3\u6CD5\u4EBA", //社団法人
                "\u8FB2\u696D\u5354\u540C\u7D44\u5408", // 農業協同組合
                "\u8FB2\u4E8B\u7D44\u5408\u6CD5\u4EBA", // 農事組合法人

                "\u0028\u682A\u0029", //(株)
                "\u0028\u6709\u0029", //(有)
                "\u0028\u8CA1\u0029", //(財)
                "\u0028\u8CC7\u0029", //(資)
                "\u0028\u540D\u0029", //(名)
                "\u0028\u793E\u0029", //(社)
                "\u0028\u5354\u0029", //(協)
                "\u0028\u8FB2\u0029", //(農)

                "\uFF08\u682A\uFF09", //（株）
                "\uFF08\u6709\uFF09", //（有）
                "\uFF08\u8CA1\uFF09", //（財）
                "\uFF08\u8CC7\uFF09", //（資）
                "\uFF08\u540D\uFF09", //（名）
                "\uFF08\u793E\uFF09", //（社）
                "\uFF08\u5354\uFF09", //（協）
                "\uFF08\u8FB2\uFF09", //（農）

                "\u3231", //㈱
                "\u3232", //㈲
                "\u3236", //㈶
                "\u323E", //㈾
                "\u3234", //㈴
                "\u3233", //㈳
                "\u323F", //㈿
        };

        int iTallyMarkSize =  strCompanysNeedRemove.length ;

        // A null or empty name is returned unchanged.
        if (company != null && company.length() > 0){

            boolean bIsTrim = true;
            // Repeats while any marker starts the name, so stacked prefixes are all removed; each
            // successful pass shortens the string, so the loop ends.
            while (bIsTrim) {
                boolean bTrimSuccess = false;
                for (int i = 0; i < iTallyMarkSize ; i++) {
                	if(company.startsWith(strCompanysNeedRemove[i])) {
                        // replace removes every occurrence of the marker, not only the leading
                        // one, so a marker inside the name disappears too.
                        company = company.replace(strCompanysNeedRemove[i],"");
                        bTrimSuccess = true;
                	}
                }
                if (bTrimSuccess == false) {
                	bIsTrim = false;
                }
            }

            bIsTrim = true;
            // The same loop then strips markers from the end of what remains.
            while (bIsTrim) {
                boolean bTrimSuccess = false;
                for (int i = 0; i < iTallyMarkSize ; i++) {
                	if(company.endsWith(strCompanysNeedRemove[i])) {
                        company = company.replace(strCompanysNeedRemove[i],"");
                        bTrimSuccess = true;
                	}
                }
                if (bTrimSuccess == false) {
                	bIsTrim = false;
                }
            }
        }

       return company;

    }

    /**
     * check string if contain JapaneseWord,
     * japan eq. 30A1~ 30F6 & 3041 ~ 3096
     */
    public static boolean containsJapaneseWord(String string) {
        // True as soon as one character lies in either kana range; ideographs alone give false,
        // and null or invalid input gives false.
        if (StringUtil.isValid(string)) {
            char[] strArray = string.toCharArray();
            for (char c : strArray) {
                if (0x30A1 <= c && c <= 0x30F6) {
                    return true;
                }
                if (0x3041 <= c && c <= 0x3096) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Shifts each hiragana in 12353 to 12438, which is U+3041 to U+3096, by 96 to the matching
     * katakana and leaves other characters as they are: 12354 becomes 12450. Invalid input gives
     * an empty string.
     */
    public static String covertHiragana2Katakana(String hiragana) {
        String HiraganaCode = "";
        if (StringUtil.isValid(hiragana)) {
            char[] charArray = hiragana.toCharArray();
            for (char c : charArray) {
                if (12353 <= c && c <= 12438) {
                    HiraganaCode += (char) (c - 12353 + 12449);
                } else
                    HiraganaCode += c;
            }
        }
        return HiraganaCode;
    }

    /**
     * Reverse of covertHiragana2Katakana: 12449 to 12534 move down by 96, so 12450 becomes 12354,
     * and invalid input gives an empty string.
     */
    public static String covertKatakana2Hiragana(String katakanaWord) {
        String KatakanaCode = "";
        if (StringUtil.isValid(katakanaWord)) {
            char[] charArray = katakanaWord.toCharArray();
            for (char c : charArray) {
                if (12449 <= c && c <= 12534)
                    KatakanaCode += (char) (c - 12449 + 12353);
                else
                    KatakanaCode += c;
            }
        }
        return KatakanaCode;
    }

    /**
     * Appends phone fields to targetFields, without clearing it, grouped by subtype in the order
     * 601, 602, 603, 604, 605 and keeping source order within each group; fields with any other
     * subtype are not copied.
     */
    public static void addPhoneFieldsInOrder(ArrayList<CardFieldModel> sourceFields,
                                             ArrayList<CardFieldModel> targetFields) {

        ArrayList<CardFieldModel> work = new ArrayList<CardFieldModel>();
        ArrayList<CardFieldModel> mobile = new ArrayList<CardFieldModel>();
        ArrayList<CardFieldModel> home = new ArrayList<CardFieldModel>();
        ArrayList<CardFieldModel> car = new ArrayList<CardFieldModel>();
        ArrayList<CardFieldModel> homeFax = new ArrayList<CardFieldModel>();
        ArrayList<CardFieldModel> workFax = new ArrayList<CardFieldModel>();
        ArrayList<CardFieldModel> mainPhoneNumber = new ArrayList<CardFieldModel>();
        ArrayList<CardFieldModel> workMobile = new ArrayList<CardFieldModel>();
        ArrayList<CardFieldModel> phoneOther = new ArrayList<CardFieldModel>();
        ArrayList<CardFieldModel> allPhone = new ArrayList<CardFieldModel>();

        // Fields are placed by subtype only; their type is not checked.
        for (CardFieldModel field : sourceFields) {

            switch (field.mSubtype) {
                case 601:
                    work.add(field);
                    break;
                case 602:
                    mobile.add(field);
                    break;
                case 603:
                    home.add(field);
                    break;
                case 604:
                    phoneOther.add(field);
                    break;
                case 605:
                    workFax.add(field);
                    break;
            }
        }

        targetFields.addAll(work);
        targetFields.addAll(mobile);
        targetFields.addAll(home);
        targetFields.addAll(phoneOther);
        targetFields.addAll(workFax);
        targetFields.addAll(car);
        targetFields.addAll(homeFax);
        targetFields.addAll(mainPhoneNumber);
        targetFields.addAll(workMobile);
        targetFields.addAll(allPhone);
    }

    // Group ID 200: uploaded
    public static void addUploaded(ArrayList<GroupModel> groups) {

        // Adds group ID 200 at most once; a null list is ignored.
        if (groups == null)
            return;

        boolean isUploaded = false;
        for (GroupModel group : groups) {
            if (group.mID == 200) {
                isUploaded = true;
                break;
            }
        }

        if (!isUploaded) {
            GroupModel uploaded = new GroupModel();
            uploaded.mID = 200;

            groups.add(uploaded);
        }
    }

    /**
     * Removes only the first ID 200 entry, located before removal as in removeUnuploaded.
     */
    public static void removeUploaded(ArrayList<GroupModel> groups) {

        if (groups == null)
            return;

        int index = -1;
        for (GroupModel group : groups) {
            if (group.mID == 200) {
                index = groups.indexOf(group);
                break;
            }
        }

        if (index != -1)
            groups.remove(index);
    }

    // Actions: 0 none, 1 phone, 3 email, 4 map, 5 web, 8 Skype
    public static int getActionByFieldType(int fieldType, int subType) {

        // IM fields get an action only for subtype 901, which getCardFieldSubTypeString labels
        // Skype; other IM subtypes and unlisted types give 0.
        int result = 0;
        switch (fieldType) {

            case 6:
                result = 1;
                break;

            case 7:
                result = 3;
                break;

            case 8:
                result = 5;
                break;

            case 9:
                if (subType == 901)
                    result = 8;
                break;

            case 3:
                result = 4;
                break;
        }

        return result;
    }

    /**
     * Actions without a case, including 0 and 5, fall back to the phone selector drawable set as
     * the initial value.
     */
    public static int getActionResourceID(int action) {

        int result = R.drawable.selector_action_phone;
        switch (action) {

            case 1:
                result = R.drawable.selector_action_phone;
                break;

            case 2:
                result = R.drawable.selector_action_sms;
                break;

            case 3:
                result = R.drawable.selector_action_email;
                break;

            case 4:
                result = R.drawable.selector_action_map;
                break;

            case 8:
                result = R.drawable.selector_action_skype;
                break;

            case 6:
                result = R.drawable.selector_action_facetime;
                break;

            case 7:
                result = R.drawable.selector_action_hangouts;
                break;
        }

        return result;
    }

    /**
     * Inverse of the list order in createNormalizedFields and of the ordinals in
     * createDefaultNormalizedField; an ordinal outside 0 to 20 gives 0, which isEmptyField never
     * treats as empty.
     */
    public static int getFieldTypeByNormalizedFieldsOrdinal(int ordinal) {

        int result = 0;
        switch (ordinal) {

            case 0:
                result = 1;
                break;
            case 1:
                result = 6;
                break;
            case 2:
                result = 7;
                break;
            case 3:
                result = 100;
                break;
            case 4:
                result = 3;
                break;
            case 5:
                result = 8;
                break;
            case 6:
                result = 9;
                break;
            case 7:
                result = 104;
                break;
            case 8:
                result = 10;
                break;
            case 9:
                result = 105;
                break;
            case 10:
                result = 14;
                break;
            case 11:
                result = 11;
                break;
            case 12:
                result = 101;
                break;
            case 13:
                result = 103;
                break;
            case 14:
                result = 12;
                break;
            case 15:
                result = 102;
                break;
            case 16:
                result = 15;
                break;
            case 17:
                result = 16;
                break;
            case 18:
                result = 17;
                break;
            case 19:
                result = 18;
                break;
            case 20:
                result = 19;
                break;


        }

        return result;
    }

    /**
     * Returns the per-type field limit; types without a case, such as 13, 15 to 19, 102 and 103,
     * return 0.
     */
    public static int getMaxNumberOfCardField(int fieldType) {

        int number = 0;
        switch (fieldType) {

            case 1:
                number = 4;
                break;
            case 2:
                number = 6;
                break;
            case 3:
                number = 6;
                break;
            case 4:
                number = 6;
                break;
            case 5:
                number = 6;
                break;
            case 6:
                number = 16;
                break;
            case 7:
                number = 6;
                break;
            case 8:
                number = 6;
                break;
            case 9:
                number = 10;
                break;
            case 10:
                number = 4;
                break;
            case 11:
                number = 1;
                break;
            case 12:
                number = 1;
                break;
            case 14:
                number = 1;
                break;
            case 100:
                number = 6;
                break;
            case 101:
                number = 16;
                break;
            case 104:
                number = 1;
                break;
            case 105:
                number = 1;
                break;
        }

        return number;
    }

    // Hangul compatibility jamo consonants
    private static boolean isKoreanPhonetic(char c) {
        // Bounds are inclusive, U+3131 to U+314E.
        return c >= '\u3131' && c <= '\u314e';
    }

}
