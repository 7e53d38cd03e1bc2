/*
 * Saves cards with TestCards under generated IDs and reads them back through
 * DBManager.mCard.querySimpleCardList as "letter:display name" strings, to check how
 * AppPreferenceManager's sort field, index mode and western name order change the list's order and
 * section letters. A second test checks, without saving cards, that each hiragana and stroke label
 * the list can produce has a cell in the matching UIDefs index bar table, that each table ends in
 * "#", and how StrokeComparator orders keys.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenvetia.bcr.worldcard.TestCards;
import com.zenvetia.bcr.worldcard.defs.UIDefs;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The card list's order, index letters and name order, as the card holder shows them. */
@RunWith(RobolectricTestRunner.class)
public class CardListOrderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Feeds the card IDs; JUnit makes a fresh instance for each test method, so each test starts
     * again from 0.
     */
    private int count;

    private void save(String first, String last) {
        // 10 + count keeps the suffix at two digits, so the first save gets "CARD000010" and the
        // second "CARD000011".
        TestCards.save(TestCards.card("CARD0000" + (10 + count++), first, last, null, 201));
    }

    /** "letter:display name" of each card of the list, in list order. */
    private List<String> list() {
        List<String> rows = new ArrayList<>();
        // 201 is the same value every saved card is given through TestCards.card.
        for (CardModel card : DBManager.mCard.querySimpleCardList(context, 201, true)) {
            rows.add(card.mLetter + ":" + card.mDisplayName);
        }
        return rows;
    }

    @Test
    public void sectionsFollowTheIndexModeAndNameOrder() {
        // Set before any card is saved; the expected orders below all follow the display names.
        AppPreferenceManager.setSortField(context, 0);
        save("bob", "Stone");
        save("Zoe", "Hart");
        save("123", "Corp");
        save("amy", "Lee");
        save("Alice", "Ward");

        AppPreferenceManager.setIndexMode(context, 5);     // English
        // Letters ignore case, so "amy" sorts beside "Alice" under A, and "123 Corp", which starts
        // with a digit, falls into the "#" section at the end.
        assertEquals(Arrays.asList("A:Alice Ward", "A:amy Lee", "B:bob Stone", "Z:Zoe Hart", "#:123 Corp"), list());

        // family name first: the family names give the letters
        AppPreferenceManager.getInstance().setWesternNameOrder(context, 1);
        // With family names first the display names turn around, so "123 Corp" becomes "Corp 123"
        // and moves from "#" to C.
        assertEquals(Arrays.asList("C:Corp 123", "H:Hart Zoe", "L:Lee amy", "S:Stone bob", "W:Ward Alice"), list());
        // Restored so the Swedish check below sees given names first again.
        AppPreferenceManager.getInstance().setWesternNameOrder(context, 0);

        // Swedish: the letters after Z have sections of their own
        save("\u00d6rjan", "Berg");
        save("\u00c5sa", "Lind");
        AppPreferenceManager.setIndexMode(context, 7);
        // Å and Ö get their own sections after Z and before "#".
        assertEquals(Arrays.asList("A:Alice Ward", "A:amy Lee", "B:bob Stone", "Z:Zoe Hart", "\u00c5:\u00c5sa Lind",
                "\u00d6:\u00d6rjan Berg", "#:123 Corp"), list());
    }

    @Test
    public void everySectionLetterIsOnItsBar() {
        // the bar finds a section by its text, so each label the list can give must be in the table
        List<String> japanese = Arrays.asList(UIDefs.INDEX_BAR_TABLE_JAPANESE);
        // U+3041 to U+3093 is the hiragana range; each letter's index label must be a cell, or the
        // bar could not find its section.
        for (char c = '\u3041'; c <= '\u3093'; c++) {
            assertTrue(c + " has no cell", japanese.contains(String.valueOf(CardModelManager.getHiraganaIndex(c))));
        }
        // Stroke labels are counts written as decimal text, so the table must hold "1" to "48";
        // count 35, the code of '#', is left out of the check.
        for (char c = 1; c <= 48; c++) {
            if (c != '#') {
                assertTrue(Arrays.asList(UIDefs.INDEX_BAR_TABLE_STROKE).contains(String.valueOf((int) c)));
            }
        }
        for (String[] table : new String[][] {UIDefs.INDEX_BAR_TABLE_ENGLISH, UIDefs.INDEX_BAR_TABLE_KOREAN,
                UIDefs.INDEX_BAR_TABLE_JAPANESE, UIDefs.INDEX_BAR_TABLE_ZHUYIN, UIDefs.INDEX_BAR_TABLE_STROKE,
                UIDefs.INDEX_BAR_TABLE_THAI, UIDefs.INDEX_BAR_TABLE_SWEDEN}) {
            // Every table's last cell is "#", matching the section that digits and other leftovers
            // fall into.
            assertEquals("#", table[table.length - 1]);
        }
        // a stroke key orders by its count, then Latin letters, then "#"
        List<CardModel> cards = new ArrayList<>();
        // A stroke key is a single char whose code is the count: (char) 3 stands for 3 strokes and
        // (char) 12 for 12.
        for (String letter : new String[] {"#", "B", String.valueOf((char) 12), String.valueOf((char) 3)}) {
            CardModel card = new CardModel();
            card.mLetter = letter;
            cards.add(card);
        }
        cards.sort(new StrokeComparator());
        List<String> letters = new ArrayList<>();
        for (CardModel card : cards) {
            letters.add(card.mLetter);
        }
        // 3 sorts before 12 by count, then the Latin letter B, then "#".
        assertEquals(Arrays.asList(String.valueOf((char) 3), String.valueOf((char) 12), "B", "#"), letters);
    }
}
