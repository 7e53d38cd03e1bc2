/*
 * Covers three flows that start on the main screen: searching the current tab, opening and saving
 * unverified cards, and long-pressing to select several cards for share, export, upload and
 * delete. Each test saves its own cards with saveCard, signs in, and follows the started intents
 * with lastStarted and StartApp.start. The results are read from static adapters and lists, or
 * from the database. Rows are found by card ID with positionOf, and with findList when several
 * lists exist at once.
 */
package com.zenvetia.bcr.worldcard.activities;

import static com.zenvetia.bcr.worldcard.TestCards.card;
import static com.zenvetia.bcr.worldcard.TestCards.entryIDs;
import static com.zenvetia.bcr.worldcard.TestCards.field;
import static com.zenvetia.bcr.worldcard.TestCards.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.zenvetia.bcr.worldcard.StartApp;
import com.zenvetia.bcr.worldcard.TestCards;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.CardHolderAdapter;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.interfaces.main.RightDrawerFragment;
import com.zenvetia.bcr.worldcard.salesforce.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Search from the main screen, the unverified cards, and choosing several cards. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchUnverifiedSelectingTest {
    /**
     * The application, used by lastStarted to read the started-activity queue.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void sortByName() {
        // Name order is set before any card is saved, so lists follow first names: Anna, Bob,
        // Carol, Dan.
        TestCards.listByName();
    }

    /**
     * Each card gets an e-mail at ordinal 2 (kind 7, subtype 701) and a "Contacts" field at
     * ordinal 20. The groups are passed to card() unchanged.
     */
    private static void saveCard(String id, String first, String last, String company, String email, int... groups) {
        CardModel card = card(id, first, last, company, groups);
        card.mNormalizedFields.get(2).add(field(7, 701, email));
        card.mNormalizedFields.get(20).add(field(19, 0, "Contacts"));
        save(card);
    }

    /** The row view of an adapter position, once the list is laid out. */
    private static View row(Activity activity, RecyclerView list, int position) {
        // Settles the screen first, because until the list is laid out there is no view holder at
        // the position. The click and long-press listeners are on the row's container, not on the
        // row itself.
        StartApp.settle(activity);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.frameLayout_Container);
    }

    @Test
    public void searchShowsTheMatchingCardsOfTheTabAndOpensOne() {
        saveCard("card000001", "Carol", "Adams", "Zeta Corp", "carol@zeta.example", 100, 200);
        saveCard("card000002", "Bob", "Clark", "Alpha Ltd", "bob@alpha.example", 100, 200);
        saveCard("card000003", "Anna", "Doe", "Beta Inc", "anna@beta.example", 100, 201);
        saveCard("card000004", "Dan", "O'Brien", "Omega LLC", "dan@omega.test", 100, 200);
        MainActivity main = StartApp.signIn();

        // The search opens with the category of the shown tab, which is 200 for the first tab.
        main.findViewById(R.id.floatingActionButton_Search).performClick();
        Intent started = lastStarted();
        assertEquals(SearchContactsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(200, started.getIntExtra("category_id", 0));
        SearchContactsActivity search = (SearchContactsActivity) StartApp.start(started);
        EditText field = search.findViewById(R.id.editText_Search);
        RecyclerView list = search.findViewById(R.id.recyclerView_CardList);
        CardHolderAdapter results = (CardHolderAdapter) list.getAdapter();
        View noData = search.findViewById(R.id.textView_NoData);

        // Each text is matched on a different field: company, part of a name, a name with an
        // apostrophe, and an e-mail. Each must give exactly one card.
        field.setText("zeta c");   // company
        assertEquals(List.of("card000001"), entryIDs(results));
        field.setText("clar");     // name
        assertEquals(List.of("card000002"), entryIDs(results));
        field.setText("o'brien");  // a name with an apostrophe
        assertEquals(List.of("card000004"), entryIDs(results));
        field.setText("carol@zeta");   // e-mail
        assertEquals(List.of("card000001"), entryIDs(results));
        assertEquals(View.GONE, noData.getVisibility());
        // Anna is in group 201, so her card is not found from the first tab; the list is empty and
        // the no-data text shows.
        field.setText("anna");     // a card of the other tab
        assertEquals(List.of(), entryIDs(results));
        assertEquals(View.VISIBLE, noData.getVisibility());

        field.setText("example");
        assertEquals(List.of("card000002", "card000001"), entryIDs(results));
        // Carol is the second result, so the viewer gets click position 1, and its static list has
        // Carol at index 1.
        row(search, list, positionOf(results, "card000001")).performClick();
        Intent viewer = lastStarted();
        assertEquals(CardViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("click_position", -1));
        assertEquals("card000001", CardViewerActivity.mCustomSimpleCardList.get(1).mID);
        Activity shown = StartApp.start(viewer);
        StartApp.settle(shown);
        assertTrue(StartApp.texts(shown.getWindow().getDecorView()).contains("Carol Adams"));
    }

    @Test
    public void unverifiedCardsAreListedAndOpenInTheEditor() {
        // Carol and Bob are in group 3 and Anna is not. Only the first two are listed on the
        // unverified screen.
        saveCard("card000001", "Carol", "Adams", "Zeta Corp", "carol@zeta.example", 3, 201);
        saveCard("card000002", "Bob", "Clark", "Alpha Ltd", "bob@alpha.example", 3, 201);
        saveCard("card000003", "Anna", "Doe", "Beta Inc", "anna@beta.example", 100, 201);
        MainActivity main = StartApp.signIn();

        // opened from the right drawer
        main.findViewById(R.id.imageView_RightDrawerButton).performClick();
        StartApp.settle(main);
        // Row 4 of the right drawer opens the unverified cards. They load in the background, so
        // the test waits for 2 items before reading texts.
        RightDrawerFragment.mRecyclerViewItemList.findViewHolderForAdapterPosition(4).itemView
                .findViewById(R.id.frameLayout_Container).performClick();
        Activity unverified = StartApp.start(lastStarted());
        StartApp.waitUntil(() -> UnverifiedContactsActivity.mCardAdapter.getItemCount() == 2);
        StartApp.settle(unverified);
        List<String> shown = StartApp.texts(unverified.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("Alpha Ltd", "Zeta Corp")));
        assertFalse(shown.contains("Beta Inc"));

        RecyclerView list = unverified.findViewById(R.id.recyclerView_CardList);
        row(unverified, list, 0).performClick();
        // A tap opens the editor with new_mode 1, for the first listed card.
        Intent editor = lastStarted();
        assertEquals(CardEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(1, editor.getIntExtra("new_mode", -1));
        String cardID = editor.getStringExtra("card_id");
        assertEquals(UnverifiedContactsActivity.mUnverifiedContactsList.get(0).mID, cardID);

        // saved in the editor, the card leaves the unverified group
        Activity editing = StartApp.start(editor);
        // Saving finishes the editor with RESULT_OK. The result is handed to the unverified screen
        // by hand, after which the screen lists 1 card, and it is not the one just saved.
        editing.findViewById(R.id.frameLayout_SaveButton).performClick();
        StartApp.waitUntil(editing::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editing).getResultCode());
        shadowOf(unverified).receiveResult(editor, Activity.RESULT_OK, null);
        assertEquals(1, UnverifiedContactsActivity.mCardAdapter.getItemCount());
        assertFalse(cardID.equals(UnverifiedContactsActivity.mUnverifiedContactsList.get(0).mID));
    }

    @Test
    public void longPressChoosesSeveralCardsForEachAction() {
        saveCard("card000001", "Carol", "Adams", "Zeta Corp", "carol@zeta.example", 100, 201);
        saveCard("card000002", "Bob", "Clark", "Alpha Ltd", "bob@alpha.example", 100, 201);
        saveCard("card000003", "Anna", "Doe", "Beta Inc", "anna@beta.example", 100, 201);
        MainActivity main = StartApp.signIn();
        // Switches to the second tab, where all three cards are, in the order Anna, Bob, Carol.
        main.findViewById(R.id.imageView_UnuploadedTab).performClick();
        StartApp.settle(main);
        assertEquals(List.of("card000003", "card000002", "card000001"), entryIDs(MainActivity.mUnuploadedGroupCardAdapter));

        // long press on Bob, the second card of the tab
        RecyclerView cards = findList(main.getWindow().getDecorView(), MainActivity.mUnuploadedGroupCardAdapter);
        // Long-pressing Bob, the second card, opens the selecting screen at click position 1, with
        // only Bob checked.
        row(main, cards, positionOf(MainActivity.mUnuploadedGroupCardAdapter, "card000002")).performLongClick();
        Intent started = lastStarted();
        assertEquals(SelectingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("click_position", -1));
        SelectingActivity selecting = (SelectingActivity) StartApp.start(started);
        assertEquals(Arrays.asList(false, true, false), selecting.mCheckedList);
        assertTrue(StartApp.texts(selecting.getWindow().getDecorView()).contains("1 selected"));

        // check and uncheck, check all, uncheck all
        RecyclerView list = selecting.findViewById(R.id.recyclerView_CardList);
        // Tapping a row toggles it. The check-all button first checks every card, then unchecks
        // every card.
        row(selecting, list, 0).performClick();
        assertEquals(Arrays.asList(true, true, false), selecting.mCheckedList);
        row(selecting, list, 0).performClick();
        assertEquals(Arrays.asList(false, true, false), selecting.mCheckedList);
        selecting.findViewById(R.id.frameLayout_CheckAllButton).performClick();
        assertEquals(Arrays.asList(true, true, true), selecting.mCheckedList);
        selecting.findViewById(R.id.frameLayout_CheckAllButton).performClick();
        assertEquals(Arrays.asList(false, false, false), selecting.mCheckedList);
        // Bob and Carol are checked. Share and export receive their IDs in list order.
        row(selecting, list, 1).performClick();
        row(selecting, list, 2).performClick();
        assertTrue(StartApp.texts(selecting.getWindow().getDecorView()).contains("2 selected"));

        selecting.findViewById(R.id.frameLayout_ShareButton).performClick();
        Intent share = lastStarted();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(List.of("card000002", "card000001"), share.getStringArrayListExtra("card_id_list"));
        selecting.findViewById(R.id.frameLayout_ExportButton).performClick();
        Intent export = lastStarted();
        assertEquals(ExportActivity.class.getName(), export.getComponent().getClassName());
        assertEquals(List.of("card000002", "card000001"), export.getStringArrayListExtra("card_id_list"));

        selecting.findViewById(R.id.frameLayout_UploadButton).performClick();
        // Upload moves the two checked cards into group 200 and leaves Anna out. The test waits on
        // Carol, then checks Bob.
        StartApp.waitUntil(() -> DBManager.mCard.queryCardExist("card000001", 200));
        assertTrue(DBManager.mCard.queryCardExist("card000002", 200));
        assertFalse(DBManager.mCard.queryCardExist("card000003", 200));

        // Delete asks first. Once confirmed, the two checked cards are gone, Anna stays, and the
        // list shows 1 card.
        selecting.findViewById(R.id.frameLayout_DeleteButton).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.idle();
        assertFalse(DBManager.mCard.queryCardExist("card000001", 1));
        assertFalse(DBManager.mCard.queryCardExist("card000002", 1));
        assertTrue(DBManager.mCard.queryCardExist("card000003", 1));
        assertEquals(1, list.getAdapter().getItemCount());

        // Leaving with the back key returns RESULT_OK to the screen that started it.
        selecting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(selecting).getResultCode());
    }

    /** The activity started last (the intents before it are dropped). */
    private static Intent lastStarted() {
        // Drains the application's queue of started activities and keeps the last one, or null if
        // none was started. Draining also keeps intents from earlier steps from being read by a
        // later call.
        Intent last = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    private static int positionOf(CardHolderAdapter adapter, String cardID) {
        // Positions count section rows as well, so the row is looked up by card ID instead of
        // being counted. An unknown ID fails the test through AssertionError.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof CardHolderAdapter.EntryItem
                    && cardID.equals(((CardHolderAdapter.EntryItem) adapter.getItem(i)).mCardID)) {
                return i;
            }
        }
        throw new AssertionError("no " + cardID);
    }

    private static RecyclerView findList(View view, RecyclerView.Adapter adapter) {
        // A depth-first search of the view tree, returning the first list bound to this adapter,
        // or null if no list has it.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() == adapter) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((android.view.ViewGroup) view).getChildAt(i), adapter);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
