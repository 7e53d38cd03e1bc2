/*
 * Stand-in for the maker's file explorer module (com.zenvetia.fileexplorer), which can't be had:
 * the picker's result, the picked files' paths (null when nothing was picked).
 */
package com.zenvetia.fileexplorer;

import java.io.Serializable;

public class FEResult implements Serializable {
    public String[] mAllPath;

    public FEResult(String[] allPath) {
        mAllPath = allPath;
    }
}
