/*
 * Runs a two-deck mixing screen: two looping music decks, six looping sample pads, a one-shot
 * effect with a pitch bar, scratch sounds, a crossfader and a level bar per deck. The player
 * arrays and resume flags are static, so every instance shares them; initialize, which onCreate
 * calls after setting the layout, releases what is left in them and builds new players. Touches
 * reach onTouch and seek bar moves reach onProgressChanged, and both hand off to helpers that
 * pause, retune and restart players. The song list and equalizer screens are opened for a result,
 * and isPick keeps onPause from halting playback while they are shown.
 */
package mobi.rallerel.djnamemixer.djname.djsongmixer.mixmyname;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;

public class Main_dj_studio extends Activity
        implements SoundPool.OnLoadCompleteListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    public static String keyPrefix;

    /**
     * Set by onPause for each pad it paused and cleared by onResume after restarting it; index i
     * matches loopPlayer[i] and loopView[i].
     */
    static boolean[] isLoopContinue = new boolean[6];
    /**
     * Static, so the players outlive a single activity instance until releaseAllPlayers or
     * onDestroy frees them.
     */
    static MediaPlayer[] loopPlayer = new MediaPlayer[6];
    /**
     * Index 0 is deck A and index 1 is deck B throughout the class; onActivityResult may replace
     * either entry with a player for a picked file.
     */
    static MediaPlayer[] musicPlayer = new MediaPlayer[2];
    /**
     * Same pause-and-resume role as isLoopContinue, for the two decks.
     */
    static boolean[] isPlayContinue = new boolean[2];

    AudioManager audioManager;
    private Equalizer equalizer;
    String[] fxNames;
    int bandCount;
    int maxVolume;
    MediaPlayer fxPlayer;
    /**
     * Stream from the latest effect play; the pitch bar and the effect arrows change the rate of
     * this stream only.
     */
    int effectsStreamId;
    Animation rotateA, rotateB;
    SeekBar cfSeek, pitchSeek, volume1Seek, volume2Seek;
    SoundPool scratchSound, scratchSound2, effectsSound;
    TextView songName1View, songName2View;
    ImageView[] recordView = new ImageView[2];
    /**
     * Holds the same two view ids as record1 and record2, so recordView and those fields point to
     * the same views.
     */
    final int[] viewMusic;
    final int[] effects;
    final int[] viewLoop;
    int[] musics;
    final int[] loops;
    int scratchId1, scratchId2, effectsSoundId;
    /**
     * True while a screen opened for a result is showing; onPause then leaves playback running and
     * records nothing to resume.
     */
    boolean isPick = false;
    /**
     * Deck that the next picked song loads into, 0 or 1.
     */
    int loadDeck = 0;
    private String url;

    LinearLayout backLayout;
    ImageView[] loopView = new ImageView[6];
    ImageView[] mainView = new ImageView[2];
    int fxIndex;
    ImageView fxLeft, fxRight, loadA, loadB, playA, playB, stopA, stopB, record1, record2;
    Button fxButton;
    ImageView syncButton;

    /**
     * Resource tables, index-aligned: loops[i] feeds loopPlayer[i] behind the pad viewLoop[i], and
     * musics[i] is the starting track of deck i.
     */
    public Main_dj_studio() {
        musics = new int[]{R.raw.record1_beat, R.raw.record2_beat};
        loops = new int[]{R.raw.loop10, R.raw.loop11, R.raw.loop12, R.raw.loop7, R.raw.loop8, R.raw.loop9};
        viewLoop = new int[]{R.id.iv_loop1, R.id.iv_loop2, R.id.iv_loop3, R.id.iv_loop4, R.id.iv_loop5, R.id.iv_loop6};
        viewMusic = new int[]{R.id.iv_record1, R.id.iv_record2};
        effects = new int[]{R.raw.fx1, R.raw.fx2, R.raw.fx3, R.raw.fx4, R.raw.fx5, R.raw.fx6, R.raw.fx7, R.raw.fx8, R.raw.fx9, R.raw.fx10, R.raw.fx11, R.raw.fx12, R.raw.fx13, R.raw.fx14};
    }

    /**
     * Applies a new level bar value to one deck. progress is the raw level from 0 to maxVolume,
     * scaled by the crossfader share: deck A gets 0.75 minus the crossfade fraction and deck B
     * gets the fraction itself. Example with maxVolume 15 and the crossfader at 50: a level of 12
     * gives deck A 12 × 0.25 / 15 = 0.2. A playing deck is paused around setVolume and then
     * started again, so it does not return to position zero.
     */
    private void applySeekVolume(int progress, int player) {
        float crossfade = (cfSeek.getProgress() / 100.0f);
        float volumeA, volumeB;
        if (musicPlayer[player].isPlaying()) {
            musicPlayer[player].pause();
            if (player == 0) {
                volumeA = progress * (0.75f - crossfade);
                volumeA /= maxVolume;
                musicPlayer[player].setVolume(volumeA, volumeA);
            } else if (player == 1) {
                volumeB = progress * crossfade;
                volumeB /= maxVolume;
                musicPlayer[player].setVolume(volumeB, volumeB);
            }
            musicPlayer[player].start();
        } else if (player == 0) {
            volumeA = progress * (0.75f - crossfade);
            volumeA /= maxVolume;
            musicPlayer[player].setVolume(volumeA, volumeA);
        } else if (player == 1) {
            volumeB = progress * crossfade;
            volumeB /= maxVolume;
            musicPlayer[player].setVolume(volumeB, volumeB);
        }
    }

    /**
     * Stops and frees one player. It is used for a deck's old player once a new file has loaded;
     * any exception is printed and ignored, so the caller continues either way.
     */
    private void releasePlayer(MediaPlayer mp) {
        if (mp != null) {
            try {
                if (mp.isPlaying()) {
                    mp.setLooping(false);
                }
                mp.stop();
                mp.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Frees every deck, loop and effect player. A slot is set to null only after its release
     * succeeds, so a slot whose release throws keeps its reference.
     */
    private void releaseAllPlayers() {
        for (int j = 0; j < musicPlayer.length; j++) {
            if (musicPlayer[j] != null) {
                try {
                    musicPlayer[j].release();
                    musicPlayer[j] = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (fxPlayer != null) {
            try {
                fxPlayer.release();
                fxPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < loopPlayer.length; i++) {
            if (loopPlayer[i] != null) {
                try {
                    loopPlayer[i].release();
                    loopPlayer[i] = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Adds a drawable built from a translucent blue wide paint and a white thin paint to the
     * overlay of one record view. centerDeck is 1-based, so 1 targets recordView[0]. The bounds
     * come from the view's current size, so a view not yet laid out gives a zero-sized drawable.
     * Each call adds another drawable; only clearPressed removes them.
     */
    private void drawLine(int centerDeck) {
        Paint paintGlow = new Paint();
        paintGlow.setStrokeWidth(5);
        paintGlow.setAntiAlias(true);
        paintGlow.setColor(Color.argb(88, 0, 128, 255));
        Paint paintCore = new Paint();
        paintCore.setStrokeWidth(0.1f);
        paintCore.setAntiAlias(true);
        paintCore.setColor(Color.argb(188, 255, 255, 255));
        LineDrawer line = new LineDrawer(paintGlow, paintCore, true);
        ImageView record = recordView[centerDeck - 1];
        line.setBounds(0, 0, record.getWidth(), record.getHeight());
        record.getOverlay().add(line);
    }

    /**
     * Switches a deck between playing and paused, sets the play button image to match and starts
     * or cancels that record's spin. The position is kept while paused.
     */
    private void togglePlay(int viewId, int playerIndex) {
        ImageView playButton = findViewById(viewId);
        if (musicPlayer[playerIndex].isPlaying()) {
            musicPlayer[playerIndex].pause();
            playButton.setImageResource(R.drawable.s_play);
            if (playerIndex == 0) {
                rotateA.cancel();
            } else if (playerIndex == 1) {
                rotateB.cancel();
            }
        } else {
            musicPlayer[playerIndex].start();
            playButton.setImageResource(R.drawable.s_pause);
            if (playerIndex == 0) {
                record1.startAnimation(rotateA);
            } else if (playerIndex == 1) {
                record2.startAnimation(rotateB);
            }
        }
    }

    /**
     * Restarts from position zero everything that is playing. All players are paused and rewound
     * first and only then started, loops before decks, so they restart close together. Players
     * that were stopped stay stopped, and every slot must be non-null.
     */
    private void syncRestart() {
        boolean[] musicWasPlaying = new boolean[2];
        boolean[] loopWasPlaying = new boolean[6];
        Arrays.fill(loopWasPlaying, false);

        for (int i = 0; i < musicPlayer.length; i++) {
            if (musicPlayer[i].isPlaying()) {
                musicPlayer[i].pause();
                musicPlayer[i].seekTo(0);
                musicWasPlaying[i] = true;
            }
        }
        for (int j = 0; j < loopPlayer.length; j++) {
            if (loopPlayer[j].isPlaying()) {
                loopPlayer[j].pause();
                loopPlayer[j].seekTo(0);
                loopWasPlaying[j] = true;
            }
        }

        for (int i = 0; i < loopPlayer.length; i++) {
            if (loopWasPlaying[i]) {
                loopPlayer[i].start();
            }
        }
        for (int i = 0; i < musicPlayer.length; i++) {
            if (musicWasPlaying[i]) {
                musicPlayer[i].start();
            }
        }
    }

    /**
     * Runs when the crossfader moves; progress is its 0 to 100 value. Example with maxVolume 15,
     * levels 12 and 2, and progress 50: deck A gets 12 / 15 × 0.25 = 0.2 and deck B gets 2 / 15 ×
     * 0.5 ≈ 0.067. At progress 0 deck B is silent and deck A gets 0.75 of its level.
     */
    private void updateVolumes(int progress) {
        float vol1 = (float) volume1Seek.getProgress() / maxVolume * (0.75f - (progress / 100.0f));
        float vol2 = (float) volume2Seek.getProgress() / maxVolume * (progress / 100.0f);

        for (int i = 0; i < musicPlayer.length; i++) {
            if (musicPlayer[i].isPlaying()) {
                musicPlayer[i].pause();
                if (i == 0) musicPlayer[i].setVolume(vol1, vol1);
                else if (i == 1) musicPlayer[i].setVolume(vol2, vol2);
                musicPlayer[i].start();
            } else {
                if (i == 0) musicPlayer[i].setVolume(vol1, vol1);
                else if (i == 1) musicPlayer[i].setVolume(vol2, vol2);
            }
        }
    }

    /**
     * Acts only on a playing deck: it pauses, rewinds to zero and resets the button and spin. A
     * paused deck keeps its position.
     */
    private void stopPlayer(int viewId, int playerIndex) {
        ImageView playButton = findViewById(viewId);
        if (musicPlayer[playerIndex].isPlaying()) {
            musicPlayer[playerIndex].pause();
            musicPlayer[playerIndex].seekTo(0);
            playButton.setImageResource(R.drawable.s_play);
            if (playerIndex == 0) {
                rotateA.cancel();
            } else if (playerIndex == 1) {
                rotateB.cancel();
            }
        }
    }

    /**
     * isPick is set before the list opens so that the onPause that follows keeps the decks
     * running. loadDeck is read only in onActivityResult, which runs later.
     */
    private void openSongList(int playerIndex) {
        isPick = true;
        Intent intent = new Intent(this, ListViewActivity.class);
        startActivityForResult(intent, 1);
        loadDeck = playerIndex;
    }

    @SuppressLint("WrongConstant")
    public void initialize() {
        // Hardware volume keys now control the music stream, whose maximum becomes maxVolume
        // below.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The static arrays may still hold players from an earlier instance, so they are freed
        // before new ones are created.
        releaseAllPlayers();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Three single-stream pools, one per scratch deck and one for effects; a new play in a
        // pool can take the stream of the sound already playing there.
        scratchSound = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        scratchSound.setOnLoadCompleteListener(this);
        scratchSound2 = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        scratchSound2.setOnLoadCompleteListener(this);
        effectsSound = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        effectsSound.setOnLoadCompleteListener(this);
        effectsSoundId = effectsSound.load(this, R.raw.fx1, 1);
        scratchId1 = scratchSound.load(this, R.raw.scratch3, 1);
        scratchId2 = scratchSound2.load(this, R.raw.scratch4, 1);

        rotateA = AnimationUtils.loadAnimation(this, R.anim.rotate);
        rotateB = AnimationUtils.loadAnimation(this, R.anim.rotate);
        fxPlayer = MediaPlayer.create(this, effects[0]);
        fxNames = getResources().getStringArray(R.array.fx_array);

        // Device-dependent top of the music stream. The level bars use it as their maximum, and
        // volumes are divided by it to get the 0 to 1 range that setVolume takes.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        Arrays.fill(isLoopContinue, false);

        for (int i = 0; i < musicPlayer.length; i++) {
            musicPlayer[i] = MediaPlayer.create(this, musics[i]);
            musicPlayer[i].setAudioStreamType(AudioManager.STREAM_MUSIC);
            musicPlayer[i].setLooping(true);
        }
        for (int i = 0; i < loopPlayer.length; i++) {
            loopPlayer[i] = MediaPlayer.create(this, loops[i]);
            loopPlayer[i].setAudioStreamType(AudioManager.STREAM_MUSIC);
            loopPlayer[i].setLooping(true);
        }

        // Attached only to deck A's audio session at priority 0, and used here only to count
        // bands.
        equalizer = new Equalizer(0, musicPlayer[0].getAudioSessionId());
        bandCount = equalizer.getNumberOfBands();
        Log.d("myLogs", "mn " + bandCount);
        // Both EQ buttons are hidden unless the device reports exactly five bands.
        if (bandCount != 5) {
            findViewById(R.id.btn_eqA).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn_eqB).setVisibility(View.INVISIBLE);
        }

        for (int i = 0; i < loopView.length; i++) {
            loopView[i] = findViewById(viewLoop[i]);
            loopView[i].setOnTouchListener(this);
        }
        songName1View = findViewById(R.id.songname1);
        songName2View = findViewById(R.id.songname2);

        fxLeft = findViewById(R.id.iv_fx_left);
        fxRight = findViewById(R.id.iv_fx_right);
        loadA = findViewById(R.id.iv_loadA);
        loadB = findViewById(R.id.iv_loadB);
        playA = findViewById(R.id.iv_playA);
        playB = findViewById(R.id.iv_playB);
        stopA = findViewById(R.id.iv_stopA);
        stopB = findViewById(R.id.iv_stopB);
        record1 = findViewById(R.id.iv_record1);
        record2 = findViewById(R.id.iv_record2);
        fxButton = findViewById(R.id.btn_fx);
        syncButton = findViewById(R.id.btn_sync);

        fxLeft.setOnTouchListener(this);
        fxRight.setOnTouchListener(this);
        loadA.setOnTouchListener(this);
        loadB.setOnTouchListener(this);
        playA.setOnTouchListener(this);
        playB.setOnTouchListener(this);
        stopA.setOnTouchListener(this);
        stopB.setOnTouchListener(this);
        record1.setOnTouchListener(this);
        record2.setOnTouchListener(this);
        fxButton.setOnTouchListener(this);
        syncButton.setOnTouchListener(this);

        cfSeek = findViewById(R.id.sb_AB_volume);
        volume1Seek = findViewById(R.id.sb_levelA_volume);
        volume2Seek = findViewById(R.id.sb_levelB_volume);
        pitchSeek = findViewById(R.id.sb_pitch_fx);

        // Progress values are set before any listener is attached, so they do not reach
        // onProgressChanged; applyVolume then applies the starting mix once for each deck. With
        // maxVolume 15 the levels start at 12 and 2.
        volume1Seek.setMax(maxVolume);
        volume2Seek.setMax(maxVolume);
        cfSeek.setMax(100);

        cfSeek.setProgress(50);
        volume1Seek.setProgress((int) (0.85f * maxVolume));
        volume2Seek.setProgress((int) (0.15f * maxVolume));
        cfSeek.setOnSeekBarChangeListener(this);
        volume1Seek.setOnSeekBarChangeListener(this);
        volume2Seek.setOnSeekBarChangeListener(this);
        pitchSeek.setOnSeekBarChangeListener(this);

        applyVolume(0);
        applyVolume(1);

        Arrays.fill(isPlayContinue, false);
        backLayout = findViewById(R.id.back_layout);

        for (int i = 0; i < recordView.length; i++) {
            recordView[i] = findViewById(viewMusic[i]);
        }
    }

    /**
     * Recomputes one deck's volume from the current crossfader and level bars, with the same
     * formula as applySeekVolume. It is called at start-up and after a new song loads.
     */
    public void applyVolume(int playerIndex) {
        float crossfade = cfSeek.getProgress() / 100.0f;

        float levelA = (float) volume1Seek.getProgress() / maxVolume;
        float levelB = (float) volume2Seek.getProgress() / maxVolume;

        if (musicPlayer[playerIndex].isPlaying()) {
            musicPlayer[playerIndex].pause();
            if (playerIndex == 0) {
                float volume = (0.75f - crossfade) * levelA;
                musicPlayer[playerIndex].setVolume(volume, volume);
            } else if (playerIndex == 1) {
                float volume = levelB * crossfade;
                musicPlayer[playerIndex].setVolume(volume, volume);
            }
            musicPlayer[playerIndex].start();
        } else {
            if (playerIndex == 0) {
                float volume = (0.75f - crossfade) * levelA;
                musicPlayer[playerIndex].setVolume(volume, volume);
            } else if (playerIndex == 1) {
                float volume = levelB * crossfade;
                musicPlayer[playerIndex].setVolume(volume, volume);
            }
        }
    }

    /**
     * Removes every overlay drawable that linePressed added to either record.
     */
    public void clearPressed(View view) {
        recordView[0].getOverlay().clear();
        recordView[1].getOverlay().clear();
    }

    /**
     * Opens the equalizer screen with deck A's audio session id under a key built from keyPrefix.
     * It uses the same request code as the song list.
     */
    public void eqA(View view) {
        Intent intent = new Intent(this, EqualizerView.class);
        intent.putExtra(keyPrefix + "audioSessionId", musicPlayer[0].getAudioSessionId());
        isPick = true;
        Log.d("myLogs", "id = " + musicPlayer[0].getAudioSessionId());
        startActivityForResult(intent, 1);
    }

    /**
     * Same as eqA, for deck B's session.
     */
    public void eqB(View view) {
        Intent intent = new Intent(this, EqualizerView.class);
        intent.putExtra(keyPrefix + "audioSessionId", musicPlayer[1].getAudioSessionId());
        isPick = true;
        Log.d("myLogs", "id = " + musicPlayer[1].getAudioSessionId());
        startActivityForResult(intent, 1);
    }

    public void linePressed(View view) {
        drawLine(1);
        drawLine(2);
    }

    /**
     * The request code is not checked, so a result from the song list and one from the equalizer
     * are handled alike; only a null data Intent ends the call early. isPick is cleared first, so
     * onPause acts normally again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        isPick = false;
        if (data == null) {
            return;
        }
        url = data.getStringExtra("url");
        // The play state is read before the player is released, because a released player can no
        // longer report it. The new player starts only if the old one was playing. A file that
        // cannot be set or prepared leaves the deck with its old player and name.
        boolean wasPlaying = musicPlayer[loadDeck].isPlaying();
        MediaPlayer previous = musicPlayer[loadDeck];
        musicPlayer[loadDeck] = new MediaPlayer();
        try {
            musicPlayer[loadDeck].setDataSource(url);
            musicPlayer[loadDeck].setAudioStreamType(AudioManager.STREAM_MUSIC);
            musicPlayer[loadDeck].prepare();
            // The text after the last slash becomes the deck's label; "/music/a/track.mp3" shows
            // "track.mp3".
            String[] segments = url.split("/");
            String fileName = segments[segments.length - 1];
            if (loadDeck == 0) songName1View.setText(fileName);
            else songName2View.setText(fileName);
        } catch (Exception e) {
            e.printStackTrace();
            musicPlayer[loadDeck].release();
            musicPlayer[loadDeck] = previous;
            return;
        }
        releasePlayer(previous);
        // The new player must loop like the starting tracks, and it gets the current mix before it
        // is started.
        musicPlayer[loadDeck].setLooping(true);

        applyVolume(loadDeck);
        if (wasPlaying) musicPlayer[loadDeck].start();
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onBackPressed() {
        // A single listener serves both dialog buttons and tells them apart by the button value.
        ExitConfirmListener listener = new ExitConfirmListener();
        new AlertDialog.Builder(this).setMessage(R.string.exit_question)
                .setPositiveButton(R.string.yes, listener).setNegativeButton(R.string.no, listener).show();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The window feature must be requested before setContentView, and initialize must come
        // after it because it looks up views from the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.new_dj_studio);
        initialize();
    }

    @Override
    public void onDestroy() {
        releaseAllPlayers();
        scratchSound.release();
        scratchSound2.release();
        effectsSound.release();
        equalizer.release();
        super.onDestroy();
    }

    @Override
    public void onLoadComplete(SoundPool sound, int id, int status) {
    }

    @Override
    public void onPause() {
        // Skipped entirely while isPick is set. Otherwise each player that is playing is paused
        // and flagged so that onResume restarts it.
        for (int i = 0; i < musicPlayer.length; i++) {
            if (!isPick && musicPlayer[i].isPlaying()) {
                musicPlayer[i].pause();
                isPlayContinue[i] = true;
            }
        }
        for (int i = 0; i < loopPlayer.length; i++) {
            if (!isPick && loopPlayer[i].isPlaying()) {
                loopPlayer[i].pause();
                isLoopContinue[i] = true;
            }
        }
        super.onPause();
    }

    /**
     * The crossfader goes to updateVolumes, and each level bar goes to applySeekVolume for its
     * deck. The pitch bar sets the rate of the last effect stream to progress × 2 / 100, so 50
     * gives normal speed 1.0 and 100 gives 2.0.
     */
    @Override
    public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
        int id = sb.getId();
        if (id != R.id.sb_AB_volume) {
            switch (id) {
                case R.id.sb_levelA_volume:
                    applySeekVolume(progress, 0);
                    return;
                case R.id.sb_levelB_volume:
                    applySeekVolume(progress, 1);
                    return;
                case R.id.sb_pitch_fx:
                    effectsSound.setRate(effectsStreamId, (progress * 2) / 100.0f);
                    return;
                default:
                    return;
            }
        }
        updateVolumes(progress);
    }

    @Override
    public void onResume() {
        // Restarts only players that onPause flagged, then clears each flag so that a later resume
        // does not restart them again.
        super.onResume();
        for (int i = 0; i < musicPlayer.length; i++) {
            if (isPlayContinue[i]) {
                musicPlayer[i].start();
                isPlayContinue[i] = false;
            }
        }
        for (int i = 0; i < loopPlayer.length; i++) {
            if (isLoopContinue[i]) {
                loopPlayer[i].start();
                isLoopContinue[i] = false;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Only ACTION_DOWN is handled, and false is always returned, so the event is never consumed.
     * The pad loop below runs for every touched view but matches only the six pad ids.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }

        for (int i = 0; i < loopView.length; i++) {
            if (view.getId() == viewLoop[i]) {
                // A playing pad is paused and rewound, so its next start is from the beginning; a
                // silent pad starts looping.
                if (loopPlayer[i].isPlaying()) {
                    loopView[i].setImageResource(R.drawable.btn_loop_off);
                    if (loopPlayer[i].isPlaying()) {
                        loopPlayer[i].pause();
                        loopPlayer[i].seekTo(0);
                    }
                } else {
                    loopView[i].setImageResource(R.drawable.btn_loop_on);
                    if (!loopPlayer[i].isPlaying()) loopPlayer[i].start();
                }
            }
        }

        int id = view.getId();
        if (id == R.id.btn_fx) {
            // Plays the selected effect once at volume 0.75. Its rate is the pitch value plus
            // 0.01, so a pitch of 0 gives 0.01 instead of 0.
            effectsStreamId = effectsSound.play(effectsSoundId, 0.75f, 0.75f, 0, 0, ((pitchSeek.getProgress() * 2) / 100.0f) + 0.01f);
        } else if (id != R.id.btn_sync) {
            switch (id) {
                case R.id.iv_fx_left:
                    // Wraps backward: at index 0 it moves to the last name. fxNames must have no
                    // more entries than effects, since the same index selects the sound.
                    if (fxIndex <= 0) fxIndex = fxNames.length;
                    fxIndex--;
                    fxButton.setText(fxNames[fxIndex]);
                    effectsSoundId = effectsSound.load(this, effects[fxIndex], 1);
                    // Loading returns a new sample id for the next play; the rate applies to the
                    // stream that is already playing.
                    effectsSound.setRate(effectsStreamId, (pitchSeek.getProgress() * 2) / 100.0f);
                    break;
                case R.id.iv_fx_right:
                    // Wraps forward: after the last name it returns to index 0.
                    if (fxIndex < fxNames.length - 1) fxIndex++;
                    else fxIndex = 0;
                    fxButton.setText(fxNames[fxIndex]);
                    effectsSoundId = effectsSound.load(this, effects[fxIndex], 1);
                    effectsSound.setRate(effectsStreamId, (pitchSeek.getProgress() * 2) / 100.0f);
                    break;
                case R.id.iv_loadA:
                    openSongList(0);
                    break;
                case R.id.iv_loadB:
                    openSongList(1);
                    break;
                case R.id.iv_playA:
                    togglePlay(R.id.iv_playA, 0);
                    break;
                case R.id.iv_playB:
                    togglePlay(R.id.iv_playB, 1);
                    break;
                case R.id.iv_record1:
                    // A scratch plays only while its deck is playing, at 0.75 volume and 0.75
                    // rate.
                    if (musicPlayer[0].isPlaying()) {
                        scratchSound.play(scratchId1, 0.75f, 0.75f, 0, 0, 0.75f);
                        break;
                    }
                    break;
                case R.id.iv_record2:
                    if (musicPlayer[1].isPlaying()) {
                        scratchSound2.play(scratchId2, 0.75f, 0.75f, 0, 0, 0.75f);
                        break;
                    }
                    break;
                case R.id.iv_stopA:
                    stopPlayer(R.id.iv_playA, 0);
                    break;
                case R.id.iv_stopB:
                    stopPlayer(R.id.iv_playB, 1);
                    break;
            }
        } else {
            syncRestart();
        }
        return false;
    }

    /**
     * Sends a plain-text message holding a store page address built from this package name to any
     * app that handles ACTION_SEND.
     */
    public void share(View view) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        intent.setType("text/plain");
        startActivity(intent);
    }

    /**
     * Handles both buttons of the exit dialog that onBackPressed shows.
     */
    class ExitConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // No cancels the dialog and Yes finishes the activity. Any other value does nothing.
            if (which != DialogInterface.BUTTON_NEGATIVE) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    finish();
                }
            } else {
                dialog.cancel();
            }
        }
    }
}
