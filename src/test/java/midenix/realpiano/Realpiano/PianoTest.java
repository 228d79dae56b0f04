/*
 * Robolectric tests of the piano screen that Phone.start opens: key touches, the toolbar toggles,
 * the key-size popup, the scroll bar, the volume and the settings screen. Each test drives views
 * as a finger or hardware key would, then reads back view state, the sounds that Phone.played
 * lists, and the shadow vibrator and AudioManager. Phone.start resets the app's static fields but
 * not its saved preferences. So a second Phone.start inside one test shows what the earlier clicks
 * stored.
 */
package midenix.realpiano.Realpiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import midenix.realpiano.R;

@RunWith(RobolectricTestRunner.class)
public class PianoTest {

    /**
     * Checks the toolbar and all three pianos together. pianoCounts runs from 1 to 3 and picks
     * both the toolbar image and how many pianos are VISIBLE rather than GONE. options makes each
     * piano's resize button and seek bar VISIBLE, or INVISIBLE so they keep their layout space.
     */
    private static void assertPianos(MainActivity main, boolean vibrate, int pianoCounts, boolean options) {
        assertEquals(vibrate, main.mVibrate.isSelected());
        assertEquals(options, main.mPianoOptions.isSelected());
        int[] images = {R.drawable.ic_x1, R.drawable.ic_x2, R.drawable.ic_x3};
        assertEquals(images[pianoCounts - 1], shadowOf(main.mPianoCountsImage.getDrawable()).getCreatedFromResId());
        PianoView[] pianos = {main.mPiano1, main.mPiano2, main.mPiano3};
        for (int i = 0; i < 3; i++) {
            assertEquals(vibrate, pianos[i].isVibrate());
            assertEquals(i < pianoCounts ? View.VISIBLE : View.GONE, pianos[i].getVisibility());
            assertEquals(options ? View.VISIBLE : View.INVISIBLE, pianos[i].mResize.getVisibility());
            assertEquals(options ? View.VISIBLE : View.INVISIBLE, pianos[i].mSeekBar.getVisibility());
        }
    }

    @Test
    public void touchedKeysAreSelectedAndPlayTheirSoundsVibratingWhenOn() {
        MainActivity main = Phone.start();
        PianoView piano = main.mPiano1;
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibration starts on, as the toolbar test asserts, so this click turns it off before the
        // first touches.
        main.mVibrate.performClick();

        Phone.press(piano, "C0");
        assertTrue(piano.keys.get("C0").isSelected());
        Phone.move(piano, "C#0");
        assertFalse(piano.keys.get("C0").isSelected());
        assertTrue(piano.keys.get("C#0").isSelected());
        Phone.lift(piano);
        assertFalse(piano.keys.get("C#0").isSelected());
        // With vibration off nothing was requested, so the shadow vibrator reports zero
        // milliseconds.
        assertEquals(0, shadowOf(vibrator).getMilliseconds());

        main.mVibrate.performClick();
        // Two fingers: C5 goes down first, then A#4 as a second pointer while C5 stays down.
        Phone.press(piano, "C5", "A#4");
        assertTrue(piano.keys.get("C5").isSelected());
        assertTrue(piano.keys.get("A#4").isSelected());
        // Sounds follow the touches: C0 and the move onto C#0 gave a1 and b1, then C5 and A#4 gave
        // a36 and b25. White keys take a1 to a36 and black keys b1 to b25, from the lowest key up,
        // so C5 and A#4 are the last of each.
        assertEquals(Arrays.asList("a1", "b1", "a36", "b25"), Phone.played());
        // The shadow keeps the length of the latest vibration only, so 5 ms is the buzz of one key
        // press.
        assertEquals(5, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void toolbarTogglesAreSavedAndRestored() {
        MainActivity main = Phone.start();
        assertPianos(main, true, 1, true);
        main.mVibrate.performClick();
        main.mPianoOptions.performClick();
        // Each click on the piano-count button steps the count 1, 2, 3, then back to 1.
        main.mPianoCounts.performClick();
        assertPianos(main, false, 2, false);
        main.mPianoCounts.performClick();
        assertPianos(main, false, 3, false);
        main.mPianoCounts.performClick();
        assertPianos(main, false, 1, false);
        // The fourth click leaves two pianos, and the next fresh start must restore that with
        // vibration and options still off.
        main.mPianoCounts.performClick();

        assertPianos(Phone.start(), false, 2, false);
    }

    @Test
    public void resizeSetsAndSavesTheKeySize() {
        MainActivity main = Phone.start();
        main.mPiano1.mResize.performClick();
        assertTrue(main.mPiano1.mSizeView.isShowing());
        SeekBar size = main.mPiano1.mSizeView.getContentView().findViewById(R.id.seekBar);
        // The size bar runs from 0 to 20 and starts at 10. The assertion below ties progress 5 to
        // a key size of 1.5.
        assertEquals(20, size.getMax());
        assertEquals(10, size.getProgress());

        size.setProgress(5);
        Phone.idle();
        assertEquals(1.5f, Settings.sizeOfPiano(main), 0);
        // A white key is the screen width split over 36 white keys, times the size, cut to an int.
        // For example a 720 px width gives 720 / 36 × 1.5 = 30.
        assertEquals((int) (main.getResources().getDisplayMetrics().widthPixels / 36f * 1.5f), main.mPiano1.keys.get("C0").getWidth());
        main.mPiano1.mResize.performClick();
        assertFalse(main.mPiano1.mSizeView.isShowing());
    }

    @Test
    public void draggingTheThumbScrollsTheKeyboardWithinItsEnds() {
        PianoView piano = Phone.start().mPiano1;
        View keys = piano.findViewById(R.id.flKeys);
        // end is the lowest X the keys may reach, negative whenever the white keys are wider than
        // the window.
        float end = piano.windowWidth - piano.findViewById(R.id.flWhiteKeys).getWidth();
        float thumbWidth = piano.mThumb.getWidth();

        // Pressing at the thumb's centre and moving 10 px moves the thumb 10 px right and the keys
        // 10 × proportion px left.
        drag(piano.mSeekBar, thumbWidth / 2, thumbWidth / 2 + 10);
        assertEquals(10, piano.mThumb.getX(), 0);
        assertEquals(-10 * piano.proportion, keys.getX(), 0.01);

        // A long drag to the right pins the thumb at the bar's end and the keys at end, however
        // far the finger goes past it.
        drag(piano.mSeekBar, 20, 60, 100, 140, 180, 220, 260);
        assertEquals(piano.mSeekBar.getWidth() - thumbWidth, piano.mThumb.getX(), 0);
        assertEquals(end, keys.getX(), 0);

        // Dragging back past the start pins both the thumb and the keys at 0.
        drag(piano.mSeekBar, 180, 140, 100, 60, 20, 0);
        assertEquals(0, piano.mThumb.getX(), 0);
        assertEquals(0, keys.getX(), 0);
    }

    /**
     * Sends a press at the first x, then a move to each later x, all at y 5. No up event is sent.
     */
    private static void drag(View bar, float... xs) {
        for (int i = 0; i < xs.length; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xs[i], 5, 0));
        }
    }

    @Test
    public void volumeFollowsTheSeekBarAndTheVolumeKeys() {
        MainActivity main = Phone.start();
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), main.seekBarVolume.getMax());
        assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), main.seekBarVolume.getProgress());

        main.seekBarVolume.setProgress(5);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Two volume-up presses and one volume-down press take the stream from 5 to 6, so each
        // press moves it by exactly one step.
        for (int keyCode : new int[] {KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN}) {
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void settingsChosenAreAppliedOnReturn() {
        MainActivity main = Phone.start();
        main.mSettings.performClick();
        // Settings opens for a result, which the test hands back to main by itself after finishing
        // the settings activity.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        SettingsActivity settings = Phone.open(request.intent);
        ListPreference pianoCounts = (ListPreference) settings.findPreference("number_of_piano_preference");
        assertEquals("Pianos on the screen (1)", pianoCounts.getSummary().toString());
        // The summary follows the chosen value, so it reads (3) after the change.
        pianoCounts.setValue("3");
        assertEquals("Pianos on the screen (3)", pianoCounts.getSummary().toString());
        ((ListPreference) settings.findPreference("size_of_piano_preference")).setValue("1.5");
        ((CheckBoxPreference) settings.findPreference("vibrator_preference")).setChecked(false);
        ((CheckBoxPreference) settings.findPreference("isShowPianoOptions")).setChecked(false);
        ((CheckBoxPreference) settings.findPreference("playing_after_recording_preference")).setChecked(false);
        settings.finish();

        // Robolectric does not route a finished activity's result back, so it is delivered to main
        // here, with no data intent.
        shadowOf(main).receiveResult(request.intent, shadowOf(settings).getResultCode(), null);
        assertPianos(main, false, 3, false);
        assertEquals(1.5f, main.mPiano3.keySize, 0);

        // With playing after recording off, stopping this recording must leave playingService
        // null.
        main.startRecord("Quiet");
        Phone.press(main.mPiano1, "C0");
        main.mStop.performClick();
        assertEquals(null, main.playingService);
    }
}
