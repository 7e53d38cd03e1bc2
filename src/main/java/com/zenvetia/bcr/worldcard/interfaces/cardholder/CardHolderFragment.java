package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.activities.SearchContactsActivity;
import com.zenvetia.bcr.worldcard.defs.UIDefs;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.refreshlayout.BGARefreshLayout;
import com.zenvetia.bcr.worldcard.interfaces.main.floatingactionbutton.FloatingActionButton;
import com.zenvetia.bcr.worldcard.interfaces.main.floatingactionbutton.FloatingActionMenu;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.camera.Camera;
import com.zenvetia.camera.CameraPref;
import com.zenvetia.emailsignaturecomponent.ESDefine;
import com.zenvetia.emailsignaturecomponent.EmailSignatureMain;
import com.zenvetia.fileexplorer.FEPref;
import com.zenvetia.fileexplorer.FileExplorerMainActivity;
import com.zenvetia.ppbasicsupport.PPLog;

import java.util.ArrayList;

/** 顯示名片索引與名片 List . */
public class CardHolderFragment extends Fragment {
    /**
     * Host activity stored in onAttach and used as the Context for views, intents and preferences
     * for the rest of the fragment's life; onActivityCreated and setCardListUI cast it to
     * MainActivity, so the host must be a MainActivity by then.
     */
    private Activity                    mActivity;

    /**
     * Pull-to-refresh wrapper and the card list it contains, both assigned in onCreateView and
     * null before it; setRefreshUI checks for null but getHandler does not, so getHandler must
     * only be called after the view exists.
     */
    public  BGARefreshLayout            mRefreshCardList;
    public  RecyclerView                mRecyclerViewCardList;
    /**
     * Container whose children drawIndexBar builds: one LinearLayout per interval entry, each
     * holding one letter TextView, followed by a half-height dot row when the current table uses
     * dots. It is assigned in onCreateView after the layout listener is registered, which works
     * because that listener first runs on a later layout pass.
     */
    public  LinearLayout                mIndexBar;
    /**
     * Shown only while the tab's MainActivity card list is empty; onActivityCreated and
     * setCardListUI decide its visibility.
     */
    private TextView                    mTextViewNoData;
    /**
     * Overlay that shows the letter under the finger while the index bar is touched;
     * setSelectedIndex hides it again for an empty letter, as happens on ACTION_UP.
     */
    private TextView                    mTextViewSelectedIndex;

    /**
     * Full ordered list of index letters for the current sort language, taken from UIDefs. It
     * starts empty until redrawIndexBar or drawIndexBar assigns a table, which is why the scroll
     * handler checks its length before indexing it.
     */
    private String[]                    mIndexBarTable              = new String[0];
    /**
     * Positions into mIndexBarTable of the letters actually drawn: row i shows table entry
     * interval[i] and stands for positions interval[i] up to interval[i + 1] - 1, the last row
     * running to the table's end. With intervals {0, 3, 7}, row 1 shows table[3] and is
     * highlighted while the selected position is 3, 4, 5 or 6.
     */
    private int[]                       mIndexBarTableInterval      = new int[0];
    /**
     * Pixel height of one index row, the bar's height divided by the number of interval entries,
     * computed when drawIndexBar rebuilds. It stays 0 until the bar has been laid out, and the
     * touch handlers skip all y mapping while it is 0, which also avoids dividing by zero.
     */
    private int                         mSubHeight                  = 0;
    /**
     * Letter last passed to drawIndexBar; unforced redraws of the same letter are skipped, and
     * onResume and the layout listener redraw with it forcibly.
     */
    private String                      mLastIndexLetter            = "";
    /**
     * Tallest list height seen since the layout listener was registered; reset to 0 on add and
     * remove so the first real layout after registration triggers a rebuild.
     */
    private int                         mLastCardListHeight;
    /**
     * The registered layout listener, or null when none is registered; the null check in
     * addIndexGlobalLayoutListener prevents registering a second one.
     */
    private ViewTreeObserver.OnGlobalLayoutListener
                                        mGlobalLayoutListenerIndex  = null;

    /**
     * Selects the data source: 0 reads MainActivity.mUploadedGroupCardAdapter and 1 reads
     * mUnuploadedGroupCardAdapter; any other value makes the scroll, touch and adapter-binding
     * branches do nothing. It survives recreation through onSaveInstanceState and onCreate.
     */
    private int                         mBelongToTabID      = 0;

    public int getMyTabID() { return mBelongToTabID; }

    /**
     * Must be called before onActivityCreated, because that is where the tab ID chooses which
     * adapter is bound to the list.
     */
    public void setMyTabID(int ID) { mBelongToTabID = ID; }

    /**
     * Camera button and the add menu, assigned in onCreateView; closeFloatingActionMenu checks
     * mFabAdd for null because scroll or touch callbacks can ask to close it at any time.
     */
    public  FloatingActionButton        mFabCamera;
    public  FloatingActionMenu          mFabAdd;

    /** 本 Fragment 的工廠方法 , 會回傳一個經過初始化的 CardHolderFragment. */
    public static synchronized CardHolderFragment newInstance() {
        // Returns a plain instance with tab ID 0 and no arguments; the caller picks the tab
        // afterwards through setMyTabID.
        return new CardHolderFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for later calls that need the activity even where getActivity is not used.
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("ZenveTia", "CardHolderFragment onCreate()");
        // After recreation the saved tab ID is restored; if the key is missing the current value
        // is kept as the default.
        if (savedInstanceState != null) mBelongToTabID = savedInstanceState.getInt("mBelongToTabID", mBelongToTabID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("ZenveTia", "CardHolderFragment onCreateView()");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_cardholder, container, false);

        // 連接名片 List 的 RecyclerView .......................................................
        mRefreshCardList = v.findViewById(R.id.refreshLayout_CardList);
        // The list uses a LinearLayoutManager, and the scroll handler and touch handlers cast
        // getLayoutManager back to it to find the first visible row and to scroll to a section.
        mRecyclerViewCardList = v.findViewById(R.id.recyclerView_CardList);

        // 使用 LinearLayoutManager 作為 RecyclerView 的 Layout Manager .........................
        mRecyclerViewCardList.setLayoutManager(new LinearLayoutManager(mActivity));

        // 設定 RecyclerView 的 OnScrollListener 事件監聽 ........................................
        mRecyclerViewCardList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // The scroll-state callback does nothing beyond the default; all index syncing happens
            // in onScrolled below.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Every scroll first collapses the add menu, then reads the first visible row,
                // which is RecyclerView.NO_POSITION while the list is empty. Tab 0 and tab 1 run
                // the same logic on their own adapter and their own selected card ID field.
                super.onScrolled(recyclerView, dx, dy);

                //
                // onScrolled 事件中於 hardbar 手動切換索引 .................................................
                //
                closeFloatingActionMenu();

                // 判斷當前 RecyclerView 滑動到哪了 ........................................................
                int firstVisibleItem = ((LinearLayoutManager)recyclerView.getLayoutManager())
                        .findFirstVisibleItemPosition();
                // 目前位在哪個 tab (已上傳 or 未上傳) .......................................
                if (mBelongToTabID == 0) {
                    // The position is checked against the adapter's current count before getItem
                    // so that an empty or shrunk list never reads past its end.
                    if (firstVisibleItem != RecyclerView.NO_POSITION &&
                        firstVisibleItem < MainActivity.mUploadedGroupCardAdapter.getItemCount()) {

                        // A card row is an EntryItem carrying its letter and card ID; a section
                        // header is a SectionItem carrying the letter text. The letter of
                        // whichever kind is on top becomes MainActivity.mFinalLetter.
                        CardHolderAdapter.Item item = MainActivity.mUploadedGroupCardAdapter.getItem(firstVisibleItem);

                        if (item instanceof CardHolderAdapter.EntryItem) {      // 在 EntryItem 上
                            MainActivity.mFinalLetter =
                                    ((CardHolderAdapter.EntryItem)MainActivity
                                            .mUploadedGroupCardAdapter
                                            .getItem(firstVisibleItem)).mLetter;

                            // While the card viewer layout exists, scrolling leaves the selected
                            // uploaded card ID as it is; otherwise the topmost card becomes the
                            // selection.
                            if (!MainActivity.mIsCardViewerLayoutExist) {
                                MainActivity.mSelectedUploadedGroupCardID =
                                        ((CardHolderAdapter.EntryItem)MainActivity
                                                .mUploadedGroupCardAdapter
                                                .getItem(firstVisibleItem)).mCardID;
                            }
                        }
                        else if (item instanceof CardHolderAdapter.SectionItem) { // 在 SectionItem 上
                            // On a section header only the letter changes; the selected card ID
                            // keeps its previous value.
                            MainActivity.mFinalLetter =
                                    ((CardHolderAdapter.SectionItem)MainActivity
                                            .mUploadedGroupCardAdapter
                                            .getItem(firstVisibleItem)).mText;
                        }
                        else {      // 都不是的話
                            // For any other item type the selection falls back to table position 0
                            // and the first letter, or to an empty letter when no table has been
                            // loaded yet, and the selected card is cleared unless the card viewer
                            // layout exists.
                            MainActivity.mSelectedIndexLetterPosition = 0;
                            if (mIndexBarTable.length > 0) {
                                MainActivity.mFinalLetter = mIndexBarTable[MainActivity
                                        .mSelectedIndexLetterPosition];
                            }
                            else {
                                MainActivity.mFinalLetter = "";
                            }

                            if (!MainActivity.mIsCardViewerLayoutExist) {
                                MainActivity.mSelectedUploadedGroupCardID = null;
                            }
                        }

                        // The bar is repainted only when the letter differs from the last one
                        // drawn, and the repaint is posted to the index bar's queue so it runs
                        // after this scroll callback instead of inside it. drawIndexBar also skips
                        // a repeated letter, so both checks agree.
                        if (!MainActivity.mFinalLetter.equals(mLastIndexLetter)) {
                            mIndexBar.post(new Runnable() {
                                public void run() {
                                    drawIndexBar(mActivity, MainActivity.mFinalLetter, false);
                                }
                            });
                        }
                    }
                }
                else if (mBelongToTabID == 1) {
                    // Same handling as the tab 0 branch above, reading mUnuploadedGroupCardAdapter
                    // and writing mSelectedUnuploadedGroupCardID.
                    if (firstVisibleItem != RecyclerView.NO_POSITION &&
                        firstVisibleItem < MainActivity.mUnuploadedGroupCardAdapter.getItemCount()) {
                        CardHolderAdapter.Item item = MainActivity.mUnuploadedGroupCardAdapter.getItem(firstVisibleItem);

                        if (item instanceof CardHolderAdapter.EntryItem) {      // 在 EntryItem 上
                            MainActivity.mFinalLetter =
                                    ((CardHolderAdapter.EntryItem)MainActivity
                                            .mUnuploadedGroupCardAdapter
                                            .getItem(firstVisibleItem)).mLetter;

                            if (!MainActivity.mIsCardViewerLayoutExist) {
                                MainActivity.mSelectedUnuploadedGroupCardID =
                                        ((CardHolderAdapter.EntryItem)MainActivity
                                                .mUnuploadedGroupCardAdapter
                                                .getItem(firstVisibleItem)).mCardID;
                            }
                        }
                        else if (item instanceof CardHolderAdapter.SectionItem) { // 在 SectionItem 上
                            MainActivity.mFinalLetter =
                                    ((CardHolderAdapter.SectionItem)MainActivity
                                            .mUnuploadedGroupCardAdapter
                                            .getItem(firstVisibleItem)).mText;
                        }
                        else {      // 都不是的話
                            MainActivity.mSelectedIndexLetterPosition = 0;
                            if (mIndexBarTable.length > 0) {
                                MainActivity.mFinalLetter = mIndexBarTable[MainActivity
                                        .mSelectedIndexLetterPosition];
                            }
                            else {
                                MainActivity.mFinalLetter = "";
                            }

                            if (!MainActivity.mIsCardViewerLayoutExist) {
                                MainActivity.mSelectedUnuploadedGroupCardID = null;
                            }
                        }

                        if (!MainActivity.mFinalLetter.equals(mLastIndexLetter)) {
                            mIndexBar.post(new Runnable() {
                                public void run() {
                                    drawIndexBar(mActivity, MainActivity.mFinalLetter, false);
                                }
                            });
                        }
                    }
                }
            }
        });

        // Touching the list also collapses the add menu; returning false leaves the event to the
        // RecyclerView so scrolling still works.
        mRecyclerViewCardList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeFloatingActionMenu();
                return false;
            }
        });

        // Registers the height-growth listener that forces the index bar to be rebuilt once the
        // list gets its real size; onResume calls this again after onPause removed it.
        addIndexGlobalLayoutListener();

        // 取得 TextView ...........................................................
        mTextViewNoData                         = v.findViewById(R.id.textView_NoData);
        // Real-time refresh selected index to View.
        mTextViewSelectedIndex                  = v.findViewById(R.id.textView_SelectedIndexLetter);
        // The selected-letter overlay starts hidden.
        setSelectedIndex("");

        // Get index bar linear layout view in fragment layout.
        mIndexBar                               = v.findViewById(R.id.linearLayout_IndexBar);

        // 設定名片索引區域之 OnTouchListener .......................................
        mIndexBar.setOnTouchListener(new View.OnTouchListener() {
            // Index bar touches: ACTION_DOWN and ACTION_MOVE pick a letter from the finger's y
            // position and scroll to its section; ACTION_UP settles on a letter that actually has
            // a section; after the switch the bar is always repainted for the final position.
            // Returning true consumes ACTION_DOWN, so the bar keeps receiving the MOVE and UP
            // events of the same gesture.
            public boolean onTouch(View v, MotionEvent event) {
                closeFloatingActionMenu();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE: {
                        // Once the bar has been measured, the reload flag is cleared so
                        // drawIndexBar calls during the drag only recolour the existing rows
                        // instead of rebuilding them.
                        if (mSubHeight > 0) {
                            MainActivity.mIsIndexBarReload = false;
                        }

                        // An empty interval table means the bar has not been built yet, so there
                        // is nothing to map the finger to.
                        if (mIndexBarTableInterval.length > 0) {
                            // 取得目前手指的 y 座標   .................................................
                            int currentY = (int)event.getY();

                            // The row under the finger is y divided by the row height, clamped to
                            // the first and last rows, and interX is the table position that row
                            // shows. With mSubHeight 40, y 130 gives row 3; a negative y gives row
                            // 0 and a y below the bar gives the last row.
                            if (mSubHeight > 0) {
                                // 算出手指的 y 座標高度在多少的區間裡 ..................................
                                int inter = Math.min(mIndexBarTableInterval.length - 1,
                                        Math.max(0, (currentY / mSubHeight)));

                                // 取得所在的字母位置 ..............................................
                                int interX = mIndexBarTableInterval[inter];

                                // Only while moving, the lower half of a row walks through the
                                // letters hidden between this row and the next, so a drag can
                                // reach letters that have no row of their own. With mSubHeight 40,
                                // interval[inter] 4, interval[inter + 1] 8 and y % 40 equal to 30:
                                // ratio = (30 - 20) / 20 = 0.5, extraDiff = 8 - 4 - 1 = 3, (int)
                                // 1.5 = 1, so interX becomes 5. ACTION_DOWN always takes the row's
                                // own letter.
                                if (event.getAction() == MotionEvent.ACTION_MOVE) {      // 若是 ACTION_MOVE 曜 .....
                                    // The last row has no next interval entry to interpolate
                                    // towards.
                                    if (inter < mIndexBarTableInterval.length - 1) {
                                        int currentExtraY = currentY % mSubHeight;

                                        if (currentExtraY > mSubHeight / 2f) {
                                            float ratio = Math.max(0, (float)(currentExtraY - mSubHeight / 2) / (mSubHeight / 2));
                                            float extraDiff = mIndexBarTableInterval[inter + 1] - mIndexBarTableInterval[inter] - 1;
                                            int extraDiffV = (int)(extraDiff * ratio);

                                            interX += extraDiffV;
                                        }
                                    }
                                }

                                // The position is clamped to the table's last index before the
                                // letter is read.
                                MainActivity.mSelectedIndexLetterPosition = Math.min(
                                        mIndexBarTable.length - 1, interX);

                                // 取得所在的字母文字 ..............................................
                                String letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];

                                setSelectedIndex(letter);

                                // Linear search for the section header whose text equals the
                                // letter; the list scrolls so that header is at the top, and the
                                // card right after it becomes the selected uploaded card if that
                                // row is an entry. If no header matches, the list does not move
                                // and the selection is unchanged.
                                if (mBelongToTabID == 0) {
                                    for (int i = 0; i < MainActivity.mUploadedGroupCardAdapter.getItemCount(); i++) {
                                        CardHolderAdapter.Item item = MainActivity.mUploadedGroupCardAdapter.getItem(i);

                                        if (item.mViewType == 1) { // Section item
                                            if (((CardHolderAdapter.SectionItem)item).mText.equals(letter)) {
                                                ((LinearLayoutManager)mRecyclerViewCardList.getLayoutManager()).scrollToPositionWithOffset(i, 0);

                                                int childIndexNext = i + 1;
                                                if (childIndexNext < MainActivity
                                                        .mUploadedGroupCardAdapter
                                                        .getItemCount()) {
                                                    CardHolderAdapter.Item itemChild = MainActivity.mUploadedGroupCardAdapter.getItem(childIndexNext);

                                                    if (itemChild.mViewType == 0) { // Entry item
                                                        MainActivity.mSelectedUploadedGroupCardID =
                                                                ((CardHolderAdapter.EntryItem)itemChild).mCardID;
                                                    }
                                                }
                                                // Only the first matching header is used.
                                                break;
                                            }
                                        }
                                    }
                                }
                                else if (mBelongToTabID == 1) {
                                    // Same search as above on the unuploaded adapter, writing
                                    // mSelectedUnuploadedGroupCardID.
                                    for (int i = 0; i < MainActivity.mUnuploadedGroupCardAdapter.getItemCount(); i++) {
                                        CardHolderAdapter.Item item = MainActivity.mUnuploadedGroupCardAdapter.getItem(i);

                                        if (item.mViewType == 1) { // Section item
                                            if (((CardHolderAdapter.SectionItem)item).mText.equals(letter)) {
                                                ((LinearLayoutManager)mRecyclerViewCardList.getLayoutManager()).scrollToPositionWithOffset(i, 0);

                                                int childIndexNext = i + 1;
                                                if (childIndexNext < MainActivity
                                                        .mUnuploadedGroupCardAdapter
                                                        .getItemCount()) {
                                                    CardHolderAdapter.Item itemChild = MainActivity.mUnuploadedGroupCardAdapter.getItem(childIndexNext);

                                                    if (itemChild.mViewType == 0) { // Entry item
                                                        MainActivity.mSelectedUnuploadedGroupCardID =
                                                                ((CardHolderAdapter.EntryItem)itemChild).mCardID;
                                                    }
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                    // ACTION_UP starts from the letter at the position left by the last DOWN or
                    // MOVE, not from the release point's y; interX is only used as the start of
                    // the forward walk. If the bar is not built or the tab has one row or none,
                    // the position is reset to 0 and the bar repainted at the first letter.
                    case MotionEvent.ACTION_UP: {
                        if (mBelongToTabID == 0) {
                            if (mIndexBarTableInterval.length > 0 &&
                                    MainActivity.mUploadedGroupCardAdapter.getItemCount() > 1) {
                                // 取得目前手指的 y 座標   .................................................
                                int currentY = (int)event.getY();

                                // inter and interX are derived from y exactly as in the DOWN/MOVE
                                // branch, but without the half-row interpolation.
                                if (mSubHeight > 0) {
                                    // 算出手指的 y 座標高度在多少的區間裡 ..................................
                                    int inter = Math.min(mIndexBarTableInterval.length - 1,
                                            Math.max(0, (currentY / mSubHeight)));

                                    // 取得所在的字母位置 ..............................................
                                    int interX = mIndexBarTableInterval[inter];

                                    // 取得所在的字母文字 ..............................................
                                    String letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];

                                    setSelectedIndex(letter);

                                    // select true means the walk is moving towards lower table
                                    // positions; false means it has switched to moving forward.
                                    boolean select = true;
                                    // Each outer pass searches the list for the current letter's
                                    // section; on a match the list scrolls there, the overlay
                                    // shows the letter and the loop ends.
                                    do {
                                        boolean find = false;

                                        for (int i = 0; i < MainActivity.mUploadedGroupCardAdapter.getItemCount(); i++) {
                                            CardHolderAdapter.Item item = MainActivity.mUploadedGroupCardAdapter.getItem(i);

                                            if (item.mViewType == 1) { // Section item
                                                if (((CardHolderAdapter.SectionItem)item).mText.equals(letter)) {
                                                    ((LinearLayoutManager)mRecyclerViewCardList.getLayoutManager()).scrollToPositionWithOffset(i, 0);

                                                    int childIndexNext = i + 1;
                                                    if (childIndexNext < MainActivity
                                                            .mUploadedGroupCardAdapter
                                                            .getItemCount()) {
                                                        CardHolderAdapter.Item itemChild = MainActivity.mUploadedGroupCardAdapter.getItem(childIndexNext);

                                                        if (itemChild.mViewType == 0) { // Entry item
                                                            MainActivity.mSelectedUploadedGroupCardID =
                                                                    ((CardHolderAdapter.EntryItem)itemChild).mCardID;
                                                        }
                                                    }
                                                    find = true;
                                                    break;
                                                }
                                            }
                                        }

                                        if (find) {
                                            setSelectedIndex(letter);
                                            break;
                                        }
                                        else {
                                            if (MainActivity.mUploadedGroupCardAdapter.getItemCount() == 1) {
                                                MainActivity.mSelectedIndexLetterPosition = 0;
                                                setSelectedIndex(letter);
                                                break;
                                            }
                                            else if (!select) {
                                                // The forward walk has already covered the table,
                                                // so stop here.
                                                break;
                                            }
                                            else {
                                                // Inner walk: step one table position at a time
                                                // towards 0, showing each candidate in the overlay
                                                // and searching for its section. When position 0 is
                                                // reached without a match, it jumps to interX + 1
                                                // and walks forward instead. Example: with sections
                                                // only for B and D and a release on C at position 2,
                                                // the first step lands on B at position 1, which is
                                                // found and scrolled to.
                                                while (!find) {
                                                    if (MainActivity.mSelectedIndexLetterPosition > 0) {
                                                        if (select) {
                                                            MainActivity.mSelectedIndexLetterPosition--;
                                                        }
                                                        else {
                                                            MainActivity.mSelectedIndexLetterPosition++;
                                                        }

                                                        letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];

                                                        setSelectedIndex(letter);

                                                        // Reaching the last table index ends this inner walk
                                                        // with the position reset to 0.
                                                        if (MainActivity.mSelectedIndexLetterPosition >=
                                                                mIndexBarTable.length - 1) {
                                                            MainActivity.mSelectedIndexLetterPosition = 0;
                                                            break;
                                                        }
                                                    }
                                                    else {
                                                        // Restart just past the letter of the row under the
                                                        // finger and walk forward from there on the next
                                                        // steps.
                                                        MainActivity.mSelectedIndexLetterPosition = (interX + 1);

                                                        letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];

                                                        setSelectedIndex(letter);

                                                        select = false;

                                                        if (MainActivity.mSelectedIndexLetterPosition >=
                                                                mIndexBarTable.length - 1) {
                                                            MainActivity.mSelectedIndexLetterPosition = 0;
                                                            break;
                                                        }
                                                    }

                                                    // Same header search as above; a match scrolls to
                                                    // it, selects the card after it and ends the inner
                                                    // walk.
                                                    for (int i = 0; i < MainActivity.mUploadedGroupCardAdapter.getItemCount(); i++) {
                                                        CardHolderAdapter.Item item = MainActivity.mUploadedGroupCardAdapter.getItem(i);

                                                        if (item.mViewType == 1) { // Section item
                                                            if (((CardHolderAdapter.SectionItem)item).mText.equals(letter)) {
                                                                ((LinearLayoutManager)mRecyclerViewCardList.getLayoutManager()).scrollToPositionWithOffset(i, 0);

                                                                int childIndexNext = i + 1;
                                                                if (childIndexNext < MainActivity
                                                                        .mUploadedGroupCardAdapter
                                                                        .getItemCount()) {
                                                                    CardHolderAdapter.Item itemChild = MainActivity.mUploadedGroupCardAdapter.getItem(childIndexNext);

                                                                    if (itemChild.mViewType == 0) { // Entry item
                                                                        MainActivity.mSelectedUploadedGroupCardID =
                                                                                ((CardHolderAdapter.EntryItem)itemChild).mCardID;
                                                                    }
                                                                }
                                                                find = true;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    while (true);
                                }
                            }
                            else {
                                // With no built bar or too few rows, the selection snaps to the
                                // first letter; this reads mIndexBarTable[0], so it expects a
                                // non-empty table.
                                MainActivity.mSelectedIndexLetterPosition = 0;
                                drawIndexBar(mActivity, mIndexBarTable[MainActivity.mSelectedIndexLetterPosition], false);
                            }

                            // The overlay is hidden after every release on tab 0.
                            setSelectedIndex("");
                        }
                        else if (mBelongToTabID == 1) {
                            // Same release handling as the tab 0 branch above, on the unuploaded
                            // adapter and mSelectedUnuploadedGroupCardID.
                            if (mIndexBarTableInterval.length > 0 &&
                                    MainActivity.mUnuploadedGroupCardAdapter.getItemCount() > 1) {
                                // 取得目前手指的 y 座標   .................................................
                                int currentY = (int)event.getY();

                                if (mSubHeight > 0) {
                                    // 算出手指的 y 座標高度在多少的區間裡 ..................................
                                    int inter = Math.min(mIndexBarTableInterval.length - 1,
                                            Math.max(0, (currentY / mSubHeight)));

                                    // 取得所在的字母位置 ..............................................
                                    int interX = mIndexBarTableInterval[inter];

                                    // 取得所在的字母文字 ..............................................
                                    String letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];

                                    setSelectedIndex(letter);

                                    boolean select = true;
                                    do {
                                        boolean find = false;

                                        for (int i = 0; i < MainActivity.mUnuploadedGroupCardAdapter.getItemCount(); i++) {
                                            CardHolderAdapter.Item item = MainActivity.mUnuploadedGroupCardAdapter.getItem(i);

                                            if (item.mViewType == 1) { // Section item
                                                if (((CardHolderAdapter.SectionItem)item).mText.equals(letter)) {
                                                    ((LinearLayoutManager)mRecyclerViewCardList.getLayoutManager()).scrollToPositionWithOffset(i, 0);

                                                    int childIndexNext = i + 1;
                                                    if (childIndexNext < MainActivity
                                                            .mUnuploadedGroupCardAdapter
                                                            .getItemCount()) {
                                                        CardHolderAdapter.Item itemChild = MainActivity.mUnuploadedGroupCardAdapter.getItem(childIndexNext);

                                                        if (itemChild.mViewType == 0) { // Entry item
                                                            MainActivity.mSelectedUnuploadedGroupCardID =
                                                                    ((CardHolderAdapter.EntryItem)itemChild).mCardID;
                                                        }
                                                    }
                                                    find = true;
                                                    break;
                                                }
                                            }
                                        }

                                        if (find) {
                                            setSelectedIndex(letter);
                                            break;
                                        }
                                        else {
                                            if (MainActivity.mUnuploadedGroupCardAdapter.getItemCount() == 1) {
                                                MainActivity.mSelectedIndexLetterPosition = 0;
                                                setSelectedIndex(letter);
                                                break;
                                            }
                                            else if (!select) {
                                                // The forward walk has already covered the table,
                                                // so stop here.
                                                break;
                                            }
                                            else {
                                                // Same backward-then-forward walk as the tab 0
                                                // branch, searching the unuploaded adapter.
                                                while (!find) {
                                                    if (MainActivity.mSelectedIndexLetterPosition > 0) {
                                                        if (select) {
                                                            MainActivity.mSelectedIndexLetterPosition--;
                                                        }
                                                        else {
                                                            MainActivity.mSelectedIndexLetterPosition++;
                                                        }

                                                        letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];

                                                        setSelectedIndex(letter);

                                                        if (MainActivity.mSelectedIndexLetterPosition >=
                                                                mIndexBarTable.length - 1) {
                                                            MainActivity.mSelectedIndexLetterPosition = 0;
                                                            break;
                                                        }
                                                    }
                                                    else {
                                                        MainActivity.mSelectedIndexLetterPosition = (interX + 1);

                                                        letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];

                                                        setSelectedIndex(letter);

                                                        select = false;

                                                        if (MainActivity.mSelectedIndexLetterPosition >=
                                                                mIndexBarTable.length - 1) {
                                                            MainActivity.mSelectedIndexLetterPosition = 0;
                                                            break;
                                                        }
                                                    }

                                                    for (int i = 0; i < MainActivity.mUnuploadedGroupCardAdapter.getItemCount(); i++) {
                                                        CardHolderAdapter.Item item = MainActivity.mUnuploadedGroupCardAdapter.getItem(i);

                                                        if (item.mViewType == 1) { // Section item
                                                            if (((CardHolderAdapter.SectionItem)item).mText.equals(letter)) {
                                                                ((LinearLayoutManager)mRecyclerViewCardList.getLayoutManager()).scrollToPositionWithOffset(i, 0);

                                                                int childIndexNext = i + 1;
                                                                if (childIndexNext < MainActivity
                                                                        .mUnuploadedGroupCardAdapter
                                                                        .getItemCount()) {
                                                                    CardHolderAdapter.Item itemChild = MainActivity.mUnuploadedGroupCardAdapter.getItem(childIndexNext);

                                                                    if (itemChild.mViewType == 0) { // Entry item
                                                                        MainActivity.mSelectedUnuploadedGroupCardID =
                                                                                ((CardHolderAdapter.EntryItem)itemChild).mCardID;
                                                                    }
                                                                }
                                                                find = true;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    while (true);
                                }
                            }
                            else {
                                MainActivity.mSelectedIndexLetterPosition = 0;
                                drawIndexBar(mActivity, mIndexBarTable[MainActivity.mSelectedIndexLetterPosition], false);
                            }

                            // The overlay is hidden after every release on tab 1.
                            setSelectedIndex("");
                        }
                    }
                    break;
                }

                // Repaints the bar for the final selected position after every event; drawIndexBar
                // returns early if that letter was the last one drawn, and during a drag it only
                // recolours because the reload flag was cleared on ACTION_DOWN.
                if (mIndexBarTable != null && mIndexBarTable.length > 0) {
                    drawIndexBar(mActivity,
                            mIndexBarTable[MainActivity.mSelectedIndexLetterPosition],
                            false);
                }

                // Every event is consumed, including ones outside DOWN, MOVE and UP.
                return true;
            }
        });

        // 搜尋名片 ...........................................................................
        FloatingActionButton fabSearch = v.findViewById(R.id.floatingActionButton_Search);

        // The search button uses the toolbar background colour from a library resource.
        fabSearch.setColorNormal(getResources().getColor(
                com.zenvetia.license.sdk.R.color.background_toolbar));
        fabSearch.setImageResource(R.drawable.selector_fab_search);
        fabSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                closeFloatingActionMenu();

                // Search opens only when at least one card exists; otherwise a short toast is
                // shown instead.
                if (Card.queryCardCount(mActivity) > 0) {
                    Intent intent = new Intent();
                    // The category extra depends on MainActivity.mSlidingTabPosition, not on this
                    // fragment's own tab ID: 201 when that position is 1 and 200 for every other
                    // value.
                    intent.putExtra("category_id", (MainActivity.mSlidingTabPosition == 1) ? 201 : 200);
                    intent.setClass(mActivity, SearchContactsActivity.class);
                    // Started through the activity, so the result for request 9021 is delivered to
                    // the activity's onActivityResult rather than to this fragment.
                    mActivity.startActivityForResult(intent, 9021);
                }
                else {
                    Toast toast =Toast.makeText(mActivity, R.string.Tip_NoCard, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

        // 浮動 ActionButton 圖型按鍵 - 照相模式 ................................................
        mFabCamera = v.findViewById(R.id.floatingActionButton_Camera);

        // Camera capture, like the two add sub-buttons below, is allowed only while the
        // subscription check passes or the remaining card count is above 0; otherwise the
        // lite-version warning dialog is shown.
        mFabCamera.setColorNormal(getResources().getColor(com.zenvetia.license.sdk.R.color.background_toolbar));
        mFabCamera.setImageResource(R.drawable.selector_fab_camera);
        mFabCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFloatingActionMenu();

                int leftCount = MainActivity.getLeftCardCount(getActivity());

                if (MainActivity.CheckSubscriptionStatus(getActivity()) ||
                        leftCount > 0) {

                    // 產生一組 Unique ID ..................................................
                    String uniqueID = CardModelManager.createUniqueID(10);
                    // One generated ID prefixes both image file names and is also passed as the
                    // last array element together with the literal "1".
                    String[] fileNames = new String[] {
                            uniqueID + "Front.jpg",
                            uniqueID + "Back.jpg",
                            "1", uniqueID };

                    // Assign the selection from app version into the variables ..............
                    ArrayList<Byte> languageIDsS =
                            CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(mActivity);

                    // Configure initial camera preferences ..................................
                    CameraPref cameraPref = new CameraPref(FileManager.IMAGES_PATH, fileNames,
                            CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(
                                    languageIDsS),
                            languageIDsS, (byte) 0,
                            CardModelManager.getResIDFromKernelID((byte) 0),
                            0, false);

                    // The recognition languages for the app version go in twice, as kernel IDs and
                    // as the resource IDs converted from them, in the same order; the whole
                    // CameraPref travels as a serializable extra under "CAMERA_PREF".
                    Bundle b = new Bundle();
                    b.putSerializable("CAMERA_PREF", cameraPref);

                    Intent intent = new Intent();
                    intent.putExtras(b);
                    intent.setClass(mActivity, Camera.class);
                    // Started without a result request, so nothing from the camera screen comes
                    // back through onActivityResult.
                    mActivity.startActivity(intent);
                }
                else {
                    VersionManager.showDialogLiteWarning(mActivity, false);
                }
            }
        });

        // 浮動 ActionMenu 圖型按鍵 - 新增名片 ...................................................
        mFabAdd = v.findViewById(R.id.floatingActionMenu_Add);

        // The add menu shows its add icon here, and closeFloatingActionMenu restores the same icon
        // whenever it closes the menu.
        mFabAdd.setMenuButtonResID(R.drawable.selector_fab_add);

        // 新增名片子按鍵 1 (從電子簽名檔):
        FloatingActionButton btnEsignature = new FloatingActionButton(mActivity);
        // The sub-buttons are created in code and added to the menu in order, email signature
        // first and photo second.
        btnEsignature.setButtonSize(1);
        btnEsignature.setLabelText(getResources().getString(R.string.Data_AddFromEmailSignature));
        btnEsignature.setImageResource(R.drawable.selector_fab_add_esignature);
        btnEsignature.setColorNormal(getResources().getColor(com.zenvetia.license.sdk.R.color.background_toolbar));
        btnEsignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each sub-button first collapses the menu, then applies the same subscription or
                // remaining-count gate as the camera button.
                closeFloatingActionMenu();

                int leftCount = MainActivity.getLeftCardCount(getActivity());

                if (MainActivity.CheckSubscriptionStatus(getActivity()) ||
                        leftCount > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("DATABASEPATH", FileManager.PRIVATE_ROOT_PATH);
                    // The first-open flag is read into the extra before it is cleared, so only the
                    // first launch passes true and every later launch passes false.
                    intent.putExtra(ESDefine.Pref.INTNET_ID_IS_FIRST_OPEN, AppPreferenceManager.getInstance().getIsFirstOpenESignature(mActivity));
                    intent.setClass(mActivity, EmailSignatureMain.class);
                    AppPreferenceManager.getInstance().setIsFirstOpenESignature(mActivity, false);
                    // Started through the activity, so request 1001's result goes to the
                    // activity's onActivityResult.
                    mActivity.startActivityForResult(intent, 1001);
                }
                else {
                    VersionManager.showDialogLiteWarning(mActivity, false);
                }
            }
        });
        mFabAdd.addMenuButton(btnEsignature);

        // 新增名片子按鍵 2 (從照片簿):
        FloatingActionButton btnPhoto = new FloatingActionButton(mActivity);
        // Photo-album import: the file explorer is opened with the same language lists as the
        // camera plus the stored recognition language.
        btnPhoto.setButtonSize(1);
        btnPhoto.setLabelText(getResources().getString(R.string.Data_AddFromPhoto));
        btnPhoto.setImageResource(R.drawable.selector_fab_add_photo);
        btnPhoto.setColorNormal(getResources().getColor(com.zenvetia.license.sdk.R.color.background_toolbar));
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFloatingActionMenu();

                int leftCount = MainActivity.getLeftCardCount(getActivity());

                if (MainActivity.CheckSubscriptionStatus(getActivity()) ||
                        leftCount > 0) {

                    // Assign the selection from app version into the variables.....................................
                    ArrayList<Byte> languageIDsS =
                            CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(mActivity);

                    // The stored recognition language is narrowed to a byte and passed both as
                    // itself and as its resource ID.
                    byte lang = (byte) AppPreferenceManager
                            .getRecognizeLanguage(mActivity, false);

                    // FEPref bundles DCIM_PATH, the "jpg" extension, the explorer's layout and
                    // drawable resources, and the language lists and chosen language, as its
                    // constructor expects.
                    FEPref feParameter = new FEPref(
                            0,
                            0,
                            999,
                            FileManager.DCIM_PATH,
                            "jpg",
                            com.zenvetia.fileexplorer.R.layout.mobile_file_explorer_main_layout,
                            0, 0, R.drawable.cardviewer_sort_selector, 0, 0, 0,
                            R.drawable.file_explorer_select_all,
                            R.drawable.file_explorer_un_select_all,
                            R.drawable.zoom_view_selector,
                            R.drawable.zoom_view_open_selector,
                            CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(
                                    languageIDsS),
                            languageIDsS,
                            CardModelManager.getResIDFromKernelID(lang), lang,
                            true,
                            2000,
                            false,
                            true);

                    Bundle b = new Bundle();
                    b.putSerializable("FILE_EXPLORER_PREF", feParameter);

                    Intent intent = new Intent();
                    intent.putExtras(b);
                    intent.setClass(mActivity, FileExplorerMainActivity.class);
                    // Request 9006's result is delivered to the activity's onActivityResult.
                    mActivity.startActivityForResult(intent, 9006);
                }
                else {
                    VersionManager.showDialogLiteWarning(mActivity, false);
                }
            }
        });
        mFabAdd.addMenuButton(btnPhoto);

        // Both sub-buttons are attached by this point, so the returned view has its full add menu.
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only on a fresh creation, a one-shot layout listener on the root view waits for the
        // first layout so the bar has a measured height, then draws it through redrawIndexBar(0),
        // which also scrolls the list to the top.
        super.onViewCreated(view, savedInstanceState);
        Log.i("ZenveTia", "CardHolderFragment onViewCreated()");

        if (savedInstanceState == null) {
            final ViewTreeObserver observer = view.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // 只需在第一次佈局完成時重畫索引列 .......................................
                    if (observer != null && observer.isAlive()) {
                        // A ViewTreeObserver captured earlier can die and throws
                        // IllegalStateException when used, hence the isAlive check; API 16 and
                        // later use removeOnGlobalLayoutListener and older versions the deprecated
                        // removeGlobalOnLayoutListener.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            observer.removeOnGlobalLayoutListener(this);
                        }
                        else {
                            observer.removeGlobalOnLayoutListener(this);
                        }
                    }

                    // The redraw runs only if MainActivity has already created the adapter for
                    // this tab, since redrawIndexBar reads its items.
                    if (mBelongToTabID == 0) {
                        if (MainActivity.mUploadedGroupCardAdapter != null) {
                            redrawIndexBar(0);
                        }
                    }
                    else if (mBelongToTabID == 1 &&
                            MainActivity.mUnuploadedGroupCardAdapter != null) {
                        redrawIndexBar(0);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The adapter is bound here, after the host activity has been created, which is why
        // setMyTabID must come first; "no data" is shown when MainActivity's list for this tab is
        // empty. A tab ID other than 0 or 1 leaves the list without an adapter.
        super.onActivityCreated(savedInstanceState);
        Log.i("ZenveTia", "CardHolderFragment onActivityCreated()");

        if (mBelongToTabID == 0) {
            mRecyclerViewCardList.setAdapter(MainActivity.mUploadedGroupCardAdapter);
            mTextViewNoData.setVisibility((((MainActivity)mActivity).
                    mUploadedGroupCardList.size() > 0) ? View.GONE : View.VISIBLE);
        }
        else if (mBelongToTabID == 1) {
            mRecyclerViewCardList.setAdapter(MainActivity.mUnuploadedGroupCardAdapter);
            mTextViewNoData.setVisibility((((MainActivity)mActivity).
                    mUnuploadedGroupCardList.size() > 0) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers the layout listener that onPause removed, which also resets the tracked
        // height so the next layout rebuilds the bar.
        addIndexGlobalLayoutListener();

        // Half a second after resuming, the bar is forcibly repainted with the last letter even if
        // that letter has not changed.
        mRecyclerViewCardList.postDelayed(new Runnable() {
            @Override
            public void run() {
                drawIndexBar(mActivity, mLastIndexLetter, true);
            }
        }, 500);
    }

    @Override
    public void onPause() {
        // The layout listener is removed before the fragment pauses so it does not fire while the
        // fragment is not visible.
        removeIndexGlobalLayoutListener();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the tab ID so onCreate can restore it after recreation.
        savedInstanceState.putInt("mBelongToTabID", mBelongToTabID);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("ZenveTia", "CardHolderFragment onDestroyView()");
    }

    private void removeIndexGlobalLayoutListener() {
        // Unregisters the layout listener only if one is registered, using the API-level
        // appropriate method, and clears the field so addIndexGlobalLayoutListener can register a
        // new one; the tracked height is reset as well.
        if (mGlobalLayoutListenerIndex != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mRecyclerViewCardList.getViewTreeObserver().removeOnGlobalLayoutListener(
                        mGlobalLayoutListenerIndex);
            }
            else {
                mRecyclerViewCardList.getViewTreeObserver().removeGlobalOnLayoutListener(
                        mGlobalLayoutListenerIndex);
            }
            mGlobalLayoutListenerIndex = null;

            mLastCardListHeight = 0;
        }
    }

    /**
     * Reloads the index table for the current sort settings, moves the shared selected position to
     * the nearest letter that has a section in this tab, marks the bar for rebuild, draws it, and
     * scrolls the list to firstVisibleItem when that value is 0 or more. It does nothing before
     * onAttach has supplied the activity.
     */
    public void redrawIndexBar(int firstVisibleItem) {
        if (mActivity != null) {
            // 依據不同的排序模式，更新排序索引列表  .......................................................
            String letter = "";
            // Sort fields 0 and 1 use the index bar; 4 and 5 hide it; any other value changes
            // nothing, and those cases reach drawIndexBar with an empty letter.
            switch (AppPreferenceManager.getSortField(mActivity)) {
                case 0:
                case 1: {
                    // Language cases missing here, including 4, fall back to the English table,
                    // which matches what drawIndexBar picks for 4.
                    switch (CardModelManager.getSortLangFromIndexMode(mActivity)) {
                        case 1:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_KOREAN;
                            break;
                        case 2:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_JAPANESE;
                            break;
                        case 3:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ZHUYIN;
                            break;
                        case 5:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_STROKE;
                            break;
                        case 6:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_THAI;
                            break;
                        case 7:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_SWEDEN;
                            break;
                        default:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ENGLISH;
                            break;
                    }

                    // A position carried over from a longer table could be out of range for the
                    // new one, so it restarts at 0.
                    if (MainActivity.mSelectedIndexLetterPosition >= mIndexBarTable.length) {
                        MainActivity.mSelectedIndexLetterPosition = 0;
                    }

                    // The search starts from the shared position and moves backward first; at
                    // position 0 it switches to moving forward from position 1. Example with a
                    // table A to Z, position 3 and only an F section: D, C, B, A all miss, then B,
                    // C, D, E miss and F is found at position 5.
                    letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];

                    boolean select = true;
                    while (true) {
                        // 檢查目前 tab 的名片列表中是否有此索引字母 .......................................
                        boolean find = false;

                        // Only section headers are compared; a match means the letter has at least
                        // one card in this tab.
                        if (mBelongToTabID == 0) {
                            for (int i = 0; i < MainActivity.mUploadedGroupCardAdapter.getItemCount(); i++) {
                                CardHolderAdapter.Item item = MainActivity.mUploadedGroupCardAdapter.getItem(i);

                                if (item.mViewType == 1) { // Section item
                                    if (((CardHolderAdapter.SectionItem)item).mText.equals(letter)) {
                                        find = true;
                                        break;
                                    }
                                }
                            }
                        }
                        else if (mBelongToTabID == 1) {
                            for (int i = 0; i < MainActivity.mUnuploadedGroupCardAdapter.getItemCount(); i++) {
                                CardHolderAdapter.Item item = MainActivity.mUnuploadedGroupCardAdapter.getItem(i);

                                if (item.mViewType == 1) { // Section item
                                    if (((CardHolderAdapter.SectionItem)item).mText.equals(letter)) {
                                        find = true;
                                        break;
                                    }
                                }
                            }
                        }

                        if (find) {
                            break;
                        }

                        // Not found: step one position down while moving backward, or one up after
                        // the direction has switched.
                        if (MainActivity.mSelectedIndexLetterPosition > 0) {
                            if (select) {
                                MainActivity.mSelectedIndexLetterPosition--;
                            }
                            else {
                                MainActivity.mSelectedIndexLetterPosition++;
                            }

                            letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                        }
                        else {
                            // From position 0 the walk jumps to position 1 and continues forward
                            // from there.
                            MainActivity.mSelectedIndexLetterPosition += 1;
                            letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                            select = false;         // 從上面檢查結果得知是由最接近的下個索引值找到。
                        }

                        // Reaching the last table index ends the search at position 0 and the
                        // first letter, so the last entry is never tested as a candidate.
                        if (MainActivity.mSelectedIndexLetterPosition >= mIndexBarTable.length - 1) {
                            MainActivity.mSelectedIndexLetterPosition = 0;
                            letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                            break;
                        }
                    }

                    // Reload and redraw indexbar UI.
                    MainActivity.mIsIndexBarReload = true;
                }
                break;
                // Sort fields 4 and 5 hide the bar and make it unclickable.
                case 4:
                case 5:

                    // Hide the indexbar UI.
                    mIndexBar.setVisibility(View.GONE);

                    // Set to unclickable indexbar UI
                    mIndexBar.setClickable(false);
                    break;
                default:
                    break;
            }

            // The selection is drawn unforced; the rebuild happens because the reload flag was
            // just set, unless the same letter was already the last one drawn.
            drawIndexBar(mActivity, letter, false);

            // A negative value leaves the list's scroll position unchanged.
            if (firstVisibleItem >= 0) {
                mRecyclerViewCardList.scrollToPosition(firstVisibleItem);
            }
        }

        return;
    }

    public void closeFloatingActionMenu() {
        // Closes the add menu only when it is open and puts the add icon back on its main button;
        // safe to call before the view exists because of the null check.
        if (mFabAdd != null) {
            if (mFabAdd.isOpened()) {
                mFabAdd.close(false);
                mFabAdd.setMenuButtonResID(R.drawable.selector_fab_add);
            }
        }
    }

    /**
     * Paints the index bar for a letter. Unless forced, a letter equal to the last one drawn
     * returns at once. For sort fields 0 and 1 it either rebuilds every row, when
     * MainActivity.mIsIndexBarReload is set or the bar was hidden, or only recolours the existing
     * rows; sort fields 4 and 5 hide the bar.
     */
    public void drawIndexBar(Context context, String letter, boolean isForceRefresh) {
        // 比較是否跟上次畫的字母相同，相同的話就不需要重新畫。
        // 除非有強制要畫的旗標.     ..................................................................
        if (!isForceRefresh) {
            if (letter.equals(mLastIndexLetter)) {
                return;
            }
            else {
                mLastIndexLetter = letter;
            }
        }

        // The letter is recorded on both the forced and the unforced path so later unforced calls
        // compare against it.
        mLastIndexLetter = letter;

        // 如果索引護圖列為隱藏狀態，則標記為需要重新載入. ....................
        if (mIndexBar.getVisibility() == View.GONE) {
            // A hidden bar has no usable rows, so it is marked for a full rebuild, which also
            // makes it visible again under sort fields 0 and 1.
            MainActivity.mIsIndexBarReload = true;
        }

        switch (AppPreferenceManager.getSortField(context)) {
            case 0:
            case 1: {
                // Full rebuild: show the bar, make it clickable, remove all rows, then pick the
                // table, the interval table and whether dot rows are used for the sort language.
                if (MainActivity.mIsIndexBarReload) {
                    // 如果索引護圖列為隱藏狀態，則設它為顯示狀態. .................................
                    mIndexBar.setVisibility(View.VISIBLE);

                    // 設定索引護圖列為可點選狀態. ...................................................
                    mIndexBar.setClickable(true);

                    // 清掉目前顯示的索引護圖 .......................................................
                    mIndexBar.removeAllViews();

                    // With dots, each letter cell is half a row tall and a half-height dot row
                    // follows it, so one letter plus its dot still adds up to mSubHeight and the
                    // touch mapping by mSubHeight stays aligned.
                    boolean bWithDot = false;

                    switch (CardModelManager.getSortLangFromIndexMode(context)) {
                        case 1:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_KOREAN;
                            mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_KOREAN;
                            bWithDot = true;
                            break;
                        case 2:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_JAPANESE;
                            mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_JAPANESE;
                            bWithDot = true;
                            break;
                        case 3:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ZHUYIN;
                            mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_ZHUYIN;
                            bWithDot = true;
                            break;
                        case 4:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ENGLISH;
                            mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_ENGLISH;
                            bWithDot = false;
                            break;
                        case 5:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_STROKE;
                            mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_STROKE;
                            bWithDot = true;
                            break;
                        case 6:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_THAI;
                            mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_THAI;
                            bWithDot = true;
                            break;
                        case 7:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_SWEDEN;
                            mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_SWEDEN;
                            bWithDot = false;
                            break;
                        default:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ENGLISH;
                            mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_ENGLISH;
                            bWithDot = false;
                            break;
                    }

                    // Rows are only built when both tables are non-empty; otherwise the bar is
                    // left empty and mSubHeight keeps its old value.
                    if (mIndexBarTable != null && mIndexBarTable.length > 0 &&
                            mIndexBarTableInterval != null && mIndexBarTableInterval.length > 0) {

                        // The shared position moves to the letter's table index; if the letter is
                        // not in the table, the position keeps its previous value.
                        for (int i = 0; i < mIndexBarTable.length; i++) {
                            if (mIndexBarTable[i].equals(letter)) {
                                MainActivity.mSelectedIndexLetterPosition = i;
                                break;
                            }
                        }

                        // 取得每一個索引護圖字元的高度 .............................................
                        mSubHeight = mIndexBar.getHeight() / mIndexBarTableInterval.length;

                        // mSubHeight is computed just above from the bar's current height; if the
                        // bar has not been laid out its height is 0, so mSubHeight becomes 0 and
                        // touches are ignored until the next rebuild. Example: a 520 px bar with
                        // 26 interval entries gives 20 px rows.
                        for (int i = 0; i < mIndexBarTableInterval.length; i++) {
                            // 建立一個 "字母" 的 TextView Widget .................................
                            TextView textView = new TextView(context);

                            // 設定 "字母" .......................................................
                            textView.setText(mIndexBarTable[mIndexBarTableInterval[i]]);

                            // A row is highlighted when the selected position lies in its range,
                            // from its interval entry up to the next entry, with the last row
                            // open-ended. With intervals {0, 3, 7} and position 5, row 1 is
                            // highlighted.
                            if (MainActivity.mSelectedIndexLetterPosition >= mIndexBarTableInterval[i] &&
                                    (i == mIndexBarTableInterval.length - 1 ||
                                            MainActivity.mSelectedIndexLetterPosition < mIndexBarTableInterval[i + 1])) {
                                // 設定 "字母" 文字顏色 ............................................
                                textView.setTextColor(context.getResources().getColor(com.zenvetia.tipsmanager.R.color.white));

                                // 設定 "字母" 背景圖 .............................................
                                textView.setBackgroundResource(R.drawable.indexbar_selected_background);
                            }
                            else {
                                // 設定 "字母" 文字顏色 ............................................
                                textView.setTextColor(context.getResources().getColor(R.color.textColor_cardholder_section));

                                // 設定 "字母" 背景圖 .............................................
                                textView.setBackgroundResource(R.color.index_bar_background_color);
                            }

                            // 設定 "字母" 重力為置中 ............................................
                            textView.setGravity(Gravity.CENTER);

                            // 設定 "字母" 佈局參數 ..............................................
                            textView.setLayoutParams(new ViewGroup.LayoutParams(
                                bWithDot ? (mSubHeight / 2) : mSubHeight,
                                bWithDot ? (mSubHeight / 2) : mSubHeight));

                            // 取得 TextView 的目前字體尺寸大小 ...................................
                            float fDefaultTextSize = textView.getTextSize();

                            // If the default text is too big for the row, its size becomes 0.4 of
                            // the row height with dots or 0.5 without; otherwise it is shrunk to
                            // 90% of the default. Languages 2 and 5 use a third of the row height
                            // as the limit and the others half. Example: a 30 px row, 42 px
                            // default text and no dots: 15 < 42, so the text becomes 15 px.
                            final float MAX_RATIO_INDEXBAR_TABLE_TEXT = 0.9f;

                            float fNewTextSize = 0;

                            // The sort language is read again for every row; it is the same value
                            // that chose the table above.
                            int sortLang = CardModelManager.getSortLangFromIndexMode(context);

                            if ((sortLang == 2) || (sortLang == 5)) {
                                if ((mSubHeight / 3) < fDefaultTextSize) {
                                    fNewTextSize = bWithDot ? (mSubHeight * 0.4f) :
                                                              (mSubHeight * 0.5f);
                                }
                                else {
                                    fNewTextSize = fDefaultTextSize * MAX_RATIO_INDEXBAR_TABLE_TEXT;
                                }
                            }
                            else {
                                if (mSubHeight / 2 < fDefaultTextSize) {
                                    fNewTextSize = bWithDot ? (mSubHeight * 0.4f) :
                                                              (mSubHeight * 0.5f);
                                }
                                else {
                                    fNewTextSize = fDefaultTextSize * MAX_RATIO_INDEXBAR_TABLE_TEXT;
                                }
                            }

                            // 設定 TextView 的新字體尺寸大小 「pixel」
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fNewTextSize);

                            // 建立一個 Linear Layout ...........................................
                            LinearLayout
                                linearLayout = new LinearLayout(context);

                            // 設定 V V Linear Layout 佈局參數 ...................................
                            linearLayout.setLayoutParams(
                                new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    bWithDot ? (mSubHeight / 2) : mSubHeight));
                            // 設定 V V Linear Layout 重力為置中 ..................................
                            linearLayout.setGravity(Gravity.CENTER);

                            // 將 "字母" 加入 Linear Layout ...................................
                            linearLayout.addView(textView);

                            // 將 Linear Layout 加入到名片索引護圖列.
                            mIndexBar.addView(linearLayout);

                            // The dot row shows a middle dot after each letter and a blank after
                            // the last, so every entry always adds exactly two rows; the
                            // recolouring path skips these rows by their text.
                            if (bWithDot) {
                                // 建立一個 "dot" 的 TextView Widget ..........................
                                TextView textViewDot = new TextView(context);

                                // 設定 "dot" ................................................
                                textViewDot.setText((i == mIndexBarTableInterval.length - 1) ? " " : "‧");

                                // 設定 "dot" 文字顏色 .......................................
                                textViewDot.setTextColor(context.getResources().getColor(R.color.textColor_cardholder_section));

                                // 設定 "dot" 佈局參數 .......................................
                                textViewDot.setLayoutParams(new ViewGroup.LayoutParams(
                                    (mSubHeight / 2), (mSubHeight / 2)));

                                // 設定 TextView 對齊 .......................................
                                textViewDot.setGravity(Gravity.CENTER);

                                // 設定 TextView 的新字體尺寸大小 「pixel」
                                textViewDot.setTextSize(TypedValue.COMPLEX_UNIT_PX, fNewTextSize);

                                // 建立一個 Linear Layout ...........................................
                                LinearLayout
                                    linearLayoutDot = new LinearLayout(context);

                                // 設定 V Linear Layout 佈局參數 .....................................
                                linearLayoutDot.setLayoutParams(
                                    new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        (mSubHeight / 2)));
                                // 設定 V Linear Layout 重力為置中 ...................................
                                linearLayoutDot.setGravity(Gravity.CENTER);

                                // 將 "dot" 加入 Linear Layout .....................................
                                linearLayoutDot.addView(textViewDot);

                                // 將 Linear Layout 加入到名片索引護圖列.
                                mIndexBar.addView(linearLayoutDot);
                            }
                        }
                    }
                }
                else {
                    // Recolour path when no rebuild is requested: locate the letter's table
                    // position, then walk the existing rows, skipping dot rows and pairing each
                    // letter row with the next interval entry in order.
                    for (int i = 0; i < mIndexBarTable.length; i++) {
                        if (mIndexBarTable[i].equals(letter)) {
                            MainActivity.mSelectedIndexLetterPosition = i;
                            break;
                        }
                    }

                    int intervalIndex = 0;
                    for (int i = 0; i < mIndexBar.getChildCount(); i++) {
                        // Every child is assumed to be one of the LinearLayout wrappers built
                        // above, with its TextView as the first child.
                        LinearLayout linearLayout = (LinearLayout)mIndexBar.getChildAt(i);

                        // 取得 Child View 「TextView」 ...............................................
                        TextView textView = (TextView)linearLayout.getChildAt(0);

                        if (!textView.getText().equals(" ") &&
                                !textView.getText().equals("‧")) {
                            // Letter rows beyond the interval table's length, for example ones
                            // built for a longer table, are painted unselected.
                            if (intervalIndex < mIndexBarTableInterval.length) {
                                if (MainActivity.mSelectedIndexLetterPosition >= mIndexBarTableInterval[intervalIndex] &&
                                        (intervalIndex == mIndexBarTableInterval.length - 1 ||
                                                    MainActivity.mSelectedIndexLetterPosition < mIndexBarTableInterval[intervalIndex + 1])) {
                                    // 設定 "字母" 文字顏色 ........................................
                                    textView.setTextColor(context.getResources().getColor(com.zenvetia.tipsmanager.R.color.white));

                                    // 設定 "字母" 背景圖 .........................................
                                    textView.setBackgroundResource(R.drawable.indexbar_selected_background);
                                }
                                else {
                                    // 設定 "字母" 文字顏色 ........................................
                                    textView.setTextColor(context.getResources().getColor(R.color.textColor_cardholder_section));

                                    // 設定 "字母" 背景圖 .........................................
                                    textView.setBackgroundResource(R.color.index_bar_background_color);
                                }
                            }
                            else {
                                // 設定 "字母" 文字顏色 ............................................
                                textView.setTextColor(context.getResources().getColor(R.color.textColor_cardholder_section));

                                // 設定 "字母" 背景圖 .............................................
                                textView.setBackgroundResource(R.color.index_bar_background_color);
                            }

                            intervalIndex++;
                        }
                    }
                }
            }
            break;
            // Sort fields 4 and 5 keep the bar hidden and unclickable here as well.
            case 4:
            case 5:
                // Hide the indexbar UI.
                mIndexBar.setVisibility(View.GONE);

                // Set to unclickable indexbar UI.
                mIndexBar.setClickable(false);
                break;
            default:
                break;
        }
    }

    private void addIndexGlobalLayoutListener() {
        if (mGlobalLayoutListenerIndex == null) {
            // Registers at most one listener. The tracked height starts at 0, so the first layout
            // with a real height always rebuilds the bar.
            mLastCardListHeight = 0;

            mGlobalLayoutListenerIndex = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int currentHeight = mRecyclerViewCardList.getHeight();
                    // Only growth beyond the tallest height seen triggers a rebuild. Example: a
                    // first pass at 0 is ignored, 1200 rebuilds, a shrink to 800 does nothing, and
                    // a return to 1200 does nothing because it is not greater.
                    if (currentHeight > 0 && currentHeight > mLastCardListHeight) {
                        mLastCardListHeight = currentHeight;
                        // Setting the reload flag and forcing the draw makes drawIndexBar rebuild
                        // the rows and recompute mSubHeight from the bar's current height, even
                        // though the letter has not changed.
                        MainActivity.mIsIndexBarReload = true;

                        drawIndexBar(mActivity, mLastIndexLetter, true);
                    }
                }
            };

            mRecyclerViewCardList.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListenerIndex);
        }
    }

    public void setSelectedIndex(String letter) {
        // Does nothing before the overlay view exists; a letter that StringUtil.isValid rejects
        // hides the overlay and clears its text.
        if (mTextViewSelectedIndex != null) {
            if (StringUtil.isValid(letter)) {
                mTextViewSelectedIndex.setText(letter);
                mTextViewSelectedIndex.setVisibility(View.VISIBLE);
            }
            else {
                mTextViewSelectedIndex.setText("");
                mTextViewSelectedIndex.setVisibility(View.GONE);
            }
        }
    }

    public void setRefreshUI(boolean isBegin) {
        // Starts or stops the refresh layout's animation; calls made before the view exists are
        // ignored.
        if (mRefreshCardList != null) {
            if (isBegin) {
                mRefreshCardList.beginRefreshing();
            }
            else {
                mRefreshCardList.endRefreshing();
            }
        }
    }

    public void setCardListUI() {
        // Recomputes the "no data" visibility from MainActivity's list for this tab and logs its
        // size; call it after that list changes, and not before onAttach, because the activity is
        // cast without a null check.
        if (mBelongToTabID == 0) {
            if (mTextViewNoData != null) {
                PPLog.debugLog("20190402", "已上傳區域顯示 沒有名片的字串. UploadedGroupCardList.size() = " +
                               ((MainActivity)mActivity).mUploadedGroupCardList.size());

                mTextViewNoData.setVisibility(
                        (((MainActivity) mActivity).mUploadedGroupCardList.size() > 0) ? View.GONE : View.VISIBLE);
            }
        }
        else if (mBelongToTabID == 1) {
            if (mTextViewNoData != null) {
                PPLog.debugLog("20190402", "已上傳區域顯示 沒有名片的字串. UnuploadedGroupCardList.size() = " +
                                           ((MainActivity)mActivity).mUnuploadedGroupCardList.size());

                mTextViewNoData.setVisibility(
                        (((MainActivity) mActivity).mUnuploadedGroupCardList.size() > 0) ? View.GONE : View.VISIBLE);
            }
        }
    }

    public Handler getHandler() {
        // Returns the refresh layout's Handler for posting work to the UI thread; View.getHandler
        // gives null while the view is detached.
        return mRefreshCardList.getHandler();
    }
}
