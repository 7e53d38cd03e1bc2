package com.zenvetia.bcr.worldcard.utilities;

import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.ppbasicsupport.PPLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Translation of card fields through a web translation service: Google's (Cloud Translation v2
 * request and reply) or, for a Simplified Chinese system, Baidu's (general translation API). The
 * language codes of each service and the names shown for them are mapped here from the
 * recognition languages and the system locale.
 */
public class WebDictUtil {
    private static final String TAG = "WebDictUtil";

    /** Setting: where the Google translation service is; it points at a stand-in on loopback. */
    public static String mGoogleServerUrl = "http://localhost:8096/";
    /** Setting: where the Baidu translation service is; it points at a stand-in on loopback. */
    public static String mBaiduServerUrl = "http://localhost:8096/";

    private static final int TIMEOUT_MS = 15000;

    /** Recognition kernel ID, Google code, Baidu code, name shown. */
    private static final Object[][] LANGUAGES = {
            {0, "zh-TW", "cht", R.string.Lang_B5},
            {1, "zh-TW", "cht", R.string.Lang_HK},
            {2, "zh-CN", "zh", R.string.Lang_GB},
            {3, "en", "en", R.string.Lang_EN},
            {4, "de", "de", R.string.Lang_DE},
            {5, "fr", "fra", R.string.Lang_FR},
            {6, "it", "it", R.string.Lang_IT},
            {7, "es", "spa", R.string.Lang_ES},
            {8, "no", "nor", R.string.Lang_NO},
            {9, "hu", "hu", R.string.Lang_HU},
            {10, "pl", "pl", R.string.Lang_PL},
            {11, "sv", "swe", R.string.Lang_SE},
            {12, "nl", "nl", R.string.Lang_NL},
            {13, "tr", "tr", R.string.Lang_TR},
            {14, "ru", "ru", R.string.Lang_RU},
            {15, "ja", "jp", R.string.Lang_JP},
            {16, "ko", "kor", R.string.Lang_KS},
            {17, "da", "dan", R.string.Lang_DK},
            {18, "fi", "fin", R.string.Lang_FI},
            {19, "pt", "pt", R.string.Lang_PT},
            {20, "el", "el", R.string.Lang_GR},
            {21, "pt", "pt", R.string.Lang_BR},
            {22, "es", "spa", R.string.Lang_MX},
            {23, "cs", "cs", R.string.Lang_CZ},
            {24, "sk", "slo", R.string.Lang_SK},
            {25, "ar", "ara", R.string.Lang_AR},
            {26, "th", "th", R.string.Lang_TH},
    };

    /** The Google code of a recognition language, "auto" when it has none. */
    public static String queryLangByGoogle(byte kernelID) {
        Object[] row = findByKernelID(kernelID);
        return row == null ? "auto" : (String) row[1];
    }

    /** The Baidu code of a recognition language, "auto" when it has none. */
    public static String queryLangByBaidu(byte kernelID) {
        Object[] row = findByKernelID(kernelID);
        return row == null ? "auto" : (String) row[2];
    }

    /** A locale's toString() as a Google code: "zh_TW" and "zh_HK" give "zh-TW", "en_US" "en". */
    public static String MappingLangForGoogle(String locale) {
        String language = StringUtil.filterNull(locale).split("_")[0];
        if ("zh".equals(language)) {
            return isTraditionalChinese(locale) ? "zh-TW" : "zh-CN";
        }
        return language;
    }

    /** A locale's toString() as a Baidu code: "zh_TW" gives "cht", "fr_FR" "fra". */
    public static String MappingLangForBaidu(String locale) {
        String google = MappingLangForGoogle(locale);
        for (Object[] row : LANGUAGES) {
            if (row[1].equals(google)) {
                return (String) row[2];
            }
        }
        return google;
    }

    /** The R.string ID of a Google code's name, -1 when unknown. */
    public static int queryLangResourceIDByGoogle(String code) {
        return findResourceID(code, 1);
    }

    /** The R.string ID of a Baidu code's name, -1 when unknown. */
    public static int queryLangResourceIDByBaidu(String code) {
        return findResourceID(code, 2);
    }

    /**
     * Translates text with the Google service; src may be "auto". Returns "" when the service
     * cannot be reached or gives no translation. Runs the request on the calling thread.
     */
    public static String searchGoogleDic(String src, String dest, String text) {
        try {
            String query = "language/translate/v2?format=text&q=" + encode(text) + "&target=" + encode(dest);
            if (StringUtil.isValid(src) && !"auto".equals(src)) {
                query += "&source=" + encode(src);
            }
            JSONArray translations = new JSONObject(get(mGoogleServerUrl + query))
                    .getJSONObject("data").getJSONArray("translations");
            return translations.length() > 0 ? translations.getJSONObject(0).optString("translatedText", "") : "";
        } catch (Exception e) {
            PPLog.releaseLog(TAG, "Google translation failed", e);
            return "";
        }
    }

    /**
     * Translates text with the Baidu service; src may be "auto". Returns "" when the service
     * cannot be reached or gives no translation. Runs the request on the calling thread.
     */
    public static String searchBaiduDic(String src, String dest, String text) {
        try {
            String query = "api/trans/vip/translate?q=" + encode(text) + "&from="
                    + encode(StringUtil.isValid(src) ? src : "auto") + "&to=" + encode(dest);
            JSONArray results = new JSONObject(get(mBaiduServerUrl + query)).getJSONArray("trans_result");
            StringBuilder translated = new StringBuilder();
            for (int i = 0; i < results.length(); i++) {
                if (i > 0) {
                    translated.append('\n');
                }
                translated.append(results.getJSONObject(i).optString("dst", ""));
            }
            return translated.toString();
        } catch (Exception e) {
            PPLog.releaseLog(TAG, "Baidu translation failed", e);
            return "";
        }
    }

    private static Object[] findByKernelID(int kernelID) {
        for (Object[] row : LANGUAGES) {
            if ((Integer) row[0] == kernelID) {
                return row;
            }
        }
        return null;
    }

    private static int findResourceID(String code, int column) {
        for (Object[] row : LANGUAGES) {
            if (row[column].equals(code)) {
                return (Integer) row[3];
            }
        }
        return -1;
    }

    private static boolean isTraditionalChinese(String locale) {
        return locale.contains("TW") || locale.contains("HK") || locale.contains("MO") || locale.contains("Hant");
    }

    private static String encode(String text) throws java.io.UnsupportedEncodingException {
        return URLEncoder.encode(StringUtil.filterNull(text), "UTF-8");
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
