/*
 * Drives SettingActivity under Robolectric the way a user would: tap finds a preference row by its
 * title in the fragment's list and clicks it, choose clicks an item in the latest alert dialog,
 * and both call StartApp.idle so queued work has run before anything is asserted. The first test
 * walks through the settings one at a time and checks what AppPreferenceManager returns
 * afterwards, together with the effects on MainActivity's list, the sent broadcasts and
 * FileManager's paths. The other two check that the help, privacy policy and more-apps rows start
 * the expected activities with the expected extras, and that those screens load the expected pages
 * or start a store search.
 */
package com.zenvetia.bcr.worldcard.interfaces.setting;

import static com.zenvetia.bcr.worldcard.TestCards.card;
import static com.zenvetia.bcr.worldcard.TestCards.save;
import static com.zenvetia.bcr.worldcard.TestCards.sections;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.webkit.WebView;

import com.zenvetia.bcr.worldcard.StartApp;
import com.zenvetia.bcr.worldcard.TestCards;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.activities.PrivacyPolicyActivity;
import com.zenvetia.bcr.worldcard.activities.PromotionAdActivity;
import com.zenvetia.bcr.worldcard.activities.SettingActivity;
import com.zenvetia.bcr.worldcard.activities.WebActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.salesforce.R;

import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen: each choice is stored where the app reads it; help, privacy and promotion. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    public static SettingActivity openSettings() {
        // setup() takes the activity through create, start and resume, so its preference fragment
        // is attached before tap looks for it.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Lets posted work finish so the fragment's list is filled before it is read.
        StartApp.idle();
        return settings;
    }

    /** Taps the row of the preference with this title, as the user would. */
    public static void tap(SettingActivity settings, int titleID) {
        // The preferences live in the fragment held by frameLayout_SettingFragment, and a
        // PreferenceFragment shows them in the list with android.R.id.list.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.frameLayout_SettingFragment);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        String title = settings.getString(titleID);
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // getTitle returns a CharSequence, hence contentEquals; items that are not Preferences
            // are skipped.
            if (item instanceof Preference && title.contentEquals(((Preference) item).getTitle())) {
                // A click with a null view and the row's position as both position and id reaches
                // the list's click listener as a tap on that row would.
                list.performItemClick(null, i, i);
                StartApp.idle();
                return;
            }
        }
        // A title that matches no row fails the test and names the missing title.
        throw new AssertionError("no " + title);
    }

    /** Picks a row of the single-choice dialog the last tap opened. */
    public static void choose(int position) {
        // Positions count from 0 and must exist in the dialog opened last; any other dialog shown
        // since the tap would be the one clicked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
        StartApp.idle();
    }

    @Test
    public void eachSettingIsStoredAndTakesEffect() {
        TestCards.listByName();
        // The names and companies give opposite orders: by name the sections are B (Bob Clark)
        // then C (Carol Adams), by company A (Alpha Ltd) then Z (Zeta Corp).
        save(card("card000001", "Carol", "Adams", "Zeta Corp", 200));
        save(card("card000002", "Bob", "Clark", "Alpha Ltd", 200));
        // Sign-in comes before the main list's adapter is read, and the settings screen opens only
        // after the list already shows B, C.
        StartApp.signIn();
        assertEquals(List.of("B", "C"), sections(MainActivity.mUploadedGroupCardAdapter));
        SettingActivity settings = openSettings();

        // the main list is sorted again when told
        tap(settings, R.string.Menu_sort_field_title);
        choose(1);  // company
        // The list reloads off the test's thread; waiting until mIsReloading clears keeps the
        // section check from reading the old list.
        StartApp.waitUntil(() -> !MainActivity.mIsReloading);
        assertEquals(1, AppPreferenceManager.getSortField(context));
        assertEquals(List.of("A", "Z"), sections(MainActivity.mUploadedGroupCardAdapter));

        tap(settings, R.string.Menu_contact_west_name_order_title);
        choose(1);
        assertEquals(1, AppPreferenceManager.getInstance().getWesternNameOrder(context));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast sent must carry setting_update set to true.
        assertTrue(sent.get(sent.size() - 1).getBooleanExtra("setting_update", false));

        tap(settings, R.string.Menu_index_mode_title);
        choose(3);  // hanpin
        // Dialog position 3 is expected to be stored as index mode 0 for this app version.
        assertEquals(0, AppPreferenceManager.getIndexMode(context, VersionManager.getAppVersion(context)));
        tap(settings, R.string.Menu_translate_lang_title);
        choose(2);  // Big5
        assertEquals(2, AppPreferenceManager.getInstance().getExportLang(context));

        tap(settings, R.string.Label_RecognitionLanguage);
        choose(0);
        tap(settings, R.string.Label_BackRecognitionLanguage);
        choose(1);
        // The front choice 0 and back choice 1 are expected to store the first and second kernel
        // IDs of this app version's list, read back with false and true.
        List<Byte> languages = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(context);
        assertEquals((int) languages.get(0), AppPreferenceManager.getRecognizeLanguage(context, false));
        assertEquals((int) languages.get(1), AppPreferenceManager.getRecognizeLanguage(context, true));

        // Each tap flips a switch row; the asserts give the values after the taps, and the light
        // setting, which is not tapped, is expected true.
        tap(settings, R.string.Label_ImageProcessTwist);
        tap(settings, R.string.Label_CameraFlash);
        tap(settings, R.string.Data_SaveToContacts);
        assertFalse(AppPreferenceManager.getImageProcessTwistValue(context));
        assertTrue(AppPreferenceManager.getImageProcessLightValue(context));
        assertTrue(AppPreferenceManager.getCameraFlashValue(context));
        assertFalse(AppPreferenceManager.getInstance().getExportToContact(context));

        // A path inside the app's files directory, below which the card files are expected to
        // move.
        String folder = context.getFilesDir().getAbsolutePath() + "/cards";
        tap(settings, R.string.Label_CardDataPath);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.frameLayout_SettingFragment);
        ((EditTextPreference) fragment.findPreference("card_data_path_key")).getEditText().setText(folder);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.idle();
        assertEquals(folder, AppPreferenceManager.getCardDataPathValue(context));
        // IMAGES_PATH must follow the new folder; the message shows the actual path if it does
        // not.
        assertTrue(FileManager.IMAGES_PATH, FileManager.IMAGES_PATH.startsWith(folder + "/"));
    }

    @Test
    public void helpAndPrivacyPolicyOpenInWebScreens() throws Exception {
        SettingActivity settings = openSettings();

        tap(settings, R.string.Label_Help);
        // The started activity is only recorded, not run; StartApp.start launches it from the
        // recorded intent.
        Intent help = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(WebActivity.HELP_TYPE, help.getIntExtra(WebActivity.USE_TYPE, 0));
        Activity web = StartApp.start(help);
        // The help page's WebView is added as the first child of web_container.
        WebView helpView = (WebView) ((FrameLayout) web.findViewById(R.id.web_container)).getChildAt(0);
        assertTrue(shadowOf(helpView).getLastLoadedUrl().endsWith(".htm"));

        tap(settings, R.string.Label_PrivacyPolicy);
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), privacy.getComponent().getClassName());
        Activity page = StartApp.start(privacy);
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        // The English page is loaded from the app's assets, and the asset itself is then read to
        // check its text.
        assertEquals("file:///android_asset/Privacy_ENG.htm", url);
        try (InputStream in = context.getAssets().open("Privacy_ENG.htm")) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("Salesforce"));
        }
    }

    @Test
    public void moreAppsOpensThePromotionScreen() {
        SettingActivity settings = openSettings();

        tap(settings, R.string.Label_MoreApps);
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(PromotionAdActivity.class.getName(), started.getComponent().getClassName());
        // Both extras must be present and true.
        assertTrue(started.getBooleanExtra("manually_key", false));
        assertTrue(started.getBooleanExtra("more_app_key", false));

        Activity promotion = StartApp.start(started);
        // Opening the promotion screen is expected to start a VIEW intent at once, with a store
        // search by publisher in its data.
        Intent store = shadowOf(promotion).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().contains("search?q=pub:"));
        // Opening the screen is expected to have stored a promotion date other than the one this
        // assertion rules out.
        assertFalse("19700101".equals(AppPreferenceManager.getInstance().getPromotionAdDate(context)));
    }
}
