/*
 * Stand-in for the maker's e-mail signature module (com.zenvetia.emailsignaturecomponent), which
 * can't be had: the extra keys of EmailSignatureMain.
 */
package com.zenvetia.emailsignaturecomponent;

public class ESDefine {
    public static class Pref {
        /** boolean: the screen is opened for the first time. */
        public static final String INTNET_ID_IS_FIRST_OPEN = "IS_FIRST_OPEN";
    }

    public static class Result {
        /** char[]: the signature sorted into recogniser records without rectangles. */
        public static final String INTENT_ID_RECORD_BUFFER = "ESIGNATURE_RESULT";
        /** String: the signature as pasted. */
        public static final String INTENT_ID_SIGNATURE_TEXT = "ESIGNATURE_TEXT";
    }
}
