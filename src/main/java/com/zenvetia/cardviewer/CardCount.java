package com.zenvetia.cardviewer;

import java.io.Serializable;

/**
 * One page of the card images screen: the rendered card image and the two sides' files, and the
 * side the page shows (0 none, 1 front, 2 back).
 */
public class CardCount implements Serializable {
    /** Rendered card image; deleted when the screen closes. */
    public String mVirtualCard;
    /** Front image file. */
    public String mPositiveCard;
    /** Back image file. */
    public String mNegativeCard;
    public int mWhichShow;

    public CardCount(String virtualCard, String positiveCard, String negativeCard, int whichShow) {
        mVirtualCard = virtualCard;
        mPositiveCard = positiveCard;
        mNegativeCard = negativeCard;
        mWhichShow = whichShow;
    }
}
