/*
 * Looks up device accounts through AccountManager and contact groups through the
 * ContactsContract.Groups provider to find Google accounts, check that a saved export target still
 * exists, and build the account and category lists a picker shows. updateAccountData reads the
 * saved target name, type and category from AppPreferenceManager. It tries the contact groups
 * first, then AccountManager, and for a Google account it also checks the category through
 * checkCategoryIsExist. getAccountExpandList fills four parallel caller-supplied lists, one entry
 * per account, using getGmailCategory for each account's group titles and IDs. Group queries read
 * columns by the positions in GROUP_INDEX, so those constants must match the projection a cursor
 * was built with.
 */
package com.zenvetia.bcr.worldcard.utilities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.zenvetia.bcr.license.PPLicenseChecker;
import com.zenvetia.bcr.worldcard.defs.GroupDefs;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.salesforce.R;

import java.util.ArrayList;
import java.util.Locale;

public class AccountUtil {

    /**
     * The column order here fixes the GROUP_INDEX positions, so adding or reordering a column
     * means updating GROUP_INDEX to match.
     */
    private static final String[] GROUP_PROJECTION = new String[] {
            ContactsContract.Groups.ACCOUNT_TYPE,
            ContactsContract.Groups.ACCOUNT_NAME,
            ContactsContract.Groups.DELETED,
            ContactsContract.Groups.TITLE,
            ContactsContract.Groups._ID,
            ContactsContract.Groups.SYNC1,
            ContactsContract.Groups.SYNC3
    };

    /**
     * Cursor column positions for GROUP_PROJECTION; for example, TITLE is 3 because it is the
     * fourth column listed.
     */
    private static final class GROUP_INDEX {
        public static final int ACCOUNT_TYPE = 0;
        public static final int ACCOUNT_NAME = 1;
        public static final int DELETED = 2;
        public static final int TITLE = 3;
        public static final int _ID = 4;
        public static final int SYNC1 = 5;
        public static final int SYNC3 = 6;
    }
    /**
     * 是否存在Google帳號
     */
    public static boolean isExistGoogleAccount(Context context){
        // Stays false for a null context or a null manager, and otherwise becomes true at the
        // first account of type "com.google".
        boolean isExist = false;
        if (context != null) {
            AccountManager accountManager = AccountManager.get(context);
            if (accountManager != null) {
                Account[] accounts = accountManager.getAccounts();
                for (Account account : accounts) {
                    String accountType = account.type;
                    // compareTo returning 0 means the strings are equal, so the type match is
                    // exact and case-sensitive.
                    if (accountType.compareTo("com.google") == 0){
                        isExist = true;
                        break;
                    }
                }
            }
        }
        return isExist;
    }

    /**
     * Builds the query from the package name and the default locale's country code; a locale of
     * zh_TW gives lang-ver=TW, and a locale with only a language gives an empty country.
     */
    public static String getActiveCodeUrl(Context context) {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        String url = "http://activation.example/activation.asp?" + "Product=" + context.getPackageName() + "&";
        url += "lang-ver=" + country;
        return url;
    }

    /**
     * Appends every "com.google" account name to accountNames without clearing it first, so two
     * calls with the same list duplicate the names; a null context leaves the list unchanged.
     */
    public static void getGoogleAccounts(Context context, ArrayList<String> accountNames){
        String type;
        if (context != null) {
            AccountManager accountManager = AccountManager.get(context);
            if (accountManager != null) {
                Account[] accounts = accountManager.getAccounts();
                if (accounts != null){
                    for (Account account : accounts) {
                        type = account.type;
                        if (type.compareTo("com.google") == 0){
                            accountNames.add(account.name);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when export to contacts is switched on and the saved target is found
     * neither among contact groups nor as a device account, or, for a Google target, its saved
     * category is missing; with export switched off the result is false.
     */
    public static boolean updateAccountData(Activity activity) {
        boolean isFreash = false;

        if (AppPreferenceManager.getInstance()
                .getExportToContact(activity)) {
            String targetAccountName = AppPreferenceManager.getInstance()
                    .getTargetAccountName(activity);
            String targetAccountType = AppPreferenceManager.getInstance()
                    .getTargetAccountType(activity);
            String targetAccountCategory = AppPreferenceManager.getInstance()
                    .getTargetAccountCategory(activity);

            // The contacts-provider check runs first, and AccountManager is asked only when no
            // group row carries both the target type and the target name.
            if (!checkLocalAccount(activity, targetAccountName, targetAccountType)) {
                if (!checkAccountIsExist(activity, targetAccountName, targetAccountType, targetAccountCategory)) {
                    isFreash = true;
                }
            }
        }

        return isFreash;
    }

    private static boolean checkLocalAccount(Activity activity, String targetAccountName,
            String targetAccountType) {
        boolean isExist = false;

        // Only three columns, but ACCOUNT_TYPE and ACCOUNT_NAME come first in the same order as
        // GROUP_PROJECTION, so GROUP_INDEX positions 0 and 1 still address them.
        final String[] GROUP_PROJECTION = new String[] {
                ContactsContract.Groups.ACCOUNT_TYPE, ContactsContract.Groups.ACCOUNT_NAME,
                ContactsContract.Groups.TITLE,
        };

        // Rows come sorted by account type; rows with a null type or name are skipped rather than
        // compared, and the first row matching both ends the scan.
        Cursor cursorGroup = activity.getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
                GROUP_PROJECTION, null, null, ContactsContract.Groups.ACCOUNT_TYPE);

        if (cursorGroup != null) {
            while (cursorGroup.moveToNext()) {
                if ((cursorGroup.getString(GROUP_INDEX.ACCOUNT_TYPE) != null)
                        && (cursorGroup.getString(GROUP_INDEX.ACCOUNT_TYPE).compareTo(
                                targetAccountType) == 0)) {
                    if ((cursorGroup.getString(GROUP_INDEX.ACCOUNT_NAME) != null)
                            && (cursorGroup.getString(GROUP_INDEX.ACCOUNT_NAME).compareTo(
                                    targetAccountName) == 0)) {
                        isExist = true;
                        break;
                    }
                }
            }

            // The break only leaves the while loop, so the cursor is still closed after a match.
            cursorGroup.close();
        }

        return isExist;
    }

    /**
     * Looks only at accounts of the target type. A matching name is enough for other types, but
     * for "com.google" the result also depends on the saved category.
     */
    private static boolean checkAccountIsExist(Activity activity, String targetAccountName,
            String targetAccountType, String targetAccountCategory) {
        boolean isExist = false;
        AccountManager accountManager = AccountManager.get(activity);
        if (accountManager == null) {
            return isExist;
        }

        // A type that no account has gives an empty array, so the loop is skipped and false is
        // returned.
        Account[] accounts = accountManager.getAccountsByType(targetAccountType);
        //判斷有沒有這個帳號
        for (Account account : accounts) {
            if (account.name.compareTo(targetAccountName) == 0) {
                // a Google account also needs the selected category
                if (targetAccountType.compareTo("com.google") == 0) {
                    isExist = checkCategoryIsExist(activity, targetAccountName,
                            targetAccountCategory);
                } else {
                    isExist = true;
                }
                break;
            }
        }
        return isExist;
    }

    /**
     * Looks for a group row of type "com.google" with the given account name whose title, once
     * "System Group:" is removed, equals category. The starred group's title is excluded before
     * that comparison.
     */
    private static boolean checkCategoryIsExist(Activity activity, String accountName,
            String category) {
        boolean isExist = false;

        final String[] GROUP_PROJECTION = new String[] {
                ContactsContract.Groups.ACCOUNT_TYPE, ContactsContract.Groups.ACCOUNT_NAME,
                ContactsContract.Groups.TITLE,
        };
        Cursor cursorGroup = activity.getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
                GROUP_PROJECTION, null, null, ContactsContract.Groups.ACCOUNT_TYPE);

        if (cursorGroup != null) {
            while (cursorGroup.moveToNext()) {
                if ((cursorGroup.getString(GROUP_INDEX.ACCOUNT_TYPE) != null)
                        && (cursorGroup.getString(GROUP_INDEX.ACCOUNT_TYPE).compareTo(
                                        "com.google") == 0)) {
                    if ((cursorGroup.getString(GROUP_INDEX.ACCOUNT_NAME) != null)
                            && (cursorGroup.getString(GROUP_INDEX.ACCOUNT_NAME).compareTo(
                                    accountName) == 0)) {
                        if ((cursorGroup.getString(GROUP_INDEX.TITLE) != null)
                                && (cursorGroup.getString(GROUP_INDEX.TITLE).compareTo(GroupDefs.STARRED_IN_ANDROID) != 0)){
                            String tempCateory = cursorGroup.getString(GROUP_INDEX.TITLE);

                            // replace removes the marker wherever it occurs and keeps the
                            // following space, so "System Group: My Contacts" becomes " My
                            // Contacts". getGmailCategory strips titles the same way, so a
                            // category taken from its list compares equal here.
                            if (tempCateory.replace("System Group:", "").compareTo(
                                    category) == 0) {
                                isExist = true;
                                break;
                            }
                        }
                    }
                }
            }

            cursorGroup.close();
        }
        return isExist;
    }

    /**
     * Returns -1 for a null activity, and 0 when the manager or the type array is missing.
     * Otherwise it returns the position, among the entries added by this call, of the first
     * account matching the saved target name and type, or 0 when none matches. Accounts are
     * grouped in the order of the types in ACCOUNT_TYPE_ARRAY.
     */
    public static int getAccountExpandList(Activity activity, String targetAccountName,
                                            ArrayList<String> accountList,
                                            ArrayList<String> accountTypeList,
                                            ArrayList<ArrayList<String>> categoryList,
                                            ArrayList<ArrayList<Long>> groupIdList,
                                            String beforTargetAccountName) {
        if (activity == null) {
            return -1;
        }

        AccountManager accountManager = AccountManager.get(activity);
        if (accountManager != null) {
            //取得機器上所有帳號 以type區分
            String[] accountTypes = activity.getResources().getStringArray(R.array.ACCOUNT_TYPE_ARRAY);
            if (accountTypes != null && accountTypes.length > 0) {
                int targetAccountIndex = 0;
                int index = 0;
                for (int i = 0; i < accountTypes.length; i++) {
                    // getAccounts is fetched again for each type and filtered by exact type, so an
                    // account whose type is not in the array is never listed.
                    Account[] accounts = accountManager.getAccounts();
                    // Exact match excludes the name from MySetting.queryData(100). The two target
                    // names exclude an account only when they are non-empty; null or empty values
                    // exclude nothing.
                    for (Account account : accounts) {
                        // skip the given account names (compared ignoring case)
                        if (account.type.compareTo(accountTypes[i]) == 0
                                && !account.name.equals(MySetting.queryData(100))
                                && (targetAccountName == null || targetAccountName.length() <= 0
                                        || !targetAccountName.equalsIgnoreCase(account.name))
                                && (beforTargetAccountName == null || beforTargetAccountName.length() <= 0
                                        || !beforTargetAccountName.equalsIgnoreCase(account.name))) {
                            // Each accepted account adds one entry to each of the four lists, so a
                            // name, its type, its category titles and its group IDs share one
                            // position.
                            accountList.add(account.name);
                            accountTypeList.add(account.type);

                            ArrayList<String> category = new ArrayList<String>();
                            ArrayList<Long> groupID = new ArrayList<Long>();
                            // getGmailCategory is used for every account type, so each category
                            // list starts with the All Contacts entry.
                            getGmailCategory(activity, account.name, category, groupID);

                            // check selected account exist
                            String selectAccountName = AppPreferenceManager.getInstance()
                                    .getTargetAccountName(activity);
                            String selectAccountType = AppPreferenceManager.getInstance()
                                    .getTargetAccountType(activity);
                            // The index is replaced only while it is still 0, so with matches at
                            // positions 2 and 5 the result is 2.
                            if (targetAccountIndex == 0
                                    && selectAccountName != null
                                    && selectAccountName.compareTo(account.name) == 0
                                    && selectAccountType != null
                                    && selectAccountType.compareTo(account.type) == 0) {
                                targetAccountIndex = index;
                            }

                            // Counts only accepted accounts, so the index tracks list positions,
                            // not device accounts.
                            index++;
                            categoryList.add(category);
                            groupIdList.add(groupID);
                        }
                    }
                }
                return targetAccountIndex;
            }
        }
        return 0;
    }

    /**
     * Returns the position, in getAccounts order, of the first account whose type equals
     * accountNames[0]. Later entries are tried only when no account has an earlier type. The
     * result is -1 when nothing matches or when the array is null or empty.
     */
    private static int getLocalTypeIndexOnAccount(Activity activity, String[] accountNames) {
        int index = 0;
        AccountManager accountManager = AccountManager.get(activity);
        if (accountNames == null || accountNames.length <= 0) {
            return -1;
        }

        for (int i = 0; i < accountNames.length; i++) {
            Account[] accounts = accountManager.getAccounts();
            index = 0;
            for (Account account : accounts) {
                if (account.type.compareTo(accountNames[i]) == 0) {
                    return index;
                }
                index++;
            }
        }
        return -1;
    }

    /**
     * @return -1表示沒有使用預設帳戶
     */
    private static int getLocalTypeIndexOnGroup(Activity activity, String[] accountNames) {
        if (accountNames == null || accountNames.length <= 0) {
            return -1;
        }

        // One cursor serves every type, and moveToFirst rewinds it before each scan. Rows come
        // sorted by group ID, and the first matching row that is not deleted ends the search.
        Cursor cursor = activity.getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
                GROUP_PROJECTION, null, null, ContactsContract.Groups._ID);

        if (cursor != null) {
            for (int i = 0; i < accountNames.length; i++) {
                cursor.moveToFirst();
                int index = 0;
                while (cursor.moveToNext()) {
                    if ((cursor.getString(GROUP_INDEX.ACCOUNT_TYPE) != null) && (cursor.getString(GROUP_INDEX.ACCOUNT_TYPE).compareTo(accountNames[i]) == 0)) {
                        if (cursor.getLong(GROUP_INDEX.DELETED) == 0) { //未刪除的帳號
                            // Closed here because returning skips the close after the loops.
                            cursor.close();
                            return index;
                        }
                    }
                    index++;
                }
            }
            cursor.close();
        }

        return -1;
    }

    /**
     * With isGmail set, the All Contacts entry with LOCAL_CATEGORY_INDEX comes first, and a null
     * name or type returns with just that entry.
     */
    private static void getCategory(Activity activity, String accountName, String accountType,
            ArrayList<String> category, ArrayList<Long> groupID, boolean isGmail) {
        Cursor cursor;
        if (isGmail) {
            category.add(activity.getResources().getString(R.string.Com_AllContacts));
            groupID.add(new Long(GroupDefs.LOCAL_CATEGORY_INDEX));
        }

        if (accountName == null || accountType == null) {
            if (category.size() == 0){
            category.add(activity.getResources().getString(R.string.Com_AllContacts));
            groupID.add(new Long(GroupDefs.LOCAL_CATEGORY_INDEX));
            }
            return;
        }

        String categoryTitle;
        cursor = activity.getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
                GROUP_PROJECTION, null, null, ContactsContract.Groups._ID);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                // && binds tighter than ||, so a row is taken when its name and type equal the
                // account's. When isGmail is set, a row is also taken when its account name is
                // "pcsc".
                if ((cursor.getString(GROUP_INDEX.ACCOUNT_NAME) != null
                        && cursor.getString(GROUP_INDEX.ACCOUNT_NAME)
                                .compareTo(accountName) == 0
                        && cursor.getString(GROUP_INDEX.ACCOUNT_TYPE)
                                .compareTo(accountType) == 0)
                        || (isGmail)
                                && (cursor.getString(GROUP_INDEX.ACCOUNT_NAME) != null
                                        && cursor.getString(GROUP_INDEX.ACCOUNT_NAME)
                                        .compareTo("pcsc") == 0)) {
                    if (cursor.getLong(GROUP_INDEX.DELETED) == 0) { //未刪除的帳號
                        categoryTitle = cursor.getString(GROUP_INDEX.TITLE);

                        if (categoryTitle != null) {
                            String rawTitle = cursor.getString(GROUP_INDEX.TITLE);
                            // Only a leading "System Group: ", space included, is removed here, so
                            // "System Group: Family" gives "Family" with no leading space.
                            if (rawTitle.startsWith("System Group: ")) {
                                categoryTitle = rawTitle.replaceFirst("System Group: ", "");
                            }
                            // filter on the title as stored, before the prefix is stripped
                            if ((rawTitle.compareTo(GroupDefs.STARRED_IN_ANDROID) != 0)
                                    && (rawTitle.compareToIgnoreCase("Frequent Contacts") != 0)
                                    && !rawTitle.startsWith("Favorite_")) {
                                category.add(categoryTitle);
                                groupID.add(cursor.getLong(GROUP_INDEX._ID));
                            }
                        }
                    }
                }
            }
            cursor.close();
        }

        // Ensures at least one entry, so callers always get a non-empty title list with a matching
        // ID at each position.
        if (category.size() == 0) {
            category.add(activity.getResources().getString(R.string.Com_AllContacts));
            groupID.add(new Long(GroupDefs.LOCAL_CATEGORY_INDEX));
        }
    }

    /**
     * Lists every group whose account name equals accountName, whatever its account type, after a
     * leading All Contacts entry. Unlike getCategory, it does not check the deleted flag here.
     */
    private static void getGmailCategory(Activity activity, String accountName,
            ArrayList<String> category, ArrayList<Long> groupID) {
        category.add(activity.getResources().getString(R.string.Com_AllContacts));
        groupID.add(new Long(GroupDefs.LOCAL_CATEGORY_INDEX));

        Cursor cursor = activity.getContentResolver().query(
                ContactsContract.Groups.CONTENT_URI, GROUP_PROJECTION,
                null, null, ContactsContract.Groups.ACCOUNT_TYPE);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                if ((cursor.getString(GROUP_INDEX.ACCOUNT_NAME) != null)
                        && (cursor.getString(GROUP_INDEX.ACCOUNT_NAME).compareTo(accountName) == 0)){
                    if ((cursor.getString(GROUP_INDEX.TITLE) != null)
                            && (cursor.getString(GROUP_INDEX.TITLE).compareTo(GroupDefs.STARRED_IN_ANDROID) != 0)){
                        category.add(cursor.getString(GROUP_INDEX.TITLE).replace(
                                "System Group:", ""));
                        groupID.add(cursor.getLong(GROUP_INDEX._ID));
                    }
                }
            }
            cursor.close();
        }

        return;
    }
    // 取得Google account
    public static String[] getAccountNames(Context context) {
        // Returns null, not an empty array, when there is no Google account, so callers must check
        // for null before using the length.
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccountsByType("com.google");
        String[] names = null;
        if (accounts != null && accounts.length > 0) {
            names = new String[accounts.length];
            for (int i = 0; i < names.length; i++) {
                names[i] = accounts[i].name;
            }
        }
        return names;
    }

    // first Google account, or the Wi-Fi MAC address if there is none
    public static String getBuyAccount(Context context) {

        // Starting empty lets the fallback cover both a null manager and no Google account. Only
        // accounts[0] is used, even when there are several Google accounts.
        String google = "";
        AccountManager manager = AccountManager.get(context);
        if (manager != null) {
            Account[] accounts = manager.getAccountsByType("com.google");
            if (accounts != null && accounts.length > 0) {
                google += accounts[0].name;
            }
        }

        // Whatever PPLicenseChecker.getWifiMacAddress returns is passed back unchanged.
        if (google.length() == 0) {
            google = PPLicenseChecker.getWifiMacAddress(context);
        }
        return google;
    }
}
