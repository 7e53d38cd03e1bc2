/*
 * Binds CardModel rows for a RecyclerView: each row shows name, company, job title and a
 * thumbnail, and sends taps and long presses to one OnItemClickListener. putItems replaces the
 * rows with a copy of the given list, and onBindViewHolder reads only that copy. A subclass may
 * pass another row layout, which must hold the same five view IDs that ViewHolder looks up.
 */
package com.zenvetia.bcr.worldcard.interfaces.unverifiedcontacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 未歸類名片列表: one flat row per card (kind 0), in the order of the list put in, so a row's
 * position is the card's index in UnverifiedContactsActivity.mUnverifiedContactsList.
 */
public class UnverifiedContactsAdapter extends RecyclerView.Adapter<UnverifiedContactsAdapter.ViewHolder> {

    /**
     * The two methods take index and position in opposite order, but this adapter passes the same
     * value for both, so the order does not matter here.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int kind, int index, int position);

        boolean onItemLongClick(View view, int kind, int position, int index);
    }

    private OnItemClickListener mOnItemClickListener;
    protected List<CardModel> mItems = new ArrayList<>();
    private Context mContext;
    private final int mLayoutID;

    public UnverifiedContactsAdapter(Context context) {
        this(context, R.layout.item_cardholder_entry);
    }

    /**
     * For subclasses with a different row layout; ViewHolder casts the same IDs from it.
     */
    protected UnverifiedContactsAdapter(Context context, int layoutID) {
        mContext = context;
        mLayoutID = layoutID;
    }

    /**
     * Clears before copying, so null or an empty list leaves no rows; nothing is notified here, so
     * the caller must tell the RecyclerView to redraw.
     */
    public void putItems(LinkedList<CardModel> cards) {
        mItems.clear();
        if (cards != null) {
            mItems.addAll(cards);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(mLayoutID, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        CardModel card = mItems.get(position);
        // Listeners are set on every bind and read the holder's position at click time, so a row
        // that moved since binding reports where it is now.
        holder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // NO_POSITION means the row is being removed or not yet laid out, and the click is
                // dropped.
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(v, 0, position, position);
                }
            }
        });
        holder.mContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    return mOnItemClickListener.onItemLongClick(v, 0, position, position);
                }
                // With no listener the long press is still consumed.
                return true;
            }
        });

        // A name that StringUtil.isValid rejects shows the Com_NoName string instead.
        if (StringUtil.isValid(card.mDisplayName)) {
            holder.mTextViewPrimaryText.setText(card.mDisplayName);
        } else {
            holder.mTextViewPrimaryText.setText(R.string.Com_NoName);
        }
        holder.mTextViewSecondaryText.setText(card.mDisplayCompany);
        holder.mTextViewTertiaryText.setText(card.mDisplayJobTitle);

        Bitmap bitmap = null;
        // Catches OutOfMemoryError from loading the thumbnail, so one large image falls back to
        // the placeholder.
        try {
            bitmap = ImageManager.loadThumbnailForLayout(mContext, card.mID);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // Null from the loader and the caught error both end here with bg_no_card.
        if (bitmap == null) {
            holder.mImageViewProfile.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_no_card));
        } else {
            holder.mImageViewProfile.setImageBitmap(bitmap);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final FrameLayout mContainer;
        public final ImageView mImageViewProfile;
        public final TextView mTextViewPrimaryText;
        public final TextView mTextViewSecondaryText;
        public final TextView mTextViewTertiaryText;

        public ViewHolder(View v) {
            super(v);
            // The casts require these IDs to have these view types in the row layout.
            mContainer = (FrameLayout) v.findViewById(R.id.frameLayout_Container);
            mImageViewProfile = (ImageView) v.findViewById(R.id.imageView_Profile);
            mTextViewPrimaryText = (TextView) v.findViewById(R.id.textView_PrimaryTextLeft);
            mTextViewSecondaryText = (TextView) v.findViewById(R.id.textView_SecondaryText);
            mTextViewTertiaryText = (TextView) v.findViewById(R.id.textView_TertiaryText);
        }
    }
}
