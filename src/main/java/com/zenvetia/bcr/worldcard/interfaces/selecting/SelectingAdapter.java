/*
 * Reuses UnverifiedContactsAdapter's rows with its own layout, and keeps a check state per
 * position in a list owned by the host activity. Taps from the base adapter are intercepted to
 * flip that state and redraw the row before they are passed to this adapter's own listener.
 */
package com.zenvetia.bcr.worldcard.interfaces.selecting;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.zenvetia.bcr.worldcard.activities.SelectingActivity;
import com.zenvetia.bcr.worldcard.interfaces.unverifiedcontacts.UnverifiedContactsAdapter;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.salesforce.R;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 選取列表: the card rows of UnverifiedContactsAdapter over the list given, each with a check box
 * kept in the host's SelectingActivity.mCheckedList at the same position; a tap toggles it.
 */
public class SelectingAdapter extends UnverifiedContactsAdapter {

    public interface OnItemClickListener {
        void onItemClick(View view, int position, int cardId, int kind);

        boolean onItemLongClick(View view, int position, int cardId, int kind);
    }

    private OnItemClickListener mOnItemClickListener;
    private ArrayList<Boolean> mCheckedList;

    public SelectingAdapter(Context context, LinkedList<CardModel> cards) {
        super(context, R.layout.item_selecting_entry);
        // Sets the base's items field directly to the given cards.
        mItems = cards;
        // The host's list is kept when it was restored for the same cards; otherwise nothing is
        // checked yet.
        mCheckedList = ((SelectingActivity) context).mCheckedList;
        // For example, 5 cards with a restored list of 5 keep their checks; a list of 3 is cleared
        // and refilled with 5 false.
        if (mCheckedList.size() != cards.size()) {
            mCheckedList.clear();
            for (int i = 0; i < cards.size(); i++) {
                mCheckedList.add(false);
            }
        }
        super.setOnItemClickListener(new UnverifiedContactsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int kind, int index, int position) {
                // notifyItemChanged rebinds only this row, which sets its check box from the
                // flipped value.
                mCheckedList.set(position, !mCheckedList.get(position));
                notifyItemChanged(position);
                if (mOnItemClickListener != null) {
                    // The position is sent as both position and cardId.
                    mOnItemClickListener.onItemClick(view, position, position, kind);
                }
            }

            @Override
            public boolean onItemLongClick(View view, int kind, int position, int index) {
                // Here the third argument of the base callback is forwarded, while the tap handler
                // uses the fourth; long taps change no check state.
                return mOnItemClickListener != null && mOnItemClickListener.onItemLongClick(view, position, position, kind);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The base binds the card first; the check box is then set from the shared list for this
        // position.
        super.onBindViewHolder(holder, position);
        ((CheckBox) holder.itemView.findViewById(R.id.checkBox_Selected)).setChecked(mCheckedList.get(position));
    }
}
