/*
 * Starts the app once and checks its first state: the application class, the Home title, the
 * drawer header image, the six home tiles, and the idioms database copied into app files with data
 * in its Idioms table.
 */
package com.norvotia.smartenglishidioms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.MobileAdsInitProvider;
import com.google.android.material.navigation.NavigationView;
import com.norvotia.smartenglishidioms.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsHomeWithItsTilesAndCopiesTheDatabase() {
        // On a device the ads SDK's merged provider starts first, and needs the manifest's App ID.
        Robolectric.setupContentProvider(MobileAdsInitProvider.class);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Idling the main looper lets posted startup work finish before the checks run.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getApplication() instanceof MyApplication);
        assertEquals("Home", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        ImageView header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.img_header_bg);
        assertEquals(R.drawable.navheader, shadowOf(header.getDrawable()).getCreatedFromResId());
        int[] tiles = {R.id.txtLeftTitle1, R.id.txtRightTitle1, R.id.txtLeftTitle2, R.id.txtRightTitle2,
                R.id.txtLeftTitle4, R.id.txtRightTitle4};
        for (int tile : tiles) {
            assertNotNull(activity.findViewById(tile));
        }
        // The database file must exist in the files directory, and a COUNT(*) over Idioms must be
        // above zero, so the copied database actually has data in it.
        assertTrue(new File(activity.getFilesDir(), "idioms.db").exists());
        Cursor cursor = AppUtils.database.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM Idioms", null);
        cursor.moveToFirst();
        assertTrue(cursor.getInt(0) > 0);
        cursor.close();
    }
}
