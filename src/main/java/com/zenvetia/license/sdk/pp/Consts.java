package com.zenvetia.license.sdk.pp;

/**
 * Each task declares its own copy of these codes, so keep the two values equal.
 */
public class Consts {
    public static final int ACCOUNT_CREATE_MSG = 1;
    public static final int SUBSCRIPTION_CREATE_MSG = 2;
    public static final int SUBSCRIPTION_QUERY_MSG = 3;
    public static final int CARD_NUMBER_PLUS_MSG = 4;

}
