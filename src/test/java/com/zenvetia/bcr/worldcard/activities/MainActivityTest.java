/*
 * Covers the main screen after StartApp.signIn, with three cards saved before each test: two in
 * group 200, listed on the first tab, and one in group 201, listed on the second. The tests check
 * tab contents and their sorting and section letters, switching tabs, the favorites panel and its
 * quick action, logging out from the left drawer back to the Salesforce sign-in, opening settings
 * from the right drawer, and a card saved elsewhere showing up after a broadcast. Most steps
 * either settle the views so that animations end, or wait on the static adapters that MainActivity
 * exposes.
 */
package com.zenvetia.bcr.worldcard.activities;

import static com.zenvetia.bcr.worldcard.TestCards.card;
import static com.zenvetia.bcr.worldcard.TestCards.entryIDs;
import static com.zenvetia.bcr.worldcard.TestCards.save;
import static com.zenvetia.bcr.worldcard.TestCards.sections;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.zenvetia.bcr.worldcard.StartApp;
import com.zenvetia.bcr.worldcard.TestCards;
import com.zenvetia.bcr.worldcard.interfaces.favorites.FavoritesAdapter;
import com.zenvetia.bcr.worldcard.interfaces.main.RightDrawerFragment;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.ppsalesforcesupport.SalesForceOAuthActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Start, sign-in and the main screen: tabs, favorites, drawers and updates from other screens.
 * (Native graphics: the pager and the drawers move while they are drawn, see StartApp.settle.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * The Robolectric application, used to send the update broadcast and to read the Salesforce
     * client.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void cards() {
        // The list is sorted by name before any card is saved. The expected orders follow first
        // names: Bob before Carol, Anna before Dave.
        TestCards.listByName();
        save(card("card000001", "Carol", "Adams", "Zeta Corp", 100, 200));
        save(card("card000002", "Bob", "Clark", "Alpha Ltd", 100, 200));
        save(card("card000003", "Anna", "Doe", "Beta Inc", 100, 201));
    }

    @Test
    public void signInShowsTheCardsOfEachTabSortedAndIndexed() {
        MainActivity main = StartApp.signIn();

        // The first tab lists Bob (card000002) before Carol (card000001), under section letters B
        // and C. The second tab holds only Anna.
        assertEquals(List.of("card000002", "card000001"), entryIDs(MainActivity.mUploadedGroupCardAdapter));
        assertEquals(List.of("B", "C"), sections(MainActivity.mUploadedGroupCardAdapter));
        assertEquals(List.of("card000003"), entryIDs(MainActivity.mUnuploadedGroupCardAdapter));
        // All visible text of the window: the first tab's companies show, while the second tab's
        // company does not.
        List<String> shown = StartApp.texts(main.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("Alpha Ltd", "Zeta Corp")));
        assertFalse(shown.contains("Beta Inc"));
    }

    @Test
    public void tabsSwitch() {
        MainActivity main = StartApp.signIn();

        // The tab tap pages the pager, so it must settle first. The pager item, the static tab
        // position and the selected tab icon must then all be 1.
        main.findViewById(R.id.imageView_UnuploadedTab).performClick();
        StartApp.settle(main);

        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager_CardHolder)).getCurrentItem());
        assertEquals(1, MainActivity.mSlidingTabPosition);
        assertTrue(main.findViewById(R.id.imageView_UnuploadedTab).isSelected());
        List<String> shown = StartApp.texts(main.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Beta Inc"));
        assertFalse(shown.contains("Alpha Ltd"));
    }

    @Test
    public void favoriteCardShowsInFavoritesWithItsQuickAction() {
        // a favourite, as the card viewer marks one
        save(card("card000004", "Dave", "Fox", "Delta AG", 100, 201, 2));
        // Marks the card as a favorite in the stored preferences before sign-in, so that the
        // favorites panel loads it.
        DBManager.mCard.insertFavoritePrefIfNotExist("card000004");
        MainActivity main = StartApp.signIn();

        main.findViewById(R.id.imageView_FavoritesButton).performClick();
        StartApp.idle();
        View favorites = main.findViewById(R.id.frameLayout_FavoritesFragment);
        assertEquals(View.VISIBLE, favorites.getVisibility());
        assertTrue(StartApp.texts(favorites).contains("Delta AG"));

        // long press on the quick action: the popup sheet sets e-mail (its third icon)
        RecyclerView list = favorites.findViewById(R.id.recyclerView_FavoritesList);
        // (the adapter gives the first row's action button an id of its own)
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tips_favoritesholder_action_button).performLongClick();
        // The long press opens a popup whose content is a grid of icons. Tapping index 2, the
        // third icon, stores action 3 on the favorite once the reload has ended.
        GridView sheet = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        sheet.performItemClick(sheet.getChildAt(2), 2, 2);
        StartApp.waitUntil(() -> !MainActivity.mIsReloading);
        assertEquals(3, ((FavoritesAdapter.EntryItem) MainActivity.mFavoritesAdapter.getItem(0)).mPrefAction);
    }

    @Test
    public void leftDrawerShowsTheAccountAndLogsOut() {
        MainActivity main = StartApp.signIn();

        // The left drawer must settle before its texts are read. It shows the signed-in user and
        // "demo".
        main.findViewById(R.id.imageView_LeftDrawerButton).performClick();
        StartApp.settle(main);
        View drawer = main.findViewById(R.id.frameLayout_LeftDrawer);
        assertTrue(StartApp.texts(drawer).containsAll(List.of(StartApp.USER, "demo")));

        drawer.findViewById(R.id.btn_logout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the logout dialog finishes the main screen, clears the Salesforce client, and
        // starts the sign-in screen with its "Log in" text.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.idle();

        assertTrue(main.isFinishing());
        assertNull(SalesForceOAuthActivity.getSalesforceClient(context));
        Activity signIn = StartApp.followStarted();
        assertTrue(signIn instanceof SalesForceOAuthActivity);
        assertTrue(StartApp.texts(signIn.getWindow().getDecorView()).contains("Log in"));
    }

    @Test
    public void rightDrawerOpensSettings() {
        MainActivity main = StartApp.signIn();

        main.findViewById(R.id.imageView_RightDrawerButton).performClick();
        StartApp.settle(main);
        RecyclerView items = RightDrawerFragment.mRecyclerViewItemList;
        assertTrue(StartApp.texts(items).containsAll(List.of("Feedback", "Settings")));
        // Row 2 of the right drawer is Settings. It is started for a result, so the intent is
        // taken from the for-result queue and launched by hand.
        items.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.frameLayout_Container).performClick();

        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
        Activity settings = StartApp.start(started);
        assertTrue(StartApp.texts(settings.getWindow().getDecorView()).contains("Sort by"));
    }

    @Test
    public void cardSavedByAnotherScreenAppearsWithoutRestart() {
        StartApp.signIn();

        save(card("card000004", "Dave", "Fox", "Delta AG", 100, 201));
        // The update broadcast names the changed card. The main screen reloads the second tab, and
        // Dave is listed after Anna.
        context.sendBroadcast(new Intent("com.zenvetia.update").putExtra("card_modified", new String[] {"card000004"}));
        StartApp.waitUntil(() -> entryIDs(MainActivity.mUnuploadedGroupCardAdapter).contains("card000004"));

        assertEquals(List.of("card000003", "card000004"), entryIDs(MainActivity.mUnuploadedGroupCardAdapter));
    }
}
