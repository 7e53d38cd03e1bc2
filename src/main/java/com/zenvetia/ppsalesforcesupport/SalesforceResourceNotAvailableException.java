/*
 * Error with an optional message that Salesforce_IO calls throw when a resource can't be fetched.
 */
package com.zenvetia.ppsalesforcesupport;

class SalesforceResourceNotAvailableException extends Throwable  {
    public SalesforceResourceNotAvailableException() {

    }

    public SalesforceResourceNotAvailableException(String s) {
        super(s);
    }
}
