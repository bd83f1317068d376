/*
 * Static helpers shared across the app: unit conversion, random numbers and shuffling, a
 * connectivity check, zip extraction into the app's external files directory, a simple message
 * dialog, and loading phrasal verbs from a pipe-separated asset file. initDatabase stores one
 * IdiomDatabase in the static database field, which other code reads after that call. Zip
 * extraction relies on isInsideDir to skip any entry whose resolved path lands outside the target
 * folder.
 */
package com.norvotia.smartenglishidioms.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;

import com.norvotia.smartenglishidioms.R;
import com.norvotia.smartenglishidioms.model.Idiom;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AppUtils {

    public static String datasetName = "phverbs";
    public static boolean loaded = false;
    public static float scaleFactor = 0.61f;

    /**
     * Null until initDatabase runs; each later call replaces it with a new helper.
     */
    public static IdiomDatabase database;


    /**
     * Converts through the display density and the cast truncates: 10 dp at density 1.5 gives 15,
     * while 3 dp at density 1.5 gives 4.5 and returns 4.
     */
    public static int dpToPx(float dp, Context context) {
        Resources r = context.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Both ends are inclusive: min 1, max 6 calls nextInt(6), giving 0 to 5, then adds 1 for 1 to
     * 6. If max is below min the bound is zero or negative and nextInt throws
     * IllegalArgumentException.
     */
    public static int randomInt(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    // Shuffles the array while the value at skipIndex stays in place
    public static void shuffleKeepingIndex(int[] a, int skipIndex) {
        // The first loop is a Fisher-Yates pass that never uses skipIndex as the destination i,
        // but the random index can still land on skipIndex and move its value away. The second
        // loop finds the first slot holding the saved value and swaps it back, so with duplicates
        // of that value the first matching slot is the one swapped. skipIndex must be a valid
        // index, so an empty array throws.
        Random rnd = new Random();
        int saved = a[skipIndex];
        for (int i = a.length - 1; i > 0; i--) {
            if (i == skipIndex) continue;
            int index = rnd.nextInt(i + 1);
            int tmp = a[index];
            a[index] = a[i];
            a[i] = tmp;
        }
        for (int i = 0; i < a.length; i++) {
            if (a[i] == saved) {
                a[i] = a[skipIndex];
                a[skipIndex] = saved;
                break;
            }
        }
    }

    /**
     * No active network (null) counts as unavailable, and a network that exists but isn't
     * connected also returns false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Takes everything after the last '/': "maps/city.zip" gives "city.zip"; with no slash
     * lastIndexOf returns -1, so the whole string comes back.
     */
    public static String getFileName(String filePath) {
        return filePath.substring(filePath.lastIndexOf('/') + 1, filePath.length());
    }

    /**
     * Reads zipFile from the app's external files directory and writes its entries under location
     * in that same directory. Any IOException, including one from a file entry whose parent folder
     * doesn't exist yet, stops extraction and returns false, leaving files already written in
     * place.
     */
    public static boolean unzipToExternalDir(Context context, String zipFile, String location) {
        try {
            FileInputStream fin = new FileInputStream(new File(context.getExternalFilesDir(null), zipFile));
            ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fin));
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {
                String name = ze.getName();
                // Entries with __MACOSX/ anywhere in their name are skipped.
                if (name.contains("__MACOSX/")) continue;
                if (ze.isDirectory()) {
                    // Directories are created under location, where the files are written.
                    File resource = new File(context.getExternalFilesDir(null), location + "/" + name);
                    if (!isInsideDir(new File(context.getExternalFilesDir(null), location), resource)) continue;
                    resource.mkdirs();
                } else {
                    File target = new File(context.getExternalFilesDir(null), location + "/" + name);
                    // A name such as "../x" resolves outside location, so isInsideDir rejects it
                    // and the entry is skipped rather than written.
                    if (!isInsideDir(new File(context.getExternalFilesDir(null), location), target)) continue;
                    FileOutputStream fout = new FileOutputStream(target);
                    byte[] buffer = new byte[1024];
                    int len;
                    // Copies the current entry in 1024-byte chunks; read returns -1 at the end of
                    // this entry, not of the whole archive.
                    while ((len = zin.read(buffer)) != -1) {
                        fout.write(buffer, 0, len);
                    }
                    fout.close();
                    zin.closeEntry();
                }
            }
            zin.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator is appended
     * before the prefix test so a base of /x/data doesn't accept /x/data2/f, whose path also
     * begins with /x/data. The base itself counts as inside.
     */
    private static boolean isInsideDir(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    public static void initDatabase(Context context) {
        // The file lives in internal storage as idioms.db; IdiomDatabase creates no tables, so the
        // file must already hold them.
        String path = context.getFilesDir().getPath() + File.separator + "idioms.db";
        database = new IdiomDatabase(context, path, null, 1);
    }

    /**
     * Shows a dialog with an empty title and one positive button that only dismisses it.
     */
    public static void showMessageDialog(Context context, String message) {
        new AlertDialog.Builder(context, R.style.MyAlertDialogStyle).setTitle("").setMessage(message).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    public static ArrayList<Idiom> loadPhrasalVerbs(Context context, boolean fromDevice) {
        try{
            ArrayList<Idiom> list = new ArrayList<Idiom>();

            AssetManager am = context.getAssets();
            // Each non-blank line not starting with // needs at least four pipe-separated fields:
            // verb, definition, example, flag. A line with fewer makes parts[3] throw, and the
            // catch returns null for the whole load instead of a partial list.
            InputStream is = am.open("database/phrasal_verbs.lst");

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String mLine;
            // When fromDevice is false only rows whose fourth field is 1 are kept; when true every
            // row is added. Either way the Idiom gets ids 0 and 0, favorite "0" and a lowercased
            // example.
            if (!fromDevice) {
                while ((mLine = reader.readLine()) != null) {
                    if (mLine.trim().startsWith("//") || mLine.trim().length() == 0) continue;
                    // The pipe is escaped because split takes a regular expression, where a bare |
                    // means alternation.
                    String[] parts = mLine.split("\\|");
                    String Verb = parts[0].trim();
                    String Define = parts[1].trim();
                    String Example = parts[2].trim().toLowerCase();
                    String Favorite = parts[3].trim().toLowerCase();
                    if (Favorite.equalsIgnoreCase("1")) {
                        list.add(new Idiom(0, 0, Verb, Define, Example, "0"));
                    }
                }
            }
            else {
                while ((mLine = reader.readLine()) != null) {
                    if (mLine.trim().startsWith("//") || mLine.trim().length() == 0) continue;
                    String[] parts = mLine.split("\\|");
                    String Verb = parts[0].trim();
                    String Define = parts[1].trim();
                    String Example = parts[2].trim().toLowerCase();
                    String Favorite = parts[3].trim().toLowerCase();
                    list.add(new Idiom(0, 0, Verb, Define, Example, "0"));
                }
            }
            reader.close();
            is.close();

            return list;
        }
        catch (Exception e){
            return null;
        }
    }
}
