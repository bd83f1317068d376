/*
 * Shows a scrollable list of slang rows, or of bookmarked entries when the "bookmarks" argument is
 * 1, loaded from AppUtils.database, with each row's title, definition and example. Each row has a
 * bookmark toggle that writes the favorite flag to the database, and a remember toggle that stores
 * one position under the "SLANG" key. The field rememberedId is shared by the remember listener,
 * the adapter's row binding and the scroll logic, so all three agree on which row is marked. An
 * action-bar SearchView rebuilds the adapter with title matches on submit, a menu item alternates
 * between jumping to the top and to the remembered row, and a banner ad is added below the list.
 * The call order onAttach, then onCreate, then onCreateView matters, because the activity
 * reference and the options-menu flag must exist before views and menus are built.
 */
package com.norvotia.smartenglishidioms.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.norvotia.smartenglishidioms.MainActivity;
import com.norvotia.smartenglishidioms.R;
import com.norvotia.smartenglishidioms.model.Idiom;
import com.norvotia.smartenglishidioms.util.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class SlangListFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and used as the Context for the adapter, toasts and the ad; it is also cast
     * to MainActivity, so the host activity must be one.
     */
    private FragmentActivity activity;
	private ListView listView;
	/**
	 * The full unfiltered list, loaded once in onCreateView; filtering builds new lists from it
	 * and never changes it.
	 */
	private ArrayList<Idiom> idioms;
	/**
	 * Replaced on every updateList call, so scrollToRemembered and rememberListener always act on
	 * the list currently shown.
	 */
	private SlangAdapter adapter;
	/**
	 * Kept so the previous toast can be cancelled before a new one is shown, which stops rapid
	 * taps from queueing messages.
	 */
	private Toast toast;
	
	private Menu menu;
	/**
	 * State of the go-to-top menu item: true means the next press scrolls to the top, false means
	 * it scrolls to the remembered row.
	 */
	private boolean atTop;
	/**
	 * Id of the single remembered entry, or -1 for none; getView compares each row's id against
	 * it.
	 */
	private int rememberedId = -1;
	
	/**
	 * The clicked view's tag is the Idiom bound in getView; favorite is the string "1" or "0", and
	 * both the object and the database are updated so a later redraw matches without reloading.
	 */
	private View.OnClickListener bookmarkListener = new View.OnClickListener() {
		public void onClick(View v) {
			Idiom idiom = (Idiom) v.getTag();
			int resourceId = R.drawable.infavorite;				
			if (idiom.favorite.equalsIgnoreCase("1")) {
				idiom.favorite = "0";
				AppUtils.database.setFavorite(idiom.id, false);
				resourceId = R.drawable.infavorite;
			} else {
				idiom.favorite = "1";
				AppUtils.database.setFavorite(idiom.id, true);
				resourceId = R.drawable.favorite;
			}
			v.setBackgroundResource(resourceId);	
		}
	};
	
	/**
	 * Toggles the remembered mark on the tapped row and stores it in the database under "SLANG";
	 * only one id is held in rememberedId, so marking a new row replaces the old one.
	 */
	private View.OnClickListener rememberListener = new View.OnClickListener() {
		public void onClick(View v) {
			Idiom idiom = (Idiom) v.getTag();
			if (idiom.remembered == false) {
				idiom.remembered = true;
				AppUtils.database.saveLastVisit("SLANG", idiom.id);
				v.setBackgroundResource(R.drawable.rememberpos_enabled);
				rememberedId = idiom.id;
				if (toast != null) {
					toast.cancel();
				}
				toast = Toast.makeText(activity, "Position Remembered", Toast.LENGTH_LONG);
				toast.show();			
			} else {
				idiom.remembered = false;
				AppUtils.database.clearLastVisit("SLANG", idiom.id);
				v.setBackgroundResource(R.drawable.rememberpos);
				rememberedId = -1;
				if (toast != null) {
					toast.cancel();
				}
				toast = Toast.makeText(activity, "Position Removed", Toast.LENGTH_LONG);
				toast.show();
			}
			// Redraws the rows so getView recomputes every visible row's remembered flag and icon
			// from rememberedId; for example, remembering id 7 while id 3 was marked turns row 3's
			// icon back off.
			adapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Builds a fresh adapter each time rather than filtering in place; with filter false, or a
	 * blank search, the full list is shown.
	 */
	private void updateList(boolean filter, String search) {
		
		if (filter) {
			ArrayList<Idiom> filteredIdioms = filterIdioms(search);
			adapter = new SlangAdapter(activity, R.layout.row_idiom, filteredIdioms);
		}
		else {
			adapter = new SlangAdapter(activity, R.layout.row_idiom, idioms);
		}
		listView.setAdapter(adapter);
	}
	
	/**
	 * Builds a banner AdView, adds it to the layout's ad container and starts loading it; the
	 * listener then hides it on failure and shows it on success.
	 */
	private void setupAds(View v) {
		try {
			LinearLayout layout = v.findViewById(R.id.adViewContainer);
    		// Create an ad.
    		adView = new AdView(this.activity);
    		adView.setAdSize(AdSize.BANNER);
    		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

    		adView.setAdListener(new AdListener() {
    			@Override
    			public void onAdFailedToLoad(int errorCode) {
    				// This code hides the ad view in the event that we could not
    				// load an ad.
    				adView.setVisibility(View.GONE);
    			}

    			@Override
    			public void onAdLoaded() {
    				// Once an ad has successfully loaded, display the ad view.
    				adView.setVisibility(View.VISIBLE);
    			}

    		});
    		
            // Add the AdView to the view hierarchy.
    		adView.setVisibility(View.VISIBLE);
    		layout.addView(adView);
    		
    		// Create an ad request.
            AdRequest adRequest = new AdRequest.Builder().build();

            // Start loading the ad.
    		adView.loadAd(adRequest);
		}
		catch (NoClassDefFoundError e) {
			// Reached when the ad classes cannot be loaded at runtime; adView stays null if the
			// constructor itself failed, hence the check.
			if (adView != null) {
				adView.setVisibility(View.GONE);
			}
		}
		catch (Exception e) {
			// Any other failure while building or loading the ad also just hides it, so the list
			// still works without an ad.
			if (adView != null) {
				adView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Keeps entries whose title contains the search text, ignoring case; for example, "COOL"
	 * becomes "cool" and matches any title containing "cool". A blank or all-space search returns
	 * the full list itself rather than a copy.
	 */
	private ArrayList<Idiom> filterIdioms(String search) {
		if (search.trim().isEmpty()) { 
			return idioms;
		}
		
		ArrayList<Idiom> filteredIdioms = new ArrayList<Idiom>();
		for (Idiom idiom : idioms) {
			String idiomTitle = idiom.getTitle().toLowerCase();
			if (idiomTitle.contains(search.toLowerCase())) {
				filteredIdioms.add(idiom);
			}
		}
		return filteredIdioms;
	}
	
	/**
	 * Assigned in setupAds and read by the ad listener's callbacks to change its visibility.
	 */
	private AdView adView;
	
	/**
	 * The index comes from the shown adapter, filtered or not, so it matches a row position.
	 * Nothing happens when no position is remembered or the id is not shown.
	 */
	private void scrollToRemembered() {
		if (rememberedId >= 0) {
			for (int index = 0; index < adapter.getCount(); ++index) {
				Idiom idiom = adapter.getItem(index);
				if (idiom.id == rememberedId) {
					index = (index <= 0 ? 0 : index);
					listView.setSelection(index);
					break;
				}
			}
		}
	}
	
	/**
	 * Overwrites rememberedId with the id stored under "SLANG"; scrollToRemembered only acts when
	 * the value is 0 or more.
	 */
	private void loadRememberedPosition() {
		rememberedId = AppUtils.database.getLastLessonId("SLANG");
	}
	
	/**
	 * The fragment must be created with an arguments Bundle, since getArguments() is dereferenced
	 * directly; "bookmarks" equal to 1 loads getIdiomsByCategory(99999), any other value loads
	 * getSlang().
	 */
	private void loadIdioms()
	{		
		if (this.getArguments().getInt("bookmarks") == 1)
			idioms = AppUtils.database.getIdiomsByCategory(99999);
		else
			idioms = AppUtils.database.getSlang();
	}
	
	@Override
	public void onStop() {
	    super.onStop();		
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_idiom_list, container, false);

        atTop = true;
        // With "bookmarks" 1 the title is "Bookmarks"; otherwise it is "Slang" only when
        // "category_id" is 99999, and any other value leaves the title unchanged.
        int category_id = this.getArguments().getInt("bookmarks");
        if (category_id == 1) {
        	((MainActivity)activity).setActionBarTitle("Bookmarks");	        	
        }
        else {
        	category_id = this.getArguments().getInt("category_id");
        	if (category_id == 99999) {
	        	((MainActivity)activity).setActionBarTitle("Slang");
        	}
        }
                
        // Must run before loadIdioms and loadRememberedPosition, both of which use
        // AppUtils.database.
        AppUtils.initDatabase(activity);
               
		this.listView = v.findViewById(R.id.lstList);
		this.loadIdioms();
		// The first display is unfiltered; searching later replaces this adapter.
		this.updateList(false, "");
		
		this.listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterview, View view, int index, long arg3) {
			}
		});
		
		loadRememberedPosition();
		scrollToRemembered();
		// Ads are set up last, so a failure there cannot stop the list from being shown.
		setupAds(v);
		
        return v;
        
    }
	
	@Override
	public void onAttach(Context context) {
		// Stored before super.onAttach so the field is ready for every later callback.
		activity = (FragmentActivity)context;
		super.onAttach(context);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		// The menu is kept in a field because onOptionsItemSelected changes the icon of its item
		// at index 1.
		inflater.inflate(R.menu.menu_lessonlookup_idiom, menu);
		this.menu = menu;
		
		MenuItem searchItem = menu.findItem(R.id.menu_search);
		// The action bar's themed context makes the SearchView match the action bar's colours;
		// this needs MainActivity to have a support action bar.
		Context context = ((MainActivity)activity).getSupportActionBar().getThemedContext();
		SearchView searchView  = new SearchView(context);
		searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		searchItem.setActionView(searchView);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			public boolean onQueryTextSubmit(String query) {
				// Filtering happens only on submit; returning false lets SearchView carry out its
				// default submit handling.
				updateList(true, query);
				return false;
			}

			// Typing does not change the list; the shown rows change only when a query is
			// submitted.
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		
		// Keeps the search field expanded inside its action view instead of showing only an icon.
		searchView.setIconifiedByDefault(false);
		searchView.setOnSearchClickListener(new View.OnClickListener(){

			public void onClick(View arg0) {
								
			}
		});
		
		// Both callbacks return true so the search item is allowed to expand and collapse.
		searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
		    @Override
		    public boolean onMenuItemActionCollapse(MenuItem searchItem) {		    	
		        return true;
		    }

		    @Override
		    public boolean onMenuItemActionExpand(MenuItem searchItem) {
		        return true;
		    }
		});
		
		super.onCreateOptionsMenu(menu, inflater);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
    {    	    	
    	// Alternates between two actions: with atTop true it scrolls to the first row and switches
    	// the icon to the remember icon; the next press scrolls to the remembered row and restores
    	// the arrow icon. For example, press 1 goes to the top and press 2 goes to the remembered
    	// row.
    	if (item.getItemId() == R.id.menu_gototop) {
    		if (atTop == true) {
    			atTop = false;    			
    			this.menu.getItem(1).setIcon(R.drawable.rememberpos_white);
    			listView.setSelectionAfterHeaderView();
    		}
    		else {
    			atTop = true;    			
    			this.menu.getItem(1).setIcon(R.drawable.arrowup);
    			this.scrollToRemembered();
    		}
    	}
    	// Other items, and this one after its toggle, fall through to the default handling.
    	return super.onOptionsItemSelected(item);
    } 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without this, onCreateOptionsMenu is never called and the search and go-to-top items do
		// not appear.
		setHasOptionsMenu(true);
		getArguments();    		
	}
	
	/**
	 * Caches a row's two buttons so a recycled row does not look them up again; their tags are
	 * reset on every bind.
	 */
	private static class ViewHolder {
		public ImageButton rememberButton;
		public ImageButton bookmarkButton;
	}
	
	/**
	 * Keeps its own reference to the list it was built with, which is the same list passed to
	 * ArrayAdapter, and getView reads rows from it.
	 */
	private class SlangAdapter extends ArrayAdapter<Idiom> {
        private ArrayList<Idiom> idioms;

        public SlangAdapter(Context context, int textViewResourceId, ArrayList<Idiom> idioms) {
                super(context, textViewResourceId, idioms);
                this.idioms = idioms;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	        	
        	ViewHolder holder;
        	
                View v = convertView;
                // A new row gets the shared listeners only once; they read the Idiom from the
                // button tag, so rebinding a recycled row only needs new tags.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.row_idiom, null);
                    holder = new ViewHolder();
                    holder.bookmarkButton = v.findViewById(R.id.btn_bookmark);
                    holder.bookmarkButton.setOnClickListener(bookmarkListener);
                    holder.rememberButton = v.findViewById(R.id.btn_remember);
                    holder.rememberButton.setOnClickListener(rememberListener);                    
                    v.setTag(holder);
                } 
                else {
                	holder = (ViewHolder) v.getTag();
                }
                
                Idiom idiom = idioms.get(position);
                if (idiom != null) {
                	
                	// Tags are set on every bind, so taps on a recycled row act on the entry it
                	// shows now, not on the one it showed before.
                	holder.bookmarkButton.setTag(idiom);
                	holder.rememberButton.setTag(idiom);
                    
                    TextView title = v.findViewById(R.id.txtTitle);
                    TextView definition = v.findViewById(R.id.txtDefinition);
                    TextView example = v.findViewById(R.id.txtExample);
                    title.setText(idiom.getTitle());                    
                    // The definition and example are stored as HTML markup and are rendered
                    // through Html.fromHtml; unlike the proverb list, the example row stays
                    // visible.
                    definition.setText(Html.fromHtml(idiom.getDefinition()));
                    example.setText(Html.fromHtml(idiom.getExample()));
                    
                    int resourceId = R.drawable.infavorite;
                    // The icon is reset first because a recycled row may still show the previous
                    // row's favorite icon.
                    holder.bookmarkButton.setBackgroundResource(resourceId);
                    if (idiom.favorite.equalsIgnoreCase("1")) {
                    	resourceId = R.drawable.favorite;
                    	holder.bookmarkButton.setBackgroundResource(resourceId);
                    }
                                        
                    boolean isRemembered = false;
                    if (idiom.id == rememberedId) {
                    	isRemembered = true;
                    }
                    
                    // The remembered flag is rebuilt here from rememberedId rather than trusted;
                    // for example, with rememberedId 12 the row for id 12 gets the enabled icon
                    // and the flag true, and every other row gets false, which is what
                    // rememberListener reads on the next tap.
                    resourceId = R.drawable.rememberpos;
                    holder.rememberButton.setBackgroundResource(resourceId);
                    Idiom rememberedIdiom = (Idiom) holder.rememberButton.getTag();
                    rememberedIdiom.remembered = false;
                    if (isRemembered == true) {
                    	resourceId = R.drawable.rememberpos_enabled;
                    	holder.rememberButton.setBackgroundResource(resourceId);
                    	rememberedIdiom = (Idiom) holder.rememberButton.getTag();
                        rememberedIdiom.remembered = true;
                    }
                }
                return v;
        }
	}
	
	public void onClick(View v)	{
		
	}
}
