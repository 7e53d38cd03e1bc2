/*
 * Builds the app's settings screen from an XML resource and wires each preference to values kept
 * by AppPreferenceManager. onCreate looks up every preference by key, fills its summary or checked
 * state from the stored value, and attaches a listener; a preference that is not found is simply
 * skipped. List-type choices open static nested DialogFragments, which write the new value, update
 * the matching summary through the static preference fields, and broadcast "com.zenvetia.update"
 * when the value differs from the stored one. onCreate must therefore run before any of these
 * dialogs is shown, because the dialogs reach the preferences only through fields it assigns.
 * Check boxes, the recognition-language lists and the card data folder persist their values
 * directly in their own listeners.
 */
package com.zenvetia.bcr.worldcard.interfaces.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.activities.PromotionAdActivity;
import com.zenvetia.bcr.worldcard.activities.WebActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.ppbasicsupport.PPLog;

import java.util.ArrayList;

/**
 * This is the settings screen. Each list-type preference opens a single-choice dialog fragment
 * that saves through AppPreferenceManager, refreshes the preference summary, and broadcasts
 * "com.zenvetia.update" when a value changes.
 */
public class SettingFragment extends PreferenceFragment {

    /**
     * Static so that the static nested dialog fragments below, which hold no reference to this
     * fragment, can update summaries and enabled states; they hold whatever the most recent
     * onCreate assigned, and each is null if its key is not found.
     */
    private static Preference mExportLangPreference;
    private static Preference mWesternNameOrderPreference;
    private static Preference mEasternNameOrderPreference;
    private static Preference mSortFieldPreference;
    private static Preference mIndexPreference;
    private static Preference mExportAccountPreference;
    /**
     * Held in a field so that the phone-format listener can enable, disable or clear it when the
     * format box changes.
     */
    private static CheckBoxPreference mPhoneCountryCodePreference;

    /**
     * Runs each section in turn; the later sort-field step reads mIndexPreference, which the
     * index-mode step above it assigns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the preference tree first, so the findPreference lookups below can find the
        // keys it declares.
        addPreferencesFromResource(R.xml.settings);

        // Operation.
        // western name order
        mWesternNameOrderPreference = (Preference) findPreference("operating_index_name_key");
        if (mWesternNameOrderPreference != null) {
            // A stored order of 0 shows the western summary; any other value shows the eastern
            // one, matching the two values NameOrderFragment writes.
            if (AppPreferenceManager.getInstance().getWesternNameOrder(this.getActivity()) == 0)
                mWesternNameOrderPreference.setSummary(R.string.Menu_contact_name_order_west_summary);
            else
                mWesternNameOrderPreference
                        .setSummary(R.string.Menu_contact_name_order_east_summary);
            // A click opens NameOrderFragment with the tag "western_name_order", which is how that
            // dialog knows which of the two orders to edit.
            mWesternNameOrderPreference
                    .setOnPreferenceClickListener(new OrderWestNameOnPreferenceClickListener());
        }
        // eastern name order
        mEasternNameOrderPreference = (Preference) findPreference("operating_index_east_name_key");
        if (mEasternNameOrderPreference != null) {
            // Same 0-versus-other rule as the western order, read from the separate eastern
            // setting.
            if (AppPreferenceManager.getInstance().getEasternNameOrder(this.getActivity()) == 0)
                mEasternNameOrderPreference
                        .setSummary(R.string.Menu_contact_name_order_west_summary);
            else
                mEasternNameOrderPreference
                        .setSummary(R.string.Menu_contact_name_order_east_summary);
            mEasternNameOrderPreference
                    .setOnPreferenceClickListener(new OrderEastNameOnPreferenceClickListener());
        }
        // sort by
        mSortFieldPreference = (Preference) findPreference("operating_sortby_key");
        if (mSortFieldPreference != null) {
            // Stored sort fields are 0 (name), 1 (company), 4 (create time) and 5 (modify time);
            // the same codes are written by SortFieldFragment, and the dialog list order differs
            // from them.
            switch (AppPreferenceManager.getInstance().getSortField(this.getActivity())) {
                case 0:
                    mSortFieldPreference.setSummary(R.string.Menu_sort_field_name);
                    break;
                case 1:
                    mSortFieldPreference.setSummary(R.string.Menu_sort_field_company);
                    break;
                case 4:
                    mSortFieldPreference.setSummary(R.string.Menu_sort_field_create_time);
                    break;
                case 5:
                    mSortFieldPreference.setSummary(R.string.Menu_sort_field_modify_time);
                    break;
                // Any other stored code leaves the summary as the XML resource defines it.
                default:
                    break;
            }

            mSortFieldPreference.setOnPreferenceClickListener(new SortFieldOnPreferenceClickListener());
        }
        // index mode
        mIndexPreference = (Preference) findPreference("operating_index_key");
        if (mIndexPreference != null) {
            // App version 0 removes index mode from the "contact_display_key" group; any other
            // version shows and edits it.
            int appVersion = VersionManager.getAppVersion(this.getActivity());
            if (appVersion == 0) {
                PreferenceGroup mCategory = (PreferenceGroup) getPreferenceScreen().findPreference(
                        "contact_display_key");
                mCategory.removePreference(mIndexPreference);
            } else {
                // The stored index mode is read for the current app version; for example mode 2
                // shows the stroke summary, while mode 5 or any unlisted code falls to the English
                // summary.
                switch (AppPreferenceManager.getInstance().getIndexMode(this.getActivity(),
                        appVersion)) {
                    case 0:
                        mIndexPreference.setSummary(R.string.Menu_index_mode_hanpin_summary);
                        break;
                    case 1:
                        mIndexPreference.setSummary(R.string.Menu_index_mode_zhuyin_summary);
                        break;
                    case 2:
                        mIndexPreference.setSummary(R.string.Menu_index_mode_stroke_summary);
                        break;
                    case 3:
                        mIndexPreference.setSummary(R.string.Menu_setting_index_mode_japanese_summary);
                        break;
                    case 4:
                        mIndexPreference.setSummary(R.string.Menu_setting_index_mode_korean_summary);
                        break;
                    case 6:
                        mIndexPreference.setSummary(R.string.Menu_index_mode_thai_summary);
                        break;
                    case 7:
                        mIndexPreference.setSummary(R.string.Menu_index_mode_sweden_summary);
                        break;
                    default:
                        mIndexPreference.setSummary(R.string.Menu_index_mode_english_summary);
                        break;
                }
                // The click listener is attached only in the branch that keeps the preference on
                // screen.
                mIndexPreference.setOnPreferenceClickListener(new IndexOnPreferenceClickListener());
            }
        }

        // Index mode does not apply when sorting by create or modify time
        switch (AppPreferenceManager.getInstance().getSortField(getActivity())) {
            case 4:
                mIndexPreference.setEnabled(false);
                break;
            case 5:
                mIndexPreference.setEnabled(false);
                break;
            default:
                break;
        }

        // Export Language
        mExportLangPreference = (Preference) findPreference("export_chinese_as_key");
        if (mExportLangPreference != null) {
            // As with index mode, app version 0 removes the export-language entry from the same
            // group.
            if (VersionManager.getAppVersion(this.getActivity()) == 0) {
                PreferenceGroup mCategory = (PreferenceGroup) getPreferenceScreen().findPreference(
                        "contact_display_key");
                mCategory.removePreference(mExportLangPreference);
            } else {
                // Stored export languages are 0 (both), 1 (GB) and 2 (Big5), matching the
                // positions ExportLangFragment writes; other values keep the XML summary.
                switch (AppPreferenceManager.getInstance().getExportLang(this.getActivity())) {
                    case 0:
                        mExportLangPreference
                                .setSummary(R.string.Menu_translate_lang_both_summary);
                        break;
                    case 1:
                        mExportLangPreference.setSummary(R.string.Menu_translate_lang_gb_summary);
                        break;
                    case 2:
                        mExportLangPreference.setSummary(R.string.Menu_translate_lang_big5_summary);
                        break;
                    default:
                        break;
                }
                // A click opens ExportLangFragment, which writes the choice and updates this
                // summary through the static field.
                mExportLangPreference
                        .setOnPreferenceClickListener(new ExportLangOnPreferenceClickListener());
            }
        }

        // Recognition languages of the front and back sides. They are stored as kernel ids (ints)
        // through AppPreferenceManager, so the lists themselves persist nothing.
        for (final boolean isBackSide : new boolean[]{false, true}) {
            // The same setup runs twice, first for the front side and then for the back side, and
            // each pass captures its own isBackSide flag for the change listener.
            ListPreference recognizeLangPreference = (ListPreference) findPreference(
                    isBackSide ? "back_recognize_language_key" : "recognize_language_key");
            if (recognizeLangPreference != null) {
                // The offered languages depend on the app version; each kernel id yields one list
                // row, its label from the id's string resource and its value the id in decimal
                // text.
                ArrayList<Byte> kernelIDs = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(getActivity());
                String[] labels = new String[kernelIDs.size()];
                String[] values = new String[kernelIDs.size()];
                // Labels and values share the index i, so row i of the list and entry value i
                // always describe the same kernel id; an empty id list gives an empty list.
                for (int i = 0; i < kernelIDs.size(); i++) {
                    labels[i] = getString(CardModelManager.getResIDFromKernelID(kernelIDs.get(i)));
                    values[i] = String.valueOf(kernelIDs.get(i));
                }
                recognizeLangPreference.setEntries(labels);
                recognizeLangPreference.setEntryValues(values);
                // The selection comes from AppPreferenceManager instead of the list's own stored
                // value, so the shown choice follows the int the app actually reads.
                recognizeLangPreference.setValue(String.valueOf(
                        AppPreferenceManager.getRecognizeLanguage(getActivity(), isBackSide)));
                // ListPreference passes the chosen entry value as a String; it is parsed back into
                // the kernel id, so a row whose value is "3" stores 3.
                recognizeLangPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The setter's boolean decides whether the ListPreference accepts the new
                        // value; on false the old selection stays shown.
                        return AppPreferenceManager.setRecognizeLanguage(getActivity(), isBackSide,
                                Integer.parseInt((String) newValue));
                    }
                });
            }
        }

        // Card data folder: the card images and exchange files are kept under it.
        EditTextPreference cardDataPathPreference = (EditTextPreference) findPreference("card_data_path_key");
        if (cardDataPathPreference != null) {
            // The dialog's text and the summary both start from the stored path, so the
            // preference's own persisted text is not what is displayed.
            cardDataPathPreference.setText(AppPreferenceManager.getCardDataPathValue(getActivity()));
            cardDataPathPreference.setSummary(cardDataPathPreference.getText());
            cardDataPathPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Invalid input returns false, so the preference rejects the edit and the
                    // stored path, folders and summary stay as they were.
                    if (!StringUtil.isValid((String) newValue)) {
                        return false;
                    }
                    // Saving comes first, so the FileManager calls that follow run after the new
                    // path is stored; the summary is updated only after the folder calls return.
                    AppPreferenceManager.setCardDataPathValue(getActivity(), (String) newValue);
                    FileManager.initDir(getActivity());
                    FileManager.createDirs(getActivity());
                    preference.setSummary((String) newValue);
                    return true;
                }
            });
        }

        // Phone Format
        CheckBoxPreference mPhoneFormatPreference = (CheckBoxPreference) findPreference("phone_format_key");
        if (mPhoneFormatPreference != null) {
            // CheckBoxPreference toggles its checked state before the click listener runs, so
            // isChecked() in the listener already reports the new value.
            mPhoneFormatPreference
                    .setOnPreferenceClickListener(new PhoneNumberFormatOnPreferenceClickListener());
            mPhoneFormatPreference.setChecked(AppPreferenceManager
                    .getAutoPhoneFormatValue(getActivity()));
        }
        // The country-code box depends on phone formatting: it is enabled only while formatting is
        // on, both here and after each format click.
        mPhoneCountryCodePreference = (CheckBoxPreference) findPreference("phone_country_code_key");
        if (mPhoneCountryCodePreference != null) {
            mPhoneCountryCodePreference
                    .setOnPreferenceClickListener(new PhoneCountryCodeOnPreferenceClickListener());
            mPhoneCountryCodePreference.setChecked(AppPreferenceManager
                    .getAutoPhoneCountryCodeValue(getActivity()));
            mPhoneCountryCodePreference.setEnabled(AppPreferenceManager
                    .getAutoPhoneFormatValue(getActivity()));
        }
        // First Char Upper Case
        CheckBoxPreference mFirstCharUpperCase = (CheckBoxPreference) findPreference("first_char_to_upper_case_key");
        // Unlike the list settings, these boxes take their checked state from AppPreferenceManager
        // at creation, so the shown state follows the stored setting.
        if (mFirstCharUpperCase != null) {
            mFirstCharUpperCase
                    .setOnPreferenceClickListener(new FirstCharUpperCaseOnPreferenceClickListener());
            mFirstCharUpperCase.setChecked(AppPreferenceManager
                    .getFirstCharUpperCaseValue(getActivity()));

        }

        // App Promotion
        Preference mAppPromotion = (Preference) findPreference("app_promotion_key");
        if (mAppPromotion != null) {
            // Opens the promotion activity with both the manual and more-app flags set, and shows
            // a long toast if no network connection is available.
            mAppPromotion.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (NetworkUtil.isConnected(getActivity())) {
                        Intent mIntent = new Intent(getActivity(), PromotionAdActivity.class);
                        mIntent.putExtra("manually_key", true);
                        mIntent.putExtra("more_app_key", true);
                        getActivity().startActivity(mIntent);
                    } else {
                        Toast.makeText(getActivity(), R.string.Net_network_error_unavailable,
                                Toast.LENGTH_LONG).show();
                    }
                    // Returning false does not mark the click as consumed by this listener; the
                    // activity launch or toast has already happened.
                    return false;
                }
            });
        }

        // Fetched once so the FAQ entry can be detached from this group below.
        PreferenceGroup otherSettingGroup = (PreferenceGroup) findPreference("other_settings_key");

        // App Usage FAQ
        Preference mAppFAQ = (Preference) findPreference("app_help_key");
        if (mAppFAQ != null) {
            mAppFAQ.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (NetworkUtil.isConnected(getActivity())) {
                        // USE_TYPE 1 is passed to WebActivity, which reads it to decide what to
                        // load; like the promotion entry, it needs a network connection.
                        Intent mIntent = new Intent(getActivity(), WebActivity.class);
                        mIntent.putExtra("USE_TYPE", 1);
                        getActivity().startActivity(mIntent);
                    } else {
                        Toast.makeText(getActivity(), R.string.Net_network_error_unavailable,
                                Toast.LENGTH_LONG).show();
                    }
                    return false;
                }

            });

            // After its listener is set, the FAQ entry is removed from the other-settings group
            // when that group exists, and the removal result is written to the debug log.
            if(otherSettingGroup!=null) {
                boolean retRemove = otherSettingGroup.removePreference(mAppFAQ);
                PPLog.debugLog("20190412","使用手冊項目是否已經移除?" + retRemove);
            }
        }


        // About
        Preference mAppAbout = (Preference) findPreference("app_about_key");
        if (mAppAbout != null) {
            mAppAbout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // A new AboutPlayFragment is created per click; its show override resets the
                    // tap counter before the dialog appears.
                    AboutPlayFragment f = new AboutPlayFragment();
                    f.show(getFragmentManager(), "play");
                    return false;
                }

            });
        }
    }

    /**
     * Restyles the list the preference framework inflated, and returns the view unchanged when the
     * superclass gives none.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        if(v!=null) {
            ListView lv = (ListView) v.findViewById(android.R.id.list);
            // Zero padding lets the rows reach the list's edges.
            lv.setPadding(0, 0, 0, 0);
            lv.setDivider(new ColorDrawable(0xFF9CBFF3));
            // Height is set after the divider because ListView.setDivider resets the height from
            // the drawable's intrinsic height, which a ColorDrawable does not supply.
            lv.setDividerHeight(1);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Maps a position in the index item list to the stored index mode.
    private static int transOrder2Index(int appVersion, int item) {
        int index = 0;
        // List positions 1, 2, 6 and 7 keep their number as the mode; position 3 (the hanpin
        // label) becomes mode 0, positions 4 and 5 become modes 3 and 4, and position 0 (English)
        // or anything unlisted becomes mode 5.
        switch (item) {
            case 1:
                index = 1;
                break;
            case 2:
                index = 2;
                break;
            case 3:
                index = 0;
                break;
            case 4:
                index = 3;
                break;
            case 5:
                index = 4;
                break;
            case 6:
                index = 6;
                break;
            case 7:
                index = 7;
                break;
            default:
                index = 5;
                break;
        }
        return index;
    }

    // Maps a stored index mode to its position in the index item list.
    private static int transIndex2Order(int appVersion, int itemIndex) {
        int order = 0;
        // Inverse of transOrder2Index: mode 0 opens at position 3, modes 3 and 4 at positions 4
        // and 5, and mode 5 or any unknown mode at position 0, the English row; for instance mode
        // 4 maps to position 5 and back to mode 4.
        switch (itemIndex) {
            case 0:
                order = 3;
                break;
            case 1:
                order = 1;
                break;
            case 2:
                order = 2;
                break;
            case 3:
                order = 4;
                break;
            case 4:
                order = 5;
                break;
            case 6:
                order = 6;
                break;
            case 7:
                order = 7;
                break;
            default:
                order = 0;
                break;
        }
        return order;
    }

    /**
     * Row order here is the list position used by transOrder2Index and transIndex2Order, so
     * reordering these labels requires changing both switches.
     */
    private static String[] getItemLabels(Context context) {
        String[] labels = new String[]{
                context.getResources().getString(R.string.Menu_index_mode_english_summary),
                context.getResources().getString(R.string.Menu_index_mode_zhuyin_summary),
                context.getResources().getString(R.string.Menu_index_mode_stroke_summary),
                context.getResources().getString(R.string.Menu_index_mode_hanpin_summary),
                context.getResources().getString(R.string.Menu_setting_index_mode_japanese_summary),
                context.getResources().getString(R.string.Menu_setting_index_mode_korean_summary),
                context.getResources().getString(R.string.Menu_index_mode_thai_summary),
                context.getResources().getString(R.string.Menu_index_mode_sweden_summary)};

        return labels;
    }

    /**
     * Persists the country-code box; the format listener also writes this setting when formatting
     * is turned off.
     */
    private final class PhoneCountryCodeOnPreferenceClickListener implements
            Preference.OnPreferenceClickListener {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            CheckBoxPreference checkBox = (CheckBoxPreference) preference;
            AppPreferenceManager.setPhoneCountryCodeValue(getActivity(), checkBox.isChecked());
            return true;
        }

    }

    /**
     * The western and eastern listeners differ only in the tag passed to show, which
     * NameOrderFragment reads to pick the setting it edits.
     */
    private final class OrderWestNameOnPreferenceClickListener implements
            Preference.OnPreferenceClickListener {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            NameOrderFragment f = new NameOrderFragment();
            f.show(getFragmentManager(), "western_name_order");
            return true;
        }

    }

    private final class OrderEastNameOnPreferenceClickListener implements
            Preference.OnPreferenceClickListener {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            NameOrderFragment f = new NameOrderFragment();
            f.show(getFragmentManager(), "eastern_name_order");
            return true;
        }

    }

    /**
     * Each dialog listener below creates a fresh fragment per click and returns true to mark the
     * click handled.
     */
    private final class ExportLangOnPreferenceClickListener implements
            Preference.OnPreferenceClickListener {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            ExportLangFragment f = new ExportLangFragment();
            f.show(getFragmentManager(), "export_lang");
            return true;
        }
    }

    private final class IndexOnPreferenceClickListener implements Preference.OnPreferenceClickListener {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            IndexFragment f = new IndexFragment();
            f.show(getFragmentManager(), "index_mode");
            return true;
        }

    }

    private final class SortFieldOnPreferenceClickListener implements
            Preference.OnPreferenceClickListener {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            SortFieldFragment f = new SortFieldFragment();
            f.show(getFragmentManager(), "sort_field");
            return true;
        }

    }

    /**
     * Persists phone formatting, then re-derives the country-code box's enabled state from the
     * stored value just written.
     */
    private final class PhoneNumberFormatOnPreferenceClickListener implements
            Preference.OnPreferenceClickListener {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            CheckBoxPreference checkBox = (CheckBoxPreference) preference;
            AppPreferenceManager.setPhoneFormatValue(getActivity(), checkBox.isChecked());
            if (mPhoneCountryCodePreference != null) {
                mPhoneCountryCodePreference.setEnabled(AppPreferenceManager
                        .getAutoPhoneFormatValue(getActivity()));
            }
            // Turning formatting off also unchecks the country-code box and stores false, so the
            // dependent option is never left on while formatting is off.
            if (!checkBox.isChecked()) {
                mPhoneCountryCodePreference.setChecked(false);
                AppPreferenceManager.setPhoneCountryCodeValue(getActivity(), false);
            }
            return true;
        }

    }

    /**
     * Stores the first-letter capitalisation choice using the checked state the box already
     * toggled.
     */
    private final class FirstCharUpperCaseOnPreferenceClickListener implements
            Preference.OnPreferenceClickListener {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            CheckBoxPreference checkBox = (CheckBoxPreference) preference;
            AppPreferenceManager.getInstance().setFirstCharUpperCaseValue(getActivity(),
                    checkBox.isChecked());
            return true;
        }

    }

    private final class SaveContactOnPreferenceClickListener implements Preference.OnPreferenceClickListener {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            CheckBoxPreference checkBox = (CheckBoxPreference) preference;
            AppPreferenceManager.getInstance().setExportToContact(getActivity(),
                    checkBox.isChecked());
            mExportAccountPreference.setEnabled(checkBox.isChecked());
            return true;
        }

    }

    /**
     * A single-choice dialog for either the western or the eastern name order; which one depends
     * on the tag it is shown with.
     */
    public static class NameOrderFragment extends DialogFragment {

        /**
         * Set each time the dialog is built and read by the row click listener, so a click edits
         * the same order the dialog opened with.
         */
        private boolean mIsWesternName = false;

        /**
         * DialogFragment.show commits a fragment transaction, which throws IllegalStateException
         * after the activity has saved its state; the catch logs it, so a late tap shows no dialog
         * instead of crashing.
         */
        @Override
        public void show(FragmentManager fm, String tag) {
            try {
                super.show(fm, tag);
            } catch (IllegalStateException e ) {
                e.printStackTrace();
            }
        }


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Starts from the eastern setting and switches to the western one only when the tag
            // matches "western_name_order", ignoring case.
            int checkedItem = AppPreferenceManager.getInstance().getEasternNameOrder(getActivity());
            int title = R.string.Menu_contact_east_name_order_title;
            mIsWesternName = false;
            if (getTag().equalsIgnoreCase("western_name_order")) {
                mIsWesternName = true;
                title = R.string.Menu_contact_west_name_order_title;
                checkedItem = AppPreferenceManager.getInstance().getWesternNameOrder(getActivity());
            }

            // The two name-order labels come from a string array whose positions 0 and 1 are the
            // stored order values.
            String[] items = getResources().getStringArray(R.array.NAME_ORDER_ARRAY);

            AlertDialog d = new AlertDialog.Builder(getActivity(), R.style.WCSF_DialogStyle)
                    .setTitle(title)
                    .setSingleChoiceItems(items,
                            checkedItem, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Each branch compares the pick with the stored order before
                                    // saving, so the broadcast goes out only on a real change;
                                    // comparing after the save would always match.
                                    if (mIsWesternName) {
                                        if (mWesternNameOrderPreference != null) {
                                            if (AppPreferenceManager.getInstance()
                                                    .getWesternNameOrder(getActivity()) != which) {
                                                Intent intent = new Intent();
                                                intent.setAction("com.zenvetia.update");
                                                intent.putExtra("setting_update",
                                                        true);
                                                try {
                                                    getActivity().sendBroadcast(intent);
                                                } catch (Exception ex) {
                                                    PPLog.debugLog("20190402", ex.getMessage(), ex);
                                                }
                                            }
                                            // Position 0 stores 0 and any other position stores 1,
                                            // so the setting keeps to these two values.
                                            if (which == 0) {
                                                AppPreferenceManager.getInstance()
                                                        .setWesternNameOrder(getActivity(), 0);
                                            } else {
                                                AppPreferenceManager.getInstance()
                                                        .setWesternNameOrder(getActivity(), 1);
                                            }
                                            // The summary is recomputed from the stored value just
                                            // written, so it follows the setting and not the
                                            // clicked row directly.
                                            if (AppPreferenceManager.getInstance()
                                                    .getWesternNameOrder(getActivity()) == 0) {
                                                mWesternNameOrderPreference
                                                        .setSummary(R.string.Menu_contact_name_order_west_summary);
                                            } else {
                                                mWesternNameOrderPreference
                                                        .setSummary(R.string.Menu_contact_name_order_east_summary);
                                            }
                                        }
                                    } else {
                                        // Same compare, broadcast, save and refresh sequence as
                                        // the western branch, on the eastern setting.
                                        if (mEasternNameOrderPreference != null) {
                                            if (AppPreferenceManager.getInstance()
                                                    .getEasternNameOrder(getActivity()) != which) {
                                                Intent intent = new Intent();
                                                intent.setAction("com.zenvetia.update");
                                                intent.putExtra("setting_update",
                                                        true);
                                                try {
                                                    getActivity().sendBroadcast(intent);
                                                } catch (Exception ex) {
                                                    PPLog.debugLog("20190402", ex.getMessage(), ex);
                                                }
                                            }
                                            if (which == 0) {
                                                AppPreferenceManager.getInstance()
                                                        .setEasternNameOrder(getActivity(), 0);
                                            } else {
                                                AppPreferenceManager.getInstance()
                                                        .setEasternNameOrder(getActivity(), 1);
                                            }
                                            if (AppPreferenceManager.getInstance()
                                                    .getEasternNameOrder(getActivity()) == 0) {
                                                mEasternNameOrderPreference
                                                        .setSummary(R.string.Menu_contact_name_order_west_summary);
                                            } else {
                                                mEasternNameOrderPreference
                                                        .setSummary(R.string.Menu_contact_name_order_east_summary);
                                            }
                                        }
                                    }

                                    // The dialog closes on every row click, whether or not the
                                    // value changed.
                                    dialog.dismiss();
                                }
                            })
                    .setOnKeyListener(new Dialog.OnKeyListener() {

                        // Back dismisses the dialog and consumes the key; search and menu are
                        // consumed without action so they cannot act while the dialog is open;
                        // other keys return false so default handling continues.
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode,
                                             KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                                return true;
                            } else if (keyCode == KeyEvent.KEYCODE_SEARCH
                                    || keyCode == KeyEvent.KEYCODE_MENU) {
                                return true;
                            }
                            return false;
                        }
                    }).create();

            return d;
        }
    }

    /**
     * Single-choice dialog for the export language; each list position is also the stored language
     * code.
     */
    public static class ExportLangFragment extends DialogFragment {

        @Override
        public void show(FragmentManager fm, String tag) {
            try {
                super.show(fm, tag);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The stored code is used directly as the checked row, with labels taken from a string
            // array in the same order.
            int index = AppPreferenceManager.getInstance().getExportLang(getActivity());

            String[] items = getResources().getStringArray(R.array.EXPORT_LANGUAGE_ARRAY);

            AlertDialog d = new AlertDialog.Builder(getActivity(), R.style.WCSF_DialogStyle)
                    .setTitle(R.string.Menu_translate_lang_title)
                    .setSingleChoiceItems(items,
                            index, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Unlike the other dialogs, this one saves without comparing
                                    // to the old value and sends no broadcast.
                                    AppPreferenceManager.getInstance().setExportLang(getActivity(), which);
                                    // Codes 0, 1 and 2 set the both, GB and Big5 summaries; any
                                    // other position leaves the summary unchanged.
                                    switch (which) {
                                        case 0:
                                            mExportLangPreference
                                                    .setSummary(R.string.Menu_translate_lang_both_summary);
                                            break;
                                        case 1:
                                            mExportLangPreference
                                                    .setSummary(R.string.Menu_translate_lang_gb_summary);
                                            break;
                                        case 2:
                                            mExportLangPreference
                                                    .setSummary(R.string.Menu_translate_lang_big5_summary);
                                            break;
                                        default:
                                            break;
                                    }
                                    dialog.dismiss();
                                }
                            })
                    .setOnKeyListener(new Dialog.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode,
                                             KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                                return true;
                            } else if (keyCode == KeyEvent.KEYCODE_SEARCH
                                    || keyCode == KeyEvent.KEYCODE_MENU) {
                                return true;
                            }
                            return false;
                        }
                    }).create();

            return d;
        }

    }

    /**
     * Single-choice dialog for the index mode, translating between list positions and stored mode
     * codes with the two mapping helpers.
     */
    public static class IndexFragment extends DialogFragment {

        @Override
        public void show(FragmentManager fm, String tag) {
            try {
                super.show(fm, tag);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int appVersion = VersionManager.getAppVersion(getActivity());
            // The stored mode is turned into a list position; a stored mode 0 opens with row 3,
            // the hanpin label, checked.
            int checkedItem = transIndex2Order(appVersion, AppPreferenceManager.getInstance()
                    .getIndexMode(getActivity(), appVersion));

            // Labels come from getItemLabels, whose row order is the position space the mapping
            // helpers use.
            String[] items = getItemLabels(getActivity());

            AlertDialog d = new AlertDialog.Builder(getActivity(), R.style.WCSF_DialogStyle)
                    .setTitle(R.string.Menu_index_mode_title)
                    .setSingleChoiceItems(items,
                            checkedItem, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    int appVersion = VersionManager
                                            .getAppVersion(getActivity());
                                    // The clicked row is translated to a mode code; clicking row 0
                                    // yields mode 5.
                                    int curIndexMode = transOrder2Index(appVersion, which);
                                    int indexMode = AppPreferenceManager
                                            .getInstance().getIndexMode(
                                                    getActivity(), appVersion);
                                    // Broadcasts before saving, so the stored mode still holds the
                                    // old value for the comparison.
                                    if (indexMode != curIndexMode) {
                                        Intent intent = new Intent();
                                        intent.setAction("com.zenvetia.update");
                                        intent.putExtra(
                                                "setting_update",
                                                true);
                                        try {
                                            getActivity().sendBroadcast(intent);
                                        } catch (Exception ex) {
                                            PPLog.debugLog("20190402", ex.getMessage(), ex);
                                        }
                                    }
                                    AppPreferenceManager.getInstance().setIndexMode(
                                            getActivity(), curIndexMode);
                                    // Summary choice mirrors onCreate: codes 0 to 4, 6 and 7 have
                                    // their own text, and mode 5 falls to the default English
                                    // summary.
                                    switch (curIndexMode) {
                                        case 0:
                                            mIndexPreference
                                                    .setSummary(R.string.Menu_index_mode_hanpin_summary);
                                            break;
                                        case 1:
                                            mIndexPreference
                                                    .setSummary(R.string.Menu_index_mode_zhuyin_summary);
                                            break;
                                        case 2:
                                            mIndexPreference
                                                    .setSummary(R.string.Menu_index_mode_stroke_summary);
                                            break;
                                        case 3:
                                            mIndexPreference
                                                    .setSummary(R.string.Menu_setting_index_mode_japanese_summary);
                                            break;
                                        case 4:
                                            mIndexPreference
                                                    .setSummary(R.string.Menu_setting_index_mode_korean_summary);
                                            break;
                                        case 6:
                                            mIndexPreference
                                                    .setSummary(R.string.Menu_index_mode_thai_summary);
                                            break;
                                        case 7:
                                            mIndexPreference
                                                    .setSummary(R.string.Menu_index_mode_sweden_summary);
                                            break;
                                        default:
                                            mIndexPreference
                                                    .setSummary(R.string.Menu_index_mode_english_summary);
                                            break;
                                    }
                                    dialog.dismiss();
                                }
                            })
                    .setOnKeyListener(new Dialog.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode,
                                             KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                                return true;
                            } else if (keyCode == KeyEvent.KEYCODE_SEARCH
                                    || keyCode == KeyEvent.KEYCODE_MENU) {
                                return true;
                            }
                            return false;
                        }
                    }).create();

            return d;
        }

    }

    /**
     * Single-choice dialog for the sort field, whose rows follow a different order from the stored
     * codes.
     */
    public static class SortFieldFragment extends DialogFragment {
        @Override
        public void show(FragmentManager fm, String tag) {
            try {
                super.show(fm, tag);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int checkedItem = AppPreferenceManager.getInstance().getSortField(getActivity());
            // Rows are name, company, modify time and create time, so stored 4 (create time)
            // becomes row 3 and stored 5 (modify time) becomes row 2; codes 0 and 1 already match
            // their rows.
            checkedItem = (checkedItem == 4) ? 3 : checkedItem;
            checkedItem = (checkedItem == 5) ? 2 : checkedItem;

            // Row order here must agree with the translations above and with the switch in the
            // click listener.
            String[] items = new String[]{
                    getActivity().getResources().getString(R.string.Menu_sort_field_name),
                    getActivity().getResources().getString(R.string.Menu_sort_field_company),
                    getActivity().getResources().getString(R.string.Menu_sort_field_modify_time),
                    getActivity().getResources().getString(R.string.Menu_sort_field_create_time)
            };

            AlertDialog d = new AlertDialog.Builder(getActivity(), R.style.WCSF_DialogStyle)
                    .setTitle(R.string.Menu_sort_field_title)
                    .setSingleChoiceItems(items, checkedItem,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // This clears the selected group card and broadcasts
                                    // "com.zenvetia.update" only when the pick differs from the
                                    // stored sort field. It must run before the switch below saves
                                    // the new value, or the comparison would always match.
                                    if (AppPreferenceManager.getInstance().getSortField(getActivity())
                                            != (which == 2 ? 5 : (which == 3 ? 4 : which))) {
                                        MainActivity.mSelectedGroupCardID = null;
                                        Intent intent = new Intent();
                                        intent.setAction("com.zenvetia.update");
                                        intent.putExtra("setting_update", true);
                                        try {
                                            getActivity().sendBroadcast(intent);
                                        } catch (Exception ex) {
                                            PPLog.debugLog("20190402", ex.getMessage(), ex);
                                        }
                                    }

                                    // Rows 2 and 3 store 5 and 4 and disable index mode, since
                                    // index mode does not apply to time sorting; rows 0 and 1
                                    // store their own number and re-enable it.
                                    switch (which) {
                                        case 1:
                                            mSortFieldPreference
                                                    .setSummary(R.string.Menu_sort_field_company);
                                            mIndexPreference.setEnabled(true);
                                            AppPreferenceManager.getInstance().setSortField(
                                                    getActivity(),
                                                    1);
                                            break;
                                        case 2:
                                            mSortFieldPreference
                                                    .setSummary(R.string.Menu_sort_field_modify_time);
                                            mIndexPreference.setEnabled(false);
                                            AppPreferenceManager.getInstance().setSortField(
                                                    getActivity(),
                                                    5);
                                            break;
                                        case 3:
                                            mSortFieldPreference
                                                    .setSummary(R.string.Menu_sort_field_create_time);
                                            mIndexPreference.setEnabled(false);
                                            AppPreferenceManager.getInstance().setSortField(
                                                    getActivity(),
                                                    4);
                                            break;
                                        case 0:
                                            mSortFieldPreference
                                                    .setSummary(R.string.Menu_sort_field_name);
                                            mIndexPreference.setEnabled(true);
                                            AppPreferenceManager.getInstance().setSortField(
                                                    getActivity(),
                                                    0);
                                            break;
                                        default:
                                            break;
                                    }
                                    dialog.dismiss();
                                }
                            })
                    .setOnKeyListener(new Dialog.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode,
                                             KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                                return true;
                            } else if (keyCode == KeyEvent.KEYCODE_SEARCH
                                    || keyCode == KeyEvent.KEYCODE_MENU) {
                                return true;
                            }
                            return false;
                        }
                    }).create();

            return d;
        }
    }

    /**
     * An about dialog showing build and kernel versions, with no buttons; only the back key closes
     * it.
     */
    public static class AboutFragment extends DialogFragment {
        @Override
        public void show(FragmentManager fm, String tag) {
            try {
                super.show(fm, tag);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // The about layout is inflated without a parent because AlertDialog attaches it
            // through setView.
            ScrollView content = (ScrollView) inflater.inflate(R.layout.about, null);
            TextView tv = (TextView) content.findViewById(R.id.about_version);

            // The build version is placed on a new line below the label text, and is set only if
            // the layout holds the about_version view.
            String versionNumber = ("\n" + DateTimeUtil.getBuildVersion(getActivity()));
            if (null != tv) {
                tv.setText(versionNumber);
            }
            // The kernel version label is the fixed prefix "Kernel_" followed by the
            // info_KernelVersion string resource.
            tv = (TextView) content.findViewById(R.id.kernel_version);
            String kversion = ("Kernel_" + this.getResources().getString(
                    R.string.info_KernelVersion));
            tv.setText(kversion);

            AlertDialog d = new AlertDialog.Builder(getActivity(), R.style.WCSF_DialogStyle)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle(R.string.AppName)
                    .setView(content)
                    .setOnKeyListener(new Dialog.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode,
                                             KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                                return true;
                            } else if (keyCode == KeyEvent.KEYCODE_SEARCH
                                    || keyCode == KeyEvent.KEYCODE_MENU) {
                                return true;
                            }
                            return false;
                        }
                    }).create();

            return d;
        }
    }

    /**
     * About dialog with rating, more-apps and share buttons, plus a hidden tap counter on the
     * version text.
     */
    public static class AboutPlayFragment extends DialogFragment {
        /**
         * Counts taps on the version text; it is zeroed whenever the dialog is shown and again
         * after each reset.
         */
        private int mClickCount = 0;

        @Override
        public void show(FragmentManager fm, String tag) {
            try {
                mClickCount = 0;
                super.show(fm, tag);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            ScrollView content = (ScrollView) inflater.inflate(R.layout.about, null);
            TextView tv = null;
            String sVersion;

            switch (VersionManager.getAppVersion(getActivity())) {
                case 1:
                    sVersion = getResources().getString(R.string.Com_About_AppVersion_CHT);
                    break;
                case 2:
                    sVersion = getResources().getString(R.string.Com_About_AppVersion_JAP);
                    break;
                case 3:
                    sVersion = getResources().getString(R.string.Com_About_AppVersion_KSC);
                    break;
                default:
                    sVersion = getResources().getString(R.string.Com_About_AppVersion_ENG);
                    break;
            }

            // The version text gets a "v" prefix and the tap listener only when the layout
            // contains about_version.
            tv = (TextView) content.findViewById(R.id.about_version);
            if (null != tv) {
                tv.setText("\nv" + DateTimeUtil.getBuildVersion(getActivity()));
                // Tapping the version three times resets the promotion ad date.
                tv.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        mClickCount++;
                        // For example taps one and two only count; the third shows a toast with
                        // the stored promotion ad date and then overwrites it with a fixed
                        // constant, and the count returns to zero so three more taps repeat it.
                        if (mClickCount >= 3) {
                            String check = AppPreferenceManager.getInstance().getPromotionAdDate(getActivity());
                            // The date is read before the overwrite on the next line, so the toast
                            // reports the value that is being replaced.
                            Toast.makeText(getActivity(), "廣告日期:" + check + "，重新設定成功!", Toast.LENGTH_SHORT).show();
                            AppPreferenceManager.getInstance().setPromotionAdDate(getActivity(), "19700101");
                            mClickCount = 0;
                        }
                    }
                });
            }

            // Same kernel version label as AboutFragment.
            tv = (TextView) content.findViewById(R.id.kernel_version);
            String kversion = ("Kernel_" + this.getResources().getString(
                    R.string.info_KernelVersion));
            tv.setText(kversion);

            // Each button starts an activity from this fragment and then dismisses the dialog.
            AlertDialog d = new AlertDialog.Builder(getActivity(), R.style.WCSF_DialogStyle)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle(R.string.AppName)
                    .setView(content)
                    .setPositiveButton(R.string.Tip_dialog_button_rating,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The rating button opens the app store details page for this
                                    // app's package name.
                                    Intent i = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://market.android.com/details?id="
                                                    + getActivity().getPackageName()));
                                    startActivity(i);
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(R.string.Ad_dialog_button_more,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens an app store search for the publisher's apps.
                                    Intent i = new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("https://market.android.com/search?q=pub:\"Example Publisher\"&c=apps"));
                                    startActivity(i);
                                    dialog.dismiss();
                                }
                            })
                    .setNeutralButton(R.string.Ad_dialog_button_share,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Shares plain text: both the subject and the body are format
                                    // strings filled with the app name, and the package name is
                                    // appended to the body.
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                                            String.format(
                                                    getResources().getString(
                                                            R.string.Com_About_Button_Share_Title),
                                                    getResources()
                                                            .getString(R.string.AppName)));
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(
                                            getResources().getString(
                                                    R.string.Com_About_Button_Share_Content),
                                            getResources().getString(R.string.AppName))
                                            + getActivity().getPackageName());
                                    // createChooser makes the system always show an app picker for
                                    // the share, titled with the share button's label.
                                    startActivity(Intent.createChooser(shareIntent,
                                            getResources().getString(
                                                    R.string.Ad_dialog_button_share)));

                                    dialog.dismiss();
                                }
                            })
                    .setOnKeyListener(new Dialog.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode,
                                             KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                                return true;
                            } else if (keyCode == KeyEvent.KEYCODE_SEARCH
                                    || keyCode == KeyEvent.KEYCODE_MENU) {
                                return true;
                            }
                            return false;
                        }
                    }).create();

            return d;
        }
    }

}
