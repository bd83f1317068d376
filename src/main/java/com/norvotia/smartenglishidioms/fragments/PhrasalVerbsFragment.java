/*
 * Shows a searchable list of phrasal verbs loaded through AppUtils, and each row has a play button
 * that plays a matching MP3 from the app's external files directory. The audio arrives as one zip
 * fetched through DownloadManager. Tapping the download label asks for confirmation, startDownload
 * enqueues the request and polls its progress on a background thread, and a broadcast receiver
 * unzips the archive once the system reports completion. A toggle button stores its on/off state
 * as the tag "0" or "1", and playAudio reads it to choose slowed playback. The activity reference
 * set in onAttach is used throughout, so onAttach has to run before onCreateView.
 */
package com.norvotia.smartenglishidioms.fragments;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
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

import java.io.File;
import java.util.ArrayList;

/**
 * Implements View.OnClickListener so that one onClick handles both the slow toggle and the
 * download label; row play buttons use playClickListener instead.
 */
public class PhrasalVerbsFragment extends Fragment implements View.OnClickListener {

    private AdView adView;
    private FragmentActivity activity;
    /**
     * Set to true while a clip plays and cleared on completion or on an exception, so a tap on any
     * row is ignored until the current clip ends.
     */
    private boolean isPlaying = false;

    private TextView downloadStatus;
    private DownloadManager downloadManager;
    /**
     * Holds the id returned by enqueue; the polling thread and DownloadCompleteReceiver both query
     * DownloadManager by this value, so only the most recently enqueued download is tracked.
     */
    private long downloadId;
    /**
     * Percentage written by the polling thread and read inside the Runnable it posts to the UI
     * thread.
     */
    private int downloadProgress = 0;
    /**
     * Kept as a field so the same instance can be unregistered in onDestroy; the null check in
     * onCreateView stops it from being registered twice when the view is recreated.
     */
    private DownloadCompleteReceiver downloadReceiver;

    private String downloadUrl;
    private String fileName;

    /**
     * Full list loaded in onCreateView; filtered results are built from it and never change it.
     */
    private ArrayList<Idiom> allVerbs;
    private VerbAdapter adapter;
    private ListView verbList;
    private Button slowButton ;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_phrasal_verbs,
                container, false);
        ((MainActivity) activity).setActionBarTitle("Phrasal Verbs");
        verbList = rootView.findViewById(R.id.lstList);

        downloadStatus = rootView.findViewById(R.id.txtDownload);
        downloadStatus.setOnClickListener(this);

        allVerbs = AppUtils.loadPhrasalVerbs(activity, false);
        // Passing false shows allVerbs unfiltered, and the text argument is not used in that
        // branch.
        refreshList(false, "");

        downloadUrl = "http://audio.example/vocab2/";
        fileName = "pverbs.zip";
        // The final URL is the base followed by fileName, and the same fileName names the local
        // zip, so startDownload, deleteDownloadedFile and handleDownloadCursor all find the
        // archive at datasetName/fileName.
        downloadUrl += fileName;

        slowButton = rootView.findViewById(R.id.btnSlow);
        // The tag string, not the background, holds the toggle state: "0" means normal speed and
        // "1" means slowed, and playAudio reads it on each play.
        slowButton.setTag("0");
        // PlaybackParams needs API 23 (M), so only there does the button get a click listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            slowButton.setVisibility(View.VISIBLE);
            slowButton.setBackgroundResource(R.drawable.slowbutton_disabled);
            slowButton.setTag("0");
            slowButton.setOnClickListener(this);
        } else {
            slowButton.setVisibility(View.VISIBLE);
            // Below API 23 the button stays VISIBLE but its width is set to 0, so it takes no
            // space; with no listener its tag stays "0" and playback is never slowed.
            ViewGroup.LayoutParams params = slowButton.getLayoutParams();
            params.width=0;
        }

        downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        //set filter to only when download is complete and register broadcast receiver
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // ACTION_DOWNLOAD_COMPLETE broadcasts arrive for any download, so the receiver itself
        // narrows the check to downloadId.
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadCompleteReceiver();
            activity.registerReceiver(downloadReceiver, filter);
        }

        loadAdBanner(rootView);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        activity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_lessonlookup, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        Context context = ((MainActivity) activity).getSupportActionBar().getThemedContext();
        SearchView searchView = new SearchView(context);

        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM
                | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(item, searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // This returns false and does no filtering, so typing alone leaves the list
                // unchanged.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                refreshList(true, query);
                return false;
            }
        });
        searchView.setIconifiedByDefault(false);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true; // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onClick(View v) {
        // Branches on the view id: the slow button flips between the tags "0" and "1" with
        // matching backgrounds, and the download label opens a confirmation dialog.
        switch (v.getId()) {
            case R.id.btnSlow:
                String currentState = slowButton.getTag().toString();
                if (currentState.equalsIgnoreCase("0")) {
                    slowButton.setBackgroundResource(R.drawable.slowbutton_enabled);
                    slowButton.setTag("1");
                } else {
                    slowButton.setBackgroundResource(R.drawable.slowbutton_disabled);
                    slowButton.setTag("0");
                }
                break;
            case R.id.txtDownload:
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
                builder.setTitle("Vocabulary Listening"); // Set the title
                builder.setMessage("Do you want to download audios?"); // Set the message to display

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                // Cancel only dismisses the dialog; this button is the one that starts network
                // work.
                builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownload();
                    }
                });
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is not invoked and the search item
        // never appears.
        setHasOptionsMenu(true);
        getArguments();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor cursor = downloadManager.query(query);
                if (cursor.moveToFirst()) {
                    handleDownloadCursor(cursor);
                }
                cursor.close();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the single registration made in onCreateView.
        activity.unregisterReceiver(downloadReceiver);
    }

    /**
     * Looks for datasetName/fileName under the external files dir and shows a message if the file
     * is absent. Otherwise it disables the button and shows the speaking icon until completion.
     * Any exception restores the button and clears isPlaying, so later taps still work.
     */
    public void playAudio(String fileName, final ImageButton button) {
        try {
            // Only one clip plays at a time: a tap during playback is dropped, not queued.
            if (isPlaying) {
                return;
            }

            String audioFilePath = AppUtils.datasetName + "/" + fileName;
            File audioFile = new File(activity.getExternalFilesDir(null), audioFilePath);

            if (!audioFile.exists()) {
                AppUtils.showMessageDialog(activity, "Please download audios before listening.");
                return;
            }

            // The flag and button are set before the player is created and started, so the catch
            // block has a known state to undo if either step throws.
            isPlaying = true;
            if (button != null) {
                button.setEnabled(false);
                button.setImageResource(R.drawable.speaking);
            }

            MediaPlayer mediaPlayer = MediaPlayer.create(activity, Uri.parse(activity.getExternalFilesDir(null).getPath() + "/" +  audioFilePath));
            String slow = slowButton.getTag().toString();

            // The tag is checked once per play, so toggling the slow button during playback
            // affects only the next clip.
            if (slow.equalsIgnoreCase("1")) {
                setPlaybackSpeed(mediaPlayer);
            }

            mediaPlayer.start();
            // The player is released here once playback ends, and the button gets back its normal
            // icon and enabled state.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    isPlaying = false;
                    mp.release();
                    if (button != null) {
                        button.setEnabled(true);
                        button.setImageResource(R.drawable.speak);
                    }
                }
            });
        } catch (Exception ex) {
            isPlaying = false;
            if (button != null) {
                button.setEnabled(true);
                button.setImageResource(R.drawable.speak);
            }
        }
    }

    private void handleDownloadCursor(Cursor cursor) {
        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));

        String statusText = "";

        // Maps the status code to text; any code other than these five leaves statusText empty.
        switch (status) {
            case DownloadManager.STATUS_PAUSED:
                statusText = "STATUS_PAUSED";
                break;

            case DownloadManager.STATUS_FAILED:
                statusText = "FAILED";
                break;

            case DownloadManager.STATUS_PENDING:
                statusText = "PENDING";
                break;

            case DownloadManager.STATUS_RUNNING:
                statusText = "RUNNING";
                break;

            case DownloadManager.STATUS_SUCCESSFUL:
                statusText = "Download Complete.";
                break;
        }

        // equalsIgnoreCase against the lowercased "download complete." matches only the
        // STATUS_SUCCESSFUL text. Paused, pending, running, failed and unknown states all show the
        // connection error message.
        if (!statusText.equalsIgnoreCase("Download Complete.".toLowerCase())) {
            downloadStatus.setText("Error. Please check your internet connection.");
            return;
        }

        boolean result = false;
        // An exception during unzip or delete is swallowed, and the label keeps its last value.
        try {
            // Extracts the zip at datasetName/fileName into the datasetName directory. A false
            // result shows a storage error and returns before the zip is deleted.
            result = AppUtils.unzipToExternalDir(activity, AppUtils.datasetName + "/" + fileName, AppUtils.datasetName);

            if (!result) {
                AppUtils.showMessageDialog(activity, "Error when generating audio files on your device. Please check device's storage and try to download again." );
                return;
            }

            File zipFileToDelete = new File(activity.getExternalFilesDir(null), AppUtils.datasetName + "/" + fileName);
            // The archive is removed only after a successful unzip; the extracted MP3s are what
            // playAudio looks for.
            zipFileToDelete.delete();

            // The label is updated through runOnUiThread, so the TextView is touched on the UI
            // thread.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    downloadStatus.setText("Completed.");
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Requires a network and deletes any earlier zip. It then checks DownloadManager for a
     * pending, paused or running download with the same file name, and enqueues a new one only if
     * none is found.
     */
    private void startDownload() {
        if (!AppUtils.isNetworkAvailable(activity)) {
            AppUtils.showMessageDialog(activity, "Network unavailable!");
            return;
        }

        deleteDownloadedFile();

        DownloadManager.Query downloadQuery = new DownloadManager.Query();
        // The three status flags are OR-ed into one mask, so a single query returns rows in any
        // active state.
        downloadQuery.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_RUNNING);
        Cursor cursor = downloadManager.query(downloadQuery);

        boolean isFoundDownloadingFile = false;
        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_URI);

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            // fileName is compared, ignoring case, with whatever AppUtils.getFileName extracts
            // from each row's URI; once a match is found the flag stays true for the rest of the
            // loop.
            if (isFoundDownloadingFile || fileName.equalsIgnoreCase(AppUtils.getFileName(cursor.getString(columnIndex)))) {
                isFoundDownloadingFile = true;
            }
        }

        cursor.close();

        if (!isFoundDownloadingFile) {
            Uri downloadUri = Uri.parse(downloadUrl);
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);

            //Restrict the types of networks over which this download may proceed.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            //Set whether this download may proceed over a roaming connection.
            request.setAllowedOverRoaming(false);
            //Set the title of this download, to be displayed in notifications (if enabled).
            request.setTitle("Phrasal Verbs");
            //Set a description of this download, to be displayed in notifications (if enabled)
            request.setDescription("Downloading data");
            //Set the local destination for the downloaded file to a path within the application's external files directory
            request.setDestinationInExternalFilesDir(activity, null, AppUtils.datasetName + "/" + fileName);

            //Enqueue a new download and save the referenceId
            downloadId = downloadManager.enqueue(request);

            // Queries the row for downloadId repeatedly until it reports success or failure, or
            // the row disappears. Paused and pending rows keep the loop going, and each pass
            // closes its cursor.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    boolean downloading = true;
                    while (downloading) {
                        DownloadManager.Query q = new DownloadManager.Query();
                        q.setFilterById(downloadId);

                        Cursor cursor = downloadManager.query(q);
                        if (!cursor.moveToFirst()) {
                            // the download was removed, nothing left to poll
                            cursor.close();
                            break;
                        }

                        int bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

                        int bytesTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                        int downloadState = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // The final pass still runs the progress update below before the loop
                        // exits.
                        if (downloadState == DownloadManager.STATUS_SUCCESSFUL || downloadState == DownloadManager.STATUS_FAILED) {
                            downloading = false;
                        }

                        if (bytesTotal > 0) {
                            // Multiplying by 100L promotes the product to long so it cannot
                            // overflow int: 512 of 2048 bytes gives 51200 / 2048 = 25%. A total of
                            // 0 or less, as when DownloadManager reports -1 for an unknown size,
                            // skips the update.
                            downloadProgress = (int) ((bytesDownloaded * 100L) / bytesTotal);

                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    downloadStatus.setText("Downloading... " + String.valueOf(downloadProgress) + "%");
                                    // At 100% the label switches to a warning, because the
                                    // receiver still has to unzip before "Completed." appears.
                                    if (downloadProgress >= 100)
                                    {
                                        downloadStatus.setText("Saving files... Do NOT quit the app.");
                                    }
                                }
                            });

                        }

                        cursor.close();
                    }

                }
            });

            thread.start();

        }
        else
        {
            AppUtils.showMessageDialog(activity, "The data is being downloaded.");
        }

    }

    private void deleteDownloadedFile(){
        // This is the same path the request writes to, so a leftover archive from an earlier
        // attempt is removed before enqueueing.
        File file = new File(activity.getExternalFilesDir(null), AppUtils.datasetName + "/" + fileName);
        if (file.exists())
        {
            file.delete();
        }
    }

    /**
     * Applies AppUtils.scaleFactor as the speed only on API 23 and above; on older versions the
     * method does nothing. An exception from the params calls is shown to the user as a dialog
     * with its message.
     */
    private void setPlaybackSpeed(MediaPlayer mediaPlayer) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PlaybackParams pp = mediaPlayer.getPlaybackParams();
                pp.setSpeed(AppUtils.scaleFactor);
                mediaPlayer.setPlaybackParams(pp);
                return;
            }
        } catch (Exception ex
                ) {
            AppUtils.showMessageDialog(activity, ex.getMessage());
        }
    }

    /**
     * Builds a banner AdView in code, adds it to adViewContainer and requests an ad; the listener
     * hides the banner on load failure and shows it on success. NoClassDefFoundError is caught
     * separately because it is an Error, not an Exception, and would otherwise escape when the ads
     * classes are unavailable at runtime.
     */
    private void loadAdBanner(View v) {
        try {
            LinearLayout adLayout = v.findViewById(R.id.adViewContainer);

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

            adView.setVisibility(View.VISIBLE);
            adLayout.addView(adView);

            //Initiate a generic request to load the ad
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        catch (NoClassDefFoundError ex){
            if (adView != null)
                adView.setVisibility(View.GONE);
        }
        catch (Exception ex){
            if (adView != null)
                adView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh adapter on each call rather than filtering the existing one. Any exception is
     * swallowed, which leaves the previous adapter in place.
     */
    private void refreshList(boolean needFilter, String filterText) {
        try {
            if (needFilter) {
                ArrayList<Idiom> result = filterVerbs(filterText);
                adapter = new VerbAdapter(activity,
                        R.layout.row_phrasal_verb, result);
                verbList.setAdapter(adapter);
            } else {
                adapter = new VerbAdapter(activity,
                        R.layout.row_phrasal_verb, allVerbs);
                verbList.setAdapter(adapter);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Case-sensitive substring match on the phrase: "up" matches "look up" but "Up" does not.
     * Blank or whitespace-only text returns allVerbs itself, not a copy.
     */
    private ArrayList<Idiom> filterVerbs(String filterText) {
        if (filterText.trim().isEmpty()) {
            return allVerbs;
        }
        ArrayList<Idiom> result = new ArrayList<Idiom>();
        for (Idiom verb : allVerbs) {
            if (verb.getPhrase().contains(filterText)) {
                result.add(verb);
            }
        }

        return result;
    }

    /**
     * One listener is shared by the play buttons of all rows. The phrase that the adapter sets as
     * the tag becomes the file name, so "look up" plays "look up.mp3".
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageButton buttonPlay = (ImageButton) v;
            String fileName = v.getTag().toString();

            fileName += ".mp3";
            playAudio(fileName, buttonPlay);
        }
    };

    private String formatMeaning(String text){
        // Trims first, then turns each literal "**newline**" marker into a line break, so "to
        // search **newline**to visit" becomes two lines.
        return text.trim().replace("**newline**", "\n");
    }

    /**
     * Uppercases only the first character, so "she looked it up" becomes "She looked it up". The
     * input needs at least one character, because substring(0, 1) throws on an empty string.
     */
    private String capitalize(String str){
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }


/**
 * Caches only the play button; the text views are looked up with findViewById on every getView
 * call.
 */
private static class ViewHolder {
    public ImageButton playButton;
}

private class VerbAdapter extends ArrayAdapter<Idiom> {
       /**
        * The same list passed to super, kept so that getView can index it directly.
        */
       private ArrayList<Idiom> items;

       public VerbAdapter(Context context, int textViewResourceId,
               ArrayList<Idiom> items) {
           super(context, textViewResourceId, items);
           this.items = items;

       }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when one is given. The listener is attached only when a row is
			// first inflated, because the shared listener reads the tag set below rather than any
			// per-row state.
			View v = convertView;
            ViewHolder holder;
            if (v == null) {
				LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_phrasal_verb, null);

                holder = new ViewHolder();
                holder.playButton = v.findViewById(R.id.imgPlay);
                holder.playButton.setOnClickListener(playClickListener);

                v.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)v.getTag();
            }
			Idiom verb = items.get(position);
			if (verb != null) {
                // The button is re-tagged on every bind, so a recycled row plays the phrase it now
                // shows.
                holder.playButton.setTag(verb.getPhrase());

                TextView verbView = v.findViewById(R.id.txtVerb);
                verbView.setText(verb.getPhrase());

				TextView meaningView = v.findViewById(R.id.txtMeaning);
				meaningView.setText(formatMeaning(verb.getMeaning()));

				TextView exampleView = v.findViewById(R.id.txtExample);

				// The example is capitalized and then parsed as HTML, so any markup in it renders
				// as styled text.
				exampleView.setText(Html.fromHtml(capitalize(verb.getExample())));

			}
			return v;
		}

   }
}
