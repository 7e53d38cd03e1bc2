/*
 * Stand-in for the Salesforce REST server behind RestClient.sendSync, which can't be had: an
 * in-process replacement keeping Account, Contact and Lead records in a JSON file in the app's
 * files folder; it answers describeGlobal, describe, the "select ... where" query, create and
 * update from its own schema, failures in Salesforce's layout [{"message", "errorCode", "fields"}].
 */
package com.salesforce.androidsdk.rest;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SalesforceServer {
    private static final String STORE_FILE = "salesforce_server.json";

    private static final Object LOCK = new Object();
    private static final Pattern PATH = Pattern.compile("^/services/data/(v\\d+\\.\\d+)/(.*?)/?$");
    /**
     * Only one query shape is understood: a select list, one object and a single equality on one
     * field against a quoted value. Any other SOQL, such as AND, LIKE, ORDER BY or LIMIT, gets
     * MALFORMED_QUERY here, while Salesforce accepts it.
     */
    private static final Pattern SOQL = Pattern.compile(
            "^\\s*select\\s+(.+?)\\s+from\\s+(\\w+)\\s+where\\s+(\\w+)\\s*=\\s*'((?:[^'\\\\]|\\\\.)*)'\\s*$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern EMAIL = Pattern.compile("[\\w.%+'-]+@[\\w-]+(\\.[\\w-]+)+");

    // Picklist values; a leading '*' marks the default value.
    private static final String[] SALUTATION = {"Mr.", "Ms.", "Mrs.", "Dr.", "Prof."};
    private static final String[] LEAD_SOURCE = {"Web", "Phone Inquiry", "Partner Referral", "Purchased List", "Other"};
    private static final String[] LEAD_STATUS = {"*Open - Not Contacted", "Working - Contacted", "Closed - Converted", "Closed - Not Converted"};
    private static final String[] RATING = {"Hot", "Warm", "Cold"};
    private static final String[] INDUSTRY = {"Agriculture", "Apparel", "Banking", "Biotechnology", "Chemicals",
            "Communications", "Construction", "Consulting", "Education", "Electronics", "Energy", "Engineering",
            "Entertainment", "Environmental", "Finance", "Food & Beverage", "Government", "Healthcare", "Hospitality",
            "Insurance", "Machinery", "Manufacturing", "Media", "Not For Profit", "Recreation", "Retail", "Shipping",
            "Technology", "Telecommunications", "Transportation", "Utilities", "Other"};

    /** Object name -> {name, label, labelPlural, keyPrefix, fields[]}. */
    private static final Map<String, JSONObject> SCHEMA = new LinkedHashMap<>();

    static {
        sObject("Account", "Accounts", "001",
                field("Id", "id", "Account ID", 18, "K"),
                field("Name", "string", "Account Name", 255, "R"),
                field("Phone", "phone", "Account Phone", 40, ""),
                field("Fax", "phone", "Account Fax", 40, ""),
                field("Website", "url", "Website", 255, ""),
                field("Industry", "picklist", "Industry", 255, "", INDUSTRY),
                field("AnnualRevenue", "currency", "Annual Revenue", 0, ""),
                field("NumberOfEmployees", "int", "Employees", 0, ""),
                field("Rating", "picklist", "Account Rating", 255, "", RATING));
        sObject("Contact", "Contacts", "003",
                field("Id", "id", "Contact ID", 18, "K"),
                field("AccountId", "reference", "Account ID", 18, ""),
                field("LastName", "string", "Last Name", 80, "R"),
                field("FirstName", "string", "First Name", 40, ""),
                field("Salutation", "picklist", "Salutation", 40, "", SALUTATION),
                field("OtherStreet", "textarea", "Other Street", 255, ""),
                field("OtherCity", "string", "Other City", 40, ""),
                field("OtherState", "string", "Other State/Province", 80, ""),
                field("OtherPostalCode", "string", "Other Zip/Postal Code", 20, ""),
                field("OtherCountry", "string", "Other Country", 80, ""),
                field("MailingStreet", "textarea", "Mailing Street", 255, ""),
                field("MailingCity", "string", "Mailing City", 40, ""),
                field("MailingState", "string", "Mailing State/Province", 80, ""),
                field("MailingPostalCode", "string", "Mailing Zip/Postal Code", 20, ""),
                field("MailingCountry", "string", "Mailing Country", 80, ""),
                field("Phone", "phone", "Business Phone", 40, ""),
                field("Fax", "phone", "Business Fax", 40, ""),
                field("MobilePhone", "phone", "Mobile Phone", 40, ""),
                field("HomePhone", "phone", "Home Phone", 40, ""),
                field("OtherPhone", "phone", "Other Phone", 40, ""),
                field("Email", "email", "Email", 80, ""),
                field("Title", "string", "Title", 128, ""),
                field("Department", "string", "Department", 80, ""),
                field("LeadSource", "picklist", "Lead Source", 255, "", LEAD_SOURCE),
                field("Birthdate", "date", "Birthdate", 0, ""),
                field("Description", "textarea", "Contact Description", 32000, ""));
        sObject("Lead", "Leads", "00Q",
                field("Id", "id", "Lead ID", 18, "K"),
                field("LastName", "string", "Last Name", 80, "R"),
                field("FirstName", "string", "First Name", 40, ""),
                field("Salutation", "picklist", "Salutation", 40, "", SALUTATION),
                field("Title", "string", "Title", 128, ""),
                field("Company", "string", "Company", 255, "R"),
                field("Street", "textarea", "Street", 255, ""),
                field("City", "string", "City", 40, ""),
                field("State", "string", "State/Province", 80, ""),
                field("PostalCode", "string", "Zip/Postal Code", 20, ""),
                field("Country", "string", "Country", 80, ""),
                field("Phone", "phone", "Phone", 40, ""),
                field("MobilePhone", "phone", "Mobile Phone", 40, ""),
                field("Fax", "phone", "Fax", 40, ""),
                field("Email", "email", "Email", 80, ""),
                field("Website", "url", "Website", 255, ""),
                field("Description", "textarea", "Description", 32000, ""),
                field("LeadSource", "picklist", "Lead Source", 255, "", LEAD_SOURCE),
                field("Status", "picklist", "Status", 255, "R", LEAD_STATUS),
                field("Industry", "picklist", "Industry", 255, "", INDUSTRY),
                field("Rating", "picklist", "Rating", 255, "", RATING),
                field("AnnualRevenue", "currency", "Annual Revenue", 0, ""),
                field("NumberOfEmployees", "int", "No. of Employees", 0, ""));
    }

    private SalesforceServer() {
    }

    /**
     * Requests are answered without any session check, unlike Salesforce, which refuses a missing
     * or expired session with 401 INVALID_SESSION_ID.
     */
    static RestResponse serve(Context context, RestRequest request) throws IOException {
        String[] pathAndQuery = request.path.split("\\?", 2);
        Matcher m = PATH.matcher(pathAndQuery[0]);
        String[] parts = m.matches() ? m.group(2).split("/") : new String[] {""};
        boolean sobjects = "sobjects".equals(parts[0]);
        try {
            synchronized (LOCK) {
                if ("query".equals(parts[0]) && pathAndQuery.length == 2 && pathAndQuery[1].startsWith("q=")) {
                    return query(context, m.group(1), URLDecoder.decode(pathAndQuery[1].substring(2), "UTF-8"));
                }
                if (sobjects && parts.length == 1) {
                    JSONArray list = new JSONArray();
                    for (JSONObject def : SCHEMA.values()) {
                        list.put(entry(def));
                    }
                    // Only Account, Contact and Lead are listed, each with a handful of keys,
                    // whereas Salesforce's describeGlobal lists every object the user can see,
                    // with many more keys per entry.
                    return new RestResponse(200, obj("encoding", "UTF-8", "maxBatchSize", 200, "sobjects", list).toString());
                }
                JSONObject def = sobjects ? find(parts[1]) : null;
                if (def != null && parts.length == 2 && "POST".equals(request.method)) {
                    return create(context, def, request.body);
                }
                if (def != null && parts.length == 3 && "describe".equals(parts[2])) {
                    // The describe answer carries only the name, labels, key prefix, a few flags
                    // and the fields, far fewer keys than a Salesforce describe.
                    return new RestResponse(200, entry(def).put("fields", def.getJSONArray("fields")).toString());
                }
                if (def != null && parts.length == 3 && "PATCH".equals(request.method)) {
                    return update(context, def, parts[2], request.body);
                }
                return error(404, "NOT_FOUND", "The requested resource does not exist");
            }
        } catch (JSONException e) {
            return error(400, "JSON_PARSER_ERROR", e.getMessage());
        }
    }

    private static RestResponse create(Context context, JSONObject def, JSONObject body) throws IOException, JSONException {
        JSONObject store = load(context);
        long n = store.optLong("lastId") + 1;
        // Ids are the key prefix plus a zero-padded counter shared by all three objects, so an
        // Account made when lastId is 4 gets 001000000000000005. Salesforce ids are mixed-case
        // letters and digits with a case-safe suffix instead.
        String id = def.getString("keyPrefix") + String.format(java.util.Locale.ROOT, "%015d", n);
        JSONObject record = obj("Id", id);
        RestResponse failed = apply(def, body, record);
        if (failed != null) {
            return failed;
        }
        JSONArray fields = def.getJSONArray("fields");
        for (int i = 0; i < fields.length(); i++) {
            JSONObject f = fields.getJSONObject(i);
            JSONArray values = f.getJSONArray("picklistValues");
            for (int j = 0; j < values.length() && !record.has(f.getString("name")); j++) {
                if (values.getJSONObject(j).getBoolean("defaultValue")) {
                    record.put(f.getString("name"), values.getJSONObject(j).getString("value"));
                }
            }
        }
        if ((failed = checkRequired(def, record)) != null) {
            return failed;
        }
        records(store, def).put(id, record);
        store.put("lastId", n);
        save(context, store);
        return new RestResponse(201, obj("id", id, "success", true, "errors", new JSONArray()).toString());
    }

    private static RestResponse update(Context context, JSONObject def, String id, JSONObject body) throws IOException, JSONException {
        JSONObject store = load(context);
        JSONObject old = records(store, def).optJSONObject(id);
        if (old == null) {
            return error(404, "NOT_FOUND", "The requested resource does not exist");
        }
        JSONObject record = new JSONObject(old.toString());
        RestResponse failed = apply(def, body, record);
        if (failed == null) {
            failed = checkRequired(def, record);
        }
        if (failed != null) {
            return failed;
        }
        records(store, def).put(id, record);
        save(context, store);
        return new RestResponse(204, "");
    }

    /** Copies the body's fields into record; null or "" clears a field, as on Salesforce. */
    private static RestResponse apply(JSONObject def, JSONObject body, JSONObject record) throws JSONException {
        // Email format is the only value check here. Unlike Salesforce, lengths and value types
        // are not enforced, so an over-long Name or a text NumberOfEmployees is stored as sent.
        for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject f = field(def, key);
            if (f == null) {
                return error(400, "INVALID_FIELD", "No such column '" + key + "' on sobject of type " + def.getString("name"), key);
            }
            String name = f.getString("name");
            Object value = body.get(key);
            if (value == JSONObject.NULL || "".equals(value)) {
                record.remove(name);
            } else if ("email".equals(f.getString("type")) && !EMAIL.matcher(value.toString()).matches()) {
                // the editor looks for the code in the message to mark the field
                return error(400, "INVALID_EMAIL_ADDRESS", "INVALID_EMAIL_ADDRESS, " + name + ": invalid email address: "
                        + value, name);
            } else {
                record.put(name, value);
            }
        }
        return null;
    }

    private static RestResponse checkRequired(JSONObject def, JSONObject record) throws JSONException {
        List<String> missing = new ArrayList<>();
        JSONArray fields = def.getJSONArray("fields");
        for (int i = 0; i < fields.length(); i++) {
            JSONObject f = fields.getJSONObject(i);
            if (!f.getBoolean("nillable") && f.getBoolean("createable") && !record.has(f.getString("name"))) {
                missing.add(f.getString("name"));
            }
        }
        if (missing.isEmpty()) {
            return null;
        }
        return error(400, "REQUIRED_FIELD_MISSING", "Required fields are missing: " + missing, missing.toArray(new String[0]));
    }

    private static RestResponse query(Context context, String version, String soql) throws IOException, JSONException {
        Matcher m = SOQL.matcher(soql);
        JSONObject def = m.matches() ? find(m.group(2)) : null;
        if (def == null) {
            return error(400, "MALFORMED_QUERY", "unexpected token: " + soql);
        }
        // the selected fields, then the where field
        List<String> select = new ArrayList<>();
        for (String name : (m.group(1) + "," + m.group(3)).split(",")) {
            JSONObject f = field(def, name.trim());
            if (f == null) {
                return error(400, "INVALID_FIELD", "No such column '" + name.trim() + "' on entity '" + def.getString("name") + "'.");
            }
            select.add(f.getString("name"));
        }
        String where = select.remove(select.size() - 1);
        String value = m.group(4).replaceAll("\\\\(.)", "$1");
        JSONArray result = new JSONArray();
        JSONObject all = records(load(context), def);
        for (Iterator<String> ids = all.keys(); ids.hasNext(); ) {
            JSONObject record = all.getJSONObject(ids.next());
            if (!value.equalsIgnoreCase(record.optString(where, ""))) {
                continue;
            }
            JSONObject row = obj("attributes", obj("type", def.getString("name"),
                    "url", "/services/data/" + version + "/sobjects/" + def.getString("name") + "/" + record.getString("Id")));
            for (String name : select) {
                row.put(name, record.opt(name) == null ? JSONObject.NULL : record.get(name));
            }
            result.put(row);
        }
        // All matches come back in one answer with done true and no nextRecordsUrl, whereas
        // Salesforce splits large results into batches.
        return new RestResponse(200, obj("totalSize", result.length(), "done", true, "records", result).toString());
    }

    // ---- schema ----

    private static void sObject(String name, String labelPlural, String keyPrefix, JSONObject... fields) {
        SCHEMA.put(name, obj("name", name, "label", name, "labelPlural", labelPlural, "keyPrefix", keyPrefix,
                "fields", new JSONArray(java.util.Arrays.asList(fields))));
    }

    /** One field in Salesforce's describe layout (keys in its order, "aggregatable" first). Flags: K key, R required. */
    private static JSONObject field(String name, String type, String label, int length, String flags, String... picklist) {
        boolean key = flags.contains("K");
        JSONArray values = new JSONArray();
        for (String v : picklist) {
            String value = v.startsWith("*") ? v.substring(1) : v;
            values.put(obj("active", true, "defaultValue", v.startsWith("*"), "label", value, "validFor", JSONObject.NULL, "value", value));
        }
        return obj("aggregatable", !"textarea".equals(type), "createable", !key, "label", label, "length", length,
                "name", name, "nillable", !key && !flags.contains("R"), "picklistValues", values, "type", type,
                "updateable", !key);
    }

    private static JSONObject find(String name) {
        for (JSONObject def : SCHEMA.values()) {
            if (def.optString("name").equalsIgnoreCase(name)) {
                return def;
            }
        }
        return null;
    }

    private static JSONObject field(JSONObject def, String name) throws JSONException {
        JSONArray fields = def.getJSONArray("fields");
        for (int i = 0; i < fields.length(); i++) {
            if (fields.getJSONObject(i).getString("name").equalsIgnoreCase(name)) {
                return fields.getJSONObject(i);
            }
        }
        return null;
    }

    /** The describeGlobal entry of an object (also the head of its describe). */
    private static JSONObject entry(JSONObject def) throws JSONException {
        return obj("createable", true, "keyPrefix", def.getString("keyPrefix"), "label", def.getString("label"),
                "labelPlural", def.getString("labelPlural"), "name", def.getString("name"), "queryable", true,
                "updateable", true);
    }

    private static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                o.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static RestResponse error(int status, String errorCode, String message, String... fields) {
        JSONArray f = new JSONArray();
        for (String name : fields) {
            f.put(name);
        }
        return new RestResponse(status, new JSONArray().put(obj("message", message, "errorCode", errorCode, "fields", f)).toString());
    }

    // ---- store: {"lastId": n, "sobjects": {"Contact": {"<Id>": {fields}}, ...}} ----

    private static JSONObject records(JSONObject store, JSONObject def) throws JSONException {
        JSONObject all = store.optJSONObject("sobjects");
        if (all == null) {
            store.put("sobjects", all = new JSONObject());
        }
        JSONObject records = all.optJSONObject(def.getString("name"));
        if (records == null) {
            all.put(def.getString("name"), records = new JSONObject());
        }
        return records;
    }

    private static JSONObject load(Context context) throws IOException, JSONException {
        File file = new File(context.getFilesDir(), STORE_FILE);
        if (!file.exists()) {
            return new JSONObject();
        }
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private static void save(Context context, JSONObject store) throws IOException {
        Files.write(new File(context.getFilesDir(), STORE_FILE).toPath(), store.toString().getBytes(StandardCharsets.UTF_8));
    }
}
