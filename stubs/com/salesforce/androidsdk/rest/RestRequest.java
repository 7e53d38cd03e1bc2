/*
 * Stand-in for the Salesforce Mobile SDK's RestRequest (com.salesforce.androidsdk.rest), which
 * can't be had: method, path and JSON body of a Salesforce REST API call, built as the SDK builds
 * them.
 */
package com.salesforce.androidsdk.rest;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Method, path and body are package-private fields in this stub, read only by the in-process
 * server, while the SDK's RestRequest exposes them through getters such as getMethod and getPath.
 */
public class RestRequest {
    final String method;
    final String path;
    final JSONObject body;

    private RestRequest(String method, String path, Map<String, Object> fields) {
        this.method = method;
        this.path = path;
        this.body = fields == null ? null : new JSONObject(fields);
    }

    public static RestRequest getRequestForDescribeGlobal(String apiVersion) {
        return new RestRequest("GET", "/services/data/" + apiVersion + "/sobjects/", null);
    }

    public static RestRequest getRequestForDescribe(String apiVersion, String objectType) {
        return new RestRequest("GET", "/services/data/" + apiVersion + "/sobjects/" + objectType + "/describe/", null);
    }

    public static RestRequest getRequestForQuery(String apiVersion, String q) throws UnsupportedEncodingException {
        return new RestRequest("GET", "/services/data/" + apiVersion + "/query?q=" + URLEncoder.encode(q, "UTF-8"), null);
    }

    public static RestRequest getRequestForCreate(String apiVersion, String objectType, Map<String, Object> fields) {
        return new RestRequest("POST", "/services/data/" + apiVersion + "/sobjects/" + objectType, fields);
    }

    public static RestRequest getRequestForUpdate(String apiVersion, String objectType, String objectId, Map<String, Object> fields) {
        return new RestRequest("PATCH", "/services/data/" + apiVersion + "/sobjects/" + objectType + "/" + objectId, fields);
    }
}
