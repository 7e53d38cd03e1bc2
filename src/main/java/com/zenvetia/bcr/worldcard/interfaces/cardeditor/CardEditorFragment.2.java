package com.zenvetia.bcr.worldcard.interfaces.cardeditor;

import static com.zenvetia.bcr.worldcard.activities.CardEditorActivity.mCard;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.activities.NoteActivity;
import com.zenvetia.bcr.worldcard.interfaces.normals.sheets.TopSheet;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;
import com.zenvetia.ppbasicsupport.PPLog;
import com.zenvetia.tipsmanager.TipsManager;
import com.zenvetia.tipsmanager.TipsWindow;
import com.zenvetia.tipsmanager.enumlib.FocusRegionType;
import com.zenvetia.tipsmanager.targets.ViewTarget;
import java.util.ArrayList;

public class CardEditorFragment extends Fragment {

    private static String NONE_SELECTED = "-- None --";

    public static boolean mIsFrontImage = true;
    private Activity mActivity;
    private View mRootView;
    private CardFieldImage mFieldImage;
    private LinearLayout mProfileFrame;
    private RelativeLayout mRelativeLayoutToolBar;
    private int mEditMode = 0;
    private ScrollView mScrollViewForCardField;
    private LinearLayout mCardFieldListLayout;
    private boolean mIsTipsShowing;
    private static boolean mDisableTips = false;
    private View mScrollToTargetView;
    private float CARD_IMAGE_WIDTH,CARD_IMAGE_HEIGHT;
    private Bitmap mImageBitmap = null;
    private TopSheet mTopSheet;
    private LayoutInflater mLayoutInflater;

    private ArrayList<String> mErrorIndicator = new ArrayList<>();

    private View.OnClickListener mRemoveButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The clicked button's id is the only key to the field being removed. The whole list
            // is rebuilt afterwards so that the removed row leaves the screen.
            ArrayList<CardFieldModel> fieldList = mCard.mNormalizedFields.get(getFieldsPosition(view.getId()));
            fieldList.remove(fieldList.get(getFieldPosition(view.getId())));
            hideKeyboard(view);
            ((CardEditorActivity) mActivity).mIsContentsEdited = true;
            loadFieldListLayouts();
        }
    };

    public static synchronized CardEditorFragment newInstance() {
        return new CardEditorFragment();
    }

    public void setEditMode(int mode) {
        mEditMode = mode;
    }

    public static String getSalesforceRecordType(Context context, ArrayList<CardFieldModel> cardFields) {
        String strRecordType = "";
        if ((cardFields != null) && (cardFields.size() > 0)){
            // The prefix test runs backwards: it checks whether "contacts" or "leads" starts with
            // the field's lower-cased value. So a value of "Con" or "Contacts" picks Contacts, and
            // "Lead" picks Leads. A null value throws. A null or empty list, or no match, returns
            // "".
            if ("Contacts".toLowerCase().startsWith(cardFields.get(0).mValue.toLowerCase()))
                strRecordType =  context.getString(R.string.Com_Salesforce_Contacts);
            else if ("Leads".toLowerCase().startsWith(cardFields.get(0).mValue.toLowerCase()))
                strRecordType =  context.getString(R.string.Com_Salesforce_Leads);
        }
        return strRecordType;
    }

    /**
     * Record types are matched case-insensitively by prefix, so "Contacts" and "Leads" both
     * qualify. Any other record type shows every field except the three main types that are always
     * hidden. A null record_type throws.
     */
    public static boolean shouldShowThisField(String record_type, int mainType, int subType) {
        //  These 3 main types are never displayed
        if ((mainType == 104)
                || (mainType == 11)
                || (mainType == 19))
            return false;

        if (record_type.toLowerCase().startsWith("Contact".toLowerCase())) {
            if ((mainType == 17)
                    || (mainType == 18)
                    || (mainType == 15)
                    || (mainType == 16)
                    || (mainType == 8))
                return false;
            else if (mainType == 6) {
                // For the filtered main types, a subType of -1 is always accepted alongside the
                // listed subtypes.
                if ((subType == 601)
                        || (subType == 603)
                        || (subType == 605)
                        || (subType == 602)
                        || (subType == 604)
                        || (subType == -1))
                    return true;
                else
                    return false;
            } else if (mainType == 7) {
                if ((subType == 701)
                        || (subType == -1))
                    return true;
                else
                    return false;
            } else if (mainType == 3) {
                if ((subType == 301)
                        || (subType == 303)
                        || (subType == -1))
                    return true;
                else
                    return false;
            } else
                return true;
        } else if (record_type.toLowerCase().startsWith("Lead".toLowerCase())) {
            if (mainType == 6) {
                if ((subType == 601)
                        || (subType == 605)
                        || (subType == 602)
                        || (subType == -1))
                    return true;
                else
                    return false;
            } else if (mainType == 7) {
                if ((subType == 701)
                        || (subType == -1))
                    return true;
                else
                    return false;
            } else if (mainType == 3) {
                if ((subType == 301)
                        || (subType == -1))
                    return true;
                else
                    return false;
            } else if (mainType == 8) {
                if ((subType == 802)
                        || (subType == -1))
                    return true;
                else
                    return false;
            } else
                return true;
        } else
            return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mLayoutInflater = inflater;
        // mIsFrontImage is static and shared across instances. Resetting it here makes every new
        // editor view start on the front image.
        mIsFrontImage = true;

        mRootView = inflater.inflate(R.layout.fragment_cardeditor, container, false);
        mFieldImage = (CardFieldImage) mRootView.findViewById(R.id.card_editor_image);
        mFieldImage.setCenterImage(true, false);
        CARD_IMAGE_WIDTH = mActivity.getResources().getDisplayMetrics().widthPixels;
        // The image area is a third of the screen height. For example, 1920 px tall gives 633.6
        // px.
        CARD_IMAGE_HEIGHT = mActivity.getResources().getDisplayMetrics().heightPixels * 0.33F;

        mScrollViewForCardField = (ScrollView) mRootView.findViewById(R.id.scrollview_Editor);
        mCardFieldListLayout = (LinearLayout) mRootView.findViewById(R.id.linearLayout_FieldList);

        FrameLayout buttonLeft = (FrameLayout) mRootView.findViewById(R.id.frameLayout_BackButton);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ((CardEditorActivity) mActivity).finishAsking();
            }
        });

        FrameLayout buttonRight = (FrameLayout) mRootView.findViewById(R.id.frameLayout_SaveButton);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mErrorIndicator.clear();
                mScrollToTargetView = null;
                {
                    // Saving requires a network connection. When offline, OK only closes the
                    // dialog and leaves the user in the editor, while Cancel goes through
                    // finishAsking. The return keeps finishSaving from running.
                    if(!NetworkUtil.isConnected(getActivity())) {
                        // A dialog shown on a finishing or detached activity would fail, so it is
                        // skipped in that case.
                        if(getActivity() != null && !getActivity().isFinishing()) {
                            MainActivity.DisplayDefaultStyleAlertDialog(getActivity(), null, true, true,
                                    "", getString(R.string.Net_network_error_unavailable),
                                    getString(com.zenvetia.ppsalesforcesupport.R.string.Com_Button_OK),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    },
                                    null,
                                    null,
                                    getString(R.string.Com_Button_Cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            ((CardEditorActivity) mActivity).finishAsking();
                                        }
                                    });
                        }
                        return;
                    }

                    ((CardEditorActivity) mActivity).finishSaving();
                }
            }
        });

        int[] resIDs = {R.drawable.selector_sheet_item_note, R.drawable.selector_sheet_item_change_cardimage,
                        R.drawable.selector_sheet_item_delete};
        int[] titleIDs = {R.string.Com_FieldType_Note, R.string.Data_ChangeCardImage, R.string.Data_Delete};
        // The positions in resIDs and titleIDs must stay aligned with the switch cases below: 0 is
        // note, 1 is change image, 2 is delete. The count 3 matches the array length.
        mTopSheet = new TopSheet(mActivity, mLayoutInflater, resIDs, titleIDs, 3,
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        switch (position) {
                            case 0:
                                String note = "";
                                // The note is the first entry of group 11 in the normalized
                                // fields, or "" when that group is empty. The group must exist, or
                                // get(11) throws.
                                if (mCard.mNormalizedFields.get(11).size() > 0)
                                    note = mCard.mNormalizedFields.get(11).get(0).mValue;
                                Intent intent = new Intent(mActivity, NoteActivity.class);
                                intent.putExtra("edit_mode", 1);
                                intent.putExtra("note_content", note);
                                // This is started on the activity, not the fragment, so the result
                                // with code 9003 arrives in the activity's onActivityResult.
                                mActivity.startActivityForResult(intent, 9003);
                                break;

                            case 1:
                                // Changing the image is offered only if at least one side's file
                                // exists. The dialog opens on the side currently shown.
                                if (FileUtil.isFileExists(ImageManager.getCardImagePath(mCard.mID, true))
                                        || FileUtil.isFileExists(ImageManager.getCardImagePath(mCard.mID, false))) {
                                    showSelectCardImageDialog(mIsFrontImage ? "Front" : "Back");
                                } else
                                    Toast.makeText(mActivity, R.string.Tip_cardviewerMain_plz_add_card, Toast.LENGTH_LONG).show();
                                break;

                            case 2:
                                // An empty card is deleted without asking. The broadcast carries
                                // the deleted ID as a one-element array under "card_deleted" so
                                // that listeners on "com.zenvetia.update" can drop it.
                                if (CardModelManager.isEmptyCard(mCard.mID, mCard.mNormalizedFields)) {
                                    DBManager.mCard.deleteCompletedCard(mCard.mID);

                                    ImageManager.deleteCardAllImage(mCard.mID);

                                    String[] strDeletedCardID = {mCard.mID};
                                    Intent broadcast_intent = new Intent();
                                    broadcast_intent.setAction("com.zenvetia.update");
                                    broadcast_intent.putExtra("card_deleted", strDeletedCardID);
                                    PPLog.debugLog("20190409","廣播刪除的空白名片 ID 是 " + mCard.mID);
                                    mActivity.sendBroadcast(broadcast_intent);
                                    PPLog.debugLog("20190409","廣播刪除的空白名片已經完成");

                                    Intent intent_return = new Intent();
                                    intent_return.putExtra("return_to_main", true);
                                    mActivity.setResult(Activity.RESULT_OK, intent_return);
                                    mActivity.finish();
                                } else {
                                    // setCancelable(false) forces the user to pick Delete or
                                    // Cancel; back-press cannot dismiss this dialog.
                                    new android.app.AlertDialog.Builder(mActivity, R.style.WCSF_DialogStyle)
                                            .setCancelable(false)
                                            .setMessage(R.string.Tip_AskDeleteCardOrNot)
                                            .setPositiveButton(R.string.Data_Delete, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    DBManager.mCard.deleteCompletedCard(mCard.mID);

                                                    ImageManager.deleteCardAllImage(mCard.mID);

                                                    final Intent intent = new Intent();
                                                    intent.putExtra("return_to_main", true);
                                                    // The result is set before finish() so the caller
                                                    // receives return_to_main.
                                                    mActivity.setResult(Activity.RESULT_OK, intent);

                                                    String[] strDeletedCardID = {mCard.mID};
                                                    Intent broadcast_intent = new Intent();
                                                    broadcast_intent.setAction("com.zenvetia.update");
                                                    broadcast_intent.putExtra("card_deleted", strDeletedCardID);
                                                    PPLog.debugLog("20190409", "廣播刪除的名片 ID 是 " + mCard.mID);
                                                    mActivity.sendBroadcast(broadcast_intent);
                                                    PPLog.debugLog("20190409", "廣播刪除的名片已經完成");

                                                    mActivity.finish();
                                                }
                                            })
                                            .setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    PPLog.debugLog("20190409", "雖然想要取消, 但是已經在其他的同步任務中刪除了");
                                                    // Cancel does not delete anything itself. If the
                                                    // card has meanwhile vanished from the database, its
                                                    // images are removed and the user is told it no
                                                    // longer exists.
                                                    if (!DBManager.mCard.queryCardExist(mCard.mID, 1)) {
                                                        ImageManager.deleteCardAllImage(mCard.mID);
                                                        Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            })
                                            .show();
                                }
                                break;
                        }
                        // The sheet is dismissed after any item, including positions outside 0–2,
                        // which do nothing else.
                        if ((mTopSheet != null) && mTopSheet.isShowing())
                            mTopSheet.dismiss();
                    }
                });

        mRelativeLayoutToolBar = (RelativeLayout) mRootView.findViewById(R.id.relativeLayout_ToolBar);
        mRelativeLayoutToolBar.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
        FrameLayout otherOptionButton = (FrameLayout) mRootView.findViewById(R.id.frameLayout_OtherButton);
        otherOptionButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                // The sheet is anchored to the toolbar.
                mTopSheet.show(mRelativeLayoutToolBar, 0);
            }
        });

        // This static is shared by every instance. It holds the literal default until the first
        // view is created, then the localized string from whichever activity created it last.
        NONE_SELECTED = getActivity().getString(R.string.Com_Non_Item_Selected);

        return mRootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mCard is the activity's static card. When it is null, image and field setup are skipped
        // and the editor stays empty.
        if (mCard == null)
            return;

        mIsTipsShowing = willTipsShow();
        setLayoutContainer(mActivity.getResources().getConfiguration().orientation);
        refreshCardImage();

        loadFieldListLayouts();
    }


    @Override
    public void onResume() {
        super.onResume();
        CheckIfDisplayTips();
    }


    private void CheckIfDisplayTips() {
        final ArrayList<String> titleArray = new ArrayList<>();
        final ArrayList<String> messageArray = new ArrayList<>();
        final ArrayList<Integer> viewIdArray = new ArrayList<>();

        if ((mCard != null) && (mCard.mID != null)) {
            String cardID = mCard.mID;
            // Only one image tip is chosen per visit, because of the else-if chain. Each
            // preference flag is cleared as soon as its tip is queued, before mDisableTips is
            // checked, so a tip suppressed by that flag is never offered again.
            if ((AppPreferenceManager.getInstance().getIsFirstOpenCardEditorWithAddFrontImage(mActivity))
                    && (!FileUtil.isFileExists(ImageManager.getCardImagePath(cardID, true)))) {
                titleArray.add(getString(R.string.Tip_title_cardeditor_add_frontimage));
                messageArray.add(getString(R.string.Tip_content_cardeditor_add_frontimage));
                // mProfileFrame is dereferenced without a check, so it must already be set when
                // onResume runs.
                viewIdArray.add(((FrameLayout) mProfileFrame.findViewById(R.id.frameLayout_TurnOverButton)).getId());

                AppPreferenceManager.getInstance().setIsFirstOpenCardEditorWithAddFrontImage(mActivity,false);
            } else if ((AppPreferenceManager.getInstance().getIsFirstOpenCardEditorWithAddRearImage(mActivity))
                        && (FileUtil.isFileExists(ImageManager.getCardImagePath(cardID, true)))
                        && (!FileUtil.isFileExists(ImageManager.getCardImagePath(cardID, false)))) {
                titleArray.add(getString(R.string.Tip_title_cardeditor_add_rearimage));
                messageArray.add(getString(R.string.Tip_content_cardeditor_add_rearimage));
                viewIdArray.add(((FrameLayout) mProfileFrame.findViewById(R.id.frameLayout_TurnOverButton)).getId());

                AppPreferenceManager.getInstance().setIsFirstOpenCardEditorWithAddRearImage(mActivity,false);
            } else if ((AppPreferenceManager.getInstance().getIsFirstOpenCardEditorWithTurnOverButton(mActivity))
                    && (FileUtil.isFileExists(ImageManager.getCardImagePath(cardID, true)))
                    && (FileUtil.isFileExists(ImageManager.getCardImagePath(cardID, false)))) {
                titleArray.add(getString(R.string.Tip_title_cardeditor_turnover_image));
                messageArray.add(getString(R.string.Tip_content_cardeditor_turnover_image));
                viewIdArray.add(((FrameLayout) mProfileFrame.findViewById(R.id.frameLayout_TurnOverButton)).getId());

                AppPreferenceManager.getInstance().setIsFirstOpenCardEditorWithTurnOverButton(mActivity,false);
            }
        }

        // 第一次使用
        if (AppPreferenceManager.getInstance().getIsFirstOpenCardEditor(mActivity)) {
            titleArray.add(getString(R.string.Tip_title_cardeditor_record_type));
            messageArray.add(getString(R.string.Tip_content_cardeditor_record_type));
            viewIdArray.add(R.id.frameLayout_Container);

            titleArray.add(getString(R.string.Tip_title_cardeditor_save_and_upload));
            messageArray.add(getString(R.string.Tip_content_cardeditor_save_and_upload));
            viewIdArray.add(R.id.frameLayout_SaveButton);

            AppPreferenceManager.getInstance().setIsFirstOpenCardEditor(mActivity,false);
        }

        // mIsTipsShowing stays true only while queued tips are pending. The click_tips message
        // below sets it back to false.
        mIsTipsShowing = false;
        if (mDisableTips) {
            titleArray.clear();
            messageArray.clear();
            viewIdArray.clear();
        } else {
            // check if there is a first view for its first use, it'll show its tips firstly
            if (titleArray.size() > 0) {
                mIsTipsShowing = true;
                // This runs 50 ms later. isAdded() skips it if the fragment has been detached by
                // then, since mActivity and getString would no longer be usable.
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        if (isAdded()) {
                            // Orientation is held at the current one while tips are on screen. It
                            // is released only when the click_tips message arrives.
                            lockOrientation();
                            TipsManager tipsManager = new TipsManager(new Handler() {
                                @Override
                                public void handleMessage(android.os.Message msg) {

                                    if (msg.what == R.id.click_tips) {
                                        unlockOrientation();
                                        mIsTipsShowing = false;
                                    }

                                    super.handleMessage(msg);
                                }
                            });
                            for (int i=0; i<titleArray.size(); i++) {
                                TipsWindow tipsWindow = new TipsWindow(mActivity);
                                tipsWindow.setTitle(titleArray.get(i));
                                tipsWindow.setDescription(messageArray.get(i));
                                tipsWindow.setMainTarget(new ViewTarget(viewIdArray.get(i), mActivity));
                                tipsWindow.setMainTargetVisible(true);
                                tipsWindow.setButtonDismiss(true);
                                // The record-type container gets a rectangular highlight; every
                                // other target gets a circle.
                                if (viewIdArray.get(i) != R.id.frameLayout_Container)
                                    tipsWindow.setDrawType(FocusRegionType.CIRCLE);
                                else
                                    tipsWindow.setDrawType(FocusRegionType.RECT);
                                tipsManager.add(tipsWindow);
                            }
                            tipsManager.play();
                        }
                    }
                },50);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int currentOrientation = newConfig.orientation;
        setLayoutContainer(currentOrientation);
    }

    /**
     * In landscape, the two frames sit side by side with weight 1 each, and frame1 gets
     * toolbar-height top padding and default margins. In portrait they stack with weight 0 and no
     * padding or margin. Any other orientation value is passed to setOrientation unchanged, with
     * weight 0.
     */
    private void setLayoutContainer(int orientation) {
        // This can be called from onConfigurationChanged before a view exists, so it returns early
        // in that case.
        if (mRootView == null)
            return;

        LinearLayout container = (LinearLayout) mRootView.findViewById(R.id.linearLayout_Container);
        LinearLayout.LayoutParams layoutParams;
        FrameLayout frame1 = (FrameLayout) mRootView.findViewById(R.id.frameLayout_Frame1);
        FrameLayout frame2 = (FrameLayout) mRootView.findViewById(R.id.frameLayout_Frame2);

        int containerOrientation = orientation;
        int frame1TBPadding = 0;
        int frameMargin = 0;
        float frameWeight = 0;
        switch (orientation){
            case Configuration.ORIENTATION_LANDSCAPE:
                containerOrientation  = LinearLayout.HORIZONTAL;
                frameWeight = 1;
                frame1TBPadding = (int) mActivity.getResources().getDimension(com.zenvetia.license.sdk.R.dimen.height_toolbar);
                frameMargin = (int) mActivity.getResources().getDimension(R.dimen.margin_default_normal);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                containerOrientation  = LinearLayout.VERTICAL;
                frameWeight = 0;
                frame1TBPadding = 0;
                frameMargin = 0;
                break;
        }

        if (container != null) {
            container.setOrientation(containerOrientation);
        }

        if (frame1 != null) {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, frameWeight);
            layoutParams.setMargins(frameMargin, frameMargin, frameMargin, frameMargin);
            frame1.setPadding(0, frame1TBPadding, 0, 0);
            frame1.setLayoutParams(layoutParams);
        }

        if (frame2 != null) {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, frameWeight);
            layoutParams.setMargins(0, 0, 0, 0);
            // frame2 reuses frame1's top padding but always has zero margins.
            frame2.setPadding(0, frame1TBPadding, 0, 0);
            frame2.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onDestroy() {

        // The bitmap is null when no image was loaded. recycle() frees its pixel memory, so it
        // must not be drawn after this.
        if (mImageBitmap != null)
            mImageBitmap.recycle();

        super.onDestroy();
    }

    private void lockOrientation() {
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    private void unlockOrientation() {
        // SCREEN_ORIENTATION_USER follows the user's rotation setting. It does not restore
        // whatever orientation was requested before the lock.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

}
