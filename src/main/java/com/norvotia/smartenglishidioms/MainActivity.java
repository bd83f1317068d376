/*
 * Hosts a single content frame inside a navigation drawer and swaps screens into it. The drawer
 * listener maps each menu entry to a screen index and tag held in the static fields selectedItem
 * and currentTag. replaceFragment then clears the back stack and posts a transaction, through the
 * handler, that builds the matching fragment with createFragment. openFragment lets other code
 * push a further screen onto the back stack and sets AppUtils.loaded, so the next drawer choice
 * rebuilds the frame even when its tag is already present. onCreate also copies the bundled
 * database on first run, initialises it and counts the launch for the rating prompt.
 */
package com.norvotia.smartenglishidioms;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norvotia.smartenglishidioms.fragments.CategoryListFragment;
import com.norvotia.smartenglishidioms.fragments.HomeFragment;
import com.norvotia.smartenglishidioms.fragments.IdiomListFragment;
import com.norvotia.smartenglishidioms.fragments.PhrasalVerbsFragment;
import com.norvotia.smartenglishidioms.fragments.ProverbListFragment;
import com.norvotia.smartenglishidioms.fragments.SlangListFragment;
import com.norvotia.smartenglishidioms.util.AppUtils;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MainActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Used directly as a position in the navigation menu and in the titles array, so menu order,
     * title order and the createFragment cases must agree. Being static, it keeps its value when
     * the activity is recreated.
     */
    public static int selectedItem = 0;
    /**
     * Tag of the fragment in the frame; replaceFragment looks it up to tell whether the chosen
     * screen is already shown.
     */
    public static String currentTag = "home";
    private Handler handler;
    private String[] activityTitles;
    private NavigationView navigationView;
    private DrawerLayout drawer;
    private View navHeader;
    private ImageView imgHeaderBg;
    private Toolbar toolbar;
    /**
     * Enables the return-to-home step in onBackPressed.
     */
    private boolean loadHomeOnBackPress = true;
    /**
     * Set by the first BACK press on the home screen and cleared two seconds later.
     */
    boolean backPressedOnce = false;

    /**
     * Streams an asset into the file at outputPath, creating or truncating it; IOExceptions from
     * open, read or write pass to the caller.
     */
    private void copyAsset(Context context, String assetPath, String outputPath) throws IOException {
        InputStream inputStream = context.getAssets().open(assetPath);
        OutputStream fileOutputStream = new FileOutputStream(outputPath);
        copyStream(inputStream, fileOutputStream);
        fileOutputStream.flush();
        fileOutputStream.close();
        inputStream.close();
    }

    private void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        // Copies in 5120-byte chunks and stops when read returns -1 at end of stream, so a
        // 12000-byte asset is written as 5120, 5120 and 1760 bytes.
        byte[] buffer = new byte[5120];
        while (true) {
            int read = inputStream.read(buffer);
            if (read <= 0) {
                return;
            }
            outputStream.write(buffer, 0, read);
        }
    }

    /**
     * Maps selectedItem to a new fragment and its arguments; indexes 0 and 4 get no arguments, and
     * any index outside 0 to 7 falls back to the home screen.
     */
    private Fragment createFragment() {
        Bundle bundle;
        Fragment fragment;
        switch (selectedItem) {
            case 0:
                return new HomeFragment();
            case 1:
                // Indexes 1 (categories) and 3 (quizzes) share CategoryListFragment and differ
                // only in list_type, 0 or 1.
                bundle = new Bundle();
                bundle.putInt("list_type", 0);
                fragment = new CategoryListFragment();
                break;
            case 2:
                bundle = new Bundle();
                // All-idioms list with bookmarks 0; index 7 builds the same fragment type with
                // bookmarks 1 for the bookmarks screen.
                bundle.putInt("bookmarks", 0);
                bundle.putInt("category_id", 99990);
                fragment = new IdiomListFragment();
                break;
            case 3:
                bundle = new Bundle();
                bundle.putInt("list_type", 1);
                fragment = new CategoryListFragment();
                break;
            case 4:
                return new PhrasalVerbsFragment();
            case 5:
                bundle = new Bundle();
                bundle.putInt("bookmarks", 0);
                bundle.putInt("category_id", 99999);
                fragment = new ProverbListFragment();
                break;
            case 6:
                bundle = new Bundle();
                bundle.putInt("bookmarks", 0);
                bundle.putInt("category_id", 99999);
                fragment = new SlangListFragment();
                break;
            case 7:
                bundle = new Bundle();
                bundle.putInt("bookmarks", 1);
                bundle.putInt("category_id", 99999);
                fragment = new IdiomListFragment();
                break;
            default:
                return new HomeFragment();
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    // Creates the external data folder and copies the bundled database on first run
    private void copyDatabaseIfNeeded() {
        Context applicationContext = getApplicationContext();
        File file = new File(getExternalFilesDir(null), AppUtils.datasetName);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The database lives in internal storage as files/idioms.db, and the copy is skipped
        // whenever that file exists, so a changed asset is not copied over an existing file.
        String dbPath = applicationContext.getFilesDir().getPath() + File.separator + "idioms.db";
        if (!new File(dbPath).exists()) {
            try {
                copyAsset(applicationContext, "database/idioms.db", dbPath);
            } catch (IOException e) {
                // A failed copy is only logged; the next launch tries again only if no file exists
                // at dbPath.
                e.printStackTrace();
            }
        }
    }

    /**
     * Updates the checked menu item and the title first. The frame is rebuilt only when no
     * fragment carries currentTag or a screen was opened through openFragment; choosing the screen
     * already shown just closes the drawer.
     */
    private void replaceFragment() {
        checkMenuItem();
        updateTitle();
        if (getSupportFragmentManager().findFragmentByTag(MainActivity.currentTag) == null || AppUtils.loaded) {
            AppUtils.loaded = false;
            // Popping inclusively from null removes every back stack entry, so each drawer screen
            // starts with an empty stack, which the branches of onBackPressed rely on.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Runnable pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    Fragment fragment = MainActivity.this.createFragment();
                    FragmentTransaction transaction = MainActivity.this.getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                    transaction.replace(R.id.frame, fragment, MainActivity.currentTag);
                    transaction.commit();
                }
            };
            // Posting defers the transaction to a later pass of the main looper, after this method
            // has closed the drawer and returned.
            this.handler.post(pendingRunnable);
            this.drawer.closeDrawers();
            invalidateOptionsMenu();
            return;
        }
        this.drawer.closeDrawers();
    }

    private void setHeaderImage() {
        this.imgHeaderBg.setImageResource(R.drawable.navheader);
    }

    private void checkMenuItem() {
        // selectedItem must be a valid menu position; getItem throws for an index outside the
        // menu.
        this.navigationView.getMenu().getItem(MainActivity.selectedItem).setChecked(true);
    }

    private void updateTitle() {
        // Reads the title at the same index, so activityTitles must be loaded before the first
        // call.
        getSupportActionBar().setTitle(this.activityTitles[MainActivity.selectedItem]);
    }

    private void setupNavigation() {

        this.navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Each screen entry sets both the index and the tag before replaceFragment runs;
                // the two store links return early and change neither.
                switch (menuItem.getItemId()) {
                    case R.id.nav_all_idioms:
                        MainActivity.selectedItem = 2;
                        MainActivity.currentTag = "all_idioms";
                        break;
                    case R.id.nav_bookmarks:
                        MainActivity.selectedItem = 7;
                        MainActivity.currentTag = "bookmarks";
                        break;
                    case R.id.nav_categories:
                        MainActivity.selectedItem = 1;
                        MainActivity.currentTag = "categories";
                        break;
                    case R.id.nav_home:
                        MainActivity.selectedItem = 0;
                        MainActivity.currentTag = "home";
                        break;
                    case R.id.nav_more_apps:
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://search?q=pub:ExampleDeveloper"));
                        MainActivity.this.startActivity(intent);
                        return true;
                    case R.id.nav_phrasal_verbs:
                        MainActivity.selectedItem = 4;
                        MainActivity.currentTag = "phrasal_verbs";
                        break;
                    case R.id.nav_proverbs:
                        MainActivity.selectedItem = 5;
                        MainActivity.currentTag = "proverbs";
                        break;
                    case R.id.nav_quizzes:
                        MainActivity.selectedItem = 3;
                        MainActivity.currentTag = "quizzes";
                        break;
                    case R.id.nav_rate_us:
                        MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.norvotia.smartenglishidioms")));
                        return true;
                    case R.id.nav_slang:
                        MainActivity.selectedItem = 6;
                        MainActivity.currentTag = "slang";
                        break;
                    default:
                        MainActivity.selectedItem = 0;
                        break;
                }

                if (menuItem.isChecked()) {
                    menuItem.setChecked(false);
                } else {
                    menuItem.setChecked(true);
                }
                menuItem.setChecked(true);
                MainActivity.this.replaceFragment();
                return true;
            }
        });
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
            }
        };
        // Registering the toggle as the drawer listener and calling syncState make the toolbar
        // icon follow the drawer's open or closed state.
        drawer.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    /**
     * Pushes a new instance of cls onto the back stack under tag, with optional arguments. cls
     * needs a public no-argument constructor, and any exception during creation or commit silently
     * drops the request.
     */
    public void openFragment(final Class cls, final String tag, final Bundle bundle) {
        Runnable pendingRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Fragment fragment = (Fragment) cls.newInstance();
                    // Makes the next replaceFragment rebuild the frame even if a fragment with the
                    // drawer target's tag is found.
                    AppUtils.loaded = true;
                    MainActivity.currentTag = tag;
                    if (bundle != null) {
                        fragment.setArguments(bundle);
                    }
                    FragmentTransaction transaction = MainActivity.this.getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                    transaction.addToBackStack(tag);
                    transaction.replace(R.id.frame, fragment, MainActivity.currentTag);
                    transaction.commit();
                } catch (Exception ignored) {
                }
            }
        };
        this.handler.post(pendingRunnable);
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void onBackPressed() {
        // The branches run in order: an open drawer is closed first; with an empty back stack on a
        // screen other than home, BACK returns home; on home, a second press within two seconds
        // exits; otherwise the default handling pops the back stack.
        if (this.drawer.isDrawerOpen(GravityCompat.START)) {
            this.drawer.closeDrawers();
        } else if (this.loadHomeOnBackPress && getSupportFragmentManager().getBackStackEntryCount() <= 0 && MainActivity.selectedItem != 0) {
            MainActivity.selectedItem = 0;
            MainActivity.currentTag = "home";
            replaceFragment();
        } else if (getSupportFragmentManager().getBackStackEntryCount() <= 0 && MainActivity.selectedItem == 0) {
            if (this.backPressedOnce) {
                super.onBackPressed();
                return;
            }
            // A second BACK press within two seconds exits the app
            this.backPressedOnce = true;
            Toast.makeText(this, "Press BACK again to exit", Toast.LENGTH_SHORT).show();
            // A new Handler on the main thread clears the flag after 2000 ms, so presses 2.5
            // seconds apart each only show the toast.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.backPressedOnce = false;
                }
            }, 2000);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        this.toolbar = findViewById(R.id.toolbar);
        // The toolbar must become the action bar before setupNavigation builds the drawer toggle
        // and before updateTitle calls getSupportActionBar.
        setSupportActionBar(this.toolbar);
        this.handler = new Handler();
        this.drawer = findViewById(R.id.drawer_layout);
        this.navigationView = findViewById(R.id.nav_view);
        this.navHeader = this.navigationView.getHeaderView(0);
        this.imgHeaderBg = this.navHeader.findViewById(R.id.img_header_bg);
        // Loaded before replaceFragment, whose updateTitle indexes this array.
        this.activityTitles = getResources().getStringArray(R.array.nav_item_activity_titles);
        setHeaderImage();
        setupNavigation();
        // Runs only on a fresh start; after recreation the fragment manager restores the previous
        // fragments, and the static index keeps its value.
        if (bundle == null) {
            MainActivity.selectedItem = 0;
            MainActivity.currentTag = "home";
            replaceFragment();
        }
        // The database copy comes before AppUtils.initDatabase, so after a successful first copy
        // the file exists when it is initialised.
        copyDatabaseIfNeeded();
        AppUtils.initDatabase(this);
        AppRater.countLaunch(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar shows no menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        menuItem.getItemId();
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int grantResult = grantResults[0];
    }
}
