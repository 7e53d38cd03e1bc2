package com.zenvetia.cardviewer;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The pages handed to CardViewerMain (extra "CARDVIEWER") and handed back by it.
 */
public class CardViewerPref implements Serializable {
    public ArrayList<CardCount> mPath;

    public CardViewerPref(ArrayList<CardCount> path) {
        mPath = path;
    }
}
