/*
 * Builds and runs the card editing screen: it turns the static CardEditorActivity.mCard into a
 * scrolling list of editable rows, writes each edit straight back into its CardFieldModel, and
 * outlines the focused field's area on the card image. Every editing view gets an ID that encodes
 * category index, entry index and data position, so watchers and touch and focus handlers find
 * their entry by decoding the ID. Any change to the entry lists therefore needs
 * loadFieldListLayouts to run again. onCreateView builds the frame, onActivityCreated loads the
 * image and rows, and onResume queues first-use tips.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardeditor;

import static com.zenvetia.bcr.worldcard.activities.CardEditorActivity.mCard;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.activities.NoteActivity;
import com.zenvetia.bcr.worldcard.activities.SelectSalesforceRecordTypeActivity;
import com.zenvetia.bcr.worldcard.exchange.Salesforce_IO;
import com.zenvetia.bcr.worldcard.interfaces.normals.sheets.TopSheet;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.AddressUtil;
import com.zenvetia.bcr.worldcard.utilities.BitmapUtil;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.camera.Camera;
import com.zenvetia.camera.CameraPref;
import com.zenvetia.fileexplorer.FEPref;
import com.zenvetia.fileexplorer.FileExplorerMainActivity;
import com.zenvetia.imageprocess.ImageProcessMain;
import com.zenvetia.imageprocess.ImageProcessPref;
import com.zenvetia.ppbasicsupport.PPLog;
import com.zenvetia.ppsalesforcesupport.SalesForceOAuthActivity;
import com.zenvetia.ppsalesforcesupport.model.descriptionItem;
import com.zenvetia.tipsmanager.TipsManager;
import com.zenvetia.tipsmanager.TipsWindow;
import com.zenvetia.tipsmanager.enumlib.FocusRegionType;
import com.zenvetia.tipsmanager.targets.ViewTarget;
import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Fragment that edits the fields of a card and shows the card image with the
 * area of the focused field.
 * Builds the editable list of card fields for CardEditorActivity.mCard. It groups repeated entries
 * under a main one and fills the picklists from the static lists in SalesForceOAuthActivity.
 */
public class CardEditorFragment extends Fragment {
    private static final String TAG = "CardEditorFragment";

    /**
     * Position passed to calcViewID, together with the value flag, for the main editing view of an
     * entry; the build passes the literal 52, giving 52 × 100 + 1 = 5201 in the low digits of the
     * ID.
     */
    private static final int FIELD_ID = 52;

    /**
     * Decimal strides of a view ID: data position × 100, entry index × 10,000 and category index ×
     * 1,000,000, plus 1 for value views. Each part must stay below the next stride, so positions
     * and entry indexes up to 99 decode cleanly. Category indexes above 2146 can overflow int.
     */
    private static final int INDEX_MULTIPLE_DATA_POSITION = 100;
    private static final int INDEX_MULTIPLE_FIELD_POSITION = 10000;
    private static final int INDEX_MULTIPLE_FIELDS_POSITION = 1000000;

    /**
     * Position for each entry's selection frame, passed as the literal 53 with the value flag.
     */
    private static final int CHECKBOX_ID = 53;

    /**
     * Share of screen height the card image takes in portrait; onCreateView and calcCardImageSize
     * use the literal 0.33F.
     */
    private static final float CARD_IMAGE_HEIGHT_RATIO = 0.33f;

    private static final int SPINNER_ID = 51;

    private static final int REMOVE_BUTTON_ID = 50;

    /**
     * Position for the subtype label and, in types 15 to 18, the dropdown view. Both are encoded
     * with the value flag, so SpinnerTextWatcher stores their text in mValue rather than in mData.
     */
    private static final int TEXTVIEW_ID = 54;

    /**
     * The request is started on mActivity, not on this fragment, so the chosen record type comes
     * back through the activity's onActivityResult.
     */
    public static final int REQUEST_CODE_GET_RECORD_TYPE = 9000;

    private static TextView mAccountNameTextView;

    private static TextView mAccountGroupTextView;

    private static boolean mDisableTips = false;

    /**
     * Pixel size of the card image view. calcCardImageSize recomputes it for the current
     * orientation, and LoadCardImageTask cuts the height to toolbar height when no front image can
     * be read in portrait.
     */
    private float CARD_IMAGE_HEIGHT;

    private float CARD_IMAGE_WIDTH;

    /**
     * Field type and entry index of the last touched editable view, recorded on ACTION_UP. The
     * next rebuild requests focus on the view with the same type and index, so the cursor comes
     * back after the list is recreated. Both reset to 0 when a view that opens a picker is
     * touched.
     */
    public int mTypeToFocus = 0;

    public int mIndexOfFieldToFocus = 0;

    /**
     * Encoded ID of the view that last gained focus, or -1. LoadCardImageTask looks this field up
     * after every image load to re-apply the outline and switch to the field's side.
     */
    public int mFocusFieldID = -1;

    private ImageView mImageViewFavorites;

    private ImageView mSelectedNameView;

    private boolean mIsTipsShowing;

    private LayoutInflater mLayoutInflater;

    /**
     * Group of the entry that was checked last. mCheckBoxListener clears every mark of the clicked
     * group only when that group is this one, or when this is still null.
     */
    private RadioGroup mSelectedRadioGroup;

    private View mRootView;

    private Activity mActivity;

    private LinearLayout mCardFieldListLayout;

    private CardFieldImage mFieldImage;

    /**
     * Which card side is shown. It is static, so every instance shares it; onCreateView resets it
     * to true, and LoadCardImageTask reads it when choosing the side to load.
     */
    public static boolean mIsFrontImage = true;

    private ScrollView mScrollViewForCardField;

    /**
     * Group that holds the first reported validation error. loadFieldListLayouts sets it and its
     * posted scroll consumes it; the save button clears it before each attempt.
     */
    private View mScrollToTargetView;

    private TopSheet mTopSheet;

    private RelativeLayout mRelativeLayoutToolBar;

    /**
     * Value text of the record type row; updateSalesforceRecordType rewrites it.
     */
    private TextView mTextGroupsValue;

    /**
     * Row with the profile picture and the turn-over button, created anew on each rebuild.
     * CheckIfDisplayTips takes tip targets from it, so a rebuild must run before image tips are
     * queued.
     */
    private LinearLayout mProfileFrame;

    View.OnClickListener mGroupsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    /**
     * Leading picklist entry that stands for no choice; picking it clears the field. onCreateView
     * swaps in the localized string before any row is built.
     */
    private static String NONE_SELECTED = "-- None --";

    /**
     * Cache of subtype choices, one list per slot, filled by getSubTypeItems. Every call passes
     * aRefresh false, so a slot once filled stays as it is for the fragment's life.
     */
    ArrayList<ArrayList<CardFieldSubTypeItem>> mItemsArray =
            new ArrayList<ArrayList<CardFieldSubTypeItem>>();

    /**
     * Pairs a subtype code with its index among the subtypes that have a label, so a row can take
     * its label from a list by that index.
     */
    private class CardFieldSubTypeItem {
        int mSpinnerID;
        int mSubTypeID;

        CardFieldSubTypeItem(int spinnerID, int subTypeID) {
            this.mSpinnerID = spinnerID;
            this.mSubTypeID = subTypeID;
        }
    }

    private int mEditMode = 0;

    /**
     * Last bitmap handed to mFieldImage; onDestroy recycles it.
     */
    private Bitmap mImageBitmap = null;

    /* Edit Text Field Select Dialog */
    private int mWhichCountry = 0;

    /**
     * Set to -1 when the country comes from the frequent list, or to the integer code of the entry
     * that opened the second list. showCountryDisplayLanguageDialog chooses its name and code
     * tables by this value, and mWhichCountry indexes into them.
     */
    private int mWhichCountryArea = 0;

    /**
     * Opens the record type picker. When the card's mReserved2 already holds a valid value, the
     * type is locked and only a toast is shown.
     */
    private View.OnClickListener mRecordTypeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            PPLog.debugLog("DanaDebug",
                      "已經上傳過的 CardEditorActivity.mCard.mReserved1 的內容是? "
                              + CardEditorActivity.mCard.mReserved1);

            // Localized label of the current type taken from category 20, or an empty string when
            // the stored value matches neither prefix.
            String recordTypeInfo = getSalesforceRecordType(
                    getActivity(), CardEditorActivity.mCard.mNormalizedFields.get(20));

            // 先判斷當前的 RecordType 是否已經確認並上傳到 Salesforce
            if (StringUtil.isValid(CardEditorActivity.mCard.mReserved2)) {
                Toast.makeText(
                        getActivity(),
                        getActivity().getResources().getString(
                                R.string.Com_Confirmed_Record_Cannot_Change_Type), Toast.LENGTH_SHORT)
                        .show();
            } else {

                Intent srt = new Intent();
                srt.setClass(getActivity(), SelectSalesforceRecordTypeActivity.class);

                // With no known type, the picker gets the second entry of the available resource
                // list, or an empty string when that list is null or has fewer than two entries.
                if (recordTypeInfo == null || recordTypeInfo.isEmpty()) {
                    final ArrayList<String> mResourceList = SalesForceOAuthActivity.getAvailableResourcesList();
                    if (mResourceList != null && mResourceList.size() >= 2) {
                        recordTypeInfo = mResourceList.get(1);
                    } else {
                        recordTypeInfo = "";
                    }
                }
                srt.putExtra("SELECTED_RECORD_GROUP", recordTypeInfo);
                mActivity.startActivityForResult(srt, REQUEST_CODE_GET_RECORD_TYPE);
            }
        }
    };

    /**
     * One group per phone or address subtype. They are shared by all entries of that subtype
     * during one rebuild and reset at the start of the next.
     */
    // 用來按的勾勾
    private RadioGroup mHomeGroup = null;

    /**
     * Rows are routed by subtype: 602 goes here, 603 to mHomeGroup, 601 to mWorkGroup, 604 to
     * mOtherGroup, 605 to mWorkFaxGroup, and addresses 301 and 303 to mAddressWorkGroup and
     * mAddressOtherGroup.
     */
    private RadioGroup mMobileGroup = null;

    private RadioGroup mWorkGroup = null;

    private RadioGroup mOtherGroup = null;

    private RadioGroup mWorkFaxGroup = null;

    private RadioGroup mAddressWorkGroup = null;

    private RadioGroup mAddressOtherGroup = null;

    private RadioGroup mLeadOtherGroup = null;

    /**
     * Section header inflated most recently; the build reuses this reference while it adds
     * headers.
     */
    private FrameLayout mStartSection = null;

    /**
     * Set once the shared header for types 15 to 18 has been added, so later categories in that
     * set add no header of their own.
     */
    private boolean mBoolLeadSectionConstructed = false;

    /**
     * Record type value from category 20. shouldShowThisField filters rows by its prefix, so
     * updateSalesforceRecordType refreshes it before each rebuild reaches the field loop.
     */
    private String mRecordType = "";

    /**
     * Keys of failed validations, kept in the order setErrorFieldIndicator receives them. A
     * rebuild tints the views for "email_address", "last_name" and "company_name", and scrolls
     * only to the key at index 0.
     */
    private ArrayList<String> mErrorIndicator = new ArrayList<String>();

    /**
     * Makes the clicked entry the only checked one in its RadioGroup and the main entry in the
     * model. Clicking an entry that is already checked leaves it checked, as with a radio button.
     */
    private View.OnClickListener mCheckBoxListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // The click comes from the selection frame. The loop climbs until it reaches a
            // RadioGroup and has no other exit, so every frame must sit inside one.
            ViewParent vp = view.getParent();

            PPLog.debugLog("Dana20190412",
                    "點中的 View Parent 是 : " + vp);

            while (!(vp instanceof RadioGroup)) {
                PPLog.debugLog("Dana20190412",
                        "現在的 vp 是" + vp + ", 有 Tag 嗎? " + ((View) vp).getTag());
                vp = vp.getParent();
                PPLog.debugLog("Dana20190412",
                        "點中的 View Parent 再上一層是 : " + vp);
            }
            RadioGroup radioGroupTmp = (RadioGroup) vp;

            // The group's tag holds the ImageView of its checked entry; the build sets it, and so
            // does the end of every click.
            ImageView ivTmp = (ImageView) radioGroupTmp.getTag();
            PPLog.debugLog("Dana20190412",
                    "找到這個 Group 目前所選的 View 是 : " + ivTmp);

            // The check mark is the selected_status ImageView inside the clicked frame; its
            // current state decides which branch below runs.
            ImageView ivClicked = (ImageView) view.findViewById(R.id.selected_status);
            boolean boolIsSelectedOriginal = ivClicked.isSelected();
            PPLog.debugLog("Dana20190412",
                    "這個項目原本的狀態是 : " + (boolIsSelectedOriginal ? "已經選取" : "未選取"));

            // 判斷 SelectedRadioGroup 的內容是誰?
            // 若是和這次點中的是同一個 Group, 那就將這個 Group 中的所有 ImageView 都視為沒有被選中
            // 如果是不同的 Group, 則不再處理 Tag 上記注的 ImageView
            // 最後把現在點中的這個設為 "已選"
            if (mSelectedRadioGroup == null || mSelectedRadioGroup == radioGroupTmp) {
                PPLog.debugLog("Dana20190412",
                        "在這個袋子中, 有幾個 Element? " + radioGroupTmp.getChildCount());

                // 我先假設這一個 RadioGroup 的所有項目, 連已經被勾選住的都要取消它, 待會會再把它弄回來
                try {
                    // 傳進去的這一個 View 的所有 Children 都要被 check 為 false
                    JustUncheckSiblingsOrAll((RadioGroup) vp, false);
                } catch (Exception e) {
                    PPLog.releaseLog("Dana20190412", "失敗", e);
                }
            } else {
                // For a different group the tagged view is ignored; the final call below still
                // clears the siblings of the clicked entry.
                ivTmp = null;
            }

            // 目前所選的 "不是" 當前這一個
            if (ivTmp != null && ivClicked != ivTmp) {
                // 把 ivTmp 勾選住的拿掉
                try {
                    // The false flag clears every mark in the group, ivTmp included; the clicked
                    // entry is checked again further down.
                    JustUncheckSiblingsOrAll(ivTmp, false);
                    PPLog.debugLog("Dana20190412",
                            "當前所選的項目是被取消的嗎? " + ivTmp.isSelected());
                } catch (Exception e) {
                    PPLog.releaseLog("DanaDebug", "失敗", e);
                }
            }

            // 點中的原本是未選取
            if (!boolIsSelectedOriginal) {
                // Only this branch marks the card as edited, since checking an already checked
                // entry leaves mIsMain as it was.
                ivClicked.setSelected(true);

                // 編輯內容曾經有被改過
                ((CardEditorActivity) getActivity()).mIsContentsEdited = true;

                try {
                    // 是把傳進來的這個 View 和所有的 RadioButton Layer 都要被 check 為 true
                    JustUncheckSiblingsOrAll(ivClicked, true);
                    PPLog.debugLog("Dana20190412",
                            "新選的項目是被取消的嗎? " + ivClicked.isSelected());
                } catch (Exception e) {
                    PPLog.releaseLog("Dana20190412", "失敗", e);
                }
            } else {
                // Already checked: the call is repeated so the other entries stay cleared and this
                // one stays main.
                ivClicked.setSelected(true);
                try {
                    // 是把傳進來的這個 View 和所有的 RadioButton Layer 都要被 check 為 true
                    JustUncheckSiblingsOrAll(ivClicked, true);
                    PPLog.debugLog("Dana20190412",
                            "新選的項目是被取消的嗎? " + ivClicked.isSelected());
                } catch (Exception e) {
                    PPLog.releaseLog("Dana20190412", "失敗", e);
                }
            }

            // Storing the group and its checked view lets the next click in this group clear its
            // marks first.
            mSelectedRadioGroup = radioGroupTmp;
            boolean boolIsSelectedDone = ivClicked.isSelected();
            PPLog.debugLog("Dana20190412",
                    "iv 這個項目現在的狀態是 : " + (boolIsSelectedDone ? "已經選取" : "未選取"));
            mSelectedRadioGroup.setTag(ivClicked);
            mSelectedRadioGroup.invalidate();
        }
    };

    /**
     * When a view gains focus, outlines the area its field was read from on the card image,
     * switching to that field's side first when needed.
     */
    private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                return;
            }

            // Null when the ID matches no position findFieldRect checks; for example dropdown
            // views encoded at position 54 find nothing, and focus then changes neither
            // mFocusFieldID nor the image.
            CardFieldModel field = findFieldRect(view.getId());
            if (field == null) {
                return;
            }

            mFocusFieldID = view.getId();

            Rect rect = field.mRect;
            // Type 100 entries keep separate areas for data positions 4 and 6; every other
            // position uses mRect.
            if (field.mType == 100) {
                int dataPosition = getDataPosition(view.getId());
                if (dataPosition == 4) {
                    rect = field.mDepartmentRect;
                } else if (dataPosition == 6) {
                    rect = field.mJobTitleRect;
                }
            }

            // source 1 is the front side, 2 the back side
            boolean changeToFront = false;
            if (field.mSource == 1) {
                changeToFront = !mIsFrontImage;
                mIsFrontImage = true;
            } else if (field.mSource == 2) {
                changeToFront = mIsFrontImage;
                mIsFrontImage = false;
            }

            // Reloading runs in the background; its onPostExecute re-applies the outline for
            // mFocusFieldID on the new side.
            if (changeToFront) {
                refreshCardImage();
            }

            // showClipCorner waits until the image view has a height before it moves to the rect.
            if (rect != null) {
                showClipCorner(true, mIsFrontImage, rect);
            } else {
                if (mFieldImage != null) {
                    mFieldImage.resetImageAndCleanHighLine();
                }
            }
        }
    };

    /**
     * Turns taps on some views into dialogs instead of typing. Returning true on ACTION_DOWN keeps
     * the EditText from handling the press itself, and ACTION_UP then opens the dialog and also
     * returns true.
     */
    private View.OnTouchListener mEditTextTouchListener = new View.OnTouchListener() {
        int mYear, mMonth, mDayOfMonth;
        Calendar mCalendar;

        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            // The entry is resolved from the view ID, so the IDs must match the current entry
            // lists.
            final CardFieldModel field = CardEditorActivity.mCard.mNormalizedFields.get(
                    getFieldsPosition(v.getId())).get(getFieldPosition(v.getId()));
            final int dataPosition = getDataPosition(v.getId());
            // UI languages 2 and 3 turn phonetic views into dialogs.
            int uiLang = VersionManager.getUILanguage(mActivity);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    switch (field.mType) {
                        case 100:
                            // Types 100, 3 and 1 consume the press only at the positions whose
                            // ACTION_UP opens a dialog; for any other position false lets the
                            // EditText take focus and typing as usual.
                            return (uiLang == 3 || uiLang == 2) && dataPosition == 2;
                        case 3:
                            return dataPosition == 4;
                        case 1:
                            return (uiLang == 3 || uiLang == 2)
                                    && (dataPosition == 5 || dataPosition == 7);
                        case 10:
                        case 104:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                            return true;
                        default:
                            break;
                    }
                    // other field types go on to the ACTION_UP handling
                case MotionEvent.ACTION_UP:
                    // Views that open a picker hide the keyboard and clear the focus target. Type
                    // 1 clears it only at position 4 and otherwise leaves it as it was. Every
                    // other type records its type and entry index, so the next rebuild focuses
                    // this view again.
                    switch (field.mType) {
                        case 1:
                            if (dataPosition == 4) {
                                hideKeyboard(v);
                                mTypeToFocus = 0;
                                mIndexOfFieldToFocus = 0;
                            }
                            break;
                        case 10:
                        case 104:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                            hideKeyboard(v);
                            mTypeToFocus = 0;
                            mIndexOfFieldToFocus = 0;
                            break;
                        default:
                            mTypeToFocus = field.mType;
                            mIndexOfFieldToFocus = getFieldPosition(v.getId());
                            break;
                    }

                    switch (field.mType) {
                        case 3:
                            if (dataPosition == 4) {
                                // Position 4 of type 3 is the country view. The first list shows
                                // the frequent countries for the region code in mData[5], named in
                                // the device's default address language.
                                final int countryLanguage = AddressUtil.getLocalDefaultLanguage(
                                        mActivity);
                                final String[] translations =
                                        AddressUtil.getFrequentlyCountryNameTable(mActivity,
                                                field.mData[5],
                                                countryLanguage);
                                AlertDialog.Builder dialog =
                                        new AlertDialog.Builder(mActivity, R.style.WCSF_DialogStyle)
                                                .setCancelable(true)
                                                .setTitle(R.string.Tip_SelectCountry)
                                                .setItems(translations,
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                // Reset to -1 first, so a pick from this list uses
                                                                // the frequent tables later unless the integer
                                                                // branch replaces it.
                                                                mWhichCountryArea = -1;
                                                                mWhichCountry = which;
                                                                dialog.dismiss();

                                                                int countryLanguage =
                                                                        AddressUtil.getLocalDefaultLanguage(
                                                                                mActivity);
                                                                String[] countryCodeTable =
                                                                        AddressUtil.getFrequentlyDisplayCountryCodeTable(
                                                                                mActivity,
                                                                                field.mData[5],
                                                                                countryLanguage);
                                                                String code =
                                                                        countryCodeTable[mWhichCountry];
                                                                // An integer code marks an entry that opens a second
                                                                // list. The code goes into mWhichCountryArea, and
                                                                // the pick in that list overwrites mWhichCountry
                                                                // before the language dialog opens.
                                                                if (StringUtil.isInteger(code)) {
                                                                    mWhichCountryArea = Integer.valueOf(code);
                                                                    String[] displayCountries =
                                                                            AddressUtil.getSecondDisplayCountryNameTable(
                                                                                    mActivity,
                                                                                    countryLanguage);
                                                                    new AlertDialog.Builder(
                                                                            mActivity,
                                                                            R.style.WCSF_DialogStyle)
                                                                            .setCancelable(true)
                                                                            .setTitle(
                                                                                    R.string.Tip_SelectCountry)
                                                                            .setItems(
                                                                                    displayCountries,
                                                                                    new DialogInterface.OnClickListener() {
                                                                                        @Override
                                                                                        public void onClick(
                                                                                                DialogInterface dialog,
                                                                                                int which) {
                                                                                            mWhichCountry =
                                                                                                    which;
                                                                                            showCountryDisplayLanguageDialog(
                                                                                                    v);
                                                                                        }
                                                                                    }).show();
                                                                } else {
                                                                    showCountryDisplayLanguageDialog(v);
                                                                }
                                                            }
                                                        });
                                dialog.show();
                                // Consumed so the EditText does not act on the release as well.
                                return true;
                            }
                            break;
                        case 100:
                            // Company phonetic: under language 2 the candidates come from the
                            // company name after getTrimCompany. Under language 3 the free-text
                            // dialog opens with the stored phonetic, or with one generated from
                            // the company name when none is stored.
                            if (dataPosition == 2) {
                                switch (uiLang) {
                                    case 2:
                                        showPhoneticNameDialogJapan(v, field.mData[dataPosition],
                                                CardModelManager.getTrimCompany(
                                                        StringUtil.filterNull(field.mData[1])));
                                        break;
                                    case 3:
                                        if (StringUtil.isValid(field.mData[dataPosition])) {
                                            showPhoneticNameDialogCustom(v, field.mData[dataPosition]);
                                        } else {
                                            showPhoneticNameDialogCustom(v,
                                                    StringUtil.filterNull(
                                                            CardModelManager.getPhonetic(mActivity,
                                                                    StringUtil.filterNull(
                                                                            field.mData[1]))));
                                        }
                                        break;
                                }
                                return true;
                            }
                            break;
                        case 1:
                            if (dataPosition == 4) {
                                PPLog.debugLog("DanaDebug",
                                        "向上的按鈕, 跑到稱謂的欄位, 要做甚麼事?");
                            }
                            // Positions 5 and 7 hold the phonetics of data 1 and data 3. They
                            // follow the same language split as the company phonetic.
                            if (dataPosition == 5 || dataPosition == 7) {

                                switch (uiLang) {
                                    case 2:
                                        switch (dataPosition) {
                                            case 5:
                                                showPhoneticNameDialogJapan(v, field.mData[dataPosition],
                                                        StringUtil.filterNull(field.mData[1]));
                                                break;
                                            case 7:
                                                showPhoneticNameDialogJapan(v, field.mData[dataPosition],
                                                        StringUtil.filterNull(field.mData[3]));
                                                break;
                                        }
                                        break;
                                    case 3:
                                        if (StringUtil.isValid(field.mData[dataPosition])) {
                                            showPhoneticNameDialogCustom(v, field.mData[dataPosition]);
                                        } else {
                                            switch (dataPosition) {
                                                case 5:
                                                    showPhoneticNameDialogCustom(v,
                                                            StringUtil.filterNull(
                                                                    CardModelManager.getPhonetic(
                                                                            mActivity,
                                                                            StringUtil
                                                                                    .filterNull(
                                                                                            field.mData[1]))));
                                                    break;
                                                case 7:
                                                    showPhoneticNameDialogCustom(v,
                                                            StringUtil.filterNull(
                                                                    CardModelManager.getPhonetic(
                                                                            mActivity,
                                                                            StringUtil
                                                                                    .filterNull(
                                                                                            field.mData[3]))));
                                                    break;
                                            }
                                        }
                                        break;
                                }
                                return true;
                            }
                            break;
                        case 10:
                        case 104:

                            mCalendar = Calendar.getInstance();
                            mCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                            // Year, month and day come from mValue. A ParseException falls back to
                            // today's date in UTC, with the month made 1-based to match the parsed
                            // form.
                            try {
                                mYear = Integer.valueOf(DateTimeUtil.parseSpecificPattern(
                                        field.mValue, "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy"));
                                mMonth = Integer.valueOf(DateTimeUtil.parseSpecificPattern(
                                        field.mValue, "yyyy-MM-dd'T'HH:mm:ss'Z'", "MM"));
                                mDayOfMonth = Integer.valueOf(DateTimeUtil.parseSpecificPattern(
                                        field.mValue, "yyyy-MM-dd'T'HH:mm:ss'Z'", "dd"));
                            } catch (ParseException e) {
                                e.printStackTrace();
                                mYear = mCalendar.get(Calendar.YEAR);
                                mMonth = mCalendar.get(Calendar.MONTH) + 1;
                                mDayOfMonth = mCalendar.get(Calendar.DAY_OF_MONTH);
                            }

                            final DatePicker datePicker = new DatePicker(mActivity);
                            // init takes a 0-based month, so a stored month of 3 opens the picker
                            // at index 2.
                            datePicker.init(mYear, mMonth - 1, mDayOfMonth, null);
                            // Only the spinner picker is shown; the calendar view is turned off on
                            // API levels that support the call.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                datePicker.setCalendarViewShown(false);
                            }
                            AlertDialog.Builder builder =
                                    new AlertDialog.Builder(mActivity, R.style.WCSF_DialogStyle)
                                            .setCancelable(false)
                                            .setPositiveButton(com.zenvetia.ppsalesforcesupport.R.string.Com_Button_OK,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog,
                                                                            int which) {
                                                            // The shown text is set before mValue on purpose. A
                                                            // CustomTextWatcher on this view copies the
                                                            // month-day text into mValue, and the assignment
                                                            // that follows overwrites it with the full stored
                                                            // form.
                                                            mCalendar.set(Calendar.YEAR,
                                                                    datePicker.getYear());
                                                            mCalendar.set(Calendar.MONTH,
                                                                    datePicker.getMonth());
                                                            mCalendar.set(Calendar.DAY_OF_MONTH,
                                                                    datePicker.getDayOfMonth());
                                                            ((ClearableEditText) v).setText(
                                                                    DateTimeUtil.convertDateToString(
                                                                            mCalendar.getTime(),
                                                                            "MM-dd"));
                                                            field.mValue =
                                                                    DateTimeUtil.convertDateToString(
                                                                            mCalendar.getTime(),
                                                                            "yyyy-MM-dd'T00:00:00Z'");
                                                            mYear = datePicker.getYear();
                                                            mMonth = datePicker.getMonth() + 1;
                                                            mDayOfMonth =
                                                                    datePicker.getDayOfMonth();
                                                            ((CardEditorActivity) mActivity).mIsContentsEdited =
                                                                    true;
                                                        }
                                                    }).setNegativeButton(R.string.Com_Button_Cancel,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int whichButton) {
                                                }
                                            });
                            builder.setView(datePicker).show();
                            return true;
                    }
                    return false;
            }
            return false;
        }
    };

    public static synchronized CardEditorFragment newInstance() {
        return new CardEditorFragment();
    }

    public void setEditMode(int mode) {
        mEditMode = mode;
    }

    /**
     * Maps the first entry's value to a localized label by checking whether the lowercased value
     * is a prefix of "contacts", then of "leads". For example, "Lead" gives the Leads label and
     * "Contact" the Contacts label, while "Leads X" matches neither and gives an empty string. A
     * null or empty list also gives an empty string.
     */
    public static String getSalesforceRecordType(Context context, ArrayList<CardFieldModel> cardFields) {
        String strRecordType = "";
        if ((cardFields != null) && (cardFields.size() > 0)){
            if ("Contacts".toLowerCase().startsWith(cardFields.get(0).mValue.toLowerCase()))
                strRecordType =  context.getString(R.string.Com_Salesforce_Contacts);
            else if ("Leads".toLowerCase().startsWith(cardFields.get(0).mValue.toLowerCase()))
                strRecordType =  context.getString(R.string.Com_Salesforce_Leads);
        }
        return strRecordType;
    }

    /**
     * Decides by the record type prefix, ignoring case, whether a row is shown for a field type
     * and subtype. Subtype -1 passes for every type that is not hidden outright, which is how
     * loadFieldListLayouts checks a whole category. Example: type 6 with subtype 603 is shown for
     * "Contact…" and hidden for "Lead…". A record type with neither prefix, including an empty
     * one, shows everything except types 104, 11 and 19.
     */
    public static boolean shouldShowThisField(String record_type, int mainType, int subType) {
        //  These 3 main types are never displayed
        if ((mainType == 104)
                || (mainType == 11)
                || (mainType == 19))
            return false;

        // The "contact" prefix also matches "Contacts"; type 6 keeps subtypes 601 to 605 here.
        if (record_type.toLowerCase().startsWith("Contact".toLowerCase())) {
            if ((mainType == 17)
                    || (mainType == 18)
                    || (mainType == 15)
                    || (mainType == 16)
                    || (mainType == 8))
                return false;
            else if (mainType == 6) {
                // Only these subtypes, or -1, are shown for type 6 under a contact type.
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
            // Lead types keep fewer subtypes: 601, 602 and 605 for type 6, 701 for type 7, 301 for
            // type 3 and 802 for type 8.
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
        // Handlers cast this to CardEditorActivity throughout, so only that activity can host the
        // fragment.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mLayoutInflater = inflater;
        // Reset because the static side flag may still hold the value an earlier editor left.
        mIsFrontImage = true;

        mRootView = inflater.inflate(R.layout.fragment_cardeditor, container, false);
        mFieldImage = (CardFieldImage) mRootView.findViewById(R.id.card_editor_image);
        mFieldImage.setCenterImage(true, false);
        // Initial portrait sizing: full width and a third of the height. A 1080 × 1920 screen
        // gives 1080 × 633 once cast to int.
        CARD_IMAGE_WIDTH = mActivity.getResources().getDisplayMetrics().widthPixels;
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
                // Old error keys are cleared so only failures of this attempt are marked, and any
                // pending scroll target is dropped.
                mErrorIndicator.clear();
                mScrollToTargetView = null;
                {
                    // Without a network, saving stops here: OK returns to the editor, and Cancel
                    // leaves through finishAsking.
                    if(!NetworkUtil.isConnected(getActivity())) {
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

        // Index positions in these arrays match the switch below: 0 note, 1 change card image, 2
        // delete.
        int[] resIDs = {R.drawable.selector_sheet_item_note, R.drawable.selector_sheet_item_change_cardimage,
                        R.drawable.selector_sheet_item_delete};
        int[] titleIDs = {R.string.Com_FieldType_Note, R.string.Data_ChangeCardImage, R.string.Data_Delete};
        mTopSheet = new TopSheet(mActivity, mLayoutInflater, resIDs, titleIDs, 3,
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        switch (position) {
                            case 0:
                                String note = "";
                                // The note is the value of the first entry in category 11, or
                                // empty. NoteActivity reports back to the activity under
                                // REQUEST_CODE_NOTE.
                                if (mCard.mNormalizedFields.get(11).size() > 0)
                                    note = mCard.mNormalizedFields.get(11).get(0).mValue;
                                Intent intent = new Intent(mActivity, NoteActivity.class);
                                intent.putExtra("edit_mode", 1);
                                intent.putExtra("note_content", note);
                                mActivity.startActivityForResult(intent, NoteActivity.REQUEST_CODE_NOTE);
                                break;

                            case 1:
                                // Changing needs at least one side on disk; the dialog targets the
                                // side shown now.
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
                                    DBManager.mSync.deleteSyncContact(mCard.mID);

                                    ImageManager.deleteCardAllImage(mCard.mID);

                                    String[] strDeletedCardID = {mCard.mID};
                                    Intent broadcast_intent = new Intent();
                                    broadcast_intent.setAction("com.zenvetia.update");
                                    broadcast_intent.putExtra("card_deleted", strDeletedCardID);
                                    PPLog.debugLog("20190409","廣播刪除的空白名片 ID 是 " + mCard.mID);
                                    mActivity.sendBroadcast(broadcast_intent);
                                    PPLog.debugLog("20190409","廣播刪除的空白名片已經完成");

                                    // The result tells the caller to return to the main screen
                                    // after the deletion.
                                    Intent intent_return = new Intent();
                                    intent_return.putExtra("return_to_main", true);
                                    mActivity.setResult(Activity.RESULT_OK, intent_return);
                                    mActivity.finish();
                                } else {
                                    // A card with content is deleted only after confirmation. The
                                    // same database, image and broadcast steps then run, with the
                                    // result set before the broadcast.
                                    new android.app.AlertDialog.Builder(mActivity, R.style.WCSF_DialogStyle)
                                            .setCancelable(false)
                                            .setMessage(R.string.Tip_AskDeleteCardOrNot)
                                            .setPositiveButton(R.string.Data_Delete, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    DBManager.mCard.deleteCompletedCard(mCard.mID);
                                                    DBManager.mSync.deleteSyncContact(mCard.mID);

                                                    ImageManager.deleteCardAllImage(mCard.mID);

                                                    final Intent intent = new Intent();
                                                    intent.putExtra("return_to_main", true);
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
                                                // Cancelling still checks the database: if the card
                                                // is already gone, its images are removed and a
                                                // toast says so; otherwise nothing changes.
                                                public void onClick(DialogInterface dialog, int which) {
                                                    PPLog.debugLog("20190409", "雖然想要取消, 但是已經在其他的同步任務中刪除了");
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
                        // The sheet closes after any item, including when a dialog or activity was
                        // started.
                        if ((mTopSheet != null) && mTopSheet.isShowing())
                            mTopSheet.dismiss();
                    }
                });

        mRelativeLayoutToolBar = (RelativeLayout) mRootView.findViewById(R.id.relativeLayout_ToolBar);
        // The toolbar starts transparent over the image; LoadCardImageTask picks the final color
        // once it knows which images exist.
        mRelativeLayoutToolBar.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
        FrameLayout otherOptionButton = (FrameLayout) mRootView.findViewById(R.id.frameLayout_OtherButton);
        otherOptionButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                mTopSheet.show(mRelativeLayoutToolBar, 0);
            }
        });

        // Set here so picklists built in onActivityCreated use the localized text.
        NONE_SELECTED = getActivity().getString(R.string.Com_Non_Item_Selected);

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a loaded card, neither the image nor the rows are built.
        if (mCard == null)
            return;

        // Decided before the rows are built, because the build skips focus requests while tips
        // show. willTipsShow returns false, so those requests run.
        mIsTipsShowing = willTipsShow();
        // Layout first so the frames match the orientation, then the image sized by
        // calcCardImageSize, then the rows.
        setLayoutContainer(mActivity.getResources().getConfiguration().orientation);
        refreshCardImage();

        loadFieldListLayouts();
    }

    @Override
    public void onResume() {
        super.onResume();
        CheckIfDisplayTips();
    }

    /**
     * Queues first-use tips and plays them shortly afterwards. Of the three image tips, at most
     * one is queued per call, chosen by which card sides exist. Each preference is cleared as its
     * tip is queued, so every tip appears once, even though this runs from onResume and again
     * after each profile refresh.
     */
    private void CheckIfDisplayTips() {
        final ArrayList<String> titleArray = new ArrayList<>();
        final ArrayList<String> messageArray = new ArrayList<>();
        final ArrayList<Integer> viewIdArray = new ArrayList<>();

        // Image tips need a card ID to check which image files exist.
        if ((mCard != null) && (mCard.mID != null)) {
            String cardID = mCard.mID;
            if ((AppPreferenceManager.getInstance().getIsFirstOpenCardEditorWithAddFrontImage(mActivity))
                    && (!FileUtil.isFileExists(ImageManager.getCardImagePath(cardID, true)))) {
                titleArray.add(getString(R.string.Tip_title_cardeditor_add_frontimage));
                messageArray.add(getString(R.string.Tip_content_cardeditor_add_frontimage));
                // The target is the turn-over button in mProfileFrame, which loadFieldListLayouts
                // creates.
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
            // The record type and save tips are added after any image tip and play in that order.
            titleArray.add(getString(R.string.Tip_title_cardeditor_record_type));
            messageArray.add(getString(R.string.Tip_content_cardeditor_record_type));
            viewIdArray.add(R.id.frameLayout_Container);

            titleArray.add(getString(R.string.Tip_title_cardeditor_save_and_upload));
            messageArray.add(getString(R.string.Tip_content_cardeditor_save_and_upload));
            viewIdArray.add(R.id.frameLayout_SaveButton);

            AppPreferenceManager.getInstance().setIsFirstOpenCardEditor(mActivity,false);
        }

        mIsTipsShowing = false;
        if (mDisableTips) {
            titleArray.clear();
            messageArray.clear();
            viewIdArray.clear();
        } else {
            // check if there is a first view for its first use, it'll show its tips firstly
            if (titleArray.size() > 0) {
                // Set before the delayed start so that a rebuild in the meantime does not request
                // focus.
                mIsTipsShowing = true;
                // Posted 50 ms later and guarded by isAdded, since the fragment may be detached by
                // then.
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        if (isAdded()) {
                            // Orientation is locked while tips play so their targets stay in
                            // place; the handler unlocks it when it receives R.id.click_tips.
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
                                // Buttons get a round outline, the container a rectangle.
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

        // Only the frame layout is redone here; the card image keeps its size until
        // refreshCardImage runs again.
        int currentOrientation = newConfig.orientation;
        setLayoutContainer(currentOrientation);
    }

    /**
     * Landscape places the two frames side by side with weight 1 each, pads their tops by the
     * toolbar height and gives frame1 a default margin. Portrait stacks them with no weight,
     * padding or margin.
     */
    private void setLayoutContainer(int orientation) {
        // Returns early when called before onCreateView has built the view.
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
            frame2.setPadding(0, frame1TBPadding, 0, 0);
            frame2.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onDestroy() {

        // Only the last loaded bitmap is held here.
        if (mImageBitmap != null)
            mImageBitmap.recycle();

        super.onDestroy();
    }

    /**
     * The sensor variants keep the current orientation family while still allowing its reversed
     * form.
     */
    private void lockOrientation() {
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    private void unlockOrientation() {
        // Hands orientation back to the user's setting once the tips are done.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    /**
     * Offers camera or file picker for the "Front" or "Back" image. The type string also becomes
     * the file name suffix and decides which side the camera treats as the back.
     */
    private void showSelectCardImageDialog(final String aImageType) {
        new AlertDialog.Builder(mActivity, R.style.WCSF_DialogStyle)
                .setItems(new CharSequence[] {
                                getString(R.string.Data_TakePhoto),
                                getString(R.string.Data_ChoosePhoto)},
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Bundle _Bundle;
                                Intent _Intent;
                                CameraPref _CameraPref;
                                FEPref _FileExplorerPref;
                                switch (which) {
                                    case 0:
                                        boolean bIsBack = aImageType.equals("Back");
                                        ArrayList language_id_list = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(mActivity);
                                        // The camera writes the card ID followed by Front or Back
                                        // and .jpg into IMAGES_PATH, and the activity handles
                                        // request 2003.
                                        _CameraPref = new CameraPref(FileManager.IMAGES_PATH,
                                                new String[]{CardEditorActivity.mCard.mID + aImageType + ".jpg"},
                                                CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(language_id_list),
                                                language_id_list,
                                                (byte) 0,
                                                CardModelManager.getResIDFromKernelID((byte) 0),
                                                3,
                                                bIsBack
                                        );

                                        _Bundle = new Bundle();
                                        _Bundle.putSerializable("CAMERA_PREF", _CameraPref);
                                        _Intent = new Intent();
                                        _Intent.putExtras(_Bundle);
                                        _Intent.setClass(mActivity, Camera.class);

                                        mActivity.startActivityForResult(_Intent, 2003);
                                        break;
                                    case 1:
                                        if (aImageType.equals("Front")) {
                                            // Card sides and the profile picker share request code
                                            // 2000, so this static value tells the activity which
                                            // image the chosen file is for: 1 front, 2 back, and 0
                                            // when set by refreshProfileFrame.
                                            CardEditorActivity.mFileExplorerResultType = 1;
                                        } else {
                                            CardEditorActivity.mFileExplorerResultType = 2;
                                        }
                                        _FileExplorerPref = new FEPref(
                                                1,
                                                0,
                                                999,
                                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath(),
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
                                                false,
                                                2000,
                                                false,
                                                true
                                        );

                                        _Bundle = new Bundle();
                                        _Bundle.putSerializable("FILE_EXPLORER_PREF", _FileExplorerPref);
                                        _Intent = new Intent();
                                        _Intent.putExtras(_Bundle);
                                        _Intent.setClass(mActivity, FileExplorerMainActivity.class);

                                        mActivity.startActivityForResult(_Intent, 2000);
                                        break;
                                }
                            }
                        })
                .show();
    }

    /*
     * Calculate StatusBar height
     */
    public int getStatusBarHeight() {
        int result = 0;
        // Looks the platform dimen up by name; returns 0 when no such resource exists.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Portrait uses the whole width and a third of the height. Landscape uses half the width less
     * two margins, and the height less toolbar, status bar and two margins. Example: 1920 × 1080
     * with margin 16, toolbar 112 and status bar 48 gives 928 × 888. Other orientation values
     * leave the sizes unchanged.
     */
    private void calcCardImageSize(int orientation){
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT: {
                CARD_IMAGE_WIDTH = mActivity.getResources().getDisplayMetrics().widthPixels;
                CARD_IMAGE_HEIGHT = mActivity.getResources().getDisplayMetrics().heightPixels * 0.33F;
                break;
            }

            case Configuration.ORIENTATION_LANDSCAPE: {
                int margin = (int) mActivity.getResources().getDimension(R.dimen.margin_default_normal);
                CARD_IMAGE_WIDTH = mActivity.getResources().getDisplayMetrics().widthPixels/2 - 2*margin;
                CARD_IMAGE_HEIGHT = mActivity.getResources().getDisplayMetrics().heightPixels
                        - mActivity.getResources().getDimension(com.zenvetia.license.sdk.R.dimen.height_toolbar)
                        - getStatusBarHeight()
                        - 2*margin;
                break;
            }
        }
    }

    /**
     * Reads the same preference and file conditions as CheckIfDisplayTips but returns false in
     * every case, so the first build never holds back its focus requests.
     */
    private boolean willTipsShow(){
        if (mActivity != null && (((CardEditorActivity) mActivity).mCard != null)) {
            // The checks are still evaluated, but their result does not change the returned value
            boolean bTipsPending = AppPreferenceManager.getInstance().getIsFirstOpenCardEditorWithAddFrontImage(mActivity)
                    && !FileUtil.isFileExists(ImageManager.getCardImagePath(((CardEditorActivity) mActivity).mCard.mID, true));

            if (!bTipsPending) {
                bTipsPending = AppPreferenceManager.getInstance().getIsFirstOpenCardEditorWithAddRearImage(mActivity)
                        && FileUtil.isFileExists(ImageManager.getCardImagePath(((CardEditorActivity) mActivity).mCard.mID, true))
                        && !FileUtil.isFileExists(ImageManager.getCardImagePath(((CardEditorActivity) mActivity).mCard.mID, false));
            }

            if (!bTipsPending) {
                bTipsPending = AppPreferenceManager.getInstance().getIsFirstOpenCardEditorWithTurnOverButton(mActivity)
                        && FileUtil.isFileExists(ImageManager.getCardImagePath(((CardEditorActivity) mActivity).mCard.mID, true))
                        && FileUtil.isFileExists(ImageManager.getCardImagePath(((CardEditorActivity) mActivity).mCard.mID, false));
            }

            AppPreferenceManager.getInstance().getIsFirstOpenCardEditor(mActivity);
        }
        return false;
    }

    private void showClipCorner(boolean isShow, final boolean isFrontImage, final Rect aFiledRect) {
        if (isShow) {
            if (aFiledRect != null) {
                // The listener stays registered until mFieldImage reports a nonzero height, then
                // removes itself. A call made before layout still takes effect once the view is
                // measured.
                mFieldImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        // Get the effective Height and Width of View mFieldImage
                        if (mFieldImage.getHeight() > 0) {
                            // removeOnGlobalLayoutListener exists from API 16 on; older versions
                            // use the earlier name.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                mFieldImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                mFieldImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }

                            // Passes the side and whether the screen is in portrait, so the
                            // outline is placed for the current layout.
                            mFieldImage.moveToLocation(isFrontImage, aFiledRect, (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT));
                        }
                    }
                });
                mFieldImage.setVisibility(View.VISIBLE);
            } else {
                mFieldImage.resetImageAndCleanHighLine();
            }
        } else {
            // With isShow false the whole image view is hidden, not only the outline.
            mFieldImage.setVisibility(View.GONE);
        }
    }

    /***
     *
     * @param aSourceChild
     * @param isClearAllCheckBox 這個參數只有在 第 1 個參數 aSourceChild = CheckBox 時 才有作用, 否則會拋 Exception
     * @throws Exception
     */
    private void JustUncheckSiblingsOrAll(View aSourceChild, boolean isClearAllCheckBox) throws Exception {
        ViewParent lViewParent = null;
        ImageView aSelectedNameView = null;

        // From an ImageView the walk climbs to the enclosing RadioGroup. Any view that is neither
        // an ImageView nor a RadioGroup leaves lViewParent null, and the call does nothing.
        if (aSourceChild instanceof ImageView) {
            aSelectedNameView = (ImageView) aSourceChild;
            lViewParent = aSelectedNameView.getParent(); // Get the father RadioGroup
            while (!(lViewParent instanceof RadioGroup)) {
                lViewParent = ((View) lViewParent).getParent(); // Get the parent's parent, and check if it is a RadioGroup
            }
        } else if (aSourceChild instanceof RadioGroup) {
            lViewParent = (RadioGroup) aSourceChild;
            if ( isClearAllCheckBox ) // 如果第1個參數就是 RadioGroup, 那顯然就不是要清除所有 ImageCheckBox !?
                throw new Exception("第一個參數是 RadioGroup, 第二個參數就只能是 false");
        }

        PPLog.debugLog("Tester20190412", "lViewParent 是一個 RadioGroup 嗎? " + lViewParent);
        if (lViewParent != null && (lViewParent instanceof RadioGroup)) {
            //Remove the all RadioButton's check status to keep these RadioButtons mutual not.
            if (lViewParent instanceof RadioGroup) {
                RadioGroup lRadioGroup = (RadioGroup) lViewParent;

                int lRadioGroupChildCount = lRadioGroup.getChildCount();
                PPLog.debugLog("Tester20190412", "在這個 Group 中Children總共有 " + lRadioGroupChildCount);

                // A group with one row is left alone; that row was made main during the build.
                if (lRadioGroupChildCount <= 1)
                    return;

                for (int i = 0; i < lRadioGroupChildCount; i++) {
                    View temp = lRadioGroup.getChildAt(i);
                    PPLog.debugLog("Tester20190412", "i=" + i + "這個child 是 ? " + temp + ", 有 Tag 嗎? " + temp.getTag());

                    ImageView aImageView = temp.findViewById(R.id.selected_status);
                    PPLog.debugLog("Tester20190412", "在 child 下面找到 CheckBox 了嗎? " + aImageView);
                    PPLog.debugLog("Tester20190412", "只要清除 Siblings 嗎? " + isClearAllCheckBox);
                    PPLog.debugLog("Tester20190412", "只要清除 aSelectedNameView = " + aSelectedNameView);
                    // With the flag false every entry is cleared; with it true all entries but the
                    // source are cleared and the source is checked below. Each change is written
                    // into the CardFieldModel held in the row's tag and pushed into mCard.
                    if ( aImageView != null && ( aImageView != aSelectedNameView || !isClearAllCheckBox) ){
                        aImageView.setSelected(false);
                        aImageView.setImageDrawable(getActivity().getDrawable(com.zenvetia.fileexplorer.R.drawable.ic_checkbox_unchecked_n));
                        aImageView.invalidate();
                        // Uncheck Message also while ImageCheckBox is Unchecked, thus we have to update the CardFieldModel.mIsMain also with False
                        CardFieldModel aMessageCardFieldModel = (CardFieldModel) temp.getTag();
                        // The row's tag must hold a CardFieldModel; the build sets it on every row
                        // it adds to a group.
                        aMessageCardFieldModel.mIsMain = false;
                        FoundEntryInCardModelAndUpdate(aMessageCardFieldModel);
                        temp.setTag(aMessageCardFieldModel);
                    } else if ( aImageView != null && isClearAllCheckBox ){
                        // 在 mFields 裡面尋找 aSelectedNameView 這一列的資料並更新
                        if (aImageView == aSelectedNameView) {
                            // The source is the only entry set to main when the flag is true.
                            aImageView.setSelected(true);
                            aImageView.setImageDrawable(getActivity().getDrawable(com.zenvetia.fileexplorer.R.drawable.ic_checkbox_checked_n));
                            // Sync with CardModel
                            CardFieldModel aMessageCardFieldModel = (CardFieldModel) temp.getTag();
                            aMessageCardFieldModel.mIsMain = true;
                            FoundEntryInCardModelAndUpdate(aMessageCardFieldModel);
                            temp.setTag(aMessageCardFieldModel);
                            aImageView.invalidate();
                        }

                    }
                }
            }
        }
    }

    /**
     * Looks in every category list of mCard for an entry equal to the given model and stores the
     * given object at that index, using the model's equals. Returns true once any list held a
     * match.
     */
    private boolean FoundEntryInCardModelAndUpdate(CardFieldModel aFieldModel){

        // Search every Item in "mNormalizedFields" for match the "aFieldModel"

        boolean bFOUND_ENTRY = false;
        // The inner loop stops at the first match in a list; the outer loop continues through the
        // remaining categories.
        for ( ArrayList<CardFieldModel> aItem: CardEditorActivity.mCard.mNormalizedFields ) {
            for ( CardFieldModel aCardFieldModel: aItem ){
                if ( aCardFieldModel.equals(aFieldModel) ){
                    PPLog.debugLog("20190219", "找到目標, 確認更新");
                    aItem.set(aItem.indexOf(aCardFieldModel), aFieldModel);
                    bFOUND_ENTRY = true;
                    break;
                }
            }
            if ( bFOUND_ENTRY ) {
                // Update back the "ArrayList<CardFieldModel>" to Card Model
                int index = CardEditorActivity.mCard.mNormalizedFields.indexOf(aItem);
                CardEditorActivity.mCard.mNormalizedFields.set(index, aItem);
            }
        }

        return bFOUND_ENTRY;
    }

    /**
     * Duplicates are dropped, so a key keeps the place of its first report, and only the key at
     * index 0 becomes the scroll target in the next rebuild.
     */
    public void setErrorFieldIndicator(String msgError) {
        if (!mErrorIndicator.contains(msgError))
            mErrorIndicator.add(msgError);
    }

    /**
     * Shows a custom-entry item followed by candidates from getPhoneticList, where each item ends
     * with '|'. For "A|B|" two bars are counted and A and B are listed. For "A|B" one bar is
     * counted and only A is listed, because text after the last bar is never added.
     */
    private void showPhoneticNameDialogJapan(final View aView, final String aOldPhoneticName, String languageName) {
        final CardFieldModel field = CardEditorActivity.mCard.mNormalizedFields.get(getFieldsPosition(aView.getId())).get(getFieldPosition(aView.getId()));
        String mPhoneticList = StringUtil.filterNull(CardModelManager.getPhoneticList(mActivity, languageName)).trim();
        int length = 0;

        if (StringUtil.isValid(mPhoneticList)) {
            for (int i = 0; i < mPhoneticList.length(); i++) {
                if (mPhoneticList.charAt(i) == '|') {
                    length++;
                }
            }
        }

        final ArrayList<String> getPhoneticName = new ArrayList<String>(length + 1);
        getPhoneticName.add(mActivity.getResources().getString(R.string.Com_CustomPhonetic));
        if (mPhoneticList.length() > 0) {
            int length1 = 0;
            String buff = "";
            for (int i = 0; i < mPhoneticList.length() && length1 < length; i++) {
                if (mPhoneticList.charAt(i) == '|') {
                    getPhoneticName.add(buff);
                    buff = "";
                    length1++;
                } else {
                    buff += mPhoneticList.charAt(i);
                }
            }
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.WCSF_DialogStyle);
        builder.setCancelable(true)
                .setItems(getPhoneticName.toArray(new CharSequence[getPhoneticName.size()]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A candidate is stored at the view's data position and shown; the view's
                        // watcher writes the same text again.
                        if (which != 0) {
                            field.mData[getDataPosition(aView.getId())] = StringUtil.filterNull(getPhoneticName.get(which));
                            ((ClearableEditText) aView).setText(field.mData[getDataPosition(aView.getId())]);
                            ((CardEditorActivity) mActivity).mIsContentsEdited = true;
                        } else {
                            // Item 0 opens the free-text dialog with the previous phonetic.
                            showPhoneticNameDialogCustom(aView, StringUtil.filterNull(aOldPhoneticName));
                        }
                    }
                }).show();
    }

    /**
     * Category index of an encoded ID, e.g. 2,010,400 / 1,000,000 = 2.
     */
    private int getFieldsPosition(int aMode) {
        return aMode / INDEX_MULTIPLE_FIELDS_POSITION;
    }

    /**
     * Entry index, e.g. (2,010,400 % 1,000,000) / 10,000 = 1.
     */
    private int getFieldPosition(int aMode) {
        return (aMode % INDEX_MULTIPLE_FIELDS_POSITION) / INDEX_MULTIPLE_FIELD_POSITION;
    }

    /**
     * Free-text dialog prefilled with the given phonetic. OK stores the text at the view's data
     * position, and Cancel keeps the stored value. It is not cancelable, so only the two buttons
     * close it.
     */
    private void showPhoneticNameDialogCustom(final View aView, final String aOldPhoneticName) {
        final CardFieldModel field = CardEditorActivity.mCard.mNormalizedFields.get(getFieldsPosition(aView.getId())).get(getFieldPosition(aView.getId()));
        final EditText editText = new EditText(mActivity);
        editText.setText(aOldPhoneticName);

        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.WCSF_DialogStyle);
        builder.setCancelable(false).setView(editText)
                .setPositiveButton(com.zenvetia.ppsalesforcesupport.R.string.Com_Button_OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        field.mData[getDataPosition(aView.getId())] = StringUtil.filterNull(editText.getText().toString());
                        ((ClearableEditText) aView).setText(field.mData[getDataPosition(aView.getId())]);
                        ((CardEditorActivity) mActivity).mIsContentsEdited = true;
                    }
                })
                .setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * Data position, e.g. (2,010,400 % 10,000) / 100 = 4. Value views decode to their position,
     * such as 52, but the watchers test the value flag first, so that number is never used as an
     * mData index.
     */
    private int getDataPosition(int aMode) {
        return (aMode % INDEX_MULTIPLE_FIELD_POSITION) / INDEX_MULTIPLE_DATA_POSITION;
    }

    /**
     * Asks which recognition language to use for the chosen country's name, then writes the name,
     * the code and a derived address format into the entry and rebuilds the list.
     */
    private void showCountryDisplayLanguageDialog(final View aView) {
        final CardFieldModel field = CardEditorActivity.mCard.mNormalizedFields.get(getFieldsPosition(aView.getId())).get(getFieldPosition(aView.getId()));
        final List<Integer> supportRecogLangTable = CardModelManager.getSupportRecogLangTable(mActivity);

        List<String> langNameArray = CardModelManager.getSupportRecogLangName(mActivity, false);
        String[] langName = new String[langNameArray.size()];
        for (int i = 0; i < langNameArray.size(); i++) {
            langName[i] = langNameArray.get(i);
        }

        int languageID = AddressUtil.getLocalDefaultLanguage(mActivity);
        String[] countryNameTable = null;

        // The title uses the same table that mWhichCountry indexed when the country was picked.
        if (mWhichCountryArea == -1) {
            countryNameTable = AddressUtil.getFrequentlyCountryNameTable(mActivity, field.mData[5], languageID);
        } else {
            countryNameTable = AddressUtil.getSecondDisplayCountryNameTable(mActivity, languageID);
        }

        String title = String.format(mActivity.getResources().getString(R.string.Tip_SelectCountryDisplayLanguage), countryNameTable[mWhichCountry]);
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.WCSF_DialogStyle);
        builder.setCancelable(true)
                .setTitle(title)
                .setItems(langName, new DialogInterface.OnClickListener() {
                    // The chosen language index also indexes supportRecogLangTable, so both lists
                    // must come in the same order.
                    public void onClick(DialogInterface dialog, int which) {
                        String[] buff_CountryName = null;
                        String[] buff_CountryCode = null;

                        if (mWhichCountryArea == -1) {
                            buff_CountryName = AddressUtil.getFrequentlyCountryNameTable(mActivity, field.mData[5], supportRecogLangTable.get(which));
                            buff_CountryCode = AddressUtil.getFrequentlyDisplayCountryCodeTable(mActivity, field.mData[5], supportRecogLangTable.get(which));
                        } else {
                            buff_CountryName = AddressUtil.getSecondDisplayCountryNameTable(mActivity, supportRecogLangTable.get(which));
                            buff_CountryCode = AddressUtil.getSecondDisplayCountryCodeTable(mActivity);
                        }

                        // Stores the picked code as user-defined, then puts the name into data 4
                        // and the code into data 5.
                        AddressUtil.updateUserDefineCountryCode(mActivity, buff_CountryCode[mWhichCountry]);
                        field.mData[4] = buff_CountryName[mWhichCountry];
                        field.mData[5] = buff_CountryCode[mWhichCountry];

                        short langID = CardModelManager.getSystemLanguageID();
                        // The address format is derived from the address parts and the chosen
                        // recognition language, and kept as text in mData[7].
                        int addressFormatID = CardModelManager.getAddressFormatID(field.mData[0], field.mData[1], field.mData[2], field.mData[3], field.mData[4], field.mData[5], -1, supportRecogLangTable.get(which), langID);
                        field.mData[7] = String.valueOf(addressFormatID);
                        char tmp_charArray[] = new char[128];
                        Arrays.fill(tmp_charArray, (char) 0x0);
                        // trim removes characters at or below U+0020, so the NUL-filled array
                        // trims away entirely.
                        if (!StringUtil.isValid(field.mData[4])) {
                            field.mData[4] = String.valueOf(tmp_charArray).trim();
                        } else {
                            field.mData[4] = buff_CountryName[mWhichCountry];
                        }
                        ((ClearableEditText) aView).setText(buff_CountryName[mWhichCountry]);
                        ((CardEditorActivity) mActivity).mIsContentsEdited = true;
                        // The rebuild lets hints that depend on the region code in mData[5] follow
                        // the new country; it also replaces the view just updated.
                        loadFieldListLayouts();
                    }
                })
                .show();
    }

	/**
	 * Returns the cached subtype choices for types 3, 6, 7, 8, 9 and 10, building a slot on first
	 * use; other types get a new empty list. Only subtypes with a label are kept, and mSpinnerID
	 * is the item's index among them. Type 3 with all labels gives 302→0, 301→1, 303→2; if 302 had
	 * no label, 301→0 and 303→1.
	 */
	private ArrayList<CardFieldSubTypeItem> getSubTypeItems(int aType, boolean aRefresh) {
		if (mItemsArray == null) {
			mItemsArray = new ArrayList<ArrayList<CardFieldSubTypeItem>>();
		}

		// Clearing leaves the list empty, so the size check below rebuilds all six slots.
		if (aRefresh) {
			mItemsArray.clear();
		}

		// Six empty slots, one per type mapped in the switch below.
		if (mItemsArray.size() == 0) {
			mItemsArray = new ArrayList<ArrayList<CardFieldSubTypeItem>>();
			for (int i = 0; i < 6; i++) {
				mItemsArray.add(new ArrayList<CardFieldSubTypeItem>());
			}
		}
		// Slot in mItemsArray that caches the sub-type items of this field type
		int index = -1;
		switch (aType) {
			case 3:
				index = 3;
				break;
			case 6:
				index = 0;
				break;
			case 7:
				index = 1;
				break;
			case 8:
				index = 4;
				break;
			case 9:
				index = 2;
				break;
			case 10:
				index = 5;
				break;
		}

		// A slot is filled only while empty, so the subtype order below is also the label order in
		// every row.
		if (index != -1) {
			if (mItemsArray.get(index) != null && mItemsArray.get(index).size() == 0) {
				ArrayList<Integer> subTypes = new ArrayList<Integer>();
				switch (aType) {
					case 3:
						subTypes.add(302);
						subTypes.add(301);
						subTypes.add(303);
						break;
					case 6:
						subTypes.add(601);
						subTypes.add(602);
						subTypes.add(603);
						subTypes.add(604);
						subTypes.add(605);
						break;
					case 7:
						subTypes.add(702);
						subTypes.add(701);
						subTypes.add(703);
						break;
					case 8:
						subTypes.add(803);
						subTypes.add(802);
						subTypes.add(801);
						subTypes.add(810);
						subTypes.add(809);
						subTypes.add(804);
						break;
					case 9:
						subTypes.add(908);
						subTypes.add(902);
						subTypes.add(903);
						subTypes.add(901);
						subTypes.add(905);
						subTypes.add(907);
						subTypes.add(904);
						subTypes.add(906);
						subTypes.add(909);
						break;
					case 10:
						subTypes.add(1002);
						subTypes.add(1003);
						break;
				}

				for (int i : subTypes) {
					String SubString = CardModelManager.getCardFieldSubTypeString(mActivity, aType, i);
					if (StringUtil.isValid(SubString)) {
						CardFieldSubTypeItem item = new CardFieldSubTypeItem(mItemsArray.get(index).size(), i);
						mItemsArray.get(index).add(item);
					}
				}
			}
			return mItemsArray.get(index);
		} else {
			return new ArrayList<CardFieldSubTypeItem>();
		}
	}

	
	/**
	 * Rebinds the profile row: the picture menu, the picture itself, and the turn-over button,
	 * whose action and icon depend on which card sides exist. Returns early when the list has not
	 * been built yet.
	 */
	public void refreshProfileFrame() {
		if (mLayoutInflater == null || mProfileFrame == null) return;

		FrameLayout area = (FrameLayout) mProfileFrame.findViewById(R.id.frameLayout_ProfileArea);

		final ArrayList<String> itemStrings = new ArrayList<String>();
		itemStrings.add(mActivity.getResources().getString(R.string.Data_TakePhoto));
		itemStrings.add(mActivity.getResources().getString(R.string.Data_CropPhoto));
		itemStrings.add(mActivity.getResources().getString(R.string.Data_ChoosePhoto));
		// The delete item is listed only when a profile image exists, so case 3 below is reachable
		// only then.
		if (FileUtil.isFileExists(ImageManager.getProfileImagePath(CardEditorActivity.mCard.mID))) {
			itemStrings.add(mActivity.getResources().getString(R.string.Data_Delete));
		}
		area.setOnClickListener(new FrameLayout.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.WCSF_DialogStyle);
				builder.setItems(itemStrings.toArray(new CharSequence[itemStrings.size()]), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch(item) {
							case 0:
							{
								ArrayList<Byte> languageKernelIDs = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(mActivity);
								ArrayList<Integer> languageResIDs = CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(languageKernelIDs);
								boolean showTips = false;
								// Profile shots go to a temp file, under the same request code
								// 2003 as card captures, with CameraPref argument 2 here instead
								// of 3.
								String fileNames[] = {"temp_image.jpg"};
								CameraPref cp = new CameraPref(FileManager.TEMP_PATH,
										fileNames,
										languageResIDs,
										languageKernelIDs,
										(byte) 0,
										CardModelManager.getResIDFromKernelID((byte)0),
										2,
										showTips);
								Bundle data = new Bundle();
								data.putSerializable("CAMERA_PREF", cp);
								Intent intent = new Intent();
								intent.putExtras(data);
								intent.setClass(mActivity, Camera.class);
								mActivity.startActivityForResult(intent, 2003);
								break;
							}
							case 1:
							{
								// Cropping starts from the front card image; ImageProcessMain
								// receives the front image path and the profile image path and
								// answers request 1000.
								if (FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID,true))) {
									final ArrayList<String> editingPhotoArray = new ArrayList<String>();
									editingPhotoArray.add(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID,true));
									editingPhotoArray.add(ImageManager.getProfileImagePath(CardEditorActivity.mCard.mID));
									ImageProcessPref photoProcess = new ImageProcessPref(editingPhotoArray, 1, mActivity.getApplicationInfo().dataDir +
											File.separator);
									Bundle bundle = new Bundle();
									bundle.putSerializable("ImageProcessPref", photoProcess);

									Intent processIntent = new Intent();
									processIntent.putExtras(bundle);
									processIntent.setClass(mActivity, ImageProcessMain.class);
									mActivity.startActivityForResult(processIntent, 1000);
								}
								else {
									Toast.makeText(mActivity, com.zenvetia.bcr.worldcard.salesforce.R.string.Tip_cardviewerMain_plz_add_card, Toast.LENGTH_LONG).show();
								}
								break;
							}
							case 2:
							{
								// Tells the activity that the file picked under request 2000 is
								// for the profile.
								CardEditorActivity.mFileExplorerResultType = 0;
								FEPref fePref = new FEPref(
										1,
										0,
										999,
										Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath(),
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
										false,
										2000,
										false,
										true);

								Bundle bundle = new Bundle();
								bundle.putSerializable("FILE_EXPLORER_PREF", fePref);
								Intent intent = new Intent();
								intent.putExtras(bundle);
								intent.setClass(mActivity, FileExplorerMainActivity.class);
								mActivity.startActivityForResult(intent, 2000);
								break;
							}
							case 3:
							{
								android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mActivity, R.style.WCSF_DialogStyle);
								builder.setMessage(com.zenvetia.bcr.worldcard.salesforce.R.string.Tip_DeleteImage)
										.setPositiveButton(com.zenvetia.bcr.worldcard.salesforce.R.string.Data_Delete,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														// Removes the profile image and thumbnail, rebinds
														// this row, and sends the card update;
														// mIsImageEdited records the change for the
														// activity.
														ImageManager.deleteProfileImage(CardEditorActivity.mCard.mID);
														ImageManager.deleteThumbnail(CardEditorActivity.mCard.mID);
														refreshProfileFrame();
														PPLog.debugLog("BorisDebug","Call HandleRecordUpdate");
														Salesforce_IO.HandleRecordUpdate(mActivity, CardEditorActivity.mCard,false, false,((CardEditorActivity)mActivity).mHandler);
														((CardEditorActivity)mActivity).mIsImageEdited = true;
													}
												})
										.setNegativeButton(com.zenvetia.bcr.worldcard.salesforce.R.string.Com_Button_Cancel, null)
										.setCancelable(false)
										.setOnKeyListener(new DialogInterface.OnKeyListener() {

											@Override
											public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
												// Back closes the dialog; menu and search are
												// consumed so they do nothing while it shows.
												if (keyCode == KeyEvent.KEYCODE_BACK) {
													dialog.dismiss();
													return true;
												}
												if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
													return true;
												}
												return false;
											}
										}).show();
								break;
							}
							default:
								break;
						}
					}
				});
				builder.show();
			}
		});

		ImageView imageView = (ImageView) mProfileFrame.findViewById(R.id.imageView_Profile);
		// Loaded at the profile frame's dimension size; with no image a placeholder is shown.
		Bitmap profileBitmap = ImageManager.loadProfileImageForLayout(CardEditorActivity.mCard.mID, (int)mActivity.getResources().getDimension(R.dimen.width_cardditor_profile), (int)mActivity.getResources().getDimension(R.dimen.height_cardeditor_profile));
		if (profileBitmap == null) {
			imageView.setImageResource(R.drawable.ic_no_profile_editor);
		} else {
			imageView.setImageBitmap(profileBitmap);
		}

		FrameLayout frameTurnOverButton = (FrameLayout) mProfileFrame.findViewById(R.id.frameLayout_TurnOverButton);
		final ImageView buttonTurnOver = (ImageView) mProfileFrame.findViewById(R.id.imageView_TurnOverButton);
		frameTurnOverButton.setVisibility(View.VISIBLE);
		frameTurnOverButton.setOnClickListener(new FrameLayout.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With both sides present the button flips the side. mFocusFieldID is cleared
				// first, since LoadCardImageTask would otherwise look up the focused field and
				// switch back to its side.
				if (FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true)) &&
				FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, false))) {
					mFocusFieldID = -1;
					mIsFrontImage = !mIsFrontImage;
					refreshCardImage();
				}
				else if (FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true))) {
					// Only the front exists, so the button asks for the back image.
					showSelectCardImageDialog("Back");
				}
				else {
					// No front image: the button asks for the front image and shows the add-front
					// icon.
					showSelectCardImageDialog("Front");
					ImageView turnOverButton = (ImageView) mProfileFrame.findViewById(R.id.imageView_TurnOverButton);
					if(Build.VERSION.SDK_INT < 16) {
						turnOverButton.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.selector_toolbar_button_add_frontcard_editor));
					} else {
						turnOverButton.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.selector_toolbar_button_add_frontcard_editor));
					}
				}
			}
		});
		// The icon shows what a tap will do; setBackground exists from API 16 on, so older
		// versions use setBackgroundDrawable.
		if(FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true)) &&
				FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, false))){
			if(Build.VERSION.SDK_INT < 16) {
				buttonTurnOver.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.selector_toolbar_button_turnover_editor));
			} else{
				buttonTurnOver.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.selector_toolbar_button_turnover_editor));
			}
			// Posted so the button is laid out before a tip can target it.
			buttonTurnOver.post(new Runnable() {
				@Override
				public void run() {
					CheckIfDisplayTips();
				}
			});
		}else if(FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true))){
			if(Build.VERSION.SDK_INT < 16) {
				buttonTurnOver.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.selector_toolbar_button_add_backcard_editor));
			} else {
				buttonTurnOver.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.selector_toolbar_button_add_backcard_editor));
			}
			buttonTurnOver.post(new Runnable() {
				@Override
				public void run() {
					CheckIfDisplayTips();
				}
			});
		}else{
			if(Build.VERSION.SDK_INT < 16) {
				buttonTurnOver.setBackgroundDrawable(ContextCompat.getDrawable(mActivity,R.drawable.selector_toolbar_button_add_frontcard_editor));
			} else{
				buttonTurnOver.setBackground(ContextCompat.getDrawable(mActivity,R.drawable.selector_toolbar_button_add_frontcard_editor));
			}
			buttonTurnOver.post(new Runnable() {
				@Override
				public void run() {
					CheckIfDisplayTips();
				}
			});
		}
	}

	/**
	 * Each call starts a new task on the thread pool, so tasks may overlap, and each one binds its
	 * own result when it finishes.
	 */
	public void refreshCardImage() {
		calcCardImageSize(mActivity.getResources().getConfiguration().orientation);
		if (mFieldImage != null) {
			mFieldImage.setLayoutParams(new FrameLayout.LayoutParams((int)CARD_IMAGE_WIDTH, (int)CARD_IMAGE_HEIGHT));
			LoadCardImageTask loadCardTask = new LoadCardImageTask();
			loadCardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

    /**
     * Rebuilds every row from mCard and assigns IDs from the current entry indexes; it must run
     * after any change to the entry lists. Order: record type row, picture row, one section per
     * shown category with its entries in RadioGroups, then a posted scroll to the first error.
     */
    public void loadFieldListLayouts() {
        // Starts at the top; a posted scroll later moves to an error group when there is one.
        mScrollViewForCardField.scrollTo(0, 0);
        mCardFieldListLayout.removeAllViews();

        // Shared subtype groups are emptied and dropped, so the first matching entry of this build
        // creates each one again.
        if (mHomeGroup != null) {
            mHomeGroup.removeAllViews();
        }
        mHomeGroup = null;

        if (mOtherGroup != null) {
            mOtherGroup.removeAllViews();
        }

        mOtherGroup = null;

        if (mWorkGroup != null) {
            mWorkGroup.removeAllViews();
        }
        mWorkGroup = null;

        if (mWorkFaxGroup != null) {
            mWorkFaxGroup.removeAllViews();
        }
        mWorkFaxGroup = null;

        if (mMobileGroup != null) {
            mMobileGroup.removeAllViews();
        }
        mMobileGroup = null;

        if (mAddressWorkGroup != null) {
            mAddressWorkGroup.removeAllViews();
        }
        mAddressWorkGroup = null;

        if (mAddressOtherGroup != null) {
            mAddressOtherGroup.removeAllViews();
        }
        mAddressOtherGroup = null;

        ArrayList<Integer> fieldTypes = new ArrayList<>();
        fieldTypes.add(1);
        fieldTypes.add(6);
        fieldTypes.add(7);
        fieldTypes.add(100);
        fieldTypes.add(3);
        fieldTypes.add(8);
        fieldTypes.add(15);
        fieldTypes.add(16);
        fieldTypes.add(17);
        fieldTypes.add(18);

        boolean[] checkFieldTypeList = new boolean[fieldTypes.size()];
        for (int i = 0; i < checkFieldTypeList.length; i++) {
            checkFieldTypeList[i] = false;
        }

        // The row and its action button both open the record type picker.
        LinearLayout newLayout = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_entry_twotextview_for_editor, new LinearLayout(mActivity), false);
        newLayout.setOnClickListener(mRecordTypeClickListener);

        final FrameLayout framLayout_title = (FrameLayout) newLayout.findViewById(R.id.framLayout_title);
        framLayout_title.setVisibility(View.GONE);

        mTextGroupsValue = (TextView) newLayout.findViewById(R.id.textView_Text_Value);

        // Must come before the field loop, which filters rows by mRecordType.
        updateSalesforceRecordType();

        ImageView imageView_ActionIcon = (ImageView) newLayout.findViewById(R.id.imageView_ActionIcon);
        if (Build.VERSION.SDK_INT < 16) {
            imageView_ActionIcon.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.selector_button_chevron));
        } else {
            imageView_ActionIcon.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.selector_button_chevron));
        }

        mStartSection = (FrameLayout) mLayoutInflater.inflate(R.layout.item_cardeditor_section_start, new FrameLayout(mActivity), false);
        TextView sectionTitle = (TextView) mStartSection.findViewById(android.support.v4.R.id.title);

        sectionTitle.setText(R.string.Com_Save_ToGroup);
        mCardFieldListLayout.addView(mStartSection);

        FrameLayout frameLayout_List_Entry_Select_Button = (FrameLayout) newLayout.findViewById(R.id.frameLayout_ActionButton);
        frameLayout_List_Entry_Select_Button.setVisibility(View.VISIBLE);
        frameLayout_List_Entry_Select_Button.setOnClickListener(mRecordTypeClickListener);

        mCardFieldListLayout.addView(newLayout);

        FrameLayout pictureSection = (FrameLayout) mLayoutInflater.inflate(R.layout.item_cardeditor_section_start, new FrameLayout(mActivity), false);
        TextView sectionPictureTitle = (TextView) pictureSection.findViewById(android.support.v4.R.id.title);

        sectionPictureTitle.setText(mActivity.getResources().getString(R.string.Com_Picture));
        mCardFieldListLayout.addView(pictureSection);

        mProfileFrame = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardeditor_profile, new LinearLayout(mActivity), false);

        refreshProfileFrame();

        mCardFieldListLayout.addView(mProfileFrame);

        ((CardEditorActivity) mActivity).mToFocusFirstNameIfNull &= CardModelManager.isEmptyCard(CardEditorActivity.mCard.mID, CardEditorActivity.mCard.mNormalizedFields);
        // The first-name request holds only for an empty card. An empty category 0 then gets a
        // default entry, so a row exists to focus.
        if (((CardEditorActivity) mActivity).mToFocusFirstNameIfNull && CardEditorActivity.mCard.mNormalizedFields.get(0).size() <= 0) {  // Fill the first name entry if it's empty.
            CardEditorActivity.mCard.mNormalizedFields.get(0).add(CardModelManager.createDefaultNormalizedField(0));
        }

        for (int i = 0; i < CardEditorActivity.mCard.mNormalizedFields.size(); i++) {
            ArrayList<CardFieldModel> fields = CardEditorActivity.mCard.mNormalizedFields.get(i);
            int fieldType = CardModelManager.getFieldTypeByNormalizedFieldsOrdinal(i);

            // Field types that are not listed in the editor, or hidden by the current record type.
            if (fieldType == 0 || fieldType == 101 || fieldType == 102 || fieldType == 103
                    || fieldType == 12 || fieldType == 105 || fieldType == 14
                    || !shouldShowThisField(mRecordType, fieldType, -1)) {
                // These categories get no section, and neither do types that the record type hides
                // as a whole, checked with subtype -1.
                continue;
            }

            // Types 9 and 10 get no header of their own.
            if (fieldType != 9 && fieldType != 10) {
                mStartSection = (FrameLayout) mLayoutInflater.inflate(
                        R.layout.item_cardeditor_section_start, new FrameLayout(mActivity), false);
                sectionTitle = (TextView) mStartSection.findViewById(android.support.v4.R.id.title);
                boolean boolNeedOtherTitle = false;

                // Types 15 to 18 share one header, titled Com_Other; it is added for the first of
                // them only.
                if (fieldType == 15 || fieldType == 17 || fieldType == 16 || fieldType == 18) {
                    boolNeedOtherTitle = true;
                }

                String strTitle;
                if (!mBoolLeadSectionConstructed && boolNeedOtherTitle) {
                    strTitle = getString(R.string.Com_Other);
                    sectionTitle.setText(strTitle);
                } else {
                    strTitle = CardModelManager.getCardFieldTypeString(mActivity, fieldType);
                }

                sectionTitle.setText(strTitle);

                // The lead picklist fields share one "Other" section header.
                if (!boolNeedOtherTitle || (!mBoolLeadSectionConstructed && boolNeedOtherTitle)) {
                    if (boolNeedOtherTitle) {
                        mBoolLeadSectionConstructed = true;
                    }
                    mCardFieldListLayout.addView(mStartSection);
                }
            }

            // newGroup and oldFieldType restart for each category, so the first shown entry of
            // every category opens a group.
            RadioGroup newGroup = null;
            int oldFieldType = -1;
            for (int j = 0; j < fields.size(); j++) {
                CardFieldModel fieldModel = fields.get(j);
                PPLog.debugLog("20190221", "mRecordType = " + mRecordType + ", fildType = " + fieldType + ", subType = " + fieldModel.mSubtype);
                PPLog.debugLog("20190221", "shouldShowThisField? = " + shouldShowThisField(mRecordType, fieldType, fieldModel.mSubtype));

                if (!shouldShowThisField(mRecordType, fieldType, fieldModel.mSubtype))
                    continue;

                if (fieldModel.mType == 6) {
                    PPLog.debugLog("20190225", "找到電話型態");
                    PPLog.debugLog("20190225", "電話子型態是? " + fieldModel.mSubtype);
                    PPLog.debugLog("20190225", "電話的內容是 : " + fieldModel.mValue);
                    PPLog.debugLog("20190225", "^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
                }

                // Types 6 and 3 make a fresh candidate group for every entry, and the case code
                // then routes the row into the shared group for its subtype. Other types put all
                // entries of the category into one group.
                if (fieldType != oldFieldType || fieldType == 6 || fieldType == 3) {
                    newGroup = (RadioGroup) mLayoutInflater.inflate(R.layout.items_radio_group, null, false);

                    // After each row is added, every row of the group is refreshed. Selection
                    // frames stay invisible while the group has one row and show from the second
                    // on, each mark follows its model's mIsMain, and the checked mark becomes the
                    // group's tag.
                    newGroup.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {

                        @Override
                        public void onChildViewAdded(View parent, View child) {
                            ViewGroup vGroup = ((ViewGroup) parent);

                            int group_count1 = vGroup.getChildCount();
                            PPLog.debugLog("20190220", "已經有一個 Child 加入了, 現在這個group 有幾個 Children? " + group_count1);

                            for (int g = 0; g < group_count1; g++) {
                                View linearLayout = vGroup.getChildAt(g);

                                if (group_count1 == 1 && g == 0) {

                                    PPLog.debugLog("20190220", "只有一個 Child, 那麼找到的View  " + linearLayout);
                                    PPLog.debugLog("20190220", "只有一個 Child, 那麼傳送進來的View " + child);
                                    PPLog.debugLog("20190220", "是同一個麼? " + linearLayout.equals(child));
                                }

                                if (linearLayout instanceof LinearLayout) {
                                    LinearLayout linerLayoutListEntryRef = (LinearLayout) linearLayout;
                                    CardFieldModel fieldModel = (CardFieldModel) linerLayoutListEntryRef.getTag();

                                    ImageView selected = (ImageView) linerLayoutListEntryRef.findViewById(R.id.selected_status);

                                    if ( selected != null ) {
                                        ViewParent imageParent = selected.getParent();

                                        PPLog.debugLog("Dev20190220", "ImageView 的 Parent 是? " + imageParent);
                                        // The selection mark is only shown when the group holds more than one entry.
                                        if ( imageParent instanceof View ) {

                                            // A single row has no rival to choose between, so its
                                            // frame is hidden but still takes up space.
                                            if (group_count1 <= 1)
                                                ((View) imageParent).setVisibility(View.INVISIBLE);
                                            else
                                                ((View) imageParent).setVisibility(View.VISIBLE);
                                        }

                                        selected.setSelected(fieldModel.mIsMain);

                                        if (selected.isSelected()) {
                                            selected.setImageDrawable(getActivity().getDrawable(com.zenvetia.fileexplorer.R.drawable.ic_checkbox_checked_n));

                                            vGroup.setTag(selected);
                                        } else {
                                            selected.setImageDrawable(getActivity().getDrawable(com.zenvetia.fileexplorer.R.drawable.ic_checkbox_unchecked_n));
                                        }
                                    }
                                }

                            }
                        }

                        @Override
                        public void onChildViewRemoved(View parent, View child) {

                        }
                    });

                    // Phone and address groups are attached later, per subtype.
                    if (fieldType != 6 && fieldType != 3) {
                        // Groups for other types are attached right away; types 6 and 3 attach
                        // theirs when routing the row.
                        mCardFieldListLayout.addView(newGroup);
                    }
                    oldFieldType = fieldType;
                }

                // Dividers are added to the outer list, not to the group.
                if (j > 0) {
                    FrameLayout lineDivider = (FrameLayout) mLayoutInflater.inflate(
                            R.layout.item_cardeditor_section_sub, new FrameLayout(mActivity), false);
                    mCardFieldListLayout.addView(lineDivider);
                }

                int ret = fieldTypes.indexOf(fieldType);
                if (ret != -1) {
                    checkFieldTypeList[ret] = true;
                }

                switch (fieldModel.mType) {
                    case 104:
                        {
                            // Read-only row: the key listener is removed and the value is shown
                            // through convertViewerDateToString; a tap opens the date picker
                            // through mEditTextTouchListener.
                            LinearLayout newLinearLayout =
                                    (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardeditor_entry_singletext, new LinearLayout(mActivity), false);

                            FrameLayout frameLayout_List_Entry_Select_CheckBox = (FrameLayout) newLinearLayout.findViewById(R.id.frameLayout_List_Entry_Select_CheckBox);
                            frameLayout_List_Entry_Select_CheckBox.setVisibility(View.VISIBLE);
                            // The selection frame and the value view get positions 53 and 52, both
                            // with the value flag.
                            frameLayout_List_Entry_Select_CheckBox.setId(calcViewID(i, j, 53, true));
                            frameLayout_List_Entry_Select_CheckBox.setOnClickListener(mCheckBoxListener);

                            final ClearableEditText editText_Value = (ClearableEditText) newLinearLayout.findViewById(R.id.editText_Value);
                            editText_Value.setId(calcViewID(i, j, 52, true));
                            editText_Value.setHint(CardModelManager.getCardFieldTypeString(mActivity, fieldModel.mType));

                            editText_Value.setSingleLine(fieldModel.mType != 11);

                            switch (fieldType) {
                                case 104: {
                                    if (fieldModel.mValue != null) {
                                        editText_Value.setText(DateTimeUtil.convertViewerDateToString(fieldModel.mValue));
                                    } else {
                                        editText_Value.setText("");
                                    }
                                    editText_Value.setKeyListener(null);
                                    break;
                                }
                                default:
                                    editText_Value.setText(fieldModel.mValue);
                                    editText_Value.setKeyListener(null);
                                    break;
                            }

                            // The watcher is added in a posted task that runs after this build, so
                            // the setText calls above neither write back nor mark the card as
                            // edited.
                            editText_Value.post(new Runnable() {
                                @Override
                                public void run() {
                                    editText_Value.addTextChangedListener(new CustomTextWatcher(editText_Value));
                                }
                            });

                            editText_Value.setOnTouchListener(mEditTextTouchListener);

                            // The first row in its group becomes main and the others do not,
                            // overwriting whatever mIsMain held before.
                            if (newGroup.getChildCount() == 0) {
                                fieldModel.mIsMain = true;
                            } else {
                                fieldModel.mIsMain = false;
                            }

                            newLinearLayout.setTag(fieldModel);

                            if (fieldModel.mIsMain) {
                                newGroup.setTag(frameLayout_List_Entry_Select_CheckBox.findViewById(R.id.selected_status));
                            }

                            newGroup.addView(newLinearLayout);
                        }
                        break;

                    // Phone-input row with a subtype label taken from the cached choices.
                    case 6: {
                            LinearLayout newLinearLayout =
                                    (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardeditor_entry, new LinearLayout(mActivity), false);

                            FrameLayout frameLayout_List_Entry_Select_CheckBox = (FrameLayout) newLinearLayout.findViewById(R.id.frameLayout_List_Entry_Select_CheckBox);
                            frameLayout_List_Entry_Select_CheckBox.setVisibility(View.VISIBLE);
                            frameLayout_List_Entry_Select_CheckBox.setId(calcViewID(i, j, 53, true));
                            frameLayout_List_Entry_Select_CheckBox.setOnClickListener(mCheckBoxListener);

                            TextView textView_SubType = (TextView) newLinearLayout.findViewById(R.id.textView_SubType);
                            textView_SubType.setId(calcViewID(i, j, 54, true));

                            ArrayList<String> spinnerTexts = new ArrayList<>();
                            // The label index stays 0, the first labelled subtype, when the
                            // entry's subtype is not among the choices.
                            int spinnertSelSpinID = 0;
                            ArrayList<CardFieldSubTypeItem> subTypeItems =
                                    getSubTypeItems(fieldType, false);
                            for (CardFieldSubTypeItem sitem : subTypeItems) {
                                if (fieldModel.mSubtype == sitem.mSubTypeID) {
                                    spinnertSelSpinID = sitem.mSpinnerID;
                                }

                                spinnerTexts.add(CardModelManager.getCardFieldSubTypeString(
                                        mActivity, fieldModel.mType, sitem.mSubTypeID));
                            }

                            if (textView_SubType != null) {
                                // The get call needs at least one labelled subtype for this type.
                                textView_SubType.setText(spinnerTexts.get(spinnertSelSpinID));
                            }

                            final ClearableEditText editText_Value = (ClearableEditText) newLinearLayout.findViewById(R.id.editText_Value);
                            editText_Value.setId(calcViewID(i, j, 52, true));

                            editText_Value.setHint(CardModelManager.getCardFieldTypeString(mActivity, fieldModel.mType));
                            if (fieldType != 6) {
                                editText_Value.setText(fieldModel.mValue);
                            } else {
                                editText_Value.setInputType(InputType.TYPE_CLASS_PHONE);
                                editText_Value.setText(fieldModel.mValue);
                            }

                            editText_Value.post(new Runnable() {
                                @Override
                                public void run() {
                                    editText_Value.addTextChangedListener(new CustomTextWatcher(editText_Value));
                                }
                            });

                            editText_Value.setOnTouchListener(mEditTextTouchListener);
                            editText_Value.setOnFocusChangeListener(mFocusChangeListener);

                            // Each phone subtype keeps one shared group, created on first use.
                            RadioGroup targetGroup;
                            // Example with entries of subtypes 601, 602, 601: the first creates
                            // and attaches mWorkGroup and is main, the second does the same for
                            // mMobileGroup, and the third joins mWorkGroup unchecked. Any other
                            // subtype stays in the fresh candidate group, which is not attached
                            // here.
                            if (fieldModel.mSubtype == 603) {
                                targetGroup = mHomeGroup;
                                if (targetGroup == null) {
                                    mHomeGroup = newGroup;
                                    mCardFieldListLayout.addView(newGroup);
                                    targetGroup = newGroup;
                                }
                            } else if (fieldModel.mSubtype == 602) {
                                targetGroup = mMobileGroup;
                                if (targetGroup == null) {
                                    mMobileGroup = newGroup;
                                    mCardFieldListLayout.addView(newGroup);
                                    targetGroup = newGroup;
                                }
                            } else if (fieldModel.mSubtype == 601) {
                                targetGroup = mWorkGroup;
                                if (targetGroup == null) {
                                    mWorkGroup = newGroup;
                                    mCardFieldListLayout.addView(newGroup);
                                    targetGroup = newGroup;
                                }
                            } else if (fieldModel.mSubtype == 604) {
                                targetGroup = mOtherGroup;
                                if (targetGroup == null) {
                                    mOtherGroup = newGroup;
                                    mCardFieldListLayout.addView(newGroup);
                                    targetGroup = newGroup;
                                }
                            } else if (fieldModel.mSubtype == 605) {
                                targetGroup = mWorkFaxGroup;
                                if (targetGroup == null) {
                                    mWorkFaxGroup = newGroup;
                                    mCardFieldListLayout.addView(newGroup);
                                    targetGroup = newGroup;
                                }
                            } else {
                                targetGroup = newGroup;
                            }

                            if (targetGroup.getChildCount() == 0) {
                                fieldModel.mIsMain = true;
                            } else {
                                fieldModel.mIsMain = false;
                            }

                            newLinearLayout.setTag(fieldModel);
                            // The row itself also carries the focus listener.
                            newLinearLayout.setOnFocusChangeListener(mFocusChangeListener);

                            if (fieldModel.mIsMain) {
                                targetGroup.setTag(frameLayout_List_Entry_Select_CheckBox.findViewById(R.id.selected_status));
                            }

                            targetGroup.addView(newLinearLayout);
                            // Pointing newGroup at the target keeps later uses on the group that
                            // actually holds the row.
                            newGroup = targetGroup;
                        }
                        break;

                    // Types 7 and 8 share this layout; type 7 uses the email input type and type 8
                    // the URI input type.
                    case 7:
                    case 8: {
                            LinearLayout newLinearLayout =
                                    (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardeditor_entry, new LinearLayout(mActivity), false);

                            FrameLayout frameLayout_List_Entry_Select_CheckBox = (FrameLayout) newLinearLayout.findViewById(R.id.frameLayout_List_Entry_Select_CheckBox);
                            frameLayout_List_Entry_Select_CheckBox.setVisibility(View.VISIBLE);
                            frameLayout_List_Entry_Select_CheckBox.setId(calcViewID(i, j, 53, true));
                            frameLayout_List_Entry_Select_CheckBox.setOnClickListener(mCheckBoxListener);

                            TextView textView_SubType = (TextView) newLinearLayout.findViewById(R.id.textView_SubType);
                            textView_SubType.setId(calcViewID(i, j, 54, true));

                            ArrayList<String> spinnerTexts = new ArrayList<>();
                            int spinnertSelSpinID = 0;
                            ArrayList<CardFieldSubTypeItem> subTypeItems =
                                    getSubTypeItems(fieldType, false);
                            for (CardFieldSubTypeItem sitem : subTypeItems) {
                                if (fieldModel.mSubtype == sitem.mSubTypeID) {
                                    spinnertSelSpinID = sitem.mSpinnerID;
                                }

                                spinnerTexts.add(CardModelManager.getCardFieldSubTypeString(
                                        mActivity, fieldModel.mType, sitem.mSubTypeID));
                            }

                            if (textView_SubType != null) {
                                textView_SubType.setText(spinnerTexts.get(spinnertSelSpinID));
                            }

                            final ClearableEditText editText_Value = (ClearableEditText) newLinearLayout.findViewById(R.id.editText_Value);
                            editText_Value.setId(calcViewID(i, j, 52, true));

                            editText_Value.setHint(CardModelManager.getCardFieldTypeString(mActivity, fieldModel.mType));
                            switch (fieldType) {
                                case 7:
                                    editText_Value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                                    editText_Value.setText(fieldModel.mValue);
                                    // Mark the field that failed validation.
                                    if ( mErrorIndicator.contains("email_address")) {
                                        // The original background is kept so the listener can put
                                        // it back on focus.
                                        final Drawable background = editText_Value.getBackground();
                                        editText_Value.setBackgroundColor(getResources().getColor(R.color.Error_Indicator));
                                        editText_Value.getOnFocusChangeListener();

                                        editText_Value.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                                            @Override
                                            public void onFocusChange(View v, boolean hasFocus) {
                                                if (hasFocus) {
                                                    editText_Value.setBackground(background);
                                                }

                                            }
                                        });

                                        // Only the key reported first decides the scroll target.
                                        int index = mErrorIndicator.indexOf("email_address");
                                        if ( index == 0) {
                                            mScrollToTargetView = newGroup;
                                        }
                                    }

                                    break;
                                case 8:
                                    editText_Value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                                    editText_Value.setText(fieldModel.mValue);
                                    break;
                                default:
                                    editText_Value.setText(fieldModel.mValue);
                                    break;
                            }

                            editText_Value.post(new Runnable() {
                                @Override
                                public void run() {
                                    editText_Value.addTextChangedListener(new CustomTextWatcher(editText_Value));
                                }
                            });

                            editText_Value.setOnTouchListener(mEditTextTouchListener);
                            editText_Value.setOnFocusChangeListener(mFocusChangeListener);

                            // Rebuilds refocus the view whose type and entry index were touched
                            // last, unless tips are showing.
                            if (fieldModel.mType != 10
                                    && fieldModel.mType == mTypeToFocus && !mIsTipsShowing
                                    && j == mIndexOfFieldToFocus) {
                                editText_Value.requestFocus();
                            }

                            if (newGroup.getChildCount() == 0) {
                                fieldModel.mIsMain = true;
                            } else {
                                fieldModel.mIsMain = false;
                            }

                            newLinearLayout.setTag(fieldModel);

                            if (fieldModel.mIsMain) {
                                newGroup.setTag(frameLayout_List_Entry_Select_CheckBox.findViewById(R.id.selected_status));
                            }

                            newGroup.addView(newLinearLayout);
                        }
                        break;

                    // Multi-line row for type 11, with its subtype label hidden.
                    case 11: {
                            LinearLayout newLinearLayout =
                                    (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardeditor_entry, new LinearLayout(mActivity), false);

                            FrameLayout frameLayout_List_Entry_Select_CheckBox = (FrameLayout) newLinearLayout.findViewById(R.id.frameLayout_List_Entry_Select_CheckBox);
                            frameLayout_List_Entry_Select_CheckBox.setVisibility(View.VISIBLE);
                            frameLayout_List_Entry_Select_CheckBox.setId(calcViewID(i, j, 53, true));
                            frameLayout_List_Entry_Select_CheckBox.setOnClickListener(mCheckBoxListener);

                            TextView textView_SubType = (TextView) newLinearLayout.findViewById(R.id.textView_SubType);
                            textView_SubType.setId(calcViewID(i, j, 54, true));
                            textView_SubType.setVisibility(View.GONE);

                            final ClearableEditText editText_Value = (ClearableEditText) newLinearLayout.findViewById(R.id.editText_Value);
                            editText_Value.setId(calcViewID(i, j, 52, true));

                            editText_Value.setHint(CardModelManager.getCardFieldTypeString(mActivity, fieldModel.mType));
                            if (fieldType != 11) {
                                editText_Value.setText(fieldModel.mValue);
                            } else {
                                editText_Value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE
                                        | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
                                editText_Value.setText(fieldModel.mValue);
                            }

                            editText_Value.post(new Runnable() {
                                @Override
                                public void run() {
                                    editText_Value.addTextChangedListener(new CustomTextWatcher(editText_Value));
                                }
                            });

                            editText_Value.setOnTouchListener(mEditTextTouchListener);
                            editText_Value.setOnFocusChangeListener(mFocusChangeListener);

                            if (fieldModel.mType == mTypeToFocus && !mIsTipsShowing
                                    && j == mIndexOfFieldToFocus) {
                                editText_Value.requestFocus();
                            }

                            editText_Value.setVisibility(View.VISIBLE);

                            if (newGroup.getChildCount() == 0) {
                                fieldModel.mIsMain = true;
                            } else {
                                fieldModel.mIsMain = false;
                            }

                            newLinearLayout.setTag(fieldModel);

                            if (fieldModel.mIsMain) {
                                newGroup.setTag(frameLayout_List_Entry_Select_CheckBox.findViewById(R.id.selected_status));
                            }

                            newGroup.addView(newLinearLayout);
                        }
                        break;

                    // Address row with five views at data positions 0, 1, 2, 4 and 3; their hints
                    // follow the region code in mData[5].
                    case 3:
                        {
                            LinearLayout newLinearLayout =
                                    (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardeditor_entry_address, new LinearLayout(mActivity), false);

                            FrameLayout frameLayout_List_Entry_Select_CheckBox = (FrameLayout) newLinearLayout.findViewById(R.id.frameLayout_List_Entry_Select_CheckBox);
                            frameLayout_List_Entry_Select_CheckBox.setVisibility(View.VISIBLE);
                            frameLayout_List_Entry_Select_CheckBox.setId(calcViewID(i, j, 53, true));
                            frameLayout_List_Entry_Select_CheckBox.setOnClickListener(mCheckBoxListener);

                            TextView textView_SubType = (TextView) newLinearLayout.findViewById(R.id.textView_SubType);
                            textView_SubType.setId(calcViewID(i, j, 54, true));

                            ArrayList<String> spinnerTexts = new ArrayList<>();
                            int spinnertSelSpinID = 0;
                            ArrayList<CardFieldSubTypeItem> subTypeItems = getSubTypeItems(fieldModel.mType, false);
                            for (CardFieldSubTypeItem sitem : subTypeItems) {
                                if (fieldModel.mSubtype == sitem.mSubTypeID) {
                                    spinnertSelSpinID = sitem.mSpinnerID;
                                }

                                spinnerTexts.add(CardModelManager.getCardFieldSubTypeString(
                                        mActivity, fieldModel.mType, sitem.mSubTypeID));
                            }

                            textView_SubType.setText(spinnerTexts.get(spinnertSelSpinID));

                            String strRegion = fieldModel.mData[5];

                            final ClearableEditText editText_Street = (ClearableEditText) newLinearLayout.findViewById(R.id.editText_Street);
                            // Address views are data views, so their watchers write mData at the
                            // encoded position.
                            editText_Street.setId(calcViewID(i, j, 0, false));
                            editText_Street.setHint(CardModelManager.getCardFieldDataString(mActivity, fieldModel.mType, 0, strRegion));
                            editText_Street.setText(fieldModel.mData[0]);
                            editText_Street.post(new Runnable() {
                                @Override
                                public void run() {
                                    editText_Street.addTextChangedListener(new CustomTextWatcher(editText_Street));
                                }
                            });
                            editText_Street.setOnTouchListener(mEditTextTouchListener);
                            editText_Street.setOnFocusChangeListener(mFocusChangeListener);

                            // Focus for this type goes to the street view.
                            if (fieldModel.mType == mTypeToFocus && !mIsTipsShowing && j == mIndexOfFieldToFocus) {
                                editText_Street.requestFocus();
                            }

                            final ClearableEditText editText_City = (ClearableEditText) newLinearLayout.findViewById(R.id.editText_City);
                            editText_City.setId(calcViewID(i, j, 1, false));
                            editText_City.setHint(CardModelManager.getCardFieldDataString(mActivity, fieldModel.mType, 1, strRegion));
                            editText_City.setText(fieldModel.mData[1]);
                            editText_City.post(new Runnable() {
                                @Override
                                public void run() {
                                    editText_City.addTextChangedListener(new CustomTextWatcher(editText_City));
                                }
                            });
                            editText_City.setOnTouchListener(mEditTextTouchListener);
                            editText_City.setOnFocusChangeListener(mFocusChangeListener);

                            final ClearableEditText editText_State =
                                    (ClearableEditText) newLinearLayout.findViewById(R.id.editText_State);
                            editText_State.setId(calcViewID(i, j, 2, false));
                            editText_State.setHint(CardModelManager.getCardFieldDataString(mActivity, fieldModel.mType, 2, strRegion));
                            editText_State.setText(fieldModel.mData[2]);
                            editText_State.post(new Runnable() {
                                @Override
                                public void run() {
                                    editText_State.addTextChangedListener(new CustomTextWatcher(editText_State));
                                }
                            });
                            editText_State.setOnTouchListener(mEditTextTouchListener);
                            editText_State.setOnFocusChangeListener(mFocusChangeListener);

                            final ClearableEditText editText_Country =
                                    (ClearableEditText) newLinearLayout.findViewById(R.id.editText_Country);
                            // Position 4 is the view whose taps open the country dialog in
                            // mEditTextTouchListener.
                            editText_Country.setId(calcViewID(i, j, 4, false));
                            editText_Country.setHint(CardModelManager.getCardFieldDataString(mActivity, fieldModel.mType, 4, strRegion));
                            editText_Country.setText(fieldModel.mData[4]);
                            editText_Country.post(new Runnable() {
                                @Override
                                public void run() {
                                    editText_Country.addTextChangedListener(new CustomTextWatcher(editText_Country));
                                }
                            });
                            editText_Country.setOnTouchListener(mEditTextTouchListener);
                            editText_Country.setOnFocusChangeListener(mFocusChangeListener);

                            final ClearableEditText editText_PostalCode =
                                (ClearableEditText) newLinearLayout.findViewById(R.id.editText_PostalCode);
                            editText_PostalCode.setId(calcViewID(i, j, 3, false));
                            editText_PostalCode.setHint(CardModelManager.getCardFieldDataString(mActivity, fieldModel.mType, 3, strRegion));
                            editText_PostalCode.setText(fieldModel.mData[3]);
                            editText_PostalCode.post(new Runnable() {
                                @Override
                                public void run() {
                                    editText_PostalCode.addTextChangedListener(new CustomTextWatcher(editText_PostalCode));
                                }
                            });
                            editText_PostalCode.setOnTouchListener(mEditTextTouchListener);
                            editText_PostalCode.setOnFocusChangeListener(mFocusChangeListener);

                            // Work and other addresses each keep one shared group, created on first use.
                            RadioGroup targetGroup;
                            // Addresses of subtypes 301 and 303 each join one shared group; any
                            // other subtype stays in the unattached candidate.
                            if (fieldModel.mSubtype == 301) {
                                PPLog.debugLog("20190221", "地址欄位, 找到商務地址");
                                targetGroup = mAddressWorkGroup;
                                if (targetGroup == null) {
                                    mAddressWorkGroup = newGroup;
                                    mCardFieldListLayout.addView(mAddressWorkGroup);
                                    targetGroup = newGroup;
                                }
                            } else if (fieldModel.mSubtype == 303) {
                                targetGroup = mAddressOtherGroup;
                                if (targetGroup == null) {
                                    mAddressOtherGroup = newGroup;
                                    mCardFieldListLayout.addView(mAddressOtherGroup);
                                    targetGroup = newGroup;
                                }
                            } else {
                                targetGroup = newGroup;
                            }

                            if (targetGroup.getChildCount() == 0) {
                                fieldModel.mIsMain = true;
                            } else {
                                fieldModel.mIsMain = false;
                            }

                            newLinearLayout.setTag(fieldModel);

                            if (fieldModel.mIsMain) {
                                targetGroup.setTag(frameLayout_List_Entry_Select_CheckBox.findViewById(R.id.selected_status));
                            }

                            targetGroup.addView(newLinearLayout);
                            newGroup = targetGroup;
                        }
                        break;

                    // Name row: first name at data 1, last name at 3, salutation at 4, and
                    // phonetics at 5 and 7 for languages 2 and 3.
                    case 1:
                        {
                            LinearLayout newLinearLayout =
                                (LinearLayout) mLayoutInflater.inflate(
                                        R.layout.item_cardeditor_entry_name, new LinearLayout(mActivity), false);

                            FrameLayout frameLayout_List_Entry_Select_CheckBox = (FrameLayout) newLinearLayout.findViewById(R.id.frameLayout_List_Entry_Select_CheckBox);
                            frameLayout_List_Entry_Select_CheckBox.setVisibility(View.VISIBLE);
                            frameLayout_List_Entry_Select_CheckBox.setId(calcViewID(i, j, 53, true));
                            frameLayout_List_Entry_Select_CheckBox.setOnClickListener(mCheckBoxListener);

                            final ClearableEditText editText_FirstName =
                                    (ClearableEditText) newLinearLayout.findViewById(R.id.editText_FirstName);
                            editText_FirstName.setId(calcViewID(i, j, 1, false));

                            editText_FirstName.setHint(
                                    CardModelManager.getCardFieldDataString(mActivity, fieldModel.mType, 1, null));

                            editText_FirstName.setText(
                                    fieldModel.mData[1]);

                            editText_FirstName.post(new Runnable() {
                                @Override
                                public void run() {
                                    editText_FirstName.addTextChangedListener(new CustomTextWatcher(editText_FirstName));
                                }
                            });
                            editText_FirstName.setOnFocusChangeListener(mFocusChangeListener);

                            // Focus goes to the first name of the entry at mIndexOfFieldToFocus
                            // when its type was touched last or the empty-card request is pending;
                            // the request is cleared once it is used.
                            if (fieldModel.mType == mTypeToFocus
                                    || ((CardEditorActivity)mActivity).mToFocusFirstNameIfNull) {
                                if (!mIsTipsShowing && j == mIndexOfFieldToFocus) {
                                    ((CardEditorActivity)mActivity).mToFocusFirstNameIfNull = false;
                                    editText_FirstName.requestFocus();
                                }
                            }

                            final ClearableEditText editText_MiddleName =
                                    (ClearableEditText) newLinearLayout.findViewById(R.id.editText_MiddleName);
                            if (editText_MiddleName != null) {
                                editText_MiddleName.setVisibility(View.GONE);
                            }

                            final ClearableEditText editText_LastName = (ClearableEditText) newLinearLayout.findViewById(R.id.editText_LastName);
                            editText_LastName.setId(calcViewID(i, j, 3, false));
                            editText_LastName.setHint(
                                    CardModelManager.getCardFieldDataString(mActivity, fieldModel.mType, 3, null));

                            editText_LastName.setText(fieldModel.mData[3]);

                            editText_LastName.post(new Runnable() {
                                @Override
                                public void run() {
                                    editText_LastName.addTextChangedListener(new CustomTextWatcher(editText_LastName));
                                }
                            });
                            editText_LastName.setOnFocusChangeListener(mFocusChangeListener);
                            // Mark the field that failed validation.
                            if ( mErrorIndicator.contains("last_name")) {
                                // Keeps the old background. The listener set next replaces
                                // mFocusChangeListener, so while it is marked this view no longer
                                // moves the card outline.
                                final Drawable background = editText_LastName.getBackground();
                                editText_LastName.setBackgroundColor(getResources().getColor(R.color.Error_Indicator));
                                editText_LastName.getOnFocusChangeListener();

                                editText_LastName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                                    @Override
                                    public void onFocusChange(View v, boolean hasFocus) {
                                        if (hasFocus) {
                                            editText_LastName.setBackground(background);
                                        }

                                    }
                                });
                            }

                            // Salutation view at data position 4 without the value flag, so
                            // SpinnerTextWatcher writes mData[4].
                            final DropdownSpinnerEditText spinner_SuffixName =
                                    (DropdownSpinnerEditText) newLinearLayout.findViewById(R.id.spinner_SuffixName);
                            spinner_SuffixName.setHint(R.string.Com_Hint_Salutation);
                            spinner_SuffixName.setId(calcViewID(i, j, 4, false));
                            spinner_SuffixName.setOnFocusChangeListener(mFocusChangeListener);
                            final ArrayList<String> srcContentArray = new ArrayList<>();

                            int indexOfSelectedValue = -1;

                            if (SalesForceOAuthActivity.mContactPickList == null) {
                                PPLog.debugLog("DevDebug", "Why ContactPickList is null?");
                            }

                            if (spinner_SuffixName != null && SalesForceOAuthActivity.mContactPickList != null) {
                                descriptionItem item = SalesForceOAuthActivity.mContactPickList.get("Salutation");
                                if (item != null) {
                                    // NONE_SELECTED leads the list, so picklist index t shows at t
                                    // + 1. Labels A and B with B as default give NONE_SELECTED, A,
                                    // B and index 2.
                                    srcContentArray.add(NONE_SELECTED);
                                    for (int t = 0; t < item.picklistValues.size(); t++) {
                                        srcContentArray.add(item.picklistValues.get(t).label);

                                        if (item.picklistValues.get(t).defaultValue == true) {
                                            indexOfSelectedValue = t + 1;    // Add 1 for NONE_SELECTED
                                        }
                                    }
                                } else {
                                    PPLog.releaseLog("DevDebug", "Missing Salutation List");
                                }

                                ArrayList<CardFieldModel> fields1 = CardEditorActivity.mCard.mNormalizedFields.get(i);
                                if (fields1.size() <= 0)
                                    PPLog.debugLog("DevDebug", "這裡的 fields size == 0?");
                                // An empty stored value shows the picklist default. The model
                                // changes only when the user picks, since the watcher is added
                                // after this setText.
                                String temp = fields1.get(j).mData[4];
                                if (!StringUtil.isValid(temp)) {
                                    if (indexOfSelectedValue < srcContentArray.size() && indexOfSelectedValue != -1) {
                                        temp = srcContentArray.get(indexOfSelectedValue);
                                    }
                                }

                                spinner_SuffixName.setText(temp);

                                spinner_SuffixName.setOnClickListener(new View.OnClickListener(){
                                    public void onClick(View v) {
                                        CharSequence[] cs = new CharSequence[srcContentArray.size()];
                                        srcContentArray.toArray(cs);
                                        AlertDialog dialog = new AlertDialog.Builder(mActivity, R.style.WCSF_DialogStyle)
                                                .setCancelable(true)
                                                .setItems(cs, new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Index 0 is NONE_SELECTED and clears the text; the
                                                        // watcher then stores an empty value.
                                                        if (which == 0) {
                                                            spinner_SuffixName.setText("");
                                                        } else {
                                                            spinner_SuffixName.setText(srcContentArray.get(which));
                                                        }
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .create();
                                        dialog.setCanceledOnTouchOutside(true);
                                        dialog.show();
                                    }
                                });

                                // The watcher is attached only while the list is accepted, so the
                                // rejection text set below never reaches the model.
                                if (SalesForceOAuthActivity.getSalutationListStatus()) {
                                    spinner_SuffixName.addTextChangedListener(new SpinnerTextWatcher(spinner_SuffixName));
                                }
                            }

                            // The rejected state is set after setText so that it is not overwritten.
                            if ( !SalesForceOAuthActivity.getSalutationListStatus() ) {
                                // Set after the picklist text so it replaces it, and the view is
                                // disabled.
                                spinner_SuffixName.setText(getString(R.string.Com_Reject_by_Salesforce));
                                spinner_SuffixName.setEnabled(false);
                                spinner_SuffixName.setTextColor(getResources().getColor(com.zenvetia.tipsmanager.R.color.white));
                                spinner_SuffixName.setBackgroundColor(getResources().getColor(R.color.textcolor_slide_left_evaluation_count));
                            }

                            int language = VersionManager.getUILanguage(mActivity);

                            final ClearableEditText editText_FirstPhoneticName =
                                (ClearableEditText) newLinearLayout.findViewById(R.id.editText_FirstPhoneticName);
                            // Phonetic views appear only for UI languages 2 and 3; their taps open
                            // dialogs in mEditTextTouchListener.
                            if (language == 2
                                    || language == 3) {
                                editText_FirstPhoneticName.setVisibility(View.VISIBLE);
                                editText_FirstPhoneticName.setId(calcViewID(i, j, 5, false));
                                editText_FirstPhoneticName.setHint(
                                        CardModelManager.getCardFieldDataString(
                                                mActivity, fieldModel.mType, 5, null));
                                editText_FirstPhoneticName.setText(
                                        fieldModel.mData[5]);
                                editText_FirstPhoneticName.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        editText_FirstPhoneticName.addTextChangedListener(new CustomTextWatcher(editText_FirstPhoneticName));
                                    }
                                });
                                editText_FirstPhoneticName.setOnTouchListener(mEditTextTouchListener);
                                editText_FirstPhoneticName.setOnFocusChangeListener(mFocusChangeListener);
                            } else {
                                editText_FirstPhoneticName.setVisibility(View.GONE);
                            }

                            final ClearableEditText editText_LastPhoneticName =
                                (ClearableEditText) newLinearLayout.findViewById(R.id.editText_LastPhoneticName);
                            if (language == 2
                                || language == 3) {
                                editText_LastPhoneticName.setVisibility(View.VISIBLE);
                                editText_LastPhoneticName.setId(calcViewID(i, j, 7, false));
                                editText_LastPhoneticName.setHint(
                                    CardModelManager.getCardFieldDataString(
                                            mActivity, fieldModel.mType, 7, null));
                                editText_LastPhoneticName.setText(fieldModel.mData[7]);
                                editText_LastPhoneticName.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        editText_LastPhoneticName.addTextChangedListener(new CustomTextWatcher(editText_LastPhoneticName));
                                    }
                                });
                                editText_LastPhoneticName.setOnTouchListener(mEditTextTouchListener);
                                editText_LastPhoneticName.setOnFocusChangeListener(mFocusChangeListener);
                            } else {
                                editText_LastPhoneticName.setVisibility(View.GONE);
                            }

                            if (newGroup.getChildCount() == 0) {
                                fieldModel.mIsMain = true;
                            } else {
                                fieldModel.mIsMain = false;
                            }

                            newLinearLayout.setTag(fieldModel);

                            if (fieldModel.mIsMain) {
                                newGroup.setTag(frameLayout_List_Entry_Select_CheckBox.findViewById(R.id.selected_status));
                            }

                            newGroup.addView(newLinearLayout);

                            // Scroll to the name group if it holds the first validation error.
                            if ( mErrorIndicator.contains("last_name")) {
                                // Only the key reported first decides the scroll target.
                                int index = mErrorIndicator.indexOf("last_name");
                                if ( index == 0) {
                                    mScrollToTargetView = newGroup;
                                }
                            }
                        }
                        break;

                    // Company row: name at data 1, phonetic at 2 for language 2 only, department
                    // at 4 and job title at 6.
                    case 100:
                        {
                            LinearLayout newLinearLayout =
                                    (LinearLayout) mLayoutInflater.inflate(
                                            R.layout.item_cardeditor_entry_organization, new LinearLayout(mActivity), false);

                            FrameLayout frameLayout_List_Entry_Select_CheckBox = (FrameLayout) newLinearLayout.findViewById(R.id.frameLayout_List_Entry_Select_CheckBox);
                            frameLayout_List_Entry_Select_CheckBox.setVisibility(View.VISIBLE);
                            frameLayout_List_Entry_Select_CheckBox.setId(calcViewID(i, j, 53, true));
                            frameLayout_List_Entry_Select_CheckBox.setOnClickListener(mCheckBoxListener);

                            final ClearableEditText editText_CompanyName =
                                (ClearableEditText) newLinearLayout.findViewById(R.id.editText_CompanyName);
                            editText_CompanyName.setId(calcViewID(i, j, 1, false));
                            editText_CompanyName.setHint(CardModelManager.getCardFieldDataString(mActivity, fieldModel.mType, 1, null));

                            editText_CompanyName.setText(fieldModel.mData[1]);

                            editText_CompanyName.post(new Runnable() {
                                @Override
                                public void run() {
                                    editText_CompanyName.addTextChangedListener(new CustomTextWatcher(editText_CompanyName));
                                }
                            });
                            editText_CompanyName.setOnFocusChangeListener(mFocusChangeListener);

                            // mTypeToFocus 100 focuses the company name; the values 4 and 5 below
                            // focus department and job title.
                            if (mTypeToFocus == 100
                                    && !mIsTipsShowing && j == mIndexOfFieldToFocus) {
                                editText_CompanyName.requestFocus();
                            }

                            // Mark the field that failed validation.
                            if ( mErrorIndicator.contains("company_name")) {
                                final Drawable background = editText_CompanyName.getBackground();
                                editText_CompanyName.setBackgroundColor(getResources().getColor(R.color.Error_Indicator));
                                editText_CompanyName.getOnFocusChangeListener();

                                // This replaces mFocusChangeListener, so while marked the company
                                // view no longer moves the card outline.
                                editText_CompanyName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                                    @Override
                                    public void onFocusChange(View v, boolean hasFocus) {
                                        if (hasFocus) {
                                            editText_CompanyName.setBackground(background);
                                        }

                                    }
                                });
                            }

                            int language = VersionManager.getUILanguage(mActivity);
                            final ClearableEditText editText_CompanyPhoneticName =
                                (ClearableEditText) newLinearLayout.findViewById(R.id.editText_CompanyPhoneticName);
                            if (language == 2) {
                                editText_CompanyPhoneticName.setVisibility(View.VISIBLE);
                                editText_CompanyPhoneticName.setId(calcViewID(i, j, 2, false));
                                editText_CompanyPhoneticName.setHint(CardModelManager.getCardFieldDataString(
                                    mActivity, fieldModel.mType, 2, null));
                                editText_CompanyPhoneticName.setText(fieldModel.mData[2]);
                                editText_CompanyPhoneticName.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        editText_CompanyPhoneticName.addTextChangedListener(
                                            new CustomTextWatcher(editText_CompanyPhoneticName));
                                    }
                                });
                                editText_CompanyPhoneticName.setOnTouchListener(mEditTextTouchListener);
                                editText_CompanyPhoneticName.setOnFocusChangeListener(mFocusChangeListener);
                            } else {
                                editText_CompanyPhoneticName.setVisibility(View.GONE);
                            }

                            final ClearableEditText editText_Department = (ClearableEditText) newLinearLayout.findViewById(R.id.editText_Department);
                            editText_Department.setId(calcViewID(i, j, 4, false));
                            editText_Department.setHint(CardModelManager.getCardFieldDataString(mActivity, fieldModel.mType, 4, null));

                            editText_Department.setText(fieldModel.mData[4]);

                            editText_Department.post(new Runnable() {
                                @Override
                                public void run() {
                                    editText_Department.addTextChangedListener(new CustomTextWatcher(editText_Department));
                                }
                            });
                            editText_Department.setOnFocusChangeListener(mFocusChangeListener);

                            if (mTypeToFocus == 4
                                    && !mIsTipsShowing && j == mIndexOfFieldToFocus) {
                                editText_Department.requestFocus();
                            }

                            // Lead types hide the department view; any other record type shows it.
                            if (mRecordType != null) {    // Lead records have no department.
                                if (mRecordType.toLowerCase().startsWith(("Lead").toLowerCase())) {
                                    editText_Department.setVisibility(View.GONE);
                                } else {
                                    editText_Department.setVisibility(View.VISIBLE);
                                }
                            }

                            final ClearableEditText editText_JobTitle =
                                (ClearableEditText) newLinearLayout.findViewById(R.id.editText_JobTitle);
                            editText_JobTitle.setId(calcViewID(i, j, 6, false));
                            editText_JobTitle.setHint(
                                    CardModelManager.getCardFieldDataString(mActivity, fieldModel.mType, 6, null));

                            editText_JobTitle.setText(fieldModel.mData[6]);

                            editText_JobTitle.post(new Runnable() {
                                @Override
                                public void run() {
                                    editText_JobTitle.addTextChangedListener(new CustomTextWatcher(editText_JobTitle));
                                }
                            });
                            editText_JobTitle.setOnFocusChangeListener(mFocusChangeListener);

                            if (mTypeToFocus == 5 && !mIsTipsShowing && j == mIndexOfFieldToFocus)
                                editText_JobTitle.requestFocus();

                            if (newGroup.getChildCount() == 0) {
                                fieldModel.mIsMain = true;
                            } else {
                                fieldModel.mIsMain = false;
                            }

                            newLinearLayout.setTag(fieldModel);

                            if (fieldModel.mIsMain) {
                                newGroup.setTag(frameLayout_List_Entry_Select_CheckBox.findViewById(R.id.selected_status));
                            }

                            newGroup.addView(newLinearLayout);

                            // Scroll to the company group if it holds the first validation error.
                            if ( mErrorIndicator.contains("company_name")) {
                                int index = mErrorIndicator.indexOf("company_name");
                                if ( index == 0) {
                                    mScrollToTargetView = newGroup;
                                }
                            }
                        }
                        break;

                    // Dropdown row filled from SalesForceOAuthActivity.mLeadPickList: Status for
                    // 15, LeadSource for 16, Industry for 17 and Rating for 18.
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                        {
                            LinearLayout newLinearLayout =
                                (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardeditor_entry_dropdownlist, new LinearLayout(mActivity), false);

                            FrameLayout frameLayout_List_Entry_Select_CheckBox = (FrameLayout) newLinearLayout.findViewById(R.id.frameLayout_List_Entry_Select_CheckBox);
                            frameLayout_List_Entry_Select_CheckBox.setVisibility(View.VISIBLE);
                            frameLayout_List_Entry_Select_CheckBox.setId(calcViewID(i, j, 53, true));
                            frameLayout_List_Entry_Select_CheckBox.setOnClickListener(mCheckBoxListener);

                            TextView textView_SubType = (TextView) newLinearLayout.findViewById(R.id.textView_SubType);
                            final DropdownSpinnerEditText spinner_Value = (DropdownSpinnerEditText) newLinearLayout.findViewById(R.id.spinner_Value);
                            LinearLayout ll_spinner = (LinearLayout) newLinearLayout.findViewById(R.id.ll_spinner);
                            final ArrayList<String> srcContentArray = new ArrayList<>();

                            int currentFieldType = fieldModel.mType;
                            if (spinner_Value != null) {
                                // Encoded at position 54 with the value flag, so
                                // SpinnerTextWatcher writes mValue. findFieldRect checks only
                                // position 52 for this type, so focus here moves no outline.
                                spinner_Value.setId(calcViewID(i, j, 54, true));

                                textView_SubType.setText(CardModelManager.getCardFieldTypeString(mActivity, fieldType));

                                ArrayList<CardFieldModel> fields1 = CardEditorActivity.mCard.mNormalizedFields.get(i);
                                if (fields.size() <= 0)
                                    PPLog.debugLog("DevDebug", "這裡的 fields size == 0?");

                                CardFieldModel fieldModel1 = fields.get(j);

                                String strContent = "";
                                int indexOfSelectedValue = -1;

                                srcContentArray.clear();
                                switch (currentFieldType) {
                                    case 15: {
                                        if (SalesForceOAuthActivity.mLeadPickList != null) {
                                            descriptionItem item = SalesForceOAuthActivity.mLeadPickList.get("Status");
                                            if (item != null) {
                                                // The status list has no NONE_SELECTED entry.
                                                for (int t = 0; t < item.picklistValues.size(); t++) {
                                                    srcContentArray.add(item.picklistValues.get(t).label);

                                                    // An empty value selects the default; otherwise the
                                                    // label equal to the value, ignoring case, is
                                                    // selected. Status has no leading entry, so its
                                                    // index is t itself.
                                                    if (item.picklistValues.get(t).defaultValue == true && !StringUtil.isValid(fieldModel1.mValue))
                                                    {
                                                        PPLog.releaseLog("DevDebug", "這是 預設值 : " + item.picklistValues.get(t).label);
                                                        indexOfSelectedValue = t;
                                                    } else if (StringUtil.isValid(fieldModel1.mValue) && item.picklistValues.get(t).label.equalsIgnoreCase(fieldModel1.mValue)) {
                                                        PPLog.releaseLog("DevDebug", "這是 現在使用的值 : " + item.picklistValues.get(t).label);

                                                        indexOfSelectedValue = t;
                                                    }
                                                }
                                            } else {
                                                PPLog.releaseLog("DevDebug", "Missing Status List");
                                            }
                                        }

                                        strContent = fieldModel1.mValue;

                                        break;
                                    }
                                    case 17: {
                                        if (SalesForceOAuthActivity.mLeadPickList != null) {
                                            descriptionItem item = SalesForceOAuthActivity.mLeadPickList.get("Industry");

                                            if (item != null) {
                                                srcContentArray.add(NONE_SELECTED);
                                                for (int t = 0; t < item.picklistValues.size(); t++) {
                                                    srcContentArray.add(item.picklistValues.get(t).label);

                                                    if (item.picklistValues.get(t).defaultValue == true && !StringUtil.isValid(fieldModel1.mValue))
                                                    {
                                                        PPLog.releaseLog("DevDebug", "這是 預設值 : " + item.picklistValues.get(t).label);
                                                        indexOfSelectedValue = t + 1;    // Add 1 for NONE_SELECTED
                                                    } else if (StringUtil.isValid(fieldModel1.mValue) && item.picklistValues.get(t).label.equalsIgnoreCase(fieldModel1.mValue)) {
                                                        PPLog.releaseLog("DevDebug", "這是 現在使用的值 : " + item.picklistValues.get(t).label);

                                                        indexOfSelectedValue = t + 1;    // Add 1 for NONE_SELECTED
                                                    }
                                                }
                                            } else {
                                                PPLog.releaseLog("DevDebug", "Missing Industry List");
                                            }
                                        }

                                        strContent = fieldModel1.mValue;

                                        break;
                                    }
                                    case 18: {
                                        if (SalesForceOAuthActivity.mLeadPickList != null) {
                                            descriptionItem item = SalesForceOAuthActivity.mLeadPickList.get("Rating");
                                            if (item != null) {
                                                srcContentArray.add(NONE_SELECTED);
                                                for (int t = 0; t < item.picklistValues.size(); t++) {
                                                    srcContentArray.add(item.picklistValues.get(t).label);

                                                    if (item.picklistValues.get(t).defaultValue == true && !StringUtil.isValid(fieldModel1.mValue))
                                                    {
                                                        PPLog.releaseLog("DevDebug", "這是 預設值 : " + item.picklistValues.get(t).label);
                                                        indexOfSelectedValue = t + 1;    // Add 1 for NONE_SELECTED
                                                    } else if (StringUtil.isValid(fieldModel1.mValue) && item.picklistValues.get(t).label.equalsIgnoreCase(fieldModel1.mValue)) {
                                                        PPLog.releaseLog("DevDebug", "這是 現在使用的值 : " + item.picklistValues.get(t).label);

                                                        indexOfSelectedValue = t + 1;    // Add 1 for NONE_SELECTED
                                                    }
                                                }
                                            } else {
                                                PPLog.releaseLog("DevDebug", "Missing Rating List");
                                            }
                                        }

                                        strContent = fieldModel1.mValue;

                                        break;
                                    }
                                    case 16: {
                                        if (SalesForceOAuthActivity.mLeadPickList != null) {
                                            descriptionItem item = SalesForceOAuthActivity.mLeadPickList.get("LeadSource");
                                            if (item != null) {
                                                srcContentArray.add(NONE_SELECTED);
                                                for (int t = 0; t < item.picklistValues.size(); t++) {
                                                    srcContentArray.add(item.picklistValues.get(t).label);

                                                    if (item.picklistValues.get(t).defaultValue == true && !StringUtil.isValid(fieldModel1.mValue))
                                                    {
                                                        PPLog.releaseLog("DevDebug", "這是 預設值 : " + item.picklistValues.get(t).label);
                                                        indexOfSelectedValue = t + 1;    // Add 1 for NONE_SELECTED
                                                    } else if (StringUtil.isValid(fieldModel1.mValue) && item.picklistValues.get(t).label.equalsIgnoreCase(fieldModel1.mValue)) {
                                                        PPLog.releaseLog("DevDebug", "這是 現在使用的值 : " + item.picklistValues.get(t).label);

                                                        indexOfSelectedValue = t + 1;    // Add 1 for NONE_SELECTED
                                                    }
                                                }
                                            } else {
                                                PPLog.releaseLog("DevDebug", "Missing Lead_Source List");
                                            }
                                        }

                                        strContent = fieldModel1.mValue;

                                        break;
                                    }
                                }

                                // With no stored value the default label is shown, but it is not
                                // written to the model.
                                if (!StringUtil.isValid(strContent)) {
                                    if (indexOfSelectedValue < srcContentArray.size() && indexOfSelectedValue != -1)
                                        strContent = srcContentArray.get(indexOfSelectedValue);
                                }

                                if (currentFieldType == 15)
                                    PPLog.debugLog("20190312", "目前的 Status = " + strContent);

                                spinner_Value.setText(strContent);

                                spinner_Value.setOnClickListener(new View.OnClickListener(){
                                    public void onClick(View v) {
                                        CharSequence[] cs = new CharSequence[srcContentArray.size()];
                                        srcContentArray.toArray(cs);
                                        AlertDialog dialog = new AlertDialog.Builder(mActivity, R.style.WCSF_DialogStyle)
                                                .setCancelable(true)
                                                .setItems(cs, new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Type 15 has no NONE_SELECTED, so index 0 is a real
                                                        // status; in the other types index 0 clears the
                                                        // value.
                                                        if (fieldModel.mType != 15 && which == 0) {
                                                            spinner_Value.setText("");
                                                        } else {
                                                            spinner_Value.setText(srcContentArray.get(which));
                                                        }
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .create();
                                        dialog.setCanceledOnTouchOutside(true);
                                        dialog.show();
                                    }
                                });
                            }

                            // Each picklist has its own accepted flag in SalesForceOAuthActivity.
                            boolean rejectShow = false;

                            switch (currentFieldType) {
                                case 15:
                                    rejectShow = !SalesForceOAuthActivity.getLeadStatusListStatus();
                                    break;

                                case 16:
                                    rejectShow = !SalesForceOAuthActivity.getLeadSourceListStatus();
                                    break;

                                case 17:
                                    rejectShow = !SalesForceOAuthActivity.getLeadIndustryListStatus();
                                    break;

                                case 18:
                                    rejectShow = !SalesForceOAuthActivity.getLeadRatingListStatus();
                                    break;
                            }

                            // A rejected list shows a message and is disabled; no watcher is
                            // attached, so the message never reaches the model.
                            if ( rejectShow ) {
                                spinner_Value.setText(getString(R.string.Com_Reject_by_Salesforce));
                                spinner_Value.setEnabled(false);
                                spinner_Value.setTextColor(getResources().getColor(com.zenvetia.tipsmanager.R.color.white));
                                spinner_Value.setBackgroundColor(getResources().getColor(R.color.textcolor_slide_left_evaluation_count));
                            }

                            if (!rejectShow) {
                                spinner_Value.addTextChangedListener(new SpinnerTextWatcher(spinner_Value));
                            }

                            if (newGroup.getChildCount() == 0) {
                                fieldModel.mIsMain = true;
                            } else {
                                fieldModel.mIsMain = false;
                            }

                            newLinearLayout.setTag(fieldModel);

                            if (fieldModel.mIsMain) {
                                newGroup.setTag(frameLayout_List_Entry_Select_CheckBox.findViewById(R.id.selected_status));
                            }

                            newGroup.addView(newLinearLayout);

                            PPLog.debugLog("20190227", "為商機增加分隔線的時候為什麼會失敗? indexOfField = " + j);

                            // Each dropdown row is followed by its own thin line in the outer
                            // list.
                            FrameLayout thinLineLayout = (FrameLayout) mLayoutInflater.inflate(
                                    R.layout.item_cardeditor_section_sub, new FrameLayout(mActivity), false);
                            mCardFieldListLayout.addView(thinLineLayout);

                        }
                        break;

                    case 19: {
                        PPLog.debugLog("DevDebug", "區分這是哪一種紀錄型態, 不需要顯示在底下");
                        break;
                    }

                    default:
                        break;
                }
            }

            // A divider follows the section while the category holds at least one entry and fewer
            // than its maximum.
            if (fields.size() < CardModelManager.getMaxNumberOfCardField(fieldType)
                    && fields.size() > 0) {

                FrameLayout lineDivider = (FrameLayout) mLayoutInflater.inflate(
                    R.layout.item_cardeditor_section_sub, new FrameLayout(mActivity), false);
                mCardFieldListLayout.addView(lineDivider);
            }

            FrameLayout bottomView = (FrameLayout) mLayoutInflater.inflate(
                    R.layout.item_cardeditor_section_end, new FrameLayout(mActivity), false);
            mCardFieldListLayout.addView(bottomView);
        }

        // Posted so the rows are laid out before the target's top is read.
        if (mScrollToTargetView != null) {
            mCardFieldListLayout.post(new Runnable() {
                @Override
                public void run() {
                    Rect foundRect = new Rect();
                    Point p = new Point();

                    foundRect.left = 0;
                    foundRect.top = 0;
                    foundRect.bottom = 0;
                    foundRect.right = 0;

                    p.x = 0;
                    p.y = 0;

                    mCardFieldListLayout.getChildVisibleRect(mScrollToTargetView, foundRect, p);

                    PPLog.releaseLog("20190308", "0 Left = " + foundRect.left);
                    PPLog.releaseLog("20190308", "0 Top = " + foundRect.top);

                    int y = mScrollToTargetView.getTop();

                    PPLog.releaseLog("20190308", "Left = " + mScrollToTargetView.getLeft());
                    PPLog.releaseLog("20190308", "Top = " + mScrollToTargetView.getTop());

                    // Scrolls so the target group's top offset within the field list becomes the
                    // scroll position.
                    mScrollViewForCardField.scrollTo(0, y);
                    mScrollToTargetView = null;
                }
            });
        }
    }

    /**
     * Check for "Record Type" field see if the new value is different from the old
     * value. The new value is shown on the Card Editor view.
     *
     * @return true if the record type has changed, false otherwise.
     */
    public boolean updateSalesforceRecordType() {
        // Reads the first entry of category 20, or empty when there is none. Going from empty to
        // "Leads" returns true; "leads" to "Leads" returns false because the comparison ignores
        // case.
        String oldType = mRecordType;

        ArrayList<CardFieldModel> cardFieldModels = CardEditorActivity.mCard.
                mNormalizedFields.get(20);
        if (cardFieldModels != null && cardFieldModels.size() > 0) {
            mRecordType = cardFieldModels.get(0).mValue;
        } else {
            mRecordType = "";
        }

        if (mTextGroupsValue != null) {
            mTextGroupsValue.setText(mRecordType);
        }

        return !mRecordType.equalsIgnoreCase(oldType);
    }

    /**
     * Judge whether the view edits the value of a field rather than one of its data.
     *
     * @param id The ID of the view to be judged.
     * @return true if the view is a value one.
     */
    private boolean checkIsChangingValueNotData(int id) {
        // Value views end in 01: 5201 % 100 = 1, while a data view such as 2,010,400 gives 0.
        return (id % 100 == 1);
    }

    /**
     * Accept a view ID and return the corresponding CardFieldModel.
     *
     * @param resID The ID of the view.
     * @return The corresponding card field, or null if none matches.
     */
    private CardFieldModel findFieldRect(int resID) {
        // Scans every entry and compares resID with the IDs its views would have: types 1, 3 and
        // 100 check their data positions, and the others only the value view at 52. Returns the
        // first match.
        for (int systemInx = 0; systemInx < CardEditorActivity.mCard.mNormalizedFields.size(); systemInx++) {
            ArrayList<CardFieldModel> cardFieldModels = CardEditorActivity.mCard.mNormalizedFields.get(systemInx);
            for (int modelsInx = 0; modelsInx < cardFieldModels.size(); modelsInx++) {
                CardFieldModel field = cardFieldModels.get(modelsInx);
                switch (field.mType) {
                // Type 1 fields have seven editing views.
                case 1:
                    if (resID == calcViewID(systemInx, modelsInx, 0, false)) {
                        return field;
                    }

                    if (resID == calcViewID(systemInx, modelsInx, 1, false)) {
                        return field;
                    }

                    if (resID == calcViewID(systemInx, modelsInx, 2, false)) {
                        return field;
                    }

                    if (resID == calcViewID(systemInx, modelsInx, 3, false)) {
                        return field;
                    }

                    if (resID == calcViewID(systemInx, modelsInx, 4, false)) {
                        return field;
                    }

                    if (resID == calcViewID(systemInx, modelsInx, 5, false)) {
                        return field;
                    }

                    if (resID == calcViewID(systemInx, modelsInx, 7, false)) {
                        return field;
                    }

                    break;
                // Type 3 fields have five editing views.
                case 3:
                    if (resID == calcViewID(systemInx, modelsInx, 0, false)) {
                        return field;
                    }

                    if (resID == calcViewID(systemInx, modelsInx, 1, false)) {
                        return field;
                    }

                    if (resID == calcViewID(systemInx, modelsInx, 2, false)) {
                        return field;
                    }

                    if (resID == calcViewID(systemInx, modelsInx, 4, false)) {
                        return field;
                    }

                    if (resID == calcViewID(systemInx, modelsInx, 3, false)) {
                        return field;
                    }

                    break;
                // Type 100 fields have four editing views.
                case 100:
                    if (resID == calcViewID(systemInx, modelsInx, 1, false)) {
                        return field;
                    }

                    if (resID == calcViewID(systemInx, modelsInx, 2, false)) {
                        return field;
                    }

                    if (resID == calcViewID(systemInx, modelsInx, 4, false)) {
                        return field;
                    }

                    if (resID == calcViewID(systemInx, modelsInx, 6, false)) {
                        return field;
                    }

                    break;
                // Other fields are edited through their value view.
                default:
                    if (resID == calcViewID(systemInx, modelsInx, 52, true)) {
                        return field;
                    }
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Hide the soft keyboard.
     *
     * @param v The current View that has focus.
     */
    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Build a view ID from the category index, the field index, the view position
     * and whether the view edits the value of the field.
     */
    private int calcViewID(int systemInx, int modelsInx, int position, boolean isValue) {
        // Example: category 2, entry 1, data position 4 gives 2,000,000 + 10,000 + 400 =
        // 2,010,400; the value view at 52 of the same entry gives 2,015,201.
        return systemInx * INDEX_MULTIPLE_FIELDS_POSITION + modelsInx * INDEX_MULTIPLE_FIELD_POSITION + position * INDEX_MULTIPLE_DATA_POSITION + (isValue ? 1 : 0);
    }

    /**
     * Removes the entry named by the clicked view's ID and rebuilds, since every later entry's
     * index, and with it its view IDs, shifts down by one.
     */
    private View.OnClickListener mRemoveButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ArrayList<CardFieldModel> fieldList = mCard.mNormalizedFields.get(getFieldsPosition(view.getId()));
            // remove(Object) drops the first element of the list that equals that entry.
            fieldList.remove(fieldList.get(getFieldPosition(view.getId())));
            hideKeyboard(view);
            ((CardEditorActivity) mActivity).mIsContentsEdited = true;
            loadFieldListLayouts();
        }
    };

    /**
     * The watcher will keep the data and value of the editing card field updated
     * to the Card Editor's mCard object in real time.
     */
    private class CustomTextWatcher implements TextWatcher {
        /**
         * The view whose ID is decoded on every change; it is not copied, so a later setId is
         * seen.
         */
        public ClearableEditText mView;

        CustomTextWatcher(ClearableEditText view) {
            mView = view;
        }

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Resolves the entry from the view's current ID on each change, then stores the text in
         * mValue for value views or in mData at the decoded position.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            CardFieldModel field = CardEditorActivity.
                    mCard.mNormalizedFields.get(getFieldsPosition(mView.getId())).
                    get(getFieldPosition(mView.getId()));
            if (checkIsChangingValueNotData(mView.getId())) {
                field.mValue = s.toString();
            } else {
                int id = getDataPosition(mView.getId());
                field.mData[id] = s.toString();
            }
            ((CardEditorActivity) mActivity).mIsContentsEdited = true;
        }
    }

    private class SpinnerTextWatcher implements TextWatcher {
        public EditText mView;

        SpinnerTextWatcher(EditText view) {
            mView = view;
        }

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * The same write-back as CustomTextWatcher, for picklist views that are plain EditTexts.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            CardFieldModel field = CardEditorActivity.mCard.mNormalizedFields.get(getFieldsPosition(mView.getId())).
                    get(getFieldPosition(mView.getId()));
            if (checkIsChangingValueNotData(mView.getId())) {
                field.mValue = s.toString();
            } else {
                int id = getDataPosition(mView.getId());
                field.mData[id] = s.toString();
            }
            ((CardEditorActivity) mActivity).mIsContentsEdited = true;
        }
    }

    /**
     * Loads the shown side's card image at the image area's size off the main thread, then binds
     * it on the main thread and re-applies toolbar color, profile row and field outline.
     */
    public class LoadCardImageTask extends AsyncTask<Void,Integer,Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... params) {

            // Portrait without a readable front image shrinks the area to toolbar height;
            // landscape always uses the full computed size.
            if (FileUtil.isReadableFile(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true)) ||
                    mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                calcCardImageSize(mActivity.getResources().getConfiguration().orientation);
            } else {
                CARD_IMAGE_HEIGHT = mActivity.getResources().getDimension(com.zenvetia.license.sdk.R.dimen.height_toolbar);
            }

            CardEditorActivity cardEditorActivity = (CardEditorActivity) mActivity;
            // Reads the static side flag when the task runs, so a flip made before that point
            // loads the new side.
            return ImageManager.loadCardImageForLayout(cardEditorActivity.mCard.mID,
                    CardEditorFragment.mIsFrontImage, (int) CARD_IMAGE_WIDTH, (int) CARD_IMAGE_HEIGHT);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            if (mFieldImage != null) {
                if (bitmap != null) {
                    // Has image
                    BitmapFactory.Options opt = BitmapUtil.getSizeOptions(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, mIsFrontImage));
                    // The sample size compares the file's dimensions with the target size and is
                    // passed to initial along with the bitmap.
                    int sampleSize = BitmapUtil.computeSampleSizeTwoSide(opt.outWidth, opt.outHeight,
                            (int) CARD_IMAGE_WIDTH, (int) CARD_IMAGE_HEIGHT);
                    mImageBitmap = bitmap;
                    mFieldImage.initial(mActivity, mImageBitmap, sampleSize);
                    mFieldImage.setFrontImage(mIsFrontImage);
                } else {
                    // Has no image
                   if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                       // With no bitmap, only landscape installs a placeholder image; portrait
                       // keeps whatever mFieldImage showed before.
                       BitmapFactory.Options opt = BitmapUtil.getSizeOptions(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, mIsFrontImage));
                       int sampleSize = BitmapUtil.computeSampleSizeTwoSide(opt.outWidth, opt.outHeight,
                               (int) CARD_IMAGE_WIDTH, (int) CARD_IMAGE_HEIGHT);
                       mImageBitmap = ImageManager.createNoCardImage(mActivity, mActivity.getLayoutInflater());
                       mFieldImage.initial(mActivity, mImageBitmap, sampleSize);
                       mFieldImage.setFrontImage(mIsFrontImage);
                   }
                }
                // Applied after binding so the view ends at the size this task computed.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) CARD_IMAGE_WIDTH, (int) CARD_IMAGE_HEIGHT);
                mFieldImage.setLayoutParams(lp);
            }

            if (mRelativeLayoutToolBar != null) {
                // The toolbar turns opaque in landscape or when no front image exists, and stays
                // transparent over the image otherwise.
                if (!FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true))
                        && !FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true))
                        || mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mRelativeLayoutToolBar.setBackgroundColor(mActivity.getResources().getColor(com.zenvetia.license.sdk.R.color.background_toolbar));
                } else {
                    mRelativeLayoutToolBar.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
                }
            }

            // Rebinding the profile row also posts CheckIfDisplayTips.
            refreshProfileFrame();

            // Highlight the focused field on the matching side of the card.
            if (mFocusFieldID != -1) {
                // The focused field is looked up again because its side may differ from the one
                // just loaded.
                CardFieldModel field = findFieldRect(mFocusFieldID);
                if (field != null) {
                    Rect rect = field.mRect;
                    if (field.mType == 100) {
                        switch (getDataPosition(mFocusFieldID)) {
                        case 4:
                            rect = field.mDepartmentRect;
                            break;
                        case 6:
                            rect = field.mJobTitleRect;
                            break;
                        }
                    }
                    boolean needToResetImage = false;
                    // A field read from the other side flips mIsFrontImage and starts another
                    // load, whose completion applies the outline; sources other than 1 and 2 leave
                    // the side alone.
                    if (field.mSource == 1) {
                        needToResetImage = !mIsFrontImage;
                        mIsFrontImage = true;
                    } else if (field.mSource == 2) {
                        needToResetImage = mIsFrontImage;
                        mIsFrontImage = false;
                    }
                    if (needToResetImage) {
                        refreshCardImage();
                    }

                    if (rect != null) {
                        // Outlines the field's area when the entry has one; otherwise the
                        // highlight is cleared.
                        showClipCorner(true, mIsFrontImage, rect);
                    } else if (mFieldImage != null) {
                        mFieldImage.resetImageAndCleanHighLine();
                    }
                }
            }

            super.onPostExecute(bitmap);
        }
    }
}
