/*
 * Robolectric tests that drive the reading screens through a per-test AppDriver and check titles,
 * list rows, search filtering, bookmarks, remembered positions and quiz routing. JUnit builds a
 * new test-class instance for each test method, so each test starts from its own AppDriver.
 * Several tests read results through AppUtils.database as well as through the UI, so state written
 * by a click in one screen is checked again after other screens are opened and closed. Helper
 * methods turn views into resource ids, text or titles so the assertions can compare plain values.
 */
package com.norvotia.smartenglishidioms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvotia.smartenglishidioms.fragments.IdiomQuizFragment;
import com.norvotia.smartenglishidioms.fragments.PhrasalVerbQuizFragment;
import com.norvotia.smartenglishidioms.fragments.QuizFragment;
import com.norvotia.smartenglishidioms.model.Idiom;
import com.norvotia.smartenglishidioms.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReadingScreensTest {
    private final AppDriver app = new AppDriver();

    /**
     * Reports the drawable resource id that the view's background was created from, via the
     * Robolectric shadow, so icon state can be compared with R.drawable constants.
     */
    private static int drawable(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Presses go-to-top twice, to the top and back to the remembered row; the title selected. */
    private String topThenRemembered() {
        app.menu(R.id.menu_gototop);
        app.menu(R.id.menu_gototop);
        return ((Idiom) app.list().getSelectedItem()).getTitle();
    }

    @Test
    public void everyViewOfEachHomeTileOpensItsScreenAndBackReturnsHome() {
        // Each home tile has four tappable views: panel, inner panel, icon and title. Each view
        // must lead to the same screen, so each row here lines up by index with screens and
        // firstText.
        int[][] tiles = {
                {R.id.relLeftPanel1, R.id.relLeftPanelChild1, R.id.btnLeftIcon1, R.id.txtLeftTitle1},
                {R.id.relRightPanel1, R.id.relRightPanelChild1, R.id.btnRightIcon1, R.id.txtRightTitle1},
                {R.id.relLeftPanel2, R.id.relLeftPanelChild2, R.id.btnLeftIcon2, R.id.txtLeftTitle2},
                {R.id.relRightPanel2, R.id.relRightPanelChild2, R.id.btnRightIcon2, R.id.txtRightTitle2},
                {R.id.relLeftPanel4, R.id.relLeftPanelChild4, R.id.btnLeftIcon4, R.id.txtLeftTitle4},
                {R.id.relRightPanel4, R.id.relRightPanelChild4, R.id.btnRightIcon4, R.id.txtRightTitle4}};
        String[][] screens = {{"Idiom Categories", "Animals"}, {"All Idioms", "Let the cat out of the bag"},
                {"Quizzes", "Find Phrasal Verb from definition"}, {"Phrasal Verbs", "give up"},
                {"Proverbs", "Actions speak louder than words"}, {"Slang", "Chill out"}};
        // The Phrasal Verbs screen puts its first word in txtVerb rather than txtTitle, so its
        // column differs.
        int[] firstText = {R.id.txtTitle, R.id.txtTitle, R.id.txtTitle, R.id.txtVerb, R.id.txtTitle, R.id.txtTitle};
        // Six tiles with four views each give 24 round trips, and every one must come back to
        // Home.
        for (int tile = 0; tile < tiles.length; tile++) {
            for (int viewId : tiles[tile]) {
                app.tap(viewId);
                assertEquals(screens[tile][0], app.title());
                assertEquals(screens[tile][1], app.rows(firstText[tile]).get(0));
                app.back();
                assertEquals("Home", app.title());
            }
        }
        app.menu(R.id.action_bookmarks);
        assertEquals("Bookmarks", app.title());
        app.back();
        assertEquals("Home", app.title());
    }

    @Test
    public void idiomCategoriesAreSortedSearchedAndOpenTheirIdioms() {
        app.drawer(R.id.nav_categories);
        assertEquals(Arrays.asList("Animals", "Food", "Money", "Parts of the Body", "Weather"), app.rows(R.id.txtTitle));

        // An upper-case query still finds "Parts of the Body", so matching ignores case.
        app.search("BODY");
        assertEquals(Arrays.asList("Parts of the Body"), app.rows(R.id.txtTitle));
        // A query of only spaces leaves the previous filter in place instead of showing all five
        // categories.
        app.search("   ");
        assertEquals(Arrays.asList("Parts of the Body"), app.rows(R.id.txtTitle));
        // Leaving and reopening the screen drops the filter, bringing the count back to 5.
        app.drawer(R.id.nav_home);
        app.drawer(R.id.nav_categories);
        assertEquals(5, app.list().getAdapter().getCount());

        // Only Food, Money and Parts of the Body contain an "o". Row 2 of that filtered list is
        // Parts of the Body, so openRow uses positions in the filtered list.
        app.search("o");
        assertEquals(Arrays.asList("Food", "Money", "Parts of the Body"), app.rows(R.id.txtTitle));
        app.openRow(2);
        assertEquals("Parts of the Body", app.title());
        assertEquals(Arrays.asList("Break a leg", "Cost an arm and a leg", "Keep an eye on", "Pull someone's leg"),
                app.rows(R.id.txtTitle));
    }

    @Test
    public void idiomRowsRenderHtmlAndSearchTitles() {
        app.drawer(R.id.nav_all_idioms);
        // The full idiom list has 20 rows. Row 0's definition and example are compared as plain
        // text read from the TextViews.
        assertEquals(20, app.list().getAdapter().getCount());
        View row = app.row(0);
        assertEquals("To reveal a secret by mistake.", text(row, R.id.txtDefinition));
        assertEquals("She let the cat out of the bag about the surprise party.", text(row, R.id.txtExample));

        app.search("BREAK");
        assertEquals(Arrays.asList("Break a leg", "Break the bank", "Break the ice"), app.rows(R.id.txtTitle));
        app.search("   ");
        assertEquals(Arrays.asList("Break a leg", "Break the bank", "Break the ice"), app.rows(R.id.txtTitle));
    }

    @Test
    public void bookmarkIsSavedShownUnderBookmarksAndUndone() {
        app.drawer(R.id.nav_all_idioms);
        // Row 8 of the full list is the idiom later listed alone under Bookmarks, "A piece of
        // cake".
        ImageButton bookmark = app.row(8).findViewById(R.id.btn_bookmark);
        assertEquals(R.drawable.infavorite, drawable(bookmark));
        bookmark.performClick();
        assertEquals(R.drawable.favorite, drawable(bookmark));

        app.drawer(R.id.nav_bookmarks);
        assertEquals("Bookmarks", app.title());
        assertEquals(Arrays.asList("A piece of cake"), app.rows(R.id.txtTitle));
        app.drawer(R.id.nav_all_idioms);
        // The filled icon is still shown after another screen was opened, so it is read back from
        // stored state.
        assertEquals(R.drawable.favorite, drawable(app.row(8).findViewById(R.id.btn_bookmark)));

        app.drawer(R.id.nav_bookmarks);
        // Removing the bookmark from the Bookmarks screen itself empties that list once the screen
        // is reopened.
        app.row(0).findViewById(R.id.btn_bookmark).performClick();
        app.drawer(R.id.nav_home);
        app.drawer(R.id.nav_bookmarks);
        assertEquals(0, app.list().getAdapter().getCount());
    }

    @Test
    public void rememberedPositionIsRestoredJumpedToAndCleared() {
        app.drawer(R.id.nav_all_idioms);
        // Remembering row index 12 stores 13 under the "IDIOM_99990" key, as the next assertion
        // expects.
        app.row(12).findViewById(R.id.btn_remember).performClick();
        assertEquals("Position Remembered", AppDriver.toast());
        assertEquals(13, AppUtils.database.getLastLessonId("IDIOM_99990"));

        app.drawer(R.id.nav_home);
        app.drawer(R.id.nav_all_idioms);
        // Only row 12 may show the enabled remember icon. Each other row of the 20 shows the plain
        // one.
        for (int i = 0; i < 20; i++) {
            int expected = i == 12 ? R.drawable.rememberpos_enabled : R.drawable.rememberpos;
            assertEquals(expected, drawable(app.row(i).findViewById(R.id.btn_remember)));
        }
        // Reopening the list scrolls it so the remembered row is the first visible one.
        assertEquals(12, app.list().getFirstVisiblePosition());

        // Go-to-top works as a toggle: first to row 0 with the icon set to rememberpos_white, then
        // back to row 12 with the icon set to arrowup.
        app.menu(R.id.menu_gototop);
        assertEquals(0, app.list().getFirstVisiblePosition());
        assertEquals(R.drawable.rememberpos_white,
                shadowOf(app.toolbar().getMenu().findItem(R.id.menu_gototop).getIcon()).getCreatedFromResId());
        app.menu(R.id.menu_gototop);
        assertEquals(12, app.list().getFirstVisiblePosition());
        assertEquals(R.drawable.arrowup,
                shadowOf(app.toolbar().getMenu().findItem(R.id.menu_gototop).getIcon()).getCreatedFromResId());

        // After filtering by "a", the two presses select "Money talks". Clicking remember on row 9
        // of that filtered list clears the stored position, so the key reads -1.
        app.search("a");
        assertEquals("Money talks", topThenRemembered());
        app.row(9).findViewById(R.id.btn_remember).performClick();
        assertEquals("Position Removed", AppDriver.toast());
        assertEquals(-1, AppUtils.database.getLastLessonId("IDIOM_99990"));
    }

    @Test
    public void proverbsAndSlangKeepTheirOwnRowsBookmarksAndPositions() {
        int[] items = {R.id.nav_proverbs, R.id.nav_slang};
        // Proverb rows hide their example and slang rows show it, matched by index to items.
        int[] exampleVisibility = {View.GONE, View.VISIBLE};
        for (int i = 0; i < items.length; i++) {
            app.drawer(items[i]);
            assertEquals(5, app.list().getAdapter().getCount());
            View row = app.row(1);
            assertEquals(exampleVisibility[i], row.findViewById(R.id.txtExample).getVisibility());
            row.findViewById(R.id.btn_bookmark).performClick();
            row.findViewById(R.id.btn_remember).performClick();
            // The row is fetched again after the clicks so the icon is read from the redrawn list.
            assertEquals(R.drawable.rememberpos_enabled, drawable(app.row(1).findViewById(R.id.btn_remember)));
        }
        // Row 1 of Proverbs stores 22 and row 1 of Slang stores 27, each under its own key.
        assertEquals(22, AppUtils.database.getLastLessonId("PROVERB"));
        assertEquals(27, AppUtils.database.getLastLessonId("SLANG"));
        // Category 99999 is expected to list just the two rows bookmarked in the loop, proverb
        // first.
        assertEquals(Arrays.asList("Better late than never", "Hang out"), titles(AppUtils.database.getIdiomsByCategory(99999)));
        // The loop ended on Slang, so this search filters the slang list.
        app.search("hang");
        assertEquals(Arrays.asList("Hang out"), app.rows(R.id.txtTitle));

        app.drawer(R.id.nav_proverbs);
        // Remembering proverb row 4 replaces row 1, so after filtering by "o" the go-to-top pair
        // lands on "When in Rome, do as the Romans do".
        app.row(4).findViewById(R.id.btn_remember).performClick();
        app.search("o");
        assertEquals("When in Rome, do as the Romans do", topThenRemembered());
    }

    /**
     * Copies idiom titles in list order so they can be compared with Arrays.asList.
     */
    private static List<String> titles(List<Idiom> idioms) {
        String[] titles = new String[idioms.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = idioms.get(i).getTitle();
        }
        return Arrays.asList(titles);
    }

    @Test
    public void quizCategoriesLeadWithTheDefinitionQuizzesAndOpenEachKind() {
        // Quiz categories keep the two definition quizzes first, ahead of the numbered tests.
        app.drawer(R.id.nav_quizzes);
        assertEquals(Arrays.asList("Find Phrasal Verb from definition", "Find Idiom from definition", "Idioms Test 1",
                "Phrasal Verbs Test 1", "Proverbs Test 1"), app.rows(R.id.txtTitle));
        // "TEST" matches the three numbered tests. Row 2 of that filtered list is "Proverbs Test
        // 1", which opens a QuizFragment.
        app.search("TEST");
        assertEquals(3, app.list().getAdapter().getCount());
        app.openRow(2);
        assertTrue(app.fragment() instanceof QuizFragment);
        assertEquals("Proverbs Test 1", app.title());

        // After back, rows 0 and 1 are the definition quizzes again, so the filter no longer
        // applies. Each of them opens its own quiz fragment type.
        app.back();
        app.openRow(0);
        assertTrue(app.fragment() instanceof PhrasalVerbQuizFragment);
        app.back();
        app.openRow(1);
        assertTrue(app.fragment() instanceof IdiomQuizFragment);
    }
}
