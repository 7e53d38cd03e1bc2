/*
 * Edits one business card held in the static mCard and, on save, stores it locally and pushes it
 * to Salesforce. onCreate picks a path from the mode in the intent: it builds a new card from
 * recognition results, reloads a stored card from the database, or keeps a card already in mCard.
 * It then pads the card with blank fields and attaches CardEditorFragment to display it.
 * onActivityResult merges results from the image processor, camera, record-type picker, note
 * screen and file explorer into mCard and sets the edited flags that finishAsking reads when the
 * user leaves. finishAsking and finishSaving run SaveCardTask off the main thread, and errors from
 * it and from mHandler collect in two static lists shown afterwards.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.interfaces.cardeditor.CardEditorFragment;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.ParserUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.fileexplorer.FEResult;
import com.zenvetia.imageprocess.ImageProcessMain;
import com.zenvetia.imageprocess.ImageProcessPref;
import com.zenvetia.license.sdk.pp.PlusCardNumberResponse;
import com.zenvetia.ppbasicsupport.PPLog;
import com.zenvetia.ppsalesforcesupport.Exceptions.RecordContentErrorException;
import com.zenvetia.ppsalesforcesupport.SalesForceOAuthActivity;
import com.zenvetia.ppsalesforcesupport.Salesforce_IO;

import java.io.File;
import java.util.ArrayList;

/**
 * 名片編修頁
 */
public class CardEditorActivity extends FragmentActivity {

    /**
     * Values for mFileExplorerResultType, which decides where a file chosen in the file explorer
     * goes: the profile picture, the front card image or the rear card image.
     */
    public static final class FILE_EXPLORER_RESULT_TYPE {
        public static final int PROFILE = 0;
        public static final int FRONT_IMAGE = 1;
        public static final int REAR_IMAGE = 2;
    }

    /* Define the intent ID */
    public static final String INTENT_ID_PARSER_PARAM_FRONT = "parser_param_front";
    public static final String INTENT_ID_PARSER_PARAM_REAR = "parser_param_rear";
    /**
     * Key of the int extra carrying a CARD_EDIT_MODE value; when it is missing, onCreate keeps
     * GENERAL.
     */
    public static final String INTENT_ID_NEW_MODE = "new_mode";
    /**
     * Card id extra; in the new-card modes an absent or empty value is replaced by
     * CardModelManager.createUniqueID(10).
     */
    public static final String INTENT_ID_CARD_ID = "card_id";
    /**
     * Boolean extra put on the result intent only when the user confirms deleting an emptied card
     * in finishAsking.
     */
    public static final String INTENT_ID_RETURN_TO_MAIN = "return_to_main";
    /**
     * Its text is copied into entry 0 of list 11 of a new card, but only when parsing left list 11
     * empty, so parsed content in that list wins.
     */
    public static final String INTENT_ID_E_SIGNATURE_STRING = "e_signature_string";

    /**
     * Base name of the scratch file FileManager.TEMP_PATH + "temp_image.jpg", shared by
     * ChangeImageTask and the image-processor result handling, which both delete it before reuse.
     */
    public static final String TEMP_IMAGE_NAME = "temp_image";
    public static final int REQUEST_CODE_EDITOR = 9002;

    /**
     * 目前編輯中的名片
     */
    public static CardModel mCard = null;
    /**
     * Static and public; inside this class it is only read, except that ChangeImageTask switches
     * REAR_IMAGE to FRONT_IMAGE when no front image exists. That switch persists for later picks.
     */
    public static int mFileExplorerResultType;

    /**
     * Keys recorded in mErrorIndicator when a Salesforce error mentions a field; the Stay button
     * of the upload-failure dialog passes each one to CardEditorFragment.setErrorFieldIndicator.
     */
    public static final String LAST_NAME = "last_name";
    public static final String COMPANY_NAME = "company_name";
    public static final String EMAIL_ADDRESS = "email_address";
    /**
     * Static so the background SaveCardTask and the main-thread mHandler fill the same lists;
     * every access in this class locks mErrorMessage, and each save clears both lists first.
     */
    private static ArrayList<String> mErrorIndicator = new ArrayList<String>();
    /**
     * Error texts from the Salesforce calls and from handler messages, joined into one tip by
     * SaveCardTask.onPostExecute when the upload fails.
     */
    private static ArrayList<String> mErrorMessage = new ArrayList<String>();

    /**
     * Entry modes read from the INTENT_ID_NEW_MODE extra. NEW_CONTACT, EXPORT_CONTACT and
     * VCARD_CONTACT create a new card, RE_RECOGNIZE_CONTACT reuses mCard as it is, and GENERAL and
     * UNVERIFIED load from the database. UNVERIFIED also drops group 3 on save.
     */
    public static final class CARD_EDIT_MODE {
        public static final int GENERAL = 0;
        public static final int UNVERIFIED = 1;
        public static final int NEW_CONTACT = 2;
        public static final int EXPORT_CONTACT = 3;
        public static final int VCARD_CONTACT = 4;
        public static final int RE_RECOGNIZE_CONTACT = 5;
    }

    public static boolean mIsFavorites;

    /**
     * 名片是否尚未上傳
     */
    public static boolean mIsUnuploaded;

    /**
     * 編輯中名片的 ID
     */
    private String mCardID;

    /**
     * 進入編修畫面的編修狀態
     */
    private int mEditMode = CARD_EDIT_MODE.GENERAL;

    /**
     * 從相機進來時, 正反面辨識所使用的解析參數.
     */
    private ParserUtil.PARSER_PARAM mParserParamFront;
    /**
     * Both parser parameters stay null outside camera-based entry; onSaveInstanceState keeps them
     * so the restore path can re-run parsing.
     */
    private ParserUtil.PARSER_PARAM mParserParamRear;
    /**
     * 是否為尚未儲存的新名片
     */
    private boolean mIsNewCard;

    /**
     * With mIsImageEdited and mIsNewCard it picks finishAsking's branch. onCreate derives the
     * starting values, onActivityResult and ChangeImageTask raise them, and a completed
     * SaveCardTask clears them.
     */
    public boolean mIsContentsEdited; // 表示是否有改過除了影像外的內容
    public boolean mIsImageEdited; // 表示是否有改過影像圖檔內容
    /**
     * Set true only in the three new-card modes and carried across recreation through the saved
     * bundle.
     */
    public boolean mToFocusFirstNameIfNull;

    /**
     * 編修畫面為 Fragment, 此處為相關編號.
     */
    private CardEditorFragment mCardEditorFragment;
    /**
     * 暫存影像路徑
     */
    private String mTempImagePath = "";

    /**
     * 儲存名片時的等待對話盒
     */
    private ProgressDialog mProgressDialog;

    /**
     * 是否正在儲存名片? 儲存中禁止後退!
     */
    private boolean mIsSaving = false;

    /**
     * 在Activity重新被生成後 確保相關數值能重新傳送進來
     *
     * @param bundle the bundle
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_cardeditor);

        // The static mIsFavorites is reset here as well, but the static mCard and mIsUnuploaded
        // are left for the mode handling below, because RE_RECOGNIZE and VCARD rely on a card
        // already placed in mCard.
        mCardID = null;

        mEditMode = CARD_EDIT_MODE.GENERAL;
        mParserParamFront = null;
        mParserParamRear = null;

        mIsNewCard = false;
        mIsContentsEdited = false;
        mIsImageEdited = false;
        mToFocusFirstNameIfNull = false;

        mIsFavorites = false;

        // A null bundle means a first launch, so everything comes from the intent. Otherwise the
        // saved id, mode, parser parameters and flags are read back and the card is rebuilt or
        // reloaded, since mCard is static and never written to the bundle.
        if (bundle == null) {

            if (getIntent() != null) {
                mCardID = getIntent().getStringExtra(INTENT_ID_CARD_ID);
                // Any mode value other than the listed constants falls into the GENERAL/default
                // branch of the switch below.
                mEditMode = getIntent().getIntExtra(INTENT_ID_NEW_MODE, mEditMode);
                mParserParamFront = (ParserUtil.PARSER_PARAM) getIntent().getSerializableExtra(INTENT_ID_PARSER_PARAM_FRONT);
                mParserParamRear = (ParserUtil.PARSER_PARAM) getIntent().getSerializableExtra(INTENT_ID_PARSER_PARAM_REAR);

                switch (mEditMode) {
                    case CARD_EDIT_MODE.NEW_CONTACT:
                    case CARD_EDIT_MODE.EXPORT_CONTACT:
                    case CARD_EDIT_MODE.VCARD_CONTACT: {

                        // 剛從掃名片過來的, 等等必須要給一個新名片框, 然後再把最初資料放進去.
                        mIsNewCard = true;
                        mIsUnuploaded = true;
                        mIsContentsEdited = false;
                        mIsImageEdited = false;
                        mToFocusFirstNameIfNull = true;

                        // VCARD_CONTACT skips card creation and keeps whatever card is already in
                        // mCard; if mCard is null, the padding block below is skipped too.
                        if (mEditMode != CARD_EDIT_MODE.VCARD_CONTACT) {

                            // 產生新的名片
                            CardEditorActivity.mCard = new CardModel();
                            // A caller may pass a pre-chosen id, for example when images were
                            // already saved under it; only a missing or empty id gets a new one.
                            if (mCardID == null || mCardID.length() == 0) {
                                mCardID = CardModelManager.createUniqueID(10);
                            }
                            CardEditorActivity.mCard.mID = mCardID;
                            // Created time is the current Unix time formatted as year-month-day, a
                            // literal T, hours:minutes:seconds and a literal Z. Recognized time
                            // copies it so both start equal.
                            CardEditorActivity.mCard.mCreatedTime = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
                            CardEditorActivity.mCard.mRecognizedTime = CardEditorActivity.mCard.mCreatedTime;
                            if (mParserParamFront != null)
                                CardEditorActivity.mCard.mFrontRecognizedLang = String.valueOf(mParserParamFront.mRecogLang);
                            if (mParserParamRear != null)
                                CardEditorActivity.mCard.mRearRecognizedLang = String.valueOf(mParserParamRear.mRecogLang);
                            GroupModel groupModel = new GroupModel();
                            // Group id 1 from MainActivity is mapped to 100. Any other id is kept,
                            // so a card created while group 7 is selected starts in group 7.
                            if (MainActivity.mGroupID == 1) {
                                groupModel.mID = 100;
                            } else {
                                groupModel.mID = MainActivity.mGroupID;
                            }

                            CardEditorActivity.mCard.mGroups.add(groupModel);

                            // 解析掃到的資料
                            if (mParserParamFront != null && mParserParamFront.mResult != null && mParserParamFront.mResult.length > 0)
                                ParserUtil.parseKernelResult(this, CardEditorActivity.mCard, mParserParamFront.mResult, mParserParamFront);
                            // Front results are parsed before rear results, both into the same
                            // card. Each side is parsed only when its parameter holds a non-empty
                            // result array.
                            if (mParserParamRear != null && mParserParamRear.mResult != null && mParserParamRear.mResult.length > 0)
                                ParserUtil.parseKernelResult(this, CardEditorActivity.mCard, mParserParamRear.mResult, mParserParamRear);

                            // 帶入e-sin資料
                            if (getIntent().hasExtra(INTENT_ID_E_SIGNATURE_STRING) &&
                                    CardEditorActivity.mCard.mNormalizedFields.get(11).size() == 0) {
                                // createDefaultNormalizedField(11) supplies the entry whose mValue
                                // receives the signature text; the entry is only created when the
                                // list was empty, so index 0 always exists here.
                                CardEditorActivity.mCard.mNormalizedFields.get(11).add(CardModelManager.createDefaultNormalizedField(11));
                                CardEditorActivity.mCard.mNormalizedFields.get(11).get(0).mValue = getIntent().getStringExtra(INTENT_ID_E_SIGNATURE_STRING);
                            }
                        }

                        // Filtering runs before the padding below, so the blank placeholder fields
                        // added afterwards are never passed to filterEmptyOrDuplicateFields here.
                        if (CardEditorActivity.mCard != null) {

                            // 去除空白或重複的欄位
                            CardModelManager.filterEmptyOrDuplicateFields(CardEditorActivity.mCard.mNormalizedFields);

                            // 確保這些欄位一定存在於 card 結構中，否則強制為其建空值
                            {
                                // Each of lists 5, 16, 17, 18 and 19 that is empty gets one blank
                                // field with mValueType 1, subtype 0 and the mType set beside it,
                                // so the fragment has an entry to bind for each.
                                CardFieldModel fieldModel = new CardFieldModel();
                                if (CardEditorActivity.mCard.mNormalizedFields.get(5).size() == 0) {
                                    fieldModel.mCardID = CardEditorActivity.mCard.mID;
                                    fieldModel.mValueType = 1;
                                    fieldModel.mType = 8;
                                    fieldModel.mSubtype = 0;
                                    fieldModel.mValue = "";
                                    CardEditorActivity.mCard.mNormalizedFields.get(5).add(fieldModel);
                                }

                                if (CardEditorActivity.mCard.mNormalizedFields.get(16).size() == 0) {
                                    fieldModel = new CardFieldModel();
                                    fieldModel.mCardID = CardEditorActivity.mCard.mID;
                                    fieldModel.mValueType = 1;
                                    fieldModel.mType = 15;
                                    fieldModel.mSubtype = 0;
                                    CardEditorActivity.mCard.mNormalizedFields.get(16).add(fieldModel);
                                    fieldModel.mValue = "";
                                }

                                if (CardEditorActivity.mCard.mNormalizedFields.get(17).size() == 0) {
                                    fieldModel = new CardFieldModel();
                                    fieldModel.mCardID = CardEditorActivity.mCard.mID;
                                    fieldModel.mValueType = 1;
                                    fieldModel.mType = 16;
                                    fieldModel.mSubtype = 0;
                                    fieldModel.mValue = "";
                                    CardEditorActivity.mCard.mNormalizedFields.get(17).add(fieldModel);
                                }

                                if (CardEditorActivity.mCard.mNormalizedFields.get(18).size() == 0) {
                                    fieldModel = new CardFieldModel();
                                    fieldModel.mCardID = CardEditorActivity.mCard.mID;
                                    fieldModel.mValueType = 1;
                                    fieldModel.mType = 17;
                                    fieldModel.mSubtype = 0;
                                    CardEditorActivity.mCard.mNormalizedFields.get(18).add(fieldModel);
                                    fieldModel.mValue = "";
                                }

                                if (CardEditorActivity.mCard.mNormalizedFields.get(19).size() == 0) {
                                    fieldModel = new CardFieldModel();
                                    fieldModel.mCardID = CardEditorActivity.mCard.mID;
                                    fieldModel.mValueType = 1;
                                    fieldModel.mType = 18;
                                    fieldModel.mSubtype = 0;
                                    CardEditorActivity.mCard.mNormalizedFields.get(19).add(fieldModel);
                                    fieldModel.mValue = "";
                                }

                                // 檢查 RecordType 欄位，若無則給予初始值
                                if (CardEditorActivity.mCard.mNormalizedFields.get(20).size() == 0) {
                                    // The default record type from SalesForceOAuthActivity becomes
                                    // the single main entry of list 20. finishSaving and the save
                                    // dialog only proceed when list 20 holds exactly one entry.
                                    fieldModel = new CardFieldModel();

                                    fieldModel.mCardID = CardEditorActivity.mCard.mID;
                                    fieldModel.mValueType = 1;
                                    fieldModel.mType = 19;
                                    fieldModel.mSubtype = 0;
                                    fieldModel.mValue = SalesForceOAuthActivity.getDefaultRecordType();
                                    fieldModel.mIsMain = true;
                                    CardEditorActivity.mCard.mNormalizedFields.get(20).add(fieldModel);
                                }
                            }

                            // 確保每個子項目的欄位都是存在的，否則強制為其建空值
                            {
                                // 修復電話欄位
                                ArrayList<CardFieldModel> currentFieldList = CardEditorActivity.mCard.mNormalizedFields.get(1);
                                // One flag per phone subtype 601 to 605 in that order; the loop
                                // below marks those already present in list 1.
                                boolean[] currentTypeList = new boolean[]{
                                        false,
                                        false,
                                        false,
                                        false,
                                        false
                                };

                                for (CardFieldModel fieldModel : currentFieldList) {
                                    if (fieldModel.mSubtype == 601) {
                                        currentTypeList[0] = true;
                                    }
                                    if (fieldModel.mSubtype == 602) {
                                        currentTypeList[1] = true;
                                    }
                                    if (fieldModel.mSubtype == 603) {
                                        currentTypeList[2] = true;
                                    }
                                    if (fieldModel.mSubtype == 604) {
                                        currentTypeList[3] = true;
                                    }
                                    if (fieldModel.mSubtype == 605) {
                                        currentTypeList[4] = true;
                                    }
                                }

                                // 新增預設值
                                for (int index = 0; index < currentTypeList.length; index++) {
                                    // Each unmarked subtype gets one blank main field of mType 6.
                                    // For example, if list 1 holds only 601 and 603, fields for
                                    // 602, 604 and 605 are appended in that order after the
                                    // existing ones.
                                    if (!currentTypeList[index]) {
                                        currentTypeList[index] = true;

                                        // mSubtype starts at 0 and the switch replaces it with the
                                        // subtype belonging to this flag index.
                                        CardFieldModel fieldModel = new CardFieldModel();
                                        fieldModel.mType = 6;
                                        fieldModel.mValueType = 1;
                                        fieldModel.mSubtype = 0;
                                        fieldModel.mCardID = CardEditorActivity.mCard.mID;
                                        fieldModel.mValue = "";
                                        fieldModel.mIsMain = true;

                                        switch (index) {
                                            case 0: {
                                                fieldModel.mSubtype = 601;
                                            }
                                            break;

                                            case 1: {
                                                fieldModel.mSubtype = 602;
                                            }
                                            break;

                                            case 2: {
                                                fieldModel.mSubtype = 603;
                                            }
                                            break;

                                            case 3: {
                                                fieldModel.mSubtype = 604;
                                            }
                                            break;

                                            case 4: {
                                                fieldModel.mSubtype = 605;
                                            }
                                            break;
                                        }

                                        CardEditorActivity.mCard.mNormalizedFields.get(1).add(fieldModel);
                                    }
                                }
                            }
                            {
                                // 修復網址欄位
                                ArrayList<CardFieldModel> currentFieldList = CardEditorActivity.mCard.mNormalizedFields.get(4);
                                // Same padding for list 4 with only subtypes 301 and 303: a list
                                // holding just 303 gains one blank field of subtype 301.
                                boolean[] currentTypeList = new boolean[]{
                                        false,
                                        false
                                };

                                for (CardFieldModel fieldModel : currentFieldList) {
                                    if (fieldModel.mSubtype == 301) {
                                        currentTypeList[0] = true;
                                    }

                                    if (fieldModel.mSubtype == 303) {
                                        currentTypeList[1] = true;
                                    }
                                }

                                for (int index = 0; index < currentTypeList.length; index++) {
                                    if (!currentTypeList[index]) {
                                        currentTypeList[index] = true;

                                        CardFieldModel fieldModel = new CardFieldModel();
                                        fieldModel.mType = 3;
                                        fieldModel.mValueType = 1;
                                        fieldModel.mSubtype = 0;
                                        fieldModel.mCardID = CardEditorActivity.mCard.mID;
                                        fieldModel.mValue = "";
                                        fieldModel.mIsMain = true;

                                        switch (index) {
                                            case 0: {
                                                fieldModel.mSubtype = 301;
                                            }
                                            break;

                                            case 1: {
                                                fieldModel.mSubtype = 303;
                                            }
                                            break;
                                        }

                                        CardEditorActivity.mCard.mNormalizedFields.get(4).add(fieldModel);
                                    }
                                }
                            }
                            {
                                // 修復地址欄位
                                ArrayList<CardFieldModel> currentFieldList = CardEditorActivity.mCard.mNormalizedFields.get(0);
                                // A one-element flag array, so the loop adds at most one blank
                                // address, and only when list 0 is empty.
                                boolean[] isExist = new boolean[]{
                                        false,
                                };

                                if (currentFieldList.size() > 0)
                                    isExist[0] = true;

                                for (int i = 0; i < isExist.length; i++) {
                                    if (!isExist[i]) {
                                        isExist[i] = true;

                                        CardFieldModel fieldModel = new CardFieldModel();
                                        fieldModel.mType = 1;
                                        fieldModel.mValueType = 1;
                                        fieldModel.mSubtype = 0;
                                        fieldModel.mCardID = CardEditorActivity.mCard.mID;
                                        fieldModel.mValue = "";
                                        fieldModel.mIsMain = true;
                                        // mData slots 0 to 5 and 7 are blanked; slot 6 is left as
                                        // CardFieldModel initialises it.
                                        fieldModel.mData[0] = "";
                                        fieldModel.mData[1] = "";
                                        fieldModel.mData[2] = "";
                                        fieldModel.mData[3] = "";
                                        fieldModel.mData[4] = "";
                                        fieldModel.mData[5] = "";
                                        fieldModel.mData[7] = "";

                                        CardEditorActivity.mCard.mNormalizedFields.get(0).add(fieldModel);
                                    }
                                }
                            }
                            {
                                // 修復公司欄位
                                ArrayList<CardFieldModel> currentFieldList = CardEditorActivity.mCard.mNormalizedFields.get(3);
                                // Like the address block, this adds at most one blank entry of
                                // mType 100 to list 3, with mData slots 1, 4 and 6 blanked, when
                                // the list is empty.
                                boolean[] isExist = new boolean[]{
                                        false,
                                };

                                if (currentFieldList.size() > 0)
                                    isExist[0] = true;

                                for (int i = 0; i < isExist.length; i++) {
                                    if (!isExist[i]) {
                                        isExist[i] = true;

                                        CardFieldModel fieldModel = new CardFieldModel();
                                        fieldModel.mType = 100;
                                        fieldModel.mValueType = 1;
                                        fieldModel.mSubtype = 0;
                                        fieldModel.mCardID = CardEditorActivity.mCard.mID;
                                        fieldModel.mValue = "";
                                        fieldModel.mIsMain = true;
                                        fieldModel.mData[1] = "";
                                        fieldModel.mData[4] = "";
                                        fieldModel.mData[6] = "";

                                        CardEditorActivity.mCard.mNormalizedFields.get(3).add(fieldModel);
                                    }
                                }
                            }

                            // 決定是否允許儲存名片
                            if (FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true))) {
                                // An existing front image file means the user already has
                                // something to keep, so both flags are raised and finishAsking
                                // offers to save instead of leaving silently.
                                mIsImageEdited = true;
                                mIsContentsEdited = true;
                            } else {
                                // Without a front image, non-empty parsed content alone raises
                                // mIsContentsEdited. A card that is still empty leaves both flags
                                // false, so backing out discards it without a prompt.
                                if (!CardModelManager.isEmptyCard(mCardID, CardEditorActivity.mCard.mNormalizedFields)) {
                                    mIsImageEdited = false;
                                    mIsContentsEdited = true;
                                } else {
                                    mIsImageEdited = false;
                                    mIsContentsEdited = false;
                                }
                            }
                        }

                    }
                    break;

                    case CARD_EDIT_MODE.RE_RECOGNIZE_CONTACT: {

                        // The card is already in mCard, and starting with mIsContentsEdited true
                        // makes finishAsking ask to save it unless the card is empty.
                        mIsNewCard = false;
                        mIsUnuploaded = true;
                        mIsContentsEdited = true;
                        mIsImageEdited = false;
                        mToFocusFirstNameIfNull = false;

                        // Adds batch field data to the card already in mCard; this branch never
                        // creates or loads the card itself.
                        DBManager.mBatch.querytBatchCardField(CardEditorActivity.mCard);
                    }
                    break;

                    case CARD_EDIT_MODE.GENERAL:
                    default: {

                        mIsNewCard = false;
                        mIsUnuploaded = true;
                        mIsContentsEdited = false;
                        mIsImageEdited = false;
                        mToFocusFirstNameIfNull = false;

                        // 用名片ID, 從資料庫中取出資料
                        if (DBManager.mCard.queryCardExist(mCardID, 1)) {
                            CardEditorActivity.mCard = DBManager.mCard.queryCompletedCard(this, mCardID);
                            DBManager.mBatch.querytBatchCardField(CardEditorActivity.mCard);
                        } else {
                            Toast.makeText(this, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                            this.finish();
                            return;
                        }
                    }
                    break;
                }
            }
        } else {
            // 還原當初的數值
            mCardID = bundle.getString("mCardID", mCardID);
            mEditMode = bundle.getInt("mEditMode", mEditMode);
            mParserParamFront = (ParserUtil.PARSER_PARAM) bundle.getSerializable("mParserParamFront");
            mParserParamRear = (ParserUtil.PARSER_PARAM) bundle.getSerializable("mParserParamRear");

            mIsNewCard = bundle.getBoolean("mIsNewCard", mIsNewCard);
            mIsUnuploaded = bundle.getBoolean("mIsUnuploaded", mIsUnuploaded);
            mIsContentsEdited = bundle.getBoolean("mIsContentsEdited", mIsContentsEdited);
            mIsImageEdited = bundle.getBoolean("mIsImageEdited", mIsImageEdited);
            mToFocusFirstNameIfNull = bundle.getBoolean("mToFocusFirstNameIfNull", mToFocusFirstNameIfNull);

            switch (mEditMode) {

                case CARD_EDIT_MODE.NEW_CONTACT:
                case CARD_EDIT_MODE.EXPORT_CONTACT:
                case CARD_EDIT_MODE.VCARD_CONTACT: {

                    // The new-card modes rebuild the card from the saved parser parameters exactly
                    // as on first launch, reusing the saved id so image files keep matching it.
                    if (mEditMode != CARD_EDIT_MODE.VCARD_CONTACT) {
                        CardEditorActivity.mCard = new CardModel();
                        if (mCardID == null || mCardID.length() == 0) {
                            mCardID = CardModelManager.createUniqueID(10);
                        }
                        CardEditorActivity.mCard.mID = mCardID;
                        CardEditorActivity.mCard.mCreatedTime = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
                        CardEditorActivity.mCard.mRecognizedTime = CardEditorActivity.mCard.mCreatedTime;
                        if (mParserParamFront != null)
                            CardEditorActivity.mCard.mFrontRecognizedLang = String.valueOf(mParserParamFront.mRecogLang);
                        if (mParserParamRear != null)
                            CardEditorActivity.mCard.mRearRecognizedLang = String.valueOf(mParserParamRear.mRecogLang);
                        GroupModel groupModel = new GroupModel();
                        if (MainActivity.mGroupID == 1) {
                            groupModel.mID = 100;
                        } else {
                            groupModel.mID = MainActivity.mGroupID;
                        }

                        CardEditorActivity.mCard.mGroups.add(groupModel);

                        if (mParserParamFront != null && mParserParamFront.mResult != null && mParserParamFront.mResult.length > 0)
                            ParserUtil.parseKernelResult(this, CardEditorActivity.mCard, mParserParamFront.mResult, mParserParamFront);
                        if (mParserParamRear != null && mParserParamRear.mResult != null && mParserParamRear.mResult.length > 0)
                            ParserUtil.parseKernelResult(this, CardEditorActivity.mCard, mParserParamRear.mResult, mParserParamRear);

                        //帶入e-sin資料
                        if (getIntent().hasExtra(INTENT_ID_E_SIGNATURE_STRING) &&
                                CardEditorActivity.mCard.mNormalizedFields.get(11).size() == 0) {
                            CardEditorActivity.mCard.mNormalizedFields.get(11).add(CardModelManager.createDefaultNormalizedField(11));
                            CardEditorActivity.mCard.mNormalizedFields.get(11).get(0).mValue = getIntent().getStringExtra(INTENT_ID_E_SIGNATURE_STRING);
                        }
                    }

                    // Unlike the first-launch path, no placeholder fields are added here; the card
                    // holds only filtered content.
                    if (CardEditorActivity.mCard != null) {

                        // 去除內部重複的以及空值的欄位
                        CardModelManager.filterEmptyOrDuplicateFields(CardEditorActivity.mCard.mNormalizedFields);

                        // 決定是否允許儲存名片
                        if (FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true))) {
                            mIsImageEdited = true;
                            mIsContentsEdited = true;
                        } else {
                            if (!CardModelManager.isEmptyCard(mCardID, CardEditorActivity.mCard.mNormalizedFields)) {
                                mIsImageEdited = false;
                                mIsContentsEdited = true;
                            } else {
                                mIsImageEdited = false;
                                mIsContentsEdited = false;
                            }
                        }
                    }

                }
                break;

                case CARD_EDIT_MODE.RE_RECOGNIZE_CONTACT: {
                    // As on first launch, this relies on mCard still holding the card, since it is
                    // static and outlives the destroyed instance.
                    DBManager.mBatch.querytBatchCardField(CardEditorActivity.mCard);
                }
                break;

                case CARD_EDIT_MODE.GENERAL:
                default: {
                    // The stored card is reloaded from the database, so after recreation in
                    // GENERAL mode the card shown is the stored one, not the in-memory mCard.
                    if (DBManager.mCard.queryCardExist(mCardID, 1)) {
                        CardEditorActivity.mCard = DBManager.mCard.queryCompletedCard(this, mCardID);
                        DBManager.mBatch.querytBatchCardField(CardEditorActivity.mCard);
                    } else {
                        Toast.makeText(this, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                        this.finish();
                        return;
                    }
                }
                break;
            }
        }

        // After recreation the fragment manager restores the fragment on its own, so a new one is
        // created and committed only when none is found; both paths pass the current edit mode.
        mCardEditorFragment = (CardEditorFragment) getSupportFragmentManager().findFragmentById(R.id.frameLayout_CardEditorFragment);

        PPLog.debugLog("EditorDebug", "------------------------------------------------------------------------------------------");
        PPLog.debugLog("EditorDebug", "要開始進入 Fragment, mCard.NormalizedFields的RecordType 內容?");
        // This logs element 0 of list 20 only when a card is loaded and list 20 holds at least
        // one entry.
        ArrayList<CardFieldModel> tempFieldsList = CardEditorActivity.mCard != null ? CardEditorActivity.mCard.mNormalizedFields.get(20) : new ArrayList<CardFieldModel>();
        PPLog.debugLog("EditorDebug", "要開始進入 Fragment, mCard.NormalizedFields的RecordType 大小為 : " + tempFieldsList.size());
        PPLog.debugLog("EditorDebug", "要開始進入 Fragment, mCard.NormalizedFields的RecordType 第一個元素為 : " + (tempFieldsList.isEmpty() ? null : tempFieldsList.get(0).mValue));
        PPLog.debugLog("EditorDebug", "------------------------------------------------------------------------------------------");

        if (mCardEditorFragment == null) {
            mCardEditorFragment = CardEditorFragment.newInstance();
            mCardEditorFragment.setEditMode(mEditMode);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameLayout_CardEditorFragment, mCardEditorFragment).commit();
        } else {
            mCardEditorFragment.setEditMode(mEditMode);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Each key must match the one read in onCreate's restore branch. mCard, mIsSaving and
        // mTempImagePath are not saved.
        savedInstanceState.putString("mCardID", mCardID);
        savedInstanceState.putInt("mEditMode", mEditMode);
        savedInstanceState.putSerializable("mParserParamFront", mParserParamFront);
        savedInstanceState.putSerializable("mParserParamRear", mParserParamRear);

        savedInstanceState.putBoolean("mIsNewCard", mIsNewCard);
        savedInstanceState.putBoolean("mIsUnuploaded", mIsUnuploaded);
        savedInstanceState.putBoolean("mIsContentsEdited", mIsContentsEdited);
        savedInstanceState.putBoolean("mIsImageEdited", mIsImageEdited);
        savedInstanceState.putBoolean("mToFocusFirstNameIfNull", mToFocusFirstNameIfNull);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intentResult) {
        super.onActivityResult(requestCode, resultCode, intentResult);

        // Any cancelled or failed result discards the scratch image, whatever the request code.
        if (resultCode != Activity.RESULT_OK) {

            FileUtil.deleteFile(mTempImagePath);

        } else {

            // 1000 is the image processor, 2003 the camera, 2000 the file explorer; the
            // record-type and note codes are constants from their screens.
            switch (requestCode) {

                /**
                 * 進入圖片編輯器, 裁切出大頭貼或名片
                 */
                case 1000: {
                    if (intentResult != null && intentResult.hasExtra("JUDGE_CODE_ID")) {

                        // The processor's answer arrives as JUDGE_CODE_ID. Before it is examined,
                        // the scratch file is deleted and the card's thumbnail dropped so it can
                        // be regenerated.
                        int judgeCode = intentResult.getExtras().getInt("JUDGE_CODE_ID");
                        mTempImagePath = FileManager.TEMP_PATH + TEMP_IMAGE_NAME + ".jpg";
                        FileUtil.deleteFile(mTempImagePath);

                        ImageManager.deleteThumbnail(CardEditorActivity.mCard.mID);

                        switch (judgeCode) {
                            case 0: {
                                // Code 0 means the crop was written: the modified time is stored,
                                // the profile frame redrawn and the image flag raised so leaving
                                // keeps the change.
                                updateModifiedAttribute(false);
                                if (mCardEditorFragment != null)
                                    mCardEditorFragment.refreshProfileFrame();
                                mIsImageEdited = true;
                            }
                            break;

                            case 1:
                            case 2:
                            case 4:
                            case 5:
                            case 6:
                                // These codes only remove the scratch file; mCard and the flags
                                // stay unchanged.
                                FileUtil.deleteFile(mTempImagePath);
                                break;

                            case 3: {

                                char[] AtOutResult = null;

                                // Code 3 carries recognition output; an absent or empty
                                // IDENT_RESULT array leaves the card untouched.
                                AtOutResult = intentResult.getExtras().getCharArray("IDENT_RESULT");

                                if (AtOutResult != null && AtOutResult.length > 0) {

                                    boolean isOverSize = false;
                                    byte bye = intentResult.getExtras().getByte("LANGUAGE");
                                    // CARD_DIRECTIONT of 1 marks the rear side and any other value
                                    // the front, mirrored into mCardSide as 1 or 0. FILED names
                                    // the recognised field used for focusing below.
                                    int cardSide = intentResult.getExtras().getInt("CARD_DIRECTIONT");
                                    int field = intentResult.getExtras().getInt("FILED");

                                    ParserUtil.PARSER_PARAM parserParam = new ParserUtil.PARSER_PARAM();
                                    parserParam.mUILanguage = VersionManager.getUILanguage(this);
                                    if (cardSide == 1) {
                                        parserParam.mCardSide = 1;
                                    } else {
                                        parserParam.mCardSide = 0;
                                    }
                                    parserParam.mCardType = 1;
                                    parserParam.mRecogLang = bye;
                                    parserParam.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(CardEditorActivity.this);
                                    parserParam.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(CardEditorActivity.this);

                                    // The result is parsed into the existing card with the user's
                                    // phone-format and country-code preferences from
                                    // AppPreferenceManager.
                                    int parserResult = ParserUtil.parseKernelResult(this, CardEditorActivity.mCard, AtOutResult, parserParam);

                                    switch (parserResult) {
                                        // 超過欄位數量上限
                                        case -3:
                                            isOverSize = true;
                                            break;

                                        case 0:
                                            if (mCardEditorFragment != null) {
                                                // On success the fragment focuses the last entry of
                                                // the matching list, which is the one just added.
                                                // For example FILED 7 gives type 7 at index size-1
                                                // of list 2, so with three entries it is index 2;
                                                // fields 4 to 6 all go to type 6 in list 1.
                                                switch (field) {
                                                    case 0: {
                                                        mCardEditorFragment.mTypeToFocus = 1;
                                                        mCardEditorFragment.mIndexOfFieldToFocus = CardEditorActivity.mCard.mNormalizedFields.get(0).size() - 1;
                                                    }
                                                    break;

                                                    case 1: {
                                                        mCardEditorFragment.mTypeToFocus = 100;
                                                        mCardEditorFragment.mIndexOfFieldToFocus = CardEditorActivity.mCard.mNormalizedFields.get(3).size() - 1;
                                                    }
                                                    break;

                                                    case 2: {
                                                        mCardEditorFragment.mTypeToFocus = 4;
                                                        mCardEditorFragment.mIndexOfFieldToFocus = CardEditorActivity.mCard.mNormalizedFields.get(3).size() - 1;
                                                    }
                                                    break;

                                                    case 3: {
                                                        mCardEditorFragment.mTypeToFocus = 5;
                                                        mCardEditorFragment.mIndexOfFieldToFocus = CardEditorActivity.mCard.mNormalizedFields.get(3).size() - 1;
                                                    }
                                                    break;

                                                    case 4:
                                                    case 5:
                                                    case 6: {
                                                        mCardEditorFragment.mTypeToFocus = 6;
                                                        mCardEditorFragment.mIndexOfFieldToFocus = CardEditorActivity.mCard.mNormalizedFields.get(1).size() - 1;
                                                    }
                                                    break;

                                                    case 7: {
                                                        mCardEditorFragment.mTypeToFocus = 7;
                                                        mCardEditorFragment.mIndexOfFieldToFocus = CardEditorActivity.mCard.mNormalizedFields.get(2).size() - 1;
                                                    }
                                                    break;

                                                    case 8: {
                                                        mCardEditorFragment.mTypeToFocus = 8;
                                                        mCardEditorFragment.mIndexOfFieldToFocus = CardEditorActivity.mCard.mNormalizedFields.get(5).size() - 1;
                                                    }
                                                    break;

                                                    case 9: {
                                                        mCardEditorFragment.mTypeToFocus = 3;
                                                        mCardEditorFragment.mIndexOfFieldToFocus = CardEditorActivity.mCard.mNormalizedFields.get(4).size() - 1;
                                                    }
                                                    break;

                                                    case 10: {
                                                        mCardEditorFragment.mTypeToFocus = 9;
                                                        mCardEditorFragment.mIndexOfFieldToFocus = CardEditorActivity.mCard.mNormalizedFields.get(6).size() - 1;
                                                    }
                                                    break;

                                                    default: {
                                                        mCardEditorFragment.mTypeToFocus = 0;
                                                        mCardEditorFragment.mIndexOfFieldToFocus = 0;
                                                    }
                                                    break;
                                                }
                                                // 重繪畫面
                                                mCardEditorFragment.loadFieldListLayouts();
                                            }

                                            // Only a successful parse raises the contents flag; -3
                                            // and every other non-zero result leave it as it was.
                                            mIsContentsEdited = true;
                                            break;

                                        default:
                                            Toast.makeText(this, R.string.Ker_sentence_RecognitionFailed, Toast.LENGTH_LONG).show();
                                            break;
                                    }
                                    // isOverSize is set only by result -3, which shows the
                                    // size-limit toast instead of the failure toast.
                                    if (isOverSize)
                                        Toast.makeText(this, R.string.Tip_ReachFieldSizeLimitation, Toast.LENGTH_LONG).show();
                                }
                            }
                            break;

                            default:
                                break;
                        }
                    }
                }
                break;

                /**
                 * 從相機那邊回來的影像要開始裁切的時候
                 */
                case 2003: {

                    // 防禦性程式設計.
                    if (intentResult != null && intentResult.hasExtra("JUDGE_CODE_ID")) {

                        // 若成功拍攝, 則進行裁切的程序
                        if (intentResult.getExtras().getInt("JUDGE_CODE_ID") == 0) {

                            // 刪除舊的縮圖
                            ImageManager.deleteThumbnail(CardEditorActivity.mCard.mID);

                            if (mCardEditorFragment != null) {
                                // Mode 2 sends the shot to the image processor for cropping; mode
                                // 3 means the card image is already in place under the card's id.
                                int cameraMode = intentResult.getExtras().getInt("result_camera_mode");
                                String imagePath = intentResult.getExtras().getString("result_image_path");

                                // 大頭貼: 設定裁切後的檔案目的路徑, 交給影像處理頁面裁切
                                if (cameraMode == 2) {

                                    ArrayList<String> fileNameList = new ArrayList<>();
                                    fileNameList.add(imagePath);
                                    fileNameList.add(ImageManager.getProfileImagePath(CardEditorActivity.mCard.mID));

                                    // The list holds the captured file and then the profile image
                                    // path. Starting with request 1000 routes the processor's
                                    // answer to the JUDGE_CODE_ID handling above.
                                    ImageProcessPref imageProcessPref = new ImageProcessPref(fileNameList, 1, getApplicationInfo().dataDir + File.separator);

                                    Bundle extras = new Bundle();
                                    extras.putSerializable("ImageProcessPref", imageProcessPref); // 放入裁切相關參數

                                    Intent intent = new Intent();
                                    intent.putExtras(extras);

                                    intent.setClass(this, ImageProcessMain.class);
                                    startActivityForResult(intent, 1000);

                                } else if (cameraMode == 3) {

                                    // The side is decided from the file name alone. Old rect
                                    // fields of that side are removed because they refer to the
                                    // replaced image.
                                    if (imagePath.endsWith("Front.jpg")) {

                                        // 去除舊的資料
                                        CardModelManager.removeRectFields(CardEditorActivity.mCard.mNormalizedFields, true);

                                        CardEditorFragment.mIsFrontImage = true;
                                    } else {
                                        CardEditorFragment.mIsFrontImage = false;

                                        // 去除舊的資料
                                        CardModelManager.removeRectFields(CardEditorActivity.mCard.mNormalizedFields, false);

                                        // 如果是後面圖且前面圖不存在，改以正面圖顯示
                                        String legacyPath = ImageManager.getCardImagePath(mCard.mID, true);
                                        // A rear shot with no front image is renamed to the front
                                        // path, so a card never has only a rear image; the
                                        // fragment is told to show the front.
                                        if (!FileUtil.isFileExists(legacyPath)) {
                                            CardEditorFragment.mIsFrontImage = true;
                                            FileUtil.renameFile(ImageManager.getCardImagePath(mCard.mID, false), legacyPath);
                                        }
                                    }

                                    // 確保資料被更動過
                                    updateModifiedAttribute(false);

                                    if (mCardEditorFragment != null)
                                        mCardEditorFragment.refreshCardImage();
                                }
                            }

                            // 有編輯過影像圖片
                            mIsImageEdited = true;
                        }
                    }
                }
                break;

                case CardEditorFragment.REQUEST_CODE_GET_RECORD_TYPE: {
                    // A missing result or extras leaves list 20 untouched.
                    if (intentResult != null && intentResult.getExtras() != null) {
                        String selectedRecordTypeId = intentResult.getStringExtra("SELECTED_RECORD_GROUP");

                        CardFieldModel fieldModel = new CardFieldModel();

                        // The contents flag is raised only for a real change; the comparison
                        // ignores case, so replacing "Lead_A" with "lead_a" does not mark the card
                        // edited.
                        if (mCard.mNormalizedFields.get(20).isEmpty() || !mCard.mNormalizedFields.get(20).get(0).mValue.equalsIgnoreCase(selectedRecordTypeId)) {
                            mIsContentsEdited = true;
                        }

                        fieldModel.mCardID = mCardID;
                        fieldModel.mValue = selectedRecordTypeId;
                        fieldModel.mValueType = 1;
                        fieldModel.mIsMain = true;

                        // 將新資料放入
                        if (mCard.mNormalizedFields.get(20).size() > 0) {
                            // Entry 0 is replaced rather than appended so list 20 keeps exactly
                            // one entry, which the save checks require.
                            mCard.mNormalizedFields.get(20).set(0, fieldModel);
                        } else {
                            mCard.mNormalizedFields.get(20).add(fieldModel);
                        }

                        // RecordType 有變更時, 重繪編輯頁面
                        if (mCardEditorFragment.updateSalesforceRecordType()) {
                            // updateSalesforceRecordType reports whether the record type changed,
                            // and only then is the field list rebuilt.
                            mCardEditorFragment.loadFieldListLayouts();
                        }
                    }
                }
                break;

                case NoteActivity.REQUEST_CODE_NOTE: {
                    // The note always lands in entry 0 of list 11, created first with the default
                    // field when the list is empty.
                    String noteContent = intentResult.getExtras().getString("note_content");
                    if (mCard.mNormalizedFields.get(11).size() == 0) {
                        mCard.mNormalizedFields.get(11).add(CardModelManager.createDefaultNormalizedField(11));
                    }

                    mCard.mNormalizedFields.get(11).get(0).mValue = noteContent;
                    mIsContentsEdited = true;
                }
                break;

                /**
                 * 選取影像檔來更換名片圖或大頭貼
                 */
                case 2000: {

                    PPLog.debugLog("20190402", "選取檔案來更換名片圖或者大頭貼");

                    if (intentResult != null && intentResult.getExtras() != null) {

                        // Only the first selected path is used by ChangeImageTask; a null or empty
                        // path list starts no task.
                        FEResult feResult = (FEResult) intentResult.getSerializableExtra("FERESULT");

                        String allPaths[] = feResult.mAllPath;

                        PPLog.debugLog("20190402", "選取的檔案列表 " + allPaths);
                        if (allPaths != null) {
                            PPLog.debugLog("20190402", "選取的檔案列表有幾個 " + allPaths.length);
                        }

                        if (allPaths != null && allPaths.length > 0) {
                            new ChangeImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, allPaths);
                        }
                    }
                }
                break;
            }

        }
    }

    /**
     * 設定變更時重繪名片影像
     *
     * @param newConfig the new configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The card image is redrawn for the new configuration.
        super.onConfigurationChanged(newConfig);
        if (mCardEditorFragment != null)
            mCardEditorFragment.refreshCardImage();
    }

    /**
     * 更新名片的修改時間並寫入資料庫
     *
     * @param verify 設為已驗證
     */
    void updateModifiedAttribute(boolean verify) {
        // Same timestamp format as the created time. Only mModifiedTime goes to the database here;
        // the verified mark, when set, stays in memory until a full save writes mCard.
        String modifiedTime = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
        CardModel card = mCard;
        card.mModifiedTime = modifiedTime;

        if (verify)
            card.mReserved2 = "verified";

        // Uses mCardID, not mCard.mID; both hold the same id after onCreate.
        DBManager.mCard.updateCardModifiedTime(mCardID, modifiedTime);
    }

    /**
     * 發現使用者按下實體後退按鈕，代表要離開編輯頁
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While not saving, Back goes through finishAsking and is consumed. During a save, an
        // existing card already gone from the database has its images removed, and false reports
        // the key as not handled here.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {

                if (!mIsSaving) {
                    finishAsking();
                    return true;
                } else {
                    if (!mIsNewCard) {
                        if (!DBManager.mCard.queryCardExist(mCardID, 1)) {
                            ImageManager.deleteCardAllImage(CardEditorActivity.mCard.mID);
                        }
                    }
                    return false;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 離開編輯頁前, 依編輯狀態詢問使用者是否刪除或儲存
     */
    public void finishAsking() {
        // checkDirty holds isEmptyCard's answer, true for a card with no content. The branches
        // below use it with mIsNewCard and the edited flags to delete, leave, broadcast or ask.
        boolean checkDirty = CardModelManager.isEmptyCard(mCardID, CardEditorActivity.mCard.mNormalizedFields);

        // 舊名片內容已清空時, 詢問是否刪除名片
        if (!mIsNewCard && checkDirty) {
            // An existing card emptied by the user can be deleted. Delete removes the database
            // row, sync entry and images; Cancel keeps the user in the editor.
            new AlertDialog.Builder(this, R.style.WCSF_DialogStyle)
                    .setCancelable(false)
                    .setMessage(R.string.Tip_AskDeleteCardOrNot)
                    .setPositiveButton(R.string.Data_Delete, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DBManager.mCard.deleteCompletedCard(CardEditorActivity.mCard.mID);
                            DBManager.mSync.deleteSyncContact(CardEditorActivity.mCard.mID);
                            ImageManager.deleteCardAllImage(CardEditorActivity.mCard.mID);

                            Intent returnIntent = new Intent();
                            returnIntent.putExtra(INTENT_ID_RETURN_TO_MAIN, true);
                            // RESULT_OK plus INTENT_ID_RETURN_TO_MAIN tells the caller the card is
                            // gone. A "card_deleted" broadcast carries its id so other screens can
                            // drop it.
                            CardEditorActivity.this.setResult(Activity.RESULT_OK, returnIntent);

                            String[] modifiedList = new String[1];
                            modifiedList[0] = mCard.mID;

                            Intent modifiedIntent = new Intent();
                            modifiedIntent.setAction("com.zenvetia.update");
                            modifiedIntent.putExtra("card_deleted", modifiedList);
                            try {
                                CardEditorActivity.this.sendBroadcast(modifiedIntent);
                            } catch (Exception e) {
                                /* Because send broadcast may cause exception,
                                 * using try-catch to make sure program will not be terminated by exception.*/
                                PPLog.debugLog("20190402", e.getMessage(), e);
                            }

                            finish();
                        }
                    })
                    .setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel only cleans up image files when the card has already vanished
                            // from the database meanwhile.
                            if (!DBManager.mCard.queryCardExist(CardEditorActivity.mCard.mID, 1)) {
                                ImageManager.deleteCardAllImage(CardEditorActivity.mCard.mID);
                                Toast.makeText(CardEditorActivity.this, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                            }
                        }
                    })
                    .show();

        } else if ((!mIsNewCard && !mIsContentsEdited && !mIsImageEdited) || (mIsNewCard && checkDirty)) {

            // Leaving without saving: an existing card that no longer exists in the database loses
            // its images, and the caller gets RESULT_CANCELED.
            if (!mIsNewCard && !DBManager.mCard.queryCardExist(CardEditorActivity.mCard.mID, 1)) {
                ImageManager.deleteCardAllImage(CardEditorActivity.mCard.mID);
                Toast.makeText(this, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
            }

            /**
             * 舊名片沒有任何修改, 或新名片沒有任何內容, 直接離開
             */
            setResult(Activity.RESULT_CANCELED);
            this.finish();

        } else if (!mIsNewCard && !mIsContentsEdited && mIsImageEdited) {
            /**
             * 是舊的名片而且內容沒有改過, 但是圖片改過
             */
            PPLog.debugLog("20190306", "是舊的名片而且內容沒有改過, 但是圖片改過");

            // Only images changed on an existing card: image files and modified time were already
            // written, so no save runs; a "card_modified" broadcast is sent if the card still
            // exists, otherwise its images are deleted.
            if (DBManager.mCard.queryCardExist(CardEditorActivity.mCard.mID, 1)) {

                String[] modifiedList = new String[1];
                modifiedList[0] = mCard.mID;

                Intent modifiedIntent = new Intent();
                modifiedIntent.setAction("com.zenvetia.update");
                modifiedIntent.putExtra("card_modified", modifiedList);
                try {
                    sendBroadcast(modifiedIntent);
                } catch (Exception e) {
                    /* Because send broadcast may cause exception,
                     * using try-catch to make sure program will not be terminated by exception.*/
                    PPLog.debugLog("20190402", e.getMessage(), e);
                }
            } else {
                ImageManager.deleteCardAllImage(CardEditorActivity.mCard.mID);
                Toast.makeText(this, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
            }

            // RESULT_OK here reports the image-only change to the caller.
            setResult(Activity.RESULT_OK);
            this.finish();

        } else if (!isFinishing()) {

            // 要先判斷是否已經離開編輯頁面, 否則會出現 View not attached to window manager
            MainActivity.DisplayDefaultStyleAlertDialog(this, null, true, true, "", this.getString(R.string.Tip_AskSaveRevisionOrNot),
                    this.getString(R.string.Data_Save),

                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Save proceeds only when list 20 holds exactly one entry; otherwise
                            // the dialog just closes and the user stays. No progress dialog is
                            // created on this path.
                            if (CardEditorActivity.mCard.mNormalizedFields.get(20) != null
                                    && CardEditorActivity.mCard.mNormalizedFields.get(20).size() == 1) {
                                // Same preparation as finishSaving: duplicates are filtered, the
                                // card marked verified, mIsSaving set to block Back, and
                                // RemoveDuplicateEntries trims the lists before the task starts.
                                CardModelManager.filterDuplicateFieldsOnly(CardEditorActivity.mCard.mNormalizedFields);
                                CardEditorActivity.mCard.mReserved2 = "verified";
                                mIsSaving = true;
                                RemoveDuplicateEntries(CardEditorActivity.mCard);
                                new SaveCardTask(mHandler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                            dialog.dismiss();
                        }
                    }, null, null, this.getString(R.string.Data_DoNotSave), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // For an unsaved new card every image file is removed so none stays
                            // under an id with no database row.
                            if (mIsNewCard) {
                                // 新名片先把所有影像刪除
                                ImageManager.deleteCardImage(CardEditorActivity.mCard.mID, true);
                                ImageManager.deleteCardImage(CardEditorActivity.mCard.mID, false);
                                ImageManager.deleteProfileImage(CardEditorActivity.mCard.mID);
                                ImageManager.deleteThumbnail(CardEditorActivity.mCard.mID);
                            } else {
                                if (!DBManager.mCard.queryCardExist(CardEditorActivity.mCard.mID, 1)) {
                                    ImageManager.deleteCardAllImage(CardEditorActivity.mCard.mID);
                                    Toast.makeText(CardEditorActivity.this, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                                }
                            }
                            CardEditorActivity.this.setResult(Activity.RESULT_CANCELED);
                            CardEditorActivity.this.finish();
                        }
                    }
            );
        }
    }

    /**
     * The Class ChangeImageTask.
     */
    private class ChangeImageTask extends AsyncTask<String, Void, Boolean> {

        /**
         * The progress dialog.
         */
        private ProgressDialog mProgressDialog = null;

        /**
         * Built only for the profile case in doInBackground; onPostExecute starts the image
         * processor with it on the main thread.
         */
        private Intent mIntent = null;


        /* (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Boolean doInBackground(String... srcs) {
            // Runs on a pool thread and writes the activity's mTempImagePath, mIsImageEdited and
            // the static CardEditorFragment.mIsFrontImage.
            boolean result = true;
            mTempImagePath = FileManager.TEMP_PATH + TEMP_IMAGE_NAME + ".jpg";
            FileUtil.deleteFile(mTempImagePath);
            // The old thumbnail is dropped whatever the target, so it can be regenerated from the
            // new image.
            ImageManager.deleteThumbnail(CardEditorActivity.mCard.mID);

            // 沒有正面圖時, 反面圖改存為正面圖
            if ((mFileExplorerResultType == FILE_EXPLORER_RESULT_TYPE.REAR_IMAGE) &&
                    !FileUtil.isFileExists(ImageManager.getCardImagePath(mCard.mID, true))) {
                // A rear pick on a card with no front image is stored as the front instead, the
                // same rule the camera path applies by renaming.
                mFileExplorerResultType = FILE_EXPLORER_RESULT_TYPE.FRONT_IMAGE;
            }

            switch (mFileExplorerResultType) {

                // 大頭貼
                case FILE_EXPLORER_RESULT_TYPE.PROFILE:
                    // The profile image is only copied to the scratch file and handed on for
                    // cropping.
                    if (FileUtil.copyFileForResize(srcs[0], mTempImagePath)) {

                        ArrayList<String> filenameList = new ArrayList<>();
                        filenameList.add(mTempImagePath);
                        filenameList.add(ImageManager.getProfileImagePath(mCard.mID));

                        ImageProcessPref imageProcessPref = new ImageProcessPref(filenameList, 1, getApplicationInfo().dataDir + File.separator);

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ImageProcessPref", imageProcessPref);

                        mIntent = new Intent();
                        mIntent.putExtras(bundle);
                        mIntent.setClass(CardEditorActivity.this, ImageProcessMain.class);

                    }
                    // Profile always returns false because the work finishes in the image
                    // processor; onPostExecute branches on the type and mIntent, not on this
                    // result.
                    result = false;
                    break;

                // 名片正面
                case FILE_EXPLORER_RESULT_TYPE.FRONT_IMAGE:
                    // The resized pick goes to the scratch file first, then to the front path;
                    // failure of either copy returns false so no refresh happens.
                    if (FileUtil.copyFileForResize(srcs[0], mTempImagePath)) {

                        CardEditorFragment.mIsFrontImage = true;
                        CardModelManager.removeRectFields(CardEditorActivity.mCard.mNormalizedFields, true);
                        String cardFront = ImageManager.getCardImagePath(mCard.mID, true);

                        // The old front file is deleted before the copy.
                        FileUtil.deleteFile(cardFront);

                        if (FileUtil.copyFileForResize(mTempImagePath, cardFront)) {
                            updateModifiedAttribute(false);
                            mIsImageEdited = true;
                        } else {
                            result = false;
                        }

                    } else {
                        result = false;
                    }
                    break;

                // 名片反面
                case FILE_EXPLORER_RESULT_TYPE.REAR_IMAGE:
                    if (FileUtil.copyFileForResize(srcs[0], mTempImagePath)) {

                        CardEditorFragment.mIsFrontImage = false;
                        CardModelManager.removeRectFields(CardEditorActivity.mCard.mNormalizedFields, false);
                        String cardRear = ImageManager.getCardImagePath(mCard.mID, false);

                        FileUtil.deleteFile(cardRear);

                        // The rear image is copied from the source path, not from the scratch
                        // file; result stays true only if both copies succeed.
                        if (FileUtil.copyFileForResize(srcs[0], cardRear)) {
                            updateModifiedAttribute(false);
                            mIsImageEdited = true;
                        } else {
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                    break;

                // Any other type value returns false, and onPostExecute then does nothing.
                default:
                    result = false;
                    break;
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable spinner stays up while the files are copied.
            mProgressDialog = new ProgressDialog(CardEditorActivity.this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(CardEditorActivity.this.getResources().getString(R.string.Tip_PleaseWait));
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // The dismiss is skipped once the activity is finishing, because the dialog's window
            // may already be detached.
            if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
                mProgressDialog.dismiss();
            }

            // mFileExplorerResultType is read again here, so a rear pick switched to front in
            // doInBackground is handled as a front image.
            switch (mFileExplorerResultType) {
                case FILE_EXPLORER_RESULT_TYPE.PROFILE:
                    if (mIntent != null)
                        CardEditorActivity.this.startActivityForResult(mIntent, 1000);
                    break;

                case FILE_EXPLORER_RESULT_TYPE.FRONT_IMAGE:
                case FILE_EXPLORER_RESULT_TYPE.REAR_IMAGE:
                    // Both frames are redrawn only after a successful copy.
                    if (result && mCardEditorFragment != null) {
                        mCardEditorFragment.refreshCardImage();
                        mCardEditorFragment.refreshProfileFrame();
                    }
                    break;
            }

            super.onPostExecute(result);
        }
    }

    /**
     * 去除 card 物件中重複的欄位等資料.
     * 注意!!!! 呼叫此 function 後, card 物件會被改變,
     * 因此, 如果需要用原本的名片做比較, 請將 card 物件 clone 出來使用.
     *
     * @param card                 要比較的名片物件
     * @return <code>true</code> if remove duplicate fields of card
     */
    public static boolean RemoveDuplicateEntries(CardModel card) {

        // Keeps in each list only main fields whose mType and mSubtype pair was not already kept,
        // and caps the card at 21 lists. The method always returns true.
        PPLog.debugLog("20190219", "NormalizedFields 得到的 List 數量 = " + card.mNormalizedFields.size());
        // A shallow clone: the inner lists are the same objects, so clearing each currList below
        // empties the list in the original card too before it is refilled.
        ArrayList<ArrayList<CardFieldModel>> totalList = (ArrayList<ArrayList<CardFieldModel>>) card.mNormalizedFields.clone();
        card.mNormalizedFields.clear();

        // outer for loop
        for (int k = 0; k < totalList.size() && k < 37; k++) {

            ArrayList<CardFieldModel> currList = totalList.get(k);

            ArrayList<CardFieldModel> cloneCurrList = (ArrayList<CardFieldModel>) currList.clone();
            currList.clear();

            // Order decides which copy survives: the first main field of each mType and mSubtype
            // pair is kept and later ones are dropped, as are all non-main fields.
            for (CardFieldModel currFM : cloneCurrList) {
                // 只保留主要且不重複的欄位
                if (!foundDuplicate(currFM, currList) && currFM.mIsMain) {
                    currList.add(currFM);
                }
            }

            // The first 21 lists are appended in order. Lists 21 to 36 overwrite slot k % 21 only
            // when non-empty; with 23 lists, list 21 replaces slot 0 and list 22 slot 1, while an
            // empty list 22 leaves slot 1 alone. Lists past 36 are dropped.
            if (card.mNormalizedFields.size() < 21) {
                card.mNormalizedFields.add(currList);
            } else {

                if (currList.size() > 0) {
                    // 超出的群組依序覆蓋回對應位置
                    card.mNormalizedFields.set(k % 21, currList);
                }
            }
        }

        return true;
    }

    /**
     * 檢測是否有重複欄位
     *
     * @param currFM               現在要被檢測的欄位模組
     * @param listInQuestion       要從中比對的欄位模組集合
     * @return <code>true</code> if given field is duplicate
     */
    private static boolean foundDuplicate(CardFieldModel currFM, ArrayList<CardFieldModel> listInQuestion) {
        // inner for loop
        for (CardFieldModel tmp : listInQuestion) {
            // Two fields count as duplicates when both mType and mSubtype are equal; their values
            // are not compared.
            if (currFM.mType == tmp.mType && currFM.mSubtype == tmp.mSubtype) {
                return true;
            }
        }
        return false;
    }

    /**
     * 儲存名片前檢查內容與 RecordType 欄位, 通過後開始儲存
     */
    public void finishSaving() {
        // Saving needs a non-empty card and exactly one entry in list 20. An empty card gets an
        // explanatory dialog; a wrong list 20 only produces debug logs, and nothing is saved.
        boolean cannotSave;
        if (CardModelManager.isEmptyCard(mCardID, CardEditorActivity.mCard.mNormalizedFields)) {
            new AlertDialog.Builder(this, R.style.WCSF_DialogStyle)
                    .setCancelable(false)
                    .setMessage(R.string.Tip_CanNotSaveWithoutContent)
                    .setPositiveButton(com.zenvetia.ppsalesforcesupport.R.string.Com_Button_OK, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
            cannotSave = true;
        } else if (CardEditorActivity.mCard.mNormalizedFields.get(20) != null
                && CardEditorActivity.mCard.mNormalizedFields.get(20).size() == 1) {
            cannotSave = false;
        } else {
            PPLog.debugLog("20190313", "取得到 RecordType 欄位嗎? " + String.valueOf(CardEditorActivity.mCard.mNormalizedFields.get(20)));
            if (CardEditorActivity.mCard.mNormalizedFields.get(20) != null) {
                PPLog.debugLog("20190313", "取到 RecordType 欄位了! 長度是 : " + CardEditorActivity.mCard.mNormalizedFields.get(20).size());
                for (CardFieldModel fieldModel : CardEditorActivity.mCard.mNormalizedFields.get(20)) {
                    PPLog.debugLog("20190313", "CardFieldModel.value = " + fieldModel.mValue + ", is it main? " + fieldModel.mIsMain);
                }
            }
            cannotSave = true;
        }

        if (!cannotSave) {
            // Same preparation as the save button in finishAsking; mIsSaving set here makes Back
            // skip the leave prompt until SaveCardTask finishes.
            CardModelManager.filterDuplicateFieldsOnly(CardEditorActivity.mCard.mNormalizedFields);
            CardEditorActivity.mCard.mReserved2 = "verified";
            mIsSaving = true;
            RemoveDuplicateEntries(CardEditorActivity.mCard);

            // The activity's mProgressDialog is shown here and dismissed in
            // SaveCardTask.onPostExecute.
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(getResources().getString(R.string.Tip_PleaseWait));
            mProgressDialog.show();

            new SaveCardTask(mHandler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * The SaveCardTask.
     */
    public class SaveCardTask extends AsyncTask<Void, Integer, Object> {

        /**
         * The message handler for promoting a toast message.
         */
        private Handler mHandler;

        /**
         * The handler is passed to the Salesforce calls and the offline-count update so their
         * messages reach the activity's handleMessage.
         */
        SaveCardTask(Handler h) {

            mHandler = h;
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
         */
        @Override
        protected Object doInBackground(Void... nParams) {
            // Errors from an earlier attempt are cleared so the failure dialog lists only this
            // save's problems.
            synchronized (mErrorMessage) {
                mErrorMessage.clear();
                mErrorIndicator.clear();
            }

            // The unuploaded group is brought in line with mIsUnuploaded before the first database
            // write; the upload result below sets it again.
            if (CardModelManager.isUnuploaded(mCard.mGroups)) {
                if (!mIsUnuploaded) {
                    // 去除未上傳的群組
                    CardModelManager.removeUnuploaded(mCard.mGroups);
                }
            } else {
                if (mIsUnuploaded) {
                    // 增加未上傳的群組
                    CardModelManager.addUnuploaded(mCard.mGroups);
                }
            }

            // Opened from the unverified cards: once saved, the card leaves that group (3).
            if (mEditMode == CARD_EDIT_MODE.UNVERIFIED) {
                // Counts down so removing an entry does not shift ones not yet checked.
                for (int i = mCard.mGroups.size() - 1; i >= 0; i--) {
                    if (mCard.mGroups.get(i).mID == 3) {
                        mCard.mGroups.remove(i);
                    }
                }
            }

            PPLog.debugLog("CardEditor", "SaveCardTask mIsNewCard=" + mIsNewCard);

            ArrayList<String> cardIDList = new ArrayList<>();
            ArrayList<String> sfIDList = new ArrayList<>();

            // mReserved1 holds the Salesforce record id, captured before the insert path may
            // overwrite it.
            String tempSf_Id = mCard.mReserved1;

            if (mIsNewCard) {
                // A new card is inserted once; every later write in this task is an update, and
                // mIsNewCard is cleared at the end.
                DBManager.mCard.insertCompletedCard(CardEditorActivity.this, mCard, false, true, false);
                PPLog.debugLog("EditorDebug", "新增名片的 ID 是 " + mCard.mID);

                // 未訂閱時累計離線使用的評估數量
                boolean isSubscribed = MainActivity.CheckSubscriptionStatus(CardEditorActivity.this);
                int leftCardCount = MainActivity.getLeftCardCount(CardEditorActivity.this);
                // Without a subscription and with cards left, each new card raises the evaluation
                // status by one, for example from 2 to 3; the handler resets it to 0 when the
                // server count arrives.
                if (!isSubscribed && leftCardCount > 0) {
                    int evaluationStatus = AppPreferenceManager.getEvaluationStatus(CardEditorActivity.this);
                    AppPreferenceManager.setEvaluationStatus(CardEditorActivity.this, evaluationStatus + 1);
                }
            } else {
                DBManager.mCard.updateCompletedCard(CardEditorActivity.this, mCard);
            }

            cardIDList.add(mCard.mID);

            // 依 RecordType 決定是 Contact 或 Lead
            String recordType = "Contact";
            ArrayList<CardFieldModel> tempFieldList = mCard.mNormalizedFields.get(20);
            if (tempFieldList != null && !tempFieldList.isEmpty()) {
                String myRecordType = tempFieldList.get(0).mValue;

                // Lead is chosen when the record type starts with "lead" in any case, for example
                // "Lead_Default"; a null, empty or other value keeps Contact.
                if (myRecordType != null && !myRecordType.isEmpty() && myRecordType.toLowerCase().startsWith("Lead".toLowerCase())) {
                    recordType = "Lead";
                }
            }

            // 查詢 Salesforce 上是否已有此筆紀錄
            boolean isRecordExisting;
            // Without a valid stored id no query is made and the card is treated as a new
            // Salesforce record. Any query failure is logged, recorded for the dialog, and also
            // leads to an insert.
            if (StringUtil.isValid(tempSf_Id)) {
                try {
                    isRecordExisting = Salesforce_IO.queryRecordExistingByIdAndValue("Id",
                            tempSf_Id, recordType, CardEditorActivity.this.getApplicationContext());
                } catch (RecordContentErrorException e) {
                    PPLog.releaseLog("20190322",
                            "無法查詢 Salesforce", e);
                    synchronized (mErrorMessage) {
                        mErrorMessage.add(e.getMessage());
                    }
                    isRecordExisting = false;
                } catch (Exception e) {
                    PPLog.releaseLog("20190322",
                            "無法查詢 Salesforce", e);
                    synchronized (mErrorMessage) {
                        mErrorMessage.add(e.getMessage());
                    }
                    isRecordExisting = false;
                }
            } else {
                isRecordExisting = false;
            }

            boolean uploadCheck;
            // An update counts as successful only when Salesforce returns the same id, compared
            // without case.
            if (tempSf_Id != null && !tempSf_Id.isEmpty() && isRecordExisting) {
                // 需要更新
                sfIDList.add(tempSf_Id);
                try {
                    String resultId = com.zenvetia.bcr.worldcard.exchange.Salesforce_IO.updateSalesforce(CardEditorActivity.this,
                            cardIDList, sfIDList, mHandler).get(mCard.mID);
                    if (tempSf_Id != null && !tempSf_Id.isEmpty() && resultId != null && !resultId.isEmpty()
                            && tempSf_Id.equalsIgnoreCase(resultId)) {
                        uploadCheck = true;
                    } else {
                        uploadCheck = false;
                    }
                } catch (Exception e) {
                    PPLog.releaseLog("20190322", "無法更新名片到 Salesforce", e);
                    synchronized (mErrorMessage) {
                        mErrorMessage.add(e.getMessage());
                    }
                    uploadCheck = false;
                }
            } else {
                // 新增資料
                uploadCheck = false;
                try {
                    String resultId = com.zenvetia.bcr.worldcard.exchange.Salesforce_IO.insertSalesforce(CardEditorActivity.this,
                            cardIDList, mHandler).get(mCard.mID);
                    if (resultId != null && !resultId.isEmpty()) {
                        // A new record's id is stored in mReserved1 so the next save updates that
                        // record instead of inserting again.
                        mCard.mReserved1 = resultId;
                        uploadCheck = true;
                    } else {
                        uploadCheck = false;
                    }
                } catch (Exception e) {
                    PPLog.releaseLog("20190322", "無法將新名片加入到 Salesforce", e);
                    synchronized (mErrorMessage) {
                        mErrorMessage.add(e.getMessage());
                    }
                }
            }

            // The card is saved either way; failure puts it in the unuploaded group and success in
            // the uploaded group, each followed by a database update.
            if (!uploadCheck) {
                // Salesforce 操作失敗
                CardModelManager.addUnuploaded(mCard.mGroups);
                CardModelManager.removeUploaded(mCard.mGroups);
                mIsUnuploaded = true;
                DBManager.mCard.updateCompletedCard(CardEditorActivity.this, mCard);

            } else {
                // Salesforce 操作成功
                CardModelManager.removeUnuploaded(mCard.mGroups);
                CardModelManager.addUploaded(mCard.mGroups);
                mIsUnuploaded = false;
                DBManager.mCard.updateCompletedCard(CardEditorActivity.this, mCard);
            }

            // Flags are cleared even after a failed upload because the card is now stored locally,
            // so leaving afterwards does not ask again.
            mIsImageEdited = false;
            mIsContentsEdited = false;
            mIsNewCard = false;

            PPLog.debugLog("20190326", "正要發送編輯完成的廣播 id = " + mCard.mID + ", Salesforce Op Result = " + uploadCheck);

            String[] modifiedList = new String[1];
            modifiedList[0] = mCard.mID;

            Intent modifiedIntent = new Intent();
            // A "card_modified" broadcast with the card id is sent whatever the upload result.
            modifiedIntent.setAction("com.zenvetia.update");
            modifiedIntent.putExtra("card_modified", modifiedList);
            try {
                CardEditorActivity.this.sendBroadcast(modifiedIntent);
            } catch (Exception e) {
                /* Because send broadcast may cause exception,
                 * using try-catch to make sure program will not be terminated by exception.*/
                PPLog.debugLog("20190402", e.getMessage(), e);
            }

            // The Boolean upload result decides between finishing and the failure dialog in
            // onPostExecute.
            return uploadCheck;
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            // 儲存期間保持螢幕常亮
            super.onPreExecute();
            // Keeps the screen on for the save; both branches of onPostExecute clear the flag.
            CardEditorActivity.this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Runs on the main thread before the save and reports through the same handler.
            MainActivity.updateOfflineUsedCardNumberOnServer(CardEditorActivity.this, mHandler);
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Object ResultRaw) {

            // Dismisses the activity-level dialog from finishSaving; the null and showing checks
            // cover a save started from finishAsking, which shows none.
            if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()){
                mProgressDialog.dismiss();

            }

            int size = mCard.mGroups.size();
            String[] checkGroups = new String[size];
            int index = 0;
            for (GroupModel g : mCard.mGroups) {
                checkGroups[index++] = String.valueOf(g.mID);
            }
            boolean result = ((Boolean) ResultRaw);
            // mIsSaving is cleared before either branch so Back reaches finishAsking again.
            mIsSaving = false; // 已儲存完成
            if (result) {
                Toast.makeText(CardEditorActivity.this, R.string.Tip_Saved, Toast.LENGTH_LONG).show();

                // The keep-screen-on flag is cleared before the activity finishes.
                CardEditorActivity.this.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // Success returns RESULT_OK and closes the editor.
                CardEditorActivity.this.setResult(Activity.RESULT_OK);
                CardEditorActivity.this.finish();
                super.onPostExecute(ResultRaw);
            } else {
                CardEditorActivity.this.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                String errorTip= "";
                // Messages are joined with newlines: the first one becomes errorTip and each later
                // one is appended after "\n", so two errors appear on separate lines in the
                // Com_upload_fail text.
                for (String error : mErrorMessage) {
                    if(StringUtil.isValid(errorTip)){
                        errorTip+="\n";
                        errorTip+=error;
                    }else{
                        errorTip= error;
                    }
                }
                errorTip = String.format(CardEditorActivity.this.getString(R.string.Com_upload_fail), errorTip);

                // 要先判斷是否已經離開編輯頁面, 否則會出現 View not attached to window manager
                if (!isFinishing())
                    MainActivity.DisplayDefaultStyleAlertDialog(CardEditorActivity.this, null, true, true, "", errorTip,
                            CardEditorActivity.this.getString(R.string.Com_Editor_Stay),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Stay marks the fields named in mErrorIndicator and rebuilds
                                    // the list so the marks appear, keeping the user in the
                                    // editor.
                                    for (String tmp : mErrorIndicator) {
                                        mCardEditorFragment.setErrorFieldIndicator(tmp);

                                    }
                                    mCardEditorFragment.loadFieldListLayouts();
                                    dialog.dismiss();

                                }
                            }, null, null,
                            CardEditorActivity.this.getString(R.string.Com_Button_Leave_Editor),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Leave finishes without setting a result, although the card
                                    // has already been stored locally.
                                    dialog.dismiss();
                                    CardEditorActivity.this.finish();
                                }
                            });
            }

        }

    }

    /**
     * 處理評估數量更新與 Salesforce 服務回傳的訊息
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread that created the activity. It takes the offline-count reply and
            // Salesforce progress and error messages posted by the save code.
            PPLog.debugLog("20190219", "receive message : " + msg.what);

            switch (msg.what) {
                case 4:
                    if (msg.arg1 == 0) {
                        PlusCardNumberResponse response = (PlusCardNumberResponse) msg.obj;
                        // Message 4 with arg1 0 and a response with no valid message is treated as
                        // success: the server's limit and used count replace the stored values and
                        // the local evaluation count goes back to 0.
                        if (response != null && !StringUtil.isValid(response.message)) {
                            PPLog.debugLog("20190315", "最大評估數量 = " + AppPreferenceManager.getMaxCardLimit(CardEditorActivity.this));
                            PPLog.debugLog("20190315", "已經使用的評估數量 = " + AppPreferenceManager.getUsedCardNumber(CardEditorActivity.this));
                            PPLog.debugLog("20190315", "offline的名片數量 = " + AppPreferenceManager.getEvaluationStatus(CardEditorActivity.this));

                            AppPreferenceManager.setMaxCardLimit(CardEditorActivity.this, response.data.maxCardLimit);
                            AppPreferenceManager.setUsedCardNumber(CardEditorActivity.this, response.data.currentCardNumber);
                            AppPreferenceManager.setEvaluationStatus(CardEditorActivity.this, 0);

                            PPLog.debugLog("20190315", "最大評估數量 = " + AppPreferenceManager.getMaxCardLimit(CardEditorActivity.this));
                            PPLog.debugLog("20190315", "已經使用的評估數量 = " + AppPreferenceManager.getUsedCardNumber(CardEditorActivity.this));
                            PPLog.debugLog("20190315", "offline的名片數量 = " + AppPreferenceManager.getEvaluationStatus(CardEditorActivity.this));
                        }
                    }
                    break;

                case com.zenvetia.bcr.worldcard.exchange.Salesforce_IO.MESSAGE_SALESFORCE_STEP_COUNT:
                    PPLog.releaseLog("20190219", "Salesforce Service step: arg1 = " + msg.arg1);
                    PPLog.releaseLog("20190219", "Salesforce Service step: arg2 = " + msg.arg2);
                    break;

                case com.zenvetia.bcr.worldcard.exchange.Salesforce_IO.MESSAGE_SALESFORCE_ERROR_HAPPENED: {
                    PPLog.releaseLog("20190219", "Salesforce Service Error = " + (String) msg.obj);
                    // A null error text becomes an empty string so the checks below can lower-case
                    // it.
                    String errorMessage = (String) msg.obj;
                    if (errorMessage == null) {
                        errorMessage = "";
                    }
                    synchronized (mErrorMessage) {
                        mErrorMessage.add(errorMessage);

                        // 依錯誤內容標示出錯的欄位
                        if (errorMessage.toLowerCase().contains("[lastname]")) {
                            // Matching ignores case, so an error mentioning "[LastName]" adds
                            // LAST_NAME; one text can add several indicators, such as LAST_NAME
                            // and COMPANY_NAME.
                            mErrorIndicator.add(LAST_NAME);
                        }
                        if (errorMessage.toLowerCase().contains("[company]")) {
                            mErrorIndicator.add(COMPANY_NAME);
                        }
                        if (errorMessage.toLowerCase().contains("INVALID_EMAIL_ADDRESS".toLowerCase())) {
                            mErrorIndicator.add(EMAIL_ADDRESS);
                        }
                    }
                }
                break;

                default:
                    break;
            }
        }
    };
}
