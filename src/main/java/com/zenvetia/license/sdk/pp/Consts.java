package com.zenvetia.license.sdk.pp;

/**
 * Each task declares its own copy of these codes, so keep the two values equal.
 */
public class Consts {
    public static final int ACCOUNT_CREATE_MSG = 1;
    public static final int SUBSCRIPTION_CREATE_MSG = 2;
    public static final int SUBSCRIPTION_QUERY_MSG = 3;
    public static final int CARD_NUMBER_PLUS_MSG = 4;

    /**
     * Base URL of the licence server that every task uses; the system property
     * "license.server.url" points it elsewhere (e.g. at a server on this machine).
     */
    public static String getServerUrl() {
        return System.getProperty("license.server.url", "https://license-server.example/SAM/");
    }

}
