/*
 * JSON request body pairing an account with its subscription token.
 */
package com.zenvetia.license.sdk.pp;

public class SubscriptionInfo {
    public String salesforceAccount;
    public String subscriptionToken;
}
