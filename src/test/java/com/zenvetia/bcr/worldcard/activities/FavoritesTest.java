package com.zenvetia.bcr.worldcard.activities;

import static com.zenvetia.bcr.worldcard.TestCards.card;
import static com.zenvetia.bcr.worldcard.TestCards.save;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenvetia.bcr.worldcard.StartApp;
import com.zenvetia.bcr.worldcard.TestCards;
import com.zenvetia.bcr.worldcard.interfaces.favorites.FavoritesAdapter;
import com.zenvetia.bcr.worldcard.salesforce.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Favorites: marked and unmarked in the cover-flow viewer, listed on the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavoritesTest {

    @Test
    public void cardsAreMarkedListedOpenedAndUnmarked() {
        TestCards.listByName();
        save(card("card000001", "Bob", "Clark", "Alpha Ltd", 100, 200));
        save(card("card000002", "Carol", "Adams", "Zeta Corp", 100, 200));
        MainActivity main = StartApp.signIn();
        StartApp.settle(main);

        // a tap on a card's picture in the list (rows: B, Bob, C, Carol), then on the star
        RecyclerView cards = main.findViewById(R.id.viewPager_CardHolder).findViewById(R.id.recyclerView_CardList);
        toggleFavorite(main, cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageView_Profile),
                List.of("card000001"));
        toggleFavorite(main, cards.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.imageView_Profile),
                List.of("card000001", "card000002"));

        main.findViewById(R.id.imageView_FavoritesButton).performClick();
        StartApp.settle(main);
        View favorites = main.findViewById(R.id.frameLayout_FavoritesFragment);
        assertTrue(StartApp.texts(favorites).containsAll(List.of("Alpha Ltd", "Zeta Corp", "Phone")));

        // a tap on the second favorite opens it; its star unmarks it
        RecyclerView list = favorites.findViewById(R.id.recyclerView_FavoritesList);
        toggleFavorite(main, list.findViewHolderForAdapterPosition(1).itemView, List.of("card000001"));
        StartApp.settle(main);
        assertTrue(StartApp.texts(list).contains("Alpha Ltd"));
        assertFalse(StartApp.texts(list).contains("Zeta Corp"));
        // the reloaded row of an unverified card keeps its red mark
        assertNotNull(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView_Unverified).getBackground());
    }

    /** Opens the cover-flow viewer by a tap, taps its star, goes back: the favorites are these. */
    private static void toggleFavorite(MainActivity main, View tapped, List<String> favorites) {
        tapped.performClick();
        Activity coverFlow = StartApp.followStarted();
        StartApp.settle(coverFlow);
        View star = coverFlow.findViewById(R.id.frameLayout_FavoritesButton);
        assertTrue(star.isShown());
        star.performClick();
        StartApp.waitUntil(() -> favoriteIDs().equals(favorites));
        coverFlow.findViewById(R.id.frameLayout_BackButton).performClick();
        StartApp.returnResult(main, coverFlow);
    }

    /** The cards the main screen's favorites list shows. */
    private static List<String> favoriteIDs() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < MainActivity.mFavoritesAdapter.getItemCount(); i++) {
            if (MainActivity.mFavoritesAdapter.getItem(i) instanceof FavoritesAdapter.EntryItem) {
                ids.add(((FavoritesAdapter.EntryItem) MainActivity.mFavoritesAdapter.getItem(i)).mCardID);
            }
        }
        return ids;
    }
}
