/*
 * Shows a scrollable list of idioms for one category, or of the bookmarked ones, read through
 * AppUtils.database and bound row by row by the inner adapter. Each row shows a title, a
 * definition and an example, plus a bookmark button and a remember-position button. Both buttons
 * carry the row's Idiom as their tag, so the shared click listeners know which idiom to change.
 * One remembered idiom id per category is saved to the database, read back when the view is built
 * and used to scroll the list. Submitting a search query swaps in a new adapter over the title
 * matches, and the go-to-top menu item toggles between the head of the list and the remembered
 * row.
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

public class IdiomListFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Full list as loaded for this fragment's arguments; filtering builds new lists from it and
	 * leaves it unchanged.
	 */
	private ArrayList<Idiom> idioms;
	/**
	 * Set in onAttach; later code also casts it to MainActivity, so the host must be that
	 * activity.
	 */
	private FragmentActivity hostActivity;
	private ListView listView;
	/**
	 * Id of the remembered idiom, or -1 when none; read from the database in onCreateView and
	 * changed by the remember button.
	 */
	private int rememberedId =-1;
	
	/**
	 * Replaced on every updateList call, so scrollToRemembered and the remember listener work on
	 * the list that is currently shown.
	 */
	private IdiomAdapter adapter;
	/**
	 * Last toast shown, kept so the next one can cancel it.
	 */
	private Toast toast;
	/**
	 * Flips on each go-to-top press and decides which way the next press moves; set to true
	 * whenever the view is built.
	 */
	private boolean atTop;
	
	private AdView adView;
	
	/**
	 * Kept from onCreateOptionsMenu so the go-to-top icon can be swapped later.
	 */
	private Menu menu;
	
	@Override
	public void onAttach(Context context) {
		hostActivity = (FragmentActivity) context;
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
	      setHasOptionsMenu(true);
	      getArguments();
	      
	}
	
	@Override
    public void onDestroyView() {
		super.onDestroyView();
    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_lessonlookup_idiom, menu);
		
		this.menu =  menu;
		
		// The SearchView is built on the action bar's themed context so it takes the bar's
		// styling; the cast means the host must be MainActivity.
		MenuItem searchItem = menu.findItem(R.id.menu_search);
	      
		// Get the SearchView and set the ActionExpandListener
		SearchView searchView=new SearchView(((MainActivity)hostActivity).getSupportActionBar().getThemedContext());
		searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
	                MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		searchItem.setActionView(searchView);
		
		// Filtering happens only on submit. Both methods return false, which leaves the default
		// handling to the SearchView, and typing alone does not change the list.
		SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {

		    @Override
		    public boolean onQueryTextSubmit(String query) {
		        // An empty or blank query goes through filterIdioms and brings back the full list.
		        updateList(true, query);
		        return false;
		    }

		    @Override
		    public boolean onQueryTextChange(String newText) {
		        return false;
		    }
		};
		
		searchView.setOnQueryTextListener(listener);
		searchView.setIconifiedByDefault(false);
		
		searchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		
		searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
            	return true;  
                // Return true to collapse action view
            }
 
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
            	return true;  // Return true to expand action view
            }
        });
		
		super.onCreateOptionsMenu(menu, inflater);
	}	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Presses alternate. With atTop true the list jumps to its head and the icon becomes the
		// remember icon; the next press returns to the remembered row and shows the up arrow. The
		// icon changed is the one on the item at index 1 of the menu.
		if (item.getItemId() == R.id.menu_gototop){
			
			if (atTop){
				atTop = false;
				menu.getItem(1).setIcon(R.drawable.rememberpos_white);
				listView.setSelectionAfterHeaderView();
			}else{
				atTop = true;
				menu.getItem(1).setIcon(R.drawable.arrowup);
				scrollToRemembered();
			}
			
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Builds a fresh adapter over either the filtered list or the full list and installs it in
	 * place of the old adapter.
	 */
	private void updateList(boolean filter, String filterText){
		
		if (filter){
			ArrayList<Idiom> filteredIdioms = filterIdioms(filterText);
			adapter = new IdiomAdapter(this.hostActivity,R.layout.row_idiom,filteredIdioms);
			
		}else{
			adapter = new IdiomAdapter(this.hostActivity,R.layout.row_idiom,idioms);
		}
		

		listView.setAdapter(adapter);
		
	}
	
	private void loadAd(View view){
		try{
			LinearLayout adLayout = view.findViewById(R.id.adViewContainer);
			
			// The banner is created in code and added to the layout's container; after that its
			// visibility follows the listener, hidden on a failed load and shown on success.
			adView = new AdView(this.hostActivity);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId("YOUR_AD_UNIT_ID");
			
			adView.setAdListener(new AdListener(){		
				@Override
				public void onAdFailedToLoad(int errorcode){	
					adView.setVisibility(View.GONE);	
				}
				
				@Override
				public void onAdLoaded(){		
					adView.setVisibility(View.VISIBLE);	
				}
				
			});
			
			adView.setVisibility(View.VISIBLE);	
			adLayout.addView(adView);
			
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			
		}catch(NoClassDefFoundError error){
			// NoClassDefFoundError is an Error, not an Exception, so it needs its own catch; in
			// both cases the banner is hidden if it was already created.
			if (adView != null){
				adView.setVisibility(View.GONE);
			}
		}
		catch(Exception e){
			if (adView != null){
				adView.setVisibility(View.GONE);
			}
		}		
		
	}
	
	/**
	 * Matches titles by case-insensitive substring: the query "Cake" keeps an idiom titled "Piece
	 * of cake" because both sides are lowercased. A blank query returns the full list object
	 * itself, not a copy.
	 */
	private ArrayList<Idiom> filterIdioms(String filter){
		
		if (filter.trim().isEmpty()){
			return this.idioms;
		}
		
		ArrayList<Idiom> filtered = new ArrayList<Idiom>(); 
		
		for(Idiom idiom:idioms){
			String idiomTitle = idiom.getTitle().toLowerCase();
			
			
			if(idiomTitle.contains(filter.toLowerCase())){
				filtered.add(idiom);
			}
			

		}
		
		return filtered;
	}
	
	/**
	 * Turns the remembered idiom id into its index in the shown list, filtered or not, and selects
	 * that row. Does nothing when the id is -1 or no shown idiom has that id.
	 */
	private void scrollToRemembered(){
		
		boolean found = false;
		int listPos =0;
		
		if (rememberedId < 0){
			return;
		}
		
		for (int i=0; i < adapter.getCount();i++){
			if (adapter.getItem(i).id == this.rememberedId){
				found = true;
				
				if (i > 0){
					listPos = i;
				}
				
				break;
			}
		}
		
		if (found){
			listView.setSelection(listPos);
			
		}	
		
	}
	
	private void loadRememberedPosition(){
		
		// The key is "IDIOM_" plus the category id, the same key the remember listener saves and
		// clears; Bundle.getInt gives 0 when the argument is missing.
		this.rememberedId = AppUtils.database.getLastLessonId("IDIOM_" + getArguments().getInt("category_id"));
		
	}
	
	private void loadIdioms(){
		
		ArrayList<Idiom> loadedLessons;
		
		// The bookmarks flag selects the fixed category 99999 in place of the category_id
		// argument.
		if (getArguments().getInt("bookmarks") == 1 ) //BOOKMARKS
			loadedLessons = AppUtils.database.getIdiomsByCategory(99999);
		else{
			int categoryID = getArguments().getInt("category_id");
			loadedLessons = AppUtils.database.getIdiomsByCategory(categoryID);	
		}

		
		this.idioms = loadedLessons;
		
	}
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_idiom_list, container, false);
		atTop = true;
		
		// The title is "Bookmarks" when the bookmarks flag is set, "All Idioms" for category
		// 99990, and otherwise the cat_name argument.
		if (this.getArguments().getInt("bookmarks") == 1)
			((MainActivity)this.hostActivity).setActionBarTitle("Bookmarks");
		else
			if (this.getArguments().getInt("category_id") == 99990)
				((MainActivity)this.hostActivity).setActionBarTitle("All Idioms");
			else
				((MainActivity)this.hostActivity).setActionBarTitle(this.getArguments().getString("cat_name"));
		
		
		// The database must be ready before loadIdioms and loadRememberedPosition read from it,
		// and listView must be found before updateList installs the first adapter.
		AppUtils.initDatabase(hostActivity);
		listView = view.findViewById(R.id.lstList);
		
		loadIdioms();
		// Starts unfiltered over the full list; scrollToRemembered below needs this adapter to
		// look up the row.
		updateList(false,"");
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {

			
			}
		});		
		
		// Must run before scrollToRemembered, which returns early while rememberedId is
		// still -1.
		loadRememberedPosition();		
		
		scrollToRemembered();
		
		loadAd(view);
		
		return view;
	}

	@Override
	public void onClick(View v) {

		
	}

	/**
	 * Binds each row to an Idiom and reuses inflated rows through RowHolder, so a row view's two
	 * buttons are looked up and given listeners only once.
	 */
	private class IdiomAdapter extends ArrayAdapter<Idiom> {

		/**
		 * The same list passed to the superclass; getView reads positions from it directly.
		 */
		private ArrayList<Idiom> idioms;

		public IdiomAdapter(Context context, int textViewResourceId,
				ArrayList<Idiom> idioms) {
			super(context, textViewResourceId, idioms);
			this.idioms = idioms;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			RowHolder holder = null;

			// A new row gets its holder and listeners here; a recycled row keeps them and only has
			// its content and tags rebound below.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) hostActivity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.row_idiom, null);
			
					holder = new RowHolder();
					holder.bookmarkButton = row.findViewById(R.id.btn_bookmark);
					holder.bookmarkButton
							.setOnClickListener(bookmarkClickListener);
					
					holder.rememberButton = row.findViewById(R.id.btn_remember);
					holder.rememberButton
					.setOnClickListener(rememberClickListener);
					
					row.setTag(holder);
					
				
				
			} else {
				holder = (RowHolder) row.getTag();
			}

			
			Idiom idiom = idioms.get(position);
			
			if (idiom != null) {

				// Both buttons get the current idiom as their tag, replacing the idiom from the
				// row's previous use; the listeners read it back on click.
				holder.bookmarkButton.setTag(idiom);
				holder.rememberButton.setTag(idiom);
				
				TextView titleTextView = row.findViewById(R.id.txtTitle);
				titleTextView.setText(idiom.getTitle());

				TextView defTextView = row.findViewById(R.id.txtDefinition);
				String htmlDefinition = idiom.getDefinition();

				defTextView.setText(Html.fromHtml(htmlDefinition));

				TextView exampleTextView = row.findViewById(R.id.txtExample);

				String htmlEx= idiom.getExample();
				
				exampleTextView.setText(Html.fromHtml(htmlEx));

				//btnBookmark
				holder.bookmarkButton.setBackgroundResource(R.drawable.infavorite);
				
				// The default icon is set first because a recycled row may still show the favorite
				// icon of a previous idiom; favorite equal to "1", ignoring case, switches it on.
				if (idiom.favorite.equalsIgnoreCase("1")) {
					holder.bookmarkButton.setBackgroundResource(R.drawable.favorite);
				}
				

				// Only the idiom matching rememberedId shows as remembered. Every other
				// bound row has its flag cleared, so at most one row is on.
				boolean rememberEnabled = idiom.id == rememberedId;
				
				//set button default background
				holder.rememberButton.setBackgroundResource(R.drawable.rememberpos);				
				// The tag was just set to this idiom, so this clears the idiom's own remembered
				// flag and then sets it again for the remembered id. The remember listener reads
				// that flag to choose between saving and clearing.
				Idiom btnTagIdiom = (Idiom) holder.rememberButton.getTag(); 
				btnTagIdiom.remembered=false;
				
				if (rememberEnabled) {
					
					holder.rememberButton.setBackgroundResource(R.drawable.rememberpos_enabled);
					btnTagIdiom.remembered=true;}
				
			}

			return row;
		}	
	}

	private View.OnClickListener bookmarkClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

		
			Idiom tagIdiom = (Idiom)v.getTag();
			
			// favorite is a "1"/"0" string. The model, the database and the icon are switched
			// together.
			if (tagIdiom.favorite.equalsIgnoreCase("1")){
				
				//disable bookmark
				tagIdiom.favorite ="0";
				AppUtils.database.setFavorite(tagIdiom.id, false);
				v.setBackgroundResource(R.drawable.infavorite);
				
			}
			else {
				
				//enable bookmark
				
				tagIdiom.favorite ="1";
				AppUtils.database.setFavorite(tagIdiom.id, true);
				v.setBackgroundResource(R.drawable.favorite);
			}
			
		}
	};
	
	private View.OnClickListener rememberClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

		
			Idiom tagIdiom = (Idiom)v.getTag();
			
			
			// When the idiom is not remembered, it becomes the single remembered position: saved
			// under the category key, stored in rememberedId and shown with the enabled icon.
			// Otherwise the saved position is cleared and rememberedId goes back to -1.
			if (tagIdiom.remembered==false){
				
				
				tagIdiom.remembered =true;
				AppUtils.database.saveLastVisit("IDIOM_" + getArguments().getInt("category_id"), tagIdiom.id);
				v.setBackgroundResource(R.drawable.rememberpos_enabled);				

				rememberedId=tagIdiom.id;
			
				// Cancelling the previous toast keeps rapid taps from stacking messages.
				if(toast != null)
					toast.cancel();
				
				toast = Toast.makeText(hostActivity, "Position Remembered", Toast.LENGTH_LONG);
				toast.show();		
			}
			else {
				
				tagIdiom.remembered=false;
				AppUtils.database.clearLastVisit("IDIOM_" + getArguments().getInt("category_id"), tagIdiom.id);
				v.setBackgroundResource(R.drawable.rememberpos);		

				rememberedId=-1;
				
				if(toast != null)
					toast.cancel();
				
				toast = Toast.makeText(hostActivity, "Position Removed", Toast.LENGTH_LONG);
				toast.show();		
				
			}
			
			// Rebinding the visible rows makes getView clear the enabled icon and the remembered
			// flag of every other idiom, so only the new rememberedId stays marked.
			adapter.notifyDataSetChanged(); //refresh the list
		}
	};
	
	
	/**
	 * Caches a row's two buttons and is stored as the row's tag.
	 */
	private static class RowHolder {

		public ImageButton bookmarkButton;
		public ImageButton rememberButton;

		
	}



}
