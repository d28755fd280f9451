/*
 * Launches whichever activity the manifest names as launcher under Robolectric, and answers its
 * sign-in request with RESULT_OK if one was made. It then turns the main looper in real time until
 * a sync outcome toast appears or a minute passes. The printed song list, sync bar state and toast
 * texts are the only output, since nothing is asserted.
 */
package com.dorvadex.cloudmusicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app on Robolectric as Android does, signs in to the Dropbox stand-in (whose folder is
 * named by -Ddropbox.root), waits for the sync pass and prints the screen. Left out of plain test
 * runs; start it with mvn -q test -Dtest=LaunchApp -Ddropbox.root=FOLDER.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        // Resolving the launch intent through the package manager makes the run follow the
        // manifest instead of a fixed activity class.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        // This is null when the app asked for no sign-in, as when it is offline, and the wait loop
        // then stops after its first turn.
        IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        if (signIn != null) {
            shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        }
        // Each turn idles the main looper so that posted callbacks and results handed back from
        // other threads run. It then sleeps 20 ms of wall time so work off the main thread can
        // progress.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            String latest = ShadowToast.getTextOfLatestToast();
            // && binds tighter than ||, so the loop breaks at once when there was no sign-in.
            // Otherwise it breaks on a latest toast starting with "Syncronisation", which matches
            // both the successful and the failed outcome.
            if (signIn == null || latest != null && latest.startsWith("Syncronisation")) {
                break;
            }
        }
        ListAdapter songs = ((ListView) activity.findViewById(R.id.songs_list_view)).getAdapter();
        System.out.println("Songs:");
        for (int i = 0; i < songs.getCount(); i++) {
            System.out.println("  " + songs.getItem(i));
        }
        boolean syncing = activity.findViewById(R.id.sync_progress_bar).getVisibility() == View.VISIBLE;
        System.out.println("Sync bar visible: " + syncing);
        System.out.println("Toasts:");
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Every toast shown since start is listed in order, and its text is read from the
            // toast's shadow.
            System.out.println("  " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
    }
}
