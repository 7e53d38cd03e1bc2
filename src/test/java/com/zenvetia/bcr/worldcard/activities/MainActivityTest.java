package com.zenvetia.bcr.worldcard.activities;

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
import com.zenvetia.bcr.worldcard.interfaces.cardholder.CardHolderAdapter;
import com.zenvetia.bcr.worldcard.interfaces.favorites.FavoritesAdapter;
import com.zenvetia.bcr.worldcard.interfaces.main.RightDrawerFragment;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.ppsalesforcesupport.SalesForceOAuthActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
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
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void cards() {
        MainActivity.mSlidingTabPosition = 0;
        // sorted by name, English index (the settings' choices)
        AppPreferenceManager.setSortField(context, 0);
        AppPreferenceManager.setIndexMode(context, 5);
        saveCard("card000001", "Carol", "Adams", "Zeta Corp", 200);
        saveCard("card000002", "Bob", "Clark", "Alpha Ltd", 200);
        saveCard("card000003", "Anna", "Doe", "Beta Inc", 201);
    }

    @After
    public void close() {
        DatabaseBase.closeDatabase();
    }

    private void saveCard(String id, String first, String last, String company, int uploadGroup) {
        CardModel card = new CardModel();
        card.mID = id;
        card.mGroups.add(group(100));
        card.mGroups.add(group(uploadGroup));
        CardFieldModel name = new CardFieldModel();
        name.mType = 1;
        name.mValueType = 4;
        name.mData[1] = first;
        name.mData[3] = last;
        card.mNormalizedFields.get(0).add(name);
        CardFieldModel org = new CardFieldModel();
        org.mType = 100;
        org.mValueType = 4;
        org.mData[1] = company;
        card.mNormalizedFields.get(3).add(org);
        assertTrue(DBManager.mCard.insertCompletedCard(context, card, false, true, false));
    }

    private static GroupModel group(int id) {
        GroupModel group = new GroupModel();
        group.mID = id;
        return group;
    }

    private static MainActivity startAndSignIn() {
        Activity signIn = StartApp.launch();
        assertTrue(signIn instanceof SalesForceOAuthActivity);
        return (MainActivity) StartApp.signIn(signIn, StartApp.USER);
    }

    private static List<String> entryIDs(CardHolderAdapter adapter) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof CardHolderAdapter.EntryItem) {
                ids.add(((CardHolderAdapter.EntryItem) adapter.getItem(i)).mCardID);
            }
        }
        return ids;
    }

    private static List<String> sections(CardHolderAdapter adapter) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof CardHolderAdapter.SectionItem) {
                texts.add(((CardHolderAdapter.SectionItem) adapter.getItem(i)).mText);
            }
        }
        return texts;
    }

    private static void reloaded() {
        StartApp.waitUntil(() -> !MainActivity.mIsReloading);
    }

    @Test
    public void signInShowsTheCardsOfEachTabSortedAndIndexed() {
        MainActivity main = startAndSignIn();

        assertEquals(List.of("card000002", "card000001"), entryIDs(MainActivity.mUploadedGroupCardAdapter));
        assertEquals(List.of("B", "C"), sections(MainActivity.mUploadedGroupCardAdapter));
        assertEquals(List.of("card000003"), entryIDs(MainActivity.mUnuploadedGroupCardAdapter));
        List<String> shown = StartApp.texts(main.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("Alpha Ltd", "Zeta Corp")));
        assertFalse(shown.contains("Beta Inc"));

        // the settings screen changes the sort field and tells the main screen
        AppPreferenceManager.setSortField(context, 1);
        context.sendBroadcast(new Intent("com.zenvetia.update").putExtra("setting_update", true));
        reloaded();
        assertEquals(List.of("A", "Z"), sections(MainActivity.mUploadedGroupCardAdapter));
    }

    @Test
    public void tabsSwitch() {
        MainActivity main = startAndSignIn();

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
        MainActivity main = startAndSignIn();

        // as the card viewer marks a favorite and tells the other screens
        CardModel card = DBManager.mCard.queryCompletedCard(context, "card000003");
        card.mGroups.add(group(2));
        DBManager.mCard.updateGroupsOfCard(card, card.mGroups);
        DBManager.mCard.insertFavoritePrefIfNotExist(card.mID);
        context.sendBroadcast(new Intent("com.zenvetia.update").putExtra("card_modified", new String[] {card.mID}));
        StartApp.waitUntil(() -> MainActivity.mFavoritesAdapter.getItemCount() == 2);

        main.findViewById(R.id.imageView_FavoritesButton).performClick();
        StartApp.idle();
        View favorites = main.findViewById(R.id.frameLayout_FavoritesFragment);
        assertEquals(View.VISIBLE, favorites.getVisibility());
        assertTrue(StartApp.texts(favorites).contains("Beta Inc"));

        // long press on the quick action: the popup sheet sets e-mail (its third icon)
        RecyclerView list = favorites.findViewById(R.id.recyclerView_FavoritesList);
        // (the adapter gives the first row's action button an id of its own)
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tips_favoritesholder_action_button).performLongClick();
        GridView sheet = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        sheet.performItemClick(sheet.getChildAt(2), 2, 2);
        reloaded();
        assertEquals(3, ((FavoritesAdapter.EntryItem) MainActivity.mFavoritesAdapter.getItem(0)).mPrefAction);
    }

    @Test
    public void leftDrawerShowsTheAccountAndLogsOut() {
        MainActivity main = startAndSignIn();

        main.findViewById(R.id.imageView_LeftDrawerButton).performClick();
        StartApp.settle(main);
        View drawer = main.findViewById(R.id.frameLayout_LeftDrawer);
        assertTrue(StartApp.texts(drawer).containsAll(List.of(StartApp.USER, "demo")));

        drawer.findViewById(R.id.btn_logout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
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
        MainActivity main = startAndSignIn();

        main.findViewById(R.id.imageView_RightDrawerButton).performClick();
        StartApp.settle(main);
        RecyclerView items = RightDrawerFragment.mRecyclerViewItemList;
        assertTrue(StartApp.texts(items).containsAll(List.of("Feedback", "Settings")));
        items.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.frameLayout_Container).performClick();

        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
        Activity settings = StartApp.start(started);
        assertTrue(StartApp.texts(settings.getWindow().getDecorView()).contains("Sort by"));
    }

    @Test
    public void cardSavedByAnotherScreenAppearsWithoutRestart() {
        startAndSignIn();

        saveCard("card000004", "Dave", "Fox", "Delta AG", 201);
        context.sendBroadcast(new Intent("com.zenvetia.update").putExtra("card_modified", new String[] {"card000004"}));
        StartApp.waitUntil(() -> entryIDs(MainActivity.mUnuploadedGroupCardAdapter).contains("card000004"));

        assertEquals(List.of("card000003", "card000004"), entryIDs(MainActivity.mUnuploadedGroupCardAdapter));
    }
}
