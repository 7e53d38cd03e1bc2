package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.Comparator;

/** Orders the cards of one index letter by company, ignoring case, then by name; no company last. */
public class CompanyComparator implements Comparator<CardModel> {

    @Override
    public int compare(CardModel lhs, CardModel rhs) {
        int result = IndexTableComparator.compareText(lhs.mDisplayCompany, rhs.mDisplayCompany);
        return result != 0 ? result : IndexTableComparator.compareText(lhs.mDisplayName, rhs.mDisplayName);
    }
}
