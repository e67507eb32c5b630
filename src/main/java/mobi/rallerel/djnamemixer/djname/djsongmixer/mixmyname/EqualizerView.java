/*
 * Opens an Equalizer on the audio session whose id arrives in the intent and builds a vertical
 * list with a centre-frequency label and a slider for each band. Each slider's progress runs from
 * zero to the width of the band level range, and the progress plus the lowest level becomes the
 * band's level.
 */
package mobi.rallerel.djnamemixer.djname.djsongmixer.mixmyname;

import android.app.Activity;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The equalizer of one deck's audio session: a slider a band, labelled with its centre frequency,
 * spanning the band level range and starting flat. Back hands back nothing.
 */
public class EqualizerView extends Activity {
    Equalizer equalizer;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // When the extra is absent, 0 is used as the session id.
        int sessionId = getIntent().getIntExtra(Main_dj_studio.keyPrefix + "audioSessionId", 0);
        equalizer = new Equalizer(0, sessionId);
        equalizer.setEnabled(true);
        short[] range = equalizer.getBandLevelRange();
        final short minLevel = range[0];

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            TextView label = new TextView(this);
            // getCenterFreq returns milliHertz, so dividing by 1000 gives Hertz for the label.
            label.setText(getString(R.string.band_hz, equalizer.getCenterFreq(band) / 1000));
            layout.addView(label);
            // The anonymous listener can capture only a final copy, because the loop variable
            // changes.
            final short thisBand = band;
            SeekBar slider = new SeekBar(this);
            // Say the range is -1500..1500: max is 3000, and progress 1500 stands for level 0, the
            // flat start.
            slider.setMax(range[1] - minLevel);
            slider.setProgress(-minLevel);
            // The listener is attached after setProgress, so the starting position sets no band
            // level.
            slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress 300 with a lowest level of -1500 sets the band to -1200.
                    equalizer.setBandLevel(thisBand, (short) (progress + minLevel));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(slider);
        }
        setContentView(layout);
    }
}
