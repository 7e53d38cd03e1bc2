/*
 * Backs the right drawer list with a fixed list built once from string resources: a section header
 * followed by four entries. Each item carries its view type, which picks the layout in
 * onCreateViewHolder and the fields filled in onBindViewHolder. Clicks and long clicks are
 * forwarded to one registered listener with the raw position and the item's index among items of
 * its own type, computed by positionToTypePosition.
 */
package com.zenvetia.bcr.worldcard.interfaces.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.salesforce.R;

import java.util.ArrayList;
import java.util.List;

public class RightDrawerAdapter extends RecyclerView.Adapter<RightDrawerAdapter.ViewHolder> {
    public static final int TYPE_ENTRY = 0;
    public static final int TYPE_SECTION = 1;

    private OnItemClickListener mOnItemClickListener;

    private List<Item> mItems = new ArrayList<>();

    public RightDrawerAdapter(final Context context) {
        this.mItems.clear();
        // Fixed order: the header at position 0, then Feedback at 1 and Settings at 2. Entries
        // report type positions 0 and 1, so listeners can tell them apart without matching text.
        // Import and the unverified cards follow as type positions 2 and 3.
        this.mItems.add(new SectionItem(context.getString(R.string.Com_More_Functions)));
        // Entries pass an empty right text, so the right-hand TextView is bound to an empty
        // string.
        this.mItems.add(new EntryItem(context.getString(R.string.Com_Feedback), ""));
        this.mItems.add(new EntryItem(context.getString(R.string.Com_Settings), ""));
        this.mItems.add(new EntryItem(context.getString(R.string.Data_Import), ""));
        this.mItems.add(new EntryItem(context.getString(R.string.Label_UnverifiedContacts), ""));
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = null;
        switch (viewType) {
            case TYPE_ENTRY:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cardholder_drawer_entry, parent, false);
                break;
            case TYPE_SECTION:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cardholder_drawer_section_start, parent, false);
                break;
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Listeners are replaced on every bind; the position captured here is the bound one, and
        // type and type position are looked up from it at click time.
        holder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (RightDrawerAdapter.this.mOnItemClickListener != null) {
                    RightDrawerAdapter.this.mOnItemClickListener.onItemClick(v, RightDrawerAdapter.this.mItems.get(position).mViewType, position, RightDrawerAdapter.this.positionToTypePosition(position));
                }
            }
        });

        holder.mContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                // True is returned only when a listener exists and reports the long click
                // consumed; otherwise the long click is left unconsumed.
                if (RightDrawerAdapter.this.mOnItemClickListener != null && RightDrawerAdapter.this.mOnItemClickListener.onItemLongClick(v, RightDrawerAdapter.this.mItems.get(position).mViewType, position, RightDrawerAdapter.this.positionToTypePosition(position))) {
                    return true;
                }

                return false;
            }
        });

        // The cast matches the view type set by each item's constructor, so EntryItem fields are
        // read only for TYPE_ENTRY.
        switch (this.mItems.get(position).mViewType) {
            case TYPE_ENTRY:
                holder.mTextViewLeftText.setText(((EntryItem) this.mItems.get(position)).mLeftText);
                holder.mTextViewRightText.setText(((EntryItem) this.mItems.get(position)).mRightText);
                break;
            case TYPE_SECTION:
                holder.mTextViewText.setText(((SectionItem) this.mItems.get(position)).mText);
                break;
        }
    }

    @Override
    public int getItemViewType(final int position) {
        return this.mItems.get(position).mViewType;
    }

    @Override
    public int getItemCount() {
        return this.mItems.size();
    }

    // Index of the item among the items of the same view type up to the given position
    public int positionToTypePosition(final int position) {
        int count = 0;
        int viewType = this.mItems.get(position).mViewType;

        // Counts same-type items from 0 through position inclusive, so the item itself is counted
        // once. Example: for Import at position 3 the entries at 1, 2 and 3 match, count is 3 and
        // the result is 2; for the header at 0 the result is 0.
        for (int i = 0; i <= position; i++) {
            if (viewType == this.mItems.get(i).mViewType) {
                count++;
            }
        }

        return count - 1;
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Both callbacks get the view type so a listener can ignore the header; typePosition is the
     * value from positionToTypePosition.
     */
    public static interface OnItemClickListener {
        public void onItemClick(View view, int viewType, int position, int typePosition);

        public boolean onItemLongClick(View view, int viewType, int position, int typePosition);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final FrameLayout mContainer;
        public final TextView mTextViewText;
        public final TextView mTextViewLeftText;
        public final TextView mTextViewRightText;

        public ViewHolder(final View itemView) {
            super(itemView);
            // Every lookup runs for both layouts; a view absent from the inflated layout comes
            // back null, so onBindViewHolder reads only the text fields matching the item's type.
            this.mContainer = (FrameLayout) itemView.findViewById(R.id.frameLayout_Container);
            this.mTextViewText = (TextView) itemView.findViewById(R.id.textView_Text);
            this.mTextViewLeftText = (TextView) itemView.findViewById(R.id.textView_LeftText);
            this.mTextViewRightText = (TextView) itemView.findViewById(R.id.textView_RightText);
        }
    }

    /**
     * Base type whose mViewType is set by the subclass constructors and drives getItemViewType.
     */
    public static class Item {
        public int mViewType;
    }

    public static class SectionItem extends Item {
        public String mText;

        public SectionItem(final String text) {
            this.mViewType = TYPE_SECTION;
            this.mText = text;
        }
    }

    public static class EntryItem extends Item {
        public String mLeftText;
        public String mRightText;

        public EntryItem(final String leftText, final String rightText) {
            this.mViewType = TYPE_ENTRY;
            this.mLeftText = leftText;
            this.mRightText = rightText;
        }
    }
}
