/*
 * Shows a list of card fields as rows of the card viewer entry layout, each row with the field's
 * text and its subtype label, and forwards taps and long taps to one listener. The list is
 * replaced as a whole by putItems, and the index a tap reports is the adapter position at the time
 * of the tap, which getItem maps back to the field.
 */
package com.zenvetia.bcr.worldcard.interfaces.coverflow;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.ArrayList;

/**
 * The fields an action button of the cover-flow viewer offers (phones, e-mails, web sites,
 * addresses), one row each; a tap reports the row's index in the list given to putItems.
 */
public class ActionAdapter extends RecyclerView.Adapter<ActionAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int section, int subPosition, int position);

        boolean onItemLongClick(View view, int section, int subPosition, int position);
    }

    private final Context mContext;
    private ArrayList<CardFieldModel> mItems;
    private OnItemClickListener mOnItemClickListener;

    public ActionAdapter(Context context, ArrayList<CardFieldModel> items) {
        mContext = context;
        // A null list becomes an empty one, so getItemCount and onBindViewHolder never see null.
        mItems = items != null ? items : new ArrayList<CardFieldModel>();
    }

    /**
     * Only swaps the list; rows already on screen change after the caller notifies the adapter.
     */
    public void putItems(ArrayList<CardFieldModel> items) {
        mItems = items != null ? items : new ArrayList<CardFieldModel>();
    }

    public CardFieldModel getItem(int position) {
        return mItems.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_cardviewer_entry, parent, false);
        // The shared entry layout has an action button area that these rows do not use, so it is
        // hidden.
        view.findViewById(R.id.frameLayout_ActionButton).setVisibility(View.GONE);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        CardFieldModel field = mItems.get(position);
        String value = field.mValue;
        // A field of type 3 without a valid value takes its text from
        // CardModelManager.getCombinedFullAddress over its data instead.
        if (field.mType == 3 && !StringUtil.isValid(value)) {
            value = CardModelManager.getCombinedFullAddress(field.mData);
        }
        holder.mPrimaryText.setText(value);
        holder.mSecondaryText.setText(CardModelManager.getCardFieldSubTypeString(mContext, field.mType, field.mSubtype));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not captured at bind time, so a row moved
                // since binding still reports its current index; NO_POSITION (row removed or
                // layout pending) reports nothing.
                int index = holder.getAdapterPosition();
                if (mOnItemClickListener != null && index != RecyclerView.NO_POSITION) {
                    // Section is always 0, and subPosition and position carry the same index.
                    mOnItemClickListener.onItemClick(v, 0, index, index);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int index = holder.getAdapterPosition();
                // With no listener or no position the long tap is not consumed.
                return mOnItemClickListener != null && index != RecyclerView.NO_POSITION
                        && mOnItemClickListener.onItemLongClick(v, 0, index, index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mPrimaryText;
        final TextView mSecondaryText;

        ViewHolder(View itemView) {
            super(itemView);
            mPrimaryText = (TextView) itemView.findViewById(R.id.textView_PrimaryTextLeft);
            mSecondaryText = (TextView) itemView.findViewById(R.id.textView_SecondaryText);
        }
    }
}
