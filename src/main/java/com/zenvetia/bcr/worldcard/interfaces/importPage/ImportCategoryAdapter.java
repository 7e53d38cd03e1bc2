/*
 * Lists group names as selectable rows for choosing an import category, with one row marked as
 * checked by its position. putItems refreshes each GroupModel's display name through GroupManager
 * and stores it as an entry row. The bind step draws the check state and text and forwards clicks
 * with both the position and the per-type index. Unlike ImportAdapter.putItems, it does not notify
 * the RecyclerView, so callers refreshing a list already on screen have to notify it themselves.
 */
package com.zenvetia.bcr.worldcard.interfaces.importPage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.salesforce.R;

import java.util.ArrayList;
import java.util.List;

/**
 * putItems only ever adds entry rows, so every position equals its type position. The section
 * layout and SectionItem are reached only if section items are added to mItems.
 */
public class ImportCategoryAdapter extends RecyclerView.Adapter<ImportCategoryAdapter.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(View view, int viewType, int position, int typePosition);

        boolean onItemLongClick(View view, int viewType, int position, int typePosition);
    }

//=============================================================================
// Inner Class
//=============================================================================

    public static class Item {
        public int mViewType;
    }

    public static class EntryItem extends Item {
        public String mText;

        public EntryItem(String text) {
            mViewType = VIEW_TYPE_ENTRY;
            mText = text;
        }
    }

    public static class SectionItem extends Item {
        public String mText;

        public SectionItem(String text) {
            mViewType = VIEW_TYPE_SECTION;
            mText = text;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final FrameLayout mContainer;
        public final CheckBox mCheckBox;
        public final TextView mTextViewContent;
        public final TextView mTextViewTitle;

        public ViewHolder(View view) {
            super(view);
            mContainer = (FrameLayout) view.findViewById(R.id.frameLayout_Container);
            mCheckBox = (CheckBox) view.findViewById(R.id.checkBox);
            mTextViewContent = (TextView) view.findViewById(R.id.textView_Content);
            mTextViewTitle = (TextView) view.findViewById(R.id.textView_Title);
        }
    }

//=============================================================================
// Variables
//=============================================================================

    private static final String TAG = ImportCategoryAdapter.class.getSimpleName();
    private List<Item> mItems = new ArrayList<Item>();
    private OnItemClickListener mOnItemClickListener;
    /**
     * Adapter position of the checked row, compared directly with position in onBindViewHolder. A
     * value outside the row range, such as -1, checks no row.
     */
    private int mIndexOfCategory;

    public static final int VIEW_TYPE_ENTRY = 0;
    public static final int VIEW_TYPE_SECTION = 1;

    //=============================================================================
// Method - public / override
//=============================================================================

    public ImportCategoryAdapter(Context context, ArrayList<GroupModel> groups, int indexOfCategory) {
        putItems(context, groups, indexOfCategory);
    }

    /**
     * A null or empty group list leaves no rows. updateGroupName runs on each group before its
     * mNameExt is read, so the row text reflects that refresh.
     */
    public void putItems(Context context, ArrayList<GroupModel> groups, int indexOfCategory) {
        mIndexOfCategory = indexOfCategory;
        mItems.clear();
        if (groups != null && groups.size() > 0) {
            for (GroupModel group : groups) {
                GroupManager.updateGroupName(context, group);
                mItems.add(new EntryItem(group.mNameExt));
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = null;
        switch (viewType) {
            case VIEW_TYPE_ENTRY:
                itemView = LayoutInflater
                        .from(viewGroup.getContext())
                        .inflate(R.layout.item_importcategory_entry, viewGroup, false);
                break;
            case VIEW_TYPE_SECTION:
                itemView = LayoutInflater
                        .from(viewGroup.getContext())
                        .inflate(R.layout.item_importcategory_section, viewGroup, false);
                break;
        }
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Listeners capture the bound position, so they stay aligned only while mItems is
        // unchanged since the last bind.
        holder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, mItems.get(position).mViewType, position, positionToTypePosition(position));
                }
            }
        });

        holder.mContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (mOnItemClickListener != null) {
                    return mOnItemClickListener.onItemLongClick(view, mItems.get(position).mViewType, position, positionToTypePosition(position));
                }
                return false;
            }
        });

        switch (mItems.get(position).mViewType) {
            case VIEW_TYPE_ENTRY:
                // The check state depends only on position and is set on every bind, so a recycled
                // holder's box is always reset here.
                holder.mCheckBox.setChecked(position == mIndexOfCategory);
                holder.mTextViewContent.setText(((EntryItem) mItems.get(position)).mText);
                break;
            case VIEW_TYPE_SECTION:
                holder.mTextViewTitle.setText(((SectionItem) mItems.get(position)).mText);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).mViewType;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Uses the same scan as in ImportAdapter: the index among same-type rows up to position. With
     * only entry rows present, position 3 returns 3.
     */
    public int positionToTypePosition(int position) {
        int viewType = mItems.get(position).mViewType;
        int index = -1;
        for (int i = 0; i <= position; ++i) {
            if (viewType == mItems.get(i).mViewType) {
                index++;
            }
        }
        return index;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

}
