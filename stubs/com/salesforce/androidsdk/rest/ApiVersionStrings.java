/*
 * Stand-in for the Salesforce Mobile SDK's ApiVersionStrings (com.salesforce.androidsdk.rest),
 * which can't be had: the REST API version the app talks to.
 */
package com.salesforce.androidsdk.rest;

import android.content.Context;

public class ApiVersionStrings {
    private static final String VERSION_NUMBER = "v44.0";

    public static String getVersionNumber(Context context) {
        return VERSION_NUMBER;
    }
}
