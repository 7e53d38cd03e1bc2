package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.defs.UIDefs;

/** Orders cards by index letter in the order of UIDefs.INDEX_BAR_TABLE_ENGLISH (sort language 0). */
public class EnglishComparator extends IndexTableComparator {

    public EnglishComparator() {
        super(UIDefs.INDEX_BAR_TABLE_ENGLISH);
    }
}
