package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.defs.UIDefs;

/** Orders cards by index letter in the order of UIDefs.INDEX_BAR_TABLE_STROKE (sort language 5). */
public class StrokeComparator extends IndexTableComparator {

    public StrokeComparator() {
        super(UIDefs.INDEX_BAR_TABLE_STROKE);
    }

    @Override
    String toTableText(String letter) {
        // a stroke key is the stroke count as a char code, labelled by its number
        char c = letter.charAt(0);
        if (c != '#' && c <= '0') {
            return String.valueOf((int) c);
        }
        return letter.toUpperCase();
    }
}
