package com.zenvetia.bcr.worldcard.salesforce;

public final class Manifest {
	
    /** Permission to receive protected push messages. */
    public static final class permission {
        /**
         * Full permission name, prefixed with this package name.
         */
        public static final String C2D_MESSAGE = "com.zenvetia.bcr.worldcard.salesforce.permission.C2D_MESSAGE";
    }

}
