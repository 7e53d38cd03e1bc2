package com.zenvetia.bcr.worldcard.utilities;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The hidden "[ppext1]" field (type 102): entries "&KEY=value*" in the order TAG, PPID, FLANG,
 * RLANG, UDID1, UDID2, UDID3, as WCXF.combinedHideField writes it. TAG is eight binary digits,
 * bit 1 the favourites group (2) and bit 0 the business-card group (3), empty with neither.
 */
public class SyncUtil {

    private static final String[] UDID_KEYS = {"UDID1", "UDID2", "UDID3"};

    public static String getHideField(CardModel card, boolean inGroup2, boolean inGroup3, String info) {
        int tag = (inGroup2 ? 2 : 0) + (inGroup3 ? 1 : 0);
        String tagText = "";
        if (tag > 0) {
            tagText = Integer.toBinaryString(tag);
            tagText = "00000000".substring(tagText.length()) + tagText;
        }

        Map<String, String> kept = parse(info);
        StringBuilder result = new StringBuilder();
        result.append("&TAG=").append(tagText).append("*");
        result.append("&PPID=").append(StringUtil.filterNull(kept.remove("PPID"))).append("*");
        result.append("&FLANG=").append(StringUtil.filterNull(card.mFrontRecognizedLang)).append("*");
        result.append("&RLANG=").append(StringUtil.filterNull(card.mRearRecognizedLang)).append("*");
        for (String key : UDID_KEYS) {
            result.append("&").append(key).append("=").append(StringUtil.filterNull(kept.remove(key))).append("*");
        }
        for (Map.Entry<String, String> entry : kept.entrySet()) {
            result.append("&").append(entry.getKey()).append("=").append(entry.getValue()).append("*");
        }
        return result.toString();
    }

    /** The entries of a hidden value that a rebuild keeps: all but TAG, FLANG and RLANG. */
    public static String parserHideFieldInfo(String hiddenValue) {
        Map<String, String> entries = parse(hiddenValue);
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            result.append("&").append(entry.getKey()).append("=").append(entry.getValue()).append("*");
        }
        return result.toString();
    }

    private static Map<String, String> parse(String value) {
        Map<String, String> entries = new LinkedHashMap<>();
        if (value == null) {
            return entries;
        }
        for (String entry : value.split("\\*")) {
            int start = entry.indexOf('&');
            int equals = entry.indexOf('=', start + 1);
            if (start < 0 || equals < 0) {
                continue;
            }
            String key = entry.substring(start + 1, equals);
            if (!key.equals("TAG") && !key.equals("FLANG") && !key.equals("RLANG")) {
                entries.put(key, entry.substring(equals + 1));
            }
        }
        return entries;
    }
}
