/*
 * Checked throwable that BaseClass.setType raises for record types other than Lead or Contact.
 */
package com.zenvetia.ppsalesforcesupport.Exceptions;

public class UnknownTypeException extends Throwable {

    public UnknownTypeException() {
        super();
    }

    public UnknownTypeException(String msg) {
        super(msg);
    }
}
