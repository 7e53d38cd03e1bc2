/*
 * Runs the Salesforce login flow and keeps the session and permission results in static fields for
 * the rest of the app. Initiate stores the app's main activity and starts the SDK with this class.
 * When the SDK hands a RestClient to onResume(RestClient), the client and API version are cached
 * and the main activity is launched with a flag saying whether a non-empty auth token exists.
 * GetResourcesAsyncTask must run before GetPickupListAsyncTask, because it resets the flags and
 * fills the resource list that the second task reads. Both tasks report back through Handler
 * messages.
 */
package com.zenvetia.ppsalesforcesupport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.zenvetia.ppbasicsupport.PPLog;
import com.zenvetia.ppsalesforcesupport.model.SObject;
import com.zenvetia.ppsalesforcesupport.model.SObjects;
import com.zenvetia.ppsalesforcesupport.model.descriptionItem;
import com.salesforce.androidsdk.app.SalesforceSDKManager;
import com.salesforce.androidsdk.rest.ApiVersionStrings;
import com.salesforce.androidsdk.rest.RestClient;
import com.salesforce.androidsdk.ui.SalesforceActivity;

import java.util.ArrayList;
import java.util.Map;

public class SalesForceOAuthActivity extends SalesforceActivity {
    /**
     * Set by Initiate and used by startMainActivity as the target class of the launch intent.
     */
    private static Class<? extends Activity> mMainActivity;

    /**
     * Recorded in onCreate and set to "" by logOut. The static getters compare the caller's
     * package with it, so after logOut they return their fallback values.
     */
    private static String mMyPackageName;
    private static String mApiVersion;

    private static RestClient mSalesforceClient;
    private static SObjects mSObjects;
    /**
     * Built by GetResourcesAsyncTask. When non-empty it starts with "Account", followed by
     * "Contacts" and/or "Leads" in that order.
     */
    private static ArrayList<String> mAvailableResources = new ArrayList<>();

    /**
     * True only when the describe result listed the object as updateable.
     */
    private static boolean mBoolAccountOK;
    private static boolean mBoolContactOK;
    private static boolean mBoolLeadOK;

    /**
     * Field metadata keyed by field name, such as "Salutation". GetPickupListAsyncTask replaces
     * the map on each run.
     */
    public static Map<String, descriptionItem> mContactPickList;
    public static Map<String, descriptionItem> mLeadPickList;

    /**
     * These picklist flags are cleared by GetResourcesAsyncTask and can only be set to true by
     * GetPickupListAsyncTask.
     */
    private static boolean mBoolSalutationListOK = false;
    private static boolean mBoolLeadSourceListOK = false;
    private static boolean mBoolLeadIndustryListOK = false;
    private static boolean mBoolLeadRatingListOK = false;
    private static boolean mBoolLeadStatusListOK = false;

    private static AlertDialog mDefaultStyleDialog;

    /**
     * Extras key for the boolean that startMainActivity passes to the main activity.
     */
    private static final String BCR_LICENSE = "BCR_LICENSE";

    /**
     * Passes this class, not the caller's activity, to initNative, so the SDK returns here after
     * login. The caller's activity is kept for startMainActivity.
     */
    public static void Initiate(Context context, Class<? extends Activity> mainActivity) {
        mMainActivity = mainActivity;
        SalesforceSDKManager.initNative(context, SalesForceOAuthActivity.class);
    }

    public static boolean getSalutationListStatus() {
        return mBoolSalutationListOK;
    }

    public static boolean getLeadSourceListStatus() {
        return mBoolLeadSourceListOK;
    }

    public static boolean getLeadIndustryListStatus() {
        return mBoolLeadIndustryListOK;
    }

    public static boolean getLeadRatingListStatus() {
        return mBoolLeadRatingListOK;
    }

    public static boolean getLeadStatusListStatus() {
        return mBoolLeadStatusListOK;
    }

    public static boolean getAccountStatus() { return mBoolAccountOK; }

    public static boolean getContactsStatus() {
        return mBoolContactOK;
    }

    public static boolean getLeadsStatus() {
        return mBoolLeadOK;
    }

    public static ArrayList<String> getAvailableResourcesList() { return mAvailableResources; }

    /**
     * Calls the SDK logout only when a client is cached. The package name is cleared in every
     * case, so the getters stop returning account data.
     */
    public static void logOut(Activity activity) {
        PPLog.debugLog("DevDebug", "準備登出 Salesforce 帳號");
        if (mSalesforceClient != null) {
            SalesforceSDKManager.getInstance().logout(activity);
            mSalesforceClient = null;
        }
        mMyPackageName = "";
        PPLog.debugLog("DevDebug", "Salesforce 帳號已經登出");
    }

    public static String getApiVersion() { return mApiVersion; }

    /**
     * Returns the username only when the caller's package matches and a client exists. Otherwise
     * it returns null when there is no client, or "" when a client exists but the package differs.
     */
    public static String getAccountName(Context context) {
        String packageName = context.getPackageName();
        if(packageName != null && packageName.equalsIgnoreCase(mMyPackageName)) {
            if(mSalesforceClient != null)
                return mSalesforceClient.getClientInfo().username;
        }
        if(mSalesforceClient == null)
            return null;
        else
            return "";
    }

    /**
     * Same package and client check as getAccountName, but "" is the only fallback.
     */
    public static String getUserIdentity(Context context) {
        String packageName = context.getPackageName();
        if(packageName != null && packageName.equalsIgnoreCase(mMyPackageName)) {
            if(mSalesforceClient != null)
                return mSalesforceClient.getClientInfo().identityUrl.toString();
        }

        return "";
    }

    public static String getAuthToken(Context context) {
        String packageName = context.getPackageName();
        if(packageName != null && packageName.equalsIgnoreCase(mMyPackageName)) {
            if(mSalesforceClient != null)
                return mSalesforceClient.getAuthToken();
        }

        return "";
    }

    public static String getAccountUserName(Context context) {
        String packageName = context.getPackageName();
        if(packageName != null && packageName.equalsIgnoreCase(mMyPackageName)) {
            if(mSalesforceClient != null)
                return mSalesforceClient.getClientInfo().displayName;
        }

        return "";
    }

    /**
     * Index 1 follows "Account", so for ["Account","Leads"] the result is "Leads". A list with
     * fewer than two entries gives "".
     */
    public static String getDefaultRecordType() {
        if(mAvailableResources != null) {
            if(mAvailableResources.size() >= 2)
                return mAvailableResources.get(1);
        }

        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_force_oauth);

        // Must run before login completes, because every package check in the getters compares
        // against this value.
        mMyPackageName = getPackageName();
    }

    @Override
    public void onResume() {
        PPLog.debugLog("20190401", "已經結束登入, 現在回到 SalesforceOAuthActivity.onResume");
        super.onResume();
    }

    // Guards against handling the login result more than once.
    private boolean once = false;
    @Override
    public synchronized void onResume(RestClient client) {
        PPLog.debugLog("20190401", "已經結束登入, 現在回到 SalesforceOAuthActivity");
        if(once == false) {
            once = true;
            mSalesforceClient = client;
            // The version comes from the SDK's configured API version for this app context.
            mApiVersion = ApiVersionStrings.getVersionNumber(getApplicationContext());

            String sforce_client_token = "";
            if (mSalesforceClient != null) {
                sforce_client_token = mSalesforceClient.getAuthToken();
            }

            // True only when a client exists and its token is non-empty. For example, a client
            // whose token is "" gives false.
            boolean haveAccountLicense = (mSalesforceClient != null && !sforce_client_token.isEmpty());

            startMainActivity(haveAccountLicense);
            finish();
        }
    }

    private void startMainActivity(boolean haveAccountLicense) {
        // Reuses the incoming intent so its existing extras go to the main activity, retargeted
        // with setClass and given BCR_LICENSE.
        Intent iStartMainActivity = getIntent();
        iStartMainActivity.setClass(getApplicationContext(), mMainActivity);
        Bundle b = new Bundle();
        b.putBoolean(BCR_LICENSE, haveAccountLicense);
        iStartMainActivity.putExtras(b);
        finish();
        PPLog.debugLog("20190401", "正在啟動主程序");
        startActivity(iStartMainActivity);
    }

    /**
     * Finds which of Account, Contact and Lead are updateable and builds mAvailableResources. An
     * empty result string means success.
     */
    public static class GetResourcesAsyncTask extends AsyncTask<Void, Void, String> {
        private final Context mContext;
        private final Handler mHandler;
        private final int mMsgIdShowDialog;
        private final int mMsgIdHideDialog;
        private final int mMsgIdError;

        /**
         * The three message ids are the Handler "what" codes that onPostExecute uses to report
         * back.
         */
        public GetResourcesAsyncTask(Context context, Handler handler, int msgIdShowDialog, int msgIdHideDialog, int msgIdError) {
            mContext = context;
            mHandler = handler;
            mMsgIdShowDialog = msgIdShowDialog;
            mMsgIdHideDialog = msgIdHideDialog;
            mMsgIdError = msgIdError;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            PPLog.debugLog("20190401", "正在取得可用資源");
            // Everything is reset first, so an exception or an empty describe result leaves all
            // flags false and the list empty.
            mBoolAccountOK = false;
            mBoolContactOK = false;
            mBoolLeadOK = false;
            mAvailableResources.clear();

            mBoolSalutationListOK = false;
            mBoolLeadIndustryListOK = false;
            mBoolLeadRatingListOK = false;
            mBoolLeadSourceListOK = false;
            mBoolLeadStatusListOK = false;

            try {
                mSObjects = Salesforce_IO.getAvailableResources(mContext);
            } catch (SalesforceResourceNotAvailableException e) {
                e.printStackTrace();
                return e.getMessage();
            }

            if(mSObjects != null) {
                // Names are matched case-insensitively. An object that is listed but not
                // updateable leaves its flag false.
                for (SObject isObj : mSObjects.sobjects) {
                    if (("Account".equalsIgnoreCase(isObj.name))) {
                        if (isObj.updateable)
                            mBoolAccountOK = true;
                    } else if (("Contact".equalsIgnoreCase(isObj.name))) {
                        if (isObj.updateable)
                            mBoolContactOK = true;
                    } else if (("Lead".equalsIgnoreCase(isObj.name))) {
                        if (isObj.updateable)
                            mBoolLeadOK = true;
                    }
                }
            }

            // Account is required, plus at least one of Contact or Lead. For example, Account and
            // Lead updateable gives ["Account","Leads"] and "". Account alone gives the Contact,
            // Lead message and leaves the list empty.
            if(mBoolAccountOK) {
                if(mBoolContactOK || mBoolLeadOK) {
                    if (!mAvailableResources.contains("Account"))
                        mAvailableResources.add("Account");

                    if(mBoolContactOK && !mAvailableResources.contains("Contacts"))
                        mAvailableResources.add("Contacts");

                    if(mBoolLeadOK && !mAvailableResources.contains("Leads"))
                        mAvailableResources.add("Leads");

                    return "";
                }
                else
                    return "Miss or limited resource : Contact, Lead.";
            }
            else
                return "Miss or limited resource : Account.";
        }

        @Override
        protected void onPostExecute(String s) {
            // The hide-dialog message is always sent first, whatever the outcome.
            mHandler.sendMessage(mHandler.obtainMessage(mMsgIdHideDialog, "GetPickupListAsyncTask.onPostExecute"));

            // An empty result sends the error id with arg1 0, meaning success. A non-empty message
            // sends arg1 -1, unless it contains "Not Fatal Error", in which case nothing more is
            // sent. A null result also sends nothing more.
            if (s == null || !s.isEmpty()) {
                if (s != null && !s.contains("Not Fatal Error"))
                    mHandler.sendMessage(mHandler.obtainMessage(mMsgIdError, -1, -1, s));
            } else {
                mHandler.sendMessage(mHandler.obtainMessage(mMsgIdError, 0, 0, s));
            }
        }
    }

    /**
     * Loads the Contact and Lead field picklists for the resources found by GetResourcesAsyncTask.
     * Fields that are missing or empty are filled from stored values.
     */
    public static class GetPickupListAsyncTask extends AsyncTask<Void, Void, String> {
        private final Context mContext;
        private final Handler mHandler;
        private final int mMsgIdShowDialog;
        private final int mMsgIdHideDialog;
        private final int mMsgIdError;

        public GetPickupListAsyncTask(Context context, Handler handler, int msgIdShowDialog, int msgIdHideDialog, int msgIdError) {
            mContext = context;
            mHandler = handler;
            mMsgIdShowDialog = msgIdShowDialog;
            mMsgIdHideDialog = msgIdHideDialog;
            mMsgIdError = msgIdError;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... params) {
            PPLog.debugLog("20190401", "正在取得列表清單");
            // Clears the old map even when Contacts is no longer available, so stale values are
            // not read later.
            if(mContactPickList != null)
                mContactPickList.clear();

            // Relies on mAvailableResources already being filled by GetResourcesAsyncTask.
            if(mAvailableResources.contains("Contacts")) {
                try {
                    mContactPickList = Salesforce_IO.getSalesforcePickupLists("Contact", mContext);
                } catch (SalesforceResourceNotAvailableException e) {
                    e.printStackTrace();
                    return e.getMessage();
                }

                // Contact's updateable is checked for null, as are the lead fields below.
                // The flags here are only ever set true; resetting them happens in
                // GetResourcesAsyncTask.
                if(mContactPickList.get("Salutation") != null && mContactPickList.get("Salutation").updateable != null) {
                    if (mContactPickList.get("Salutation").updateable)
                        mBoolSalutationListOK = true;
                }

                // A field with no entry, or with zero picklist values, is replaced by
                // Salesforce_IO.ReadFromSharePreference for the same key.
                if(!mContactPickList.containsKey("Salutation") || mContactPickList.get("Salutation").picklistValues.size() == 0) {
                    mContactPickList.put("Salutation", Salesforce_IO.ReadFromSharePreference(mContext, "Salutation"));
                }
            }

            if(mLeadPickList != null)
                mLeadPickList.clear();

            if(mAvailableResources.contains("Leads")) {
                try {
                    mLeadPickList = Salesforce_IO.getSalesforcePickupLists("Lead", mContext);
                } catch (SalesforceResourceNotAvailableException e) {
                    e.printStackTrace();
                    return e.getMessage();
                }

                if(mLeadPickList.get("LeadSource") != null)
                {
                    // Boolean.TRUE.equals treats a null updateable as false.
                    if(Boolean.TRUE.equals(mLeadPickList.get("LeadSource").updateable))
                        mBoolLeadSourceListOK = true;
                }

                if(!mLeadPickList.containsKey("LeadSource") || mLeadPickList.get("LeadSource").picklistValues.size() == 0) {
                    mLeadPickList.put("LeadSource", Salesforce_IO.ReadFromSharePreference(mContext, "LeadSource"));
                }

                if(mLeadPickList.get("Status") != null)
                {
                    if(Boolean.TRUE.equals(mLeadPickList.get("Status").updateable))
                        mBoolLeadStatusListOK = true;
                }

                if(!mLeadPickList.containsKey("Status") || mLeadPickList.get("Status").picklistValues.size() == 0) {
                    mLeadPickList.put("Status", Salesforce_IO.ReadFromSharePreference(mContext, "Status"));
                }

                if(mLeadPickList.get("Industry") != null)
                {
                    if(Boolean.TRUE.equals(mLeadPickList.get("Industry").updateable))
                        mBoolLeadIndustryListOK = true;
                }

                if(!mLeadPickList.containsKey("Industry") || mLeadPickList.get("Industry").picklistValues.size() == 0) {
                    mLeadPickList.put("Industry", Salesforce_IO.ReadFromSharePreference(mContext, "Industry"));
                }

                if(mLeadPickList.get("Rating") != null)
                {
                    if(Boolean.TRUE.equals(mLeadPickList.get("Rating").updateable))
                        mBoolLeadRatingListOK = true;
                }

                if(!mLeadPickList.containsKey("Rating") || mLeadPickList.get("Rating").picklistValues.size() == 0) {
                    mLeadPickList.put("Rating", Salesforce_IO.ReadFromSharePreference(mContext, "Rating"));
                }
            }

            // Also returns "" when neither Contacts nor Leads is available, so no picklist is
            // loaded and that still counts as success.
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            mHandler.sendMessage(mHandler.obtainMessage(mMsgIdHideDialog, "GetPickupListAsyncTask.onPostExecute"));

            // Success uses arg1 1, which tells it apart from GetResourcesAsyncTask's success value
            // 0. Failure uses -1 with the exception message.
            if (s.isEmpty()) {
                mHandler.sendMessage(mHandler.obtainMessage(mMsgIdError, 1, 1, s));
            } else {
                mHandler.sendMessage(mHandler.obtainMessage(mMsgIdError, -1, -1, s));
            }
        }
    }

    /**
     * Returns the cached client only for a caller whose package matches the one recorded in
     * onCreate, and null otherwise.
     */
    public static RestClient getSalesforceClient(Context context) {
        String packageName = context.getPackageName();
        if(packageName != null && packageName.equalsIgnoreCase(mMyPackageName)) {
            if(mSalesforceClient != null)
                return mSalesforceClient;
        }

        return null;
    }
}
