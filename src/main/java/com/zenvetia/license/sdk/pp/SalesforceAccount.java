/*
 * JSON request body carrying just the account, used for create and query calls.
 */
package com.zenvetia.license.sdk.pp;

public class SalesforceAccount {
    public String salesforceAccount;
}
