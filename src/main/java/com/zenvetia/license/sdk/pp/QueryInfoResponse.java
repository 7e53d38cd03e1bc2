package com.zenvetia.license.sdk.pp;

/**
 * The licence server's answer: an error text in message (empty on success) and the account's data.
 */
public class QueryInfoResponse {

    public String message;
    public InfoDetail data;
}
