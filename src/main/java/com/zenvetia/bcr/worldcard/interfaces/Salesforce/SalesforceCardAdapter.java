package com.zenvetia.bcr.worldcard.interfaces.Salesforce;

import android.content.Context;

import com.zenvetia.bcr.worldcard.interfaces.cardholder.CardHolderAdapter;

/**
 * Adds nothing to CardHolderAdapter; exists as a Salesforce-specific type.
 */
public class SalesforceCardAdapter extends CardHolderAdapter {

    public SalesforceCardAdapter(Context context) {
        super(context);
    }
}
