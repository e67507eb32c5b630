/*
 * Drives the studio activity under Robolectric through its jobs, building a fresh studio for each
 * test in the @Before method and checking results through the shadows of its players, sound pools
 * and views. Two shadows registered through @Config extend Robolectric's: one keeps the rate set
 * on each SoundPool stream so the pitch test can read it back, and the other makes prepare fail
 * for one chosen data source. Helpers press a view and run what it posted, advance the main
 * looper's clock so players move on, read icons and spin state, and hand a child screen's result
 * back to the studio.
 */
package mobi.rallerel.djnamemixer.djname.djsongmixer.mixmyname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The jobs of shared/jobs.md, each from the studio's start as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StudioTest.RateShadow.class, StudioTest.PrepareShadow.class})
public class StudioTest {
    /** Robolectric's SoundPool drops the rate a stream is set to; this keeps it. */
    @Implements(SoundPool.class)
    public static class RateShadow extends ShadowSoundPool {
        /**
         * Keyed by stream id and static so a test can read it without reaching the shadow
         * instance; a later rate for the same stream replaces the earlier one.
         */
        static final Map<Integer, Float> rates = new HashMap<>();

        @Implementation
        protected void setRate(int streamId, float rate) {
            rates.put(streamId, rate);
        }
    }

    /** Robolectric prepares every source it knows; this fails for one, as for a file no decoder reads. */
    @Implements(MediaPlayer.class)
    public static class PrepareShadow extends ShadowMediaPlayer {
        /**
         * While this is null no source matches, so prepare never fails here.
         */
        static DataSource unsupported;

        @Implementation
        protected void prepare() {
            // The null check covers a prepare called before any data source was set.
            if (getDataSource() != null && getDataSource().equals(unsupported)) {
                // IOException is checked and prepare declares nothing, so raise rethrows it
                // unchecked and the studio sees the IOException that a real prepare may throw.
                PrepareShadow.<RuntimeException>raise(new IOException("unsupported"));
            }
            super.prepare();
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> void raise(Throwable checked) throws T {
            // The cast is erased at run time, so the checked exception passes through unchanged.
            throw (T) checked;
        }
    }

    private ActivityController<Main_dj_studio> controller;
    private Main_dj_studio studio;
    private MediaPlayer deckA;
    private MediaPlayer deckB;

    @Before
    public void start() {
        // Robolectric decodes no audio: every data source is reported as a ten-second sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // The provider is set before the build, because setup already gives the decks their data
        // sources.
        controller = Robolectric.buildActivity(Main_dj_studio.class).setup();
        studio = controller.get();
        // The deck players are statics of the studio, so they are read only after setup has filled
        // them.
        deckA = Main_dj_studio.musicPlayer[0];
        deckB = Main_dj_studio.musicPlayer[1];
    }

    private void touch(int id) {
        // Only an ACTION_DOWN at time 0 is sent, since these views act on the press; clicks
        // elsewhere use performClick.
        studio.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle();
    }

    /** Runs what the touch or click posted, as the main thread would. */
    private static void idle() {
        // Runs the tasks due now without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void play(long millis) {
        // Moves the main looper's clock forward by millis; the shadow players' positions follow
        // that clock, so a deck played for 300 ms reports at least 300.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private int icon(int id) {
        // The shadow keeps the resource id the drawable came from, so icons compare against
        // R.drawable ids.
        return shadowOf(((ImageView) studio.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private boolean spinning(int recordId) {
        Animation spin = studio.findViewById(recordId).getAnimation();
        // An animation that was cancelled can stay attached with start time Long.MIN_VALUE, so
        // that case and no animation both count as still.
        return spin != null && spin.getStartTime() != Long.MIN_VALUE;
    }

    private static DataSource raw(int id) {
        return DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + id);
    }

    private static float volume(MediaPlayer player) {
        // Only the left channel is read as the deck's volume.
        return shadowOf(player).getLeftVolume();
    }

    /** Hands the child screen's result back to the studio, as Android does when it closes. */
    private void returnTo(Activity child) {
        // getNextStartedActivityForResult consumes the studio's recorded start, so each returnTo
        // pairs with one screen the studio opened, even when the child was built without that
        // intent.
        Intent started = shadowOf(studio).getNextStartedActivityForResult().intent;
        shadowOf(studio).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void launcherOpensTheStudioWithItsBeatsLoopsEffectsAndMixer() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Main_dj_studio.class.getName(), launch.getComponent().getClassName());
        assertEquals(raw(R.raw.record1_beat), shadowOf(deckA).getDataSource());
        assertEquals(raw(R.raw.record2_beat), shadowOf(deckB).getDataSource());
        assertEquals(14, studio.fxNames.length);
        assertEquals(50, studio.cfSeek.getProgress());
        assertEquals(15, studio.volume1Seek.getMax());
        assertEquals(12, studio.volume1Seek.getProgress());
        assertEquals(2, studio.volume2Seek.getProgress());
        // 0.2 is 12/15 times 0.25, while deck B's 2/15 is scaled by 0.5, so the crossfader at 50
        // weights the decks differently.
        assertEquals(0.2f, volume(deckA), 1e-4f);
        assertEquals(2f / 15 * 0.5f, volume(deckB), 1e-4f);
        assertEquals(View.VISIBLE, studio.findViewById(R.id.btn_eqA).getVisibility());
        assertEquals(View.VISIBLE, studio.findViewById(R.id.btn_eqB).getVisibility());
    }

    @Test
    public void playPausesAndResumesEachDeckWhereItWas() {
        // Each row pairs a deck's play button with its record.
        int[][] decks = {{R.id.iv_playA, R.id.iv_record1}, {R.id.iv_playB, R.id.iv_record2}};
        for (int deck = 0; deck < 2; deck++) {
            MediaPlayer player = Main_dj_studio.musicPlayer[deck];
            touch(decks[deck][0]);
            assertTrue(player.isPlaying());
            assertEquals(R.drawable.s_pause, icon(decks[deck][0]));
            assertTrue(spinning(decks[deck][1]));
            play(300);
            int position = player.getCurrentPosition();
            touch(decks[deck][0]);
            assertFalse(player.isPlaying());
            assertTrue(position >= 300);
            // Pausing keeps the position the deck had reached.
            assertEquals(position, player.getCurrentPosition());
            assertEquals(R.drawable.s_play, icon(decks[deck][0]));
            assertFalse(spinning(decks[deck][1]));
        }
    }

    @Test
    public void stopRewindsAPlayingDeckAndLeavesAPausedOne() {
        touch(R.id.iv_playB);
        play(300);
        touch(R.id.iv_stopB);
        assertFalse(deckB.isPlaying());
        assertEquals(0, deckB.getCurrentPosition());
        assertEquals(R.drawable.s_play, icon(R.id.iv_playB));
        assertFalse(spinning(R.id.iv_record2));

        touch(R.id.iv_playA);
        play(300);
        // Deck A is paused here, so the stop below must leave its position as it was.
        touch(R.id.iv_playA);
        int position = deckA.getCurrentPosition();
        touch(R.id.iv_stopA);
        assertEquals(position, deckA.getCurrentPosition());
    }

    @Test
    public void eachLoopPadStartsItsLoopAndStopsAndRewindsIt() {
        // viewLoop and loops are parallel by index, one view id and one raw resource for each of
        // the six pads.
        for (int i = 0; i < 6; i++) {
            MediaPlayer loop = Main_dj_studio.loopPlayer[i];
            touch(studio.viewLoop[i]);
            assertTrue(loop.isPlaying());
            assertEquals(raw(studio.loops[i]), shadowOf(loop).getDataSource());
            assertEquals(R.drawable.btn_loop_on, icon(studio.viewLoop[i]));
            play(200);
            touch(studio.viewLoop[i]);
            assertFalse(loop.isPlaying());
            assertEquals(0, loop.getCurrentPosition());
            assertEquals(R.drawable.btn_loop_off, icon(studio.viewLoop[i]));
        }
    }

    @Test
    public void syncRestartsWhatPlaysFromTheStart() {
        touch(R.id.iv_playA);
        // The third pad drives loopPlayer[2], the player checked below.
        touch(R.id.iv_loop3);
        play(400);
        // Sync rewinds only what was playing; deck B and the first loop stay stopped.
        touch(R.id.btn_sync);
        assertTrue(deckA.isPlaying());
        assertEquals(0, deckA.getCurrentPosition());
        assertTrue(Main_dj_studio.loopPlayer[2].isPlaying());
        assertEquals(0, Main_dj_studio.loopPlayer[2].getCurrentPosition());
        assertFalse(deckB.isPlaying());
        assertFalse(Main_dj_studio.loopPlayer[0].isPlaying());
    }

    @Test
    public void effectsWrapAroundAndPlayAtThePitchRate() {
        TextView fx = studio.findViewById(R.id.btn_fx);
        // Going left from the first effect wraps to index 13, and going right from there wraps
        // back to 0.
        touch(R.id.iv_fx_left);
        assertEquals(studio.fxNames[13], fx.getText().toString());
        touch(R.id.iv_fx_right);
        assertEquals(studio.fxNames[0], fx.getText().toString());
        touch(R.id.iv_fx_right);
        assertEquals(studio.fxNames[1], fx.getText().toString());

        // The second effect plays R.raw.fx2; pitch 25 should start it at rate 0.51.
        studio.pitchSeek.setProgress(25);
        touch(R.id.btn_fx);
        ShadowSoundPool effects = shadowOf(studio.effectsSound);
        assertEquals(1, effects.getResourcePlaybacks(R.raw.fx2).size());
        assertEquals(0.51f, effects.getResourcePlaybacks(R.raw.fx2).get(0).rate, 1e-4f);
        // Moving the pitch while the effect sounds changes the running stream's rate, which only
        // RateShadow keeps.
        studio.pitchSeek.setProgress(75);
        assertEquals(1.5f, RateShadow.rates.get(studio.effectsStreamId), 1e-4f);
    }

    @Test
    public void scratchSoundsOnlyOnAPlayingDeck() {
        // The deck is not playing yet, so touching its record must not scratch.
        touch(R.id.iv_record1);
        assertFalse(shadowOf(studio.scratchSound).wasResourcePlayed(R.raw.scratch3));
        touch(R.id.iv_playA);
        touch(R.id.iv_record1);
        // Deck B is not playing, so its record makes no scratch4 sound.
        touch(R.id.iv_record2);
        assertTrue(shadowOf(studio.scratchSound).wasResourcePlayed(R.raw.scratch3));
        assertFalse(shadowOf(studio.scratchSound2).wasResourcePlayed(R.raw.scratch4));
    }

    @Test
    public void eachDeckFollowsTheMixerWhicheverSliderMoved() {
        touch(R.id.iv_playA);
        // At crossfader 60 the factors become 0.15 for deck A and 0.6 for deck B.
        studio.cfSeek.setProgress(60);
        assertEquals(12f / 15 * 0.15f, volume(deckA), 1e-4f);
        assertEquals(2f / 15 * 0.6f, volume(deckB), 1e-4f);
        // Each volume slider changes only its own deck, still scaled by the same crossfader
        // factor.
        studio.volume1Seek.setProgress(10);
        assertEquals(10f / 15 * 0.15f, volume(deckA), 1e-4f);
        studio.volume2Seek.setProgress(5);
        assertEquals(5f / 15 * 0.6f, volume(deckB), 1e-4f);
        assertTrue(deckA.isPlaying());
    }

    @Test
    public void shareSendsTheStoreLink() {
        // Share acts on a click, so performClick is used instead of touch.
        studio.findViewById(R.id.btn_share).performClick();
        Intent sent = shadowOf(studio).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("https://play.google.com/store/apps/details?id=" + studio.getPackageName(),
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void leavingPausesWhatPlaysUnlessAScreenOfTheStudioIsInFront() {
        touch(R.id.iv_playA);
        touch(R.id.iv_loop1);
        controller.pause();
        assertFalse(deckA.isPlaying());
        assertFalse(Main_dj_studio.loopPlayer[0].isPlaying());
        // Resume restarts only what pause stopped, so deck B, never played, stays stopped.
        controller.resume();
        assertTrue(deckA.isPlaying());
        assertTrue(Main_dj_studio.loopPlayer[0].isPlaying());
        assertFalse(deckB.isPlaying());

        // With the song list open in front, leaving the studio must keep its players going.
        touch(R.id.iv_loadB);
        controller.pause();
        assertTrue(deckA.isPlaying());
        assertTrue(Main_dj_studio.loopPlayer[0].isPlaying());
    }

    @Test
    public void closingReleasesEveryPlayer() {
        // The arrays are copied first because destroy empties their slots, as the last two
        // assertions check.
        MediaPlayer[] loops = Main_dj_studio.loopPlayer.clone();
        MediaPlayer fx = studio.fxPlayer;
        // Runs the teardown in the order Android uses.
        controller.pause().stop().destroy();
        for (MediaPlayer player : new MediaPlayer[]{deckA, deckB, fx, loops[0], loops[5]}) {
            // END is the state a player enters once released.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
        assertNull(Main_dj_studio.musicPlayer[1]);
        assertNull(Main_dj_studio.loopPlayer[5]);
    }

    @Test
    public void aSongPickedFromTheListPlaysOnTheDeck() throws Exception {
        // The Music folder starts empty in Robolectric's sandbox, so the first list has no rows.
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        ListViewActivity list = Robolectric.buildActivity(ListViewActivity.class).setup().get();
        assertEquals(0, list.getListAdapter().getCount());

        // b.mp3 is created before a.mp3 to show that the list sorts rows by name.
        assertTrue(new File(music, "b.mp3").createNewFile());
        assertTrue(new File(music, "a.mp3").createNewFile());
        // Deck B plays before the load, so the new song is expected to play too.
        touch(R.id.iv_playB);
        touch(R.id.iv_loadB);
        // peek leaves the start recorded for returnTo to consume.
        Intent open = shadowOf(studio).peekNextStartedActivityForResult().intent;
        assertEquals(ListViewActivity.class.getName(), open.getComponent().getClassName());
        list = Robolectric.buildActivity(ListViewActivity.class, open).setup().get();
        assertEquals(2, list.getListAdapter().getCount());
        assertEquals("a.mp3", list.getListAdapter().getItem(0));
        // After sorting, row 1 is b.mp3.
        shadowOf(list.getListView()).performItemClick(1);
        assertTrue(list.isFinishing());
        returnTo(list);

        String path = new File(music, "b.mp3").getAbsolutePath();
        TextView name = studio.findViewById(R.id.songname2);
        assertEquals("b.mp3", name.getText().toString());
        MediaPlayer loaded = Main_dj_studio.musicPlayer[1];
        assertEquals(DataSource.toDataSource(path), shadowOf(loaded).getDataSource());
        assertTrue(loaded.isPlaying());

        touch(R.id.iv_loadB);
        list = Robolectric.buildActivity(ListViewActivity.class).setup().get();
        // Back sets no result, so the studio must keep the player it had and the song's name.
        list.onBackPressed();
        returnTo(list);
        assertSame(loaded, Main_dj_studio.musicPlayer[1]);
        assertEquals("b.mp3", name.getText().toString());
    }

    @Test
    public void aSongThatCannotBeLoadedLeavesTheDeckAsItWas() throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        File unreadable = new File(music, "bad.mp3");
        File unsupported = new File(music, "odd.mp3");
        assertTrue(unreadable.createNewFile() && unsupported.createNewFile());
        // This source makes setDataSource throw, while the next fails only later, in prepare.
        ShadowMediaPlayer.addException(DataSource.toDataSource(unreadable.getAbsolutePath()), new IOException("unreadable"));
        PrepareShadow.unsupported = DataSource.toDataSource(unsupported.getAbsolutePath());
        touch(R.id.iv_playA);
        TextView name = studio.findViewById(R.id.songname1);
        // Rows 0 and 1 are bad.mp3 and odd.mp3 in name order: one fails at setDataSource and one
        // at prepare.
        for (int row = 0; row < 2; row++) {
            touch(R.id.iv_loadA);
            ListViewActivity list = Robolectric.buildActivity(ListViewActivity.class).setup().get();
            shadowOf(list.getListView()).performItemClick(row);
            returnTo(list);
            assertSame(deckA, Main_dj_studio.musicPlayer[0]);
            assertTrue(deckA.isPlaying());
            assertEquals(studio.getString(R.string.beat_a), name.getText().toString());
        }
    }

    @Test
    public void theEqualizerOfDeckBSetsItsBands() {
        studio.findViewById(R.id.btn_eqB).performClick();
        Intent open = shadowOf(studio).peekNextStartedActivityForResult().intent;
        assertEquals(EqualizerView.class.getName(), open.getComponent().getClassName());
        int session = deckB.getAudioSessionId();
        // -1 as the default makes a missing extra fail the check.
        assertEquals(session, open.getIntExtra(Main_dj_studio.keyPrefix + "audioSessionId", -1));

        EqualizerView screen = Robolectric.buildActivity(EqualizerView.class, open).setup().get();
        // The content frame's first child is the layout the screen set, whose children alternate
        // label and slider, so slider i sits at 2i+1.
        ViewGroup bands = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        SeekBar[] sliders = new SeekBar[bands.getChildCount() / 2];
        for (int i = 0; i < sliders.length; i++) {
            sliders[i] = (SeekBar) bands.getChildAt(2 * i + 1);
        }
        assertEquals(5, sliders.length);
        // Progress 300 reads back as level 300 only because the band range starts at 0 here.
        shadowOf(sliders[2]).getOnSeekBarChangeListener().onProgressChanged(sliders[2], 300, true);
        // Robolectric keeps no session for an audio effect on SDK 35: the screen's own equalizer is read.
        assertTrue(screen.equalizer.getEnabled());
        assertEquals(300, screen.equalizer.getBandLevel((short) 2));

        // Back returns no intent, and neither deck's player may be replaced.
        screen.onBackPressed();
        returnTo(screen);
        assertNull(shadowOf(screen).getResultIntent());
        assertSame(deckB, Main_dj_studio.musicPlayer[1]);
        assertSame(deckA, Main_dj_studio.musicPlayer[0]);
    }

    private int centre(int recordId) {
        View record = studio.findViewById(recordId);
        Bitmap picture = Bitmap.createBitmap(record.getWidth(), record.getHeight(), Bitmap.Config.ARGB_8888);
        record.draw(new Canvas(picture));
        // Reads the pixel at the record's centre, on its middle horizontal line.
        return picture.getPixel(record.getWidth() / 2, record.getHeight() / 2);
    }

    @Test
    public void lineGlowsOnBothRecordsAndClearTakesItAway() {
        int plain = centre(R.id.iv_record1);
        studio.findViewById(R.id.btn_line).performClick();
        for (int record : new int[]{R.id.iv_record1, R.id.iv_record2}) {
            // A glow counts as present when blue exceeds red by more than 40 at the centre.
            assertTrue(Color.blue(centre(record)) > Color.red(centre(record)) + 40);
        }
        studio.findViewById(R.id.btn_clear).performClick();
        // Clear must restore exactly the pixel drawn before any line.
        assertEquals(plain, centre(R.id.iv_record1));
        assertEquals(plain, centre(R.id.iv_record2));
    }

    @Test
    public void backAsksBeforeLeaving() {
        touch(R.id.iv_playA);
        studio.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The negative button dismisses the dialog, and the studio stays open with deck A still
        // playing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(studio.isFinishing());
        assertTrue(deckA.isPlaying());

        studio.onBackPressed();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button is the one that finishes the studio.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(studio.isFinishing());
    }
}
