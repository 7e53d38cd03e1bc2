/*
 * Static helpers that wrap one card field in an Intent and start it through startAction. Each does
 * nothing when StringUtil.isValid rejects the value, trims it, and builds the URI form that its
 * kind of app expects.
 */
package com.zenvetia.bcr.worldcard.managers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.ppbasicsupport.PPLog;

/** Hands a field of a card to the phone's dialer, messaging, mail, map or browser app. */
public class ActionManager {

    public static void doActionIntentPhone(Context context, String number) {
        if (StringUtil.isValid(number)) {
            // ACTION_DIAL only fills in the dialer without calling, so no call permission is
            // needed.
            startAction(context, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number.trim(), null)));
        }
    }

    public static void doActionIntentSMS(Context context, String number) {
        if (StringUtil.isValid(number)) {
            startAction(context, new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number.trim(), null)));
        }
    }

    public static void doActionIntentEmail(Context context, String address) {
        if (StringUtil.isValid(address)) {
            startAction(context, new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address.trim(), null)));
        }
    }

    public static void doActionIntentWebsite(Context context, String url) {
        if (StringUtil.isValid(url)) {
            url = url.trim();
            if (!url.toLowerCase().matches("^[a-z][a-z0-9+.-]*://.*")) {
                url = "http://" + url;
            }
            startAction(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /** A map search for the text of CardModelManager.getMapSearchableAddress. */
    public static void doActionIntentAddress(Context context, String mapQuery) {
        if (StringUtil.isValid(mapQuery)) {
            // The 0,0 point with q makes a text search; Uri.encode escapes the query, so spaces
            // become %20.
            startAction(context, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(mapQuery.trim()))));
        }
    }

    /** A number stored with an extension ("number,ext", or a wait ";") cannot take a message. */
    public static boolean hasPhoneExtension(String number) {
        // Null counts as having no extension.
        return number != null && (number.contains(",") || number.contains(";"));
    }

    private static void startAction(Context context, Intent intent) {
        try {
            // When no app handles the intent, a log line is written instead of the exception
            // reaching the caller.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            PPLog.releaseLog("ActionManager", "no app for " + intent.getData(), e);
        }
    }
}
