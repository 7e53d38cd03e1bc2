/*
 * Gson-mapped record of an account's card counts and nested subscription details.
 */
package com.zenvetia.license.sdk.pp;

public class InfoDetail {

    public String salesforceAccount;
    public int currentCardNumber ;
    public int maxCardLimit;
    public SubscriptionInfoDetail subscriptionInfo;
}
