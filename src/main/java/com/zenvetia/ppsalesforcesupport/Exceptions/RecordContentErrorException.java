/*
 * Checked throwable for faulty record content; being a Throwable, catch (Exception) misses it.
 */
package com.zenvetia.ppsalesforcesupport.Exceptions;

public class RecordContentErrorException extends Throwable {

    public RecordContentErrorException() {
        super();
    }

    public RecordContentErrorException(String msg) {
        super(msg);
    }
}
