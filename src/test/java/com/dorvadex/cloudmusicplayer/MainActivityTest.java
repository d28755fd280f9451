/*
 * Tests MainActivity's startup, sign-in and sync passes under Robolectric. Each test points
 * dropbox.root at a fresh temporary folder that holds the account's files, and sends AsyncTask
 * work to a paused executor, so a sync pass runs only when syncThread.runAll is called.
 * answerSignIn answers the request-code-101 sign-in. runPass then delivers the pending path
 * change, runs the pass and delivers its results, checking the sync bar before and after. Local
 * songs live in the folder that MyUtil names.
 */
package com.dorvadex.cloudmusicplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dropbox.sync.android.DbxAccount;
import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxFileSystem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A new empty folder is made for each test and removed afterwards, so files put there in one
     * test never show up in another.
     */
    @Rule public TemporaryFolder dropbox = new TemporaryFolder();
    /**
     * Tasks queue here until runAll, which lets runPass see the sync bar while a pass is still
     * pending.
     */
    private final PausedExecutorService syncThread = new PausedExecutorService();
    private File songs;

    @Before
    public void setUp() {
        // The property must be set before the activity starts, because DbxFileSystem reads
        // dropbox.root when it is constructed.
        System.setProperty("dropbox.root", dropbox.getRoot().getPath());
        // From here on, AsyncTasks the app starts are queued on syncThread instead of running by
        // themselves.
        ShadowPausedAsyncTask.overrideExecutor(syncThread);
        songs = new File(MyUtil.getSongsDirFullPath());
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void answerSignIn(MainActivity activity, int resultCode) {
        IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // 101 is the request code MainActivity uses for sign-in; the result is delivered to the
        // activity's onActivityResult.
        assertEquals(101, signIn.requestCode);
        shadowOf(activity).receiveResult(signIn.intent, resultCode, null);
    }

    /** Runs the sync pass that a path change started, and what it hands to the main thread. */
    private void runPass(MainActivity activity) {
        // The first idle delivers the path listener's callback, which starts the pass and shows
        // the "Syncronization started" toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Syncronization started", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sync_progress_bar).getVisibility());
        // This runs the queued pass. The idle after it delivers what the pass posted back, which
        // hides the progress bar.
        syncThread.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.sync_progress_bar).getVisibility());
    }

    private static int songsShown(MainActivity activity) {
        return ((ListView) activity.findViewById(R.id.songs_list_view)).getAdapter().getCount();
    }

    @Test
    public void startShowsThePlayerWithTheLocalSongs() throws Exception {
        songs.mkdirs();
        new File(songs, "one.mp3").createNewFile();
        new File(songs, "two.mp3").createNewFile();
        // Two empty files in the songs folder give two rows before any sign-in or sync.
        ListView list = (ListView) start().findViewById(R.id.songs_list_view);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(MyUtil.getSongs().contains((String) list.getAdapter().getItem(0)));
    }

    @Test
    public void startAsksForSignInOnlyWhenOnline() {
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that the second start can run online again.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network, no sign-in is requested and a toast asks for a connection
        // instead.
        assertNull(shadowOf(start()).getNextStartedActivityForResult());
        assertEquals("Enable network connection and click sync icon", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        assertEquals(101, shadowOf(start()).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void signInDownloadsTheMissingSongs() throws Exception {
        // Remote new.mp3 holds {1,2,3} and remote old.mp3 holds {4}, while the local old.mp3 holds
        // {5,6}.
        Files.write(dropbox.newFile("new.mp3").toPath(), new byte[] {1, 2, 3});
        Files.write(dropbox.newFile("old.mp3").toPath(), new byte[] {4});
        songs.mkdirs();
        Files.write(new File(songs, "old.mp3").toPath(), new byte[] {5, 6});
        MainActivity activity = start();
        answerSignIn(activity, Activity.RESULT_OK);
        assertTrue(ShadowToast.showedToast("Logged in to Dropbox successfully"));
        // Only the local old.mp3 is listed before the pass runs.
        assertEquals(1, songsShown(activity));

        runPass(activity);
        assertTrue(ShadowToast.showedToast("Downloaded songnew.mp3"));
        // showedToast searches every toast shown, so this proves old.mp3 was skipped. It was
        // skipped because a local file of that name exists, even though its content differs.
        assertFalse(ShadowToast.showedToast("Downloaded songold.mp3"));
        assertEquals("Syncronisation successful", ShadowToast.getTextOfLatestToast());
        assertEquals(2, songsShown(activity));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(songs, "new.mp3").toPath()));
        // The local copy keeps its own bytes after the pass.
        assertArrayEquals(new byte[] {5, 6}, Files.readAllBytes(new File(songs, "old.mp3").toPath()));
    }

    @Test
    public void cancelledSignInDoesNotSync() {
        MainActivity activity = start();
        answerSignIn(activity, Activity.RESULT_CANCELED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Log in failed", ShadowToast.getTextOfLatestToast());
        // A cancelled sign-in shows the failure toast and queues no sync work.
        assertFalse(syncThread.hasQueuedTasks());
    }

    @Test
    public void anErrorEndsThePassAndKeepsTheFilesWritten() throws Exception {
        // The listing is sorted, so a.mp3 is fetched before folder b. Opening b as a file throws,
        // which ends the pass after a.mp3 is already written.
        dropbox.newFile("a.mp3");
        dropbox.newFolder("b");
        MainActivity activity = start();
        answerSignIn(activity, Activity.RESULT_OK);
        runPass(activity);
        assertEquals("Syncronisation failed", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(songs, "a.mp3").exists());
    }

    @Test
    public void aSongAddedLaterIsFetchedByANewPass() throws Exception {
        MainActivity activity = start();
        answerSignIn(activity, Activity.RESULT_OK);
        runPass(activity);
        // An empty remote folder gives an empty list.
        assertEquals(0, songsShown(activity));

        dropbox.newFile("later.mp3");
        // The listener looks at the folder again every second, so advancing the clock by one
        // second lets it see later.mp3 and start a second pass.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        runPass(activity);
        assertEquals(1, songsShown(activity));
    }

    @Test
    public void syncMenuItemAsksForSignInAgain() {
        MainActivity activity = start();
        // The account is linked during startup by the sign-in request.
        DbxAccount first = activity.mDbxAcctMgr.getLinkedAccount();
        // The startup sign-in request is discarded, so that answerSignIn below gets the one made
        // by the menu item.
        shadowOf(activity).getNextStartedActivityForResult();

        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu) && activity.getActionBar().isShowing());
        assertEquals("Sync", menu.findItem(R.id.action_sync).getTitle());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_sync));
        answerSignIn(activity, Activity.RESULT_OK);
        // forAccount throws Unauthorized for an account whose linked flag was cleared. This shows
        // the menu item unlinked the earlier account before it started a new link.
        try {
            DbxFileSystem.forAccount(first);
            throw new AssertionError("the account linked before is still linked");
        } catch (DbxException.Unauthorized expected) {
            // unlinked before the new sign-in
        }
    }
}
