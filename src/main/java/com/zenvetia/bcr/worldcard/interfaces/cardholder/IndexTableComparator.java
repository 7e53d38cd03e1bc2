package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.Comparator;

/**
 * Orders cards by the position of their index letter (mLetter) in an index bar table, so that
 * cards of one letter sit together and sections come in the bar's order. A letter the table does
 * not hold goes with "#", the table's last entry.
 */
abstract class IndexTableComparator implements Comparator<CardModel> {

    private final String[] mTable;

    IndexTableComparator(String[] table) {
        mTable = table;
    }

    /** The table text of a letter; the language comparators override it where the two differ. */
    String toTableText(String letter) {
        return letter.toUpperCase();
    }

    int position(String letter) {
        if (letter != null && letter.length() > 0) {
            String text = toTableText(letter);
            for (int i = 0; i < mTable.length; i++) {
                if (mTable[i].equals(text)) {
                    return i;
                }
            }
        }
        return mTable.length - 1;
    }

    @Override
    public int compare(CardModel lhs, CardModel rhs) {
        int result = position(lhs.mLetter) - position(rhs.mLetter);
        if (result == 0) {
            // unknown letters share the "#" position; keep each letter's cards together
            String left = lhs.mLetter == null ? "" : lhs.mLetter;
            String right = rhs.mLetter == null ? "" : rhs.mLetter;
            result = left.compareToIgnoreCase(right);
        }
        return result;
    }

    /** Case-insensitive text order with null or empty text last. */
    static int compareText(String lhs, String rhs) {
        boolean leftEmpty = lhs == null || lhs.length() == 0;
        boolean rightEmpty = rhs == null || rhs.length() == 0;
        if (leftEmpty || rightEmpty) {
            return (leftEmpty ? 1 : 0) - (rightEmpty ? 1 : 0);
        }
        int result = lhs.compareToIgnoreCase(rhs);
        return result != 0 ? result : lhs.compareTo(rhs);
    }
}
