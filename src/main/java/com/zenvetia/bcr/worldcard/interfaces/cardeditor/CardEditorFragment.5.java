package com.zenvetia.bcr.worldcard.interfaces.cardeditor;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.ppbasicsupport.PPLog;
import com.zenvetia.ppsalesforcesupport.SalesForceOAuthActivity;
import com.zenvetia.ppsalesforcesupport.model.descriptionItem;
import java.util.ArrayList;

/**
 * Builds the editable list of card fields for CardEditorActivity.mCard. It groups repeated entries
 * under a main one and fills the picklists from the static lists in SalesForceOAuthActivity.
 */
public class CardEditorFragment extends Fragment {

    /**
     * Inserted as item 0 of the salutation, industry, rating and lead source lists. Picking item 0
     * clears the value to an empty string. The status list has no such entry.
     */
    private static String NONE_SELECTED = "-- None --";
    private Activity mActivity;
    private LinearLayout mCardFieldListLayout;
    private boolean mIsTipsShowing;
    private LayoutInflater mLayoutInflater;
    private LinearLayout mProfileFrame;
    /**
     * Set while building to the group that holds the first validation error. It is read and reset
     * to null by the posted scroll at the end of loadFieldListLayouts.
     */
    private View mScrollToTargetView;
    private ScrollView mScrollViewForCardField;
    private TextView mTextGroupsValue;
    /**
     * Together with mIndexOfFieldToFocus, picks the single entry whose box requests focus during a
     * rebuild.
     */
    public int mTypeToFocus = 0;
    public int mIndexOfFieldToFocus = 0;
    /**
     * One group per phone or address subtype. They are shared by all entries of that subtype
     * during one rebuild and reset at the start of the next.
     */
    private RadioGroup mHomeGroup = null;
    private RadioGroup mMobileGroup = null;
    private RadioGroup mWorkGroup = null;
    private RadioGroup mOtherGroup = null;
    private RadioGroup mWorkFaxGroup = null;
    private RadioGroup mAddressWorkGroup = null;
    private RadioGroup mAddressOtherGroup = null;
    /**
     * Passed to shouldShowThisField, and compared against "Lead" to hide the department box.
     */
    private String mRecordType = "";
    private FrameLayout mStartSection = null;
    /**
     * Becomes true once the shared "Other" header for types 15 to 18 has been added.
     */
    private boolean mBoolLeadSectionConstructed = false;
    /**
     * Holds keys such as "email_address", "last_name" and "company_name". Order matters: every
     * listed field gets the error colour, but only the key at index 0 sets the scroll target.
     */
    private ArrayList<String> mErrorIndicator = new ArrayList<>();

    /**
     * Links a position in a subtype text list (mSpinnerID) to a subtype ID. mSpinnerID is used
     * directly as an index into the list built from the same items, so it must be smaller than the
     * number of items.
     */
    private class CardFieldSubTypeItem {
        int mSpinnerID;
        int mSubTypeID;

        CardFieldSubTypeItem(int mSpinnerID, int mSubTypeID) {
            this.mSpinnerID = mSpinnerID;
            this.mSubTypeID = mSubTypeID;
        }
    }

    /**
     * Rebuilds the whole editor from CardEditorActivity.mCard. It first clears the old rows and
     * groups, then adds the record type row, the picture section, the profile frame, and one
     * section per shown field list. The views it uses must already be bound.
     */
    public void loadFieldListLayouts() {
        // Starts the rebuilt list from the top. A scroll to an error group, if any, happens
        // afterwards in a posted Runnable.
        mScrollViewForCardField.scrollTo(0, 0);
        mCardFieldListLayout.removeAllViews();

        // Old groups are emptied and their references dropped. The phone and address branches then
        // create fresh per-subtype groups in this pass. A kept reference would keep receiving rows
        // after removeAllViews above has taken the group out of mCardFieldListLayout.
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

        // The index of each type in this list is its index in checkFieldTypeList.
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

        // The record type row. Both the whole row and its chevron button open
        // mRecordTypeClickListener.
        LinearLayout newLayout = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_entry_twotextview_for_editor, new LinearLayout(mActivity), false);
        newLayout.setOnClickListener(mRecordTypeClickListener);

        final FrameLayout framLayout_title = (FrameLayout) newLayout.findViewById(R.id.framLayout_title);
        framLayout_title.setVisibility(View.GONE);

        mTextGroupsValue = (TextView) newLayout.findViewById(R.id.textView_Text_Value);

        // Called after mTextGroupsValue is bound to this row and before the field loop reads
        // mRecordType.
        updateSalesforceRecordType();

        ImageView imageView_ActionIcon = (ImageView) newLayout.findViewById(R.id.imageView_ActionIcon);
        // setBackground needs API 16. Older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            imageView_ActionIcon.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.selector_button_chevron));
        } else {
            imageView_ActionIcon.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.selector_button_chevron));
        }

        // mStartSection is reassigned for each section header in the loop below.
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

        // Filled before it is added to the list.
        refreshProfileFrame();

        mCardFieldListLayout.addView(mProfileFrame);

        ((CardEditorActivity) mActivity).mToFocusFirstNameIfNull &= CardModelManager.isEmptyCard(CardEditorActivity.mCard.mID, CardEditorActivity.mCard.mNormalizedFields);
        // The default entry goes into list 0. That gives the loop a row whose first-name box can
        // take focus.
        if (((CardEditorActivity) mActivity).mToFocusFirstNameIfNull && CardEditorActivity.mCard.mNormalizedFields.get(0).size() <= 0) {  // Fill the first name entry if it's empty.
            CardEditorActivity.mCard.mNormalizedFields.get(0).add(CardModelManager.createDefaultNormalizedField(0));
        }

        // Each normalized list index i maps to one field type. i and j are both passed to
        // calcViewID.
        for (int i = 0; i < CardEditorActivity.mCard.mNormalizedFields.size(); i++) {
            ArrayList<CardFieldModel> fields = CardEditorActivity.mCard.mNormalizedFields.get(i);
            int fieldType = CardModelManager.getFieldTypeByNormalizedFieldsOrdinal(i);

            // Field types that are not listed in the editor, or hidden by the current record type.
            if (fieldType == 0 || fieldType == 101 || fieldType == 102 || fieldType == 103
                    || fieldType == 12 || fieldType == 105 || fieldType == 14
                    || !shouldShowThisField(mRecordType, fieldType, -1)) {
                continue;
            }

            // Types 9 and 10 get no section header of their own.
            if (fieldType != 9 && fieldType != 10) {
                mStartSection = (FrameLayout) mLayoutInflater.inflate(
                        R.layout.item_cardeditor_section_start, new FrameLayout(mActivity), false);
                sectionTitle = (TextView) mStartSection.findViewById(android.support.v4.R.id.title);
                boolean boolNeedOtherTitle = false;

                // Types 15 to 18 are the lead picklists, and they share one "Other" header instead
                // of one header each.
                if (fieldType == 15 || fieldType == 17 || fieldType == 16 || fieldType == 18) {
                    boolNeedOtherTitle = true;
                }

                String strTitle;
                // Only the first picklist type shown gets the "Other" title and adds its header.
                // Later picklist types build a header but do not add it.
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
                        // From here on, no other picklist type adds a header.
                        mBoolLeadSectionConstructed = true;
                    }
                    mCardFieldListLayout.addView(mStartSection);
                }
            }

            // newGroup holds the rows of the current list. oldFieldType is reset for each list, so
            // the first shown entry always creates a group.
            RadioGroup newGroup = null;
            int oldFieldType = -1;
            for (int j = 0; j < fields.size(); j++) {
                CardFieldModel fieldModel = fields.get(j);
                PPLog.debugLog("20190221", "mRecordType = " + mRecordType + ", fildType = " + fieldType + ", subType = " + fieldModel.mSubtype);
                PPLog.debugLog("20190221", "shouldShowThisField? = " + shouldShowThisField(mRecordType, fieldType, fieldModel.mSubtype));

                // Entries hidden for this record type and subtype are skipped, but their index j
                // still counts toward focus and view IDs.
                if (!shouldShowThisField(mRecordType, fieldType, fieldModel.mSubtype))
                    continue;

                if (fieldModel.mType == 6) {
                    PPLog.debugLog("20190225", "找到電話型態");
                    PPLog.debugLog("20190225", "電話子型態是? " + fieldModel.mSubtype);
                    PPLog.debugLog("20190225", "電話的內容是 : " + fieldModel.mValue);
                    PPLog.debugLog("20190225", "^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
                }

                // fieldType stays the same within one list and oldFieldType starts at -1. For most
                // types, only the first shown entry creates a group, and later entries join it.
                // Phone (6) and address (3) entries get a fresh group every time because they are
                // redirected into per-subtype groups below. That fresh group is kept only when its
                // subtype has no group yet.
                if (fieldType != oldFieldType || fieldType == 6 || fieldType == 3) {
                    newGroup = (RadioGroup) mLayoutInflater.inflate(R.layout.items_radio_group, null, false);

                    newGroup.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {

                        // Runs on every addView into this group and walks all of its children
                        // again, so the marks of earlier rows are refreshed when another row
                        // arrives. Each child's tag must already hold its CardFieldModel, which is
                        // why every branch below calls setTag on the row before addView.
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

                                            // With a single row the mark's container is INVISIBLE
                                            // rather than GONE, so it keeps its space in the row.
                                            // From two rows on it is shown.
                                            if (group_count1 <= 1)
                                                ((View) imageParent).setVisibility(View.INVISIBLE);
                                            else
                                                ((View) imageParent).setVisibility(View.VISIBLE);
                                        }


                                        // The check state is copied from mIsMain. The branches
                                        // below set mIsMain from the group's child count before
                                        // they add the row.
                                        selected.setSelected(fieldModel.mIsMain);

                                        if (selected.isSelected()) {
                                            selected.setImageDrawable(getActivity().getDrawable(com.zenvetia.fileexplorer.R.drawable.ic_checkbox_checked_n));

                                            // Only one row per group is built as main, so this
                                            // leaves the group's tag on the same ImageView that
                                            // was stored before addView.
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
                        mCardFieldListLayout.addView(newGroup);
                    }
                    oldFieldType = fieldType;
                }

                // Dividers go into mCardFieldListLayout, not the group. j counts every entry,
                // including those skipped above.
                if (j > 0) {
                    FrameLayout lineDivider = (FrameLayout) mLayoutInflater.inflate(
                            R.layout.item_cardeditor_section_sub, new FrameLayout(mActivity), false);
                    mCardFieldListLayout.addView(lineDivider);
                }

                // Records that a tracked field type produced a row. Types not in fieldTypes are
                // ignored.
                int ret = fieldTypes.indexOf(fieldType);
                if (ret != -1) {
                    checkFieldTypeList[ret] = true;
                }

                switch (fieldModel.mType) {
                    case 104:
                        {
                            LinearLayout newLinearLayout =
                                    (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardeditor_entry_singletext, new LinearLayout(mActivity), false);

                            FrameLayout frameLayout_List_Entry_Select_CheckBox = (FrameLayout) newLinearLayout.findViewById(R.id.frameLayout_List_Entry_Select_CheckBox);
                            frameLayout_List_Entry_Select_CheckBox.setVisibility(View.VISIBLE);
                            // Fixed slots 53, 52 and 54 (with the last argument true) identify the
                            // checkbox frame, value box and subtype view. Together with i and j,
                            // they give each entry its own set of IDs.
                            frameLayout_List_Entry_Select_CheckBox.setId(calcViewID(i, j, 53, true));
                            frameLayout_List_Entry_Select_CheckBox.setOnClickListener(mCheckBoxListener);

                            final ClearableEditText editText_Value = (ClearableEditText) newLinearLayout.findViewById(R.id.editText_Value);
                            editText_Value.setId(calcViewID(i, j, 52, true));
                            editText_Value.setHint(CardModelManager.getCardFieldTypeString(mActivity, fieldModel.mType));

                            // This branch only runs for type 104, so the box is always single-line
                            // here.
                            editText_Value.setSingleLine(fieldModel.mType != 11);

                            switch (fieldType) {
                                case 104: {
                                    if (fieldModel.mValue != null) {
                                        editText_Value.setText(DateTimeUtil.convertViewerDateToString(fieldModel.mValue));
                                    } else {
                                        editText_Value.setText("");
                                    }
                                    // A null key listener means the date can't be typed into. A
                                    // null value is shown as an empty box.
                                    editText_Value.setKeyListener(null);
                                    break;
                                }
                                default:
                                    editText_Value.setText(fieldModel.mValue);
                                    editText_Value.setKeyListener(null);
                                    break;
                            }

                            // The watcher is attached in a posted Runnable, which runs after this
                            // build pass. That way the setText calls made while building do not
                            // reach CustomTextWatcher.
                            editText_Value.post(new Runnable() {
                                @Override
                                public void run() {
                                    editText_Value.addTextChangedListener(new CustomTextWatcher(editText_Value));
                                }
                            });

                            editText_Value.setOnTouchListener(mEditTextTouchListener);

                            // Main is recomputed from position on every rebuild: the first row in
                            // a group is main and later rows are not.
                            if (newGroup.getChildCount() == 0) {
                                fieldModel.mIsMain = true;
                            } else {
                                fieldModel.mIsMain = false;
                            }

                            // The tag must be set before addView below, because the hierarchy
                            // listener reads it during the add.
                            newLinearLayout.setTag(fieldModel);

                            if (fieldModel.mIsMain) {
                                // The group's tag points to the main row's selected_status
                                // ImageView, found inside the checkbox frame.
                                newGroup.setTag(frameLayout_List_Entry_Select_CheckBox.findViewById(R.id.selected_status));
                            }

                            newGroup.addView(newLinearLayout);
                        }
                        break;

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
                            int spinnertSelSpinID = 0;
                            ArrayList<CardFieldSubTypeItem> subTypeItems =
                                    getSubTypeItems(fieldType, false);
                            for (CardFieldSubTypeItem sitem : subTypeItems) {
                                // When no item matches the entry's subtype, index 0 stays
                                // selected, so the first subtype text is shown. An empty item list
                                // would make get(0) throw.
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
                            if (fieldType != 6) {
                                editText_Value.setText(fieldModel.mValue);
                            } else {
                                // Phone entries get the phone keyboard.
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
                            // Subtypes 603, 602, 601, 604 and 605 each own one group per rebuild,
                            // and all entries with that subtype share it. The first entry seen
                            // adds the group to the layout, so groups appear in the order their
                            // subtypes first occur.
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

                            // Main is decided within the subtype group, so each phone subtype gets
                            // its own main entry.
                            if (targetGroup.getChildCount() == 0) {
                                fieldModel.mIsMain = true;
                            } else {
                                fieldModel.mIsMain = false;
                            }

                            newLinearLayout.setTag(fieldModel);
                            newLinearLayout.setOnFocusChangeListener(mFocusChangeListener);

                            if (fieldModel.mIsMain) {
                                targetGroup.setTag(frameLayout_List_Entry_Select_CheckBox.findViewById(R.id.selected_status));
                            }

                            targetGroup.addView(newLinearLayout);
                            // From here on, newGroup is the group that really holds this row. The
                            // email scroll target and the next iteration's state depend on it.
                            newGroup = targetGroup;
                        }
                        break;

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
                                    // The email keyboard is used for type 7 and the URI keyboard
                                    // for type 8.
                                    editText_Value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                                    editText_Value.setText(fieldModel.mValue);
                                    // Mark the field that failed validation.
                                    if ( mErrorIndicator.contains("email_address")) {
                                        // The original background is saved before the error colour
                                        // replaces it, so it can be put back later.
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

                                        // Only the first error in mErrorIndicator moves the view.
                                        // Later errors are coloured but not scrolled to.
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

                            // Focus goes to entry index mIndexOfFieldToFocus of mTypeToFocus, and
                            // only while no tips are showing.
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

                    case 11: {
                            LinearLayout newLinearLayout =
                                    (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardeditor_entry, new LinearLayout(mActivity), false);

                            FrameLayout frameLayout_List_Entry_Select_CheckBox = (FrameLayout) newLinearLayout.findViewById(R.id.frameLayout_List_Entry_Select_CheckBox);
                            frameLayout_List_Entry_Select_CheckBox.setVisibility(View.VISIBLE);
                            frameLayout_List_Entry_Select_CheckBox.setId(calcViewID(i, j, 53, true));
                            frameLayout_List_Entry_Select_CheckBox.setOnClickListener(mCheckBoxListener);

                            TextView textView_SubType = (TextView) newLinearLayout.findViewById(R.id.textView_SubType);
                            textView_SubType.setId(calcViewID(i, j, 54, true));
                            // Hidden because this type has no subtype list, and setText is never
                            // called on it.
                            textView_SubType.setVisibility(View.GONE);

                            final ClearableEditText editText_Value = (ClearableEditText) newLinearLayout.findViewById(R.id.editText_Value);
                            editText_Value.setId(calcViewID(i, j, 52, true));

                            editText_Value.setHint(CardModelManager.getCardFieldTypeString(mActivity, fieldModel.mType));
                            if (fieldType != 11) {
                                editText_Value.setText(fieldModel.mValue);
                            } else {
                                // Type 11 is multi-line free text, and its subtype label is
                                // hidden.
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
                            // Unlike the phone and email branches, the lookup uses the entry's own
                            // type. Within this case that type is 3.
                            ArrayList<CardFieldSubTypeItem> subTypeItems = getSubTypeItems(fieldModel.mType, false);
                            for (CardFieldSubTypeItem sitem : subTypeItems) {
                                if (fieldModel.mSubtype == sitem.mSubTypeID) {
                                    spinnertSelSpinID = sitem.mSpinnerID;
                                }

                                spinnerTexts.add(CardModelManager.getCardFieldSubTypeString(
                                        mActivity, fieldModel.mType, sitem.mSubTypeID));
                            }

                            textView_SubType.setText(spinnerTexts.get(spinnertSelSpinID));

                            // mData[5] holds the region and is passed to every address hint
                            // lookup, so the hint labels can depend on it. mData needs at least
                            // six elements here.
                            String strRegion = fieldModel.mData[5];

                            final ClearableEditText editText_Street = (ClearableEditText) newLinearLayout.findViewById(R.id.editText_Street);
                            // For address, name and company rows, the last calcViewID argument is
                            // false and the slot number equals the mData index the box edits. For
                            // example, street uses slot 0 with mData[0], and postal code uses slot
                            // 3 with mData[3]. Keep the two in step.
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

                            // Only the street box can take focus for an address entry.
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
                            // Subtypes 301 and 303 each keep a single address group for the whole
                            // rebuild, created and placed by the first entry of that subtype.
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

                            // As with phones, the first row in each address subtype group becomes
                            // main.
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

                            // The first-name box takes focus when the type matches or the
                            // empty-card flag is set, but only for entry index
                            // mIndexOfFieldToFocus and only while no tips are showing.
                            if (fieldModel.mType == mTypeToFocus
                                    || ((CardEditorActivity)mActivity).mToFocusFirstNameIfNull) {
                                // The flag is cleared once it has been used, so a later rebuild
                                // does not steal focus again.
                                if (!mIsTipsShowing && j == mIndexOfFieldToFocus) {
                                    ((CardEditorActivity)mActivity).mToFocusFirstNameIfNull = false;
                                    editText_FirstName.requestFocus();
                                }
                            }

                            final ClearableEditText editText_MiddleName =
                                    (ClearableEditText) newLinearLayout.findViewById(R.id.editText_MiddleName);
                            if (editText_MiddleName != null) {
                                // The middle-name box exists in the layout but is never shown or
                                // filled.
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
                                // Saves the original background before the error colour replaces
                                // it. The listener below puts it back when the field gains focus.
                                final Drawable background = editText_LastName.getBackground();
                                editText_LastName.setBackgroundColor(getResources().getColor(R.color.Error_Indicator));
                                editText_LastName.getOnFocusChangeListener();


                                // This replaces mFocusChangeListener set above on the last-name
                                // box. While an error is shown, focus only restores the
                                // background.
                                editText_LastName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                                    @Override
                                    public void onFocusChange(View v, boolean hasFocus) {
                                        if (hasFocus) {
                                            editText_LastName.setBackground(background);
                                        }

                                    }
                                });
                            }

                            final DropdownSpinnerEditText spinner_SuffixName =
                                    (DropdownSpinnerEditText) newLinearLayout.findViewById(R.id.spinner_SuffixName);
                            // The salutation reuses the suffix view. It is stored in slot 4, which
                            // matches mData[4].
                            spinner_SuffixName.setHint(R.string.Com_Hint_Salutation);
                            spinner_SuffixName.setId(calcViewID(i, j, 4, false));
                            spinner_SuffixName.setOnFocusChangeListener(mFocusChangeListener);
                            final ArrayList<String> srcContentArray = new ArrayList<>();

                            int indexOfSelectedValue = -1;

                            // Without the contact picklist, no list or click listener is set up,
                            // and the box shows only its hint.
                            if (SalesForceOAuthActivity.mContactPickList == null) {
                                PPLog.debugLog("DevDebug", "Why ContactPickList is null?");
                            }

                            if (spinner_SuffixName != null && SalesForceOAuthActivity.mContactPickList != null) {
                                descriptionItem item = SalesForceOAuthActivity.mContactPickList.get("Salutation");
                                if (item != null) {
                                    srcContentArray.add(NONE_SELECTED);
                                    for (int t = 0; t < item.picklistValues.size(); t++) {
                                        srcContentArray.add(item.picklistValues.get(t).label);

                                        if (item.picklistValues.get(t).defaultValue == true) {
                                            // Index 0 of srcContentArray is NONE_SELECTED, so
                                            // picklist item t sits at position t + 1.
                                            indexOfSelectedValue = t + 1;    // Add 1 for NONE_SELECTED
                                        }
                                    }
                                } else {
                                    PPLog.releaseLog("DevDebug", "Missing Salutation List");
                                }

                                ArrayList<CardFieldModel> fields1 = CardEditorActivity.mCard.mNormalizedFields.get(i);
                                if (fields1.size() <= 0)
                                    PPLog.debugLog("DevDebug", "這裡的 fields size == 0?");
                                // mData[4] holds the salutation. When it is empty, the picklist's
                                // default label is shown instead, if there is one.
                                String temp = fields1.get(j).mData[4];
                                if (!StringUtil.isValid(temp)) {
                                    // indexOfSelectedValue stays -1 when no picklist item is
                                    // flagged as default. In that case the empty value is kept.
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
                                                        // Item 0 is NONE_SELECTED, so choosing it clears the
                                                        // field instead of storing the placeholder text.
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

                                // SpinnerTextWatcher is added only after setText, so loading the
                                // initial value does not trigger it. It is skipped entirely when
                                // the salutation list was rejected.
                                if (SalesForceOAuthActivity.getSalutationListStatus()) {
                                    spinner_SuffixName.addTextChangedListener(new SpinnerTextWatcher(spinner_SuffixName));
                                }
                            }

                            // The rejected state is set after setText so that it is not overwritten.
                            if ( !SalesForceOAuthActivity.getSalutationListStatus() ) {
                                // Overwrites whatever value was loaded above and disables the
                                // control. No click listener is taken away, but setEnabled(false)
                                // stops it from being used.
                                spinner_SuffixName.setText(getString(R.string.Com_Reject_by_Salesforce));
                                spinner_SuffixName.setEnabled(false);
                                spinner_SuffixName.setTextColor(getResources().getColor(com.zenvetia.tipsmanager.R.color.white));
                                spinner_SuffixName.setBackgroundColor(getResources().getColor(R.color.textcolor_slide_left_evaluation_count));
                            }

                            int language = VersionManager.getUILanguage(mActivity);

                            final ClearableEditText editText_FirstPhoneticName =
                                (ClearableEditText) newLinearLayout.findViewById(R.id.editText_FirstPhoneticName);
                            // Phonetic name boxes are shown only for UI languages 2 and 3.
                            // Otherwise they stay GONE and are not given IDs, text or listeners.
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
                                int index = mErrorIndicator.indexOf("last_name");
                                if ( index == 0) {
                                    mScrollToTargetView = newGroup;
                                }
                            }
                        }
                        break;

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

                            // Within an organization entry, mTypeToFocus values 100, 4 and 5 pick
                            // the company, department and job title boxes.
                            if (mTypeToFocus == 100
                                    && !mIsTipsShowing && j == mIndexOfFieldToFocus) {
                                editText_CompanyName.requestFocus();
                            }

                            // Mark the field that failed validation.
                            if ( mErrorIndicator.contains("company_name")) {
                                // Saves the original background before the error colour replaces
                                // it. The listener below restores it on focus.
                                final Drawable background = editText_CompanyName.getBackground();
                                editText_CompanyName.setBackgroundColor(getResources().getColor(R.color.Error_Indicator));
                                editText_CompanyName.getOnFocusChangeListener();

                                // This replaces mFocusChangeListener set above on the company box.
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
                            // The company phonetic box is shown only for UI language 2.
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

                            // Comparison ignores case and matches any record type that starts with
                            // "Lead". A null record type leaves the layout's own visibility
                            // unchanged.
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
                            // The subtype label shows the field type name, and the dropdown holds
                            // the value.
                            final DropdownSpinnerEditText spinner_Value = (DropdownSpinnerEditText) newLinearLayout.findViewById(R.id.spinner_Value);
                            LinearLayout ll_spinner = (LinearLayout) newLinearLayout.findViewById(R.id.ll_spinner);
                            final ArrayList<String> srcContentArray = new ArrayList<>();

                            // Picklist behaviour is chosen by the entry's own type.
                            int currentFieldType = fieldModel.mType;
                            if (spinner_Value != null) {
                                spinner_Value.setId(calcViewID(i, j, 54, true));

                                textView_SubType.setText(CardModelManager.getCardFieldTypeString(mActivity, fieldType));

                                ArrayList<CardFieldModel> fields1 = CardEditorActivity.mCard.mNormalizedFields.get(i);
                                if (fields.size() <= 0)
                                    PPLog.debugLog("DevDebug", "這裡的 fields size == 0?");

                                CardFieldModel fieldModel1 = fields.get(j);

                                String strContent = "";
                                int indexOfSelectedValue = -1;

                                // The list is filled fresh for each row, so the dialog shows only
                                // this field's choices.
                                srcContentArray.clear();
                                switch (currentFieldType) {
                                    case 15: {
                                        if (SalesForceOAuthActivity.mLeadPickList != null) {
                                            descriptionItem item = SalesForceOAuthActivity.mLeadPickList.get("Status");
                                            if (item != null) {
                                                // The status list has no NONE_SELECTED entry.
                                                for (int t = 0; t < item.picklistValues.size(); t++) {
                                                    // For status, picklist item t sits at index t
                                                    // because no NONE_SELECTED is inserted.
                                                    srcContentArray.add(item.picklistValues.get(t).label);

                                                    // The default entry is used only when the card has
                                                    // no value. Otherwise a label equal to the stored
                                                    // value, ignoring case, is selected. If several
                                                    // items qualify, the last one wins.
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

                                        // The stored value is shown as-is, even if it matches no
                                        // label in the list.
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

                                // An empty value falls back to the preselected label. With no
                                // default and no match, the field stays empty.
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
                                                        // Status has no NONE_SELECTED, so item 0 is a real
                                                        // value there. Only the other lists clear the field
                                                        // when item 0 is picked.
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

                            boolean rejectShow = false;

                            // Each lead picklist has its own status flag. A rejected list shows
                            // the reject text and cannot be edited.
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

                            if ( rejectShow ) {
                                spinner_Value.setText(getString(R.string.Com_Reject_by_Salesforce));
                                spinner_Value.setEnabled(false);
                                spinner_Value.setTextColor(getResources().getColor(com.zenvetia.tipsmanager.R.color.white));
                                spinner_Value.setBackgroundColor(getResources().getColor(R.color.textcolor_slide_left_evaluation_count));
                            }

                            // The watcher is added after all setText calls, so neither the loaded
                            // value nor the reject text reaches SpinnerTextWatcher.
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

                            // Each picklist row is followed by its own thin divider in the outer
                            // list, not inside the group.
                            FrameLayout thinLineLayout = (FrameLayout) mLayoutInflater.inflate(
                                    R.layout.item_cardeditor_section_sub, new FrameLayout(mActivity), false);
                            mCardFieldListLayout.addView(thinLineLayout);

                        }
                        break;

                    // Type 19 only sets the record type and is not shown as a row.
                    case 19: {
                        PPLog.debugLog("DevDebug", "區分這是哪一種紀錄型態, 不需要顯示在底下");
                        break;
                    }

                    default:
                        break;
                }
            }

            // A trailing divider is added only when the list has entries and is below the maximum
            // count for its type.
            if (fields.size() < CardModelManager.getMaxNumberOfCardField(fieldType)
                    && fields.size() > 0) {

                FrameLayout lineDivider = (FrameLayout) mLayoutInflater.inflate(
                    R.layout.item_cardeditor_section_sub, new FrameLayout(mActivity), false);
                mCardFieldListLayout.addView(lineDivider);
            }

            // Every list that passes the type filter is closed with an end section, even if all of
            // its entries were hidden by subtype.
            FrameLayout bottomView = (FrameLayout) mLayoutInflater.inflate(
                    R.layout.item_cardeditor_section_end, new FrameLayout(mActivity), false);
            mCardFieldListLayout.addView(bottomView);
        }

        // The scroll is posted so it runs after layout. Before layout, getTop of the new group is
        // still 0.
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

                    // getTop is relative to mCardFieldListLayout, the group's parent, and is used
                    // directly as the ScrollView offset.
                    int y = mScrollToTargetView.getTop();

                    PPLog.releaseLog("20190308", "Left = " + mScrollToTargetView.getLeft());
                    PPLog.releaseLog("20190308", "Top = " + mScrollToTargetView.getTop());

                    mScrollViewForCardField.scrollTo(0, y);
                    // Cleared so the scroll happens only once per rebuild.
                    mScrollToTargetView = null;
                }
            });
        }
    }

}
