/*
 * Gson-mapped record in which dates and status flags stay raw, unparsed strings.
 */
package com.zenvetia.license.sdk.pp;

public class SubscriptionInfoDetail {
    public String salesforceAccount;
    public String expiredDate;
    public String tolerantDate;
    public String isCancelling;
    public String autoRenewStatus;
    public String paymentMethod;
}
