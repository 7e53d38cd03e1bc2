package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.defs.UIDefs;

/** Orders cards by index letter in the order of UIDefs.INDEX_BAR_TABLE_KOREAN (sort language 1). */
public class KoreanComparator extends IndexTableComparator {

    public KoreanComparator() {
        super(UIDefs.INDEX_BAR_TABLE_KOREAN);
    }
}
