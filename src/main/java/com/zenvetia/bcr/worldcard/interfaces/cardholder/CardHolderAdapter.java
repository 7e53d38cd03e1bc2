/*
 * Builds and displays the card list as a flat sequence of rows: sortItems turns an already ordered
 * list of CardModel objects into section header rows, card entry rows and one closing end row, and
 * setItems copies that result into mItems, which every other method reads. The RecyclerView then
 * asks getItemViewType for each row's type, onCreateViewHolder inflates the matching layout and
 * onBindViewHolder fills entry and section rows, loading the card thumbnail inline. Clicks on
 * entry rows go to the registered OnItemClickListener with both the adapter position and the row's
 * index among rows of the same type, computed by positionToTypePosition.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.phonetic.JNISDK_PHONETIC;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class CardHolderAdapter extends RecyclerView.Adapter<CardHolderAdapter.ViewHolder> {

    public static final int TYPE_ENTRY = 0;
    public static final int TYPE_SECTION = 1;

    public static final int TYPE_SECTION_END = 2; // for Space, last line, blank, etc

    /** The row types under the names that the Salesforce card fragments use. */
    public static class RowType {
        public static final int LIST_ITEM = TYPE_ENTRY;
        public static final int SECTION_ITEM = TYPE_SECTION;
    }

    public interface OnItemClickListener {
        /**
         * position is the adapter position; typePosition is the zero-based index among rows of the
         * same view type, so for entries it skips header rows.
         */
        void onItemClick(View view, int viewType, int position, int typePosition);

        /**
         * The returned value becomes the result of the row's long-click handler.
         */
        boolean onItemLongClick(View view, int viewType, int position, int typePosition);
    }

    protected OnItemClickListener mOnItemClickListener;
    /**
     * Never reassigned and never null; setItems replaces its contents rather than keeping the
     * caller's list.
     */
    private List<Item> mItems = new ArrayList<>();
    /**
     * Maps a holder to its pending LoadImageTask; a task removes its own entry when it finishes.
     */
    private HashMap<ViewHolder, AsyncTask> mTaskMap = new HashMap<>();
    private Context mContext;

    public CardHolderAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Does not reorder the input: a header row is added whenever a card's section key differs from
     * the previous card's, so the list must already be in the chosen sort order or headers repeat.
     * Returns null for null input; otherwise the result always ends with one EndSectionItem. The
     * CardModel objects are modified in place: empty letters become "#" and a missing created or
     * modified time is copied from the other.
     */
    public List<Item> sortItems(LinkedList<CardModel> items) {
        if (items == null) {
            return null;
        }

        // Locking the list keeps other code that synchronizes on the same list from changing it
        // while it is walked.
        synchronized (items) {
            // Sort fields 0 and 1 group by index letter, 4 and 5 by date; any other value yields
            // only the end row.
            int sortTypeID = AppPreferenceManager.getSortField(mContext);
            int indexerLanguage = CardModelManager.getSortLangFromIndexMode(mContext);
            List<Item> newItems = new ArrayList<>();

            switch (sortTypeID) {
                case 0:
                case 1:

                    // Holds the previous card's section key; since it starts empty, the first card
                    // opens a section whenever its key is non-empty.
                    String indexLetterFull = "";
                    for (CardModel mData : items) {

                        // The value passed on as EntryItem.mIsUnverified ends up true when
                        // StringUtil.isValid rejects mReserved2.
                        boolean isFinished = true;
                        isFinished = StringUtil.isValid(mData.mReserved2);
                        isFinished = !isFinished; // var name is wrong, isUnverified is correct, code should be changed

                        String indexLetterAfterChangedFormat = "";

                        if (mData.mLetter != null && mData.mLetter.length() > 0) {
                            // Only indexer languages 2 and 5 transform the letter; every other
                            // value uses the upper-cased letter.
                            switch (indexerLanguage) {
                                case 1:
                                    indexLetterAfterChangedFormat = mData.mLetter.toUpperCase();
                                    break;
                                case 2:
                                    // The native lookup writes into this 1025-char buffer;
                                    // String.valueOf copies all of it, and trim then drops the
                                    // unused zero chars because trim removes characters up to
                                    // U+0020.
                                    char kDstBuf[] = new char[1024 + 1];
                                    int nRetLang = 0;
                                    // The app data directory, with a trailing separator, is handed
                                    // to the native phonetic library as bytes in the platform
                                    // default charset.
                                    String picDataPathString = mContext.getApplicationInfo().dataDir;
                                    picDataPathString += File.separator;
                                    byte[] dataPathBytes = picDataPathString.getBytes();
                                    String retLastName = "";
                                    char yomikata = mData.mLetter.charAt(0);
                                    // Only a leading hiragana character (U+3041 to U+3093) is
                                    // looked up, and only that one character is passed; a result
                                    // code of 1 means a reading was found.
                                    if (yomikata >= 0x3041 && yomikata <= 0x3093) {
                                        nRetLang = JNISDK_PHONETIC.JPFindVoice(new char[]{mData.mLetter.charAt(0)}, kDstBuf, dataPathBytes, (byte) 0);
                                        if (nRetLang == 1) {
                                            retLastName = String.valueOf(kDstBuf).trim();
                                        }
                                        // With a reading, the section key comes from
                                        // getHiraganaIndex of its first character; without one the
                                        // letter is upper-cased as in the other modes.
                                        if (retLastName != null && retLastName.length() > 0) {
                                            indexLetterAfterChangedFormat += CardModelManager.getHiraganaIndex(retLastName.charAt(0));
                                        } else {
                                            indexLetterAfterChangedFormat = mData.mLetter.toUpperCase();
                                        }
                                    } else {
                                        indexLetterAfterChangedFormat = mData.mLetter.toUpperCase();
                                    }
                                    break;
                                case 3:
                                    indexLetterAfterChangedFormat = mData.mLetter.toUpperCase();
                                    break;
                                case 4:
                                    indexLetterAfterChangedFormat = mData.mLetter.toUpperCase();
                                    break;
                                case 5:
                                    char firstChar = mData.mLetter.charAt(0);
                                    // Characters at or below '0' other than '#' become their
                                    // decimal code: a space gives "32", '!' gives "33" and '0'
                                    // gives "48"; '#' and higher characters are upper-cased.
                                    if (firstChar != '#' && firstChar <= '0') {
                                        indexLetterAfterChangedFormat = String.valueOf((int) firstChar);
                                    } else {
                                        indexLetterAfterChangedFormat = mData.mLetter.toUpperCase();
                                    }
                                    break;
                                case 6:
                                    indexLetterAfterChangedFormat = mData.mLetter.toUpperCase();
                                    break;
                                case 7:
                                    indexLetterAfterChangedFormat = mData.mLetter.toUpperCase();
                                    break;
                                default:
                                    indexLetterAfterChangedFormat = mData.mLetter.toUpperCase();
                                    break;
                            }
                        } else {
                            // A missing letter files the card under "#" and writes that back into
                            // the CardModel.
                            indexLetterAfterChangedFormat = "#";
                            mData.mLetter = indexLetterAfterChangedFormat;
                        }

                        // Consecutive cards with equal keys share one header: letters A, A, B give
                        // Section A, entry, entry, Section B, entry.
                        if (!indexLetterFull.equals(indexLetterAfterChangedFormat)) {
                            newItems.add(new SectionItem(indexLetterAfterChangedFormat));
                        }
                        indexLetterFull = indexLetterAfterChangedFormat;

                        // The entry keeps the section key it was filed under.
                        newItems.add(new EntryItem(mData.mID, mData.mDisplayName, mData.mDisplayCompany, mData.mDisplayJobTitle, indexLetterFull, isFinished));
                    }

                    break;
                case 4:
                case 5:

                    String indexLetterDate = "";
                    String indexLetterAfterChangedFormatDate = "";
                    long currentDateTime = 0;
                    try {
                        // Today's local midnight serves three ways: as a string, as its "yyyy.MM"
                        // month key and as Unix time. If parsing fails, currentDateTime stays 0
                        // and the date branch below is skipped, leaving only the end row.
                        String currentDate = DateTimeUtil.getCurrentDate("yyyy-MM-dd'T00:00:00Z'", TimeZone.getDefault());
                        indexLetterDate = DateTimeUtil.changeDateFormat(currentDate, "yyyy-MM-dd'T00:00:00Z'", "yyyy.MM");
                        currentDateTime = DateTimeUtil.convertStringToUnixTime(currentDate, "yyyy-MM-dd'T'HH:mm:ss'Z'");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if (currentDateTime > 0) {
                        // Sort field 4 groups by creation time, 5 by modification time.
                        boolean isCreatedDateWanted = sortTypeID == 4;

                        String lastSectionString = "";
                        for (CardModel mData : items) {

                            String dateString = "";
                            try {

                                // Each missing timestamp is filled from the other, in the
                                // CardModel itself, so either sort has a value when at least one
                                // exists.
                                if (mData.mCreatedTime == null || mData.mCreatedTime.length() == 0) {
                                    mData.mCreatedTime = mData.mModifiedTime;
                                }

                                if (mData.mModifiedTime == null || mData.mModifiedTime.length() == 0) {
                                    mData.mModifiedTime = mData.mCreatedTime;
                                }

                                // The stored UTC timestamp becomes the local calendar day at
                                // midnight, so cards group by the day as seen in the device time
                                // zone.
                                dateString = DateTimeUtil.changeDateFormat(isCreatedDateWanted ? mData.mCreatedTime : mData.mModifiedTime, "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"), "yyyy-MM-dd'T00:00:00Z'", TimeZone.getDefault());

                                // The "yyyy-MM" prefix becomes the month key "yyyy.MM". On a parse
                                // failure this variable keeps the previous card's key, empty for
                                // the first card, and dateString stays empty.
                                indexLetterAfterChangedFormatDate = dateString.substring(0, 7).replace('-', '.');
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            String displayDate = indexLetterAfterChangedFormatDate;

                            // Only cards from the current month can be split into day sections;
                            // cards from other months get one header per month.
                            if (indexLetterDate.equalsIgnoreCase(indexLetterAfterChangedFormatDate)) {
                                long dataDateTime;
                                try {
                                    // A failed parse sets 0, which makes the difference below
                                    // exceed a week, so the card falls under the month header. The
                                    // threshold 7 * 24 * 60 * 60 * 1000 = 604800000 fits in an int
                                    // and treats these times as milliseconds.
                                    dataDateTime = DateTimeUtil.convertStringToUnixTime(dateString, "yyyy-MM-dd'T'HH:mm:ss'Z'");
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    dataDateTime = 0;
                                }

                                // Cards of the last week are grouped by day
                                if (currentDateTime - dataDateTime < 7 * 24 * 60 * 60 * 1000) {
                                    // The first ten characters give a day key of the form
                                    // "yyyy.MM.dd", used for cards less than seven days before
                                    // today.
                                    displayDate = dateString.substring(0, 10).replace('-', '.');
                                    if (!lastSectionString.equals(displayDate)) {
                                        newItems.add(new SectionItem(displayDate));
                                    }
                                } else {
                                    if (!lastSectionString.equals(displayDate)) {
                                        newItems.add(new SectionItem(displayDate));
                                    }
                                }
                            } else {
                                if (!lastSectionString.equals(displayDate)) {
                                    newItems.add(new SectionItem(displayDate));
                                }
                            }
                            // Tracks the last key actually used, so a switch from day keys to the
                            // month key also opens a new header.
                            lastSectionString = displayDate;

                            // Date-sorted entries are never marked unverified, and their stored
                            // key is the day or month header text.
                            newItems.add(new EntryItem(mData.mID, mData.mDisplayName, mData.mDisplayCompany, mData.mDisplayJobTitle, displayDate, false));
                        }
                    }
                    break;
                default:
                    break;
            }

            // Appended even for an empty input or an unknown sort field, so a non-null input
            // always yields at least one row.
            newItems.add(new CardHolderAdapter.EndSectionItem());

            return newItems;
        }
    }

    public void setItems(List<Item> items) {
        // mItems is never null, so this guard always passes; a null argument just empties the
        // list, and notifyDataSetChanged redraws every row.
        if (mItems != null){
            mItems.clear();

            if (items != null) {
                mItems.addAll(items);
            }

            notifyDataSetChanged();
        }
    }

    public Item getItem(int position) {
        return mItems.get(position);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = null;
        // Types come from getItemViewType, i.e. the row's mViewType, which the three Item
        // subclasses set to one of these values.
        switch (viewType) {
            case TYPE_ENTRY:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_cardholder_entry, parent, false);
                break;
            case TYPE_SECTION:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_cardholder_section, parent, false);
                break;
            case TYPE_SECTION_END:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_cardholder_section_end, parent, false);
                break;
        }

        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // - get element from your data set at this position
        // - replace the contents of the view with that element

        final int typePosition = positionToTypePosition(position);
        int viewType = mItems.get(position).mViewType;
        switch (viewType) {
            case TYPE_ENTRY:

                // The click handlers reuse position and typePosition from this bind; the item's
                // view type is read again from mItems at click time.
                holder.mContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(v, mItems.get(position).mViewType, position, typePosition);
                        }
                    }
                });

                holder.mContainer.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (mOnItemClickListener != null) {
                            return mOnItemClickListener.onItemLongClick(v, mItems.get(position).mViewType, position, typePosition);
                        }
                        // Without a listener the long click is still reported as handled.
                        return true;
                    }
                });

                // Highlight the selected card
                if (MainActivity.mIsCardViewerLayoutExist &&(((EntryItem) mItems.get(position)).mCardID).equals(MainActivity.mSelectedGroupCardID)) {
                    // Highlighted only while MainActivity reports the card viewer layout and its
                    // selected card ID equals this row's card ID; otherwise the background is
                    // reset to white, because holders are reused.
                    holder.mContainer.setBackgroundColor(mContext.getResources().getColor(R.color.background_ListView_Item_Selected));
                } else {
                    holder.mContainer.setBackgroundColor(mContext.getResources().getColor(com.zenvetia.tipsmanager.R.color.white));
                }

                String name = ((EntryItem) mItems.get(position)).mPrimaryText;
                // Names rejected by StringUtil.isValid show the Com_NoName string instead.
                if (StringUtil.isValid(name)) {
                    holder.mTextViewPrimaryText.setText(name);
                } else {
                    holder.mTextViewPrimaryText.setText(R.string.Com_NoName);
                }

                holder.mTextViewSecondaryText.setText(((EntryItem) mItems.get(position)).mSecondaryText);
                holder.mTextViewTertiaryText.setText(((EntryItem) mItems.get(position)).mTertiaryText);

                // Clear the bold to stream lining the list
                holder.mTextViewPrimaryText.setTypeface(null, Typeface.NORMAL);
                holder.mTextViewPrimaryText.getPaint().setFakeBoldText(false);
                holder.mTextViewSecondaryText.setTypeface(null, Typeface.NORMAL);
                holder.mTextViewSecondaryText.getPaint().setFakeBoldText(false);
                holder.mTextViewTertiaryText.setTypeface(null, Typeface.NORMAL);
                holder.mTextViewTertiaryText.getPaint().setFakeBoldText(false);

                // The marker and indexer margin are hidden first and shown again only for
                // unverified rows, so a reused holder does not keep them from its previous row.
                holder.mImageViewUnverified.setVisibility(View.GONE);
                holder.mViewMarginForIndexer.setVisibility(View.GONE);
                if (((EntryItem) mItems.get(position)).mIsUnverified) {

                    // Italicize the text of unverified cards
                    holder.mTextViewPrimaryText.getPaint().setTextSkewX(-0.25f);
                    holder.mTextViewSecondaryText.getPaint().setTextSkewX(-0.25f);
                    holder.mTextViewTertiaryText.getPaint().setTextSkewX(-0.25f);

                    holder.mImageViewUnverified.setVisibility(View.VISIBLE);
                    holder.mViewMarginForIndexer.setVisibility(View.VISIBLE);
                }

                // Load and show the bitmap of card
                Bitmap bitmap = loadBitmap(position);
                // The thumbnail is loaded synchronously on the binding thread; a null result,
                // including after an OutOfMemoryError, shows the bg_no_card placeholder.
                if(bitmap == null){
                    holder.mImageViewProfile.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_no_card));
                }
                else {
                    holder.mImageViewProfile.setImageBitmap(bitmap);
                }

                break;
            case TYPE_SECTION:
                // Section rows only set their header text; end rows need no binding.
                holder.mTextViewText.setText(((SectionItem) mItems.get(position)).mText);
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

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);

        // A field is null when the inflated layout has no view with that ID, hence the checks;
        // clearing the images drops the bitmap references a holder keeps while waiting for reuse.
        if (holder.mImageViewProfile != null) {
            holder.mImageViewProfile.setImageDrawable(null);
            holder.mImageViewProfile.setImageBitmap(null);
        }

        if (holder.mImageViewUnverified != null) {
            holder.mImageViewUnverified.setImageDrawable(null);
            holder.mImageViewUnverified.setImageBitmap(null);
        }
    }

    /**
     * Counts rows of the same type from 0 through position and subtracts one, in time proportional
     * to position. For rows Section, Entry, Entry, Section, Entry, position 4 gives 2 and position
     * 3 gives 1.
     */
    public int positionToTypePosition(int position)
    {
        int viewType = mItems.get(position).mViewType;

        int index = -1;
        for (int i = 0; i <= position; i++) {
            if (viewType == mItems.get(i).mViewType) {
                index++;
            }
        }

        return index;
    }

    /**
     * Valid only for entry positions, since the item is cast to EntryItem; an OutOfMemoryError
     * while loading is caught and reported as a null bitmap.
     */
    private Bitmap loadBitmap(final int position) {
        Bitmap bitmap = null;
        try {
            // Load the thumbnail of the picture
            bitmap = ImageManager.loadThumbnailForLayout(mContext, ((EntryItem) mItems.get(position)).mCardID);
        }
        catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * One holder type serves all three layouts; each field is null when the inflated layout
         * has no view with that ID.
         */
        public final FrameLayout mContainer;
        public final TextView mTextViewText;
        public final ImageView mImageViewProfile;
        public final TextView mTextViewPrimaryText;
        public final TextView mTextViewSecondaryText;
        public final TextView mTextViewTertiaryText;
        public final ImageView mImageViewUnverified;
        public final View mViewMarginForIndexer;

        public ViewHolder(View v) {
            super(v);
            mContainer = (FrameLayout) v.findViewById(R.id.frameLayout_Container);
            mTextViewText = (TextView) v.findViewById(R.id.textView_Text);
            mImageViewProfile = (ImageView) v.findViewById(R.id.imageView_Profile);
            mTextViewPrimaryText = (TextView) v.findViewById(R.id.textView_PrimaryTextLeft);
            mTextViewSecondaryText = (TextView) v.findViewById(R.id.textView_SecondaryText);
            mTextViewTertiaryText = (TextView) v.findViewById(R.id.textView_TertiaryText);
            mImageViewUnverified = (ImageView) v.findViewById(R.id.imageView_Unverified);
            mViewMarginForIndexer = (View) v.findViewById(R.id.view_MarginForIndexer);
        }
    }

    public static class Item {
        public int mViewType;
    }

    public static class EntryItem extends Item {
        public String mCardID;
        public String mPrimaryText;
        public String mSecondaryText;
        public String mTertiaryText;
        public String mLetter;
        public boolean mIsUnverified;

        /**
         * The isFinished argument is stored as mIsUnverified, so callers pass true for unverified
         * cards.
         */
        public EntryItem(String cardID, String primaryText, String secondaryText, String tertiaryText, String letter, boolean isFinished) {
            mViewType = CardHolderAdapter.TYPE_ENTRY;
            this.mCardID = cardID;
            this.mPrimaryText = primaryText;
            this.mSecondaryText = secondaryText;
            this.mTertiaryText = tertiaryText;
            this.mLetter = letter;
            this.mIsUnverified = isFinished;
        }
    }

    public static class SectionItem extends Item {
        public String mText;

        public SectionItem(String text) {
            mViewType = CardHolderAdapter.TYPE_SECTION;
            this.mText = text;
        }
    }

    public static class EndSectionItem extends Item {
        public EndSectionItem() {
            mViewType = CardHolderAdapter.TYPE_SECTION_END;
        }
    }

    /**
     * Loads a row's thumbnail off the main thread through loadBitmap, then on the main thread sets
     * it on the holder's image view and removes its own mTaskMap entry.
     */
    class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {

        private ViewHolder mViewHolder = null;
        private int mPosition = 0;
        private int mWidth = 0;
        private int mHeight = 0;

        public LoadImageTask(ViewHolder viewHolder, int position) {
            this.mViewHolder = viewHolder;
            this.mPosition = position;
            this.mWidth = mViewHolder.mImageViewProfile.getLayoutParams().width;
            this.mHeight = mViewHolder.mImageViewProfile.getLayoutParams().height;
        }

        @Override
        protected Bitmap doInBackground(Void... arg0) {
            return loadBitmap(mPosition);
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            // A null bitmap leaves the current image in place, but the map entry is still removed.
            if (result != null) {
                mViewHolder.mImageViewProfile.setImageBitmap(result);
            }

            // Remove the task from the task map of list view.
            mTaskMap.remove(mViewHolder);
        }
    }
}
