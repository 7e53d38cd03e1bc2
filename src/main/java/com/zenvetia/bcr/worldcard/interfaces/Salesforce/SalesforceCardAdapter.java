package com.zenvetia.bcr.worldcard.interfaces.Salesforce;

import android.content.Context;
import android.view.View;

import com.zenvetia.bcr.worldcard.interfaces.cardholder.CardHolderAdapter;

/**
 * CardHolderAdapter whose card pictures take a tap of their own: it reaches the row listener with
 * the picture as the view tapped.
 */
public class SalesforceCardAdapter extends CardHolderAdapter {

    public SalesforceCardAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        if (getItemViewType(position) == TYPE_ENTRY) {
            holder.mImageViewProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, TYPE_ENTRY, position, positionToTypePosition(position));
                    }
                }
            });
        }
    }
}
