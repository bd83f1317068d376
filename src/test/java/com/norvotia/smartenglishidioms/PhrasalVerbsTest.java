/*
 * Exercises the Phrasal Verbs screen end to end through AppDriver: the verb list and its search,
 * the slow toggle, the audio download from the confirm dialog through DownloadManager to the
 * unpacked files, and playback of a downloaded clip. Two shadows listed in @Config replace
 * Robolectric's MediaPlayer and DownloadManager, so playback speed is kept and download cursors
 * act like a device's. The download helpers work as a set: end() sets a request's outcome under a
 * class lock, the shadow's query() snapshots under the same lock, and awaitStatus() runs the main
 * looper until the app's poller has posted the expected text.
 */
package com.norvotia.smartenglishidioms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norvotia.smartenglishidioms.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhrasalVerbsTest.ShadowSpeedMediaPlayer.class, PhrasalVerbsTest.ShadowWalkableDownloadManager.class})
public class PhrasalVerbsTest {
    // JUnit builds a new instance for each test, so each test gets its own freshly started
    // activity.
    private final AppDriver app = new AppDriver();
    // Download targets and audio paths in these tests are resolved under this app-specific
    // external directory.
    private final File external = app.activity.getExternalFilesDir(null);

    /** The device's playback speed, which Robolectric's MediaPlayer does not keep. */
    @Implements(MediaPlayer.class)
    public static class ShadowSpeedMediaPlayer extends ShadowMediaPlayer {
        /**
         * Starts at 1, the normal rate, and then holds whatever speed the app last set.
         */
        float speed = 1f;

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            // Builds fresh params that report only the stored speed.
            return new PlaybackParams().setSpeed(speed);
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            speed = params.getSpeed();
        }
    }

    /**
     * A device's download cursor is a snapshot that tells isAfterLast and reads sizes with getInt;
     * Robolectric's reads its requests live and does neither. The snapshot is taken under the lock
     * that end() holds, so the app's poller sees a download's sizes and status change at once.
     */
    @Implements(DownloadManager.class)
    public static class ShadowWalkableDownloadManager extends ShadowDownloadManager {
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            synchronized (ShadowWalkableDownloadManager.class) {
                Cursor live = super.query(query);
                MatrixCursor snapshot = new MatrixCursor(new String[]{"_id", DownloadManager.COLUMN_URI,
                        DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_REASON,
                        DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR});
                // Copies each row as it is now, so later changes to the requests do not show
                // through a cursor the app already holds.
                while (live.moveToNext()) {
                    snapshot.addRow(new Object[]{live.getLong(live.getColumnIndex("_id")),
                            live.getString(live.getColumnIndex(DownloadManager.COLUMN_URI)),
                            live.getInt(live.getColumnIndex(DownloadManager.COLUMN_STATUS)),
                            live.getInt(live.getColumnIndex(DownloadManager.COLUMN_REASON)),
                            live.getLong(live.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)),
                            live.getLong(live.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))});
                }
                return snapshot;
            }
        }
    }

    private void open() {
        app.drawer(R.id.nav_phrasal_verbs);
        assertEquals("Phrasal Verbs", app.title());
    }

    private DownloadManager downloads() {
        return (DownloadManager) app.activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private String status() {
        return ((TextView) app.view(R.id.txtDownload)).getText().toString();
    }

    private static String latestMessage() {
        // Reads the most recent AlertDialog, whichever screen showed it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Taps the download line and answers its dialog. */
    private void download(int button) {
        app.tap(R.id.txtDownload);
        // The confirm dialog is the appcompat AlertDialog, whose text sits in the standard
        // android.R.id.message view.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to download audios?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        AppDriver.idle();
    }

    private DownloadManager.Request onlyRequest() {
        Cursor cursor = downloads().query(new DownloadManager.Query());
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // The row's _id is the key the shadow uses to hand back the queued Request and its
        // recorded destination.
        return ((ShadowDownloadManager) Shadow.extract(downloads())).getRequest(cursor.getLong(cursor.getColumnIndex("_id")));
    }

    /** Plays the download service: ends the request with its status and sizes, all at once. */
    private void end(DownloadManager.Request request, int status, long bytesSoFar, long total) {
        ShadowDownloadManager.ShadowRequest shadow = Shadow.extract(request);
        synchronized (ShadowWalkableDownloadManager.class) {
            // Because all three are set inside the lock, a query never sees the final status
            // alongside the old sizes.
            shadow.setTotalSize(total);
            shadow.setBytesSoFar(bytesSoFar);
            shadow.setStatus(status);
        }
    }

    /** Runs the main thread until the status line shows text, which the app's poller posts from its own thread. */
    private void awaitStatus(String text) throws InterruptedException {
        // Gives up after 3000 turns of 10 ms, about 30 seconds plus idling; each turn's idle runs
        // whatever the poller has posted to the main thread in the meantime.
        for (int turn = 0; turn < 3000 && !text.equals(status()); turn++) {
            Thread.sleep(10);
            AppDriver.idle();
        }
        assertEquals(text, status());
    }

    private void announceCompletion() {
        // The broadcast carries no extras; it only triggers the app's completion handling.
        app.activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        AppDriver.idle();
    }

    private void writeZip(File zip, String... names) throws IOException {
        // Each entry holds the same three bytes; try-with-resources closes the stream, which
        // finishes the archive before the app reads it.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(new byte[]{1, 2, 3});
                out.closeEntry();
            }
        }
    }

    @Test
    public void listShowsTheMarkedVerbsFormattedAndSearches() {
        open();
        assertEquals(Arrays.asList("give up", "look up", "put off", "turn down", "look after"), app.rows(R.id.txtVerb));
        View row = app.row(0);
        // The <br> stored in a meaning is rendered as a line break.
        assertEquals("to stop doing something\nto stop trying",
                ((TextView) row.findViewById(R.id.txtMeaning)).getText().toString());
        assertEquals("My father gave up smoking last year.",
                ((TextView) row.findViewById(R.id.txtExample)).getText().toString());

        app.search("look");
        assertEquals(Arrays.asList("look up", "look after"), app.rows(R.id.txtVerb));
        app.search("run");
        assertEquals(0, app.list().getAdapter().getCount());
        // On this screen a whitespace-only query matches nothing rather than restoring the full
        // list.
        app.search("   ");
        assertEquals(0, app.list().getAdapter().getCount());
    }

    @Test
    public void slowSwitchesOnAndOff() {
        open();
        View slow = app.view(R.id.btnSlow);
        app.tap(R.id.btnSlow);
        // getCreatedFromResId names the drawable resource the background was loaded from, which is
        // how the toggle state is read.
        assertEquals(R.drawable.slowbutton_enabled, shadowOf(slow.getBackground()).getCreatedFromResId());
        app.tap(R.id.btnSlow);
        assertEquals(R.drawable.slowbutton_disabled, shadowOf(slow.getBackground()).getCreatedFromResId());
    }

    @Test
    public void downloadIsAskedQueuedShownAndUnpacked() throws Exception {
        open();
        download(DialogInterface.BUTTON_NEGATIVE);
        // Declining queues no request.
        assertEquals(0, downloads().query(new DownloadManager.Query()).getCount());

        download(DialogInterface.BUTTON_POSITIVE);
        DownloadManager.Request request = onlyRequest();
        ShadowDownloadManager.ShadowRequest shadow = Shadow.extract(request);
        assertEquals(Uri.fromFile(new File(external, "phverbs/pverbs.zip")), shadow.getDestination());
        // A second yes while the first request is pending only shows a message; onlyRequest below
        // checks that no second request was queued.
        download(DialogInterface.BUTTON_POSITIVE);
        assertEquals("The data is being downloaded.", latestMessage());
        onlyRequest();

        // The poller posts progress on every turn while a size is known, so the sizes are set
        // only as the download ends: its last turn shows them.
        writeZip(new File(external, "phverbs/pverbs.zip"), "give up.mp3", "__MACOSX/give up.mp3", "../outside.mp3",
                "extra/", "extra/look up.mp3");
        // 50 of 200 bytes traces to 50 * 100 / 200 = 25, the percentage awaited next.
        end(request, DownloadManager.STATUS_SUCCESSFUL, 50, 200);
        awaitStatus("Downloading... 25%");
        // Unpacking happens on the completion broadcast. Entries land under phverbs with their
        // folders, while the zip itself, every __MACOSX entry and the entry with a
        // parent-directory step leave nothing at the paths the asserts check.
        announceCompletion();
        assertEquals("Completed.", status());
        assertTrue(new File(external, "phverbs/give up.mp3").exists());
        assertTrue(new File(external, "phverbs/extra/look up.mp3").exists());
        assertFalse(new File(external, "extra").exists());
        assertFalse(new File(external, "phverbs/pverbs.zip").exists());
        assertFalse(new File(external, "__MACOSX").exists());
        assertFalse(new File(external, "phverbs/__MACOSX").exists());
        assertFalse(new File(external, "outside.mp3").exists());
    }

    @Test
    public void failedDownloadAndNoNetworkAreReported() throws Exception {
        open();
        download(DialogInterface.BUTTON_POSITIVE);
        // Ends the only request as failed; the completion broadcast then brings up the connection
        // error text.
        end(onlyRequest(), DownloadManager.STATUS_FAILED, 0, 0);
        announceCompletion();
        assertEquals("Error. Please check your internet connection.", status());

        ConnectivityManager connectivity = (ConnectivityManager) app.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so nothing is queued: onlyRequest still finds
        // only the failed request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        download(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Network unavailable!", latestMessage());
        onlyRequest();
    }

    @Test
    public void playButtonPlaysTheDownloadedAudioSlowedWhenSlowIsOn() throws Exception {
        open();
        ImageButton play = app.row(0).findViewById(R.id.imgPlay);
        play.performClick();
        // No audio file exists yet, so play only shows this message.
        assertEquals("Please download audios before listening.", latestMessage());

        File audio = new File(external, AppUtils.datasetName + "/give up.mp3");
        // An empty file is enough to pass the existence check; the registered MediaInfo gives this
        // data source a 1000 ms duration and no preparation delay.
        new FileOutputStream(audio).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app.activity, Uri.parse(audio.getPath())),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // Captures each MediaPlayer the app creates; player[0] ends up holding the latest one.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);

        app.tap(R.id.btnSlow);
        play.performClick();
        ShadowSpeedMediaPlayer shadow = Shadow.extract(player[0]);
        assertTrue(shadow.isReallyPlaying());
        // The app sets speed through setPlaybackParams, which the shadow records.
        assertEquals(AppUtils.scaleFactor, shadow.speed, 0.001f);
        assertEquals(R.drawable.speaking, shadowOf(play.getDrawable()).getCreatedFromResId());
        // The button stays disabled while the clip plays.
        assertFalse(play.isEnabled());

        // Two seconds passes the 1000 ms duration, so the completion handling has run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(R.drawable.speak, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertTrue(play.isEnabled());

        app.tap(R.id.btnSlow);
        play.performClick();
        // Turning slow off brings the next playback back to 1x.
        assertEquals(1f, ((ShadowSpeedMediaPlayer) Shadow.extract(player[0])).speed, 0.001f);
    }
}
