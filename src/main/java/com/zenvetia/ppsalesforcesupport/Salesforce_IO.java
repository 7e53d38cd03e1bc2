/*
 * Wraps synchronous Salesforce REST calls made through the client that SalesForceOAuthActivity
 * supplies, so every public method blocks its calling thread until the server answers. Describe
 * replies for Lead and Contact are cut apart as text around each picklist field and parsed into
 * descriptionItem objects. Those objects are returned in a map keyed by field name and cached in
 * default SharedPreferences under the same key, where ReadFromSharePreference finds them later.
 * Inserts and updates walk a list of SalesforceDataModel objects in order. Each record first
 * resolves its company to an Account Id through a SOQL name query, creating the Account when
 * nothing matches, and then sends a Contact or Lead body built by Gson. A failed request or
 * unreadable reply becomes a RecordContentErrorException, which ends the batch at that record.
 */
package com.zenvetia.ppsalesforcesupport;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvetia.ppbasicsupport.PPLog;
import com.zenvetia.ppsalesforcesupport.Exceptions.RecordContentErrorException;
import com.zenvetia.ppsalesforcesupport.model.ContactClass;
import com.zenvetia.ppsalesforcesupport.model.LeadClass;
import com.zenvetia.ppsalesforcesupport.model.SObjects;
import com.zenvetia.ppsalesforcesupport.model.SalesforceDataModel;
import com.zenvetia.ppsalesforcesupport.model.descriptionItem;
import com.salesforce.androidsdk.rest.RestClient;
import com.salesforce.androidsdk.rest.RestRequest;
import com.salesforce.androidsdk.rest.RestResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Sales force 連線的 API 皆定義在本類別，如下：
 *
 * 1. 服務介面
 *    a. getLeadPickupList   - 下載 Lead 的挑選清單做為下拉選單使用
 *    b. getContactPickupList - 下載 Contact 的挑選清單做為下拉選單使用
 * 2. 新增名片
 *    a. insertRecords      - 本介面會執行兩個動作，第一回到 Sales force 查看沒有此一 Account 若沒有則新增之以供後續本類別就 Contact 或 Lead 新增
 *    b. getOrCreateAccount - 它會透過參數 Account name 來到伺服器查詢該 Account 並回傳 ID
 *                            若沒有則創建之
 *
 * 3. 更新名片
 *    a. updateRecords
 *
 */

public class Salesforce_IO {
    /**
     * Picklist field API names, each used in three ways: it is formatted into SEARCH_KEY_FORMAT to
     * find the field in describe text, it is the key of the map returned to callers, and it is the
     * SharedPreferences key for the cached list.
     */
    private static final String GET_LEAD_SOURCE_LIST = "LeadSource";

    private static final String GET_LEAD_STATUS_LIST = "Status";
    private static final String GET_LEAD_INDUSTRY_LIST = "Industry";

    private static final String GET_LEAD_RATING_LIST = "Rating";

    private static final String GET_LEAD_PRODUCT_INTEREST = "Product Interest";
    private static final String GET_CONTACT_SALUTATION_LIST = "Salutation";

    /**
     * Prepended to the text cut from a describe reply. That text begins right at the "name" key,
     * so adding the brace turns the fragment back into a JSON object Gson can read.
     */
    private static final String START_JSON_LABEL = "{";
    private static final String END_JSON_LABEL = "}";
    private static final String END_PICKVALUELIST_LABEL = "}]";

    /**
     * Matches a field's name entry in compact JSON text. For "Status" it produces "name":"Status",
     * quotes included, so a field whose name merely contains Status does not match.
     */
    private static final String SEARCH_KEY_FORMAT = "\"name\":\"%s\"";
    private static final String SEARCH_KEY_FORMAT_LABEL = "\"label\":\"%s\"";

    public static final int ERROR_MSG = 1995;
    public static final int MESSAGE_CSV_STEP_COUNT = 4000;
    public static final int RECORD_TYPE_CONTACT = 1, RECORD_TYPE_LEAD = 2;


    /**
     * Last picklists parsed by the describe methods, shared by all callers of this class. Each is
     * set to null just before its parse, so after a failed parse it is null rather than holding
     * the previous list.
     */
    private static descriptionItem mLeadSources = null;
    private static descriptionItem mLeadStatus = null;
    private static descriptionItem mLeadIndustry = null;
    private static descriptionItem mLeadRating = null;
    private static descriptionItem mLeadProductInterest = null;
    private static descriptionItem mSalutations = null;

    /*
     * 取得 server 端可用的 resource
     *
     * @Param context<br>
     *
     * @return SObjects - 成功回傳 不然什麼 都沒有
     */
    public static SObjects getAvailableResources (Context context)
            throws SalesforceResourceNotAvailableException {
        SObjects retval = null;
        // Describe-global request for the API version reported by the OAuth activity. Its reply
        // lists the objects the org exposes.
        RestRequest apiVersionsRequest = RestRequest.getRequestForDescribeGlobal(SalesForceOAuthActivity
                                                                                         .getApiVersion ());
        RestResponse result = null;
        String target = null;


        try {
            // A transport failure ends the call with SalesforceResourceNotAvailableException
            // carrying the IOException message, so callers see one exception type for both
            // transport and server refusals.
            result = SalesForceOAuthActivity.getSalesforceClient (context)
                                            .sendSync (apiVersionsRequest);
        }
        catch (IOException e1) {
            throw new SalesforceResourceNotAvailableException(e1.getMessage());
        }

        // 成果
        if ((result != null) && (result.isSuccess ())) {
            Gson g = new Gson ();
            Type type = new TypeToken<SObjects> () {
            }.getType ();
            // The whole reply text is mapped onto SObjects by Gson. Keys the model does not
            // declare are ignored.
            retval = g.fromJson (result.toString (), type);

            target = String.format (SEARCH_KEY_FORMAT, GET_LEAD_SOURCE_LIST);
        }
        else {
            // 失敗 - 該 Local 不支援
            JSONArray errMsg = null;
            JSONObject origin = null;
            String errorCode = null;
            String message = null;

            try {
                // An error reply is expected as a JSON array whose first object has errorCode and
                // message. Any parse failure here is only printed, and the method then returns
                // null.
                errMsg = result.asJSONArray ();
            }
            catch (JSONException e) {
                e.printStackTrace ();
            }
            catch (IOException e) {
                e.printStackTrace ();
            }

            if (errMsg != null) {
                if (errMsg.length () > 0) {
                    try {
                        origin = errMsg.getJSONObject (0);
                    }
                    catch (JSONException e) {
                        e.printStackTrace ();
                    }

                    if (origin != null) {
                        try {
                            errorCode = origin.getString ("errorCode");
                            message = origin.getString ("message");
                        }
                        catch (JSONException e) {
                            e.printStackTrace ();
                        }

                        if (errorCode != null && !errorCode.isEmpty () &&
                            message != null && !message.isEmpty ()) {
                            // The localized Com_Not_Supported string is used as a format with one
                            // argument, for example "CODE : text" built from the two reply values.
                            throw new SalesforceResourceNotAvailableException (
                                    String.format (context.getResources ().getString
                                                                                   (R.string
                                                                                              .Com_Not_Supported), errorCode +
                                                                                   " : " +
                                                                                   message));

                        }
                    }
                }
            }
        }
        // Null unless the describe succeeded. An error reply lacking either errorCode or message
        // also ends here with null instead of an exception.
        return retval;
    }

    public static Map<String, descriptionItem> getSalesforcePickupLists (String Target, Context context)
            throws SalesforceResourceNotAvailableException {

        // Dispatch is case-sensitive. Any Target other than "Contact" or "Lead" returns null, and
        // a null Target throws NullPointerException from the string switch.
        switch (Target) {
            case "Contact":
                return getContactPickupList (context);

            case "Lead":
                return getLeadPickupList (context);
        }

        return null;
    }

    private static Map<String, descriptionItem> getLeadPickupList (Context context)
            throws SalesforceResourceNotAvailableException {
        JSONObject result = null;
        // Describe request for the Lead object. Its reply lists every Lead field, picklist values
        // included, and is the text searched below.
        RestRequest restRequest = RestRequest
                .getRequestForDescribe (SalesForceOAuthActivity.getApiVersion (), "Lead");
        Map<String, descriptionItem> ret = new HashMap<> ();
        RestResponse response = null;

        // With no client, response stays null and the method returns the empty map below instead
        // of throwing.
        RestClient client = SalesForceOAuthActivity.getSalesforceClient (context);

        if (client != null) {
            try {
                response = client.sendSync (restRequest);
            }
            catch (IOException e) {
                e.printStackTrace ();

                // A transport failure yields an empty map, not an exception. Only a readable
                // server error reply with both errorCode and message makes this method throw.
                return ret;
            }
        }

        if (response != null && response.isSuccess ()) {
            //有抓到Lead的相關資訊
            try {
                // The reply is parsed once into a JSONObject, and its text form is searched for
                // each picklist field that follows.
                result = response.asJSONObject ();
            }
            catch (JSONException e) {
                e.printStackTrace ();
                return ret;
            }
            catch (IOException e) {
                e.printStackTrace ();
                return ret;
            }

        } else {
            // 沒有可用的 client 時沒有回應可解析
            if (response == null) {
                return ret;
            }

            JSONArray errMsg = null;
            JSONObject origin = null;
            String errorCode = null;
            String message = null;

            try {
                errMsg = response.asJSONArray ();
            }
            catch (JSONException e) {
                e.printStackTrace ();
            }
            catch (IOException e) {
                e.printStackTrace ();
            }

            if (errMsg != null) {
                if (errMsg.length () > 0) {
                    try {
                        origin = errMsg.getJSONObject (0);
                    }
                    catch (JSONException e) {
                        e.printStackTrace ();
                    }

                    if (origin != null) {
                        try {
                            errorCode = origin.getString ("errorCode");
                            message = origin.getString ("message");
                        }
                        catch (JSONException e) {
                            e.printStackTrace ();
                        }

                        if (errorCode != null && !errorCode.isEmpty () &&
                            message != null && !message.isEmpty ()) {
                            // Same localized message as getAvailableResources. An error reply
                            // without both values falls through to the empty map.
                            throw new SalesforceResourceNotAvailableException (
                                    String.format (context.getResources ().getString
                                                                                   (R.string
                                                                                              .Com_Not_Supported), errorCode +
                                                                                   " : " +
                                                                                   message));

                        }
                    }
                }
            }
            return ret;
        }

        //尋找 Lead Source 的值
        String resultStr = result.toString ();

        // Locates the LeadSource field by its name entry. If the text has no such entry, indexOf
        // returns -1 and substring(-1) throws StringIndexOutOfBoundsException, which nothing in
        // this method catches.
        String target = String.format (SEARCH_KEY_FORMAT, GET_LEAD_SOURCE_LIST);
        int targetIndex = resultStr.indexOf (target);
        // Example: for text
        // ...,{"aggregatable":true,"name":"LeadSource","picklistValues":[...]},{"aggregatable":false,"name":"Status",...
        // the result is {"name":"LeadSource","picklistValues":[...]},{"aggregatable":false,...
        // running to the end of the reply.
        String substring = START_JSON_LABEL + resultStr.substring (targetIndex);


        //更新 map 資料 來源
        int openEndBrace = 0;

        // Cuts at the start of the next field object, which is taken to begin with the
        // aggregatable key. The example above then becomes
        // {"name":"LeadSource","picklistValues":[...]}. Keys that come before name inside this
        // field object are not kept. When no later field follows, the index is -1, the fragment
        // stays empty and nothing is stored.
        openEndBrace = substring.indexOf (",{\"aggregatable\":");

        String jaStr = "";

        if (openEndBrace != -1) {
            jaStr = substring.substring (0, openEndBrace);
        }

        // Cleared before the parse, so the shared field reflects only this reply.
        mLeadSources = null;

        if (jaStr != null && !jaStr.isEmpty ()) {
            try {
                // Gson maps the fragment onto descriptionItem. A malformed fragment throws, is
                // printed, and leaves the field null.
                mLeadSources = new Gson ().fromJson (jaStr, descriptionItem.class);
            }
            catch (Exception e) {
                e.printStackTrace ();
            }

            if (mLeadSources != null) {
                // Only a parsed list reaches the map and the preference cache. A list cached
                // earlier under this key therefore survives a failed parse.
                ret.put (GET_LEAD_SOURCE_LIST, mLeadSources);
                StoreToSharePreference (context, GET_LEAD_SOURCE_LIST, mLeadSources);
            } else {
                //CANNOT RECOGNIZE JSON'S STRUCTURE
            }

        }

        //尋找 Lead Status 的值
        resultStr = result.toString ();

        // Status goes through the same cut-and-parse steps. The search starts again from the full
        // text, so it does not depend on where LeadSource was found.
        target = String.format (SEARCH_KEY_FORMAT, GET_LEAD_STATUS_LIST);
        targetIndex = resultStr.indexOf (target);
        substring = START_JSON_LABEL + resultStr.substring (targetIndex);

        //更新 map 資料 來源
        openEndBrace = 0;

        openEndBrace = substring.indexOf (",{\"aggregatable\":");

        jaStr = "";

        if (openEndBrace != -1) {
            jaStr = substring.substring (0, openEndBrace);
        }

        mLeadStatus = null;

        if (jaStr != null && !jaStr.isEmpty ()) {
            try {
                mLeadStatus = new Gson ().fromJson (jaStr, descriptionItem.class);
            }
            catch (Exception e) {
                e.printStackTrace ();
            }

            if (mLeadStatus != null) {
                ret.put (GET_LEAD_STATUS_LIST, mLeadStatus);
                StoreToSharePreference (context, GET_LEAD_STATUS_LIST, mLeadStatus);
            } else {
                //CANNOT RECOGNIZE JSON'S STRUCTURE
            }

        }

        //尋找 Lead Industry 的值
        resultStr = result.toString ();

        // Industry is cut and parsed the same way. A field whose fragment cannot be cut or parsed
        // is simply absent from the returned map.
        target = String.format (SEARCH_KEY_FORMAT, GET_LEAD_INDUSTRY_LIST);
        targetIndex = resultStr.indexOf (target);
        substring = START_JSON_LABEL + resultStr.substring (targetIndex);

        //更新 map 資料 來源
        openEndBrace = 0;

        openEndBrace = substring.indexOf (",{\"aggregatable\":");

        jaStr = "";

        if (openEndBrace != -1) {
            jaStr = substring.substring (0, openEndBrace);
        }

        mLeadIndustry = null;

        if (jaStr != null && !jaStr.isEmpty ()) {
            try {
                mLeadIndustry = new Gson ().fromJson (jaStr, descriptionItem.class);
            }
            catch (Exception e) {
                e.printStackTrace ();
            }

            if (mLeadIndustry != null) {
                ret.put (GET_LEAD_INDUSTRY_LIST, mLeadIndustry);
                StoreToSharePreference (context, GET_LEAD_INDUSTRY_LIST, mLeadIndustry);
            } else {
                //CANNOT RECOGNIZE JSON'S STRUCTURE
            }

        }

        //尋找 Lead Rating 的值
        resultStr = result.toString ();

        // Rating is the last Lead picklist read. GET_LEAD_PRODUCT_INTEREST is not searched for
        // here.
        target = String.format (SEARCH_KEY_FORMAT, GET_LEAD_RATING_LIST);
        targetIndex = resultStr.indexOf (target);
        substring = START_JSON_LABEL + resultStr.substring (targetIndex);

        //更新 map 資料 來源
        openEndBrace = 0;

        openEndBrace = substring.indexOf (",{\"aggregatable\":");

        jaStr = "";

        if (openEndBrace != -1) {
            jaStr = substring.substring (0, openEndBrace);
        }

        mLeadRating = null;

        if (jaStr != null && !jaStr.isEmpty ()) {
            try {
                mLeadRating = new Gson ().fromJson (jaStr, descriptionItem.class);
            }
            catch (Exception e) {
                e.printStackTrace ();
            }

            if (mLeadRating != null) {
                ret.put (GET_LEAD_RATING_LIST, mLeadRating);
                StoreToSharePreference (context, GET_LEAD_RATING_LIST, mLeadRating);
            } else {
                //CANNOT RECOGNIZE JSON'S STRUCTURE
            }

        }

        // Holds at most four entries, keyed LeadSource, Status, Industry and Rating. A missing key
        // means that field's fragment could not be cut or parsed.
        return ret;
    }

    private static Map<String, descriptionItem> getContactPickupList (Context context)
            throws SalesforceResourceNotAvailableException {
        JSONObject result = null;
        // Same request, error handling and cut-and-parse flow as getLeadPickupList, but for the
        // Contact object and only its Salutation field.
        RestRequest restRequest = RestRequest
                .getRequestForDescribe (SalesForceOAuthActivity.getApiVersion (), "Contact");
        Map<String, descriptionItem> ret = new HashMap<> ();
        RestResponse response = null;
        RestClient client = SalesForceOAuthActivity.getSalesforceClient (context);

        if (client != null) {
            try {
                response = client.sendSync (restRequest);
            }
            catch (IOException e) {
                e.printStackTrace ();
                return ret;
            }
        }

        if (response != null && response.isSuccess ()) {
            //有抓到Contact的相關資訊
            try {
                result = response.asJSONObject ();
            }
            catch (JSONException e) {
                e.printStackTrace ();
                return ret;
            }
            catch (IOException e) {
                e.printStackTrace ();
                return ret;
            }
        } else {
            // 沒有可用的 client 時沒有回應可解析
            if (response == null) {
                return ret;
            }

            JSONArray errMsg = null;
            JSONObject origin = null;
            String errorCode = null;
            String message = null;

            try {
                errMsg = response.asJSONArray ();
            }
            catch (JSONException e) {
                e.printStackTrace ();
            }
            catch (IOException e) {
                e.printStackTrace ();
            }

            if (errMsg != null) {
                if (errMsg.length () > 0) {
                    try {
                        origin = errMsg.getJSONObject (0);
                    }
                    catch (JSONException e) {
                        e.printStackTrace ();
                    }

                    if (origin != null) {
                        try {
                            errorCode = origin.getString ("errorCode");
                            message = origin.getString ("message");
                        }
                        catch (JSONException e) {
                            e.printStackTrace ();
                        }

                        if (errorCode != null && !errorCode.isEmpty () &&
                            message != null && !message.isEmpty ()) {
                            throw new SalesforceResourceNotAvailableException (
                                    String.format (context.getResources ().getString
                                                                                   (R.string
                                                                                              .Com_Not_Supported), errorCode +
                                                                                   " : " +
                                                                                   message));

                        }
                    }
                }
            }
            return ret;
        }

        //尋找 Salutation 的值
        String resultStr = result.toString ();

        // Salutation is located by its name entry. As with the Lead fields, a reply without that
        // entry makes substring throw.
        String target = String.format (SEARCH_KEY_FORMAT, GET_CONTACT_SALUTATION_LIST);
        int targetIndex = resultStr.indexOf (target);
        String substring = START_JSON_LABEL + resultStr.substring (targetIndex);

        //更新 map 資料 來源
        int openEndBrace = substring.indexOf (",{\"aggregatable\":");
        String jaStr = "";

        if (openEndBrace != -1) {
            jaStr = substring.substring (0, openEndBrace);
        }

        mSalutations = null;

        if (jaStr != null && !jaStr.isEmpty ()) {
            try {
                // Unlike the Lead parses, a Gson failure here returns at once with the empty map.
                mSalutations = new Gson ().fromJson (jaStr, descriptionItem.class);
            }
            catch (Exception e) {
                e.printStackTrace ();
                return ret;
            }
        }

        // This check sits outside the fragment check, but it reaches the same outcome: an empty
        // fragment leaves mSalutations null and nothing is stored.
        if (mSalutations != null) {
            ret.put (GET_CONTACT_SALUTATION_LIST, mSalutations);
            StoreToSharePreference (context, GET_CONTACT_SALUTATION_LIST, mSalutations);
        } else {
            //CANNOT RECOGNIZE JSON'S STRUCTURE
        }

        // Either empty or holding one entry under Salutation.
        return ret;
    }

    public static descriptionItem ReadFromSharePreference (Context ctx, String Target) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences (ctx);
        // Reads the JSON written by StoreToSharePreference under the same key, such as "Status". A
        // missing key gives the empty default, so the method returns null.
        String jsonString = sharePref.getString (Target, "");
        Gson gson = new Gson ();

        if ((jsonString != null) && (!jsonString.isEmpty ())) {
            Type type = new TypeToken<descriptionItem> () {
            }.getType ();
            // The stored text is parsed straight back into descriptionItem. Text that is not valid
            // JSON for it makes Gson throw to the caller.
            return gson.fromJson (jsonString, type);
        } else {
            return null;
        }
    }

    public static boolean StoreToSharePreference (Context ctx, String Target, descriptionItem content) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences (ctx);
        Type type = new TypeToken<descriptionItem> () {
        }.getType ();
        Gson gson = new Gson ();
        // The whole list is saved as one JSON string under Target. A later call with the same key
        // replaces the earlier value.
        String jsonString = gson.toJson (content, type);
        // apply writes in the background and reports nothing, so this method always returns true
        // whatever happens to the write.
        sharePref.edit ()
                 .putString (Target, jsonString)
                 .apply ();
        return true;
    }

    protected static Map<String, Object> BuildAccountRecord (SalesforceDataModel sfdm) {
        // Unlike the Lead and Contact builders, this one serializes the whole model rather than
        // its inner record. It returns null when the type check fails or the JSON cannot be read
        // back.
        if (sfdm.getType () == SalesforceDataModel.ACCOUNT) {
            Gson gson = new Gson ();
            String jsonString = gson.toJson (sfdm);

            try {
                return (jsonToMap (jsonString));
            }
            catch (JSONException e) {
                e.printStackTrace ();
            }
        }

        return null;
    }

    protected static Map<String, Object> BuildLeadRecord (SalesforceDataModel sfdm) {
        if (sfdm.getType () == "Lead") {
            Gson gson = new Gson ();
            // The inner record is cast to LeadClass, serialized by a default Gson and flattened
            // into a field map for the REST body. Default Gson leaves null fields out, so only
            // fields that are set are sent. A record of another class throws ClassCastException.
            String jsonString = gson.toJson ((LeadClass) sfdm.getRecord ());

            try {
                return (jsonToMap (jsonString));
            }
            catch (JSONException e) {
                e.printStackTrace ();
            }
        }

        return null;
    }

    protected static Map<String, Object> BuildContactRecord (SalesforceDataModel sfdm) {
        if (sfdm.getType () == "Contact") {
            Gson gson = new Gson ();
            // Same as the Lead builder but casting the inner record to ContactClass. The resulting
            // map is the body for both create and update of a Contact.
            String jsonString = gson.toJson ((ContactClass) sfdm.getRecord ());

            try {
                return (jsonToMap (jsonString));
            }
            catch (JSONException e) {
                e.printStackTrace ();
            }
        }

        return null;
    }

    public static Map<String, Object> jsonToMap (String json) throws JSONException {

        Map<String, Object> retMap = new HashMap<String, Object> ();
        // A malformed string throws JSONException to the caller, which the record builders print
        // before returning null.
        JSONObject jsonObject = new JSONObject (json);
        Iterator<String> keys = jsonObject.keys ();

        // Only top-level keys are copied. Nested objects and arrays stay as JSONObject and
        // JSONArray values, and a JSON null is kept as JSONObject.NULL.
        while (keys.hasNext ()) {
            String key = keys.next ();
            Object o = jsonObject.get (key);

            if (o != null) {
                retMap.put (key, o);
            }
        }

        return retMap;
    }

    protected static String queryRecordOnServerByName (String customField, String key,
                                                       String targetTable,
                                                       Context ctx)
            throws RecordContentErrorException {
        // Returns the Id of the first matching row, an empty string when no row matches, and
        // otherwise throws RecordContentErrorException for request, transport, parse or server
        // errors.
        String recordId = null;
        // 跳脫 SOQL 字串常值中的反斜線與單引號
        String escapedKey = key == null ? null : key.replace ("\\", "\\\\").replace ("'", "\\'");
        // Example: key O'Brien becomes O\'Brien, giving select Id from Account where Name =
        // 'O\'Brien'. Only the value is escaped. customField and targetTable are inserted as
        // given, and a null key becomes the literal text null inside the quotes.
        String target = "select Id from " + targetTable + " where " +
                        customField + " = '" + escapedKey + "'";
        RestRequest restRequest = null;

        try {
            // Any UnsupportedEncodingException raised while the request is built is rethrown as
            // RecordContentErrorException with its message.
            restRequest = RestRequest
                    .getRequestForQuery (SalesForceOAuthActivity.getApiVersion (), target);
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace ();
            throw new RecordContentErrorException (e.getMessage ());
        }

        RestResponse response = null;

        try {
            // The client is fetched on each call and used right away.
            response = SalesForceOAuthActivity.getSalesforceClient (ctx).sendSync (restRequest);
        }
        catch (IOException e) {
            e.printStackTrace ();
            throw new RecordContentErrorException (e.getMessage ());
        }

        // A successful query reply is an object whose records array holds the matches. Only
        // element 0 is read, so when several rows share the name the first one returned wins.
        if (response.isSuccess ()) {
            JSONObject jo = null;
            JSONArray ja = null;
            JSONObject record = null;

            try {
                jo = response.asJSONObject ();
                ja = jo.getJSONArray ("records");

                if (ja != null && ja.length () > 0) {
                    record = ja.getJSONObject (0);
                }

                // The empty string is returned when there are no records or the first record lacks
                // an Id key, which is how callers tell not found apart from a failure.
                if (record != null && checkKeys (record, "Id")) {
                    /// Get record ID
                    recordId = record.getString ("Id");
                } else {
                    PPLog.releaseLog ("SalesforceDebug", "0 找不到預期的標籤: " + jo.toString ());
                    recordId = "";// Empty string means not found
                }
            }
            catch (JSONException e) {
                e.printStackTrace ();
                throw new RecordContentErrorException (e.getMessage ());
            }
            catch (IOException e) {
                e.printStackTrace ();
                throw new RecordContentErrorException (e.getMessage ());
            }
        } else {
            try {
                // The server's first error message is thrown as a plain Exception only so that the
                // last catch rewraps it into RecordContentErrorException. A body that is not such
                // an array gives the parse error's message instead.
                throw new Exception (response.asJSONArray ()
                                             .getJSONObject (0)
                                             .getString ("message"));
            }
            catch (JSONException e) {
                e.printStackTrace ();
                throw new RecordContentErrorException (e.getMessage ());
            }
            catch (IOException e) {
                e.printStackTrace ();
                throw new RecordContentErrorException (e.getMessage ());
            }
            catch (Exception e) {
                e.printStackTrace ();
                throw new RecordContentErrorException (e.getMessage ());
            }
        }

        return recordId;
    }

    protected static String getOrCreateAccount (String AccName, String objectType, Object originRecord, Context ctx)
            throws RecordContentErrorException {
        // Resolves a company name to an Account Id, creating the Account when the name query
        // returns nothing.
        String recordId = null;

        try {
            /// Query 'AccountName=...' first
            recordId = queryRecordOnServerByName ("Name",
                                                  AccName,
                                                  "Account",
                                                  ctx);
        }
        catch (Exception e) {
            e.printStackTrace ();
            // Any lookup failure, including a RecordContentErrorException, is rewrapped with the
            // same message.
            throw new RecordContentErrorException (e.getMessage ());
        }

        // check if result found if not then proceed to Create the Account;
        if (recordId == null || recordId.isEmpty () && originRecord != null) {
            // The condition above groups as null || (empty && originRecord != null). A name that
            // is not found with a null originRecord therefore returns the empty string without
            // creating anything, and both callers treat that as failure.
            Map<String, Object> targetObj = new HashMap<> ();
            targetObj.put ("Name", AccName);

            // For a Lead, the company details kept on the lead are copied onto the new Account, so
            // originRecord must then be a LeadClass or the cast throws. For a Contact, the Account
            // is created with its name alone.
            if (objectType.equalsIgnoreCase ("Lead")) {
                LeadClass sl = (LeadClass) originRecord;
                targetObj.put ("Website", sl.getWebsite ());
                targetObj.put ("AnnualRevenue", sl.getAnnualRevenue ());
                targetObj.put ("Industry", sl.getIndustry ());
                targetObj.put ("Rating", sl.getRating ());
                targetObj.put ("NumberOfEmployees", sl.getNumberOfEmployees ());
                targetObj.put ("Phone", sl.getPhone ());
                targetObj.put ("Fax", sl.getFax ());
            }

            RestRequest restRequest = RestRequest.getRequestForCreate
                                                         (SalesForceOAuthActivity.getApiVersion (), "Account",
                                                          targetObj);

            RestResponse response1 = null;

            try {
                response1 = SalesForceOAuthActivity.getSalesforceClient (ctx)
                                                   .sendSync (restRequest);
            }
            catch (IOException e) {
                e.printStackTrace ();
                throw new RecordContentErrorException (e.getMessage ());
            }

            // An error reply's first message is thrown with a "while create Account" prefix. A
            // reply that cannot be read as that array throws its parse message instead.
            if (!response1.isSuccess ()) {

                try {
                    throw new RecordContentErrorException ("while create Account : " +
                                                           response1.asJSONArray ()
                                                                    .getJSONObject (0)
                                                                    .getString ("message"));
                }
                catch (JSONException e) {
                    e.printStackTrace ();
                    throw new RecordContentErrorException (e.getMessage ());
                }
                catch (IOException e) {
                    e.printStackTrace ();
                    throw new RecordContentErrorException (e.getMessage ());
                }
            } else {
                try {
                    // A successful create reply carries the new Account's id, which is returned in
                    // place of the empty lookup result.
                    recordId = response1.asJSONObject ().getString ("id");
                }
                catch (JSONException e) {
                    e.printStackTrace ();
                    throw new RecordContentErrorException (e.getMessage ());
                }
                catch (IOException e) {
                    e.printStackTrace ();
                    throw new RecordContentErrorException (e.getMessage ());
                }
            }
        }

        // Either the existing Id, the newly created Id, or the empty string described above.
        return recordId;
    }

    public static boolean queryRecordExistingByIdAndValue (String ID, String Value,
                                                           String ObjectType,
                                                           Context ctx
                                                          )
            throws RecordContentErrorException {
        // The ID argument is the field name, not a value. For example ("Id", "abc", "Lead")
        // queries select Id from Lead where Id = 'abc'. The result is true only when a row comes
        // back.
        String recordId = null;

        try {
            /// Query 'ID=...' first
            recordId = queryRecordOnServerByName (ID,
                                                  Value,
                                                  ObjectType,
                                                  ctx);
        }
        catch (Exception e) {
            e.printStackTrace ();
            throw new RecordContentErrorException (e.getMessage ());
        }

        return recordId != null && !recordId.isEmpty ();
    }

    public static Map<String, String> insertRecords (List<SalesforceDataModel> targets, Context ctx)
            throws RecordContentErrorException {
        // Created Salesforce Ids are collected in a map keyed by card id.
        List<Map<String, Object>> data = new ArrayList<> ();
        Map<String, String> ret = new HashMap<> ();

        for (SalesforceDataModel modelObj : targets) {
            String objectType = modelObj.getType ();
            String worldCardId = modelObj.getCardID ();

            // Each model must carry a card id, because the returned map is keyed by it. A missing
            // one aborts with the list position, which indexOf gives as the first equal element.
            if (worldCardId == null || worldCardId.isEmpty ()) {
                int index = targets.indexOf (modelObj);
                throw new RecordContentErrorException ("新增紀錄必須要包含 WorldCardId : " + index);
            }

            String accountId = getOrCreateAccount (modelObj.getCompany (),
                                                   objectType,
                                                   modelObj.getRecord (),
                                                   ctx);

            // The Account is resolved before each record is created. An empty result, for example
            // a new company with a null inner record, stops the batch here.
            if (accountId == null || accountId.isEmpty ()) {
                throw new RecordContentErrorException ("新增紀錄無法找到或者創建所需要的 Account");
            }

            // The Account Id is set before the body is built below. Any type other than "Contact"
            // is sent with a Lead body, and the create goes to the object named by the type.
            modelObj.setContactAccountId (accountId);

            /// 創建新紀錄 (Contact 或 Lead)
            RestRequest restRequest = RestRequest.getRequestForCreate
                                                         (SalesForceOAuthActivity.getApiVersion (),
                                                          objectType,
                                                          ("Contact".equals (objectType)) ?
                                                          Salesforce_IO.BuildContactRecord (modelObj) :
                                                          Salesforce_IO.BuildLeadRecord (modelObj));

            RestResponse result = null;

            try {
                result = SalesForceOAuthActivity.getSalesforceClient (ctx).sendSync (restRequest);
            }
            catch (IOException e) {
                e.printStackTrace ();
                throw new RecordContentErrorException (e.getMessage ());
            }

            // Each create is sent and checked before the next model is handled. A failure throws
            // at once, so records created earlier stay on the server and the partly filled map is
            // never returned.
            if (result.isSuccess ()) {
                JSONObject jo = null;

                try {
                    jo = result.asJSONObject ();
                }
                catch (JSONException e) {
                    e.printStackTrace ();
                    throw new RecordContentErrorException (e.getMessage ());
                }
                catch (IOException e) {
                    e.printStackTrace ();
                    throw new RecordContentErrorException (e.getMessage ());
                }

                if (jo != null) {
                    try {
                        // A reply with success false adds nothing and the loop goes on. A missing
                        // success or id key throws JSONException, which is rewrapped.
                        boolean success = jo.getBoolean ("success");
                        String newId = "";

                        if (success) {
                            newId = jo.getString ("id");
                            int index = targets.indexOf (modelObj);
                            modelObj.setSalesforceID (newId);
                            // The model now holds its new Salesforce Id, and set writes the same
                            // object back at its first equal position in the list, so the caller's
                            // list carries the Ids.
                            targets.set (index, modelObj);
                            ret.put (modelObj.getCardID (), newId);
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace ();
                        throw new RecordContentErrorException (e.getMessage ());
                    }
                }
            } else {
                //failured
                PPLog.releaseLog ("SalesforceDebug", "CreateContactOnServer Has Errors : " + result.toString ());
                String msg = "";

                try {
                    JSONArray errMsgArray = result.asJSONArray ();
                    // The first error message is used when the reply is an error array. Otherwise
                    // the whole reply text becomes the exception message.
                    msg = errMsgArray.getJSONObject (0).getString ("message");
                }
                catch (IOException e) {
                    e.printStackTrace ();
                    msg = result.toString ();
                }
                catch (JSONException e) {
                    e.printStackTrace ();
                    msg = result.toString ();
                }

                throw new RecordContentErrorException (msg);
            }

        }

        // One entry per successful create, keyed by card id. If two models share a card id, the
        // later Id replaces the earlier one.
        return ret;
    }

    public static Map<String, String> updateRecords (List<SalesforceDataModel> targets, Context ctx)
            throws RecordContentErrorException {
        List<Map<String, Object>> data = new ArrayList<> ();
        Map<String, String> ret = new HashMap<> ();

        for (SalesforceDataModel modelObj : targets) {
            String objectType = modelObj.getType ();
            String salesForceID = modelObj.getSalesforceID ();
            // Existence is checked first. If the query finds no row, the id is cleared and the
            // check below throws with the list position. A server error on the query throws from
            // here.
            boolean check = queryRecordExistingByIdAndValue ("Id",
                                                             salesForceID,
                                                             objectType,
                                                             ctx);

            if (!check) {
                salesForceID = null;
            } else {
                salesForceID = modelObj.getSalesforceID ();
            }

            Log.d ("SalesforceDebug", "紀錄是否存在? Id = " + salesForceID);
            String worldCardId = modelObj.getCardID ();

            // Both ids are required: the Salesforce Id selects the record to update, and the card
            // id keys the returned map.
            if ((salesForceID == null || salesForceID.isEmpty ()) || worldCardId == null || worldCardId.isEmpty ()) {
                int index = targets.indexOf (modelObj);
                throw new RecordContentErrorException ("更新紀錄必須要包含 WorldCardId 以及 SalesforceId : " + index);
            }

            // The Account is resolved, and created if needed, on update as well. A changed company
            // name can therefore create a new Account and attach it to the record.
            String accountId = getOrCreateAccount (modelObj.getCompany (),
                                                   objectType,
                                                   modelObj.getRecord (),
                                                   ctx);

            if (accountId == null || accountId.isEmpty ()) {
                throw new RecordContentErrorException ("更新紀錄無法找到或者創建所需要的 Account");
            }

            // The update is addressed by the checked Salesforce Id, and its body is built the same
            // way as for a create.
            modelObj.setContactAccountId (accountId);

            /// Update data
            RestRequest restRequest = RestRequest
                                              .getRequestForUpdate (
                                                      SalesForceOAuthActivity.getApiVersion (),
                                                      objectType,
                                                      salesForceID,
                                                      ("Contact".equals (objectType)) ?
                                                      Salesforce_IO.BuildContactRecord (modelObj) :
                                                      Salesforce_IO.BuildLeadRecord (modelObj));

            RestResponse result = null;

            try {
                result = SalesForceOAuthActivity.getSalesforceClient (ctx).sendSync (restRequest);
            }
            catch (IOException e) {
                e.printStackTrace ();
                throw new RecordContentErrorException (e.getMessage ());
            }

            // The reply body is not read. Success alone records the card id with its unchanged
            // Salesforce Id.
            if (result.isSuccess ()) {
                if (result.isSuccess ()) {
                    ret.put (modelObj.getCardID (), modelObj.getSalesforceID ());
                }
            } else {
                PPLog.debugLog ("SalesforceDebug", "CreateContactOnServer Has Errors : " + result.toString ());

                // The error reply's first message becomes the exception. As with inserts, records
                // updated earlier in the list stay updated.
                try {
                    throw new RecordContentErrorException (result.asJSONArray ().getJSONObject (0).getString
                                                                                                          ("message"));
                }
                catch (IOException e) {
                    e.printStackTrace ();
                    throw new RecordContentErrorException (e.getMessage ());
                }
                catch (JSONException e) {
                    e.printStackTrace ();
                    throw new RecordContentErrorException (e.getMessage ());
                }
            }
        }

        return ret;
    }


    /**
     * True when every named key is present, stopping at the first missing one. With no keys given
     * it returns true.
     */
    private static boolean checkKeys (JSONObject jo, String... necessaryKeys) {
        boolean success = true;

        for (String key : necessaryKeys) {
            // Each key checked is logged through PPLog.debugLog before its presence test.
            PPLog.debugLog ("SalesforceDebug", "check expected Key : " + key);
            success = jo.has (key);

            if (!success) {
                break;
            }
        }

        return success;
    }
}
