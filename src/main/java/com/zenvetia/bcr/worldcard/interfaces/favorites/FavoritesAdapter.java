/*
 * Shows a person's favorite cards in a RecyclerView as entry rows closed by a section-end row, and
 * runs each card's preferred contact action from the row's action button. Callers turn card models
 * into items with sortItems and pass them to setItems; the binding code then reads these items by
 * position to fill rows and wire listeners. Tapping the action button reloads the card from the
 * Card store and starts a phone, SMS, e-mail or map intent. Long-pressing it opens a PopupSheet
 * that saves a new preferred action and asks MainActivity to reload. The open sheet's card ID is
 * kept in mCardID and checked on every bind, so the sheet is closed once that card can no longer
 * be found.
 */
package com.zenvetia.bcr.worldcard.interfaces.favorites;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.interfaces.normals.sheets.PopupSheet;
import com.zenvetia.bcr.worldcard.managers.ActionManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Single adapter for three row kinds; every Item in mItems carries one of the TYPE_ constants, and
 * that value picks both the layout and the binding branch.
 */
public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.ViewHolder> {

    private static final String TAG = "CardHolderAdapter";

    /**
     * Returned by getItemViewType and switched on in onCreateViewHolder and onBindViewHolder, so
     * each value must match one of the three Item subclasses.
     */
    public static final int TYPE_ENTRY = 0;
    public static final int TYPE_SECTION = 1;
    public static final int TYPE_SECTION_END = 2;

    // The words of the preferred actions 1 to 4 (phone, SMS, e-mail, map), the sheet's choices in order
    private static final int[] ACTION_WORDS = {R.string.Com_FieldType_Phone, R.string.Label_SMS,
            R.string.Com_FieldType_Email, R.string.Label_Map};

    /**
     * Listener interface declaration
     */
    public interface OnItemClickListener {
        /**
         * typePosition is the row's index counted only among rows of the same view type, as
         * computed by positionToTypePosition; for example the first entry row gets 0 even when
         * other row types precede it.
         */
        void onItemClick(View view, int viewType, int position, int typePosition);
        boolean onItemLongClick(View view, int viewType, int position, int typePosition);
    }

    /**
     * ViewHolder class declaration
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * One holder class serves all three layouts, so a field is null whenever the inflated
         * layout has no view with that ID; only the fields of the row's own type may be used.
         */
        public final FrameLayout mContainer;
        public final TextView mTextViewText;
        public final ImageView mImageViewProfile;
        public final TextView mTextViewPrimaryText;
        public final TextView mTextViewSecondaryText;
        public final TextView mTextViewTertiaryText;
        public final ImageView mImageViewActionIcon;
        public final FrameLayout mImageViewActionButton;
        public final TextView mTextViewActionWord;
        public final ImageView mImageViewUnverified;

        public ViewHolder(View view) {
            super(view);
            mContainer = (FrameLayout) view.findViewById(R.id.frameLayout_Container);
            mTextViewText = (TextView) view.findViewById(R.id.textView_Text);
            mImageViewProfile = (ImageView) view.findViewById(R.id.imageView_Profile);
            mTextViewPrimaryText = (TextView) view.findViewById(R.id.textView_PrimaryTextLeft);
            mTextViewSecondaryText = (TextView) view.findViewById(R.id.textView_SecondaryText);
            mTextViewTertiaryText = (TextView) view.findViewById(R.id.textView_TertiaryText);
            mImageViewActionIcon = (ImageView) view.findViewById(R.id.imageView_ActionIcon);
            mImageViewActionButton = (FrameLayout) view.findViewById(R.id.frameLayout_ActionButton);
            mTextViewActionWord = (TextView) view.findViewById(R.id.textView_ActionWord);
            mImageViewUnverified = (ImageView) view.findViewById(R.id.imageView_Unverified);
        }
    }

    /**
     * Item class declaration
     */
    public static class Item {
        /**
         * Set by each subclass constructor and never changed afterwards, so getItemViewType can
         * return it directly.
         */
        public int mViewType;
    }

    /**
     * EntryItem class declaration
     */
    public static class EntryItem extends Item {
        public String mCardID;
        public String mPrimaryText;
        public String mSecondaryText;
        public String mTertiaryText;
        /**
         * 0 makes the action button do nothing; 1 to 4 select phone, SMS, e-mail or map and also
         * index ACTION_WORDS at mPrefAction - 1.
         */
        public int mPrefAction;
        /**
         * True when the source card's mReserved2 is null or empty (see sortItems); it turns on the
         * skewed text and the unverified icon.
         */
        public boolean mIsUnverified;

        public EntryItem(String cardID, String primaryText, String secondaryText, String tertiaryText, int prefAction, boolean isUnverified) {
            mViewType = TYPE_ENTRY;
            mCardID = cardID;
            mPrimaryText = primaryText;
            mSecondaryText = secondaryText;
            mTertiaryText = tertiaryText;
            mPrefAction = prefAction;
            mIsUnverified = isUnverified;
        }
    }

    /**
     * SectionItem class declaration
     */
    public static class SectionItem extends Item {
        /**
         * Shown in the section row's textView_Text.
         */
        public String mText;

        public SectionItem(String text) {
            mViewType = TYPE_SECTION;
            mText = text;
        }
    }

    /**
     * EndSectionItem class declaration
     */
    public static class EndSectionItem extends Item {

        /**
         * Carries no data; it only produces the closing row that sortItems appends after the
         * entries.
         */
        public EndSectionItem() {
            mViewType = TYPE_SECTION_END;
        }
    }

    /**
     * Loads a row's thumbnail off the main thread: doInBackground calls loadBitmap, and
     * onPostExecute runs on the main thread, where it may touch views.
     */
    class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
        private ViewHolder mViewHolder = null;
        private int mPosition = 0;
        private int mWidth = 0;
        private int mHeight = 0;

        /**
         * The profile view's layout width and height are read here, on the thread that constructs
         * the task.
         */
        public LoadImageTask(ViewHolder viewHolder, int position) {
            this.mViewHolder = viewHolder;
            this.mPosition = position;
            this.mWidth = mViewHolder.mImageViewProfile.getLayoutParams().width;
            this.mHeight = mViewHolder.mImageViewProfile.getLayoutParams().height;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = loadBitmap(this.mPosition);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result from loadBitmap (no thumbnail or out of memory) leaves the view's
            // current image in place.
            if (result != null) this.mViewHolder.mImageViewProfile.setImageBitmap(result);

            // mTaskMap is keyed by holder, so this drops the entry for the holder the task was
            // bound to.
            mTaskMap.remove(this.mViewHolder);
        }
    }


    /**
     * Owned by the adapter and never replaced; setItems copies into it, so later changes to the
     * caller's list do not reach the adapter.
     */
    private List<Item> mItems = new ArrayList<Item>();
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    /**
     * The sheet opened by the latest long press on an action button; the bind-time checks below
     * dismiss it when its card disappears.
     */
    private PopupSheet mPopupSheet = null;
    /**
     * Card of the open sheet; it is set to "" once that card is gone, and the bind checks treat
     * null and empty alike as "no sheet card".
     */
    private String mCardID;

    /**
     * Tracks running image tasks per holder; LoadImageTask removes its own entry when it finishes.
     */
    private HashMap<ViewHolder, AsyncTask> mTaskMap = new HashMap<ViewHolder, AsyncTask>();

    /**
     * Replaces the contents and refreshes every row. A null argument leaves an empty list, since
     * the list is cleared before the null check on items.
     */
    public void setItems(List<Item> items) {
        if (mItems != null) {
            mItems.clear();

            if(items != null){
                mItems.addAll(items);
            }

            notifyDataSetChanged();
        }
    }



    /**
     * Converts cards to entry items in the list's own order (it does not reorder them) and appends
     * one EndSectionItem, so an empty list gives a single end row and a null list gives null. For
     * example, two cards give [Entry, Entry, EndSection].
     */
    public List<Item> sortItems(LinkedList<CardModel> lListCardInfo){
        if (lListCardInfo == null) return null;

        List<Item> entryList = new ArrayList<Item>();
        for (CardModel cardModel : lListCardInfo) {
            // A card counts as verified only when mReserved2 holds at least one character.
            boolean isUnverified = true;
            if (cardModel.mReserved2 != null && !cardModel.mReserved2.isEmpty()) {
                isUnverified = false;
            }
            entryList.add(new FavoritesAdapter.EntryItem(cardModel.mID, cardModel.mDisplayName, cardModel.mDisplayCompany, cardModel.mDisplayJobTitle, cardModel.mPrefAction, isUnverified));
        }
        entryList.add(new FavoritesAdapter.EndSectionItem());
        return entryList;
    }

    public FavoritesAdapter(Context context){
        mContext = context;
    }

    /**
     * A null card list passes null from sortItems into setItems, which leaves the adapter empty.
     */
    public FavoritesAdapter(Context context, LinkedList<CardModel> lListCardInfo)
    {
        mContext = context;
        setItems(sortItems(lListCardInfo));
    }

    /**
     * No bounds check; a position outside 0 to getItemCount() - 1 throws from the list.
     */
    public Item getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public FavoritesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        // Each view type inflates its own layout with attachToRoot false, because RecyclerView
        // attaches the row view itself.
        switch(viewType)
        {
            case TYPE_ENTRY  :
                view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cardholder_entry, parent, false);
                break;
            case TYPE_SECTION  :
                view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cardholder_section, parent, false);
                break;
            case TYPE_SECTION_END  :
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_cardholder_section_end, parent, false);
                break;
            default:
                break;
        }

        FavoritesAdapter.ViewHolder vh = new FavoritesAdapter.ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final FavoritesAdapter.ViewHolder holder, final int position) {
        // Listeners are set again on every bind because holders are reused; the latest bind's
        // listener replaces the earlier one.
        holder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, getItem(position).mViewType, position, positionToTypePosition(position));
                }
            }
        });

        holder.mContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemClickListener != null) {
                    // Returning false when there is no listener, or the listener declines, leaves
                    // the long press unconsumed.
                    if (mOnItemClickListener.onItemLongClick(v, getItem(position).mViewType, position, positionToTypePosition(position))) {
                        return true;
                    }
                }
                return false;
            }
        });

        switch(this.getItem(position).mViewType)
        {
            // Each entry branch sets every view it uses, because a reused holder still shows the
            // previous row's state.
            case TYPE_ENTRY :
                // Change background color
                if (MainActivity.mIsCardViewerLayoutExist && ((EntryItem) getItem(position)).mCardID.equals(MainActivity.mSelectedUnuploadedGroupCardID))
                {
                    // The row is highlighted only while the card viewer layout exists and this
                    // row's card is the one MainActivity has selected; otherwise it is painted
                    // white.
                    holder.mContainer.setBackgroundColor(mContext.getResources().getColor(R.color.background_ListView_Item_Selected));
                }else{
                    holder.mContainer.setBackgroundColor(mContext.getResources().getColor(com.zenvetia.tipsmanager.R.color.white));
                }

                String primaryText = ((EntryItem) getItem(position)).mPrimaryText; // The name
                // An invalid name falls back to the Com_NoName string, so the row never shows a
                // blank name.
                if (StringUtil.isValid(primaryText))
                {
                    holder.mTextViewPrimaryText.setText(primaryText);
                }
                else
                {
                    holder.mTextViewPrimaryText.setText(R.string.Com_NoName);
                }
                holder.mTextViewSecondaryText.setText(((EntryItem) getItem(position)).mSecondaryText);
                holder.mTextViewTertiaryText.setText(((EntryItem) getItem(position)).mTertiaryText);

                // If the card is not verified, show the unverified icon and skew the texts.
                holder.mTextViewPrimaryText.setTypeface(null, Typeface.NORMAL);
                holder.mTextViewPrimaryText.getPaint().setFakeBoldText(false);
                holder.mTextViewSecondaryText.setTypeface(null, Typeface.NORMAL);
                holder.mTextViewSecondaryText.getPaint().setFakeBoldText(false);
                holder.mTextViewTertiaryText.setTypeface(null, Typeface.NORMAL);
                holder.mTextViewTertiaryText.getPaint().setFakeBoldText(false);
                // The icon is hidden first and shown again only for unverified cards, so a reused
                // holder does not keep the previous row's icon.
                holder.mImageViewUnverified.setVisibility(View.GONE);
                if (((EntryItem) getItem(position)).mIsUnverified)
                {
                    holder.mTextViewPrimaryText.getPaint().setTextSkewX(-0.25f); // Negative for right italic
                    holder.mTextViewSecondaryText.getPaint().setTextSkewX(-0.25f); // Negative for right italic
                    holder.mTextViewTertiaryText.getPaint().setTextSkewX(-0.25f); // Negative for right italic
                    holder.mImageViewUnverified.setVisibility(View.VISIBLE);
                }

                // The thumbnail is read synchronously during bind; when it is null (none stored or
                // out of memory) the bg_no_card drawable is shown instead.
                Bitmap taskBitmap = loadBitmap(position);
                if (taskBitmap == null) {
                    holder.mImageViewProfile.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_no_card));
                } else {
                    holder.mImageViewProfile.setImageBitmap(taskBitmap);
                }

                holder.mImageViewActionIcon.setImageResource(CardModelManager.getActionResourceID(((EntryItem)getItem(position)).mPrefAction));
                // Worked example: mPrefAction 3 gives index 2, which is Com_FieldType_Email, and
                // the icon comes from getActionResourceID(3).
                holder.mTextViewActionWord.setText(ACTION_WORDS[((EntryItem) getItem(position)).mPrefAction - 1]);

                // Always set on the imageViewActionButton no matter the action is NOTHING to implement the functionality of the popup sheet
                holder.mImageViewActionButton.setVisibility(View.VISIBLE);

                // Only the first row's button gets this fixed resource ID, so it can be found by
                // that ID.
                if (position == 0) holder.mImageViewActionButton.setId(R.id.tips_favoritesholder_action_button);

                holder.mImageViewActionButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The preference is read from mItems when the button is tapped, not when
                        // the row was bound.
                        final int pref = ((EntryItem) mItems.get(position)).mPrefAction;

                        switch (pref)
                        {
                            case 0:
                                // DO NOTHING
                                break;

                            default:
                                CardModel theCardModel = null;
                                // State 1: activated card
                                if (Card.queryCardExist(((EntryItem) mItems.get(position)).mCardID, 1))
                                {
                                    theCardModel = Card.queryCompletedCard(mContext, ((EntryItem) mItems.get(position)).mCardID);
                                }
                                else
                                {
                                    // Toast message that the card is deleted...
                                    Toast.makeText(mContext, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                                    break;
                                }
                                // A card that exists but returns no completed model makes the tap
                                // do nothing.
                                if (theCardModel == null) break;
                                switch (pref)
                                {
                                    case 1: // Phone
                                        if (theCardModel != null
                                                && theCardModel.mNormalizedFields.get(1).size() > 0)
                                        {
                                            Card.updateLastAction(((EntryItem) mItems.get(position)).mCardID, pref);
                                            // Only the first normalized phone field is dialed; the
                                            // last action is recorded before the intent starts.
                                            ActionManager.doActionIntentPhone(mContext, theCardModel.mNormalizedFields.get(1).get(0).mValue);
                                        }
                                        else
                                        {
                                            Toast.makeText(mContext, R.string.Tip_NoPhone, Toast.LENGTH_LONG).show();
                                            break;
                                        }
                                        break;

                                    case 2: // SMS
                                        if (theCardModel != null
                                                && theCardModel.mNormalizedFields.get(1).size() > 0)
                                        {

                                            // The SMS branch needs a phone field before it runs
                                            // this priority query; if the query yields nothing
                                            // valid, the no-phone tip is shown.
                                            String smsAction = Card.queryActionFieldValuesByPriority(mContext, ((EntryItem) mItems.get(position)).mCardID,
                                                    2, 601, 602, 603, 604, 605);

                                            if (StringUtil.isValid(smsAction))
                                            {
                                                Card.updateLastAction(((EntryItem) mItems.get(position)).mCardID, pref);
                                                ActionManager.doActionIntentSMS(mContext, smsAction);
                                            }
                                            else
                                            {
                                                Toast.makeText(mContext, R.string.Tip_NoPhone, Toast.LENGTH_LONG).show();
                                                break;
                                            }
                                        }
                                        else
                                        {
                                            Toast.makeText(mContext, R.string.Tip_NoPhone, Toast.LENGTH_LONG).show();
                                            break;
                                        }
                                        break;

                                    case 3: // E-mail
                                        if (theCardModel != null
                                                && theCardModel.mNormalizedFields.get(2).size() > 0)
                                        {
                                            Card.updateLastAction(((EntryItem) mItems.get(position)).mCardID, pref);
                                            ActionManager.doActionIntentEmail(mContext, theCardModel.mNormalizedFields.get(2).get(0).mValue);
                                        }
                                        else
                                        {
                                            Toast.makeText(mContext, R.string.Tip_NoEmail, Toast.LENGTH_LONG).show();
                                            break;
                                        }
                                        break;

                                    case 4: // Map
                                        if (theCardModel != null
                                                && theCardModel.mNormalizedFields.get(4).size() > 0)
                                        {
                                            Card.updateLastAction(((EntryItem) mItems.get(position)).mCardID, pref);
                                            // The first address field's data is turned into a
                                            // searchable address before the map intent is started.
                                            ActionManager.doActionIntentAddress(mContext, CardModelManager.getMapSearchableAddress(theCardModel.mNormalizedFields.get(4).get(0).mData));
                                        }
                                        else
                                        {
                                            Toast.makeText(mContext, R.string.Tip_NoAddress, Toast.LENGTH_LONG).show();
                                            break;
                                        }
                                    default:
                                        break;
                                }
                                break;
                        }
                    }
                });

                holder.mImageViewActionButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View button)
                    {
                        // Remembered so the popup's handler and the bind-time checks know which
                        // card the sheet belongs to.
                        mCardID = ((EntryItem) mItems.get(position)).mCardID;
                        // The sheet lists actions 1 to 4 with the same icons and ACTION_WORDS as
                        // the rows, so choice index i stands for preferred action i + 1.
                        mPopupSheet = new PopupSheet(mContext, FavoritesFragment.mLayoutInflater,
                                new int[]{CardModelManager.getActionResourceID(1), CardModelManager.getActionResourceID(2),
                                        CardModelManager.getActionResourceID(3), CardModelManager.getActionResourceID(4)}, ACTION_WORDS, new AdapterView.OnItemClickListener()
                        {
                            // The position parameter here is the sheet's choice index, not the
                            // adapter position of the row.
                            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
                            {
                                if (Card.queryCardExist(mCardID, 1))
                                {
                                    // Worked example: picking the third choice (index 2) saves
                                    // preferred action 3, e-mail.
                                    switch (position)
                                    {
                                        case 0:
                                            Card.updateFavoritePref(mCardID, 1);

                                            break;
                                        case 1:
                                            Card.updateFavoritePref(mCardID, 2);
                                            break;
                                        case 2:
                                            Card.updateFavoritePref(mCardID, 3);
                                            break;
                                        case 3:
                                            Card.updateFavoritePref(mCardID, 4);
                                            break;
                                        default:
                                            break;
                                    }

                                    // The flag is set before calling reloadCardHolders so that
                                    // another pick made before the reload finishes does not start
                                    // a second reload. mContext must be a MainActivity for the
                                    // cast.
                                    if (!MainActivity.mIsReloading)
                                    {
                                        MainActivity.mIsReloading = true;
                                        ((MainActivity) mContext).reloadCardHolders(true, false, true, false);
                                    }
                                }
                                else
                                {
                                    // Toast message that the card is deleted...
                                    Toast.makeText(mContext, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                                }
                                // The sheet is closed whether the card was updated or had been
                                // deleted.
                                if (mPopupSheet != null && mPopupSheet.isShowing())
                                {
                                    mPopupSheet.dismiss();
                                }
                            }
                        });

                        mPopupSheet.show(button);

                        // Returning true consumes the long press, so the button's click
                        // handler does not run when the press is released.
                        return true;
                    }
                });
                break;
            case TYPE_SECTION :
                holder.mTextViewText.setText(((SectionItem) getItem(position)).mText);
                break;
            case TYPE_SECTION_END :
                break;
            default:
                break;
        }

        // Dismiss the popup sheet when its card no longer exists in state 1
        if (mCardID != null && mCardID.length() > 0)
        {
            // The check runs on every bind of any row, so removing the card and refreshing the
            // list closes a sheet left open for it.
            if (!Card.queryCardExist(mCardID, 1))
            {
                mCardID = "";
                if (mPopupSheet != null)
                {
                    mPopupSheet.dismiss();
                }
            }
        }

        // Dismiss the popup sheet when its card no longer exists in state 2
        if (mCardID != null && mCardID.length() > 0)
        {
            // This runs only while mCardID is still set, so the sheet stays open only when the
            // card is found with both state 1 and state 2.
            if (!Card.queryCardExist(mCardID, 2))
            {
                mCardID = "";
                if (mPopupSheet != null)
                {
                    mPopupSheet.dismiss();
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the stored type, which must be one of the three TYPE_ values that
        // onCreateViewHolder inflates.
        return mItems.get(position).mViewType;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onViewRecycled(FavoritesAdapter.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clearing the images drops this holder's bitmap references when it leaves the screen; the
        // null checks cover layouts without these views.
        if (holder.mImageViewProfile != null)
        {
            holder.mImageViewProfile.setImageDrawable(null);
            holder.mImageViewProfile.setImageBitmap(null);
        }
        if (holder.mImageViewUnverified != null)
        {
            holder.mImageViewUnverified.setImageDrawable(null);
            holder.mImageViewUnverified.setImageBitmap(null);
        }
    }

    public int positionToTypePosition(int position)
    {
        // Counts the items of the same type from index 0 through position and subtracts one.
        // Example: for [Entry, Entry, EndSection], position 1 gives 1 and position 2 gives 0. The
        // cost grows linearly with position.
        int tmpViewType = mItems.get(position).mViewType;
        int typePosition = -1;
        for (int i = 0; i <= position; i++)
        {
            if (tmpViewType == mItems.get(i).mViewType)
            {
                typePosition++;
            }
        }
        return typePosition;
    }

    private Bitmap loadBitmap(int position)
    {
        Bitmap bitmap = null;

        try
        {
            // The item at position must be an EntryItem, or the cast throws ClassCastException.
            bitmap = ImageManager.loadThumbnailForLayout(mContext, ((EntryItem)mItems.get(position)).mCardID);
        }
        catch (OutOfMemoryError oome)
        {
            // Running out of memory while decoding is caught here and gives null, so the caller
            // falls back to the placeholder image.
            oome.printStackTrace();
        }

        return bitmap;
    }

    /**
     * A null listener turns off the row click callbacks, since both click handlers check it before
     * calling.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
