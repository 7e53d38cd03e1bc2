/*
 * Drives the card screens end to end under Robolectric: each test signs in, then opens a card from
 * the main list or starts a screen directly, acts on views found by id or by text, and checks some
 * mix of started intents, the card read back from the database and the upload store file. Before
 * every test, two cards are written, each with a name, a company, two phones plus an empty phone
 * slot, an e-mail, an address, a web address and a record type, so list rows and editor ids are
 * predictable. The helpers find on-screen views, build the numeric row ids used by the viewer and
 * the editor, tap popup sheets and dialog items, and block until a broadcast or a condition
 * arrives. Several tests rely on static fields of the activities, such as the pager position, the
 * selected card id and the editor's current card, and on passing results between screens with
 * StartApp.returnResult.
 */
package com.zenvetia.bcr.worldcard.activities;

import static com.zenvetia.bcr.worldcard.TestCards.field;
import static com.zenvetia.bcr.worldcard.TestCards.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.zenvetia.bcr.worldcard.StartApp;
import com.zenvetia.bcr.worldcard.TestCards;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.WebDictUtil;
import com.zenvetia.cardviewer.CardViewerMain;
import com.zenvetia.fileexplorer.FEResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The card screens reached from the main screen's list: viewer, actions, editor, note, images.
 * (Cards are written to the database as the app writes them; Salesforce is the in-process REST
 * replacement, whose records are read back from its store file.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardScreensTest {
    /**
     * Card ids shared by the setup and the assertions; queries through card(id) and DBManager use
     * these same strings.
     */
    private static final String BOB = "card000001";
    private static final String CAROL = "card000002";

    /**
     * The Robolectric application, used to register receivers, read resources and strings, and
     * find the files and cache directories.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so every test starts with the same two cards saved and the first-use
     * tips switched off.
     */
    @Before
    public void cards() {
        TestCards.listByName();
        // no first-use tips over the screens
        AppPreferenceManager.getInstance().setIsFirstOpenCardEditor(context, false);
        AppPreferenceManager.getInstance().setIsFirstOpenCardEditorWithAddFrontImage(context, false);
        // Bob sorts under B and Carol under C, which gives the uploaded tab the rows B, Bob, C,
        // Carol that openFromList indexes into: position 1 is Bob and position 3 is Carol.
        saveCard(BOB, "Bob", "Clark", "Alpha Ltd", "+1 555 0100", 603, "bob@alpha.example", "Contacts");
        saveCard(CAROL, "Carol", "Adams", "Zeta Corp", "+1 555 0199", 602, "carol@zeta.example", "Leads");
    }

    /**
     * Builds one card through TestCards and fills its normalized field lists by index. The index
     * is the same list number that viewID takes as its first argument: 1 holds the phones, 2 the
     * e-mail, 4 the address, 5 the web address and 20 the record type.
     */
    private static void saveCard(String id, String first, String last, String company, String phone, int phoneKind,
                                 String email, String recordType) {
        CardModel card = TestCards.card(id, first, last, company, 100, 200);
        // The second phone is the first one with every 0 turned into 7. For Carol, "+1 555 0199"
        // becomes "+1 555 7199", the text that fieldActionsSendTheirIntentsCopyAndSetMain
        // long-presses.
        card.mNormalizedFields.get(1).add(field(6, phoneKind, phone));
        card.mNormalizedFields.get(1).add(field(6, phoneKind, phone.replace("0", "7")));
        // an empty slot, as the editor leaves one for each phone kind
        card.mNormalizedFields.get(1).add(field(6, 601, ""));
        card.mNormalizedFields.get(2).add(field(7, 701, email));
        CardFieldModel address = field(3, 301, "1 Main St, Springfield");
        // The address is kept both as one value and as parts in mData.
        // editedCardIsSavedAndUploadedAsLead later checks that mData[5] is no longer "us" and that
        // mData[4] has been filled after a country is chosen.
        address.mValueType = 4;
        address.mData[0] = "1 Main St";
        address.mData[1] = "Springfield";
        address.mData[5] = "us";
        card.mNormalizedFields.get(4).add(address);
        card.mNormalizedFields.get(5).add(field(8, 802, "www.alpha.example"));
        // The record type sits in list 20. The editor test reads "Leads" back from here after
        // choosing that type on the record-type screen.
        card.mNormalizedFields.get(20).add(field(19, 0, recordType));
        save(card);
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** Signs in and taps a card row of the uploaded tab (rows: B, Bob, C, Carol). */
    private static CardViewerActivity openFromList(int adapterPosition) {
        // Signs in and lets the main screen settle first, so the card list's view holders exist
        // before one is looked up by adapter position.
        MainActivity main = StartApp.signIn();
        StartApp.settle(main);
        // The list is searched inside the pager because the pager holds the tabs.
        // findViewHolderForAdapterPosition returns only rows that are laid out, so the position
        // must be on screen.
        RecyclerView list = main.findViewById(R.id.viewPager_CardHolder).findViewById(R.id.recyclerView_CardList);
        list.findViewHolderForAdapterPosition(adapterPosition).itemView.findViewById(R.id.frameLayout_Container).performClick();
        // peek leaves the start request in place, so StartApp.followStarted can still consume it.
        // The request code shows the viewer was started for a result.
        assertEquals(CardViewerActivity.REQUEST_CODE_CARD_VIEWER, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        CardViewerActivity viewer = (CardViewerActivity) StartApp.followStarted();
        StartApp.settle(viewer);
        return viewer;
    }

    /** The view with this id on screen (the pager keeps the neighbour pages off screen). */
    private static View shown(Activity activity, int id) {
        // Searches from the decor view, so dialogs and popups in their own windows are not
        // searched. A missing view fails the test with the id in the message rather than returning
        // null.
        View found = find(activity.getWindow().getDecorView(), id);
        assertNotNull("no view " + id + " on screen", found);
        return found;
    }

    private static View find(View view, int id) {
        // A view that is hidden, or that has no visible rectangle (for example a pager page laid
        // out off screen), ends the search for its whole subtree. Visible children of an
        // off-screen parent are therefore never reached.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, returning the first match. When two visible views share
            // an id, the one earlier in the tree wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A row of the field list of the card shown (scrolled away or not). */
    private static View row(Activity viewer, int id) {
        // Only the scroll view itself must be visible. findViewById then searches all its
        // descendants, so a row scrolled out of view is still found.
        View row = shown(viewer, R.id.scrollView_FieldList).findViewById(id);
        assertNotNull("no row " + id, row);
        return row;
    }

    /** The row of the field list of the card shown that shows this text. */
    private static View row(Activity viewer, String text) {
        // Each child of the inner linear layout is one row. Rows are compared by their joined
        // texts rather than by id.
        ViewGroup list = (ViewGroup) shown(viewer, R.id.scrollView_FieldList).findViewById(R.id.linearLayout_FieldList);
        for (int i = 0; i < list.getChildCount(); i++) {
            // allTexts ends every TextView's text with a bar, so a text is matched whole, between
            // the previous view's bar and its own. For a row whose TextViews read "A" and "B",
            // allTexts gives "A|B|", which contains "|B|" but not "|A|" or "|Bx|".
            if (allTexts(list.getChildAt(i)).contains("|" + text + "|")) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** A row id of the viewer and the editor: list, entry, slot, clickable. */
    private static int viewID(int list, int entry, int slot, boolean flag) {
        // Packs list, entry, slot and the flag into decimal digit groups. For example, viewID(1,
        // 2, 52, true) is 1000000 + 20000 + 5200 + 1 = 1025201, and viewID(3, 0, 1, false) is
        // 3000100. The groups stay distinct only while entry and slot are below 100.
        return list * 1000000 + entry * 10000 + slot * 100 + (flag ? 1 : 0);
    }

    private static Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so consecutive calls walk through
        // the started activities in order. It returns null when nothing was started, which the
        // landscape test relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps an item of the sheet under the viewer's (or editor's) More button. */
    private static void topSheet(Activity activity, int position) {
        // The sheet opens as a popup window, so the tap goes through shown() on the activity's own
        // window. The popup is then fetched from the application shadow once the main looper has
        // idled.
        shown(activity, R.id.frameLayout_OtherButton).performClick();
        StartApp.idle();
        GridView sheet = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is expected to be a GridView. getChildAt(position) assumes the
        // sheet's items are all laid out, with child index equal to adapter position.
        sheet.performItemClick(sheet.getChildAt(position), position, position);
        StartApp.idle();
    }

    /** The dialog shown last (the screens use both the framework's and the support library's). */
    private static Dialog latestDialog() {
        // ShadowDialog tracks both kinds of dialog because both extend Dialog. The result may be
        // null before any dialog has been shown, which saveAndStay checks for.
        return ShadowDialog.getLatestDialog();
    }

    private static void clickDialog(int button) {
        // The cast picks whichever AlertDialog class the screen used. Any other Dialog subclass
        // fails with a ClassCastException.
        Dialog dialog = latestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(button)).performClick();
        // Idles the main looper so the click's handlers, and any screen they start or dialog they
        // show, run before the caller goes on.
        StartApp.idle();
    }

    private static void clickDialogItem(int item) {
        Dialog dialog = latestDialog();
        ListView list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView()
                : ((android.support.v7.app.AlertDialog) dialog).getListView();
        // Passes a null view, so the list's item click listener must not depend on the clicked
        // view. Only position and id reach it.
        list.performItemClick(null, item, item);
        StartApp.idle();
    }

    /** The texts of a view tree, shown on screen or scrolled away. */
    private static String allTexts(View view) {
        // Reads texts through the whole subtree without checking visibility, unlike find(). This
        // lets assertions see rows scrolled off the screen.
        StringBuilder texts = new StringBuilder();
        if (view instanceof android.widget.TextView) {
            texts.append(((android.widget.TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(allTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /** Runs an action and waits for the update broadcast (with this extra) that it ends with. */
    private void awaitUpdate(String extra, Runnable action) {
        // A one-element array so the anonymous receiver can set a flag declared in this method.
        boolean[] received = {false};
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // OR-ed in, so a later update broadcast without the extra cannot clear a match
                // that has already been seen.
                received[0] |= intent.hasExtra(extra);
            }
        };
        // Registered before the action runs, so a broadcast sent during the action itself is not
        // missed. Only broadcasts carrying the extra passed in count toward the wait.
        context.registerReceiver(receiver, new IntentFilter("com.zenvetia.update"), Context.RECEIVER_NOT_EXPORTED);
        action.run();
        StartApp.waitUntil(() -> received[0]);
        // Unregistered after the wait, so receivers do not pile up across calls within one test.
        context.unregisterReceiver(receiver);
    }

    private CardModel card(String id) {
        // Reads the card fresh from the database on each call. Assertions see what was stored, not
        // the activity's copy in memory.
        return DBManager.mCard.queryCompletedCard(context, id);
    }

    private String salesforceStore() throws IOException {
        // Reads the whole JSON store file that the in-process REST server keeps under the app's
        // files directory. Callers only test it with contains().
        return new String(Files.readAllBytes(new File(context.getFilesDir(), "salesforce_server.json").toPath()),
                StandardCharsets.UTF_8);
    }

    private static void writeJpeg(String path, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Parent directories are created first, since the card image paths may point into folders
        // that do not exist yet.
        new File(path).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            // Stored as JPEG, so the tests check only pixel dimensions, never colours. For
            // example, a 400 by 240 image turned a quarter turn decodes 240 wide.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    // ---- 1. open a card ----------------------------------------------------------------------

    @Test
    public void cardOpensFromTheListAndSwipesToTheNext() {
        // Position 1 is Bob's row, after the B header.
        CardViewerActivity viewer = openFromList(1);

        List<String> shownTexts = StartApp.texts(viewer.getWindow().getDecorView());
        assertTrue(shownTexts.toString(), shownTexts.containsAll(List.of("Bob Clark", "+1 555 0100", "bob@alpha.example")));

        ((ViewPager) viewer.findViewById(R.id.viewPager_CardViewer)).setCurrentItem(1);
        StartApp.settle(viewer);
        assertEquals(1, CardViewerActivity.mPagerPosition);
        shownTexts = StartApp.texts(viewer.getWindow().getDecorView());
        assertTrue(shownTexts.toString(), shownTexts.containsAll(List.of("Carol Adams", "carol@zeta.example")));
        // StartApp.texts on the decor view sees only the current page, so Bob's name must be gone
        // once Carol is shown.
        assertFalse(shownTexts.contains("Bob Clark"));
    }

    @Test
    public void largeLandscapeScreenShowsTheCardBesideTheList() {
        // Qualifiers must be set before signIn inflates the main screen, so the large landscape
        // layout with the embedded viewer is used.
        RuntimeEnvironment.setQualifiers("sw720dp-w1280dp-h720dp-land");
        MainActivity main = StartApp.signIn();
        StartApp.settle(main);
        assertTrue(MainActivity.mIsCardViewerLayoutExist);

        RecyclerView list = main.findViewById(R.id.viewPager_CardHolder).findViewById(R.id.recyclerView_CardList);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.frameLayout_Container).performClick();
        StartApp.settle(main);
        // With the viewer embedded in the main screen, tapping a row starts no activity and only
        // records the selected card id.
        assertNull(nextStarted());
        assertEquals(BOB, MainActivity.mSelectedGroupCardID);

        // the viewer's landscape layout: the card image beside the fields
        View image = shown(main, R.id.container_CardImage);
        View fields = shown(main, R.id.scrollView_FieldList);
        // The image's parent must be a horizontal LinearLayout that also holds the field list,
        // with the image ending at or before the fields begin.
        LinearLayout row = (LinearLayout) image.getParent();
        assertEquals(LinearLayout.HORIZONTAL, row.getOrientation());
        assertEquals(row, fields.getParent());
        assertTrue(image.getRight() <= fields.getLeft());
        assertTrue(allTexts(fields), allTexts(fields).contains("|bob@alpha.example|"));
    }

    // ---- 2. act on a field -------------------------------------------------------------------

    @Test
    public void fieldActionsSendTheirIntentsCopyAndSetMain() {
        // Position 3 is Carol's row, after the C header.
        CardViewerActivity viewer = openFromList(3);    // Carol, a lead

        // viewID(1, 0, 0, true) is 1000001, the clickable row of Carol's first phone. Tapping it
        // dials the number and sets mLastAction on the stored card to 1.
        row(viewer, viewID(1, 0, 0, true)).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals(android.net.Uri.fromParts("tel", "+1 555 0199", null), call.getData());
        assertEquals(1, card(CAROL).mLastAction);

        ((ViewGroup) row(viewer, viewID(1, 0, 0, true))).getChildAt(2).performClick();
        assertEquals("smsto", nextStarted().getData().getScheme());
        row(viewer, viewID(2, 0, 0, true)).performClick();
        assertEquals(android.net.Uri.fromParts("mailto", "carol@zeta.example", null), nextStarted().getData());
        // The address row opens a geo query built from the street. Spaces are percent-encoded, so
        // "1 Main St" appears as 1%20Main%20St.
        row(viewer, viewID(4, 0, 0, true)).performClick();
        assertTrue(nextStarted().getDataString().startsWith("geo:0,0?q=1%20Main%20St"));
        row(viewer, viewID(5, 0, 0, true)).performClick();
        assertEquals("http://www.alpha.example", nextStarted().getDataString());

        // long press: a single e-mail is copied at once
        row(viewer, viewID(2, 0, 0, true)).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("carol@zeta.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // long press on the second phone: "set as main" puts it first
        row(viewer, "+1 555 7199").performLongClick();
        clickDialogItem(1);
        assertEquals("+1 555 7199", card(CAROL).mNormalizedFields.get(1).get(0).mValue);
    }

    @Test
    public void coverFlowTextsTheNumberTapped() {
        CardModel ann = TestCards.card("card000003", "Ann", "Baker", "Beta Inc", 100, 200);
        // Ann's fax is stored before her other phone. The SMS list's position 0 is expected to be
        // "+1 555 0301", so the list does not lead with the first stored phone.
        ann.mNormalizedFields.get(1).add(field(6, 605, "+1 555 0300"));    // the fax first
        ann.mNormalizedFields.get(1).add(field(6, 602, "+1 555 0301"));
        save(ann);
        MainActivity main = StartApp.signIn();
        StartApp.settle(main);
        RecyclerView list = main.findViewById(R.id.viewPager_CardHolder).findViewById(R.id.recyclerView_CardList);
        // Tapping the profile image in Ann's row, rather than the row itself, starts another
        // screen, which followStarted then creates.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageView_Profile).performClick();  // rows: A, Ann, ...
        Activity coverFlow = StartApp.followStarted();
        StartApp.settle(coverFlow);

        coverFlow.findViewById(R.id.frameLayout_SMSButton).performClick();
        StartApp.settle(coverFlow);
        RecyclerView numbers = coverFlow.findViewById(R.id.recyclerView_FieldList);
        numbers.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(android.net.Uri.fromParts("smsto", "+1 555 0301", null), nextStarted().getData());
    }

    // ---- 3. edit and save --------------------------------------------------------------------

    @Test
    public void editedCardIsSavedAndUploadedAsLead() throws IOException {
        CardViewerActivity viewer = openFromList(1);
        // Item 0 of the viewer's More sheet starts the card editor.
        topSheet(viewer, 0);
        CardEditorActivity editor = (CardEditorActivity) StartApp.followStarted();
        StartApp.settle(editor);

        ((EditText) editor.findViewById(viewID(0, 0, 3, false))).setText("Clarke");            // changed
        ((EditText) editor.findViewById(viewID(1, 2, 52, true))).setText("+1 555 0111");      // added (work)
        ((EditText) editor.findViewById(viewID(2, 0, 52, true))).setText("");                // removed
        // the country, from the list of frequent countries, then the language of its name
        EditText country = (EditText) editor.findViewById(viewID(4, 0, 4, false));
        long now = android.os.SystemClock.uptimeMillis();
        // A touch-up on the country field opens a list dialog rather than the keyboard. The two
        // dialog picks that follow select the second entry in the first list, then the first entry
        // in the next.
        country.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        clickDialogItem(1);
        clickDialogItem(0);

        // the record type: Leads
        editor.findViewById(R.id.frameLayout_ActionButton).performClick();
        Activity recordTypes = StartApp.followStarted();
        ListView types = recordTypes.findViewById(R.id.listView);
        // Item 1 of the record-type list is the second type, which the later check expects to be
        // "Leads". Back returns the choice, and returnResult hands it to the editor.
        types.performItemClick(types.getChildAt(1), 1, 1);
        recordTypes.findViewById(R.id.frameLayout_BackButton).performClick();
        StartApp.returnResult(editor, recordTypes);
        StartApp.settle(editor);
        assertTrue(allTexts(editor.getWindow().getDecorView()).contains("|Leads|"));
        // a lead also needs the company's status (its picklist's first value is chosen)
        editor.findViewById(R.id.frameLayout_SaveButton).performClick();
        // The editor finishes only after the save and upload have ended. Waiting for that makes
        // the database and store file reads below see the result.
        StartApp.waitUntil(editor::isFinishing);

        CardModel saved = card(BOB);
        assertEquals("Clarke", saved.mNormalizedFields.get(0).get(0).mData[3]);
        boolean added = false;
        for (CardFieldModel phone : saved.mNormalizedFields.get(1)) {
            added |= "+1 555 0111".equals(phone.mValue) && phone.mSubtype == 601;
        }
        assertTrue(added);
        for (CardFieldModel email : saved.mNormalizedFields.get(2)) {
            assertFalse("bob@alpha.example".equals(email.mValue));
        }
        CardFieldModel address = saved.mNormalizedFields.get(4).get(0);
        assertFalse("us".equals(address.mData[5]));
        assertTrue(address.mData[4] != null && !address.mData[4].isEmpty());
        assertEquals("Leads", saved.mNormalizedFields.get(20).get(0).mValue);
        // mReserved1 must be set and must appear in the store file, which ties the local card to
        // the record created by the upload.
        assertTrue(saved.mReserved1 != null && !saved.mReserved1.isEmpty());
        String store = salesforceStore();
        assertTrue(store, store.contains("Clarke") && store.contains(saved.mReserved1));
    }

    @Test
    public void emptyCompanyOrLastNameOrMalformedEmailIsMarkedAfterTheUploadFails() {
        // Position 3 is Carol's row. viewID(3, 0, 1, false), used below, is the company field and
        // is 3000100.
        CardViewerActivity viewer = openFromList(3);    // Carol, a lead
        topSheet(viewer, 0);
        CardEditorActivity editor = (CardEditorActivity) StartApp.followStarted();
        StartApp.settle(editor);
        // The marking colour is read from resources, so the checks below compare the field
        // backgrounds against the real resource value.
        int error = context.getResources().getColor(R.color.Error_Indicator);

        ((EditText) editor.findViewById(viewID(3, 0, 1, false))).setText("");
        // With the company cleared, the upload fails and the editor stays open. The company
        // field's background then becomes a ColorDrawable in the error colour.
        saveAndStay(editor);
        assertEquals(error, ((ColorDrawable) editor.findViewById(viewID(3, 0, 1, false)).getBackground()).getColor());
        // saved on the phone, not uploaded
        assertTrue(card(CAROL).mGroups.stream().anyMatch(g -> g.mID == 201));

        ((EditText) editor.findViewById(viewID(3, 0, 1, false))).setText("Zeta Corp");
        ((EditText) editor.findViewById(viewID(0, 0, 3, false))).setText("");
        saveAndStay(editor);
        assertEquals(error, ((ColorDrawable) editor.findViewById(viewID(0, 0, 3, false)).getBackground()).getColor());
        // Fixing the company removes its mark. Its background is no longer a ColorDrawable at all,
        // while the newly cleared last name is marked.
        assertFalse(editor.findViewById(viewID(3, 0, 1, false)).getBackground() instanceof ColorDrawable);

        ((EditText) editor.findViewById(viewID(0, 0, 3, false))).setText("Adams");
        ((EditText) editor.findViewById(viewID(2, 0, 52, true))).setText("carol@");
        saveAndStay(editor);
        // An e-mail with nothing after the @ also fails the upload, and its field is marked the
        // same way.
        assertEquals(error, ((ColorDrawable) editor.findViewById(viewID(2, 0, 52, true)).getBackground()).getColor());
    }

    /** Saves, waits for the upload to fail and stays in the editor. */
    private void saveAndStay(CardEditorActivity editor) {
        editor.findViewById(R.id.frameLayout_SaveButton).performClick();
        // The failure message is formatted with an empty argument and trimmed, leaving the fixed
        // part that every failure text shares for the contains() check.
        String failed = context.getString(R.string.Com_upload_fail, "").trim();
        StartApp.waitUntil(() -> latestDialog() != null && latestDialog().isShowing()
                && allTexts(latestDialog().getWindow().getDecorView()).contains(failed));
        // Dismissing the failure dialog with its positive button must leave the editor running, so
        // the next case can be typed into the same screen.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        StartApp.settle(editor);
        assertFalse(editor.isFinishing());
    }

    // ---- 4. a new card typed in by hand ------------------------------------------------------

    @Test
    public void newCardTypedIntoAnEmptyEditorIsSaved() throws IOException {
        StartApp.signIn();
        // The new_mode extra opens the editor empty, for a contact typed in by hand, without a
        // card id from the list.
        Intent intent = new Intent(context, CardEditorActivity.class).putExtra("new_mode", CardEditorActivity.CARD_EDIT_MODE.NEW_CONTACT);
        CardEditorActivity editor = (CardEditorActivity) StartApp.start(intent);
        StartApp.settle(editor);

        ((EditText) editor.findViewById(viewID(0, 0, 1, false))).setText("Dana");
        ((EditText) editor.findViewById(viewID(0, 0, 3, false))).setText("Evans");
        ((EditText) editor.findViewById(viewID(3, 0, 1, false))).setText("Gamma Co");
        ((EditText) editor.findViewById(viewID(1, 0, 52, true))).setText("+1 555 0123");
        editor.findViewById(R.id.frameLayout_SaveButton).performClick();
        StartApp.waitUntil(editor::isFinishing);

        // The new card's id is known only after saving. It is read from the editor's static mCard,
        // which still holds the saved card after the activity finishes.
        String id = CardEditorActivity.mCard.mID;
        CardModel saved = card(id);
        assertEquals("Evans", saved.mNormalizedFields.get(0).get(0).mData[3]);
        assertEquals("Gamma Co", saved.mNormalizedFields.get(3).get(0).mData[1]);
        assertEquals("+1 555 0123", saved.mNormalizedFields.get(1).get(0).mValue);
        // A successful save and upload leaves the card in group 200, where the failed uploads
        // above leave group 201.
        assertTrue(saved.mGroups.stream().anyMatch(g -> g.mID == 200));
        assertTrue(salesforceStore().contains("Evans"));
    }

    @Test
    public void newCardEditorIsRecreated() {
        StartApp.signIn();
        Intent intent = new Intent(context, CardEditorActivity.class).putExtra("new_mode", CardEditorActivity.CARD_EDIT_MODE.NEW_CONTACT);
        // recreated, as after a change of language or of the dark theme
        CardEditorActivity editor = Robolectric.buildActivity(CardEditorActivity.class, intent).setup().recreate().get();
        StartApp.settle(editor);
        assertFalse(editor.isFinishing());
        assertNotNull(editor.findViewById(R.id.frameLayout_SaveButton));
    }

    // ---- 5. a note ---------------------------------------------------------------------------

    @Test
    public void noteIsSavedShownAndUploaded() throws IOException {
        CardViewerActivity viewer = openFromList(1);
        // The note button must be visible on the current page, so shown() is used rather than
        // findViewById.
        shown(viewer, R.id.frameLayout_NoteButton).performClick();
        NoteActivity note = (NoteActivity) StartApp.followStarted();

        ((EditText) note.findViewById(R.id.editText_Note)).setText("Met at the fair");
        // saved, then uploaded again
        awaitUpdate("card_modified", () -> note.findViewById(R.id.frameLayout_SaveButton).performClick());
        assertTrue(note.isFinishing());
        // The note is stored as the first value of list 11.
        assertEquals("Met at the fair", card(BOB).mNormalizedFields.get(11).get(0).mValue);
        assertTrue(salesforceStore().contains("Met at the fair"));

        // opened again, the note shows
        shown(viewer, R.id.frameLayout_NoteButton).performClick();
        NoteActivity again = (NoteActivity) StartApp.followStarted();
        assertEquals("Met at the fair", ((EditText) again.findViewById(R.id.editText_Note)).getText().toString());
    }

    @Test
    public void noteEditedInTheEditorIsSavedAsTyped() {
        // A note exists before the card is opened, so the editor's note screen starts with this
        // text and appends to it.
        DBManager.mCard.insertCardNote(BOB, "Met at the fair");
        CardViewerActivity viewer = openFromList(1);
        topSheet(viewer, 0);
        CardEditorActivity editor = (CardEditorActivity) StartApp.followStarted();
        StartApp.settle(editor);

        // Position 0 of the editor's own More sheet opens the note screen.
        topSheet(editor, 0);
        NoteActivity note = (NoteActivity) StartApp.followStarted();
        ((EditText) note.findViewById(R.id.editText_Note)).append(" in May");
        note.findViewById(R.id.frameLayout_BackButton).performClick();
        // Back hands the edited note to the editor through its result. The note is stored only
        // when the editor saves, giving the text with " in May" appended.
        StartApp.returnResult(editor, note);
        editor.findViewById(R.id.frameLayout_SaveButton).performClick();
        StartApp.waitUntil(editor::isFinishing);

        assertEquals("Met at the fair in May", card(BOB).mNormalizedFields.get(11).get(0).mValue);
    }

    @Test
    public void noteSaveKeepsThePhonesSavedInTheEditor() {
        CardViewerActivity viewer = openFromList(1);
        topSheet(viewer, 0);
        CardEditorActivity editor = (CardEditorActivity) StartApp.followStarted();
        StartApp.settle(editor);
        ((EditText) editor.findViewById(viewID(1, 2, 52, true))).setText("+1 555 0111");      // work, beside home
        editor.findViewById(R.id.frameLayout_SaveButton).performClick();
        StartApp.waitUntil(editor::isFinishing);
        StartApp.returnResult(viewer, editor);

        shown(viewer, R.id.frameLayout_NoteButton).performClick();
        NoteActivity note = (NoteActivity) StartApp.followStarted();
        ((EditText) note.findViewById(R.id.editText_Note)).setText("Met at the fair");
        // Saving the note from the viewer afterwards must not write back an older copy of the
        // card. Both the original phone and the one added in the editor must still be stored.
        awaitUpdate("card_modified", () -> note.findViewById(R.id.frameLayout_SaveButton).performClick());

        List<String> phones = new ArrayList<>();
        for (CardFieldModel phone : card(BOB).mNormalizedFields.get(1)) {
            phones.add(phone.mValue);
        }
        assertTrue(phones.toString(), phones.containsAll(List.of("+1 555 0100", "+1 555 0111")));
    }

    // ---- 6. delete, favourite, phone contacts ------------------------------------------------

    @Test
    public void cardIsMarkedFavouriteSavedToContactsAndDeleted() {
        // TestCards.contacts() and the added account give the account dialog below a group to save
        // into.
        TestCards.contacts();
        shadowOf(AccountManager.get(context)).addAccount(new Account("me@example.com", "com.google"));
        CardViewerActivity viewer = openFromList(1);

        awaitUpdate("card_modified", () -> viewer.findViewById(R.id.frameLayout_FavoritesButton).performClick());
        // The favourites button adds the card to group 2 once the update broadcast has arrived.
        assertTrue(card(BOB).mGroups.stream().anyMatch(g -> g.mID == 2));

        topSheet(viewer, 1);
        StartApp.idle();
        ExpandableListView accounts = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.accountexpand);
        // In the expandable list's flat positions, 0 is the account and 1 its first child group.
        // Saving there stores a raw contact id on the card.
        accounts.performItemClick(null, 1, 0);         // the account's first group, All contacts
        StartApp.idle();
        assertTrue(card(BOB).mRawContactID != null && !card(BOB).mRawContactID.isEmpty());

        // Item 3 of the More sheet asks to delete. The positive button confirms, and the viewer
        // then finishes with RESULT_OK for the list to refresh.
        topSheet(viewer, 3);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(DBManager.mCard.queryCardExist(BOB, 1));
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
    }

    // ---- 7. translate, social search ---------------------------------------------------------

    @Test
    public void personIsSearchedAndFieldsTranslated() throws IOException {
        CardViewerActivity viewer = openFromList(1);
        // Item 2 of the More sheet opens a list of search sites. Each item builds a URL from the
        // card's first and last names.
        topSheet(viewer, 2);
        clickDialogItem(2);     // LinkedIn
        assertEquals("http://www.linkedin.com/pub/dir/?first=Bob&last=Clark", nextStarted().getDataString());
        topSheet(viewer, 2);
        clickDialogItem(0);     // Facebook
        assertTrue(nextStarted().getDataString().endsWith("?q=Bob%20Clark"));

        // the translation service's plain stand-in on loopback: a small glossary
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/language/translate/v2", exchange -> {
            String query = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8");
            // The greedy leading .* captures the last q parameter's value, and replaceAll swaps
            // the whole query for it. For "key=k&q=Springfield&target=es" the result is
            // "Springfield". A query without q is returned unchanged.
            String text = query.replaceAll(".*(?:^|&)q=([^&]*).*", "$1");
            String translated = text.replace("Manager", "Gerente").replace("Springfield", "Campo");
            // JSONObject.quote adds the surrounding quotes and escapes, so the reply is valid JSON
            // for any translated text.
            byte[] body = ("{\"data\":{\"translations\":[{\"translatedText\":" + JSONObject.quote(translated) + "}]}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // WebDictUtil.mGoogleServerUrl is static and shared by the whole process, so it is saved
        // here and put back in the finally block even if an assertion fails.
        String setting = WebDictUtil.mGoogleServerUrl;
        WebDictUtil.mGoogleServerUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        try {
            // The translate viewer takes its cards from this static list rather than querying the
            // database.
            CardViewerActivity.mCustomSimpleCardList = new LinkedList<>(List.of(card(BOB)));
            CardViewerActivity translated = (CardViewerActivity) StartApp.start(new Intent(context, CardViewerActivity.class)
                    .putExtra(CardViewerActivity.INTENT_ID_QUERY_LIST_TYPE, CardViewerActivity.QUERY_LIST_TYPE.TRANSLATE));
            StartApp.settle(translated);
            View fields = translated.findViewById(R.id.linearLayout_FieldList);
            // Gerente can only come from the handler's replacement of Manager, so waiting for it
            // shows a translated reply reached the field list. Campo, from the address, is then
            // expected as well.
            StartApp.waitUntil(() -> allTexts(fields).contains("Gerente"));
            assertTrue(allTexts(fields), allTexts(fields).contains("Campo"));
        } finally {
            WebDictUtil.mGoogleServerUrl = setting;
            // stop(0) closes the server at once, without waiting for open exchanges, so the port
            // is not held past the test.
            server.stop(0);
        }
    }

    // ---- 8. the card images screen -----------------------------------------------------------

    @Test
    public void cardImagesAreShownRotatedReplacedAndDeleted() throws IOException {
        String front = ImageManager.getCardImagePath(BOB, true);
        String back = ImageManager.getCardImagePath(BOB, false);
        // Front and back are written before the viewer opens, so both images exist when the images
        // screen loads. Both are 400 by 240.
        writeJpeg(front, 400, 240, Color.BLUE);
        writeJpeg(back, 400, 240, Color.GREEN);
        CardViewerActivity viewer = openFromList(1);

        shown(viewer, R.id.frameLayout_ToolBar).performClick();
        // The request code of the images screen is 2001. It is peeked rather than taken, so
        // followStarted can still create the screen.
        assertEquals(2001, shadowOf(viewer).peekNextStartedActivityForResult().requestCode);
        CardViewerMain images = (CardViewerMain) StartApp.followStarted();
        StartApp.settle(images);
        View more = images.getActionBar().getCustomView().findViewById(R.id.LinearLayout_more);

        // front, then back
        awaitUpdate("card_modified", () -> images.findViewById(R.id.linearLayout_turn_right).performClick());
        // Turning right is a quarter turn, so the 400 by 240 front is rewritten 240 wide. The more
        // button is then pressed, and the next turn changes the back instead.
        assertEquals(240, BitmapFactory.decodeFile(front).getWidth());
        more.performClick();
        StartApp.idle();
        awaitUpdate("card_modified", () -> images.findViewById(R.id.linearLayout_turn_right).performClick());
        assertEquals(240, BitmapFactory.decodeFile(back).getWidth());

        // the file picker left with Back: the back stays
        images.findViewById(R.id.linearLayout_replease).performClick();
        StartApp.idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_load).performClick();
        // Returning RESULT_CANCELED with no data from the file picker must leave the back image as
        // it was.
        shadowOf(images).receiveResult(shadowOf(images).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(240, BitmapFactory.decodeFile(back).getWidth());

        // the back replaced from a file
        String picked = new File(context.getCacheDir(), "picked.jpg").getPath();
        writeJpeg(picked, 300, 200, Color.RED);
        images.findViewById(R.id.linearLayout_replease).performClick();
        StartApp.idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_load).performClick();
        Intent explorer = shadowOf(images).getNextStartedActivityForResult().intent;
        // The picked 300 by 200 file is returned in an FEResult under the FERESULT extra. The back
        // is rewritten from it, so its width becomes 300.
        awaitUpdate("card_modified", () -> shadowOf(images).receiveResult(explorer, Activity.RESULT_OK,
                new Intent().putExtra("FERESULT", new FEResult(new String[] {picked}))));
        assertEquals(300, BitmapFactory.decodeFile(back).getWidth());

        // the back deleted
        images.findViewById(R.id.linearLayout_more).performClick();
        StartApp.idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_delete).performClick();
        // Deleting needs the confirmation dialog. Only the back file is removed, and the front
        // stays.
        awaitUpdate("card_modified", () -> clickDialog(DialogInterface.BUTTON_POSITIVE));
        assertFalse(new File(back).exists());
        assertTrue(new File(front).exists());

        // A null key event is passed because only the key code is given. Back must finish the
        // images screen.
        images.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(images.isFinishing());
    }
}
