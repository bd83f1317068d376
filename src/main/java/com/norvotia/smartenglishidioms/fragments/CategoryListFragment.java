/*
 * Shows a list of category names in one of two modes chosen by the "list_type" argument. In mode 0
 * it lists idiom categories from AppUtils.database. In mode 1 it lists quiz categories, with two
 * fixed quiz entries at the top. onAttach stores the host activity, and onCreateView then uses it
 * to set the title, set up the database, fill the list and attach a banner ad. A search submitted
 * from the action bar rebuilds the list from a case-insensitive substring match. A tapped row
 * becomes a Bundle passed to MainActivity.openFragment, which opens the screen that fits the mode
 * and the row's index.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.norvotia.smartenglishidioms.MainActivity;
import com.norvotia.smartenglishidioms.R;
import com.norvotia.smartenglishidioms.model.IndexedText;
import com.norvotia.smartenglishidioms.util.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class CategoryListFragment extends Fragment implements View.OnClickListener {

	// region [Properties]

	private FragmentActivity activity;
	private ListView listView;
	/**
	 * Full list from loadCategories; every search filters this list and not an earlier result, so
	 * each new query starts again from all categories.
	 */
	private ArrayList<IndexedText> categories;

	private AdView adView;

	/**
	 * Read from the "list_type" argument in onCreateView; the title switch, loadCategories and
	 * openSelectedCategory each branch on 0 or 1.
	 */
	private int listType = 0;
	private CategoryAdapter adapter;
	/**
	 * Row last tapped; the item click listener sets it just before openSelectedCategory reads it.
	 */
	private IndexedText selectedCategory;

	// endregion

	// region [Constructor]

	public CategoryListFragment() {
	}

	// endregion

	// region [Methods]

	/**
	 * Filter the categories list based on the conditions
	 *
	 * @param filter Should filter rendered items?
	 * @param query  Search keywords
	 */
	private void filterList(boolean filter, String query) {
		// Each call builds a new adapter instead of changing the old one, so the ListView shows
		// exactly the list chosen here.
		if (filter) {
			ArrayList<IndexedText> results = searchCategories(query);
			adapter = new CategoryAdapter(activity, R.layout.row_idiom_category, results);
		} else
			adapter = new CategoryAdapter(activity, R.layout.row_idiom_category, categories);

		listView.setAdapter(adapter);
	}

	/**
	 * Load ads from Google
	 *
	 * @param v View object
	 */
	private void loadAd(View v) {
		try {
			LinearLayout layout = v.findViewById(R.id.adViewContainer);
			adView = new AdView(activity);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int i) {
					adView.setVisibility(View.GONE);
				}

				@Override
				public void onAdLoaded() {
					adView.setVisibility(View.VISIBLE);
				}
			});

			// Shown at once; the listener then hides it if the load fails or shows it when an ad
			// arrives.
			adView.setVisibility(View.VISIBLE);
			layout.addView(adView);

			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} catch (java.lang.NoClassDefFoundError ex) {
			if (adView == null)
				return;

			adView.setVisibility(View.GONE);
		} catch (Exception ex) {
			if (adView == null)
				return;

			adView.setVisibility(View.GONE);
		}
	}

	/***
	 * Search the list of all categories
	 *
	 * @param query Search keywords
	 */
	private ArrayList<IndexedText> searchCategories(String query) {
		// A query that is blank after trimming returns the full list object itself, not a copy.
		if (query.trim().isEmpty())
			return categories;

		ArrayList<IndexedText> results = new ArrayList<>();

		for (IndexedText category : categories) {
			// Both sides are lowercased, so the query "Food" matches a category "food and drink";
			// a match at any position in the text counts.
			if (!category.text.toLowerCase().contains(query.toLowerCase()))
				continue;

			results.add(category);
		}

		return results;
	}

	/**
	 * Custom adapter class to render categories in our own style
	 */
	private class CategoryAdapter extends ArrayAdapter<IndexedText> {

		/**
		 * The same list given to the ArrayAdapter base, kept so getView can read rows by position.
		 */
		private ArrayList<IndexedText> items;

		public CategoryAdapter(Context context, int textViewResourceId, ArrayList<IndexedText> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// The recycled view argument is ignored; each call inflates a new row with no parent.
			LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = vi.inflate(R.layout.row_idiom_category, null);

			IndexedText category = items.get(position);
			// A null item keeps the title text the layout gives it.
			if (category != null) {
				TextView txtTitle = view.findViewById(R.id.txtTitle);
				txtTitle.setText(category.text);
			}

			return view;
		}

	}

	/**
	 * Loads the categories to be displayed
	 */
	private void loadCategories() {
		if (listType == 0)
			categories = AppUtils.database.getCategories();
		else if (listType == 1) {
			categories = AppUtils.database.getQuizCategories();

			// Both inserts go to index 0, so id 201 ends up first and id 200 second, ahead of the
			// quiz categories; openSelectedCategory checks for these two indexes.
			categories.add(0, new IndexedText(200, "Find Idiom from definition"));
			categories.add(0, new IndexedText(201, "Find Phrasal Verb from definition"));
		}
	}

	/**
	 * Opens the screen for the selected category
	 */
	private void openSelectedCategory() {
		AppUtils.loaded = true;
		Bundle data;

		switch (listType) {
			case 0:
				data = new Bundle();
				data.putInt("category_id", selectedCategory.index);
				// The idiom list gets the name under "cat_name", while the quiz branch below uses
				// "category_name"; a receiver must read the key its branch sends.
				data.putString("cat_name", selectedCategory.text);
				((MainActivity) activity).openFragment(IdiomListFragment.class, "", data);
				break;
			case 1:
				// The two fixed rows from loadCategories open their quiz screens with no
				// arguments; any other index is passed on as a quiz category id.
				if (selectedCategory.index == 200)
					((MainActivity) activity).openFragment(IdiomQuizFragment.class, "", null);
				else if (selectedCategory.index == 201)
					((MainActivity) activity).openFragment(PhrasalVerbQuizFragment.class, "", null);
				else {
					data = new Bundle();
					data.putInt("category_id", selectedCategory.index);
					data.putString("category_name", selectedCategory.text);
					((MainActivity) activity).openFragment(QuizFragment.class, "", data);
				}
				break;
		}
	}

	// endregion

	// region [Events]

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_idiom_categories, container, false);

		Bundle data = getArguments();
		// getArguments must not be null here; a Bundle without "list_type" gives 0, the
		// idiom-category mode.
		listType = data.getInt("list_type");

		// Only modes 0 and 1 set a title.
		switch (listType) {
			case 0:
				((MainActivity) activity).setActionBarTitle("Idiom Categories");
				break;
			case 1:
				((MainActivity) activity).setActionBarTitle("Quizzes");
				break;
		}

		// Must run before loadCategories, which reads AppUtils.database.
		AppUtils.initDatabase(activity);

		listView = v.findViewById(R.id.lstList);
		loadCategories();
		filterList(false, "");

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> list, View v, int position, long id) {
				// Read through the list view's current adapter, so after a search the position
				// points into the filtered results, not the full list.
				selectedCategory = (IndexedText) listView.getItemAtPosition(position);
				openSelectedCategory();
			}
		});

		loadAd(v);

		return v;
	}

	@Override
	public void onAttach(Context context) {
		// Stored before onCreate and onCreateView run; each later cast to MainActivity assumes the
		// host is that class.
		activity = (FragmentActivity) context;
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call onCreateOptionsMenu is not called and the search item does not appear.
		setHasOptionsMenu(true);
		getArguments();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_lessonlookup, menu);

		MenuItem menuItem = menu.findItem(R.id.menu_search);

		// Built with the action bar's themed context so it matches the bar, then installed as the
		// search item's collapsible action view.
		SearchView searchView = new SearchView(((MainActivity) activity).getSupportActionBar().getThemedContext());
		menuItem.setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM
						| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		menuItem.setActionView(searchView);

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			public boolean onQueryTextSubmit(String query) {
				// The list is filtered only on submit; returning false leaves the SearchView's own
				// submit handling in place.
				filterList(true, query);
				return false;
			}

			public boolean onQueryTextChange(String newText) {
				// Typing alone does not change the list.
				return false;
			}
		});
		searchView.setIconifiedByDefault(false);

		searchView.setOnSearchClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			}
		});

		menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			// Returning true from both lets the search item expand and collapse as normal.
			public boolean onMenuItemActionCollapse(MenuItem item) {
				return true;
			}

			public boolean onMenuItemActionExpand(MenuItem item) {
				return true;
			}
		});

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
	}

	// endregion
}
