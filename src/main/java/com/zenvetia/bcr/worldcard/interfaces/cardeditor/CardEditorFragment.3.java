package com.zenvetia.bcr.worldcard.interfaces.cardeditor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.AddressUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.camera.Camera;
import com.zenvetia.camera.CameraPref;
import com.zenvetia.fileexplorer.FEPref;
import com.zenvetia.fileexplorer.FileExplorerMainActivity;
import com.zenvetia.ppbasicsupport.PPLog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CardEditorFragment extends Fragment {

    private Activity mActivity;
    private int mWhichCountry = 0;
    private int mWhichCountryArea = 0;

    private float CARD_IMAGE_WIDTH;
    private float CARD_IMAGE_HEIGHT;

    private CardFieldImage mFieldImage;
    private ArrayList<String> mErrorIndicator = new ArrayList<>();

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
                                        // Any type other than "Back" is treated as the front image
                                        // here.
                                        boolean bIsBack = aImageType.equals("Back");
                                        ArrayList language_id_list = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(mActivity);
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

                                        // The launch is made on the activity, so the result for
                                        // code 2003 goes to the activity's onActivityResult, not
                                        // to this fragment.
                                        mActivity.startActivityForResult(_Intent, 2003);
                                        break;
                                    case 1:
                                        if (aImageType.equals("Front")) {
                                            // Set before launching so the result handler knows
                                            // which side was picked. Any type other than "Front"
                                            // counts as the rear image.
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

                                        // As with the camera, the result for code 2000 goes to the
                                        // activity's onActivityResult.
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
        // Looks up the platform dimension by name. If it is not found the id is 0 and the height
        // returned is 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Any other orientation value leaves the previous sizes unchanged.
     */
    private void calcCardImageSize(int orientation){
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT: {
                CARD_IMAGE_WIDTH = mActivity.getResources().getDisplayMetrics().widthPixels;
                // In portrait the card takes the full width and a third of the screen height.
                CARD_IMAGE_HEIGHT = mActivity.getResources().getDisplayMetrics().heightPixels * 0.33F;
                break;
            }

            case Configuration.ORIENTATION_LANDSCAPE: {
                int margin = (int) mActivity.getResources().getDimension(R.dimen.margin_default_normal);
                // Landscape shows the card in half the width. Example: 1920 px wide with a 16 px
                // margin gives 1920/2 - 32 = 928. The division is on ints, so an odd width drops
                // half a pixel.
                CARD_IMAGE_WIDTH = mActivity.getResources().getDisplayMetrics().widthPixels/2 - 2*margin;
                // The height leaves out the toolbar, the status bar and a margin on each side.
                CARD_IMAGE_HEIGHT = mActivity.getResources().getDisplayMetrics().heightPixels
                        - mActivity.getResources().getDimension(com.zenvetia.license.sdk.R.dimen.height_toolbar)
                        - getStatusBarHeight()
                        - 2*margin;
                break;
            }
        }
    }

    private boolean willTipsShow(){
        // The checks need both the activity and its card, and are skipped when either is null.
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
                // moveToLocation needs the view's real size, so this waits for a layout pass that
                // gives a nonzero height.
                mFieldImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        // Get the effective Height and Width of View mFieldImage
                        if (mFieldImage.getHeight() > 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                // The listener removes itself so the move runs only once per call.
                                // removeGlobalOnLayoutListener is the name before API 16.
                                mFieldImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                mFieldImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }

                            mFieldImage.moveToLocation(isFrontImage, aFiledRect, (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT));
                        }
                    }
                });
                // Visibility is set after the listener is registered, so the layout this triggers
                // is the one the listener sees.
                mFieldImage.setVisibility(View.VISIBLE);
            } else {
                // Without a rect the image is reset and its visibility is left as it was.
                mFieldImage.resetImageAndCleanHighLine();
            }
        } else {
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

        if (aSourceChild instanceof ImageView) {
            aSelectedNameView = (ImageView) aSourceChild;
            lViewParent = aSelectedNameView.getParent(); // Get the father RadioGroup
            // The ImageView must sit somewhere under a RadioGroup, because this walks up the
            // parents until it finds one.
            while (!(lViewParent instanceof RadioGroup)) {
                lViewParent = ((View) lViewParent).getParent(); // Get the parent's parent, and check if it is a RadioGroup
            }
        } else if (aSourceChild instanceof RadioGroup) {
            lViewParent = (RadioGroup) aSourceChild;
            // A RadioGroup has no selected checkbox to keep, so only false is accepted here.
            if ( isClearAllCheckBox ) // 如果第1個參數就是 RadioGroup, 那顯然就不是要清除所有 ImageCheckBox !?
                throw new Exception("第一個參數是 RadioGroup, 第二個參數就只能是 false");
        }

        // Debug trace only. Whether the parent is a RadioGroup is checked below.
        PPLog.debugLog("Tester20190412", "lViewParent 是一個 RadioGroup 嗎? " + lViewParent);
        if (lViewParent != null && (lViewParent instanceof RadioGroup)) {
            //Remove the all RadioButton's check status to keep these RadioButtons mutual not.
            if (lViewParent instanceof RadioGroup) {
                RadioGroup lRadioGroup = (RadioGroup) lViewParent;

                int lRadioGroupChildCount = lRadioGroup.getChildCount();
                PPLog.debugLog("Tester20190412", "在這個 Group 中Children總共有 " + lRadioGroupChildCount);

                // With one child or none there is no sibling to clear.
                if (lRadioGroupChildCount <= 1)
                    return;

                for (int i = 0; i < lRadioGroupChildCount; i++) {
                    View temp = lRadioGroup.getChildAt(i);
                    PPLog.debugLog("Tester20190412", "i=" + i + "這個child 是 ? " + temp + ", 有 Tag 嗎? " + temp.getTag());

                    ImageView aImageView = temp.findViewById(R.id.selected_status);
                    PPLog.debugLog("Tester20190412", "在 child 下面找到 CheckBox 了嗎? " + aImageView);
                    PPLog.debugLog("Tester20190412", "只要清除 Siblings 嗎? " + isClearAllCheckBox);
                    PPLog.debugLog("Tester20190412", "只要清除 aSelectedNameView = " + aSelectedNameView);
                    // With isClearAllCheckBox false every checkbox is cleared. With true, all but
                    // aSelectedNameView are cleared and that one is checked, so at most one row
                    // stays main.
                    if ( aImageView != null && ( aImageView != aSelectedNameView || !isClearAllCheckBox) ){
                        aImageView.setSelected(false);
                        aImageView.setImageDrawable(getActivity().getDrawable(com.zenvetia.fileexplorer.R.drawable.ic_checkbox_unchecked_n));
                        aImageView.invalidate();
                        // Uncheck Message also while ImageCheckBox is Unchecked, thus we have to update the CardFieldModel.mIsMain also with False
                        CardFieldModel aMessageCardFieldModel = (CardFieldModel) temp.getTag();
                        aMessageCardFieldModel.mIsMain = false;
                        FoundEntryInCardModelAndUpdate(aMessageCardFieldModel);
                        temp.setTag(aMessageCardFieldModel);
                    } else if ( aImageView != null && isClearAllCheckBox ){
                        // 在 mFields 裡面尋找 aSelectedNameView 這一列的資料並更新
                        if (aImageView == aSelectedNameView) {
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
     * Matches entries by equals(). Every group is searched, and a matching entry is replaced in
     * each group where one is found. Returns true if any match was found.
     */
    private boolean FoundEntryInCardModelAndUpdate(CardFieldModel aFieldModel){

        // Search every Item in "mNormalizedFields" for match the "aFieldModel"

        boolean bFOUND_ENTRY = false;
        for ( ArrayList<CardFieldModel> aItem: CardEditorActivity.mCard.mNormalizedFields ) {
            for ( CardFieldModel aCardFieldModel: aItem ){
                if ( aCardFieldModel.equals(aFieldModel) ){
                    PPLog.debugLog("20190219", "找到目標, 確認更新");
                    // List.set is not a structural change, so replacing an element inside the
                    // for-each loop does not cause a ConcurrentModificationException.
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

    public void setErrorFieldIndicator(String msgError) {
        // Duplicate messages are ignored, and the list keeps them in the order first added.
        if (!mErrorIndicator.contains(msgError))
            mErrorIndicator.add(msgError);
    }

    private void showPhoneticNameDialogJapan(final View aView, final String aOldPhoneticName, String languageName) {
        // The field is looked up once when the dialog opens, and the click handler writes to that
        // same object.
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
        // Index 0 is always the custom entry, so list positions from 1 up match the parsed names.
        getPhoneticName.add(mActivity.getResources().getString(R.string.Com_CustomPhonetic));
        if (mPhoneticList.length() > 0) {
            int length1 = 0;
            String buff = "";
            // Only text followed by '|' becomes an entry, and at most as many entries as there are
            // separators. For example, "A|B|" adds A and B, and "A|B" adds only A.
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
                        // which == 0 is the custom entry prepended above, so it opens the
                        // free-text dialog and does not write a name.
                        if (which != 0) {
                            field.mData[getDataPosition(aView.getId())] = StringUtil.filterNull(getPhoneticName.get(which));
                            ((ClearableEditText) aView).setText(field.mData[getDataPosition(aView.getId())]);
                            ((CardEditorActivity) mActivity).mIsContentsEdited = true;
                        } else {
                            showPhoneticNameDialogCustom(aView, StringUtil.filterNull(aOldPhoneticName));
                        }
                    }
                }).show();
    }

    /**
     * View ids pack three indexes in decimal: millions give the field group, the next two digits
     * the field within it, the two after that the data slot, and the last two digits are ignored.
     * For example, id 3020500 gives group 3, field 2, slot 5.
     */
    private int getFieldsPosition(int aMode) {
        return aMode / 1000000;
    }

    /**
     * Takes digits 5 and 4 from the right, so the result is 0 to 99. For example, 3020500 %
     * 1000000 = 20500, and 20500 / 10000 = 2.
     */
    private int getFieldPosition(int aMode) {
        return (aMode % 1000000) / 10000;
    }

    private void showPhoneticNameDialogCustom(final View aView, final String aOldPhoneticName) {
        final CardFieldModel field = (CardFieldModel) CardEditorActivity.mCard.mNormalizedFields.get(getFieldsPosition(aView.getId())).get(getFieldPosition(aView.getId()));
        final EditText editText = new EditText(mActivity);
        editText.setText(aOldPhoneticName);

        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.WCSF_DialogStyle);
        // Not cancelable, so only OK or Cancel closes the dialog. Cancel leaves mData unchanged.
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
     * Takes digits 4 and 3 from the right, so the result is 0 to 99. For example, 3020500 % 10000
     * = 500, and 500 / 100 = 5.
     */
    private int getDataPosition(int aMode) {
        return (aMode % 10000) / 100;
    }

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

        // -1 selects the frequently-used table, which is keyed by the current country code in
        // mData[5]. Any other value uses the second display table.
        if (mWhichCountryArea == -1) {
            countryNameTable = AddressUtil.getFrequentlyCountryNameTable(mActivity, field.mData[5], languageID);
        } else {
            countryNameTable = AddressUtil.getSecondDisplayCountryNameTable(mActivity, languageID);
        }

        String title = String.format(mActivity.getResources().getString(R.string.Tip_SelectCountryDisplayLanguage), (String) countryNameTable[mWhichCountry]);
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.WCSF_DialogStyle);
        builder.setCancelable(true)
                .setTitle(title)
                .setItems(langName, new DialogInterface.OnClickListener() {
                    // which indexes both langName and supportRecogLangTable, so the two lists must
                    // keep the same order.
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

                        // mWhichCountry indexes the name and code tables together, so both tables
                        // must list countries in the same order.
                        AddressUtil.updateUserDefineCountryCode(mActivity, buff_CountryCode[mWhichCountry]);
                        // Name and code go into mData[4] and mData[5] before getAddressFormatID
                        // runs, because that call reads them.
                        field.mData[4] = buff_CountryName[mWhichCountry];
                        field.mData[5] = buff_CountryCode[mWhichCountry];

                        short langID = CardModelManager.getSystemLanguageID();
                        int addressFormatID = CardModelManager.getAddressFormatID(field.mData[0], field.mData[1], field.mData[2], field.mData[3], field.mData[4], field.mData[5], -1, supportRecogLangTable.get(which), langID);
                        field.mData[7] = String.valueOf(addressFormatID);
                        char tmp_charArray[] = new char[128];
                        Arrays.fill(tmp_charArray, (char) 0x0);
                        if (!StringUtil.isValid(field.mData[4])) {
                            // String.trim removes every character at or below U+0020, so the 128
                            // NUL characters trim away completely.
                            field.mData[4] = String.valueOf(tmp_charArray).trim();
                        } else {
                            field.mData[4] = buff_CountryName[mWhichCountry];
                        }
                        ((ClearableEditText) aView).setText(buff_CountryName[mWhichCountry]);
                        ((CardEditorActivity) mActivity).mIsContentsEdited = true;
                        // Runs last so the rebuilt layouts read the updated mData.
                        loadFieldListLayouts();
                    }
                })
                .show();
    }
}
