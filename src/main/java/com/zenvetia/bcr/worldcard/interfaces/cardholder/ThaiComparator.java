package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.defs.UIDefs;

/** Orders cards by index letter in the order of UIDefs.INDEX_BAR_TABLE_THAI (sort language 6). */
public class ThaiComparator extends IndexTableComparator {

    public ThaiComparator() {
        super(UIDefs.INDEX_BAR_TABLE_THAI);
    }
}
