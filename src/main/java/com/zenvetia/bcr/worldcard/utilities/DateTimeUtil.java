package com.zenvetia.bcr.worldcard.utilities;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times are Unix times in milliseconds. Stored times are UTC text ending in a literal 'Z', so a
 * format without a given zone is read and written in UTC.
 */
public class DateTimeUtil {

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    private static final String STORED_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private static SimpleDateFormat format(String fmt, TimeZone tz) {
        SimpleDateFormat format = new SimpleDateFormat(fmt, Locale.US);
        format.setTimeZone(tz);
        return format;
    }

    public static long getCurrentUnixTime() {
        return System.currentTimeMillis();
    }

    public static String convertUnixTimeToString(long ms, String fmt) {
        return convertUnixTimeToString(ms, fmt, UTC);
    }

    public static String convertUnixTimeToString(long ms, String fmt, TimeZone tz) {
        return format(fmt, tz).format(new Date(ms));
    }

    public static long convertStringToUnixTime(String s, String fmt) throws ParseException {
        if (s == null) {
            throw new ParseException("null", 0);
        }
        return format(fmt, UTC).parse(s).getTime();
    }

    public static String getCurrentDate(String fmt) {
        return getCurrentDate(fmt, UTC);
    }

    public static String getCurrentDate(String fmt, TimeZone tz) {
        return convertUnixTimeToString(getCurrentUnixTime(), fmt, tz);
    }

    public static String changeDateFormat(String s, String inFmt, String outFmt) throws ParseException {
        return changeDateFormat(s, inFmt, UTC, outFmt, UTC);
    }

    public static String changeDateFormat(String s, String inFmt, TimeZone inTz, String outFmt, TimeZone outTz) throws ParseException {
        if (s == null) {
            throw new ParseException("null", 0);
        }
        return format(outFmt, outTz).format(format(inFmt, inTz).parse(s));
    }

    public static String convertDateToString(Date d, String fmt) {
        return format(fmt, UTC).format(d);
    }

    /** One part of a date, e.g. "yyyy" of "2019-04-12T00:00:00Z" gives "2019". */
    public static String parseSpecificPattern(String s, String inFmt, String outFmt) throws ParseException {
        return changeDateFormat(s, inFmt, outFmt);
    }

    /** A stored date as the viewer and editor show it ("MM-dd", as the editor writes a pick); bad text comes back as it is. */
    public static String convertViewerDateToString(String stored) {
        return convertStoredDate(stored, "MM-dd");
    }

    /** A stored date as the contacts provider's event date, "yyyy-MM-dd". */
    public static String convertSystemContactDateToString(String stored) {
        return convertStoredDate(stored, "yyyy-MM-dd");
    }

    public static String getSyncNowDate() {
        return getCurrentDate(STORED_FORMAT);
    }

    /** The app's versionName, "" when unknown. */
    public static String getBuildVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return StringUtil.filterNull(name);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static String convertStoredDate(String stored, String outFmt) {
        try {
            return changeDateFormat(stored, STORED_FORMAT, outFmt);
        } catch (ParseException e) {
            return StringUtil.filterNull(stored);
        }
    }
}
