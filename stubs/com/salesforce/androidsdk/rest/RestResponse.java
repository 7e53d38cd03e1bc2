/*
 * Stand-in for the Salesforce Mobile SDK's RestResponse (com.salesforce.androidsdk.rest), which
 * can't be had: status code and body text of a Salesforce REST API answer.
 */
package com.salesforce.androidsdk.rest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class RestResponse {
    private final int mStatusCode;
    private final String mBody;

    RestResponse(int statusCode, String body) {
        mStatusCode = statusCode;
        mBody = body == null ? "" : body;
    }

    public boolean isSuccess() {
        return mStatusCode >= 200 && mStatusCode < 300;
    }

    public JSONObject asJSONObject() throws JSONException, IOException {
        return new JSONObject(mBody);
    }

    public JSONArray asJSONArray() throws JSONException, IOException {
        return new JSONArray(mBody);
    }

    @Override
    public String toString() {
        return mBody;
    }
}
