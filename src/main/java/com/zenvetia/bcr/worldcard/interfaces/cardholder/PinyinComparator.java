package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.defs.UIDefs;

/** Orders cards by index letter in the order of UIDefs.INDEX_BAR_TABLE_ENGLISH (sort language 4: Pinyin initials are Latin letters). */
public class PinyinComparator extends IndexTableComparator {

    public PinyinComparator() {
        super(UIDefs.INDEX_BAR_TABLE_ENGLISH);
    }
}
