/*
 * Stand-in for the Salesforce Mobile SDK's RestClient (com.salesforce.androidsdk.rest), which
 * can't be had: the signed-in user's client; sendSync hands each request to the in-process
 * replacement of the Salesforce REST server (SalesforceServer).
 */
package com.salesforce.androidsdk.rest;

import android.content.Context;

import java.io.IOException;
import java.net.URI;

public class RestClient {
    private final ClientInfo mClientInfo;
    private final String mAuthToken;
    private final Context mContext;

    public RestClient(ClientInfo clientInfo, String authToken, Context context) {
        mClientInfo = clientInfo;
        mAuthToken = authToken;
        mContext = context.getApplicationContext();
    }

    public ClientInfo getClientInfo() {
        return mClientInfo;
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    public RestResponse sendSync(RestRequest request) throws IOException {
        return SalesforceServer.serve(mContext, request);
    }

    public static class ClientInfo {
        public final String username;
        public final URI identityUrl;
        public final String displayName;

        public ClientInfo(String username, URI identityUrl, String displayName) {
            this.username = username;
            this.identityUrl = identityUrl;
            this.displayName = displayName;
        }
    }
}
