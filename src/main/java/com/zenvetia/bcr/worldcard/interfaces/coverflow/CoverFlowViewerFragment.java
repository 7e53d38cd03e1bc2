/*
 * Shows one stored card as a large image beside a list of its contact fields and five action
 * buttons (phone, SMS, email, website, map), with a toolbar for back, favorites, note, flipping
 * sides and an overflow sheet. onCreate loads the card from the database by ID. onActivityCreated
 * wires every listener, builds the layout through setLayoutContainer, and then calls
 * refreshCardImage, which sizes the image through calcCardImageSize and decodes it off the main
 * thread in LoadCardImageTask. All five action buttons share one ActionAdapter, and
 * mIndexOfSelectedActionButton tells the item-click listener which list is showing and which
 * intent to start. Favorites are toggled in SetFavoritesTask, and export replies come back through
 * mExportHandler.
 */
package com.zenvetia.bcr.worldcard.interfaces.coverflow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.api.services.model.SyncEntry;
import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.activities.CardViewerActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.activities.NoteActivity;
import com.zenvetia.bcr.worldcard.activities.ShareActivity;
import com.zenvetia.bcr.worldcard.interfaces.cardeditor.CardFieldImage;
import com.zenvetia.bcr.worldcard.interfaces.cardviewerpager.cardviewer.CardViewerFragment;
import com.zenvetia.bcr.worldcard.interfaces.normals.sheets.TopSheet;
import com.zenvetia.bcr.worldcard.managers.ActionManager;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.BitmapUtil;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.bcr.worldcard.utilities.SyncUtil;
import com.zenvetia.cardviewer.CardCount;
import com.zenvetia.cardviewer.CardViewerMain;
import com.zenvetia.cardviewer.CardViewerPref;
import com.zenvetia.license.sdk.pp.PlusCardNumberResponse;
import com.zenvetia.ppbasicsupport.PPLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Fragment that owns every view of the card viewer screen. It keeps the loaded card in mCard and
 * rebuilds its layout in place on rotation rather than being recreated. Nearly every user action
 * first checks DBManager.mCard.queryCardExist, because the card can be deleted elsewhere while
 * this screen is open.
 */
public class CoverFlowViewerFragment extends Fragment {

    private static final String TAG = "CoverFlowViewerFragment";

    /**
     * Host activity, stored in onAttach and used as the Context for toasts, intents, resources and
     * database calls throughout.
     */
    private Activity mActivity;
    private View mRootView;

    /**
     * Toolbar view that the overflow TopSheet is shown against.
     */
    private RelativeLayout mToolBar;
    /**
     * Overflow sheet, rebuilt by createTopSheet with an item count of 3 in portrait and 6 in
     * landscape.
     */
    private TopSheet mTopSheet;

    /**
     * Views that setLayoutContainer detaches and re-adds in a new order and orientation whenever
     * the screen rotates.
     */
    private LinearLayout mLayoutContainer;
    private LinearLayout mLayoutAction;
    private ImageView mLayoutImageView;
    /**
     * Shared field list; whether it is visible or GONE decides whether calcCardImageSize shrinks
     * the card image to three fifths.
     */
    private RecyclerView mRecyclerViewFieldList;
    /**
     * The five action buttons, captured once so they can be re-added after
     * mLayoutAction.removeAllViews().
     */
    private View[] mButtonList;
    /**
     * Which action button filled the field list: -1 none, 0 phone, 1 SMS, 2 email, 3 website, 4
     * map. The item-click switch in onActivityCreated depends on these exact values.
     */
    private int mIndexOfSelectedActionButton = -1;
    /**
     * Saved in onCreateView because createTopSheet needs an inflater and can run again later from
     * onConfigurationChanged.
     */
    private LayoutInflater mLayoutInflater;

    private String mCardID;
    /**
     * Card loaded in onCreate. onActivityCreated dereferences its mNormalizedFields without a null
     * check, so the card must exist when the fragment is created.
     */
    private CardModel mCard;

    private ImageView mImageViewFavorites;
    private CardFieldImage mImageViewCardImage;

    /**
     * Target pixel size of the card image, computed by calcCardImageSize. LoadCardImageTask reads
     * it on a worker thread to decode at that size. Floats keep the three-fifths scaling from
     * truncating until the final int cast.
     */
    private float mCardImageWidth;
    private float mCardImageHeight;
    /**
     * Which side is displayed; the turn-over button flips it only when the other side's image file
     * exists.
     */
    private boolean mIsFrontImage = true;
    /**
     * Bitmap currently shown in the card image view, recycled in onDestroy.
     */
    private Bitmap mImageBitmap = null;

    /**
     * Single adapter reused by all five action buttons; each button replaces its items through
     * putItems before the list is shown.
     */
    public ActionAdapter mFieldAdapter;

    /**
     * The card ID is kept in a field and in the arguments Bundle, which the system restores when
     * it recreates this fragment.
     */
    public static synchronized CoverFlowViewerFragment newInstance(String cardID) {
        CoverFlowViewerFragment coverFlowViewerFragment = new CoverFlowViewerFragment();
        // Setting the field directly covers the normal case, while onCreate falls back to the
        // "card_id" argument when the system recreates the fragment through its empty constructor
        // and the field is null.
        coverFlowViewerFragment.mCardID = cardID;
        Bundle args = new Bundle();
        args.putString("card_id", cardID);
        coverFlowViewerFragment.setArguments(args);
        return coverFlowViewerFragment;
    }

    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "onAttach");
        super.onAttach(context);
        // The cast requires the host Context to be an Activity; any other Context makes this throw
        // ClassCastException.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is already set when this instance came from newInstance; only a recreated
        // instance needs to read the argument.
        if (mCardID == null && getArguments() != null) mCardID = getArguments().getString("card_id");
        // The query runs synchronously on the main thread, and its result must be ready before
        // onActivityCreated reads the card's field lists.
        mCard = DBManager.mCard.queryCompletedCard(mActivity, mCardID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mLayoutInflater = inflater;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.fragment_coverflowviewer, container, false);

        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mToolBar = (RelativeLayout) mRootView.findViewById(R.id.relativeLayout_ToolBar);

        // Initialize back button
        FrameLayout frameLayout = (FrameLayout) mRootView.findViewById(R.id.frameLayout_BackButton);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK tells the caller that the card may have changed here (favorites,
                // notes, edits).
                mActivity.setResult(Activity.RESULT_OK);
                mActivity.finish();
            }
        });

        // Initialize favorites button
        mImageViewFavorites = (ImageView) mRootView.findViewById(R.id.imageView_FavoritesButton);
        frameLayout = (FrameLayout) mRootView.findViewById(R.id.frameLayout_FavoritesButton);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current favorite state so the task removes the card from the
                // favorites group when it is already a favorite and adds it otherwise.
                if (DBManager.mCard.queryCardExist(mCardID, 1)) {
                    boolean isFavorite = CardModelManager.isFavorite(mCard.mGroups);
                    new SetFavoritesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, isFavorite);
                } else {
                    Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                }
            }
        });
        // Sets the star icon from the loaded card's groups before the user can tap it.
        refreshFavoritesTag();

        // Initialize note button
        frameLayout = (FrameLayout) mRootView.findViewById(R.id.frameLayout_NoteButton);
        frameLayout.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DBManager.mCard.queryCardExist(mCardID, 1)) {
                    // edit_mode 0 and the card ID are passed to the note screen; the result comes
                    // back to the host activity under REQUEST_CODE_NOTE.
                    Intent intent = new Intent(mActivity, NoteActivity.class);
                    intent.putExtra("edit_mode", 0);
                    intent.putExtra("card_id", mCardID);
                    mActivity.startActivityForResult(intent, NoteActivity.REQUEST_CODE_NOTE);
                } else {
                    Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                }
            }
        }));

        // Initialize more top sheet
        createTopSheet(mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 6);

        // Initialize turn over button
        frameLayout = (FrameLayout) mRootView.findViewById(R.id.frameLayout_TurnOverButton);
        frameLayout.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The side is flipped only if the card still exists and the image file for the
                // opposite side is present. For example, a card scanned only on the front leaves
                // this tap doing nothing.
                if (DBManager.mCard.queryCardExist(mCardID, 1) && FileUtil.isFileExists(ImageManager.getCardImagePath(mCardID, !mIsFrontImage))) {
                    mIsFrontImage = !mIsFrontImage;
                    refreshCardImage();
                }
            }
        }));

        // Initialize other button
        frameLayout = (FrameLayout) mRootView.findViewById(R.id.frameLayout_OtherButton);
        frameLayout.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the overflow sheet against the toolbar; its items are handled in
                // createTopSheet.
                mTopSheet.show(mToolBar, 0);
            }
        }));

        // Initialize phone
        frameLayout = (FrameLayout) mRootView.findViewById(R.id.frameLayout_PhoneButton);
        ImageView imageView = (ImageView) mRootView.findViewById(R.id.imageView_PhoneButton);
        // Index 1 of mNormalizedFields is the list the phone button shows. With no entries the
        // button is disabled and given its greyed icon, so it never fills the list with an empty
        // set.
        if (mCard.mNormalizedFields.get(1).size() > 0) {
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mRecyclerViewFieldList != null) {
                        // Toggle rule shared by all five buttons: if the list is hidden or showing
                        // another button's fields, this button's fields replace it; tapping the
                        // same button again while visible hides it. For example, phone then email
                        // swaps the list to email, and email again hides it. The index is not
                        // reset on hide, but the GONE check still lets the next tap reopen it.
                        if ((mRecyclerViewFieldList.getVisibility() == View.GONE) || (mIndexOfSelectedActionButton != 0)) {
                            mFieldAdapter.putItems(mCard.mNormalizedFields.get(1));
                            mFieldAdapter.notifyDataSetChanged();
                            mRecyclerViewFieldList.setVisibility(View.VISIBLE);
                            mIndexOfSelectedActionButton = 0;

                        } else {
                            mRecyclerViewFieldList.setVisibility(View.GONE);
                        }
                        // The list's visibility changes the image size (three fifths when shown),
                        // so the image is resized and reloaded after every toggle.
                        refreshCardImage();
                    }
                }
            });
        } else {
            frameLayout.setEnabled(false);
            imageView.setBackgroundResource(R.drawable.ic_category_selector_d);
        }

        // Initialize sms
        frameLayout = (FrameLayout) mRootView.findViewById(R.id.frameLayout_SMSButton);
        imageView = (ImageView) mRootView.findViewById(R.id.imageView_SMSButton);
        // The SMS button uses the same field list as phone, filtered to valid values, excluding
        // subtypes 609, 605 and 608 and any number that ActionManager reports as having an
        // extension. The button is enabled only if at least one field passes.
        ArrayList<CardFieldModel> listTemp = mCard.mNormalizedFields.get(1);
        ArrayList<CardFieldModel> list = new ArrayList<>();
        for (CardFieldModel field : listTemp) {
            if (StringUtil.isValid(field.mValue)) {
                if (field.mSubtype != 609
                        && field.mSubtype != 605
                        && field.mSubtype != 608
                        && !ActionManager.hasPhoneExtension(field.mValue))
                    list.add(field);
            }
        }
        if (list.size() > 0) {
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mRecyclerViewFieldList != null) {
                        if ((mRecyclerViewFieldList.getVisibility() == View.GONE) || (mIndexOfSelectedActionButton != 1)) {
                            // The filtered list is rebuilt from mCard at tap time with the same
                            // rule. Because the adapter holds this filtered list, its positions do
                            // not line up with mNormalizedFields.get(1), which is why the SMS
                            // click case reads from the adapter.
                            ArrayList<CardFieldModel> listTemp = mCard.mNormalizedFields.get(1);
                            ArrayList<CardFieldModel> list = new ArrayList<>();
                            for (CardFieldModel field : listTemp) {
                                if (StringUtil.isValid(field.mValue)) {
                                    if (field.mSubtype != 609
                                            && field.mSubtype != 605
                                            && field.mSubtype != 608
                                            && !ActionManager.hasPhoneExtension(field.mValue))
                                        list.add(field);
                                }
                            }

                            mFieldAdapter.putItems(list);
                            mFieldAdapter.notifyDataSetChanged();
                            mRecyclerViewFieldList.setVisibility(View.VISIBLE);
                            mIndexOfSelectedActionButton = 1;

                        } else {
                            mRecyclerViewFieldList.setVisibility(View.GONE);
                        }
                        refreshCardImage();
                    }
                }
            });
        } else {
            frameLayout.setEnabled(false);
            imageView.setBackgroundResource(R.drawable.ic_sms_selector_d);
        }

        // Initialize email
        frameLayout = (FrameLayout) mRootView.findViewById(R.id.frameLayout_EmailButton);
        imageView = (ImageView) mRootView.findViewById(R.id.imageView_EmailButton);
        // Index 2 of mNormalizedFields feeds the email button; it is disabled with its greyed icon
        // when the list is empty.
        if (mCard.mNormalizedFields.get(2).size() > 0) {
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mRecyclerViewFieldList != null) {
                        if ((mRecyclerViewFieldList.getVisibility() == View.GONE) || (mIndexOfSelectedActionButton != 2)) {
                            mFieldAdapter.putItems(mCard.mNormalizedFields.get(2));
                            mFieldAdapter.notifyDataSetChanged();
                            mRecyclerViewFieldList.setVisibility(View.VISIBLE);
                            mIndexOfSelectedActionButton = 2;

                        } else {
                            mRecyclerViewFieldList.setVisibility(View.GONE);
                        }
                        refreshCardImage();
                    }
                }
            });
        } else {
            frameLayout.setEnabled(false);
            imageView.setBackgroundResource(R.drawable.ic_email_selector_d);
        }

        // Initialize website
        frameLayout = (FrameLayout) mRootView.findViewById(R.id.frameLayout_WebButton);
        imageView = (ImageView) mRootView.findViewById(R.id.imageView_WebButton);
        // Index 5 of mNormalizedFields feeds the website button, using selection index 3.
        if (mCard.mNormalizedFields.get(5).size() > 0) {
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mRecyclerViewFieldList != null) {
                        if ((mRecyclerViewFieldList.getVisibility() == View.GONE) || (mIndexOfSelectedActionButton != 3)) {
                            mFieldAdapter.putItems(mCard.mNormalizedFields.get(5));
                            mFieldAdapter.notifyDataSetChanged();
                            mRecyclerViewFieldList.setVisibility(View.VISIBLE);
                            mIndexOfSelectedActionButton = 3;

                        } else {
                            mRecyclerViewFieldList.setVisibility(View.GONE);
                        }
                        refreshCardImage();
                    }
                }
            });
        } else {
            frameLayout.setEnabled(false);
            imageView.setBackgroundResource(R.drawable.ic_share_selector_d);
        }

        // Initialize address
        frameLayout = (FrameLayout) mRootView.findViewById(R.id.frameLayout_MapButton);
        imageView = (ImageView) mRootView.findViewById(R.id.imageView_MapButton);
        // Index 4 of mNormalizedFields feeds the map button, using selection index 4.
        if (mCard.mNormalizedFields.get(4).size() > 0) {
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mRecyclerViewFieldList != null) {
                        if ((mRecyclerViewFieldList.getVisibility() == View.GONE) || (mIndexOfSelectedActionButton != 4)) {
                            mFieldAdapter.putItems(mCard.mNormalizedFields.get(4));
                            mFieldAdapter.notifyDataSetChanged();
                            mRecyclerViewFieldList.setVisibility(View.VISIBLE);
                            mIndexOfSelectedActionButton = 4;

                        } else {
                            mRecyclerViewFieldList.setVisibility(View.GONE);
                        }
                        refreshCardImage();
                    }
                }
            });
        } else {
            frameLayout.setEnabled(false);
            imageView.setBackgroundResource(R.drawable.ic_more_selector_d);
        }

        // Initialize views
        int orientation = mActivity.getResources().getConfiguration().orientation;
        // setLayoutContainer must run before refreshCardImage, because it looks up
        // mRecyclerViewFieldList, which calcCardImageSize reads. The card image view has the same
        // ID as mLayoutImageView, so both fields refer to one view.
        setLayoutContainer(orientation);
        mImageViewCardImage = (CardFieldImage) mRootView.findViewById(R.id.imageView_CardImage);
        mImageViewCardImage.setCenterImage(true, true);
        refreshCardImage();

        // Created empty; each action button supplies its items only when tapped.
        mFieldAdapter = new ActionAdapter(mActivity, null);
        mFieldAdapter.setOnItemClickListener(new ActionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int section, int subPosition, int position) {
                // Picks the action from the button that filled the list. Except for SMS, each case
                // indexes the unfiltered normalized list by adapter position, which matches
                // because the adapter was given that same list. When getActionByFieldType returns
                // 0, nothing is recorded and no intent starts.
                switch (mIndexOfSelectedActionButton) {
                    case 0: {
                        CardFieldModel field = mCard.mNormalizedFields.get(1).get(position);
                        int finalAction = CardModelManager.getActionByFieldType(field.mType, field.mSubtype);
                        if (finalAction != 0) {
                            // Update action
                            DBManager.mCard.updateLastAction(mCardID, finalAction);

                            // Go action
                            ActionManager.doActionIntentPhone(mActivity, field.mValue);
                        }
                        break;
                    }

                    case 1: {
                        // The adapter holds the filtered SMS list here, so the field is taken from
                        // the adapter. The last action is recorded as a fixed 2 instead of being
                        // looked up.
                        CardFieldModel field = mFieldAdapter.getItem(position);

                        // Update action
                        DBManager.mCard.updateLastAction(mCardID, 2);

                        // Go action
                        ActionManager.doActionIntentSMS(mActivity, field.mValue);
                        break;
                    }

                    case 2: {
                        CardFieldModel field = mCard.mNormalizedFields.get(2).get(position);
                        int finalAction = CardModelManager.getActionByFieldType(field.mType, field.mSubtype);
                        if (finalAction != 0) {
                            // Update action
                            DBManager.mCard.updateLastAction(mCardID, finalAction);

                            // Go action
                            ActionManager.doActionIntentEmail(mActivity, field.mValue);
                        }
                        break;
                    }

                    case 3: {
                        CardFieldModel field = mCard.mNormalizedFields.get(5).get(position);
                        int finalAction = CardModelManager.getActionByFieldType(field.mType, field.mSubtype);
                        if (finalAction != 0) {
                            // Update action
                            DBManager.mCard.updateLastAction(mCardID, finalAction);

                            // Go action
                            ActionManager.doActionIntentWebsite(mActivity, field.mValue);
                        }
                        break;
                    }

                    case 4: {
                        CardFieldModel field = mCard.mNormalizedFields.get(4).get(position);
                        int finalAction = CardModelManager.getActionByFieldType(field.mType, field.mSubtype);
                        if (finalAction != 0) {
                            // Update action
                            DBManager.mCard.updateLastAction(mCardID, finalAction);

                            // Go action
                            String address = CardModelManager.getMapSearchableAddress(field.mData);
                            ActionManager.doActionIntentAddress(mActivity, address);
                        }
                        break;
                    }
                }
            }

            // Returning false leaves long presses unconsumed.
            @Override
            public boolean onItemLongClick(View view, int section, int subPosition,
                                           int position) {
                // This event was sent from ActionAdapter.
                // Return false and do nothing since we don't need
                // to process the events.
                return false;
            }
        });
        // mRecyclerViewFieldList is non-null here because setLayoutContainer has already run.
        mRecyclerViewFieldList.setAdapter(mFieldAdapter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Called when the host handles the rotation without being recreated, so the existing views
        // are rearranged in place and keep the list and flip state.
        int orientation = newConfig.orientation;

        // Relayout views
        setLayoutContainer(orientation);
        refreshCardImage();

        // The old sheet is dismissed before being replaced, so a popup built for the previous
        // orientation is not left on screen. Orientations other than portrait and landscape keep
        // the current sheet.
        if (mTopSheet != null) {
            switch (orientation) {
                case Configuration.ORIENTATION_PORTRAIT: {
                    mTopSheet.dismiss();
                    createTopSheet(3);
                    break;
                }

                case Configuration.ORIENTATION_LANDSCAPE: {
                    mTopSheet.dismiss();
                    createTopSheet(6);
                    break;
                }
            }
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        /*
		 * Free image bitmap resource.
		 */
        if (mImageViewCardImage != null) {
            // Detaches the bitmap from the view when the view hierarchy goes away; the bitmap
            // itself is recycled later in onDestroy.
            mImageViewCardImage.setImageBitmap(null);
        }
    }

    @Override
    public void onDestroy() {
        /*
		 * Free image bitmap resource.
		 */
        if (mImageBitmap != null) {
            // Recycles the last bitmap set by LoadCardImageTask. Earlier bitmaps it replaced are
            // not recycled here.
            mImageBitmap.recycle();
        }
        super.onDestroy();
    }

    /**
     * Rearranges the container for the given orientation. Portrait stacks image, list and action
     * bar vertically with buttons in a row. Landscape puts them side by side with buttons in a
     * column. Unrecognised orientations leave both layouts empty.
     */
    private void setLayoutContainer(int orientation) {
        // The first call only looks up the views, hides the list and clears the selection. Later
        // calls from rotation skip this block, so the list state survives.
        if (mLayoutContainer == null) {
            mLayoutContainer = (LinearLayout) mRootView.findViewById(R.id.linearLayout_Container);
            mLayoutImageView = (ImageView) mRootView.findViewById(R.id.imageView_CardImage);
            mRecyclerViewFieldList = (RecyclerView) mRootView.findViewById(R.id.recyclerView_FieldList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
            mRecyclerViewFieldList.setLayoutManager(layoutManager);
            mRecyclerViewFieldList.setVisibility(View.GONE);
            mIndexOfSelectedActionButton = -1;
            mLayoutAction = (LinearLayout) mRootView.findViewById(R.id.linearLayout_Action);
            // The runtime array type is FrameLayout[], so each of the first five children of the
            // action layout must be a FrameLayout or the store throws ArrayStoreException. The
            // layout must also have at least five children.
            mButtonList = new FrameLayout[5];
            for (int i = 0; i < 5; i++)
                mButtonList[i] = mLayoutAction.getChildAt(i);
        }
        if (mLayoutContainer != null) {
            // Views must be removed from their parents before addView, which throws
            // IllegalStateException for a view that already has a parent.
            mLayoutAction.removeAllViews();
            mLayoutContainer.removeAllViews();
            switch (orientation) {
                case Configuration.ORIENTATION_PORTRAIT: {
                    // In portrait the image and list are given zero height along the container's
                    // axis. The image's final size is set later by refreshCardImage, which
                    // replaces these LayoutParams with fixed pixel dimensions.
                    ViewGroup.LayoutParams params = mLayoutImageView.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = 0;
                    mLayoutImageView.setLayoutParams(params);
                    params = mRecyclerViewFieldList.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = 0;
                    mRecyclerViewFieldList.setLayoutParams(params);
                    params = mLayoutAction.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    // The action bar is as tall as the toolbar dimension in portrait; in landscape
                    // the same dimension becomes its width.
                    params.height = (int) mActivity.getResources().getDimension(com.zenvetia.license.sdk.R.dimen.height_toolbar);
                    mLayoutAction.setLayoutParams(params);
                    mLayoutAction.setOrientation(LinearLayout.HORIZONTAL);
                    for (int i = 0; i < 5; i++) {
                        params = mButtonList[i].getLayoutParams();
                        params.width = 0;
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        mButtonList[i].setLayoutParams(params);
                        mLayoutAction.addView(mButtonList[i]);
                    }
                    mLayoutContainer.setOrientation(LinearLayout.VERTICAL);
                    // The add order fixes the screen order: image, then field list, then action
                    // buttons.
                    mLayoutContainer.addView(mLayoutImageView);
                    mLayoutContainer.addView(mRecyclerViewFieldList);
                    mLayoutContainer.addView(mLayoutAction);
                    break;
                }

                case Configuration.ORIENTATION_LANDSCAPE: {
                    ViewGroup.LayoutParams params = mLayoutImageView.getLayoutParams();
                    params.width = 0;
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    mLayoutImageView.setLayoutParams(params);
                    params = mRecyclerViewFieldList.getLayoutParams();
                    params.width = 0;
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    mRecyclerViewFieldList.setLayoutParams(params);
                    params = mLayoutAction.getLayoutParams();
                    // In landscape the action bar becomes a vertical column as wide as the toolbar
                    // height, and the buttons share its height.
                    params.width = (int) mActivity.getResources().getDimension(com.zenvetia.license.sdk.R.dimen.height_toolbar);
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    mLayoutAction.setLayoutParams(params);
                    mLayoutAction.setOrientation(LinearLayout.VERTICAL);
                    for (int i = 0; i < 5; i++) {
                        params = mButtonList[i].getLayoutParams();
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        params.height = 0;
                        mButtonList[i].setLayoutParams(params);
                        mLayoutAction.addView(mButtonList[i]);
                    }
                    mLayoutContainer.setOrientation(LinearLayout.HORIZONTAL);
                    mLayoutContainer.addView(mLayoutImageView);
                    mLayoutContainer.addView(mRecyclerViewFieldList);
                    mLayoutContainer.addView(mLayoutAction);
                    break;
                }
            }
        }
    }

    /**
     * Recomputes the image size from the current orientation and list visibility, applies it as
     * fixed LinearLayout params, and starts a new decode. Each call runs its own task, and
     * LoadCardImageTask reapplies the size when it finishes.
     */
    private void refreshCardImage() {
        int orientation = mActivity.getResources().getConfiguration().orientation;
        calcCardImageSize(orientation);
        if (mImageViewCardImage != null) {
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams((int) mCardImageWidth,
                    (int) mCardImageHeight);
            mImageViewCardImage.setLayoutParams(params);
            new LoadCardImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Builds the overflow sheet with six icons and six labels in matching order. The click
     * handler's positions 0 to 5 follow that order: edit, recognize, share, save to contacts,
     * social search, delete. The item count is passed through unchanged.
     */
    private void createTopSheet(int sheetItemCount) {
        mTopSheet = new TopSheet(mActivity,
                mLayoutInflater,
                new int[]{R.drawable.selector_sheet_item_edit,
                        R.drawable.selector_sheet_item_recognize,
                        R.drawable.selector_sheet_item_share,
                        R.drawable.selector_sheet_item_save_sys_contacts,
                        R.drawable.selector_sheet_item_search_social,
                        R.drawable.selector_sheet_item_delete},
                new int[]{R.string.Data_Edit,
                        R.string.Data_Recognize,
                        R.string.Data_Share,
                        R.string.Data_SaveToContacts,
                        R.string.Data_SocialSearch,
                        R.string.Data_Delete},
                sheetItemCount,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0: {
                                // Edit
								if (DBManager.mCard.queryCardExist(mCardID, 1)) {
                                    Intent intent = new Intent(mActivity, CardEditorActivity.class);
                                    intent.putExtra("card_id", mCardID);
                                    // new_mode 0 opens the editor on the existing card; the result
                                    // returns to the host under REQUEST_CODE_EDITOR.
                                    intent.putExtra("new_mode", 0);
                                    mActivity.startActivityForResult(intent, CardEditorActivity.REQUEST_CODE_EDITOR);
                                } else {
                                    Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                                }
                                break;
                            }

                            case 1: {
                                // Recognition
                                try {
                                    // Renders the card's data into a generated image and writes it
                                    // as a quality-100 JPEG to the virtual image path, deleting
                                    // any old file first. Write failures are only logged and the
                                    // viewer is still launched.
                                    File virtualCardImage = new File(ImageManager.getVirtualImagePath(mCardID));
                                    if (virtualCardImage.exists()) virtualCardImage.delete();

                                    FileOutputStream fos = new FileOutputStream(virtualCardImage);
                                    try {
                                        Bitmap fakeCardImage = ImageManager.createFakeCardImage(mActivity, mActivity.getLayoutInflater(), mCard, true);
                                        fakeCardImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                    } finally {
                                        fos.close();
                                    }

                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    Log.d(TAG, "FileNotFoundException: " + e.getMessage());

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.d(TAG, "Exception: " + e.getMessage());
                                }

                                ArrayList<CardCount> countList = new ArrayList<>();
                                // The final CardCount argument is 1 while the front is displayed
                                // and 2 while the back is displayed. Both image paths are passed
                                // either way.
                                if (mIsFrontImage) {
                                    countList.add(new CardCount(ImageManager.getVirtualImagePath(mCardID),
                                            ImageManager.getCardImagePath(mCardID, true),
                                            ImageManager.getCardImagePath(mCardID, false),
                                            1));

                                } else {
                                    countList.add(new CardCount(ImageManager.getVirtualImagePath(mCardID),
                                            ImageManager.getCardImagePath(mCardID, true),
                                            ImageManager.getCardImagePath(mCardID, false),
                                            2));
                                }
                                // The count list is wrapped and sent as a Serializable extra under
                                // "CARDVIEWER", and the viewer is started with request code 2001.
                                CardViewerPref cardCountPref = new CardViewerPref(countList);

                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("CARDVIEWER", cardCountPref);
                                intent.putExtras(bundle);
                                intent.putExtra("card_id", mCardID);
                                intent.setClass(mActivity, CardViewerMain.class);

                                // Existence is checked only after the image file has been written,
                                // so a deleted card can still leave a new virtual image file
                                // behind.
                                if (DBManager.mCard.queryCardExist(mCardID, 1)) {
                                    mActivity.startActivityForResult(intent, 2001);
                                } else {
                                    Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                                }
                                break;
                            }

                            case 2: {
                                // Share
                                if (DBManager.mCard.queryCardExist(mCardID, 1)) {
                                    ArrayList<String> cardIDList = new ArrayList<>();
                                    cardIDList.add(mCardID);

                                    Intent shareIntent = new Intent(mActivity, ShareActivity.class);
                                    shareIntent.putStringArrayListExtra("card_id_list", cardIDList);
                                    mActivity.startActivityForResult(shareIntent, ShareActivity.REQUEST_CODE_SHARE);
                                } else {
                                    Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                                }
                                break;
                            }
                            case 3: {
                                // Export
                                if (DBManager.mCard.queryCardExist(mCardID, 1)) {
                                    // When online, the used card number is first sent to the
                                    // server with mExportHandler, whose what 4 branch stores the
                                    // reply. The export account dialog then shows through the
                                    // activity's platform fragment manager.
                                    if (NetworkUtil.isConnected(getActivity())) {
                                        MainActivity.updateOfflineUsedCardNumberOnServer(getActivity(), mExportHandler);
                                        CardViewerFragment.ExportAccountFragment exportAccountFragment =
                                                CardViewerFragment.ExportAccountFragment.newInstance(mCardID, mExportHandler);
                                        exportAccountFragment.show(mActivity.getFragmentManager(), "export_account");

                                    } else {
                                        // The offline alert is shown only when the activity is
                                        // present and not finishing, so no dialog is attached to a
                                        // closing window.
                                        if (getActivity() != null && !getActivity().isFinishing()) {
                                            MainActivity.DisplayDefaultStyleAlertDialog(getActivity(),
                                                    null, true, true, "",
                                                    getActivity().getString(R.string.Net_network_error_unavailable),
                                                    getActivity().getString(com.zenvetia.ppsalesforcesupport.R.string.Com_Button_OK),
                                                    null, null, null, null, null);
                                        }
                                    }
                                } else {
                                    Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                                }
                                break;
                            }

                            // Offers three social searches. The search name is built from the
                            // first name-type field's mData entries 1, 2 and 3 combined by
                            // getCombinedFullName; it stays empty when the card has no such field.
                            case 4: {
                                // Social search
                                AlertDialog alertDialog = new AlertDialog.Builder(mActivity, R.style.WCSF_DialogStyle)
                                        .setCancelable(true)
                                        .setTitle(R.string.Data_SocialSearch)

                                        .setItems(
                                                new String[]{
                                                        mActivity.getResources().getString(R.string.Com_Facebook),
                                                        mActivity.getResources().getString(R.string.Com_Twitter),
                                                        mActivity.getResources().getString(R.string.Com_LinkedIn)
                                                },
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        String name = "";
                                                        if (mCard.mNormalizedFields.get(0).size() > 0) {
                                                            String[] name_data = mCard.mNormalizedFields.get(0).get(0).mData;
                                                            name = CardModelManager.getCombinedFullName(mActivity,
                                                                    name_data[1], name_data[2], name_data[3]);
                                                        }

                                                        switch (which) {
                                                            case 0: {
                                                                // Facebook

                                                                if (!StringUtil.isValid(name)) {
                                                                    // Fallback when there is no usable name: the first
                                                                    // email of subtype 702 is tried, then the first of
                                                                    // subtype 701. Only the first search also tries
                                                                    // mData[1] of the first field in list 3.
                                                                    for (CardFieldModel email : mCard.mNormalizedFields.get(2)) {
                                                                        if (email.mSubtype == 702) {
                                                                            name = email.mValue;
                                                                            break;
                                                                        }
                                                                    }
                                                                }

                                                                if (!StringUtil.isValid(name)) {
                                                                    for (CardFieldModel email : mCard.mNormalizedFields.get(2)) {
                                                                        if (email.mSubtype == 701) {
                                                                            name = email.mValue;
                                                                            break;
                                                                        }
                                                                    }
                                                                }

                                                                if (!StringUtil.isValid(name) && mCard.mNormalizedFields.get(3).size() > 0) {
                                                                    name = mCard.mNormalizedFields.get(3).get(0).mData[1];
                                                                }

                                                                if (StringUtil.isValid(name)) {
                                                                    Log.d(TAG, name);
                                                                    // Uri.encode percent-escapes the query; for example,
                                                                    // a name of "Ann Lee" becomes "Ann%20Lee". Without a
                                                                    // usable name or email, a toast is shown instead.
                                                                    Uri uri = Uri.parse("https://m.facebook.com/findfriends/search/?q=" + Uri.encode(name));
                                                                    Intent fbIntent = new Intent(Intent.ACTION_VIEW, uri);

                                                                    mActivity.startActivity(fbIntent);
                                                                } else {
                                                                    Toast.makeText(mActivity, R.string.Tip_NoEmailOrNameOrCompany, Toast.LENGTH_LONG).show();
                                                                }
                                                                break;
                                                            }

                                                            case 1: {
                                                                // Twitter

                                                                if (!StringUtil.isValid(name)) {
                                                                    for (CardFieldModel email : mCard.mNormalizedFields.get(2)) {
                                                                        if (email.mSubtype == 702) {
                                                                            name = email.mValue;
                                                                            break;
                                                                        }
                                                                    }
                                                                }

                                                                if (!StringUtil.isValid(name)) {
                                                                    for (CardFieldModel email : mCard.mNormalizedFields.get(2)) {
                                                                        if (email.mSubtype == 701) {
                                                                            name = email.mValue;
                                                                            break;
                                                                        }
                                                                    }
                                                                }

                                                                // The second search uses the same name and email
                                                                // fallbacks as the first, but without the list 3
                                                                // fallback, so its toast mentions only name or
                                                                // email.
                                                                if (StringUtil.isValid(name)) {
                                                                    Log.d(TAG, name);
                                                                    Uri uri = Uri.parse("http://mobile.twitter.com/search?q=" + Uri.encode(name));
                                                                    Intent twIntent = new Intent(Intent.ACTION_VIEW, uri);

                                                                    mActivity.startActivity(twIntent);
                                                                } else {
                                                                    Toast.makeText(mActivity, R.string.Tip_NoNameOrEmail, Toast.LENGTH_LONG).show();
                                                                }
                                                                break;
                                                            }

                                                            case 2: {
                                                                // LinkedIn
                                                                String first_name = null;
                                                                String last_name = null;
                                                                if (mCard.mNormalizedFields.get(0).size() > 0)
                                                                    first_name = StringUtil.filterNull(mCard.mNormalizedFields
                                                                            .get(0).get(0).mData[1]);
                                                                if (mCard.mNormalizedFields.get(0).size() > 0)
                                                                    last_name = StringUtil.filterNull(mCard.mNormalizedFields
                                                                            .get(0).get(0).mData[3]);

                                                                if (StringUtil.isValid(first_name) || StringUtil.isValid(last_name)) {
                                                                    String url = "http://www.linkedin.com/pub/dir/?first="
                                                                            + Uri.encode(first_name) + "&last=" + Uri.encode(last_name);
                                                                    Uri uri = Uri.parse(url);
                                                                    Intent liIntent = new Intent(Intent.ACTION_VIEW, uri);

                                                                    mActivity.startActivity(liIntent);
                                                                } else {
                                                                    Toast.makeText(mActivity, R.string.Tip_NoName, Toast.LENGTH_LONG).show();
                                                                }
                                                                break;
                                                            }
                                                        }
                                                    }
                                                })
                                        .show();
                                break;
                            }

                            case 5: {
                                // Delete
                                new AlertDialog.Builder(mActivity, R.style.WCSF_DialogStyle)
                                        .setMessage(R.string.Tip_AskDeleteCardOrNot)
                                        .setPositiveButton(R.string.Data_Delete, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Other screens are told through the
                                                // "com.zenvetia.update" broadcast before the
                                                // database row and images are removed. A broadcast
                                                // failure is only logged and does not stop the
                                                // deletion.
                                                String[] cardIds = {mCardID};
                                                Intent intent = new Intent();
                                                intent.setAction("com.zenvetia.update");
                                                intent.putExtra("card_deleted", cardIds);
                                                try {
                                                    mActivity.sendBroadcast(intent);
                                                } catch (Exception e) {
                                                    PPLog.debugLog("20190402", e.getMessage(), e);
                                                }

                                                DBManager.mCard.deleteCompletedCard(mCardID);
                                                ImageManager.deleteCardAllImage(mCardID);
                                                // The host is closed only when it is a
                                                // CardViewerActivity; in any other host the fragment
                                                // stays on screen after its card is deleted.
                                                if (mActivity instanceof CardViewerActivity) {
                                                    // Close the viewer
                                                    mActivity.setResult(Activity.RESULT_OK);
                                                    mActivity.finish();
                                                }
                                            }
                                        })
                                        .setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .show();
                                break;
                            }
                        }

                        // Runs after any choice, closing the sheet while any dialog or activity
                        // started above stays open.
                        if (mTopSheet != null && mTopSheet.isShowing()) {
                            mTopSheet.dismiss();
                        }
                    }
                });
    }

    /**
     * Portrait: width is the screen width, and height is the screen height minus two toolbar
     * heights and the status bar, times 3/5 when the list is visible. For example, 1080x1920 with
     * a 168 px toolbar and 72 px status bar gives 1920-336-72 = 1512, or 907 with the list.
     * Landscape subtracts one toolbar from width and height. Other orientations keep the previous
     * values.
     */
    private void calcCardImageSize(int orientation) {
        int toolBarSize = (int) mActivity.getResources().getDimension(com.zenvetia.license.sdk.R.dimen.height_toolbar);
        int statusBarHeight = getStatusBarHeight();

        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT: {
                mCardImageWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
                mCardImageHeight = mActivity.getResources().getDisplayMetrics().heightPixels - toolBarSize * 2;
                mCardImageHeight -= statusBarHeight;
                if (mRecyclerViewFieldList.getVisibility() != View.GONE) {
                    mCardImageHeight = mCardImageHeight * 3 / 5;
                }
                break;
            }
            case Configuration.ORIENTATION_LANDSCAPE: {
                // Example for landscape: 1920x1080 with the same dimensions gives width 1920-168 =
                // 1752, or 1051 with the list, and height 1080-168-72 = 840.
                mCardImageWidth = mActivity.getResources().getDisplayMetrics().widthPixels - toolBarSize;
                if (mRecyclerViewFieldList.getVisibility() != View.GONE) {
                    mCardImageWidth = mCardImageWidth * 3 / 5;
                }

                mCardImageHeight = mActivity.getResources().getDisplayMetrics().heightPixels - toolBarSize;
                mCardImageHeight -= statusBarHeight;
                break;
            }
        }
    }

    /**
     * Reads the platform's "status_bar_height" dimension; getIdentifier returns 0 when no such
     * resource exists, and the height is then taken as 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Toggles the favorites group (ID 2) on a worker thread, marks the card's sync entry as
     * changed, reloads the groups, recomputes the hidden fields and broadcasts the change. The
     * result is true when the database update succeeded, and false when the card no longer exists.
     */
    public class SetFavoritesTask extends AsyncTask<Boolean, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Boolean... param) {
            boolean isFavorite = param[0];
            boolean isOK = false;

            if (DBManager.mCard.queryCardExist(mCardID, 1)) {
                if (isFavorite) {
                    // When removing, the result is true if either the group row or the favorite
                    // preference was deleted.
                    isOK = DBManager.mCard.deleteGroupOfCard(mCardID, 2);
                    if (DBManager.mCard.deleteFavoritePref(mCardID)) {
                        isOK = true;
                    }
                } else {
                    // When adding, a group with ID 2 gets its name from GroupManager and is
                    // appended to a copy of the card's groups, so mCard.mGroups is replaced only
                    // after the reload below.
                    GroupModel group = new GroupModel();
                    group.mID = 2;
                    GroupManager.updateGroupName(mActivity, group);
                    ArrayList<GroupModel> groups = new ArrayList<>(mCard.mGroups);
                    groups.add(group);
                    isOK = DBManager.mCard.updateGroupsOfCard(mCard, groups);
                    if (isOK) {
                        DBManager.mCard.insertFavoritePrefIfNotExist(mCardID);
                    }
                }

                // The sync entry is updated whenever the card exists, even if the group change
                // failed.
                SyncEntry syncContact = DBManager.mSync.querySyncContact(mCardID);
                syncContact.mAction = 1;
                syncContact.mStatus = 1;
                syncContact.mModifiedTime = DateTimeUtil.getSyncNowDate();
                DBManager.mSync.updateSyncContactByLocal(syncContact);

                if (isOK) {
                    // Update data
                    mCard.mGroups = DBManager.mCard.queryGroupsOfCard(mCardID);
                }

                // Update hidden field
                boolean isWorkMode = false;
                boolean isPrivacyMode = false;

                // The flags come from the reloaded groups: group ID 2 sets isWorkMode and ID 3
                // sets isPrivacyMode. They feed the recomputation of every hidden field in list
                // 15.
                for (GroupModel group : mCard.mGroups) {
                    if (2 == group.mID) {
                        isWorkMode = true;
                    } else if (3 == group.mID) {
                        isPrivacyMode = true;
                    }
                }

                ArrayList<CardFieldModel> hideFields = mCard.mNormalizedFields.get(15);
                if (hideFields != null) {
                    for (CardFieldModel hideField : hideFields) {
                        String value = SyncUtil.parserHideFieldInfo(hideField.mValue);
                        hideField.mValue = SyncUtil.getHideField(mCard, isWorkMode, isPrivacyMode, value);
                        DBManager.mCard.updateField(hideField);
                    }
                }

                // Other screens are told through the same "com.zenvetia.update" action, with the
                // ID under "card_modified".
                String[] cardIds = {mCardID};
                Intent intent = new Intent();
                intent.setAction("com.zenvetia.update");
                intent.putExtra("card_modified", cardIds);

                try {
                    mActivity.sendBroadcast(intent);

                } catch (Exception e) {
                    PPLog.debugLog("20190402", e.getMessage(), e);
                }
            }
            return isOK;
        }

        @Override
        protected void onPostExecute(Boolean isOK) {
            // The icon is refreshed only on success, while the toast depends only on whether the
            // card still exists, not on isOK.
            if (isOK) refreshFavoritesTag();
            if (DBManager.mCard.queryCardExist(mCardID, 1))
                Toast.makeText(mActivity, R.string.Tip_Saved, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();

            super.onPostExecute(isOK);
        }
    }

    private void refreshFavoritesTag() {
        // mCard can be null if the card query returned nothing, so the icon is left as is.
        if (mCard == null) return;

        if (mImageViewFavorites != null) {
            mImageViewFavorites.setBackgroundResource(CardModelManager.isFavorite(mCard.mGroups)
                    ? R.drawable.selector_toolbar_button_favorites_checked
                    : R.drawable.selector_toolbar_button_favorites_unchecked);
        }
    }

    /**
     * True only while the fragment is attached, not being removed or detached, and its activity is
     * not finishing. LoadCardImageTask uses this to drop results that arrive too late.
     */
    private boolean isFragmentAlive() {
        return mActivity != null && !mActivity.isFinishing() && isAdded() && !isRemoving() && !isDetached();
    }

    /**
     * Decodes the current side at the size in mCardImageWidth and mCardImageHeight on the thread
     * pool, then shows it on the main thread.
     */
    public class LoadCardImageTask extends AsyncTask<Void, Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... param) {
            return ImageManager.loadCardImageForLayout(mCardID, mIsFrontImage, (int) mCardImageWidth, (int) mCardImageHeight);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A bitmap that arrives after the fragment has gone is recycled at once, because no
            // view will ever hold it.
            if (!isFragmentAlive()) {
                if (result != null) result.recycle();
                return;
            }
            if (mImageViewCardImage != null) {
                int sampleSize;
                if (result != null) {
                    // Create bitmap OK from storage
                    BitmapFactory.Options options = BitmapUtil.getSizeOptions(ImageManager.getCardImagePath(mCardID,
                            mIsFrontImage));
                    sampleSize = BitmapUtil.computeSampleSizeTwoSide(options.outWidth, options.outHeight,
                            (int) mCardImageWidth, (int) mCardImageHeight);

                    // Show loaded image
                    mImageBitmap = result;
                    mImageViewCardImage.initial(mActivity, mImageBitmap, sampleSize);
                    mImageViewCardImage.setFrontImage(mIsFrontImage);

                } else {
                    // Create bitmap failed from storage
                    if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // Load default image
                        BitmapFactory.Options options = BitmapUtil.getSizeOptions(ImageManager.getCardImagePath(mCardID,
                                mIsFrontImage));
                        sampleSize = BitmapUtil.computeSampleSizeTwoSide(options.outWidth, options.outHeight,
                                (int) mCardImageWidth, (int) mCardImageHeight);
                        mImageBitmap = ImageManager.createNoCardImage(mActivity, mActivity.getLayoutInflater());
                        mImageViewCardImage.initial(mActivity, mImageBitmap, sampleSize);
                        mImageViewCardImage.setFrontImage(mIsFrontImage);
                    }
                }
                // The size is reapplied after loading, so the view matches the dimensions this
                // decode was made for.
                ViewGroup.LayoutParams params = new LinearLayout.LayoutParams((int) mCardImageWidth,
                        (int) mCardImageHeight);
                mImageViewCardImage.setLayoutParams(params);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Async Handler
     */
    private Handler mExportHandler = new Handler() {
        // Created on the thread that builds the fragment and bound to that thread's Looper. It
        // receives replies from the export dialog and from the server update started in the export
        // sheet item.
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    // arg1 carries the system contact's raw ID. It is stored on the in-memory card
                    // and in the database, so later exports refer to the same contact.
                    case 89839: {
                        // Set the raw contact id at the same time to
                        // update the card data.

                        // System Contacts ID.
                        mCard.mRawContactID = String.valueOf(msg.arg1);
                        DBManager.mCard.updateCardRawContactID(mCardID, mCard.mRawContactID);
                        break;
                    }
					/*
					Get plus number success, update current card number and status (online is 0) to preference
					*/
                    case 4: {
                        // Preferences are updated only when arg1 is 0 and the response has no
                        // message; the maximum limit and used count come from response.data. The
                        // values are logged before and after the change.
                        if (msg.arg1 == 0) {
                            PlusCardNumberResponse response = (PlusCardNumberResponse) msg.obj;
                            if (response != null && !StringUtil.isValid(response.message)) {

                                PPLog.debugLog("20190315", "\u6700\u5927\u8a55\u4f30\u6578\u91cf = "
                                                + AppPreferenceManager.getMaxCardLimit(CoverFlowViewerFragment.this.getActivity()));

                                PPLog.debugLog("20190315", "\u5df2\u7d93\u4f7f\u7528\u7684\u8a55\u4f30\u6578\u91cf = "
                                                + AppPreferenceManager.getUsedCardNumber(CoverFlowViewerFragment.this.getActivity()));

                                PPLog.debugLog("20190315", "offline\u7684\u540d\u7247\u6578\u91cf = "
                                                + AppPreferenceManager.getEvaluationStatus(CoverFlowViewerFragment.this.getActivity()));

                                AppPreferenceManager.setMaxCardLimit(CoverFlowViewerFragment.this.getActivity(), response.data.maxCardLimit);
                                AppPreferenceManager.setUsedCardNumber(CoverFlowViewerFragment.this.getActivity(), response.data.currentCardNumber);
                                AppPreferenceManager.setEvaluationStatus(CoverFlowViewerFragment.this.getActivity(), 0);

                                PPLog.debugLog("20190315", "\u6700\u5927\u8a55\u4f30\u6578\u91cf = "
                                        + AppPreferenceManager.getMaxCardLimit(CoverFlowViewerFragment.this.getActivity()));

                                PPLog.debugLog("20190315", "\u5df2\u7d93\u4f7f\u7528\u7684\u8a55\u4f30\u6578\u91cf = "
                                        + AppPreferenceManager.getUsedCardNumber(CoverFlowViewerFragment.this.getActivity()));

                                PPLog.debugLog("20190315", "offline\u7684\u540d\u7247\u6578\u91cf = "
                                        + AppPreferenceManager.getEvaluationStatus(CoverFlowViewerFragment.this.getActivity()));
                            }
                        }
                        break;
                    }
                }
            }
            // The base Handler call comes after the switch and does not change how these messages
            // are handled.
            super.handleMessage(msg);
        }
    };
}
