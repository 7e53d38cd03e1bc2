package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.defs.UIDefs;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;

/** Orders cards by index letter in the order of UIDefs.INDEX_BAR_TABLE_JAPANESE (sort language 2). */
public class HiraganaComparator extends IndexTableComparator {

    public HiraganaComparator() {
        super(UIDefs.INDEX_BAR_TABLE_JAPANESE);
    }

    @Override
    String toTableText(String letter) {
        // kana other than the row heads go to the head of their row
        return String.valueOf(CardModelManager.getHiraganaIndex(letter.toUpperCase().charAt(0)));
    }
}
