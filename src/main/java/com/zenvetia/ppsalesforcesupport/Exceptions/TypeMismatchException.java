/*
 * Checked throwable for type mismatches; catch (Exception) does not catch it.
 */
package com.zenvetia.ppsalesforcesupport.Exceptions;

public class TypeMismatchException extends Throwable {

    public TypeMismatchException() {
        super();
    }

    public TypeMismatchException(String msg) {
        super(msg);
    }
}
