/*
 * Stand-in for the Salesforce Mobile SDK's SalesforceSDKManager (com.salesforce.androidsdk.app),
 * which can't be had: a plain sign-in kept in SharedPreferences (user name and session token), so
 * a started app stays signed in; logout forgets the user and goes back to the sign-in screen.
 */
package com.salesforce.androidsdk.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.salesforce.androidsdk.rest.RestClient;

import java.net.URI;
import java.util.UUID;

public class SalesforceSDKManager {
    private static final String PREFS = "salesforce_sdk_user";
    private static final String KEY_USER = "username";
    private static final String KEY_TOKEN = "auth_token";

    private static SalesforceSDKManager INSTANCE;

    private final Context mContext;
    private final Class<? extends Activity> mMainActivity;

    private SalesforceSDKManager(Context context, Class<? extends Activity> mainActivity) {
        mContext = context.getApplicationContext();
        mMainActivity = mainActivity;
    }

    public static void initNative(Context context, Class<? extends Activity> mainActivity) {
        INSTANCE = new SalesforceSDKManager(context, mainActivity);
    }

    public static SalesforceSDKManager getInstance() {
        return INSTANCE;
    }

    /** The signed-in user's client, or null when nobody is signed in. */
    public RestClient getRestClient() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String user = prefs.getString(KEY_USER, null);
        String token = prefs.getString(KEY_TOKEN, null);
        if (user == null || token == null) {
            return null;
        }
        int at = user.indexOf('@');
        RestClient.ClientInfo info = new RestClient.ClientInfo(user,
                URI.create("http://localhost/id/" + Uri.encode(user)),
                at > 0 ? user.substring(0, at) : user);
        return new RestClient(info, token, mContext);
    }

    /** Signs the user in with a new session token and returns the client. */
    public RestClient login(String username) {
        mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_USER, username)
                .putString(KEY_TOKEN, UUID.randomUUID().toString())
                .commit();
        return getRestClient();
    }

    /** Forgets the user, closes frontActivity (may be null) and shows the sign-in screen again. */
    public void logout(Activity frontActivity) {
        mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
        if (frontActivity != null) {
            frontActivity.finish();
        }
        mContext.startActivity(new Intent(mContext, mMainActivity)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
