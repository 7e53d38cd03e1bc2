/*
 * Lets the user pick an output format for a list of card IDs, then either shares the result
 * through the system chooser or exports it to local files, which may then be uploaded to cloud
 * storage. onCreateView builds one screen of format radio rows and field checkboxes for both
 * modes. It restores the last format from AppPreferenceManager and saves every new choice there
 * and in mFileFormat. The action button passes mFileFormat to UriTask, which builds a send Intent,
 * or to ExportTask, which writes files and may chain into UploadTask. The tasks share
 * mSharedCardIDs, mFileFormat, mActivity and mExportProgressDialog, and the export bar is split
 * between a local phase and a cloud phase.
 */
package com.zenvetia.bcr.worldcard.interfaces.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.activities.ExportActivity;
import com.zenvetia.bcr.worldcard.activities.ShareActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.cloudstorage.CloudEntry;
import com.zenvetia.cloudstorage.CloudListener;
import com.zenvetia.cloudstorage.CloudStorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TimeZone;

/**
 * mActivity is set in onAttach before onCreateView runs, and every listener and task below reads
 * the host through it. The format codes in mFileFormat use one numbering in SHARE mode and another
 * in EXPORT mode.
 */
public class ShareFragment extends Fragment {
    private static final String TAG = "ShareFragment";
    /**
     * Card IDs to process. onCreateView replaces this with the list from the arguments, so the
     * list given to newInstance is the one every task iterates.
     */
    private ArrayList<String> mSharedCardIDs = new ArrayList<>();
    /**
     * Code of the selected format row. Share codes: 0 wcxf, 6 xlsx, 5 and 1 for the two CSV rows,
     * 2 vcf, 3 image, 4 text, 7 for mCheckBoxSalesforce. Export codes: 0, 4 xlsx, 3 and 1 CSV, 2
     * vcf, and 7. UriTask switches on the share numbering and ExportTask on the export numbering.
     */
    private int mFileFormat;
    private Activity mActivity;
    /**
     * One horizontal bar shared by ExportTask and UploadTask. It is created in
     * ExportTask.onPreExecute and dismissed by whichever task ends the export.
     */
    private ProgressDialog mExportProgressDialog;
    /**
     * Part of the export bar given to the cloud upload; the local export gets the rest. With an
     * upload, the local phase fills 0 to 30 and the upload fills 30 to 100.
     */
    private final double PERCENTAGE_OF_CLOUD_PROGRESS = 0.7;
    private RadioButton mCheckBoxWCXF;
    private RadioButton mCheckBoxXLSX;
    private RadioButton mCheckBoxCSVOutlook;
    private RadioButton mCheckBoxCSVGmail;
    private RadioButton mCheckBoxVCF;
    private RadioButton mCheckBoxImage;
    private RadioButton mCheckBoxText;
    private RadioButton mCheckBoxSalesforce;
    /**
     * Holds the seven field checkboxes. It is shown only while the text row is selected in SHARE
     * mode.
     */
    private LinearLayout mLinearLayoutTextSelector;
    private CheckBox mCheckBoxTextName;
    private CheckBox mCheckBoxTextCompany;
    private CheckBox mCheckBoxTextPhone;
    private CheckBox mCheckBoxTextAddress;
    private CheckBox mCheckBoxTextEmail;
    private CheckBox mCheckBoxTextWeb;
    private CheckBox mCheckBoxTextIM;
    /**
     * Either ACTION_TYPE.SHARE or ACTION_TYPE.EXPORT. It decides the titles, which rows are
     * visible, which preference key each click writes and which task the action button starts.
     */
    private int mActionType;

    /**
     * Fills both the fields and the arguments. onCreateView overwrites the fields from the
     * arguments, so both paths must use the same keys, shared_card_ids and action_type.
     */
    public static synchronized ShareFragment newInstance(ArrayList<String> sharedCardIDs, int actionType) {

        ShareFragment shareFragment = new ShareFragment();
        shareFragment.mSharedCardIDs = sharedCardIDs;
        shareFragment.mActionType = actionType;
        // Kept in the arguments too, which the system restores when it recreates this fragment.
        Bundle args = new Bundle();
        args.putStringArrayList("shared_card_ids", sharedCardIDs);
        args.putInt("action_type", actionType);
        shareFragment.setArguments(args);

        return shareFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Kept for the AsyncTasks, which can outlive the view. isFragmentAlive checks this
        // reference before UI work.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Takes the card IDs and the mode from the arguments. Without arguments the fields keep
        // what newInstance set; a bare constructor leaves an empty list and mode 0, which is
        // SHARE.
        if (getArguments() != null) {
            mSharedCardIDs = getArguments().getStringArrayList("shared_card_ids");
            mActionType = getArguments().getInt("action_type");
        }
        // The layout holds rows for every format in both modes; the code below hides the rows that
        // do not apply to the current mode.
        View rootView = inflater.inflate(R.layout.fragment_share, container, false);

        FrameLayout buttonGoBack = (FrameLayout) rootView.findViewById(R.id.frameLayout_BackButton);
        buttonGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SHARE ends the whole host activity. EXPORT only removes this fragment and leaves
                // the host on screen.
                switch (mActionType) {
                    case ACTION_TYPE.SHARE:
                        mActivity.finish();
                        break;
                    case ACTION_TYPE.EXPORT:
                        getActivity().getSupportFragmentManager().beginTransaction().remove(ShareFragment.this).commit();
                        break;
                }
            }
        });

        TextView textView_Title = (TextView) rootView.findViewById(R.id.textView_Title);
        TextView textView_FormatTitle = (TextView) rootView.findViewById(R.id.textView_SubTitle_Format);
        TextView textView_TextInfoTitle = (TextView) rootView.findViewById(R.id.textView_SubTitle_TextInfo);

        // The same three text views get mode-specific strings, so one layout serves both share and
        // export.
        switch (mActionType) {
            case ACTION_TYPE.SHARE:
                textView_Title.setText(R.string.Data_Share);
                textView_FormatTitle.setText(R.string.Tip_SelectSharedTextInfo);
                textView_TextInfoTitle.setText(R.string.Tip_sentence_SelectSharedTextInfo);
                break;
            case ACTION_TYPE.EXPORT:
                textView_Title.setText(R.string.Data_Export);
                textView_FormatTitle.setText(R.string.Tip_SelectExportFileFormat);
                textView_TextInfoTitle.setText(R.string.Tip_sentence_SelectExportTextInfo);
                break;
        }

        final ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollView_ItemList);

        // Each format row works the same way. The FrameLayout takes the click, clears every radio
        // with unCheckAllRadioButton, checks its own radio, hides the text selector and saves the
        // code under the current mode's preference key.
        mCheckBoxWCXF = (RadioButton) rootView.findViewById(R.id.checkBox_WCXF);
        mCheckBoxWCXF.setChecked(false);

        FrameLayout layout_WCXF = (FrameLayout) rootView.findViewById(R.id.frameLayout_ShareWCXF);
        layout_WCXF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unCheckAllRadioButton();
                mCheckBoxWCXF.setChecked(true);

                // mLinearLayoutTextSelector is assigned further down in this method. Clicks only
                // arrive after onCreateView has returned, so it is set by the time this runs.
                mLinearLayoutTextSelector.setVisibility(View.GONE);

                switch (mActionType) {
                    case ACTION_TYPE.SHARE:
                        mFileFormat = 0;
                        AppPreferenceManager.getInstance().setSharedFileFormat(mActivity, 0);
                        break;
                    case ACTION_TYPE.EXPORT:
                        mFileFormat = 0;
                        AppPreferenceManager.getInstance().setExportedFileFormat(mActivity, 0);
                        break;
                }
            }
        });

        mCheckBoxXLSX = (RadioButton) rootView.findViewById(R.id.checkBox_Excel);
        mCheckBoxXLSX.setChecked(false);

        FrameLayout layout_Excel = (FrameLayout) rootView.findViewById(R.id.frameLayout_ShareExcel);
        layout_Excel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unCheckAllRadioButton();
                mCheckBoxXLSX.setChecked(true);

                mLinearLayoutTextSelector.setVisibility(View.GONE);

                switch (mActionType) {
                    case ACTION_TYPE.SHARE:
                        // The same xlsx row maps to 6 when sharing and 4 when exporting. The
                        // restore switch below must use these same numbers.
                        mFileFormat = 6;
                        AppPreferenceManager.getInstance().setSharedFileFormat(mActivity, 6);
                        break;
                    case ACTION_TYPE.EXPORT:
                        mFileFormat = 4;
                        AppPreferenceManager.getInstance().setExportedFileFormat(mActivity, 4);
                        break;
                }
            }
        });

        // The xlsx row is shown only on API 21 and above, so that format can only be picked there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layout_Excel.setVisibility(View.VISIBLE);
        } else {
            layout_Excel.setVisibility(View.GONE);
        }

        mCheckBoxCSVOutlook = (RadioButton) rootView.findViewById(R.id.checkBox_CSVOutlook);
        mCheckBoxCSVOutlook.setChecked(false);

        FrameLayout layout_CSVOutlook = (FrameLayout) rootView.findViewById(R.id.frameLayout_ShareCSVOutlook);
        layout_CSVOutlook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unCheckAllRadioButton();
                mCheckBoxCSVOutlook.setChecked(true);

                mLinearLayoutTextSelector.setVisibility(View.GONE);

                switch (mActionType) {
                    case ACTION_TYPE.SHARE:
                        // The mCheckBoxCSVOutlook row is 5 when sharing and 3 when exporting. The
                        // mCheckBoxCSVGmail row below uses 1 in both modes.
                        mFileFormat = 5;
                        AppPreferenceManager.getInstance().setSharedFileFormat(mActivity, 5);
                        break;
                    case ACTION_TYPE.EXPORT:
                        mFileFormat = 3;
                        AppPreferenceManager.getInstance().setExportedFileFormat(mActivity, 3);
                        break;
                }
            }
        });

        mCheckBoxCSVGmail = (RadioButton) rootView.findViewById(R.id.checkBox_CSVGmail);
        mCheckBoxCSVGmail.setChecked(false);

        FrameLayout layout_CSVGmail = (FrameLayout) rootView.findViewById(R.id.frameLayout_ShareCSVGmail);
        layout_CSVGmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unCheckAllRadioButton();
                mCheckBoxCSVGmail.setChecked(true);

                mLinearLayoutTextSelector.setVisibility(View.GONE);

                switch (mActionType) {
                    case ACTION_TYPE.SHARE:
                        mFileFormat = 1;
                        AppPreferenceManager.getInstance().setSharedFileFormat(mActivity, 1);
                        break;
                    case ACTION_TYPE.EXPORT:
                        mFileFormat = 1;
                        AppPreferenceManager.getInstance().setExportedFileFormat(mActivity, 1);
                        break;
                }
            }
        });

        mCheckBoxVCF = (RadioButton) rootView.findViewById(R.id.checkBox_VCF);
        mCheckBoxVCF.setChecked(false);

        FrameLayout layout_VCF = (FrameLayout) rootView.findViewById(R.id.frameLayout_ShareVCF);
        layout_VCF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unCheckAllRadioButton();
                mCheckBoxVCF.setChecked(true);

                mLinearLayoutTextSelector.setVisibility(View.GONE);

                switch (mActionType) {
                    case ACTION_TYPE.SHARE:
                        mFileFormat = 2;
                        AppPreferenceManager.getInstance().setSharedFileFormat(mActivity, 2);
                        break;
                    case ACTION_TYPE.EXPORT:
                        mFileFormat = 2;
                        AppPreferenceManager.getInstance().setExportedFileFormat(mActivity, 2);
                        break;
                }
            }
        });

        mCheckBoxImage = (RadioButton) rootView.findViewById(R.id.checkBox_Image);
        mCheckBoxImage.setChecked(false);

        FrameLayout layout_Image = (FrameLayout) rootView.findViewById(R.id.frameLayout_ShareImage);
        // Image and text rows exist only for sharing and are hidden in EXPORT mode. Their
        // listeners therefore write only the shared-format preference.
        switch (mActionType) {
            case ACTION_TYPE.SHARE:
                layout_Image.setVisibility(View.VISIBLE);
                break;
            case ACTION_TYPE.EXPORT:
                layout_Image.setVisibility(View.GONE);
                break;
        }

        layout_Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unCheckAllRadioButton();
                mCheckBoxImage.setChecked(true);

                mLinearLayoutTextSelector.setVisibility(View.GONE);

                // The image row is share code 3, which is the code UriTask zips or copies card
                // images for.
                mFileFormat = 3;
                AppPreferenceManager.getInstance().setSharedFileFormat(mActivity, 3);
            }
        });

        // The text row differs from the others: a click shows the field selector instead of hiding
        // it.
        mCheckBoxText = (RadioButton) rootView.findViewById(R.id.checkBox_Text);
        mCheckBoxText.setChecked(false);

        FrameLayout layout_Text = (FrameLayout) rootView.findViewById(R.id.frameLayout_ShareText);

        switch (mActionType) {
            case ACTION_TYPE.SHARE:
                layout_Text.setVisibility(View.VISIBLE);
                break;
            case ACTION_TYPE.EXPORT:
                layout_Text.setVisibility(View.GONE);
                break;
        }

        layout_Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLinearLayoutTextSelector.setVisibility(View.VISIBLE);

                // This is checked before unCheckAllRadioButton clears the radio, so the scroll
                // happens only when the text row becomes selected, not on repeat taps. post waits
                // until the selector has been laid out, so fullScroll includes its height.
                if (!mCheckBoxText.isChecked()) {
                    mLinearLayoutTextSelector.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
                unCheckAllRadioButton();
                mCheckBoxText.setChecked(true);

                // Code 4 makes UriTask build a plain-text Intent from the ticked fields.
                mFileFormat = 4;
                AppPreferenceManager.getInstance().setSharedFileFormat(mActivity, 4);
            }
        });

        mCheckBoxSalesforce = (RadioButton) rootView.findViewById(R.id.checkBox_Salesforce);
        mCheckBoxSalesforce.setChecked(false);

        FrameLayout layout_Salesforce = (FrameLayout) rootView.findViewById(R.id.frameLayout_ShareSalesforce);

        switch (mActionType) {
            case ACTION_TYPE.SHARE:
                mFileFormat = 7;
                break;
            case ACTION_TYPE.EXPORT:
                mFileFormat = 5;
                break;
        }

        // Writes 7 to mFileFormat and to the shared-format preference. ExportTask handles 7 by
        // sending the cards through CardModelManager instead of writing a file.
        layout_Salesforce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unCheckAllRadioButton();
                mCheckBoxSalesforce.setChecked(true);

                mFileFormat = 7;
                AppPreferenceManager.getInstance().setSharedFileFormat(mActivity, 7);
            }
        });

        // Restores the last selection: the stored code checks its radio and becomes mFileFormat. A
        // code with no case here leaves every radio unchecked, but mFileFormat still takes that
        // value. Examples are 7 in either mode, or 5 in export mode.
        switch (mActionType) {
            case ACTION_TYPE.SHARE:
                int sharedFormat = AppPreferenceManager.getInstance().getSharedFileFormat(mActivity);

                switch (sharedFormat) {
                    case 0:
                        mCheckBoxWCXF.setChecked(true);
                        break;
                    case 6:
                        mCheckBoxXLSX.setChecked(true);
                        break;
                    case 5:
                        mCheckBoxCSVOutlook.setChecked(true);
                        break;
                    case 1:
                        mCheckBoxCSVGmail.setChecked(true);
                        break;
                    case 2:
                        mCheckBoxVCF.setChecked(true);
                        break;
                    case 3:
                        mCheckBoxImage.setChecked(true);
                        break;
                    case 4:
                        mCheckBoxText.setChecked(true);
                        break;
                }
                mFileFormat = sharedFormat;
                break;
            case ACTION_TYPE.EXPORT:
                int exportedFormat = AppPreferenceManager.getInstance().getExportedFileFormat(mActivity);

                switch (exportedFormat) {
                    case 0:
                        mCheckBoxWCXF.setChecked(true);
                        break;
                    case 4:
                        mCheckBoxXLSX.setChecked(true);
                        break;
                    case 3:
                        mCheckBoxCSVOutlook.setChecked(true);
                        break;
                    case 1:
                        mCheckBoxCSVGmail.setChecked(true);
                        break;
                    case 2:
                        mCheckBoxVCF.setChecked(true);
                        break;
                }
                mFileFormat = exportedFormat;
                break;
        }

        // Looked up only here. In SHARE mode its visibility follows the restored text radio; in
        // EXPORT mode it is always hidden.
        mLinearLayoutTextSelector = (LinearLayout) rootView.findViewById(R.id.linearLayout_TextSelector);

        switch (mActionType) {
            case ACTION_TYPE.SHARE:
                mLinearLayoutTextSelector.setVisibility(mCheckBoxText.isChecked() ? View.VISIBLE : View.GONE);
                break;
            case ACTION_TYPE.EXPORT:
                mLinearLayoutTextSelector.setVisibility(View.GONE);
                break;
        }

        mCheckBoxTextName = (CheckBox) rootView.findViewById(R.id.checkBox_TextName);
        // Each field checkbox starts from its stored preference. Clicking its row flips it and
        // saves the new state at once, so the choices carry over to later shares.
        mCheckBoxTextName.setChecked(AppPreferenceManager.getInstance().getSharedTextFromName(mActivity));

        FrameLayout layout_TextName = (FrameLayout) rootView.findViewById(R.id.frameLayout_TextName);
        layout_TextName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckBoxTextName.setChecked(!mCheckBoxTextName.isChecked());
                AppPreferenceManager.getInstance().setSharedTextFromName(mActivity, mCheckBoxTextName.isChecked());
            }
        });

        mCheckBoxTextCompany = (CheckBox) rootView.findViewById(R.id.checkBox_TextCompany);
        mCheckBoxTextCompany.setChecked(AppPreferenceManager.getInstance().getSharedTextFromCompany(mActivity));

        FrameLayout layout_TextCompany = (FrameLayout) rootView.findViewById(R.id.frameLayout_TextCompany);
        layout_TextCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckBoxTextCompany.setChecked(!mCheckBoxTextCompany.isChecked());
                AppPreferenceManager.getInstance().setSharedTextFromCompany(mActivity, mCheckBoxTextCompany.isChecked());
            }
        });

        mCheckBoxTextPhone = (CheckBox) rootView.findViewById(R.id.checkBox_TextPhone);
        mCheckBoxTextPhone.setChecked(AppPreferenceManager.getInstance().getSharedTextFromPhone(mActivity));

        FrameLayout layout_TextPhone = (FrameLayout) rootView.findViewById(R.id.frameLayout_TextPhone);
        layout_TextPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckBoxTextPhone.setChecked(!mCheckBoxTextPhone.isChecked());
                AppPreferenceManager.getInstance().setSharedTextFromPhone(mActivity, mCheckBoxTextPhone.isChecked());
            }
        });

        mCheckBoxTextAddress = (CheckBox) rootView.findViewById(R.id.checkBox_TextAddress);
        mCheckBoxTextAddress.setChecked(AppPreferenceManager.getInstance().getSharedTextFromAddress(mActivity));

        FrameLayout layout_TextAddress = (FrameLayout) rootView.findViewById(R.id.frameLayout_TextAddress);
        layout_TextAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckBoxTextAddress.setChecked(!mCheckBoxTextAddress.isChecked());
                AppPreferenceManager.getInstance().setSharedTextFromAddress(mActivity, mCheckBoxTextAddress.isChecked());
            }
        });

        mCheckBoxTextEmail = (CheckBox) rootView.findViewById(R.id.checkBox_TextEmail);
        mCheckBoxTextEmail.setChecked(AppPreferenceManager.getInstance().getSharedTextFromEmail(mActivity));

        FrameLayout layout_TextEmail = (FrameLayout) rootView.findViewById(R.id.frameLayout_TextEmail);
        layout_TextEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckBoxTextEmail.setChecked(!mCheckBoxTextEmail.isChecked());
                AppPreferenceManager.getInstance().setSharedTextFromEmail(mActivity, mCheckBoxTextEmail.isChecked());
            }
        });

        mCheckBoxTextWeb = (CheckBox) rootView.findViewById(R.id.checkBox_TextWeb);
        mCheckBoxTextWeb.setChecked(AppPreferenceManager.getInstance().getSharedTextFromWeb(mActivity));

        FrameLayout layout_TextWeb = (FrameLayout) rootView.findViewById(R.id.frameLayout_TextWeb);
        layout_TextWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckBoxTextWeb.setChecked(!mCheckBoxTextWeb.isChecked());
                AppPreferenceManager.getInstance().setSharedTextFromWeb(mActivity, mCheckBoxTextWeb.isChecked());
            }
        });

        mCheckBoxTextIM = (CheckBox) rootView.findViewById(R.id.checkBox_TextIM);
        mCheckBoxTextIM.setChecked(AppPreferenceManager.getInstance().getSharedTextFromIM(mActivity));

        FrameLayout layout_TextIM = (FrameLayout) rootView.findViewById(R.id.frameLayout_TextIM);
        layout_TextIM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckBoxTextIM.setChecked(!mCheckBoxTextIM.isChecked());
                AppPreferenceManager.getInstance().setSharedTextFromIM(mActivity, mCheckBoxTextIM.isChecked());
            }
        });

        // The icon background follows the mode, the same way the titles do.
        ImageView imageView_ActionIcon = (ImageView) rootView.findViewById(R.id.imageView_ActionIcon);

        // setBackground needs API 16. Older devices use setBackgroundDrawable with the same
        // drawable.
        switch (mActionType) {
            case ACTION_TYPE.SHARE:
                // Set background
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    imageView_ActionIcon.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.selector_toolbar_button_share));
                } else {
                    imageView_ActionIcon.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.selector_toolbar_button_share));
                }
                break;
            case ACTION_TYPE.EXPORT:
                // Set background
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    imageView_ActionIcon.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.selector_toolbar_button_export));
                } else {
                    imageView_ActionIcon.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.selector_toolbar_button_export));
                }
                break;
        }

        FrameLayout layout_ActionButton = (FrameLayout) rootView.findViewById(R.id.frameLayout_ActionButton);
        layout_ActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the image format can be refused here. If no card in mSharedCardIDs has a
                // front image file, a toast is shown and no task starts. Back images are not
                // checked, so a card with only a back image does not count.
                boolean isExportingImage = true;

                if (mCheckBoxImage.isChecked()) {
                    // Check whether image file exists or not
                    boolean isImageExist = false;

                    for (String sharedCardId: mSharedCardIDs) {
                        if (FileUtil.isFileExists(ImageManager.getCardImagePath(sharedCardId, true))) {
                            isImageExist = true;
                            break;
                        }
                    }
                    if (!isImageExist) {
                        Toast.makeText(mActivity, R.string.Tip_NoDataToShare, Toast.LENGTH_LONG).show();

                        isExportingImage = false;
                    }
                }

                if (isExportingImage) {
                    // Field types to include in shared text
                    ArrayList<Integer> fieldTypesInText = new ArrayList<Integer>();

                    if (mCheckBoxTextName.isChecked()) {
                        fieldTypesInText.add(1);
                    }

                    if (mCheckBoxTextCompany.isChecked()) {
                        fieldTypesInText.add(2);
                    }

                    if (mCheckBoxTextPhone.isChecked()) {
                        fieldTypesInText.add(6);
                    }

                    if (mCheckBoxTextAddress.isChecked()) {
                        fieldTypesInText.add(3);
                    }

                    if (mCheckBoxTextEmail.isChecked()) {
                        fieldTypesInText.add(7);
                    }

                    if (mCheckBoxTextWeb.isChecked()) {
                        fieldTypesInText.add(8);
                    }

                    if (mCheckBoxTextIM.isChecked()) {
                        fieldTypesInText.add(9);
                    }

                    // The field list is built even for file formats; UriTask ignores it unless
                    // mFileFormat is 4.
                    switch (mActionType) {
                        case ACTION_TYPE.SHARE:
                            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks
                            // instead of waiting in the default serial queue.
                            new UriTask(fieldTypesInText).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            break;
                        case ACTION_TYPE.EXPORT:
                            // ExportActivity.mClickedPosition picks the destination. 1 exports
                            // locally with no further check. 2 to 4 need a connection, because
                            // ExportTask will hand the files to UploadTask; without one, only a
                            // toast is shown.
                            switch (ExportActivity.mClickedPosition) {
                                case 1:
                                    new ExportTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                    if (NetworkUtil.isConnected(mActivity)) {
                                        new ExportTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {
                                        Toast.makeText(mActivity, R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
                                    }
                                    break;
                            }
                            break;
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Called by each row click before it checks its own radio, which keeps exactly one of the
     * eight format radios checked.
     */
    void unCheckAllRadioButton() {
        mCheckBoxWCXF.setChecked(false);
        mCheckBoxXLSX.setChecked(false);
        mCheckBoxCSVOutlook.setChecked(false);
        mCheckBoxCSVGmail.setChecked(false);
        mCheckBoxVCF.setChecked(false);
        mCheckBoxImage.setChecked(false);
        mCheckBoxText.setChecked(false);
        mCheckBoxSalesforce.setChecked(false);
    }

    /**
     * True only while the host is not finishing and the fragment is added, not being removed and
     * not detached. UriTask uses it so it does not show or dismiss its dialog on a window that is
     * going away.
     */
    private boolean isFragmentAlive() {
        Activity activity = mActivity;
        return activity != null && !activity.isFinishing() && isAdded() && !isRemoving() && !isDetached();
    }

    /**
     * Builds an Intent for the chosen share format off the main thread. On Android N and above,
     * exported files become content URIs through FileProvider and the bcr_file_authorities
     * authority; below N they are file URIs. A null result means nothing was produced and leads to
     * a toast.
     */
    public class UriTask extends AsyncTask<Void, Integer, Intent> {
        ArrayList<Integer> mFieldTypesInText;
        ArrayList<Parcelable> mUriList = new ArrayList<>();
        /**
         * mUriList collects the stream URIs for file formats; mUriString collects the body for the
         * text format.
         */
        String mUriString = "";    private ProgressDialog mProgressDialog = null;

        UriTask(ArrayList<Integer> fieldTypesInText) {
            mFieldTypesInText = fieldTypesInText;
        }

        @Override
        protected Intent doInBackground(Void... params) {
            Intent intent = null;

            switch (mFileFormat) {
                case 0:
                    // null is passed as the progress Handler, so sharing sends no progress
                    // messages. The Intent is built only if the exported file exists.
                    String exportedPath = CardModelManager.exportWCXFAndGetPath(mActivity, mSharedCardIDs, null);
                    if (FileUtil.isFileExists(exportedPath)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri pathUri = FileProvider.getUriForFile(
                                mActivity,
                                mActivity.getResources().getString(R.string.bcr_file_authorities),
                                new File(exportedPath));
                            mUriList.add(pathUri);
                        } else {
                            Uri pathUri = Uri.fromFile(new File(exportedPath));
                            mUriList.add(pathUri);
                        }

                        // ACTION_SEND_MULTIPLE with a one-element list is used even for a single
                        // file, unlike the image case below.
                        intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        intent.setType("application/wcxf");
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                                mUriList);
                    }
                    break;
                case 6:
                    String xlsxExportedPath = CardModelManager.exportXLSXAndGetPath(mActivity, mSharedCardIDs, null);
                    if (FileUtil.isFileExists(xlsxExportedPath)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri pathUri = FileProvider.getUriForFile(
                                mActivity,
                                mActivity.getResources().getString(R.string.bcr_file_authorities),
                                new File(xlsxExportedPath));
                            mUriList.add(pathUri);
                        } else {
                            Uri pathUri = Uri.fromFile(new File(xlsxExportedPath));
                            mUriList.add(pathUri);
                        }

                        intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        intent.setType("application/xlsx");
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                                mUriList);
                    }
                    break;
                case 5:
                    // Both CSV rows call exportCSVAndGetPath and differ only in the third
                    // argument: 4 for share code 5 and 0 for share code 1.
                    String csvExportedPath = CardModelManager.exportCSVAndGetPath(mActivity, mSharedCardIDs, 4, null);
                    if (FileUtil.isFileExists(csvExportedPath)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri pathUri = FileProvider.getUriForFile(
                                    mActivity,
                                    mActivity.getResources().getString(R.string.bcr_file_authorities),
                                    new File(csvExportedPath));
                            mUriList.add(pathUri);
                        } else {
                            Uri pathUri = Uri.fromFile(new File(csvExportedPath));
                            mUriList.add(pathUri);
                        }

                        intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        intent.setType("application/csv");
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                                mUriList);
                    }
                    break;
                case 1:
                    String csvExportedPath1 = CardModelManager.exportCSVAndGetPath(mActivity, mSharedCardIDs, 0, null);
                    if (FileUtil.isFileExists(csvExportedPath1)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri pathUri = FileProvider.getUriForFile(
                                    mActivity,
                                    mActivity.getResources().getString(R.string.bcr_file_authorities),
                                    new File(csvExportedPath1));
                            mUriList.add(pathUri);
                        } else {
                            Uri pathUri = Uri.fromFile(new File(csvExportedPath1));
                            mUriList.add(pathUri);
                        }

                        intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        intent.setType("application/csv");
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                                mUriList);
                    }
                    break;
                case 2:
                    // With six or more cards, each card is written as its own vCard and the files
                    // are zipped into one archive. With five or fewer, one URI is attached per
                    // file that exists. The loop index i is passed to exportVCardAndGetPath along
                    // with the ID.
                    if (mSharedCardIDs.size() > 5) {
                        ArrayList<String> path_List = new ArrayList<>();
                        for (int i = 0; i < mSharedCardIDs.size(); i++) {
                            String vcfPath = CardModelManager.exportVCardAndGetPath(mActivity, mSharedCardIDs.get(i), i);
                            if (FileUtil.isFileExists(vcfPath)) {
                                path_List.add(vcfPath);
                            }
                        }

                        if (path_List.size() > 0) {
                            // The archive is named Vcf_ plus the current local time in
                            // yyyyMMdd_HHmmss and written to FileManager.TEMP_PATH. The URI below
                            // is built from the same TEMP_PATH + zipName, so the two must stay in
                            // step.
                            String zipName = "Vcf_" + DateTimeUtil.getCurrentDate("yyyyMMdd_HHmmss", TimeZone.getDefault()) + ".zip";
                            // A false result from zipFiles leaves the intent null, which ends in
                            // the no-data toast.
                            if (FileUtil.zipFiles(path_List, FileManager.TEMP_PATH, zipName, null)) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Uri pathUri = FileProvider.getUriForFile(
                                            mActivity,
                                            mActivity.getResources().getString(R.string.bcr_file_authorities),
                                            new File(FileManager.TEMP_PATH + zipName));
                                    mUriList.add(pathUri);
                                } else {
                                    Uri pathUri = Uri.fromFile(new File(FileManager.TEMP_PATH + zipName));
                                    mUriList.add(pathUri);
                                }

                                intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                intent.setType("application/zip");
                                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                                        mUriList);
                            }
                        }
                    } else {
                        for (int i = 0; i < mSharedCardIDs.size(); i++) {
                            String vcfPath = CardModelManager.exportVCardAndGetPath(mActivity, mSharedCardIDs.get(i), i);
                            if (FileUtil.isFileExists(vcfPath)) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Uri pathUri = FileProvider.getUriForFile(
                                            mActivity,
                                            mActivity.getResources().getString(R.string.bcr_file_authorities),
                                            new File(vcfPath));
                                    mUriList.add(pathUri);
                                } else {
                                    Uri pathUri = Uri.fromFile(new File(vcfPath));
                                    mUriList.add(pathUri);
                                }
                            }
                        }

                        // If every vCard export failed the list is empty, and the null intent
                        // makes onPostExecute show the no-data toast.
                        if (mUriList != null && mUriList.size() > 0) {
                            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                            intent.setType("application/vcf");
                            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                                    mUriList);
                        }
                    }
                    break;
                case 3:
                    // Image sharing also zips at six or more cards. For each card it packs the
                    // front image, then the back image, when each file exists.
                    if (mSharedCardIDs.size() > 5) {
                        ArrayList<String> path_List = new ArrayList<>();
                        for (String cardId : mSharedCardIDs) {
                            String frontCardPath = ImageManager.getCardImagePath(cardId, true);
                            if (FileUtil.isFileExists(frontCardPath)) {
                                path_List.add(frontCardPath);
                            }

                            String backCardPath = ImageManager.getCardImagePath(cardId, false);
                            if (FileUtil.isFileExists(backCardPath)) {
                                path_List.add(backCardPath);
                            }
                        }

                        // Same naming as the vCard archive but with the Img_ prefix, so both
                        // archive types can sit in TEMP_PATH together.
                        String zipName = "Img_" + DateTimeUtil.getCurrentDate("yyyyMMdd_HHmmss", TimeZone.getDefault()) + ".zip";
                        if (FileUtil.zipFiles(path_List, FileManager.TEMP_PATH, zipName, null)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Uri pathUri = FileProvider.getUriForFile(
                                        mActivity,
                                        mActivity.getResources().getString(R.string.bcr_file_authorities),
                                        new File(FileManager.TEMP_PATH + zipName));
                                mUriList.add(pathUri);
                            } else {
                                Uri pathUri = Uri.fromFile(new File(FileManager.TEMP_PATH + zipName));
                                mUriList.add(pathUri);
                            }

                            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                            intent.setType("application/zip");
                            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                                    mUriList);
                        }
                    } else {
                        // With five or fewer cards, each image is copied to TEMP_PATH under a
                        // readable name. For example, card index 0 named Sample Name gives
                        // 01_Sample_Name_Front.jpg and 01_Sample_Name_Back.jpg. A card without a
                        // valid display name uses the Com_NoName string.
                        for (int i = 0; i < mSharedCardIDs.size(); i++) {
                            CardModel tempCardModel = Card.querySimpleCard(mActivity, mSharedCardIDs.get(i));
                            String tempName;
                            if (StringUtil.isValid(tempCardModel.mDisplayName)) {
                                tempName = tempCardModel.mDisplayName;
                            } else {
                                tempName = mActivity.getResources().getString(R.string.Com_NoName);
                            }

                            // %02d pads the one-based position, so names sort in share order up to
                            // 99 cards. Spaces in the name become underscores.
                            String fileNamePrefix = String.format("%02d_", (i + 1)) + tempName.replace(" ", "_");
                            String exportedTempPrefixPath = FileManager.TEMP_PATH + fileNamePrefix;

                            String tempCardFrontPath = ImageManager.getCardImagePath(mSharedCardIDs.get(i), true);
                            if (FileUtil.isFileExists(tempCardFrontPath)) {
                                String tempCardExportFrontPath = exportedTempPrefixPath + "_Front.jpg";

                                // Removes any earlier copy at the same path before copying.
                                FileUtil.deleteFile(tempCardExportFrontPath);

                                // After a successful copy, the path is added to ShareActivity's
                                // mSharedFilePathShouldBeDelete list, which requires the host to
                                // be a ShareActivity. Only then is its URI added to the share.
                                if (FileUtil.copyFile(tempCardFrontPath, tempCardExportFrontPath)) {
                                    ((ShareActivity) mActivity).mSharedFilePathShouldBeDelete.add(tempCardExportFrontPath);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        Uri pathUri = FileProvider.getUriForFile(
                                                mActivity,
                                                mActivity.getResources().getString(R.string.bcr_file_authorities),
                                                new File(tempCardExportFrontPath));
                                        mUriList.add(pathUri);
                                    } else {
                                        Uri pathUri = Uri.fromFile(new File(tempCardExportFrontPath));
                                        mUriList.add(pathUri);
                                    }
                                }
                            }

                            String tempCardBackPath = ImageManager.getCardImagePath(mSharedCardIDs.get(i), false);
                            if (FileUtil.isFileExists(tempCardBackPath)) {
                                String tempCardExportBackPath = exportedTempPrefixPath + "_Back.jpg";

                                FileUtil.deleteFile(tempCardExportBackPath);

                                if (FileUtil.copyFile(tempCardBackPath, tempCardExportBackPath)) {
                                    ((ShareActivity) mActivity).mSharedFilePathShouldBeDelete.add(tempCardExportBackPath);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        Uri pathUri = FileProvider.getUriForFile(
                                                mActivity,
                                                mActivity.getResources().getString(R.string.bcr_file_authorities),
                                                new File(tempCardExportBackPath));
                                        mUriList.add(pathUri);
                                    } else {
                                        Uri pathUri = Uri.fromFile(new File(tempCardExportBackPath));
                                        mUriList.add(pathUri);
                                    }
                                }
                            }
                        }

                        // One image goes out with ACTION_SEND and a single EXTRA_STREAM. Two or
                        // more use ACTION_SEND_MULTIPLE with the list. None leaves the intent
                        // null.
                        if (mUriList != null && mUriList.size() == 1) {
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/jpeg");
                            intent.putExtra(Intent.EXTRA_STREAM, mUriList.get(0));
                        } else if (mUriList != null && mUriList.size() > 1) {
                            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                            intent.setType("image/jpeg");
                            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUriList);
                        }
                    }
                    break;
                case 4:
                    // Cards are the outer loop and field types the inner loop. Two cards with
                    // types [1, 6] give card1 name, card1 phone, card2 name, card2 phone. A
                    // newline is added before a value only once the text is non-empty, so the
                    // first value has none.
                    for (String cardId: mSharedCardIDs) {
                        for (int tempFieldType : mFieldTypesInText) {
                            if (StringUtil.isValid(mUriString))
                                mUriString += "\n";

                            mUriString += Card.queryFieldValuesByPriorityToString(mActivity, cardId, true, tempFieldType, null);
                        }
                    }

                    // An empty result, for instance when no field checkbox is ticked, leaves the
                    // intent null.
                    if (StringUtil.isValid(mUriString)) {
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, mUriString);
                    }
                    break;
            }

            return intent;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The spinner is created only if the fragment is still alive. Otherwise
            // mProgressDialog stays null and onPostExecute skips the dismiss.
            if (isFragmentAlive()) {
                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(mActivity.getResources()
                        .getString(R.string.Tip_PleaseWait));
                mProgressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Intent shareIntent) {
            // Dismissed only while the fragment is alive, so no dialog call is made on a window
            // that is going away.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                if (isFragmentAlive()) {
                    mProgressDialog.dismiss();
                }
            }

            if (shareIntent != null) {
                // Started from the activity, so the chooser result with REQUEST_CODE_URI goes to
                // the host activity's onActivityResult rather than to this fragment.
                mActivity.startActivityForResult(Intent.createChooser(shareIntent, null), ShareActivity.REQUEST_CODE_URI);
            } else {
                Toast.makeText(mActivity, R.string.Tip_NoDataToShare, Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(shareIntent);
        }

    }

    /**
     * Values for mActionType passed to newInstance. A fragment with no arguments keeps the int
     * default 0, which equals SHARE.
     */
    public static class ACTION_TYPE {
        public static final int SHARE = 0;
        public static final int EXPORT = 1;
    }

    /**
     * Writes the chosen export format to local files in the background. It then either finishes
     * locally or hands the files to UploadTask, depending on ExportActivity.mClickedPosition. Code
     * 7 writes no file and always ends through the local branch.
     */
    public class ExportTask extends AsyncTask<Void, Integer, ArrayList<String>> {
        private Handler mHandler = null;
        /**
         * Local part of the bar, 1.0 minus 0.7, about 0.3.
         */
        final double PERCENTAGE_OF_LOCAL_PROGRESS = 1.0 - PERCENTAGE_OF_CLOUD_PROGRESS;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog cannot be cancelled by back or an outside touch, so the bar stays up
            // until this task or UploadTask dismisses it. The empty number format hides the count
            // text.
            mExportProgressDialog = new ProgressDialog(mActivity);
            mExportProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mExportProgressDialog.setProgressNumberFormat("");
            mExportProgressDialog.setCancelable(false);
            mExportProgressDialog.setCanceledOnTouchOutside(false);
            mExportProgressDialog.show();

            // Receives progress messages from the exporter
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (ExportActivity.mClickedPosition) {
                        case 1:
                            if (msg.what == 1000 || msg.what == 4000 || msg.what == 9000) {
                                mExportProgressDialog.setProgress(msg.arg1);
                            }
                            break;
                        case 2:
                        case 3:
                        case 4:
                            if (msg.what == 1000 || msg.what == 4000 || msg.what == 9000) {
                                mExportProgressDialog.setProgress((int) (msg.arg1 * PERCENTAGE_OF_LOCAL_PROGRESS));
                            }
                            break;
                    }

                    super.handleMessage(msg);
                }
            };
        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            // Starts empty and gains a path only for files that exist, so an empty list tells
            // onPostExecute that nothing was written.
            ArrayList<String> paths = new ArrayList<String>();

            switch (mFileFormat) {
                case 0:
                    // mHandler is passed so the exporter reports progress. The path is kept only
                    // if the file exists.
                    String wcxfExportPath = CardModelManager.exportWCXFAndGetPath(mActivity, mSharedCardIDs, mHandler);
                    if (FileUtil.isFileExists(wcxfExportPath)) {
                        paths.add(wcxfExportPath);
                    }
                    break;
                case 4:
                    String xlsxExportPath = CardModelManager.exportXLSXAndGetPath(mActivity, mSharedCardIDs, mHandler);
                    if (FileUtil.isFileExists(xlsxExportPath)) {
                        paths.add(xlsxExportPath);
                    }
                    break;
                case 3:
                    String outlookCsvExportPath = CardModelManager.exportCSVAndGetPath(mActivity, mSharedCardIDs, 4, mHandler);
                    if (FileUtil.isFileExists(outlookCsvExportPath)) {
                        paths.add(outlookCsvExportPath);
                    }
                    break;
                case 7:
                    // Code 7 creates records for the cards, then builds salesforceIDs from the
                    // returned map in mSharedCardIDs order, so the update call gets IDs aligned by
                    // position. A card missing from the map adds null at its place. No file path
                    // is added.
                    Map<String, String> createdIDMap = CardModelManager.insertSalesforce(mActivity, mSharedCardIDs, null);
                    ArrayList<String> salesforceIDs = new ArrayList<String>();

                    for (String cardID : mSharedCardIDs) {
                        salesforceIDs.add(createdIDMap.get(cardID));
                    }

                    CardModelManager.updateSalesforce(mActivity, mSharedCardIDs, salesforceIDs, null);
                    break;
                case 1:
                    String gmailCsvExportPath = CardModelManager.exportCSVAndGetPath(mActivity, mSharedCardIDs, 0, mHandler);
                    if (FileUtil.isFileExists(gmailCsvExportPath)) {
                        paths.add(gmailCsvExportPath);
                    }
                    break;
                case 2:
                    // vCards are exported one file per card with no Handler, so the bar is set
                    // here after each file that exists. Locally, 4 cards give 25, 50, 75 and 100.
                    // When an upload follows, the local 30 is split, so the first of 4 cards gives
                    // 7.
                    for (int i = 0; i < mSharedCardIDs.size(); i++) {
                        String vcfExportPath = CardModelManager.exportVCardAndGetPath(mActivity, mSharedCardIDs.get(i), i);
                        if (FileUtil.isFileExists(vcfExportPath)) {
                            paths.add(vcfExportPath);
                            switch (ExportActivity.mClickedPosition) {
                                case 1:
                                    mExportProgressDialog.setProgress((int) (100 * (i + 1) / (double) mSharedCardIDs.size()));
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                    mExportProgressDialog.setProgress((int) ((i + 1) * (PERCENTAGE_OF_LOCAL_PROGRESS * 100) / (double) mSharedCardIDs.size()));
                                    break;
                            }
                        }
                    }
                    break;
            }

            return paths;
        }

        @Override
        protected void onPostExecute(ArrayList<String> paths) {
            // doInBackground always returns a list, so this branch means no file was produced; the
            // Salesforce export (7) makes none and finishes as a local export.
            if (mFileFormat != 7 && (paths == null || paths.size() <= 0)) {
                // Check if exported cards are removed from All cards
                // If it's removed, show a tip, otherwise export failed
                boolean allCardRemoved = true;
                // With an empty card list this stays true, so the deleted-cards toast is shown.
                for (String exportedCardId: mSharedCardIDs) {
                    if (Card.queryCardExist(exportedCardId, 1)) {
                        allCardRemoved = false;
                        break;
                    }
                }

                // Cards missing from the list queried with 1 mean they were removed after being
                // picked, so a different message from a plain failure is shown.
                if (allCardRemoved) {
                    Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, R.string.Tip_ExportFailed, Toast.LENGTH_SHORT).show();
                }

                if (mExportProgressDialog != null && mExportProgressDialog.isShowing()) {
                    mExportProgressDialog.dismiss();
                }

                // Both failure messages end the export screen.
                mActivity.finish();
            } else {
                // Format 7 goes to branch 1 whatever the destination, so it never uploads. Branch
                // 1 passes the written paths, an empty array for code 7, to
                // FileManager.callMediaScanner before finishing.
                switch (mFileFormat == 7 ? 1 : ExportActivity.mClickedPosition) {
                    case 1:
                        if (mExportProgressDialog != null && mExportProgressDialog.isShowing()) {
                            mExportProgressDialog.dismiss();
                        }

                        FileManager.callMediaScanner(mActivity, paths.toArray(new String[paths.size()]));

                        Toast.makeText(mActivity, R.string.Tip_ExportFinished, Toast.LENGTH_SHORT).show();
                        mActivity.finish();
                        break;
                    case 2:
                    case 3:
                    case 4:
                        // The dialog stays showing; UploadTask continues the same bar from the
                        // local part and dismisses it when done. Paths reach UploadTask only when
                        // non-empty, because an empty list took the failure branch above.
                        new UploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, paths.toArray(new String[paths.size()]));
                        break;
                }
            }
            super.onPostExecute(paths);
        }
    }

    /**
     * Uploads the exported files one at a time into a cloud folder. Its background thread blocks
     * until the asynchronous CloudStorageManager callbacks finish, then it deletes the local files
     * and returns the result code.
     */
    public class UploadTask extends AsyncTask<String, Integer, Integer> {
        /**
         * Written from the listener callbacks and read by the wait loop in doInBackground;
         * volatile makes those writes visible to the loop. mReturnCode is 0 on success and -1 when
         * not logged in or when the folder fails; otherwise it holds the last upload's return
         * code.
         */
        volatile int mReturnCode = 0;
        volatile boolean mIsCreatingFolder = false;
        volatile boolean mIsUploadingFile = false;
        /**
         * Index of the file being uploaded and the total count. mSubPercentage is each file's
         * slice of the cloud part, 0.5 each for two files.
         */
        private int mFileListIndex;
        private int mFileListLength;
        private double mSubPercentage;
        final double PERCENTAGE_OF_LOCAL_PROGRESS = 1.0 - PERCENTAGE_OF_CLOUD_PROGRESS;

        public UploadTask() {

        }

        @Override
        protected Integer doInBackground(final String... params) {
            mFileListLength = params.length;
            // ExportTask only starts this task with at least one path, so mFileListLength is never
            // zero in this division.
            mSubPercentage = 1.0 / mFileListLength;

            String folderName = "WorldCard";
            String desFolderName = "data_exchange";
            int driveType = 0;

            // Provider 4 gets an empty parent folder name. Other providers place data_exchange
            // under the folderName value.
            if (CloudStorageManager.getServiceProvider() == 4) {
                folderName = "";
            }

            // When not logged in, nothing is uploaded, but the local files are still deleted below
            // and -1 is returned.
            if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {

                // Set before createFolder so the wait loop blocks until the callback runs. If
                // createFolder returns false, the flag is cleared just below so the loop does not
                // wait.
                mIsCreatingFolder = true;
                if (!CloudStorageManager.getInstance().createFolder(
                        mActivity,
                        folderName,
                        desFolderName,
                        driveType,
                        new CloudListener() {
                            @Override
                            public void onReturn(int id, int returnCode, String message, Object data) {
                                Log.d(TAG, "returnCode = " + returnCode + ", message: " + message);
                                // 0: created, -6: folder already exists
                                if (returnCode == 0 || returnCode == -6) {
                                    mFileListIndex = 0;
                                    // uploadFileList sets mIsUploadingFile before the next line
                                    // clears mIsCreatingFolder. The wait loop therefore never sees
                                    // both flags false between folder creation and the first
                                    // upload.
                                    uploadFileList((CloudEntry) data, params);
                                } else {
                                    mReturnCode = -1;
                                }
                                mIsCreatingFolder = false;
                            }

                            @Override
                            public void onProgress(int id, long bytesUpload, long fileSize) {
                            }
                        })) {
                    mIsCreatingFolder = false;
                }

                // Polls every 100 ms. An interrupt is only logged, and the loop keeps waiting.
                while (mIsCreatingFolder || mIsUploadingFile) { // Waiting for uploading finished.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                mReturnCode = -1;
            }

            // The local export files are deleted whether the upload succeeded or not.
            for (String fullFilePath: params) {
                FileUtil.deleteFile(fullFilePath);
            }

            return mReturnCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // This dialog was created by ExportTask and left showing for the upload phase; it is
            // closed here at the very end.
            if (mExportProgressDialog != null && mExportProgressDialog.isShowing()) {
                mExportProgressDialog.dismiss();
            }

            // Any nonzero code, including the -1 set in doInBackground or an upload's own code,
            // counts as a failure.
            if (result != 0) {
                Toast.makeText(mActivity, R.string.Tip_ExportFailed, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mActivity, R.string.Tip_ExportFinished, Toast.LENGTH_SHORT).show();
            }

            mActivity.finish();
            super.onPostExecute(result);
        }

        /**
         * Uploads filePathList[mFileListIndex] into cloudEntry under its bare file name. Each
         * completion callback advances the index and calls this again, so files are uploaded
         * strictly in order.
         */
        private void uploadFileList(final CloudEntry cloudEntry, final String[] filePathList) {
            int driveType = 0;

            mIsUploadingFile = true;
            if (!CloudStorageManager.getInstance().uploadFile(
                    mActivity,
                    cloudEntry,
                    new File(filePathList[mFileListIndex]).getName(),
                    filePathList[mFileListIndex],
                    driveType,
                    new CloudListener() {
                        @Override
                        public void onProgress(int id, long bytesUpload, long fileSize) {

                            if (mExportProgressDialog != null) {
                                // Maps the bytes sent for this file into the cloud part after the
                                // local 30 percent. With two files, halfway through the second
                                // gives (0.5 * 0.7 * 1.5 + 0.3) * 100, shown as 82.
                                int progress = (int) ((mSubPercentage * PERCENTAGE_OF_CLOUD_PROGRESS * (mFileListIndex + (double) bytesUpload / (double) fileSize) + PERCENTAGE_OF_LOCAL_PROGRESS) * 100);
                                mExportProgressDialog.setProgress(progress);
                            }
                        }

                        @Override
                        public void onReturn(int id, int returnCode, String message, Object data) {
                            Log.d(TAG, "returnCode = " + returnCode + ", message: " + message);
                            // Each return overwrites mReturnCode, so after the last file it holds
                            // that file's code. The next upload starts whatever the previous
                            // file's code was.
                            mReturnCode = returnCode;

                            if (mFileListIndex < mFileListLength - 1) {
                                mFileListIndex++;

                                if (mExportProgressDialog != null) {
                                    // Marks the start of the next file. After the first of two
                                    // files, (0.35 * 1 + 0.3) * 100 gives 65.
                                    int progress = (int) ((mSubPercentage * PERCENTAGE_OF_CLOUD_PROGRESS * mFileListIndex + PERCENTAGE_OF_LOCAL_PROGRESS) * 100);
                                    mExportProgressDialog.setProgress(progress);
                                }

                                // upload next file
                                uploadFileList(cloudEntry, filePathList);
                            } else { // All files are uploaded
                                // Clearing the flag releases the wait loop in doInBackground.
                                mIsUploadingFile = false;
                                mFileListIndex = 0;
                            }
                            Log.d(TAG, "mIsUploadingFile set false");
                        }
                    })) {
                // uploadFile refused the request, so the flag is cleared here and the wait loop
                // ends without a callback. mReturnCode keeps its earlier value.
                mIsUploadingFile = false;
            }
        }
    }
}
