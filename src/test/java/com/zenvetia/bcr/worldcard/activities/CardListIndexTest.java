/*
 * Drives the real main screen: cards are saved first, the app signs in through StartApp, and the
 * checks read both the uploaded tab adapter's section headers and the texts visible once
 * StartApp.settle has drawn the screen. The first test jumps the list with a touch on the index
 * bar; the second changes the index mode in settings and waits for the main list to reload.
 */
package com.zenvetia.bcr.worldcard.activities;

import static com.zenvetia.bcr.worldcard.TestCards.card;
import static com.zenvetia.bcr.worldcard.TestCards.save;
import static com.zenvetia.bcr.worldcard.TestCards.sections;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenvetia.bcr.worldcard.StartApp;
import com.zenvetia.bcr.worldcard.TestCards;
import com.zenvetia.bcr.worldcard.interfaces.main.MainFragmentPagerAdapter;
import com.zenvetia.bcr.worldcard.interfaces.setting.SettingFragmentTest;
import com.zenvetia.bcr.worldcard.salesforce.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The card list on an English device, with the index mode the app chooses itself. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "en-rUS-h240dp")
public class CardListIndexTest {

    @Test
    public void namesSitUnderTheirFirstLetterAndTheBarMovesTheList() {
        TestCards.listByName();
        save(card("card000001", "Alice", "Zimmer", null, 200));
        save(card("card000002", "Bruno", "Adler", null, 200));
        save(card("card000003", "Yara", "Mendes", null, 200));
        MainActivity main = StartApp.signIn();
        StartApp.settle(main);
        // Sections follow the first name: Alice gives A, Bruno B, Yara Y, though Zimmer would sort
        // last by surname.
        assertEquals(List.of("A", "B", "Y"), sections(MainActivity.mUploadedGroupCardAdapter));
        View tab = ((MainFragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.viewPager_CardHolder)).getAdapter()).mUploadedFragment.getView();
        View list = tab.findViewById(R.id.recyclerView_CardList);
        assertTrue(StartApp.texts(list).containsAll(List.of("A", "Alice Zimmer")));

        // a touch on "Y" of the index bar
        ViewGroup bar = tab.findViewById(R.id.linearLayout_IndexBar);
        // The bar's children are scanned for the one showing Y, since its position depends on
        // which letters the bar lists.
        int i = 0;
        while (!StartApp.texts(bar.getChildAt(i)).contains("Y")) {
            i++;
        }
        long now = SystemClock.uptimeMillis();
        // One ACTION_DOWN at x 1, a pixel below that child's top, lands inside the Y entry.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, bar.getChildAt(i).getTop() + 1, 0));
        StartApp.settle(main);
        assertTrue(StartApp.texts(list).containsAll(List.of("Y", "Yara Mendes")));
        // On this 240dp-high screen the jump pushes the first section out of view, which shows the
        // list moved.
        assertFalse(StartApp.texts(list).contains("Alice Zimmer"));
    }

    @Test
    public void chineseAndKanjiNamesFollowTheChosenIndexMode() {
        TestCards.listByName();
        save(card("card000001", "Ada", "Okafor", null, 200));
        save(card("card000002", "\u5c0f\u660e", "\u738b", null, 200));         // 王小明
        save(card("card000003", "\u592a\u90ce", "\u7530\u4e2d", null, 200));   // 田中 太郎
        StartApp.settle(StartApp.signIn());
        SettingActivity settings = SettingFragmentTest.openSettings();
        SettingFragmentTest.tap(settings, R.string.Menu_index_mode_title);
        SettingFragmentTest.choose(2);  // strokes
        // The list reloads in the background after the change, so sections are read only once
        // mIsReloading is false.
        StartApp.waitUntil(() -> !MainActivity.mIsReloading);
        // The two Chinese and Japanese names form the first two sections, ahead of A for Ada.
        assertEquals(List.of("4", "5", "A"), sections(MainActivity.mUploadedGroupCardAdapter));
        SettingFragmentTest.tap(settings, R.string.Menu_index_mode_title);
        SettingFragmentTest.choose(4);  // Japanese: 王 reads おう
        StartApp.waitUntil(() -> !MainActivity.mIsReloading);
        assertEquals(List.of("\u304a", "\u305f", "A"), sections(MainActivity.mUploadedGroupCardAdapter));
    }
}
