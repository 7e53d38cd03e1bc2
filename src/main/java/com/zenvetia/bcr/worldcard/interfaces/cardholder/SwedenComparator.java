package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.defs.UIDefs;

/** Orders cards by index letter in the order of UIDefs.INDEX_BAR_TABLE_SWEDEN (sort language 7). */
public class SwedenComparator extends IndexTableComparator {

    public SwedenComparator() {
        super(UIDefs.INDEX_BAR_TABLE_SWEDEN);
    }
}
