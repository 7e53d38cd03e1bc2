package com.zenvetia.bcr.worldcard.utilities;

public class StringUtil {

    /** Not null and not blank. */
    public static boolean isValid(String s) {
        return s != null && s.trim().length() > 0;
    }

    /** Not null and not empty; blank text counts. */
    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

    /** "" for null, otherwise the text as it is (not trimmed). */
    public static String filterNull(String s) {
        return s == null ? "" : s;
    }

    /** Equal text, where null and "" are the same. */
    public static boolean isEqualString(String a, String b) {
        return filterNull(a).equals(filterNull(b));
    }

    public static boolean isInteger(String s) {
        if (s == null) {
            return false;
        }
        try {
            Integer.parseInt(s.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
