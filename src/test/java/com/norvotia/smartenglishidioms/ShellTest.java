/*
 * Robolectric tests of the main activity shell: drawer navigation, store links, back-button
 * handling, the launch-counted rating dialog and the ad banners on list and quiz screens. ITEMS
 * and SCREENS are parallel arrays that also match the drawer menu order and the
 * nav_item_activity_titles array by index. The rating test starts new activities through launch
 * and steers them through the "apprater" SharedPreferences.
 */
package com.norvotia.smartenglishidioms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.norvotia.smartenglishidioms.fragments.CategoryListFragment;
import com.norvotia.smartenglishidioms.fragments.HomeFragment;
import com.norvotia.smartenglishidioms.fragments.IdiomListFragment;
import com.norvotia.smartenglishidioms.fragments.PhrasalVerbsFragment;
import com.norvotia.smartenglishidioms.fragments.ProverbListFragment;
import com.norvotia.smartenglishidioms.fragments.SlangListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * The position in ITEMS is also the drawer menu position and the index into the titles array.
     */
    private static final int[] ITEMS = {R.id.nav_home, R.id.nav_categories, R.id.nav_all_idioms, R.id.nav_quizzes,
            R.id.nav_phrasal_verbs, R.id.nav_proverbs, R.id.nav_slang, R.id.nav_bookmarks};
    /**
     * Categories and Quizzes share CategoryListFragment, and All Idioms and Bookmarks share
     * IdiomListFragment, so the drawer item selects what those fragments list.
     */
    private static final Class<?>[] SCREENS = {HomeFragment.class, CategoryListFragment.class, IdiomListFragment.class,
            CategoryListFragment.class, PhrasalVerbsFragment.class, ProverbListFragment.class, SlangListFragment.class,
            IdiomListFragment.class};
    private final AppDriver app = new AppDriver();

    private NavigationView navigation() {
        return app.activity.findViewById(R.id.nav_view);
    }

    @Test
    public void drawerShowsEachSectionTitledAndChecked() {
        String[] titles = app.activity.getResources().getStringArray(R.array.nav_item_activity_titles);
        // Runs from the last item back to Home, checking the title, the checked menu item and the
        // fragment class at each step.
        for (int i = ITEMS.length - 1; i >= 0; i--) {
            app.drawer(ITEMS[i]);
            assertEquals(titles[i], app.title());
            assertTrue(navigation().getMenu().getItem(i).isChecked());
            assertEquals(SCREENS[i], app.fragment().getClass());
        }

        app.drawer(R.id.nav_categories);
        Fragment shown = app.fragment();
        // Picking the section that is already shown keeps the same fragment instance.
        app.drawer(R.id.nav_categories);
        assertSame(shown, app.fragment());

        // After opening a category, choosing Categories from the drawer builds a new list fragment
        // and leaves the back stack empty.
        app.openRow(0);
        assertEquals("Animals", app.title());
        app.drawer(R.id.nav_categories);
        assertEquals("Idiom Categories", app.title());
        assertNotSame(shown, app.fragment());
        assertEquals(CategoryListFragment.class, app.fragment().getClass());
        assertEquals(0, app.activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void storeEntriesOpenTheirMarketLinksAndKeepTheScreen() {
        app.drawer(R.id.nav_slang);
        Fragment shown = app.fragment();
        // The store entries only start ACTION_VIEW market intents. The shown fragment, title and
        // checked item stay on Slang.
        app.drawer(R.id.nav_more_apps);
        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://search?q=pub:ExampleDeveloper", intent.getDataString());
        app.drawer(R.id.nav_rate_us);
        assertEquals("market://details?id=com.norvotia.smartenglishidioms",
                shadowOf(app.activity).getNextStartedActivity().getDataString());
        assertSame(shown, app.fragment());
        assertEquals("Slang", app.title());
        assertTrue(navigation().getMenu().findItem(R.id.nav_slang).isChecked());
    }

    @Test
    public void backClosesTheDrawerThenReturnsHomeThenAsksBeforeLeaving() {
        app.drawer(R.id.nav_quizzes);
        DrawerLayout drawer = app.activity.findViewById(R.id.drawer_layout);
        // The drawer opens without animation, but the back press closes it with an animation. The
        // loop advances the main looper 16 ms per frame, for at most 60 frames, and calls
        // computeScroll until the drawer is shut.
        drawer.openDrawer(Gravity.START, false);
        app.back();
        for (int frame = 0; frame < 60 && drawer.isDrawerOpen(Gravity.START); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals("Quizzes", app.title());

        // Back from a section other than Home goes to Home instead of leaving.
        app.back();
        assertEquals("Home", app.title());
        assertEquals(HomeFragment.class, app.fragment().getClass());

        // The first back on Home only shows a toast. After waiting 2100 ms, the next press again
        // only warns. A press straight after that finishes the activity.
        app.back();
        assertEquals("Press BACK again to exit", AppDriver.toast());
        assertFalse(app.activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        app.back();
        assertFalse(app.activity.isFinishing());
        app.back();
        assertTrue(app.activity.isFinishing());
    }

    private static SharedPreferences rater(Context context) {
        // Mode 0 is Context.MODE_PRIVATE. These are the preferences the rating dialog counts
        // launches in.
        return context.getSharedPreferences("apprater", 0);
    }

    /**
     * Starts a fresh MainActivity as one app launch and returns Robolectric's latest dialog. That
     * is null if no dialog has been shown yet, or the same earlier object if this launch showed
     * none.
     */
    private static Dialog launch() {
        Robolectric.setupActivity(MainActivity.class);
        AppDriver.idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void press(Dialog dialog, String text) {
        // The buttons are looked for among the children of the first view in the dialog's content,
        // matched by their exact text.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (buttons.getChildAt(i) instanceof Button && ((Button) buttons.getChildAt(i)).getText().equals(text)) {
                buttons.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void rateDialogComesFromTheTenthLaunchUntilRatedOrDeclined() {
        Context context = app.activity;
        // With the count preset to 8, the next launch makes it 9 and shows no dialog. The launch
        // after it, the tenth, shows the dialog.
        rater(context).edit().putLong("launch_count", 8).commit();
        assertNull(launch());
        assertEquals(9, rater(context).getLong("launch_count", 0));

        Dialog dialog = launch();
        assertTrue(dialog.isShowing());
        // "Remind me later" closes the dialog but keeps it coming back on the next launch.
        press(dialog, "Remind me later");
        assertFalse(dialog.isShowing());
        dialog = launch();
        assertTrue(dialog.isShowing());
        // "Rate" opens the market page from the application and sets dontshowagain, so the next
        // launch shows no new dialog.
        press(dialog, "Rate");
        assertEquals("market://details?id=com.norvotia.smartenglishidioms",
                shadowOf(app.activity.getApplication()).getNextStartedActivity().getDataString());
        assertSame(dialog, launch());
        assertTrue(rater(context).getBoolean("dontshowagain", false));

        // Starting again from a count of 20, the dialog appears on launch 21. After "No, thanks",
        // the next launch shows no new dialog and the count stays at 21.
        rater(context).edit().clear().putLong("launch_count", 20).commit();
        dialog = launch();
        press(dialog, "No, thanks");
        assertSame(dialog, launch());
        assertEquals(21, rater(context).getLong("launch_count", 0));
    }

    @Test
    public void everyListAndQuizScreenShowsABannerThatHidesWhenNoAdLoads() {
        // Each pair is a drawer item and a row to open. -1 means the list itself, and 0 to 2 open
        // the first three quiz categories.
        int[][] screens = {{R.id.nav_categories, -1}, {R.id.nav_all_idioms, -1}, {R.id.nav_proverbs, -1},
                {R.id.nav_slang, -1}, {R.id.nav_bookmarks, -1}, {R.id.nav_phrasal_verbs, -1},
                {R.id.nav_quizzes, -1}, {R.id.nav_quizzes, 0}, {R.id.nav_quizzes, 1}, {R.id.nav_quizzes, 2}};
        for (int[] screen : screens) {
            app.drawer(screen[0]);
            if (screen[1] >= 0) {
                app.openRow(screen[1]);
            }
            LinearLayout container = (LinearLayout) app.view(R.id.adViewContainer);
            assertEquals(1, container.getChildCount());
            AdView banner = (AdView) container.getChildAt(0);
            assertEquals(AdSize.BANNER, banner.getAdSize());
            // A failed load with an error code hides the banner, and a later successful load shows
            // it again.
            banner.getAdListener().onAdFailedToLoad(3);
            assertEquals(View.GONE, banner.getVisibility());
            banner.getAdListener().onAdLoaded();
            assertEquals(View.VISIBLE, banner.getVisibility());
        }
    }
}
