/*
 * Stand-in for the maker's native address library (com.zenvetia.addrconvert), which can't be had:
 * a per-country order table and country names from java.util.Locale. Format ids: 0 Western
 * (street, city, state postcode, country), 1 European (street, postcode city, state, country),
 * 2 East-Asian, big to small (country postcode state city street).
 */
package com.zenvetia.addrconvert;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class JNISDK_ADDR {
    private static final List<String> EAST_ASIAN = Arrays.asList("TW", "CN", "HK", "MO", "JP", "KR");
    private static final List<String> EUROPEAN = Arrays.asList("DE", "FR", "IT", "ES", "NL", "BE",
            "LU", "AT", "CH", "LI", "SE", "NO", "DK", "FI", "IS", "PL", "CZ", "SK", "HU", "PT", "TR",
            "GR", "RU", "UA", "SI", "HR", "RO", "BG", "EE", "LV", "LT");

    /**
     * Format id for the address's country, known by countryCode or else by the country name.
     * An empty country buffer gets the country's name (in the default locale's language).
     */
    public static int AddressFormatID(char[] street, char[] city, char[] state, char[] postcode, char[] country,
                                      int ocrLang, char[] countryCode, int langOrEncoding, int systemLCID) {
        String code = str(countryCode).toUpperCase(Locale.ROOT);
        String name = str(country);
        if (code.length() < 2) code = codeOfName(name);
        if (code.length() >= 2) {
            code = code.substring(0, 2);
            if (country != null && name.isEmpty()) {
                put(new Locale("", code).getDisplayCountry(Locale.getDefault()), country);
            }
        }
        return EAST_ASIAN.contains(code) ? 2 : EUROPEAN.contains(code) ? 1 : 0;
    }

    /** One-line address in the order of formatID into out; null or empty parts are left out. */
    public static int FullAddress(char[] street, char[] city, char[] state, char[] postcode, char[] country,
                                  int formatID, char[] out) {
        String text;
        if (formatID == 2) {
            text = join(" ", str(country), str(postcode), str(state), str(city), str(street));
        } else if (formatID == 1) {
            text = join(", ", str(street), join(" ", str(postcode), str(city)), str(state), str(country));
        } else {
            text = join(", ", str(street), str(city), join(" ", str(state), str(postcode)), str(country));
        }
        return put(text, out);
    }

    /** Map-search text: street, city, state postcode, country name in English; -1 when empty. */
    public static int GoogleMapAddress(char[] street, char[] city, char[] state, char[] postcode,
                                       char[] countryCode, char[] out) {
        String code = str(countryCode);
        String country = code.length() >= 2 ? new Locale("", code.substring(0, 2)).getDisplayCountry(Locale.ENGLISH) : "";
        String text = join(", ", str(street), str(city), join(" ", str(state), str(postcode)), country);
        return text.isEmpty() ? -1 : put(text, out);
    }

    private static String codeOfName(String name) {
        if (name.isEmpty()) return "";
        for (String code : Locale.getISOCountries()) {
            Locale l = new Locale("", code);
            if (name.equalsIgnoreCase(l.getDisplayCountry(Locale.ENGLISH))
                    || name.equalsIgnoreCase(l.getDisplayCountry(Locale.getDefault()))) {
                return code;
            }
        }
        return "";
    }

    private static String str(char[] chars) {
        return chars == null ? "" : new String(chars).trim();
    }

    private static String join(String sep, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (p.isEmpty()) continue;
            if (sb.length() > 0) sb.append(sep);
            sb.append(p);
        }
        return sb.toString();
    }

    private static int put(String text, char[] out) {
        int n = Math.min(text.length(), out.length);
        text.getChars(0, n, out, 0);
        for (int i = n; i < out.length; i++) out[i] = '\0';
        return n;
    }
}
