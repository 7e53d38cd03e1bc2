package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.Comparator;

/** Orders the cards of one index letter by display name, ignoring case; cards without a name last. */
public class NameComparator implements Comparator<CardModel> {

    @Override
    public int compare(CardModel lhs, CardModel rhs) {
        return IndexTableComparator.compareText(lhs.mDisplayName, rhs.mDisplayName);
    }
}
