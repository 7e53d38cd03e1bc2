package com.zenvetia.bcr.worldcard.utilities;

import android.content.Context;

import com.zenvetia.bcr.preference.PreferenceInfo;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.salesforce.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Address helpers over CardModelManager's address and country tables. Country codes are lower-case
 * ISO codes as in R.array.ADDRESS_COUNTRY_CODE_TABLE.
 */
public class AddressUtil {

    /** Code of the entry that ends the frequent-country list and opens the full list. */
    private static final String MORE_COUNTRIES_CODE = "0";

    /** One-line address; a formatID of -1 is derived from the parts, recogLang and systemLCID. */
    public static String getFullAddress(String street, String city, String state, String zip, String country, String countryCode,
                                        int formatID, int recogLang, short systemLCID, boolean isFull) {
        if (formatID == -1) {
            formatID = CardModelManager.getAddressFormatID(street, city, state, zip, country, countryCode, recogLang, -1, systemLCID);
        }
        return CardModelManager.getCombinedFullAddress(street, city, state, zip, country, countryCode, formatID, isFull);
    }

    /** Windows LCID of the device locale. */
    public static short getSystemLanguage() {
        return CardModelManager.getSystemLanguageID();
    }

    public static String queryCountryNameByCode(Context context, String code, int lang) {
        return CardModelManager.getCountryNameByCode(context, code, lang);
    }

    /** Recognition kernel ID of the UI locale. */
    public static int getLocalDefaultLanguage(Context context) {
        return CardModelManager.getLocalLanguageKernelID(context);
    }

    /** Default country code of the front-side recognition language. */
    public static String getDefaultCountryCodeByRecog(Context context) {
        return ParserUtil.getDefaultCountryCode((byte) AppPreferenceManager.getRecognizeLanguage(context, false));
    }

    /**
     * The country argument of JNISDK_CPN.CutPhoneNumber: the position of the region in
     * Locale.getISOCountries(), -1 when unknown. A blank region is the device's.
     */
    public static byte getSystemCountryCode(String regionCode) {
        String region = StringUtil.isValid(regionCode) ? regionCode.trim() : Locale.getDefault().getCountry();
        region = region.toUpperCase(Locale.US);
        if (region.equals("UK")) {
            region = "GB";
        } else if (region.equals("KO")) {
            region = "KR";
        }
        return (byte) Arrays.asList(Locale.getISOCountries()).indexOf(region);
    }

    /** Names for getFrequentlyDisplayCountryCodeTable, in language lang; the last entry opens the full list. */
    public static String[] getFrequentlyCountryNameTable(Context context, String currentCode, int lang) {
        List<String> codes = getFrequentlyCountryCodes(context, currentCode);
        String[] names = new String[codes.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = MORE_COUNTRIES_CODE.equals(codes.get(i)) ? context.getString(R.string.Com_Other)
                    : CardModelManager.getCountryNameByCode(context, codes.get(i), lang);
        }
        return names;
    }

    /**
     * The current country, then the user's frequent ones (PreferenceInfo.getCustomCountryCodeValue),
     * then the integer code that opens the full list.
     */
    public static String[] getFrequentlyDisplayCountryCodeTable(Context context, String currentCode, int lang) {
        return getFrequentlyCountryCodes(context, currentCode).toArray(new String[0]);
    }

    public static String[] getSecondDisplayCountryNameTable(Context context, int lang) {
        return CardModelManager.getAllCountryNameTable(context, lang).toArray(new String[0]);
    }

    public static String[] getSecondDisplayCountryCodeTable(Context context) {
        return CardModelManager.getAllCountryCodeTable(context).toArray(new String[0]);
    }

    /** Puts a chosen country first among the frequent ones. */
    public static void updateUserDefineCountryCode(Context context, String code) {
        if (!StringUtil.isValid(code) || StringUtil.isInteger(code)) {
            return;
        }
        code = code.trim().toLowerCase(Locale.US);
        PreferenceInfo preferences = PreferenceInfo.getInstance();
        List<String> codes = new ArrayList<>();
        codes.add(code);
        for (String stored : preferences.getCustomCountryCodeValue(context).split(",")) {
            // the default list holds 24 codes at most
            if (StringUtil.isValid(stored) && !codes.contains(stored) && codes.size() < 24) {
                codes.add(stored);
            }
        }
        StringBuilder value = new StringBuilder();
        for (String c : codes) {
            value.append(c).append(",");
        }
        preferences.setCustomCountryCodeValue(context, value.toString());
    }

    private static List<String> getFrequentlyCountryCodes(Context context, String currentCode) {
        List<String> known = Arrays.asList(context.getResources().getStringArray(R.array.ADDRESS_COUNTRY_CODE_TABLE));
        List<String> codes = new ArrayList<>();
        List<String> candidates = new ArrayList<>();
        if (StringUtil.isValid(currentCode)) {
            candidates.add(currentCode.trim().toLowerCase(Locale.US));
        }
        candidates.addAll(Arrays.asList(PreferenceInfo.getInstance().getCustomCountryCodeValue(context).split(",")));
        for (String code : candidates) {
            code = code.trim();
            if (known.contains(code) && !codes.contains(code)) {
                codes.add(code);
            }
        }
        codes.add(MORE_COUNTRIES_CODE);
        return codes;
    }
}
