package com.zenvetia.bcr.worldcard.interfaces.cardeditor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.activities.SelectSalesforceRecordTypeActivity;
import com.zenvetia.bcr.worldcard.interfaces.normals.sheets.TopSheet;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.AddressUtil;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.ppbasicsupport.PPLog;
import com.zenvetia.ppsalesforcesupport.SalesForceOAuthActivity;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class CardEditorFragment extends Fragment {
    private static final String TAG = "CardEditorFragment";

    /**
     * These ids are given to views created in code for each field row.
     */
    private static final int FIELD_ID = 52;

    private static final int INDEX_MULTIPLE_DATA_POSITION = 100;
    private static final int INDEX_MULTIPLE_FIELD_POSITION = 10000;
    private static final int INDEX_MULTIPLE_FIELDS_POSITION = 1000000;

    private static final int CHECKBOX_ID = 53;

    private static final float CARD_IMAGE_HEIGHT_RATIO = 0.33f;

    private static final int SPINNER_ID = 51;

    private static final int REMOVE_BUTTON_ID = 50;

    private static final int TEXTVIEW_ID = 54;

    public static final int REQUEST_CODE_GET_RECORD_TYPE = 9000;

    private static TextView mAccountNameTextView;

    private static TextView mAccountGroupTextView;

    private static boolean mDisableTips = false;

    private float CARD_IMAGE_HEIGHT;

    private float CARD_IMAGE_WIDTH;

    public int mTypeToFocus = 0;

    public int mIndexOfFieldToFocus = 0;

    public int mFocusFieldID = -1;

    private ImageView mImageViewFavorites;

    private ImageView mSelectedNameView;

    private boolean mIsTipsShowing;

    private LayoutInflater mLayoutInflater;

    private RadioGroup mSelectedRadioGroup;

    private View mRootView;

    private Activity mActivity;

    private LinearLayout mCardFieldListLayout;

    private CardFieldImage mFieldImage;

    /**
     * Static, so the side shown is shared by every instance of this fragment and survives its
     * recreation.
     */
    public static boolean mIsFrontImage = true;

    private ScrollView mScrollViewForCardField;

    private View mScrollToTargetView;

    private TopSheet mTopSheet;

    private RelativeLayout mRelativeLayoutToolBar;

    private TextView mTextGroupsValue;

    private LinearLayout mProfileFrame;

    View.OnClickListener mGroupsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    private static String NONE_SELECTED = "-- None --";

    ArrayList<ArrayList<CardFieldSubTypeItem>> mItemsArray =
            new ArrayList<ArrayList<CardFieldSubTypeItem>>();

    /**
     * Pairs a spinner's view id with the subtype id it stands for.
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

    private Bitmap mImageBitmap = null;

    /* Edit Text Field Select Dialog */
    private int mWhichCountry = 0;

    private int mWhichCountryArea = 0;

    private View.OnClickListener mRecordTypeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            PPLog.debugLog("DanaDebug",
                      "已經上傳過的 CardEditorActivity.mCard.mReserved1 的內容是? "
                              + CardEditorActivity.mCard.mReserved1);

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

                // With no stored record type, the second entry of the available resources list is
                // preselected. If the list is null or has fewer than two entries, an empty string
                // is sent, so the extra is never null.
                if (recordTypeInfo == null || recordTypeInfo.isEmpty()) {
                    final ArrayList<String> mResourceList = SalesForceOAuthActivity.getAvailableResourcesList();
                    if (mResourceList != null && mResourceList.size() >= 2) {
                        recordTypeInfo = mResourceList.get(1);
                    } else {
                        recordTypeInfo = "";
                    }
                }
                srt.putExtra("SELECTED_RECORD_GROUP", recordTypeInfo);
                // The activity is started from mActivity, not the fragment, so the result goes to
                // the hosting activity's onActivityResult under REQUEST_CODE_GET_RECORD_TYPE. This
                // fragment never receives it.
                mActivity.startActivityForResult(srt, REQUEST_CODE_GET_RECORD_TYPE);
            }
        }
    };

    // 用來按的勾勾
    private RadioGroup mHomeGroup = null;

    private RadioGroup mMobileGroup = null;

    private RadioGroup mWorkGroup = null;

    private RadioGroup mOtherGroup = null;

    private RadioGroup mWorkFaxGroup = null;

    private RadioGroup mAddressWorkGroup = null;

    private RadioGroup mAddressOtherGroup = null;

    private RadioGroup mLeadOtherGroup = null;

    private FrameLayout mStartSection = null;

    private boolean mBoolLeadSectionConstructed = false;

    private String mRecordType = "";

    private ArrayList<String> mErrorIndicator = new ArrayList<String>();

    private View.OnClickListener mCheckBoxListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            ViewParent vp = (ViewParent) view.getParent();

            PPLog.debugLog("Dana20190412",
                    "點中的 View Parent 是 : " + vp);

            // The clicked view must sit somewhere inside a RadioGroup. This loop climbs parents
            // until it finds one and has no other exit.
            while (!(vp instanceof RadioGroup)) {
                PPLog.debugLog("Dana20190412",
                        "現在的 vp 是" + vp + ", 有 Tag 嗎? " + ((View) vp).getTag());
                vp = vp.getParent();
                PPLog.debugLog("Dana20190412",
                        "點中的 View Parent 再上一層是 : " + vp);
            }
            RadioGroup radioGroupTmp = (RadioGroup) vp;

            // The group's tag holds the ImageView selected in it last, set at the end of this
            // listener. It is null until the group's first click.
            ImageView ivTmp = (ImageView) radioGroupTmp.getTag();
            PPLog.debugLog("Dana20190412",
                    "找到這個 Group 目前所選的 View 是 : " + ivTmp);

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
                    // A failure is only logged, and the click still goes on to select the clicked
                    // item.
                    PPLog.releaseLog("Dana20190412", "失敗", e);
                }
            } else {
                ivTmp = null;
            }

            // 目前所選的 "不是" 當前這一個
            if (ivTmp != null && ivClicked != ivTmp) {
                // 把 ivTmp 勾選住的拿掉
                try {
                    JustUncheckSiblingsOrAll(ivTmp, false);
                    PPLog.debugLog("Dana20190412",
                            "當前所選的項目是被取消的嗎? " + ivTmp.isSelected());
                } catch (Exception e) {
                    PPLog.releaseLog("DanaDebug", "失敗", e);
                }
            }

            // 點中的原本是未選取
            if (!boolIsSelectedOriginal) {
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

            mSelectedRadioGroup = radioGroupTmp;
            boolean boolIsSelectedDone = ivClicked.isSelected();
            PPLog.debugLog("Dana20190412",
                    "iv 這個項目現在的狀態是 : " + (boolIsSelectedDone ? "已經選取" : "未選取"));
            // The tag update must follow the selection so the next click finds this ImageView as
            // the group's current choice.
            mSelectedRadioGroup.setTag(ivClicked);
            mSelectedRadioGroup.invalidate();
        }
    };

    private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                return;
            }

            CardFieldModel field = findFieldRect(view.getId());
            if (field == null) {
                return;
            }

            // The focus id is recorded only for views that map to a field model. Focus on any
            // other view leaves the previous id.
            mFocusFieldID = view.getId();

            Rect rect = field.mRect;
            // For type 100, data positions 4 and 6 highlight their own rectangles instead of the
            // field's rectangle. If that rectangle is null, the highlight is cleared below.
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
            // changeToFront is true whenever the side switches in either direction, so the image
            // is redrawn both front-to-back and back-to-front. Sources other than 1 and 2 keep the
            // current side.
            if (field.mSource == 1) {
                changeToFront = !mIsFrontImage;
                mIsFrontImage = true;
            } else if (field.mSource == 2) {
                changeToFront = mIsFrontImage;
                mIsFrontImage = false;
            }

            if (changeToFront) {
                refreshCardImage();
            }

            if (rect != null) {
                showClipCorner(true, mIsFrontImage, rect);
            } else {
                if (mFieldImage != null) {
                    mFieldImage.resetImageAndCleanHighLine();
                }
            }
        }
    };

    private View.OnTouchListener mEditTextTouchListener = new View.OnTouchListener() {
        int mYear, mMonth, mDayOfMonth;
        Calendar mCalendar;

        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            // The view id must decode through getFieldsPosition, getFieldPosition and
            // getDataPosition into valid indices of mCard.mNormalizedFields. An id that does not
            // will make this lookup throw.
            final CardFieldModel field = CardEditorActivity.mCard.mNormalizedFields.get(
                    getFieldsPosition(v.getId())).get(getFieldPosition(v.getId()));
            final int dataPosition = getDataPosition(v.getId());
            int uiLang = VersionManager.getUILanguage(mActivity);
            switch (event.getAction()) {
                // Returning true from onTouch stops the EditText's own touch handling, so it
                // neither takes focus nor opens the keyboard. Every field type that opens a dialog
                // on ACTION_UP therefore has to return true here as well, or the keyboard appears
                // behind the dialog.
                case MotionEvent.ACTION_DOWN:
                    switch (field.mType) {
                        case 100:
                            // On ACTION_UP, type 100 at position 2 returns true for any uiLang,
                            // but a dialog opens only for 2 and 3.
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
                    switch (field.mType) {
                        case 1:
                            if (dataPosition == 4) {
                                hideKeyboard(v);
                                // Picker-style fields clear the focus target instead of recording
                                // one.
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
                            // Any other type records its type and field index as the target to
                            // focus later.
                            mTypeToFocus = field.mType;
                            mIndexOfFieldToFocus = getFieldPosition(v.getId());
                            break;
                    }

                    switch (field.mType) {
                        case 3:
                            if (dataPosition == 4) {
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
                                                                // -1 means no second-level area was chosen. It stays
                                                                // -1 when the chosen code is not an integer.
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
                                                                // The code table is indexed by the same which as the
                                                                // names list. Both are built from field.mData[5] and
                                                                // the same language, so they must match in length
                                                                // and order.
                                                                String code =
                                                                        countryCodeTable[mWhichCountry];
                                                                // An integer code opens a second list. The choice
                                                                // there overwrites mWhichCountry with an index into
                                                                // that list rather than the first one.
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
                                return true;
                            }
                            break;
                        case 100:
                            if (dataPosition == 2) {
                                switch (uiLang) {
                                    case 2:
                                        // With uiLang 2 the dialog gets the trimmed company name
                                        // as its source text. With uiLang 3 an existing value is
                                        // preferred, else a phonetic form of mData[1] is computed.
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
                            // Position 4 only logs here. It then returns false, so the EditText
                            // handles the touch after the keyboard was hidden above.
                            if (dataPosition == 4) {
                                PPLog.debugLog("DanaDebug",
                                        "向上的按鈕, 跑到稱謂的欄位, 要做甚麼事?");
                            }
                            // Positions 5 and 7 take their source text from mData[1] and mData[3].
                            // For uiLang other than 2 or 3, no dialog opens, yet the touch is
                            // still consumed.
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
                            // The calendar is in UTC so the date parsed from, and written back as,
                            // a 'Z' timestamp keeps its day. If parsing fails, the picker starts
                            // at today's UTC date.
                            mCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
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
                                // Calendar months are zero-based, so one is added here to match
                                // the parsed "MM". The picker call below subtracts it again. For
                                // example, "2019-04-12T00:00:00Z" gives 2019, 4 and 12, and the
                                // picker gets month 3.
                                mMonth = mCalendar.get(Calendar.MONTH) + 1;
                                mDayOfMonth = mCalendar.get(Calendar.DAY_OF_MONTH);
                            }

                            final DatePicker datePicker = new DatePicker(mActivity);
                            datePicker.init(mYear, mMonth - 1, mDayOfMonth, null);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                // Shows only the spinners. The call is guarded because the method
                                // exists only from Honeycomb on.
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
                                                            // These fields live on the single listener instance.
                                                            // They are reset from field.mValue on the next
                                                            // touch, so they hold only the latest pick.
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
                    // Types without a dialog return false so the EditText handles the touch as
                    // usual.
                    return false;
            }
            // MOVE, CANCEL and other actions are never consumed.
            return false;
        }
    };
}
