/*
 * Tests the music player fragment inside MainActivity: list taps, the play, pause, skip and seek
 * buttons, the seek bar and cleanup on destroy. setUp creates three empty song files and registers
 * each with ShadowMediaPlayer as 20-second media, then reads the fragment's private player by
 * reflection so that tests can check its state. Each helper idles the main looper after acting so
 * posted UI updates land, and pass advances the clock so the scheduled progress updates run.
 */
package com.dorvadex.cloudmusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerFragmentTest {
    /**
     * 20000 ms is what makes the total label read "0:20".
     */
    private static final int DURATION = 20000;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ListView list;
    private MediaPlayer player;

    @Before
    public void setUp() throws Exception {
        File songs = new File(MyUtil.getSongsDirFullPath());
        songs.mkdirs();
        for (String name : new String[] {"a.mp3", "b.mp3", "c.mp3"}) {
            new File(songs, name).createNewFile();
            // Each song is registered under the path the app will play from, so the shadow player
            // can prepare it with a known length.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MyUtil.getSongFullPath(name)),
                    new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        list = (ListView) activity.findViewById(R.id.songs_list_view);
        player = ReflectionHelpers.getField(activity.mMusicPlayerFragment, "mediaPlayer");
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapSong(int position) {
        // The view is null, and position and id are the same value.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String song(int position) {
        return (String) list.getAdapter().getItem(position);
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.songTitle)).getText().toString();
    }

    private String label(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int playImage() {
        // This reports which drawable resource the play button currently shows, which tells play
        // from pause.
        return shadowOf(((ImageButton) activity.findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId();
    }

    private static void pass(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void tappingASongPlaysIt() {
        tapSong(1);
        assertEquals("clicked" + song(1), ShadowToast.getTextOfLatestToast());
        assertTrue(player.isPlaying());
        assertEquals(song(1), title());
        assertEquals(R.drawable.btn_pause, playImage());
        // After 3050 ms the current label reads "0:03". 3.05 s of 20 s gives 15 on a bar whose
        // maximum is 100.
        pass(3050);
        assertEquals("0:03", label(R.id.song_current_duration_label));
        assertEquals("0:20", label(R.id.song_total_duration_label));
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.progress_bar);
        assertEquals(100, seekBar.getMax());
        assertEquals(15, seekBar.getProgress());
    }

    @Test
    public void playTogglesPlaybackAndStartsTheCurrentSongWhenNoneIsLoaded() {
        // The first press with nothing loaded starts song 0.
        click(R.id.btn_play);
        assertTrue(player.isPlaying());
        assertEquals(song(0), title());
        assertEquals(R.drawable.btn_pause, playImage());
        click(R.id.btn_play);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.btn_play, playImage());
        click(R.id.btn_play);
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.btn_pause, playImage());
        click(R.id.btn_play);
        // A song that fails to load leaves no song loaded, so play tries it again.
        ShadowMediaPlayer.addException(DataSource.toDataSource(MyUtil.getSongFullPath(song(1))), new IOException());
        // The failing song leaves nothing loaded, so the next play press retries it. That fails
        // again, the player stays stopped and the play image remains.
        tapSong(1);
        click(R.id.btn_play);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.btn_play, playImage());
    }

    @Test
    public void playWithAnEmptyListDoesNothing() {
        for (File song : new File(MyUtil.getSongsDirFullPath()).listFiles()) {
            song.delete();
        }
        // The list is refreshed after the files are removed, so the adapter is empty when play is
        // pressed.
        activity.mMusicPlayerFragment.setListContent();
        click(R.id.btn_play);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.btn_play, playImage());
    }

    @Test
    public void forwardAndBackwardSeekFiveSecondsWithinTheSong() {
        tapSong(0);
        click(R.id.btn_forward);
        // One forward press moves the position from 0 to 5000.
        assertEquals(5000, player.getCurrentPosition());
        click(R.id.btn_backward);
        // The first backward press returns to 0; the second stays at 0 instead of going negative.
        click(R.id.btn_backward);
        assertEquals(0, player.getCurrentPosition());
        // From 18000, a 5000 ms forward step would pass the 20000 ms end, so the next song starts.
        player.seekTo(DURATION - 2000);
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.btn_forward);
        assertEquals("the end was reached", song(1), title());
    }

    @Test
    public void nextPreviousAndCompletionWrapAround() {
        tapSong(0);
        // Previous from index 0 wraps to index 2, and next from index 2 wraps back to 0.
        click(R.id.btn_prev);
        assertEquals(song(2), title());
        click(R.id.btn_next);
        assertEquals(song(0), title());
        click(R.id.btn_next);
        assertEquals(song(1), title());
        // Letting a whole duration pass completes the song, so play moves to the next one. The
        // second completion wraps from index 2 to 0 and keeps playing.
        pass(DURATION);
        assertEquals(song(2), title());
        pass(DURATION);
        assertEquals(song(0), title());
        assertTrue(player.isPlaying());
    }

    @Test
    public void draggingTheSeekBarSeeksToThatPercent() {
        tapSong(0);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.progress_bar);
        // The listener methods are called directly around setProgress, because the drag itself is
        // not simulated.
        activity.mMusicPlayerFragment.onStartTrackingTouch(seekBar);
        seekBar.setProgress(50);
        activity.mMusicPlayerFragment.onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        // 50 percent of 20000 ms is a 10 s position, so the next progress update shows "0:10".
        assertEquals(MyUtil.getProgressToDuration(50, DURATION), player.getCurrentPosition());
        pass(100);
        assertEquals("0:10", label(R.id.song_current_duration_label));
    }

    @Test
    public void destroyingReleasesThePlayerAndStopsTheUpdates() {
        tapSong(0);
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // Duration.ZERO here means nothing is left scheduled on the main looper, so the repeating
        // progress update was removed.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
