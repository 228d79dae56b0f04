/*
 * Robolectric tests of recording: the title dialog that Record opens, saving the played keys as an
 * XML file in the app's private MyTunes directory, and playing the tune back. They also cover
 * listing it under My Tunes and removing it only after confirmation. Helpers answer or cancel the
 * dialog and switch the tune list to its My Tunes tab. Each saved file is checked by reading it
 * back with TunesManager.parse.
 */
package midenix.realpiano.Realpiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import midenix.realpiano.R;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    private static File saved(Context context, String title) {
        // The expected file takes the title as it is plus .xml, with no escaping of its
        // characters.
        return new File(context.getDir("MyTunes", Context.MODE_PRIVATE), title + ".xml");
    }

    /** Taps Record and answers the title dialog with the title, or cancels it on null; returns the title that the dialog offered. */
    private static String record(MainActivity main, String title) {
        main.mRecord.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please enter tune title", shadowOf(dialog).getTitle().toString());
        EditText field = (EditText) shadowOf(dialog).getView();
        // Read before any change, so this is the default title that the dialog offered.
        String offered = field.getText().toString();
        if (title == null) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        } else {
            field.setText(title);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        Phone.idle();
        return offered;
    }

    private static ListView myTunes(TunesActivity tunes) {
        ((TabHost) tunes.findViewById(R.id.tabhost)).setCurrentTabByTag(TunesActivity.My_Tunes);
        Phone.idle();
        return tunes.findViewById(R.id.tab_2).findViewById(R.id.listView);
    }

    @Test
    public void keysPlayedWhileRecordingAreSavedListedAndPlayedBack() throws Exception {
        MainActivity main = Phone.start();
        // With no recordings yet, the dialog offers Melody Tune 0.
        assertEquals("Melody Tune 0", record(main, "Morning"));
        assertEquals("Morning", main.lcdView.tvMarquee.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.icRecord).getVisibility());
        assertTrue(main.mRecord.isSelected());

        Phone.press(main.mPiano1, "C2");
        Phone.press(main.mPiano1, "E2");
        Phone.press(main.mPiano1, "G2");
        // A second tap on Record ends the recording. With default settings it saves the tune and
        // plays it back.
        main.mRecord.performClick();

        assertFalse(main.mRecord.isSelected());
        TuneInfo tune = TunesManager.parse(new FileInputStream(saved(main, "Morning")));
        assertEquals("Morning", tune.getName());
        assertEquals(3, tune.getNotes().size());
        assertEquals("E2", tune.getNotes().get(1).getName());
        assertEquals("Morning", main.lcdView.tvMarquee.getText().toString());
        Phone.playedToTheEnd(main);
        // Each of the three presses sounds twice, once live and once in playback. C2, E2 and G2
        // are samples a15, a17 and a19.
        assertEquals(Arrays.asList("a15", "a17", "a19", "a15", "a17", "a19"), Phone.played());

        main.lcdView.performClick();
        ListView list = myTunes(Phone.open(shadowOf(main).getNextStartedActivityForResult().intent));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Morning", ((TuneInfo) list.getAdapter().getItem(0)).getName());
        // Recordings, unlike built-in tunes, show a remove button.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.remove).getVisibility());
    }

    @Test
    public void cancelRecordsNothing() {
        MainActivity main = Phone.start();
        record(main, null);
        Phone.press(main.mPiano1, "C2");
        // After a cancelled dialog, neither the key press nor this tap may leave a file, so the
        // directory stays empty.
        main.mRecord.performClick();

        assertFalse(main.recording.isRecording());
        assertEquals(0, main.getDir("MyTunes", Context.MODE_PRIVATE).list().length);
    }

    @Test
    public void stopSavesATitleThatXmlEscapes() throws Exception {
        // Ampersand, quotes and angle brackets must all survive the save and parse round trip in
        // the title.
        String title = "Tom & \"Jerry\" <2>";
        MainActivity main = Phone.start();
        record(main, title);
        Phone.press(main.mPiano1, "C#0");
        // Stop, like a second Record tap, ends the recording and saves it.
        main.mStop.performClick();

        assertFalse(main.recording.isRecording());
        TuneInfo tune = TunesManager.parse(new FileInputStream(saved(main, title)));
        assertEquals(title, tune.getName());
        assertEquals("C#0", tune.getNotes().get(0).getName());
    }

    @Test
    public void removeDeletesOnlyOnDeleteAndARecordingPlaysWhenTapped() throws Exception {
        Activity start = Phone.launch();
        for (String[] tune : new String[][] {{"Evening", "D0"}, {"Dawn", "E0"}}) {
            TunesManager.MyTunes = null; // each recorded in a new run of the app, before My Tunes was loaded
            // Drives Recording directly on the start activity, without the title dialog.
            Recording recording = new Recording(start);
            recording.start(tune[0]);
            recording.record(tune[1]);
            recording.stop();
        }
        TunesActivity tunes = Phone.tap(start, R.id.imgalbm);
        Phone.soundsLoaded();
        ListView list = myTunes(tunes);
        // Dawn, recorded second, comes first in the list.
        assertEquals("Dawn", ((TuneInfo) list.getAdapter().getItem(0)).getName());

        list.getAdapter().getView(0, null, list).findViewById(R.id.remove).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to Delete", shadowOf(dialog).getMessage().toString());
        // Cancelling the confirmation keeps both the file and the list entry.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Phone.idle();
        assertTrue(saved(start, "Dawn").exists());
        assertEquals(2, list.getAdapter().getCount());

        list.getAdapter().getView(0, null, list).findViewById(R.id.remove).performClick();
        // Confirming deletes the file and drops the entry from the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertFalse(saved(start, "Dawn").exists());
        assertEquals(1, list.getAdapter().getCount());

        Phone.pick(tunes, R.id.tab_2, 0);
        MainActivity main = Phone.open(shadowOf(tunes).getNextStartedActivity());
        Phone.playedToTheEnd(main);
        // Evening's single D0 note plays as a2.
        assertEquals(Arrays.asList("a2"), Phone.played());
    }
}
