/*
 * Home screen with six tiles; each tile opens another screen through MainActivity.openFragment
 * with its own argument Bundle. onCreateView makes this fragment the click listener of four views
 * per tile, and onClick maps each group of four ids to one opener. Idiom categories and quizzes
 * both use CategoryListFragment, told apart by "list_type" 0 and 1. The idiom, proverb and slang
 * lists get "bookmarks" and "category_id" values, and the options menu adds a bookmarks entry.
 */
package com.norvotia.smartenglishidioms.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.norvotia.smartenglishidioms.MainActivity;
import com.norvotia.smartenglishidioms.R;
import com.norvotia.smartenglishidioms.util.AppUtils;

public class HomeFragment extends Fragment implements View.OnClickListener {

	/**
	 * Host set in onAttach; each opener casts it to MainActivity.
	 */
	private FragmentActivity activity;

	public HomeFragment() {
	}

	// region [Methods]

	/**
	 * Opens the idiom categories screen
	 */
	private void openCategories() {
		// Each opener, and the bookmarks entry, sets AppUtils.loaded before it navigates.
		AppUtils.loaded = true;
		Bundle data = new Bundle();
		// 0 makes CategoryListFragment load idiom categories and set the title "Idiom Categories".
		data.putInt("list_type", 0);
		((MainActivity) activity).openFragment(CategoryListFragment.class, "", data);
	}

	/**
	 * Opens the idiom list page
	 */
	private void openIdiomList() {
		AppUtils.loaded = true;
		Bundle data = new Bundle();
		// 0 asks for the full list rather than bookmarks; the bookmarks menu item sends 1.
		data.putInt("bookmarks", 0);
		// Only this opener passes 99990. The proverbs tile, the slang tile and the bookmarks
		// item pass 99999.
		data.putInt("category_id", 99990);
		((MainActivity) activity).openFragment(IdiomListFragment.class, "", data);
	}

	/**
	 * Opens the phrasal verbs screen
	 */
	private void openPhrasalVerbs() {
		// Passes a null Bundle, so the target gets no arguments.
		AppUtils.loaded = true;
		((MainActivity) activity).openFragment(PhrasalVerbsFragment.class, "", null);
	}

	/**
	 * Opens the proverbs list
	 */
	private void openProverbs() {
		AppUtils.loaded = true;
		Bundle data = new Bundle();
		data.putInt("bookmarks", 0);
		data.putInt("category_id", 99999);
		((MainActivity) activity).openFragment(ProverbListFragment.class, "", data);
	}

	/**
	 * Opens quizzes screen
	 */
	private void openQuizzes() {
		AppUtils.loaded = true;
		Bundle data = new Bundle();
		// 1 puts CategoryListFragment in quiz mode, which adds the two find-from-definition
		// entries at the top.
		data.putInt("list_type", 1);
		((MainActivity) activity).openFragment(CategoryListFragment.class, "", data);
	}

	/**
	 * Opens the slang list screen
	 */
	private void openSlang() {
		AppUtils.loaded = true;
		Bundle data = new Bundle();
		data.putInt("bookmarks", 0);
		data.putInt("category_id", 99999);
		((MainActivity) activity).openFragment(SlangListFragment.class, "", data);
	}

	// endregion

	// region [Events]

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home, container, false);
		((MainActivity) activity).setActionBarTitle("Home");

		// Adding event handlers
		v.findViewById(R.id.relLeftPanel1).setOnClickListener(this);
		// The panel, child layout, icon and title of each tile all get this same listener, so a
		// tap on any part of a tile reaches onClick.
		v.findViewById(R.id.relLeftPanelChild1).setOnClickListener(this);
		v.findViewById(R.id.btnLeftIcon1).setOnClickListener(this);
		v.findViewById(R.id.txtLeftTitle1).setOnClickListener(this);

		v.findViewById(R.id.relRightPanel1).setOnClickListener(this);
		v.findViewById(R.id.relRightPanelChild1).setOnClickListener(this);
		v.findViewById(R.id.btnRightIcon1).setOnClickListener(this);
		v.findViewById(R.id.txtRightTitle1).setOnClickListener(this);

		v.findViewById(R.id.relLeftPanel2).setOnClickListener(this);
		v.findViewById(R.id.relLeftPanelChild2).setOnClickListener(this);
		v.findViewById(R.id.btnLeftIcon2).setOnClickListener(this);
		v.findViewById(R.id.txtLeftTitle2).setOnClickListener(this);

		v.findViewById(R.id.relRightPanel2).setOnClickListener(this);
		v.findViewById(R.id.relRightPanelChild2).setOnClickListener(this);
		v.findViewById(R.id.btnRightIcon2).setOnClickListener(this);
		v.findViewById(R.id.txtRightTitle2).setOnClickListener(this);

		// Tile rows here are numbered 1, 2 and 4; onClick handles only these ids.
		v.findViewById(R.id.relLeftPanel4).setOnClickListener(this);
		v.findViewById(R.id.relLeftPanelChild4).setOnClickListener(this);
		v.findViewById(R.id.btnLeftIcon4).setOnClickListener(this);
		v.findViewById(R.id.txtLeftTitle4).setOnClickListener(this);

		v.findViewById(R.id.relRightPanel4).setOnClickListener(this);
		v.findViewById(R.id.relRightPanelChild4).setOnClickListener(this);
		v.findViewById(R.id.btnRightIcon4).setOnClickListener(this);
		v.findViewById(R.id.txtRightTitle4).setOnClickListener(this);

		return v;
	}

	@Override
	public void onAttach(Context context) {
		activity = (FragmentActivity) context;
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		getArguments();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Opens the idiom list with "bookmarks" set to 1 and the same 99999 id that the proverb
		// and slang openers send.
		if (item.getItemId() == R.id.action_bookmarks) {
			AppUtils.loaded = true;
			Bundle data = new Bundle();
			data.putInt("bookmarks", 1);
			data.putInt("category_id", 99999);
			((MainActivity) activity).openFragment(IdiomListFragment.class, "", data);
		}

		// The base result is returned even after the bookmarks item was handled; other items go to
		// the default handling.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// For example, a tap on btnRightIcon2 falls in the fourth group and calls
		// openPhrasalVerbs; an id not listed reaches default and does nothing.
		switch (v.getId()) {
			case R.id.relLeftPanel1:
			case R.id.relLeftPanelChild1:
			case R.id.btnLeftIcon1:
			case R.id.txtLeftTitle1:
				openCategories();
				break;
			case R.id.relRightPanel1:
			case R.id.relRightPanelChild1:
			case R.id.btnRightIcon1:
			case R.id.txtRightTitle1:
				openIdiomList();
				break;
			case R.id.relLeftPanel2:
			case R.id.relLeftPanelChild2:
			case R.id.btnLeftIcon2:
			case R.id.txtLeftTitle2:
				openQuizzes();
				break;
			case R.id.relRightPanel2:
			case R.id.relRightPanelChild2:
			case R.id.btnRightIcon2:
			case R.id.txtRightTitle2:
				openPhrasalVerbs();
				break;
			case R.id.relLeftPanel4:
			case R.id.relLeftPanelChild4:
			case R.id.btnLeftIcon4:
			case R.id.txtLeftTitle4:
				openProverbs();
				break;
			case R.id.relRightPanel4:
			case R.id.relRightPanelChild4:
			case R.id.btnRightIcon4:
			case R.id.txtRightTitle4:
				openSlang();
				break;
			default:
				break;
		}
	}

	// endregion
}
