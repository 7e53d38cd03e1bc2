package com.zenvetia.bcr.worldcard.interfaces.cardeditor;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.BitmapUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import java.util.ArrayList;

/*
 * Fragment that edits the fields of a card and shows the card image with the
 * area of the focused field.
 */
public class CardEditorFragment extends Fragment {

    /**
     * Static, so every instance of this fragment shares which side of the card is displayed.
     */
    public static boolean mIsFrontImage = true;

    private Activity mActivity;
    private CardFieldImage mFieldImage;
    private RelativeLayout mRelativeLayoutToolBar;

    private TextView mTextGroupsValue;

    public int mFocusFieldID = -1;
    private Bitmap mImageBitmap = null;
    private float CARD_IMAGE_WIDTH;
    private float CARD_IMAGE_HEIGHT;

    private String mRecordType = "";


    /**
     * Check for "Record Type" field see if the new value is different from the old
     * value. The new value is shown on the Card Editor view.
     *
     * @return true if the record type has changed, false otherwise.
     */
    public boolean updateSalesforceRecordType() {
        String oldType = mRecordType;

        ArrayList<CardFieldModel> cardFieldModels = CardEditorActivity.mCard.
                mNormalizedFields.get(20);
        if (cardFieldModels != null && cardFieldModels.size() > 0) {
            // Only the first field in category 20 supplies the record type.
            mRecordType = cardFieldModels.get(0).mValue;
        } else {
            mRecordType = "";
        }

        if (mTextGroupsValue != null) {
            mTextGroupsValue.setText(mRecordType);
        }

        // Case-insensitive, so a record type that only changes letter case is not reported as a
        // change. Since mRecordType starts empty, the first call only reports a change for a
        // non-empty type.
        return !mRecordType.equalsIgnoreCase(oldType);
    }

    /**
     * Judge whether the view edits the value of a field rather than one of its data.
     *
     * @param id The ID of the view to be judged.
     * @return true if the view is a value one.
     */
    private boolean checkIsChangingValueNotData(int id) {
        // Relies on the last two digits written by calcViewID, which are only ever 1 for value
        // views and 0 otherwise.
        return (id % 100 == 1);
    }

    /**
     * Accept a view ID and return the corresponding CardFieldModel.
     *
     * @param resID The ID of the view.
     * @return The corresponding card field, or null if none matches.
     */
    private CardFieldModel findFieldRect(int resID) {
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
                    // Position 52 with the value flag gives IDs ending in 5201, so these views are
                    // treated as value views by checkIsChangingValueNotData.
                    if (resID == calcViewID(systemInx, modelsInx, 52, true)) {
                        return field;
                    }
                    break;
                }
            }
        }
        // Returned when the ID matches no editing view of any field.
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
        // Packs the indices into decimal digit groups, e.g. category 2, field 3, position 4, not a
        // value view gives 2030400. Field and position indices must stay below 100 or their digits
        // spill into the next group and IDs collide.
        return systemInx * 1000000 + modelsInx * 10000 + position * 100 + (isValue ? 1 : 0);
    }

    /**
     * Pairs a spinner view ID with a field sub type ID.
     */
    private class CardFieldSubTypeItem {
        int mSpinnerID;
        int mSubTypeID;

        CardFieldSubTypeItem(int id, int s) {
            mSpinnerID = id;
            mSubTypeID = s;
        }
    }

    /**
     * The watcher will keep the data and value of the editing card field updated
     * to the Card Editor's mCard object in real time.
     */
    private class CustomTextWatcher implements TextWatcher {
        public ClearableEditText mView;

        CustomTextWatcher(ClearableEditText view) {
            mView = view;
        }

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The view ID is decoded back into indices into mCard, so those indices must still
            // match mCard's current field layout while the view is alive. This runs on every
            // keystroke.
            CardFieldModel field = CardEditorActivity.
                    mCard.mNormalizedFields.get(getFieldsPosition(mView.getId())).
                    get(getFieldPosition(mView.getId()));
            if (checkIsChangingValueNotData(mView.getId())) {
                field.mValue = s.toString();
            } else {
                int id = getDataPosition(mView.getId());
                // The data position taken from the ID indexes mData directly.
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

    public class LoadCardImageTask extends AsyncTask<Void,Integer,Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... params) {

            // Only the front image path is checked, whatever side is shown. Without a readable
            // front image in portrait, only the height is set, to the toolbar height, and the
            // width keeps its previous value.
            if (FileUtil.isReadableFile(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true)) ||
                    mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                calcCardImageSize(mActivity.getResources().getConfiguration().orientation);
            } else {
                CARD_IMAGE_HEIGHT = mActivity.getResources().getDimension(com.zenvetia.license.sdk.R.dimen.height_toolbar);
            }

            CardEditorActivity cardEditorActivity = (CardEditorActivity) mActivity;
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
                    // Compares the stored file's header dimensions with the target size. The
                    // resulting sample size goes to the field image alongside the decoded bitmap.
                    int sampleSize = BitmapUtil.computeSampleSizeTwoSide(opt.outWidth, opt.outHeight,
                            (int) CARD_IMAGE_WIDTH, (int) CARD_IMAGE_HEIGHT);
                    mImageBitmap = bitmap;
                    mFieldImage.initial(mActivity, mImageBitmap, sampleSize);
                    mFieldImage.setFrontImage(mIsFrontImage);
                } else {
                    // Has no image
                   if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                       BitmapFactory.Options opt = BitmapUtil.getSizeOptions(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, mIsFrontImage));
                       int sampleSize = BitmapUtil.computeSampleSizeTwoSide(opt.outWidth, opt.outHeight,
                               (int) CARD_IMAGE_WIDTH, (int) CARD_IMAGE_HEIGHT);
                       mImageBitmap = ImageManager.createNoCardImage(mActivity, mActivity.getLayoutInflater());
                       mFieldImage.initial(mActivity, mImageBitmap, sampleSize);
                       mFieldImage.setFrontImage(mIsFrontImage);
                   }
                }
                // Applied even when no bitmap was loaded, so the image area always takes the
                // computed size.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) CARD_IMAGE_WIDTH, (int) CARD_IMAGE_HEIGHT);
                mFieldImage.setLayoutParams(lp);
            }

            if (mRelativeLayoutToolBar != null) {
                // Landscape always gets the solid toolbar background.
                if (!FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true))
                        && !FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true))
                        || mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mRelativeLayoutToolBar.setBackgroundColor(mActivity.getResources().getColor(com.zenvetia.license.sdk.R.color.background_toolbar));
                } else {
                    mRelativeLayoutToolBar.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
                }
            }

            refreshProfileFrame();

            // Highlight the focused field on the matching side of the card.
            if (mFocusFieldID != -1) {
                CardFieldModel field = findFieldRect(mFocusFieldID);
                if (field != null) {
                    Rect rect = field.mRect;
                    if (field.mType == 100) {
                        // For type 100, data position 4 uses the department area and 6 the job
                        // title area. Other positions keep the field's main rectangle.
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
                    // Source 1 means the field was read from the front and 2 from the back; any
                    // other source keeps the side currently shown.
                    if (field.mSource == 1) {
                        needToResetImage = !mIsFrontImage;
                        mIsFrontImage = true;
                    } else if (field.mSource == 2) {
                        needToResetImage = mIsFrontImage;
                        mIsFrontImage = false;
                    }
                    // Switch sides before highlighting, so the rectangle is drawn on the side it
                    // belongs to.
                    if (needToResetImage) {
                        refreshCardImage();
                    }

                    if (rect != null) {
                        // Without a rectangle, any earlier highlight is cleared.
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
