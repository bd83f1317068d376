/*
 * Wraps a Robolectric-built MainActivity so tests can act as a user would. Each action (drawer
 * item, tap, menu item, back, search) is followed by idle(), so posted work and layout run before
 * the next check. Views are looked up inside whichever fragment sits in R.id.frame at the time, so
 * lookups follow the screen as it changes.
 */
package com.norvotia.smartenglishidioms;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Drives MainActivity as a user would: drawer items, taps, menu items and search queries. */
final class AppDriver {
    final MainActivity activity;

    /**
     * setupActivity takes the activity through create, start and resume, then idle lets the work
     * it posted run.
     */
    AppDriver() {
        activity = Robolectric.setupActivity(MainActivity.class);
        idle();
    }

    /** Runs what is due, and a frame or two of layout. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    Toolbar toolbar() {
        return activity.findViewById(R.id.toolbar);
    }

    String title() {
        return String.valueOf(toolbar().getTitle());
    }

    void drawer(int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Flag 0 fires the item as if it had been chosen from the drawer.
        nav.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    Fragment fragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    View view(int id) {
        // Needs a fragment in the frame whose view has already been created.
        return fragment().getView().findViewById(id);
    }

    void tap(int id) {
        view(id).performClick();
        idle();
    }

    void menu(int itemId) {
        toolbar().getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    void back() {
        activity.onBackPressed();
        idle();
    }

    SearchView searchView() {
        return (SearchView) toolbar().getMenu().findItem(R.id.menu_search).getActionView();
    }

    void search(String query) {
        searchView().setQuery(query, true);
        idle();
    }

    ListView list() {
        return (ListView) view(R.id.lstList);
    }

    View row(int position) {
        // A null convertView makes the adapter inflate a new row on each call, so the returned
        // view is not the one on screen.
        return list().getAdapter().getView(position, null, list());
    }

    List<String> rows(int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            texts.add(((TextView) row(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    void openRow(int position) {
        // The position also serves as the row id.
        list().performItemClick(row(position), position, position);
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
