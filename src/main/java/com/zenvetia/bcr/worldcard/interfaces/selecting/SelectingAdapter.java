package com.zenvetia.bcr.worldcard.interfaces.selecting;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.activities.SelectingActivity;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 選取列表: one flat row per card of the list given, each with a check box kept in the host's
 * SelectingActivity.mCheckedList at the same position.
 */
public class SelectingAdapter extends RecyclerView.Adapter<SelectingAdapter.ViewHolder> {

    public static final int TYPE_ENTRY = 0;

    public interface OnItemClickListener {
        void onItemClick(View view, int position, int cardId, int kind);

        boolean onItemLongClick(View view, int position, int cardId, int kind);
    }

    private OnItemClickListener mOnItemClickListener;
    private LinkedList<CardModel> mCards;
    private ArrayList<Boolean> mCheckedList;
    private Context mContext;

    public SelectingAdapter(Context context, LinkedList<CardModel> cards) {
        mContext = context;
        mCards = cards;
        // The host's list is kept when it was restored for the same cards; otherwise nothing is
        // checked yet.
        mCheckedList = ((SelectingActivity) context).mCheckedList;
        if (mCheckedList.size() != cards.size()) {
            mCheckedList.clear();
            for (int i = 0; i < cards.size(); i++) {
                mCheckedList.add(false);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selecting_entry, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        CardModel card = mCards.get(position);
        holder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                mCheckedList.set(position, !mCheckedList.get(position));
                notifyItemChanged(position);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, position, position, TYPE_ENTRY);
                }
            }
        });
        holder.mContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    return mOnItemClickListener.onItemLongClick(v, position, position, TYPE_ENTRY);
                }
                return false;
            }
        });

        holder.mCheckBox.setChecked(mCheckedList.get(position));
        if (StringUtil.isValid(card.mDisplayName)) {
            holder.mTextViewPrimaryText.setText(card.mDisplayName);
        } else {
            holder.mTextViewPrimaryText.setText(R.string.Com_NoName);
        }
        holder.mTextViewSecondaryText.setText(card.mDisplayCompany);
        holder.mTextViewTertiaryText.setText(card.mDisplayJobTitle);

        Bitmap bitmap = null;
        try {
            bitmap = ImageManager.loadThumbnailForLayout(mContext, card.mID);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            holder.mImageViewProfile.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_no_card));
        } else {
            holder.mImageViewProfile.setImageBitmap(bitmap);
        }
    }

    @Override
    public int getItemCount() {
        return mCards.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final FrameLayout mContainer;
        public final CheckBox mCheckBox;
        public final ImageView mImageViewProfile;
        public final TextView mTextViewPrimaryText;
        public final TextView mTextViewSecondaryText;
        public final TextView mTextViewTertiaryText;

        public ViewHolder(View v) {
            super(v);
            mContainer = (FrameLayout) v.findViewById(R.id.frameLayout_Container);
            mCheckBox = (CheckBox) v.findViewById(R.id.checkBox_Selected);
            mImageViewProfile = (ImageView) v.findViewById(R.id.imageView_Profile);
            mTextViewPrimaryText = (TextView) v.findViewById(R.id.textView_PrimaryTextLeft);
            mTextViewSecondaryText = (TextView) v.findViewById(R.id.textView_SecondaryText);
            mTextViewTertiaryText = (TextView) v.findViewById(R.id.textView_TertiaryText);
        }
    }
}
