package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.defs.UIDefs;

/** Orders cards by index letter in the order of UIDefs.INDEX_BAR_TABLE_ZHUYIN (sort language 3). */
public class ZhuyinComparator extends IndexTableComparator {

    public ZhuyinComparator() {
        super(UIDefs.INDEX_BAR_TABLE_ZHUYIN);
    }
}
