/*
 * Shows the list bound to MainActivity.mUnuploadedGroupCardAdapter, with a side index bar of
 * letters, an overlay of the letter being touched, a no-data message, and floating buttons that
 * start search, camera capture, email-signature import and gallery import. It shares state with
 * MainActivity through static fields: the selected index-letter position, the letter at the top of
 * the list, the selected card ID and a reload flag that chooses between rebuilding and recoloring
 * the bar. Scrolling updates the top letter and posts a redraw. Touching the bar turns the finger
 * position into a letter and scrolls to that letter's section. redrawIndexBar picks the nearest
 * letter that has a section, and drawIndexBar either builds one cell per interval entry or
 * recolors the existing cells. A global layout listener, added in onCreateView and onResume and
 * removed in onPause, forces a rebuild whenever the list grows taller.
 */
package com.zenvetia.bcr.worldcard.interfaces.Salesforce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.zenvetia.bcr.worldcard.interfaces.cardholder.CardHolderAdapter;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.CardHolderFragment;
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

import java.util.ArrayList;

/**
 * Card holder fragment that lists the cards not yet uploaded to Salesforce
 */
public class SalesforceUnuploadedCardFragment extends CardHolderFragment {

    /**
     * Host activity, captured in onAttach. It is the context for every listener, launcher and
     * drawIndexBar call, and redrawIndexBar does nothing while it is still null.
     */
    private Activity mActivity;
    /**
     * Shown when MainActivity.mUnuploadedGroupCardList is empty and hidden otherwise.
     * onActivityCreated and setCardListUI set its visibility.
     */
    private TextView mTextViewNoData;
    /**
     * Overlay that shows the letter under the finger while the index bar is touched. Only
     * setSelectedIndex shows or hides it.
     */
    private TextView mTextViewSelectedIndex;

    /**
     * Ordered letter table for the current sort language, and
     * MainActivity.mSelectedIndexLetterPosition indexes into it. It starts empty, so the scroll
     * listener's length check falls back to "" before the first draw.
     */
    private String[] mIndexBarTable = new String[0] ;
    /**
     * Positions in mIndexBarTable of the letters that get their own cell. Cell i covers table
     * entries from mIndexBarTableInterval[i] up to, but not including, mIndexBarTableInterval[i +
     * 1], and the last cell runs to the end of the table. Only the rebuild path of drawIndexBar
     * assigns it, and the touch handler does nothing while it is empty.
     */
    private int[] mIndexBarTableInterval = new int[0];
    /**
     * Pixel height of one index-bar cell: the bar height divided by the number of interval
     * entries, computed on each rebuild. It stays 0 until the bar has a height, and the touch
     * handler skips every division while it is 0.
     */
    private int mSubHeight = 0;
    /**
     * Letter passed to the most recent drawIndexBar call. Non-forced calls with the same letter
     * return at once, and the scroll listener compares against it before posting a redraw.
     */
    private String mLastIndexLetter = "";
    /**
     * Tallest RecyclerView height the layout listener has seen since it was registered. Both
     * adding and removing the listener reset it to 0, so the first layout after registration
     * always triggers a rebuild.
     */
    private int mLastCardListHeight;

    /**
     * Kept so onPause can unregister the exact listener it added. A null value means no listener
     * is registered, and addIndexGlobalLayoutListener relies on this to avoid adding a second one.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListenerIndex = null;

    /**
     * Create a new instance of SalesforceUnuploadedCardFragment
     */
    public static synchronized SalesforceUnuploadedCardFragment newInstance() {
        // Returns a fresh instance with no arguments, so all state comes from MainActivity's
        // static fields and preferences.
        return new SalesforceUnuploadedCardFragment();
    }


    /**
     * Public no-argument constructor, which the Android framework needs to recreate the fragment.
     */
    public SalesforceUnuploadedCardFragment(){
    }

    /**
     * Stores the activity before any view exists, so the listeners created in onCreateView can use
     * it as context.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("ZenveTia", "CardHolderFragment onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("ZenveTia", "CardHolderFragment onCreateView()");
        // Every view looked up below comes from this inflated cardholder layout.
        View view = inflater.inflate(R.layout.fragment_cardholder, container, false);

        mRecyclerViewCardList = (RecyclerView) view.findViewById(R.id.recyclerView_CardList);

        // A LinearLayoutManager is required, because the scroll and touch listeners cast
        // getLayoutManager() to it for findFirstVisibleItemPosition and
        // scrollToPositionWithOffset.
        mRecyclerViewCardList.setLayoutManager(new LinearLayoutManager(mActivity));
        // Keeps MainActivity.mFinalLetter, and the selected card when allowed, in step with
        // whatever row is at the top of the list.
        mRecyclerViewCardList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int i, int i2) {
                super.onScrolled(recyclerView, i, i2);
                // When scroll the RecyclerView, collapse the floating action menu
                closeFloatingActionMenu();

				// Get the realtime letter and index at top of RecyclerView
                int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                // findFirstVisibleItemPosition returns -1 when no row is visible. The upper bound
                // keeps getItem inside the adapter's range.
                if (position != -1 && position < MainActivity.mUnuploadedGroupCardAdapter.getItemCount()) {
                    // For a card row, the letter comes from the card. The selected card follows
                    // the scroll only while no card viewer layout exists, so a card being viewed
                    // is not replaced by scrolling.
                    if (MainActivity.mUnuploadedGroupCardAdapter.getItem(position) instanceof CardHolderAdapter.EntryItem) {
                        MainActivity.mFinalLetter = ((CardHolderAdapter.EntryItem) MainActivity.mUnuploadedGroupCardAdapter.getItem(position)).mLetter;
                        if (!MainActivity.mIsCardViewerLayoutExist)
                            MainActivity.mSelectedGroupCardID = ((CardHolderAdapter.EntryItem) MainActivity.mUnuploadedGroupCardAdapter.getItem(position)).mCardID;
                    } else if (MainActivity.mUnuploadedGroupCardAdapter.getItem(position) instanceof CardHolderAdapter.SectionItem) {
                        // For a section header row, the header text itself is the top letter.
                        MainActivity.mFinalLetter = ((CardHolderAdapter.SectionItem) MainActivity.mUnuploadedGroupCardAdapter.getItem(position)).mText;
                    } else {
                        // Any other row type resets the selection to the first table letter, or to
                        // "" when the table has not been built yet.
                        MainActivity.mSelectedIndexLetterPosition = 0;
                        if (mIndexBarTable.length > 0)
                            MainActivity.mFinalLetter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                        else
                            MainActivity.mFinalLetter = "";

                        if (!MainActivity.mIsCardViewerLayoutExist)
                            MainActivity.mSelectedGroupCardID = null;
                    }

                    // Redraw index bar immediately!
                    if (!MainActivity.mFinalLetter.equals(mLastIndexLetter)) {
                        // Posted instead of called directly, so the bar redraw runs after this
                        // scroll callback returns. Nothing is posted when the top letter has not
                        // changed since the last draw.
                        mIndexBar.post(new Runnable() {
                            @Override
                            public void run() {
                                drawIndexBar(mActivity, MainActivity.mFinalLetter, false);
                            }
                        });
                    }
                }
            }
        });
        // Returns false, so the touch still reaches the RecyclerView and scrolling works normally.
        // Only the menu collapse happens here.
        mRecyclerViewCardList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // When scroll the RecyclerView, collapse the floating action menu
                closeFloatingActionMenu();
                return false;
            }
        });

        // Registers the height listener as soon as the view exists. The call in onResume is then a
        // no-op until onPause has removed the listener.
        addIndexGlobalLayoutListener();

        //
        // Initial No data text
        //
        mTextViewNoData = (TextView) view.findViewById(R.id.textView_NoData);
        // Initial current selected index
        mTextViewSelectedIndex = (TextView) view.findViewById(R.id.textView_SelectedIndexLetter);
        // The overlay starts hidden and appears only while the index bar is being touched.
        setSelectedIndex("");

        //
        // Initial index bar
        //
        mIndexBar = (LinearLayout) view.findViewById(R.id.linearLayout_IndexBar);
        // Turns the vertical touch position on the bar into a table letter, and scrolls the list
        // so that letter's section header is at the top.
        mIndexBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                // When scroll the RecyclerView, collapse the floating action menu
                closeFloatingActionMenu();

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        // Clearing the reload flag makes the drawIndexBar call at the end of this
                        // handler only recolor the existing cells, not rebuild them on every move
                        // event. The flag is cleared only once the bar has a cell height.
                        if (mSubHeight > 0)
                            MainActivity.mIsIndexBarReload = false;

                        if (mIndexBarTableInterval.length > 0) {
                            int yPosition = (int) motionEvent.getY();
                            if (mSubHeight > 0) {
                                // Finds the cell under the finger, clamped to the bar. Example:
                                // with mSubHeight 40, y = 95 gives 95 / 40 = 2, so cell 2. Touches
                                // above or below the bar map to the first or last cell.
                                int indexBarIndex = Math.min(mIndexBarTableInterval.length - 1, Math.max(0, yPosition / mSubHeight));
                                int realIndex = mIndexBarTableInterval[indexBarIndex];
                                // While moving, the lower half of a cell reaches into the letters
                                // hidden between this cell and the next. Example: with mSubHeight
                                // 40 and y = 110, the cell is 2 and the remainder is 30. percent =
                                // (30 - 20) / 20 = 0.5. With intervals 4 and 8, realIndex = 4 +
                                // (int)(0.5 * 3) = 5.
                                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE && (indexBarIndex < mIndexBarTableInterval.length - 1)) {
                                    int remain = yPosition % mSubHeight;
                                    if (remain > (mSubHeight / 2)) {
                                        float percent = Math.max(0f, (float) (remain - (mSubHeight / 2)) / (float) (mSubHeight / 2));
                                        realIndex += (int) (percent * (float) (mIndexBarTableInterval[indexBarIndex + 1] - mIndexBarTableInterval[indexBarIndex] - 1));
                                    }
                                }
                                // Clamped to the last table index, so the interpolated value
                                // cannot index past the table.
                                MainActivity.mSelectedIndexLetterPosition = Math.min(mIndexBarTable.length - 1, realIndex);
                                String letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                setSelectedIndex(letter);

                                // Find out the idx position inside the card list!
                                for (int i = 0;i < MainActivity.mUnuploadedGroupCardAdapter.getItemCount();i++) {
                                    CardHolderAdapter.Item entity = MainActivity.mUnuploadedGroupCardAdapter.getItem(i);
                                    if (entity.mViewType == CardHolderAdapter.RowType.SECTION_ITEM) {
                                        String text = ((CardHolderAdapter.SectionItem)entity).mText;
                                        if (text.equals(letter)) {
                                            ((LinearLayoutManager) mRecyclerViewCardList.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                                            // Update card ID
                                            if (i + 1 < MainActivity.mUnuploadedGroupCardAdapter.getItemCount()) {
                                                // The row after the header is the first card of that
                                                // section. It becomes the selected card when it is a
                                                // list item.
                                                CardHolderAdapter.Item cardItem = MainActivity.mUnuploadedGroupCardAdapter.getItem(i + 1);
                                                if (cardItem.mViewType == CardHolderAdapter.RowType.LIST_ITEM)
                                                    MainActivity.mSelectedGroupCardID = ((CardHolderAdapter.EntryItem) cardItem).mCardID;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    // On release, settles on the letter chosen during DOWN and MOVE. If that
                    // letter has no section, it walks to the nearest letter that has one.
                    case MotionEvent.ACTION_UP:
                        // Needs interval cells and more than one adapter row. Otherwise the
                        // selection resets to the first letter.
                        if (mIndexBarTableInterval.length > 0 && MainActivity.mUnuploadedGroupCardAdapter.getItemCount() > 1) {
                            int yPosition = (int) motionEvent.getY();
                            if (mSubHeight > 0) {
                                // The release position is used only to find realIndex, the first
                                // letter of the released cell without interpolation. The forward
                                // search starts from it.
                                int indexBarIndex = Math.min(mIndexBarTableInterval.length - 1, Math.max(0, yPosition / mSubHeight));
                                int realIndex = mIndexBarTableInterval[indexBarIndex];
                                boolean needFindUpward = true;

                                // Uses the position stored by the last DOWN or MOVE event, not the
                                // release coordinate, so an interpolated choice survives the lift.
                                String currentIndexLetter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                /*
                                 * Try to find the contact entry that match of the chosen
                                 * index letter
                                 */
                                setSelectedIndex(currentIndexLetter);
                                // The first pass tries the chosen letter. After the inner walk
                                // lands on a letter that has a section, the next pass scans for
                                // that letter again, then scrolls to it and shows it.
                                while (true) {
                                    boolean matchIndexEntry = false;

                                    // Find out the idx position inside the card list!
                                    for (int i = 0;i < MainActivity.mUnuploadedGroupCardAdapter.getItemCount();i++) {
                                        CardHolderAdapter.Item entity = MainActivity.mUnuploadedGroupCardAdapter.getItem(i);
                                        if (entity.mViewType == CardHolderAdapter.RowType.SECTION_ITEM) {
                                            String text = ((CardHolderAdapter.SectionItem)entity).mText;
                                            if (text.equals(currentIndexLetter)) {
                                                ((LinearLayoutManager) mRecyclerViewCardList.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                                                matchIndexEntry = true;
                                                // Update card ID
                                                if (i + 1 < MainActivity.mUnuploadedGroupCardAdapter.getItemCount()) {
                                                    CardHolderAdapter.Item cardItem = MainActivity.mUnuploadedGroupCardAdapter.getItem(i + 1);
                                                    if (cardItem.mViewType == CardHolderAdapter.RowType.LIST_ITEM)
                                                        MainActivity.mSelectedGroupCardID = ((CardHolderAdapter.EntryItem) cardItem).mCardID;
                                                }
                                                break;
                                            }
                                        }
                                    }

                                    // A found header ends the search with the list already
                                    // scrolled and the card ID updated.
                                    if (matchIndexEntry) {
                                        setSelectedIndex(currentIndexLetter);
                                        break;
                                    }
                                    if (MainActivity.mUnuploadedGroupCardAdapter.getItemCount() == 1) {
                                        MainActivity.mSelectedIndexLetterPosition = 0;
                                        setSelectedIndex(currentIndexLetter);
                                        break;
                                    }
                                    // The forward walk has already covered the table, so stop here.
                                    if (!needFindUpward) {
                                        break;
                                    }
                                    /*
                                     * If we cannot find the entry that match the chosen
                                     * index letter, try to find an index letter that is
                                     * neighboring and contains matching entry
                                     */
                                    while (!matchIndexEntry) {
                                        if (MainActivity.mSelectedIndexLetterPosition > 0) {
                                            if (needFindUpward) {
                                                MainActivity.mSelectedIndexLetterPosition--;
                                            } else {    // Simply iterate next index
                                                MainActivity.mSelectedIndexLetterPosition++;
                                            }
                                            currentIndexLetter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                            setSelectedIndex(currentIndexLetter);
                                            if (MainActivity.mSelectedIndexLetterPosition >= mIndexBarTable.length - 1) {
                                                MainActivity.mSelectedIndexLetterPosition = 0;
                                                break;
                                            }
                                        } else {
                                            // Then search forward, starting after the touched
                                            // index letter
                                            MainActivity.mSelectedIndexLetterPosition = realIndex + 1;
                                            currentIndexLetter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                            needFindUpward = false;
                                            setSelectedIndex(currentIndexLetter);
                                            if (MainActivity.mSelectedIndexLetterPosition >= mIndexBarTable.length - 1) {
                                                MainActivity.mSelectedIndexLetterPosition = 0;
                                                break;
                                            }
                                        }

                                        // Find out the idx position inside the card list!
                                        for (int i = 0;i < MainActivity.mUnuploadedGroupCardAdapter.getItemCount();i++) {
                                            CardHolderAdapter.Item entity = MainActivity.mUnuploadedGroupCardAdapter.getItem(i);
                                            if (entity.mViewType == CardHolderAdapter.RowType.SECTION_ITEM) {
                                                String text = ((CardHolderAdapter.SectionItem)entity).mText;
                                                if (text.equals(currentIndexLetter)) {
                                                    ((LinearLayoutManager) mRecyclerViewCardList.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                                                    matchIndexEntry = true;
                                                    // Update card ID
                                                    if (i + 1 < MainActivity.mUnuploadedGroupCardAdapter.getItemCount()) {
                                                        CardHolderAdapter.Item cardItem = MainActivity.mUnuploadedGroupCardAdapter.getItem(i + 1);
                                                        if (cardItem.mViewType == CardHolderAdapter.RowType.LIST_ITEM)
                                                            MainActivity.mSelectedGroupCardID = ((CardHolderAdapter.EntryItem) cardItem).mCardID;
                                                    }
                                                    break;
                                                }
                                            }
                                        }

                                        // Leaves the inner walk once a candidate letter has a
                                        // section.
                                        if (matchIndexEntry)
                                            break;
                                    }
                                }
                            }
                        } else {
                            // With no cells, or at most one row, the first letter is selected and
                            // drawn.
                            MainActivity.mSelectedIndexLetterPosition = 0;
                            drawIndexBar(mActivity, mIndexBarTable[MainActivity.mSelectedIndexLetterPosition], false);
                        }
                        // Hides the overlay after the finger lifts. Execution then falls through
                        // into the empty default case.
                        setSelectedIndex("");
                    default:
                        break;
                }

                // Reorganize the sidebar style of color
                if (mIndexBarTable != null && mIndexBarTable.length > 0)
                    drawIndexBar(mActivity, mIndexBarTable[MainActivity.mSelectedIndexLetterPosition], false);

                return true;
            }
        });

        //
        // Initial FloatingActionButton
        //

        // Search contacts in your card holder
        FloatingActionButton fabSearch = (FloatingActionButton) view.findViewById(R.id.floatingActionButton_Search);
        // All floating buttons share the toolbar background color.
        fabSearch.setColorNormal(getResources().getColor(com.zenvetia.license.sdk.R.color.background_toolbar));
        fabSearch.setImageResource(R.drawable.selector_fab_search);
        fabSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFloatingActionMenu();

                // To check has any business card in your card holder.
                if (Card.queryCardCount(mActivity) > 0 ) {
                    Intent intent = new Intent();
                    intent.putExtra("category_id", 201);
                    intent.setClass(mActivity, SearchContactsActivity.class);
                    // Started from the host activity, so result 9021 is delivered to the
                    // activity's onActivityResult, not to this fragment.
                    mActivity.startActivityForResult(intent, 9021);
                } else {
                    Toast.makeText(mActivity, R.string.Tip_NoCard, Toast.LENGTH_SHORT).show();
                }


            }
        });


        // Launch the Camera Component
        mFabCamera = (FloatingActionButton) view.findViewById(R.id.floatingActionButton_Camera);
        mFabCamera.setColorNormal(getResources().getColor(com.zenvetia.license.sdk.R.color.background_toolbar));
        mFabCamera.setImageResource(R.drawable.selector_fab_camera);
        mFabCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
                closeFloatingActionMenu();
                // Register verify
                int evaluationStatus = MainActivity.getLeftCardCount(getActivity());
                if (MainActivity.CheckSubscriptionStatus(getActivity()) || evaluationStatus > 0) {
                    // One generated ID prefixes both image file names and is reused as the event
                    // ID, so the front and back images and the event share it.
                    String uniqueID = CardModelManager.createUniqueID(10);
                    String frontImageName = uniqueID + "Front.jpg";
                    String backImageName = uniqueID + "Back.jpg";
                    boolean enableAutoFinish = false;
                    String eventID = uniqueID;    // use uniqueID for user defined.
                    int threadNumber = 1;

                    // Recognition languages available for this app version
                    ArrayList<Byte> selectedLanguages = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(mActivity);
                    ArrayList<Integer> selectedLanguageResIDs = CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(selectedLanguages);

                    // Camera Pref
                    CameraPref mCameraPref = new CameraPref(FileManager.IMAGES_PATH, new String[]{frontImageName, backImageName,
                            String.valueOf(threadNumber), eventID}, selectedLanguageResIDs, selectedLanguages, (byte) 0,
                            CardModelManager.getResIDFromKernelID((byte) 0), 0, enableAutoFinish);

                    Bundle cameraBundle = new Bundle();
                    // The preferences travel as a serializable extra under CAMERA_PREF. Camera is
                    // started without a result code.
                    cameraBundle.putSerializable("CAMERA_PREF", mCameraPref);

                    Intent intent = new Intent();
                    intent.putExtras(cameraBundle);
                    intent.setClass(mActivity, Camera.class);
                    mActivity.startActivity(intent);
                } else {
                    VersionManager.showDialogLiteWarning(mActivity, false);
                }
			}

		});
        //
        // Initial FloatingActionMenu
        //
        mFabAdd = (FloatingActionMenu) view.findViewById(R.id.floatingActionMenu_Add);
        // The add menu collects the two sub-buttons created below, and closeFloatingActionMenu
        // resets this icon.
        mFabAdd.setMenuButtonResID(R.drawable.selector_fab_add);

        // Add From Email Signature
        FloatingActionButton fabPhoto = new FloatingActionButton(mActivity);
        fabPhoto.setButtonSize(1);
        fabPhoto.setLabelText(getResources().getString(R.string.Data_AddFromEmailSignature));
        fabPhoto.setImageResource(R.drawable.selector_fab_add_esignature);
        fabPhoto.setColorNormal(getResources().getColor(com.zenvetia.license.sdk.R.color.background_toolbar));
        fabPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFloatingActionMenu();

                // Register verify
                int evaluationStatus = AppPreferenceManager.getEvaluationStatus(getActivity());
                if(MainActivity.CheckSubscriptionStatus(getActivity()) || evaluationStatus > 0) {
                    Intent emailSignatureIntent = new Intent();
                    emailSignatureIntent.putExtra("DATABASEPATH", FileManager.PRIVATE_ROOT_PATH);
                    // Passes the current first-open flag and then clears it before launching, so
                    // any later launch receives false.
                    emailSignatureIntent.putExtra(ESDefine.Pref.INTNET_ID_IS_FIRST_OPEN, AppPreferenceManager.getInstance().getIsFirstOpenESignature(mActivity));
                    emailSignatureIntent.setClass(mActivity, EmailSignatureMain.class);
                    AppPreferenceManager.getInstance().setIsFirstOpenESignature(mActivity, false);
                    // Result code 1001 goes to the host activity's onActivityResult.
                    mActivity.startActivityForResult(emailSignatureIntent, 1001);
                } else {
                    VersionManager.showDialogLiteWarning(mActivity, false);
                }
            }
        });
        mFabAdd.addMenuButton(fabPhoto);

        // Add Photo From Gallery
        FloatingActionButton fabGallery = new FloatingActionButton(mActivity);
        fabGallery.setButtonSize(1);
        fabGallery.setLabelText(getResources().getString(R.string.Data_AddFromPhoto));
        fabGallery.setImageResource(R.drawable.selector_fab_add_photo);
        fabGallery.setColorNormal(getResources().getColor(com.zenvetia.license.sdk.R.color.background_toolbar));
        fabGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFloatingActionMenu();
                // Register verify
                int evaluationStatus = MainActivity.getLeftCardCount(getActivity());
                if (MainActivity.CheckSubscriptionStatus(getActivity()) || evaluationStatus > 0) {
                    // If Choose the photos from local file
                    ArrayList<Byte> selectedLanguages = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(mActivity);
                    ArrayList<Integer> selectedLanguageResIDs = CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(selectedLanguages);
                    // The preferred recognition language is cast to byte and widened back to int.
                    // The casts below then give the byte kernel ID and look up its resource ID.
                    int recognitionLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(mActivity, false);
                    int extractionFlags = 2000;
                    // Enable to auto-finish after single card process done!
                    boolean enableAutoFinish = true;

                    // Positional settings for the file explorer: the DCIM path with a jpg filter,
                    // sort, select-all and zoom drawables, both language lists and the chosen
                    // language, recognition mode on, the extraction flags, and auto-finish after
                    // one card.
                    FEPref fePref = new FEPref(0,
                            0,
                            999,
                            FileManager.DCIM_PATH,
                            "jpg",
                            com.zenvetia.fileexplorer.R.layout.mobile_file_explorer_main_layout,
                            0,
                            0,
                            R.drawable.cardviewer_sort_selector,
                            0,
                            0,
                            0,
                            R.drawable.file_explorer_select_all,
                            R.drawable.file_explorer_un_select_all,
                            R.drawable.zoom_view_selector,
                            R.drawable.zoom_view_open_selector,
                            selectedLanguageResIDs,
                            selectedLanguages, CardModelManager.getResIDFromKernelID((byte) recognitionLanguage),
                            (byte) recognitionLanguage,
                            true, // is to recognized mode
                            extractionFlags,
                            false,
                            enableAutoFinish);

                    // Put the file explorer pref into the bundle
                    Bundle fileManagerBundle = new Bundle();
                    // Passed as a serializable extra under FILE_EXPLORER_PREF.
                    fileManagerBundle.putSerializable("FILE_EXPLORER_PREF", fePref);

                    Intent intent = new Intent();
                    intent.putExtras(fileManagerBundle);
                    intent.setClass(mActivity, FileExplorerMainActivity.class);
                    // Result code 9006 goes to the host activity's onActivityResult.
                    mActivity.startActivityForResult(intent, 9006);
                } else {
                    VersionManager.showDialogLiteWarning(mActivity, false);
                }
            }
        });
        mFabAdd.addMenuButton(fabGallery);
        // Returns the inflated layout. The adapter is attached later, in onActivityCreated.
        return view;
    }

    /**
     * On a fresh creation only, waits for the first layout pass and then redraws the index bar at
     * scroll position 0. Recreation from saved state skips this.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i("ZenveTia", "CardHolderFragment onViewCreated()");

        // Restored from a previous state. Do nothing.
        // Handler the activity re-created function.
        if (savedInstanceState == null) {
            // register layout-complete event callback onto view tree observer
            final ViewTreeObserver observer = view.getViewTreeObserver();
            // A one-shot listener. It unregisters itself on its first callback, so the redraw
            // below happens once per fresh view.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    // detach event callback from view tree observer
                    if (observer != null && observer.isAlive()) {
                        // removeOnGlobalLayoutListener exists from Jelly Bean on. Older releases
                        // only offer removeGlobalOnLayoutListener.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            observer.removeOnGlobalLayoutListener(this);
                        else
                            observer.removeGlobalOnLayoutListener(this);
                    }

                    // Post operation... re-draw index bar
                    if(MainActivity.mUnuploadedGroupCardAdapter != null)
                        redrawIndexBar(0);
                }
            });
        }
    }

    /**
     * Binds the shared adapter and sets the no-data text. MainActivity.mUnuploadedGroupCardList
     * must be non-null by this point.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("ZenveTia", "CardHolderFragment onActivityCreated()");
        mRecyclerViewCardList.setAdapter(MainActivity.mUnuploadedGroupCardAdapter );
        mTextViewNoData.setVisibility( MainActivity.mUnuploadedGroupCardList.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Re-registers the height listener that onPause removed, then schedules a delayed forced draw.
     */
    @Override
    public void onResume() {
        super.onResume();
        addIndexGlobalLayoutListener();
        // To avoid initial draw index-bar failed.
        mRecyclerViewCardList.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Forced, so the equal-letter shortcut in drawIndexBar cannot skip it. Whether it
                // rebuilds or only recolors depends on the current reload flag.
                drawIndexBar(mActivity, mLastIndexLetter, true);
            }
        }, 500);
    }

    /**
     * Unregisters the height listener while paused. This also resets the recorded height, so the
     * first layout after resume rebuilds again.
     */
    @Override
    public void onPause() {
        removeIndexGlobalLayoutListener();
        super.onPause();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("ZenveTia", "CardHolderFragment onDestroyView()");
    }

    /**
     * Picks the selected letter, or the nearest letter that has a section, rebuilds the bar, and
     * optionally scrolls the list.
     */
    @Override
    public void redrawIndexBar(int scrollPosition) {
        if (mActivity != null) {
            String currentIndexLetter = "";
            // Sort fields 0 and 1 use the letter bar, and 4 and 5 hide it. Any other value leaves
            // the letter "" and goes straight to drawIndexBar.
            int sortIndex = AppPreferenceManager.getSortField(mActivity);

            switch (sortIndex) {
                case 0:
                case 1:
                    // Same language-to-table mapping as drawIndexBar, but without the interval
                    // tables, which drawIndexBar loads during its rebuild.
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
                        case 4:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ENGLISH;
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

                    // If last item is deleted, then the position can be over than index-bar length.
                    if (MainActivity.mSelectedIndexLetterPosition >= mIndexBarTable.length)
                        MainActivity.mSelectedIndexLetterPosition = 0;

                    currentIndexLetter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                        /*
                         * Try to find the contact entry that match of the chosen
			             * index letter
			             */
                    boolean findUpward = true;
                    // Example: table A–Z, position 3 (D), sections only for B. D and C fail and B
                    // matches, so the position stays at 1. Without any match, the walk goes down
                    // to A, then up from B, and stops at the last table index with position 0 and
                    // letter A.
                    boolean matchIndexEntry = false;
                    while (!matchIndexEntry) {

                        // Find out the idx position inside the card list!
                        for (int i = 0;i < MainActivity.mUnuploadedGroupCardAdapter.getItemCount();i++) {
                            CardHolderAdapter.Item entity = MainActivity.mUnuploadedGroupCardAdapter.getItem(i);
                            if (entity.mViewType == CardHolderAdapter.RowType.SECTION_ITEM) {
                                String text = ((CardHolderAdapter.SectionItem)entity).mText;
                                if (text.equals(currentIndexLetter)) {
                                    matchIndexEntry = true;
                                    break;
                                }
                            }
                        }

                        if (matchIndexEntry)
                            break;

                        if (MainActivity.mSelectedIndexLetterPosition > 0) {
                            if (findUpward) {
                                MainActivity.mSelectedIndexLetterPosition--;
                            } else {
                                MainActivity.mSelectedIndexLetterPosition++;
                            }
                            currentIndexLetter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                            if (MainActivity.mSelectedIndexLetterPosition >= mIndexBarTable.length - 1) {
                                MainActivity.mSelectedIndexLetterPosition = 0;
                                currentIndexLetter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                break;
                            }
                        } else {
                            // Then search forward through the following index letters
                            MainActivity.mSelectedIndexLetterPosition++;
                            currentIndexLetter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                            findUpward = false;
                            if (MainActivity.mSelectedIndexLetterPosition >= mIndexBarTable.length - 1) {
                                MainActivity.mSelectedIndexLetterPosition = 0;
                                currentIndexLetter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                break;
                            }
                        }
                    }
                    // Setting the reload flag makes the drawIndexBar call below rebuild the cells,
                    // not just recolor them.
                    MainActivity.mIsIndexBarReload = true;
                    break;
                case 4:
                case 5:
                    // Organization and group sorts have no letter index, so the bar is hidden and
                    // stops taking touches.
                    mIndexBar.setVisibility(View.GONE);
                    mIndexBar.setClickable(false);
                    break;
            }

            // Not forced, so this returns early when currentIndexLetter equals the letter last
            // drawn.
            drawIndexBar(mActivity, currentIndexLetter, false);
            // A negative scrollPosition leaves the list where it is.
            if (scrollPosition >= 0)
                mRecyclerViewCardList.scrollToPosition(scrollPosition);
        }
    }

    /**
     * Closes the add menu without animation and restores its icon. It does nothing when the menu
     * is already closed or not yet created.
     */
    @Override
    public void closeFloatingActionMenu() {
        if (mFabAdd != null && mFabAdd.isOpened()) {
            mFabAdd.close(false);
            mFabAdd.setMenuButtonResID(R.drawable.selector_fab_add);
        }
    }

    /**
     * In rebuild mode, this recreates one cell per interval entry sized from the bar height.
     * Otherwise it only recolors existing cells so the one covering the selected position stands
     * out.
     */
    @Override
    public void drawIndexBar(final Context context, final String indexLetter, boolean isForce) {
        if (!isForce && indexLetter.equals(mLastIndexLetter))
            return;

        // The letter is recorded before anything is drawn, including for the sort modes that hide
        // the bar.
        mLastIndexLetter = indexLetter;

        // If user select to sort by organization/group, need to update the
        // index bar when view resumes
        if (mIndexBar.getVisibility() == View.GONE)
            MainActivity.mIsIndexBarReload = true;

        // Same sort-field split as redrawIndexBar: 0 and 1 draw letters, 4 and 5 hide the bar.
        int sortIndex = AppPreferenceManager.getSortField(context);

        switch (sortIndex) {
            case 0:
            case 1:
                // Mode 0 gives square letter cells of mSubHeight. Mode 1 gives half-height letter
                // cells, each followed by a half-height point cell, so each interval still takes
                // mSubHeight in total.
                int orientationMode = 0;
                if (MainActivity.mIsIndexBarReload) {
                    mIndexBar.setVisibility(View.VISIBLE);
                    mIndexBar.setClickable(true);
                    // Rebuilding always starts from an empty bar, so cells are never duplicated.
                    mIndexBar.removeAllViews();

                    switch (CardModelManager.getSortLangFromIndexMode(context)) {
                        case 1:
                            orientationMode = 1;
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_KOREAN;
                            mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_KOREAN;
                            break;
                        case 2:
                            orientationMode = 1;
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_JAPANESE;
                            mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_JAPANESE;
                            break;
                        case 3:
                            orientationMode = 1;
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ZHUYIN;
                            mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_ZHUYIN;
                            break;
                        case 4:
                            orientationMode = 0;
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ENGLISH;
                            mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_ENGLISH;
                            break;
                        case 5:
                            orientationMode = 1;
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_STROKE;
                            mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_STROKE;
                            break;
                        case 6:
                            orientationMode = 1;
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_THAI;
                            mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_THAI;
                            break;
                        case 7:
                            orientationMode = 0;
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_SWEDEN;
                            mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_SWEDEN;
                            break;
                        default:
                            orientationMode = 0;
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ENGLISH;
                            mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_ENGLISH;
                            break;
                    }

                    if (mIndexBarTable != null && mIndexBarTable.length > 0 &&
                            mIndexBarTableInterval != null && mIndexBarTableInterval.length > 0) {
                        // Moves the selected position to indexLetter. If the letter is not in the
                        // table, the previous position is kept.
                        for (int i = 0;i < mIndexBarTable.length;i++) {
                            if (mIndexBarTable[i].equals(indexLetter)) {
                                MainActivity.mSelectedIndexLetterPosition = i;
                                break;
                            }
                        }

                        // Height of one index bar cell
                        int indexBarHeight = mIndexBar.getHeight();
                        // Example: a 780 px bar with 26 interval entries gives 30 px cells. Before
                        // layout the height is 0, so mSubHeight is 0 and the touch handler ignores
                        // input until a later rebuild.
                        mSubHeight = indexBarHeight / mIndexBarTableInterval.length;

                        for (int i = 0;i < mIndexBarTableInterval.length;i++) {
                            TextView textView = new TextView(context);
                            // Each cell is labelled with the first letter of the range it covers.
                            textView.setText(mIndexBarTable[mIndexBarTableInterval[i]]);

                            // Example: with intervals {0, 4, 8} and a selected position of 5, cell
                            // 1 is highlighted because 4 ≤ 5 < 8. Positions from 8 onward
                            // highlight the last cell.
                            if (MainActivity.mSelectedIndexLetterPosition >= mIndexBarTableInterval[i] &&
                                    (i == mIndexBarTableInterval.length - 1 || MainActivity.mSelectedIndexLetterPosition < mIndexBarTableInterval[i + 1])
                                    ) {
                                textView.setTextColor(context.getResources().getColor(com.zenvetia.tipsmanager.R.color.white));
                                textView.setBackgroundResource(R.drawable.indexbar_selected_background);
                            } else {
                                textView.setTextColor(context.getResources()
                                        .getColor(R.color.textColor_cardholder_section));
                                textView.setBackgroundResource(R.color.index_bar_background_color);
                            }

                            textView.setGravity(Gravity.CENTER);
                            // Both dimensions are halved in mode 1 to leave room for the point
                            // cell.
                            textView.setLayoutParams(new ViewGroup.LayoutParams(orientationMode == 0 ? mSubHeight : mSubHeight / 2, orientationMode == 0 ? mSubHeight : mSubHeight / 2));
                            float selTextSize = textView.getTextSize();
                            int langIndex = CardModelManager.getSortLangFromIndexMode(context);
                            float setTextSize;
                            // Sort languages 2 and 5 compare against a third of the cell height,
                            // and the others compare against half. Example: with 30 px cells and a
                            // 42 px default size, 15 < 42, so the text becomes 15 px in mode 0 or
                            // 12 px in mode 1. Smaller defaults are only scaled to 90%.
                            if (langIndex == 2 ||
                                    langIndex == 5) {
                                // Fit up to three characters in a cell
                                if (mSubHeight / 3 < selTextSize) {
                                    setTextSize = mSubHeight * 0.5f;
                                    if (orientationMode != 0)
                                        setTextSize = mSubHeight * 0.4f;
                                } else {
                                    setTextSize = selTextSize * 0.9f;
                                }
                            } else {
                                // Fit up to two characters in a cell
                                if (mSubHeight / 2 < selTextSize) {
                                    setTextSize = mSubHeight * 0.5f;
                                    if (orientationMode != 0)
                                        setTextSize = mSubHeight * 0.4f;
                                } else {
                                    setTextSize = selTextSize * 0.9f;
                                }
                            }
                            // Set in pixels, because every size here comes from pixel heights.
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, setTextSize);

                            LinearLayout linearLayout = new LinearLayout(context);
                            // The wrapper takes the full cell height so center gravity keeps the
                            // letter in the middle of its cell.
                            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, orientationMode == 0 ? mSubHeight : mSubHeight / 2));
                            linearLayout.setGravity(Gravity.CENTER);
                            linearLayout.addView(textView);
                            mIndexBar.addView(linearLayout);

                            // In mode 1, a point cell fills the other half of each interval. The
                            // recolor path recognizes these cells by their text.
                            if (orientationMode != 0) {
                            /*
                             * Put a "point" after each index letter; the last
                             * entry gets a blank instead
                             */
                                TextView pointText = new TextView(context);
                                String pointIndicatorText = "\u2027";
                                if (i == mIndexBarTableInterval.length - 1)
                                    pointIndicatorText = " ";
                                pointText.setText(pointIndicatorText);
                                pointText.setTextColor(context.getResources()
                                        .getColor(R.color.textColor_cardholder_section));
                                pointText.setLayoutParams(new ViewGroup.LayoutParams(mSubHeight / 2, mSubHeight / 2));
                                pointText.setGravity(Gravity.CENTER);
                                // Make the point the same size as the index letters
                                pointText.setTextSize(TypedValue.COMPLEX_UNIT_PX, setTextSize);

                                LinearLayout pointLinearLayout = new LinearLayout(context);
                                pointLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT, mSubHeight / 2));
                                pointLinearLayout.setGravity(Gravity.CENTER);
                                pointLinearLayout.addView(pointText);
                                mIndexBar.addView(pointLinearLayout);
                            }
                        }

                    }
                } else {
                    // Re-organize the sidebar style of color

                    for (int i = 0;i < mIndexBarTable.length;i++) {
                        if (mIndexBarTable[i].equals(indexLetter)) {
                            MainActivity.mSelectedIndexLetterPosition = i;
                            break;
                        }
                    }

                    int layoutIndex = 0;
                    // Each child is a LinearLayout wrapping one TextView, which is what the
                    // rebuild path adds.
                    for (int i = 0;i < mIndexBar.getChildCount();i++) {
                        LinearLayout linearLayout = (LinearLayout) mIndexBar.getChildAt(i);
                        TextView textView = (TextView) linearLayout.getChildAt(0);
                        // Point and blank cells are skipped, so layoutIndex counts letter cells
                        // only and stays aligned with mIndexBarTableInterval.
                        if (textView.getText().equals(" ") || textView.getText().equals("\u2027"))
                            continue;

                        // The same range rule as the rebuild path. The bound on layoutIndex guards
                        // against more letter cells than interval entries.
                        if (layoutIndex < mIndexBarTableInterval.length &&
                                (MainActivity.mSelectedIndexLetterPosition >= mIndexBarTableInterval[layoutIndex] &&
                                        (layoutIndex == mIndexBarTableInterval.length - 1 || MainActivity.mSelectedIndexLetterPosition < mIndexBarTableInterval[layoutIndex + 1]))
                                ) {
                            textView.setTextColor(context.getResources().getColor(com.zenvetia.tipsmanager.R.color.white));
                            textView.setBackgroundResource(R.drawable.indexbar_selected_background);
                        } else {
                            textView.setTextColor(context.getResources()
                                    .getColor(R.color.textColor_cardholder_section));
                            textView.setBackgroundResource(R.color.index_bar_background_color);
                        }
                        layoutIndex++;
                    }
                }
                break;
            case 4:
            case 5:
                // Same hiding as in redrawIndexBar. The next draw after the bar becomes visible
                // again sets the reload flag at the top of this method.
                mIndexBar.setVisibility(View.GONE);
                mIndexBar.setClickable(false);
                break;
        }
    }

    /**
     * Shows the letter in the overlay when StringUtil.isValid accepts it, and otherwise clears and
     * hides the overlay. It does nothing before the view is created.
     */
    @Override
    public void setSelectedIndex(String indexLetter) {
        if (mTextViewSelectedIndex != null) {
            if (StringUtil.isValid(indexLetter)) {
                mTextViewSelectedIndex.setText(indexLetter);
                mTextViewSelectedIndex.setVisibility(View.VISIBLE);
            } else {
                mTextViewSelectedIndex.setText("");
                mTextViewSelectedIndex.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts or stops the refresh indicator on the inherited mRefreshCardList, if it exists.
     */
    @Override
    public void setRefreshUI(boolean cardListStartRefresh) {
        if (mRefreshCardList != null) {
            if (cardListStartRefresh)
                mRefreshCardList.beginRefreshing();
            else
                mRefreshCardList.endRefreshing();
        }
    }

    /**
     * Re-evaluates the no-data text after the shared card list changes. It does nothing before the
     * view is created.
     */
    @Override
    public void setCardListUI() {
        if (mTextViewNoData != null) {
            mTextViewNoData.setVisibility(MainActivity.mUnuploadedGroupCardList.size()>0?View.GONE:View.VISIBLE);
        }
    }

    /**
     * Returns the handler of the refresh view, so posted work runs on that view's thread.
     */
    @Override
    public Handler getHandler() {
        return mRefreshCardList.getHandler();
    }

    /**
     * Unregisters the height listener from the RecyclerView's current tree observer and clears the
     * reference, so a later add registers a new one.
     */
    private void removeIndexGlobalLayoutListener() {
        if (mGlobalLayoutListenerIndex != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mRecyclerViewCardList.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListenerIndex);
            } else {
                mRecyclerViewCardList.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListenerIndex);
            }
            mGlobalLayoutListenerIndex = null;
            // Resetting the height makes the first layout after the next registration count as
            // growth.
            mLastCardListHeight = 0;
        }
    }

    /**
     * Registers a listener that forces a full index-bar rebuild whenever the RecyclerView gets
     * taller. It does nothing if a listener is already registered.
     */
    private void addIndexGlobalLayoutListener() {
        if (mGlobalLayoutListenerIndex == null) {
            mLastCardListHeight = 0;
            mGlobalLayoutListenerIndex = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int newHeight = mRecyclerViewCardList.getHeight();
                    // Only growth triggers a rebuild. Example: 0 to 1200 px rebuilds. A shrink to
                    // 800 px does not, and neither does a return to 1200 px, since 1200 is not
                    // greater than the recorded 1200.
                    if (newHeight > 0 && newHeight > mLastCardListHeight) {
                        mLastCardListHeight = newHeight;
                        // Setting the reload flag and forcing the draw makes drawIndexBar
                        // recompute mSubHeight from the new bar height and recreate every cell.
                        MainActivity.mIsIndexBarReload = true;
                        drawIndexBar(mActivity, mLastIndexLetter, true);
                    }
                }
            };
            mRecyclerViewCardList.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListenerIndex);
        }
    }




}
