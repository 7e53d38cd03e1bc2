/*
 * Shows the uploaded card list in a RecyclerView backed by MainActivity's shared uploaded-group
 * adapter. Around the list sit a side index bar of letters, a bubble showing the touched letter,
 * and floating buttons that start search, camera capture, e-mail signature import and photo
 * import. List scrolling, index-bar touches and layout changes all end in drawIndexBar, which
 * either rebuilds the bar's cells or only recolours the existing ones, depending on
 * MainActivity.mIsIndexBarReload. redrawIndexBar first picks the letter table and a letter that
 * has a section, then calls drawIndexBar. The selected letter position, final letter, selected
 * card ID and reload flag live in MainActivity static fields, shared with the rest of the app. The
 * bar can only be sized once it has a height, so layout listeners trigger the drawing after
 * layout.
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
 * Uses the inherited mRecyclerViewCardList, mIndexBar, mFabAdd, mFabCamera and mRefreshCardList,
 * assigning the first four in onCreateView.
 */
public class SalesforceUploadedCardFragment extends CardHolderFragment {

    /**
     * Ordered list of every index letter for the current sort language;
     * MainActivity.mSelectedIndexLetterPosition indexes into it. It starts empty, so the length
     * checks in the scroll and touch handlers skip their work until a table is chosen.
     */
    private String mIndexBarTable[] = {};

    /**
     * One table position per drawn cell: cell i shows mIndexBarTable[interval[i]] and stands for
     * every position from interval[i] up to, but not including, interval[i + 1]. The last cell
     * covers the rest of the table. Only the rebuild path of drawIndexBar assigns it.
     */
    private int mIndexBarTableInterval[] = {};

    /**
     * Label shown when MainActivity's uploaded card list is empty and hidden otherwise.
     */
    private TextView mTextViewNoData;

    private Activity mActivity;

    /**
     * Bubble that shows the letter under the finger while the index bar is touched.
     */
    private TextView mTextViewSelectedIndex;

    /**
     * Pixel height of one index cell: the bar's height divided by the number of cells. It stays 0
     * until a rebuild runs on a measured bar, and the touch handler does no letter lookup while it
     * is 0.
     */
    private int mSubHeight = 0;

    /**
     * Letter last passed to drawIndexBar. Unforced calls with the same letter return early, and
     * the scroll listener only posts a redraw when the top letter differs from it.
     */
    private String mLastIndexLetter = "";

    /**
     * Tallest list height the layout listener has acted on. It is reset to 0 whenever the listener
     * is added or removed, so the next positive height causes a rebuild.
     */
    private int mLastCardListHeight;

    /**
     * Non-null exactly while the listener is registered on the list's ViewTreeObserver; the add
     * and remove helpers use it to avoid double registration.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListenerIndex = null;

    /**
     * Creates the fragment with no arguments; synchronized on the class.
     */
    public synchronized static SalesforceUploadedCardFragment newInstance() {
        SalesforceUploadedCardFragment fragment = new SalesforceUploadedCardFragment();

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Kept for the click and layout callbacks. onActivityCreated and setCardListUI cast it to
        // MainActivity, so the host must be a MainActivity.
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

        View rootView = inflater.inflate(R.layout.fragment_cardholder, container, false);

        mRecyclerViewCardList = (RecyclerView) rootView.findViewById(R.id.recyclerView_CardList);
        // The adapter is attached later, in onActivityCreated.
        mRecyclerViewCardList.setLayoutManager(new LinearLayoutManager(mActivity));
        // Keeps the index bar and the shared selection in step with the item at the top of the
        // list.
        mRecyclerViewCardList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Any scroll closes the add menu.
                closeFloatingActionMenu();

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                int position = linearLayoutManager.findFirstVisibleItemPosition();

                // The position is checked against the shared adapter's current count before any
                // getItem call.
                if (position != RecyclerView.NO_POSITION && position < MainActivity.mUploadedGroupCardAdapter.getItemCount()) {

                    CardHolderAdapter.Item firstItem = MainActivity.mUploadedGroupCardAdapter.getItem(position);
                    // For a card row, the top letter is the card's letter. Unless
                    // MainActivity.mIsCardViewerLayoutExist is set, that card also becomes the
                    // selected card, so the selection follows the top of the list.
                    if (firstItem instanceof CardHolderAdapter.EntryItem) {
                        MainActivity.mFinalLetter = ((CardHolderAdapter.EntryItem)MainActivity.mUploadedGroupCardAdapter.getItem(position)).mLetter;
                        if (!MainActivity.mIsCardViewerLayoutExist)
                            MainActivity.mSelectedGroupCardID = ((CardHolderAdapter.EntryItem)MainActivity.mUploadedGroupCardAdapter.getItem(position)).mCardID;
                    } else if (firstItem instanceof CardHolderAdapter.SectionItem) {
                        MainActivity.mFinalLetter = ((CardHolderAdapter.SectionItem)MainActivity.mUploadedGroupCardAdapter.getItem(position)).mText;
                    } else {
                        // Any other item type falls back to the first table letter (or "" with no
                        // table) and, without the card viewer layout, clears the selected card.
                        MainActivity.mSelectedIndexLetterPosition = 0;
                        MainActivity.mFinalLetter = mIndexBarTable.length > 0 ? mIndexBarTable[MainActivity.mSelectedIndexLetterPosition] : "";
                        if (!MainActivity.mIsCardViewerLayoutExist) {
                            MainActivity.mSelectedGroupCardID = null;
                        }
                    }

                    // Redraws only when the top letter changes. The call is posted to the bar's
                    // message queue, so it runs after this scroll callback returns.
                    if (!MainActivity.mFinalLetter.equals(mLastIndexLetter)) {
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
        // Touching the list closes the add menu; returning false lets the RecyclerView still
        // handle the touch and scroll.
        mRecyclerViewCardList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeFloatingActionMenu();

                return false;
            }
        });
        // First registration of the height listener. The call in onResume does nothing while it is
        // still registered.
        addIndexGlobalLayoutListener();

        mTextViewNoData = (TextView) rootView.findViewById(R.id.textView_NoData);

        mTextViewSelectedIndex = (TextView) rootView.findViewById(R.id.textView_SelectedIndexLetter);

        // The letter bubble starts hidden.
        setSelectedIndex("");

        mIndexBar = (LinearLayout) rootView.findViewById(R.id.linearLayout_IndexBar);
        // Maps a finger's Y position on the bar to a table letter, shows it in the bubble and
        // scrolls the list to that letter's section header.
        mIndexBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                closeFloatingActionMenu();


                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        // Once the bar has been sized, dragging switches drawIndexBar to
                        // recolouring, so cells are not rebuilt on every move event.
                        if (mSubHeight > 0) {
                            MainActivity.mIsIndexBarReload = false;
                        }
                        if (mIndexBarTableInterval.length > 0) {
                            int touchY = (int)event.getY();
                            if (mSubHeight > 0) {
                                // Example: a 520 px bar with 26 cells gives mSubHeight 20. A touch
                                // at Y 95 selects cell 95 / 20 = 4, Y -3 clamps to 0, and Y 700
                                // clamps to 25.
                                int index = Math.min(mIndexBarTableInterval.length - 1, Math.max(0, touchY / mSubHeight));
                                int interval = mIndexBarTableInterval[index];
                                if (event.getAction() == MotionEvent.ACTION_MOVE && index < mIndexBarTableInterval.length - 1) {
                                    // Interpolate between two index entries when the finger is in the lower half of a cell
                                    int offset = touchY % mSubHeight;
                                    if (offset > mSubHeight / 2) {
                                        // Example: mSubHeight 20 and touch Y 95 give offset 15 >
                                        // 10, so ratio is (15 - 10) / 10 = 0.5. With interval[4] =
                                        // 8 and interval[5] = 12, the position becomes 8 + (int)
                                        // (3 * 0.5) = 9. The "- 1" keeps the result below the next
                                        // cell's first letter.
                                        float ratio = Math.max(0.0f, (float)(offset - mSubHeight / 2) / (mSubHeight / 2));
                                        interval += (int)((mIndexBarTableInterval[index + 1] - mIndexBarTableInterval[index] - 1) * ratio);
                                    }
                                }

                                // Clamped so the index into mIndexBarTable never passes its end.
                                MainActivity.mSelectedIndexLetterPosition = Math.min(mIndexBarTable.length - 1, interval);

                                String letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];

                                setSelectedIndex(letter);
                                // Linear scan for the section header whose text equals the letter.
                                // As the casts show, view type 1 is a SectionItem and view type 0
                                // is an EntryItem.
                                for (int i = 0; i < MainActivity.mUploadedGroupCardAdapter.getItemCount(); i++) {
                                    CardHolderAdapter.Item item = MainActivity.mUploadedGroupCardAdapter.getItem(i);
                                    if (item.mViewType == 1) {
                                        if (((CardHolderAdapter.SectionItem)item).mText.equals(letter)) {
                                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerViewCardList.getLayoutManager();
                                            // An offset of 0 puts the header at the top edge of
                                            // the list.
                                            linearLayoutManager.scrollToPositionWithOffset(i, 0);

                                            // The card right after the header, if there is one,
                                            // becomes the selected card.
                                            if (i + 1 < MainActivity.mUploadedGroupCardAdapter.getItemCount()) {
                                                CardHolderAdapter.Item nextItem = MainActivity.mUploadedGroupCardAdapter.getItem(i + 1);
                                                if (nextItem.mViewType == 0) {
                                                    MainActivity.mSelectedGroupCardID = ((CardHolderAdapter.EntryItem)nextItem).mCardID;
                                                }
                                            }

                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Lifting the finger only searches for a section when the bar has cells
                        // and the list has more than one item. Otherwise it resets to the first
                        // letter.
                        if (mIndexBarTableInterval.length > 0 && MainActivity.mUploadedGroupCardAdapter.getItemCount() > 1) {
                            int preferLevel = 1;
                            // Holds the touch Y at first, then the table position of the touched
                            // cell's first letter; the forward walk further down starts just after
                            // it.
                            int interval = (int)event.getY();
                            if (mSubHeight > 0) {
                                int index = Math.min(mIndexBarTableInterval.length - 1, Math.max(0, interval / mSubHeight));
                                interval = mIndexBarTableInterval[index];

                                // Uses the position chosen by the last DOWN or MOVE, not the Y
                                // coordinate of this UP event.
                                String finalLetter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];

                                setSelectedIndex(finalLetter);

                                // The first pass scrolls to the chosen letter's section if one
                                // exists. After that, at most one more pass runs, ending when
                                // preferLevel is 0.
                                while (true) {
                                    boolean isFinded = false;
                                    for (int i = 0; i < MainActivity.mUploadedGroupCardAdapter.getItemCount(); i++) {
                                        CardHolderAdapter.Item item = MainActivity.mUploadedGroupCardAdapter.getItem(i);
                                        if (item.mViewType == 1) {
                                            if (((CardHolderAdapter.SectionItem)item).mText.equals(finalLetter)) {
                                                isFinded = true;

                                                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerViewCardList.getLayoutManager();
                                                linearLayoutManager.scrollToPositionWithOffset(i, 0);

                                                if (i + 1 < MainActivity.mUploadedGroupCardAdapter.getItemCount()) {
                                                    CardHolderAdapter.Item nextItem = MainActivity.mUploadedGroupCardAdapter.getItem(i + 1);
                                                    if (nextItem.mViewType == 0) {
                                                        MainActivity.mSelectedGroupCardID = ((CardHolderAdapter.EntryItem)nextItem).mCardID;
                                                    }
                                                }

                                                break;
                                            }
                                        }
                                    }

                                    // Found: the bubble keeps the letter until it is cleared
                                    // below.
                                    if (isFinded) {
                                        setSelectedIndex(finalLetter);
                                        break;
                                    }
                                    if (MainActivity.mUploadedGroupCardAdapter.getItemCount() == 1) {
                                        MainActivity.mSelectedIndexLetterPosition = 0;
                                        setSelectedIndex(finalLetter);
                                        break;
                                    }
                                    // The forward walk has already covered the table, so stop here.
                                    if (preferLevel == 0) {
                                        break;
                                    }

                                    // No section for this letter: step to a neighbouring letter that has one
                                    while (!isFinded)
                                    {
                                        // With preferLevel 1 the walk moves backward one letter at
                                        // a time. At position 0 it jumps to the touched cell's
                                        // start plus one, sets preferLevel to 0 and moves forward.
                                        // Reaching the last table position sets the position to 0
                                        // and stops. Example: touched cell starts at 6 and no
                                        // section exists for 5 down to 0, so the walk tries 7, 8
                                        // and so on.
                                        if (MainActivity.mSelectedIndexLetterPosition > 0) {
                                            if (preferLevel == 0) {
                                                MainActivity.mSelectedIndexLetterPosition++;
                                            } else {
                                                MainActivity.mSelectedIndexLetterPosition--;
                                            }
                                            finalLetter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                            setSelectedIndex(finalLetter);

                                            if (MainActivity.mSelectedIndexLetterPosition < (mIndexBarTable.length - 1)) {
                                            } else {
                                                MainActivity.mSelectedIndexLetterPosition = 0;
                                                break;
                                            }
                                        } else {
                                            // Starting point of the forward walk: one past the
                                            // touched cell's first table position.
                                            MainActivity.mSelectedIndexLetterPosition = interval + 1;
                                            finalLetter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                            setSelectedIndex(finalLetter);

                                            if (MainActivity.mSelectedIndexLetterPosition < (mIndexBarTable.length - 1)) {
                                            } else {
                                                MainActivity.mSelectedIndexLetterPosition = 0;
                                                preferLevel = 0;
                                                break;
                                            }

                                            preferLevel = 0;
                                        }

                                        for (int i = 0; i < MainActivity.mUploadedGroupCardAdapter.getItemCount(); i++) {
                                            CardHolderAdapter.Item item = MainActivity.mUploadedGroupCardAdapter.getItem(i);
                                            if (item.mViewType == 1) {
                                                if (((CardHolderAdapter.SectionItem)item).mText.equals(finalLetter)) {
                                                    isFinded = true;

                                                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerViewCardList.getLayoutManager();
                                                    linearLayoutManager.scrollToPositionWithOffset(i, 0);

                                                    if (i + 1 < MainActivity.mUploadedGroupCardAdapter.getItemCount()) {
                                                        CardHolderAdapter.Item nextItem = MainActivity.mUploadedGroupCardAdapter.getItem(i + 1);
                                                        if (nextItem.mViewType == 0) {
                                                            MainActivity.mSelectedGroupCardID = ((CardHolderAdapter.EntryItem)nextItem).mCardID;
                                                        }
                                                    }

                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // No cells or at most one list item: selects the first letter and
                            // redraws.
                            MainActivity.mSelectedIndexLetterPosition = 0;
                            drawIndexBar(mActivity, mIndexBarTable[MainActivity.mSelectedIndexLetterPosition], false);
                        }
                        // The bubble is hidden whenever the finger lifts, even after a search.
                        setSelectedIndex("");

                        break;
                    default:
                        break;
                }

                // Every event ends by recolouring the bar for the current selected position.
                if (mIndexBarTable != null && mIndexBarTable.length > 0) {
                    drawIndexBar(mActivity, mIndexBarTable[MainActivity.mSelectedIndexLetterPosition], false);
                }

                // Consuming every event keeps the bar receiving the rest of the gesture.
                return true;
            }
        });


        FloatingActionButton floatingActionButtonSearch = (FloatingActionButton) rootView.findViewById(R.id.floatingActionButton_Search);
        floatingActionButtonSearch.setColorNormal(this.getResources().getColor(com.zenvetia.license.sdk.R.color.background_toolbar));
        floatingActionButtonSearch.setImageResource(R.drawable.selector_fab_search);
        floatingActionButtonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFloatingActionMenu();


                // Search opens only when the card count is above 0; otherwise a toast is shown.
                int count = Card.queryCardCount(mActivity);

                if (count > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("category_id", 200);
                    intent.setClass(mActivity, SearchContactsActivity.class);
                    // Started on the host activity, so the result is delivered to the activity's
                    // onActivityResult rather than to this fragment.
                    mActivity.startActivityForResult(intent, 9021);
                } else {
                    Toast.makeText(mActivity, R.string.Tip_NoCard, Toast.LENGTH_SHORT).show();
                }
            }
        });


        mFabCamera = (FloatingActionButton) rootView.findViewById(R.id.floatingActionButton_Camera);
        mFabCamera.setColorNormal(this.getResources().getColor(com.zenvetia.license.sdk.R.color.background_toolbar));
        mFabCamera.setImageResource(R.drawable.selector_fab_camera);
        mFabCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFloatingActionMenu();


                int leftCount = MainActivity.getLeftCardCount(getActivity());

                // Blocked only when there is no subscription and no cards are left; either
                // condition alone lets capture proceed.
                if (!MainActivity.CheckSubscriptionStatus(getActivity()) && leftCount <= 0) {
                    VersionManager.showDialogLiteWarning(mActivity, false);
                } else {
                    // A fresh ID names the front and back images that the camera will write under
                    // FileManager.IMAGES_PATH.
                    String uniqueID = CardModelManager.createUniqueID(10);
                    String[] fileNames = {uniqueID + "Front.jpg", uniqueID + "Back.jpg", "1", uniqueID};

                    ArrayList<Byte> languageKernel = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(mActivity);
                    ArrayList<Integer> languageResID = CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(languageKernel);

                    CameraPref cameraPref = new CameraPref(FileManager.IMAGES_PATH, fileNames, languageResID, languageKernel,
                            (byte) 0, CardModelManager.getResIDFromKernelID((byte) 0), 0, false);
                    Bundle cameraBundle = new Bundle();
                    // CameraPref travels serialized in the intent extras under the "CAMERA_PREF"
                    // key.
                    cameraBundle.putSerializable("CAMERA_PREF", cameraPref);

                    Intent cameraIntent = new Intent();
                    cameraIntent.putExtras(cameraBundle);

                    cameraIntent.setClass(mActivity, Camera.class);
                    // Started without a request code, so no result comes back.
                    mActivity.startActivity(cameraIntent);
                }
            }
        });


        mFabAdd = (FloatingActionMenu) rootView.findViewById(R.id.floatingActionMenu_Add);
        // Same add icon that closeFloatingActionMenu restores after closing the menu.
        mFabAdd.setMenuButtonResID(R.drawable.selector_fab_add);

        FloatingActionButton floatingActionButtonAddESignature = new FloatingActionButton(mActivity);
        floatingActionButtonAddESignature.setButtonSize(1);
        floatingActionButtonAddESignature.setLabelText(this.getResources().getString(R.string.Data_AddFromEmailSignature));
        floatingActionButtonAddESignature.setImageResource(R.drawable.selector_fab_add_esignature);
        floatingActionButtonAddESignature.setColorNormal(getResources().getColor(com.zenvetia.license.sdk.R.color.background_toolbar));
        floatingActionButtonAddESignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFloatingActionMenu();


                // This gate reads the evaluation status count instead of the left-card count used
                // by the camera and photo buttons.
                int count = AppPreferenceManager.getEvaluationStatus(getActivity());

                if (!MainActivity.CheckSubscriptionStatus(getActivity()) && count <= 0) {
                    VersionManager.showDialogLiteWarning(mActivity, false);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("DATABASEPATH", FileManager.PRIVATE_ROOT_PATH);
                    // The first-open flag is read into the intent and then cleared before launch,
                    // so only the first launch passes the stored value and later ones pass false.
                    intent.putExtra(ESDefine.Pref.INTNET_ID_IS_FIRST_OPEN, AppPreferenceManager.getInstance().getIsFirstOpenESignature(mActivity));
                    intent.setClass(mActivity, EmailSignatureMain.class);
                    AppPreferenceManager.getInstance().setIsFirstOpenESignature(mActivity, false);
                    mActivity.startActivityForResult(intent, 1001);
                }
            }
        });
        mFabAdd.addMenuButton(floatingActionButtonAddESignature);

        FloatingActionButton floatingActionButtonAddPhoto = new FloatingActionButton(mActivity);
        floatingActionButtonAddPhoto.setButtonSize(1);
        floatingActionButtonAddPhoto.setLabelText(this.getResources().getString(R.string.Data_AddFromPhoto));
        floatingActionButtonAddPhoto.setImageResource(R.drawable.selector_fab_add_photo);
        floatingActionButtonAddPhoto.setColorNormal(getResources().getColor(com.zenvetia.license.sdk.R.color.background_toolbar));
        floatingActionButtonAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFloatingActionMenu();


                int leftCount = MainActivity.getLeftCardCount(getActivity());

                if (!MainActivity.CheckSubscriptionStatus(getActivity()) && leftCount <= 0) {
                    VersionManager.showDialogLiteWarning(mActivity, false);
                } else {
                    ArrayList<Byte> languageKernel = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(mActivity);
                    ArrayList<Integer> languageResID = CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(languageKernel);
                    // The recognition language from preferences becomes a kernel ID, which is then
                    // mapped to its resource ID. Both go to the file explorer together with the
                    // lists of allowed languages.
                    byte recognitionLangKernelID = (byte) AppPreferenceManager.getRecognizeLanguage(mActivity, false);
                    int recognitionLangResID = CardModelManager.getResIDFromKernelID(recognitionLangKernelID);
                    FEPref fePref = new FEPref(0, 0, 999, FileManager.DCIM_PATH, "jpg", com.zenvetia.fileexplorer.R.layout.mobile_file_explorer_main_layout,
                            0, 0, R.drawable.cardviewer_sort_selector, 0, 0, 0, R.drawable.file_explorer_select_all, R.drawable.file_explorer_un_select_all, R.drawable.zoom_view_selector, R.drawable.zoom_view_open_selector,
                            languageResID, languageKernel, recognitionLangResID, recognitionLangKernelID, true, 2000, false, true);
                    Bundle feBundle = new Bundle();
                    // FEPref travels serialized under "FILE_EXPLORER_PREF"; the explorer's result
                    // goes to the host activity.
                    feBundle.putSerializable("FILE_EXPLORER_PREF", fePref);

                    Intent feIntent = new Intent();
                    feIntent.putExtras(feBundle);

                    feIntent.setClass(mActivity, FileExplorerMainActivity.class);
                    mActivity.startActivityForResult(feIntent, 9006);
                }
            }
        });
        mFabAdd.addMenuButton(floatingActionButtonAddPhoto);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.i("ZenveTia", "CardHolderFragment onViewCreated()");

        // Only on a fresh creation; a restored fragment relies on the height listener and onResume
        // for drawing.
        if (savedInstanceState == null) {


            final ViewTreeObserver observer = view.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // The listener removes itself on the first callback, so the redraw below
                    // happens once per fresh view. The API level decides which removal method is
                    // called.
                    if (observer != null && observer.isAlive()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            observer.removeOnGlobalLayoutListener(this);
                        } else {
                            observer.removeGlobalOnLayoutListener(this);
                        }
                    }

                    // Runs after layout, so the bar has a height for mSubHeight; skipped while
                    // MainActivity has no adapter yet.
                    if (MainActivity.mUploadedGroupCardAdapter != null) {
                        redrawIndexBar(0);
                    }
                }
            });
        }
    }

    /**
     * Writes nothing into outState and does not call the superclass.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.i("ZenveTia", "CardHolderFragment onActivityCreated()");

        // Attaches MainActivity's shared adapter, which the scroll and touch handlers read
        // directly.
        mRecyclerViewCardList.setAdapter(MainActivity.mUploadedGroupCardAdapter);


        // The no-data label is visible exactly when the uploaded card list is empty.
        mTextViewNoData.setVisibility(((MainActivity) mActivity).mUploadedGroupCardList.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the height listener again after onPause removed it, with the stored height
        // reset to 0.
        addIndexGlobalLayoutListener();

        // After 500 ms, forces a redraw with the last letter; force bypasses the same-letter check
        // in drawIndexBar.
        mRecyclerViewCardList.postDelayed(new Runnable() {

            @Override
            public void run() {
                drawIndexBar(mActivity, mLastIndexLetter, true);
            }
        }, 500);
    }

    @Override
    public void onPause() {
        // The height listener is added in onCreateView and again in onResume.
        removeIndexGlobalLayoutListener();
        // Removal also resets mLastCardListHeight, so the first positive height after resuming
        // rebuilds the bar.
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Log.i("ZenveTia", "CardHolderFragment onDestroyView()");
    }

    @Override
    public void redrawIndexBar(int scrollPosition) {

        if (mActivity != null) {
            String finalLetter = "";
            // Sort fields 0 and 1 use the index bar, 4 and 5 hide it, and any other value leaves
            // the letter empty.
            switch (AppPreferenceManager.getSortField(mActivity)) {
                case 0:
                case 1:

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

                    // A newly chosen table can be shorter than the last one, so an out-of-range
                    // position falls back to 0.
                    if (MainActivity.mSelectedIndexLetterPosition >= mIndexBarTable.length) {
                        MainActivity.mSelectedIndexLetterPosition = 0;
                    }

                    finalLetter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];

                    boolean isFinded = false;
                    int preferLevel = 1;

                    for (int i = 0; i < MainActivity.mUploadedGroupCardAdapter.getItemCount(); i++) {
                        CardHolderAdapter.Item item = MainActivity.mUploadedGroupCardAdapter.getItem(i);
                        if (item.mViewType == 1) {
                            if (((CardHolderAdapter.SectionItem) item).mText.equals(finalLetter)) {
                                isFinded = true;

                                break;
                            }
                        }
                    }

                    // No section for this letter: step to a neighbouring letter that has one
                    while (!isFinded) {
                        // Same walk as on touch-up, except that from position 0 it steps to 1.
                        // Example: position 2 has no section but 1 has one, so the walk moves to 1
                        // and stops there. A walk that reaches the last table position ends on
                        // position 0 and the first letter.
                        if (MainActivity.mSelectedIndexLetterPosition > 0) {
                            if (preferLevel == 0) {
                                MainActivity.mSelectedIndexLetterPosition++;
                            } else {
                                MainActivity.mSelectedIndexLetterPosition--;
                            }
                            finalLetter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                        } else {
                            MainActivity.mSelectedIndexLetterPosition++;
                            finalLetter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];

                            preferLevel = 0;
                        }

                        if (MainActivity.mSelectedIndexLetterPosition < (mIndexBarTable.length - 1)) {
                        } else {
                            MainActivity.mSelectedIndexLetterPosition = 0;
                            finalLetter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                            break;
                        }


                        for (int i = 0; i < MainActivity.mUploadedGroupCardAdapter.getItemCount(); i++) {
                            CardHolderAdapter.Item item = MainActivity.mUploadedGroupCardAdapter.getItem(i);
                            if (item.mViewType == 1) {
                                if (((CardHolderAdapter.SectionItem) item).mText.equals(finalLetter)) {
                                    isFinded = true;

                                    break;
                                }
                            }
                        }
                    }

                    // Makes the drawIndexBar call below rebuild every cell instead of recolouring.
                    MainActivity.mIsIndexBarReload = true;

                    break;
                case 4:
                case 5:
                    // For these sort fields the bar is hidden and takes no clicks.
                    mIndexBar.setVisibility(View.GONE);
                    mIndexBar.setClickable(false);
                    break;
            }

            // Unforced call: it does nothing when finalLetter equals the letter last drawn.
            drawIndexBar(mActivity, finalLetter, false);

            // A negative scrollPosition leaves the list where it is.
            if (scrollPosition >= 0) {
                mRecyclerViewCardList.scrollToPosition(scrollPosition);
            }
        }
    }

    @Override
    public void closeFloatingActionMenu() {
        if (mFabAdd != null) {
            if (mFabAdd.isOpened()) {
                mFabAdd.close(false);
                mFabAdd.setMenuButtonResID(R.drawable.selector_fab_add);
            }
        }
    }

    @Override
    public void drawIndexBar(Context context, String indexLetter, boolean force) {
        // Unforced calls with the same letter are skipped; force is used after resume and after
        // the list grows.
        if (!force && indexLetter.equals(mLastIndexLetter)) {
            return;
        }
        mLastIndexLetter = indexLetter;

        // A hidden bar is rebuilt, not recoloured, once its sort field shows it again.
        if (mIndexBar.getVisibility() == View.GONE) {
            MainActivity.mIsIndexBarReload = true;
        }

        switch (AppPreferenceManager.getSortField(context)) {
            case 0:
            case 1:

                // Rebuild path: chooses the table, the intervals and the one- or two-row layout
                // for the sort language.
                if (MainActivity.mIsIndexBarReload) {

                    mIndexBar.setVisibility(View.VISIBLE);
                    mIndexBar.setClickable(true);
                    mIndexBar.removeAllViews();

                    boolean setTwoLine = true;
                    switch (CardModelManager.getSortLangFromIndexMode(context)) {
                        case 1:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_KOREAN;
                            mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_KOREAN;
                            setTwoLine = true;
                            break;
                        case 2:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_JAPANESE;
                            mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_JAPANESE;
                            setTwoLine = true;
                            break;
                        case 3:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ZHUYIN;
                            mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_ZHUYIN;
                            setTwoLine = true;
                            break;
                        case 4:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ENGLISH;
                            mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_ENGLISH;
                            setTwoLine = false;
                            break;
                        case 5:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_STROKE;
                            mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_STROKE;
                            setTwoLine = true;
                            break;
                        case 6:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_THAI;
                            mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_THAI;
                            setTwoLine = true;
                            break;
                        case 7:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_SWEDEN;
                            mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_SWEDEN;
                            setTwoLine = false;
                            break;
                        default:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ENGLISH;
                            mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_ENGLISH;
                            setTwoLine = false;
                            break;
                    }

                    // With an empty table or empty intervals the bar stays visible but has no
                    // cells.
                    if (mIndexBarTable == null || mIndexBarTable.length <= 0) {
                        break;
                    }

                    if (mIndexBarTableInterval == null || mIndexBarTableInterval.length <= 0) {
                        break;
                    }

                    // A letter not found in the table leaves the selected position unchanged.
                    for (int i = 0; i < mIndexBarTable.length; i++) {
                        if (mIndexBarTable[i].equals(indexLetter)) {
                            MainActivity.mSelectedIndexLetterPosition = i;
                            break;
                        }
                    }

                    // Integer division, e.g. a 520 px bar with 26 cells gives 20 px. An unmeasured
                    // bar of height 0 gives 0, and the cells are then added with zero size.
                    mSubHeight = mIndexBar.getHeight() / mIndexBarTableInterval.length;
                    for (int i = 0; i < mIndexBarTableInterval.length; i++) {
                        TextView textView = new TextView(context);
                        textView.setText(mIndexBarTable[mIndexBarTableInterval[i]]);
                        // Example: intervals {0, 3, 7} with selected position 5 highlight cell 1,
                        // since 3 <= 5 < 7. Position 9 highlights the last cell.
                        if (MainActivity.mSelectedIndexLetterPosition >= mIndexBarTableInterval[i] &&
                                (i == mIndexBarTableInterval.length - 1 || MainActivity.mSelectedIndexLetterPosition < mIndexBarTableInterval[i + 1])) {
                            textView.setTextColor(context.getResources().getColor(com.zenvetia.tipsmanager.R.color.white));
                            textView.setBackgroundResource(R.drawable.indexbar_selected_background);
                        }
                        else
                        {
                            textView.setTextColor(context.getResources().getColor(R.color.textColor_cardholder_section));
                            textView.setBackgroundResource(R.color.index_bar_background_color);
                        }
                        textView.setGravity(Gravity.CENTER);
                        // In two-row layouts a letter takes half a cell and the separator row
                        // below takes the other half, so each cell still adds up to mSubHeight.
                        textView.setLayoutParams(new ViewGroup.LayoutParams(setTwoLine ? mSubHeight / 2 : mSubHeight, setTwoLine ? mSubHeight / 2 : mSubHeight));
                        float textSizePixels = textView.getTextSize();
                        int sortLang = CardModelManager.getSortLangFromIndexMode(context);
                        // Sort modes 2 and 5 shrink the text sooner, once it exceeds a third of
                        // the cell rather than half. Example: mSubHeight 30, default size 42 px,
                        // one-row mode 4: 15 < 42, so the text becomes 30 * 0.5 = 15 px. A default
                        // size of 12 px would become 10.8 px.
                        if (sortLang == 2 || sortLang == 5) {
                            if (mSubHeight / 3 < textSizePixels) {
                                textSizePixels = mSubHeight * 0.5f;
                                if (setTwoLine) {
                                    textSizePixels = mSubHeight * 0.4f;
                                }
                            } else {
                                textSizePixels = textSizePixels * 0.9f;
                            }
                        } else {
                            if (mSubHeight / 2 < textSizePixels) {
                                textSizePixels = mSubHeight * 0.5f;
                                if (setTwoLine) {
                                    textSizePixels = mSubHeight * 0.4f;
                                }
                            } else {
                                textSizePixels = textSizePixels * 0.9f;
                            }
                        }

                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePixels);

                        // Each label sits in its own LinearLayout, and the recolour path relies on
                        // this: child i of the bar is a layout whose child 0 is the TextView.
                        LinearLayout tempLayout = new LinearLayout(context);
                        tempLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, setTwoLine ? mSubHeight / 2 : mSubHeight));
                        tempLayout.setGravity(Gravity.CENTER);
                        tempLayout.addView(textView);
                        mIndexBar.addView(tempLayout);

                        if (setTwoLine) {
                            TextView textView2 = new TextView(context);
                            // Separator row: a dot between letters and a blank after the last
                            // cell.
                            textView2.setText(i == mIndexBarTableInterval.length - 1 ? " " : "‧");
                            textView2.setTextColor(context.getResources().getColor(R.color.textColor_cardholder_section));
                            textView2.setLayoutParams(new ViewGroup.LayoutParams(mSubHeight / 2, mSubHeight / 2));
                            textView2.setGravity(Gravity.CENTER);
                            textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePixels);

                            LinearLayout tempLayout2 = new LinearLayout(context);
                            tempLayout2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mSubHeight / 2));
                            tempLayout2.setGravity(Gravity.CENTER);
                            tempLayout2.addView(textView2);
                            mIndexBar.addView(tempLayout2);
                        }
                    }
                } else {
                    // Recolour path: reuses the cells built earlier and changes only colours and
                    // backgrounds.
                    for (int i = 0; i < mIndexBarTable.length; i++) {
                        if (mIndexBarTable[i].equals(indexLetter)) {
                            MainActivity.mSelectedIndexLetterPosition = i;
                            break;
                        }
                    }


                    int interval = 0;
                    for (int i = 0; i < mIndexBar.getChildCount(); i++) {
                        LinearLayout tempLayout = (LinearLayout) mIndexBar.getChildAt(i);
                        TextView textView = (TextView) tempLayout.getChildAt(0);
                        // Skips the separator rows by their text, so interval counts only letter
                        // cells and stays aligned with mIndexBarTableInterval.
                        if (textView.getText().equals(" ") || textView.getText().equals("‧")) {
                            continue;
                        }
                        // Cells beyond the current interval list get the plain colours.
                        if (interval >= mIndexBarTableInterval.length) {
                            textView.setTextColor(context.getResources().getColor(R.color.textColor_cardholder_section));
                            textView.setBackgroundResource(R.color.index_bar_background_color);
                            interval++;
                            continue;
                        }
                        // Same highlight rule as the rebuild path: the cell whose range contains
                        // the selected position.
                        if (MainActivity.mSelectedIndexLetterPosition >= mIndexBarTableInterval[interval] &&
                                (interval == mIndexBarTableInterval.length - 1 || MainActivity.mSelectedIndexLetterPosition < mIndexBarTableInterval[interval + 1])) {
                            textView.setTextColor(context.getResources().getColor(com.zenvetia.tipsmanager.R.color.white));
                            textView.setBackgroundResource(R.drawable.indexbar_selected_background);
                        } else {
                            textView.setTextColor(context.getResources().getColor(R.color.textColor_cardholder_section));
                            textView.setBackgroundResource(R.color.index_bar_background_color);
                        }
                        interval++;
                    }
                }
                break;
            case 4:
            case 5:
                mIndexBar.setVisibility(View.GONE);
                mIndexBar.setClickable(false);
                break;
        }

    }

    @Override
    public void setSelectedIndex(String letter) {

        if (mTextViewSelectedIndex != null) {
            if (StringUtil.isValid(letter)) {
                mTextViewSelectedIndex.setText(letter);
                mTextViewSelectedIndex.setVisibility(View.VISIBLE);
            } else {
                mTextViewSelectedIndex.setText("");
                mTextViewSelectedIndex.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setRefreshUI(boolean isRefresh) {
        if (mRefreshCardList != null) {
            if (isRefresh) {
                mRefreshCardList.beginRefreshing();
            } else {
                mRefreshCardList.endRefreshing();
            }
        }
    }

    @Override
    public void setCardListUI() {

        if (mTextViewNoData != null) {
            mTextViewNoData.setVisibility(((MainActivity) mActivity).mUploadedGroupCardList.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public Handler getHandler() {
        return mRefreshCardList.getHandler();
    }

    /**
     * Unregisters the height listener with the method name matching the API level, clears the
     * field so it can be registered again, and resets the stored height.
     */
    private void removeIndexGlobalLayoutListener() {

        if (mGlobalLayoutListenerIndex != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mRecyclerViewCardList.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListenerIndex);
            } else {
                mRecyclerViewCardList.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListenerIndex);
            }
            mGlobalLayoutListenerIndex = null;
            mLastCardListHeight = 0;
        }
    }

    /**
     * Registers at most one height listener at a time. It fires on every layout but acts only when
     * the list is taller than any height seen since registration. It then forces a full rebuild,
     * so cell sizes follow the new height. A shrinking list does not trigger a rebuild.
     */
    private void addIndexGlobalLayoutListener() {

        if (mGlobalLayoutListenerIndex == null) {
            mLastCardListHeight = 0;
            mGlobalLayoutListenerIndex = new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    int height = mRecyclerViewCardList.getHeight();
                    if (height > 0 && height > mLastCardListHeight)
                    {
                        mLastCardListHeight = height;
                        MainActivity.mIsIndexBarReload = true;
                        // Forced, because the letter usually has not changed when only the height
                        // has.
                        drawIndexBar(mActivity, mLastIndexLetter, true);
                    }
                }
            };

            mRecyclerViewCardList.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListenerIndex);
        }
    }
}
