/*
 * Stand-in for the maker's native phone-number library (com.zenvetia.cpn), which can't be had:
 * formatting and extension splitting done by libphonenumber. The byte country code is the index
 * (read unsigned) of the region in java.util.Locale.getISOCountries(); any other value is unknown.
 */
package com.zenvetia.cpn;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.util.Locale;

public class JNISDK_CPN {
    private static final PhoneNumberUtil UTIL = PhoneNumberUtil.getInstance();

    /**
     * Formats raw for the country into out: national form, or international form when
     * addCountryCode is set or the number belongs to another country. An extension follows
     * after ','. A number that is not valid is copied as it is.
     */
    public static int CutPhoneNumber(char[] raw, char[] out, byte countryCode, boolean addCountryCode) {
        String text = new String(raw).trim();
        String[] countries = Locale.getISOCountries();
        int idx = countryCode & 0xFF;
        String region = idx < countries.length ? countries[idx] : "ZZ";
        String result = text;
        try {
            PhoneNumber number = UTIL.parse(text, region);
            if (UTIL.isValidNumber(number)) {
                String ext = number.getExtension();
                number.clearExtension();
                boolean home = number.getCountryCode() == UTIL.getCountryCodeForRegion(region);
                result = UTIL.format(number, addCountryCode || !home
                        ? PhoneNumberFormat.INTERNATIONAL : PhoneNumberFormat.NATIONAL);
                if (ext.length() > 0) result += "," + ext;
            }
        } catch (NumberParseException e) {
            // not a phone number: keep the text
        }
        return put(result, out);
    }

    /** Splits phone into the number (phoneOut) and its extension (extOut, empty when none). */
    public static int CutExtension(char[] phone, char[] phoneOut, char[] extOut) {
        String text = new String(phone).trim();
        String number = text;
        String ext = "";
        String region = Locale.getDefault().getCountry();
        if (!UTIL.getSupportedRegions().contains(region)) region = "US";
        try {
            PhoneNumber parsed = UTIL.parse(text, region);
            int at = parsed.hasExtension() ? text.lastIndexOf(parsed.getExtension()) : -1;
            if (at > 0) {
                ext = parsed.getExtension();
                int end = at;
                while (end > 0 && !Character.isDigit(text.charAt(end - 1)) && text.charAt(end - 1) != ')') end--;
                number = text.substring(0, end);
            }
        } catch (NumberParseException e) {
            // not a phone number: no extension
        }
        put(ext, extOut);
        return put(number, phoneOut);
    }

    private static int put(String text, char[] out) {
        int n = Math.min(text.length(), out.length);
        text.getChars(0, n, out, 0);
        for (int i = n; i < out.length; i++) out[i] = '\0';
        return n;
    }
}
