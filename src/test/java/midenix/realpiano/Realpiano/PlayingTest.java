/*
 * Robolectric tests of playing tunes: picking one from the start screen's tune list or through the
 * LCD, stepping with next, previous and stop, and rebuilding both lists after the process is
 * killed. They also cover how PlayingService reports each note and how TunesManager.parse reads a
 * tune's XML. Tunes play on an AsyncTask, so each test waits through Phone.await or
 * Phone.playedToTheEnd before it reads the sounds that Phone.played lists.
 */
package midenix.realpiano.Realpiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTabHost;

import midenix.realpiano.R;

@RunWith(RobolectricTestRunner.class)
public class PlayingTest {

    @Test
    public void albumPickPlaysTheTune() {
        Activity start = Phone.launch();
        TunesActivity tunes = Phone.tap(start, R.id.imgalbm);
        // Waits until SoundUtil has queued every sample, then reports them all loaded, as the
        // device would.
        Phone.soundsLoaded();
        ShadowTabHost tabs = shadowOf((TabHost) tunes.findViewById(R.id.tabhost));
        assertEquals("Tunes", shadowOf(tabs.getSpecByTag(TunesActivity.Default_Tunes)).getIndicatorLabel());
        assertEquals("My Tunes", shadowOf(tabs.getSpecByTag(TunesActivity.My_Tunes)).getIndicatorLabel());
        ListView list = tunes.findViewById(R.id.tab_1).findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Ode to Joy", ((TuneInfo) list.getAdapter().getItem(1)).getName());
        // Built-in tunes show no remove button.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.remove).getVisibility());

        // Picked from the start screen's list, a tune finishes the list and starts the piano
        // instead of returning a result.
        Phone.pick(tunes, R.id.tab_1, 0);
        assertTrue(tunes.isFinishing());
        MainActivity main = Phone.open(shadowOf(tunes).getNextStartedActivity());
        assertEquals("Jingle Bells", main.lcdView.tvMarquee.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.icPlay).getVisibility());
        assertTrue(main.mPlay.isSelected());

        Phone.playedToTheEnd(main);
        // Jingle Bells opens E E E, E E E, E G C D E; E2, G2, C2 and D2 are white keys 17, 19, 15
        // and 16.
        assertEquals(Arrays.asList("a17", "a17", "a17", "a17", "a17", "a17", "a17", "a19", "a15", "a16", "a17"), Phone.played());
        assertEquals("Melody Piano", main.lcdView.tvMarquee.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.icPlay).getVisibility());
        assertFalse(main.mPlay.isSelected());
        // The last note's key is released once the tune ends.
        assertFalse(main.mPiano1.keys.get("E2").isSelected());
    }

    @Test
    public void bothTuneListsComeBackAfterTheProcessWasKilled() {
        // Reset clears the static tune lists, so this activity loads them itself as in a new
        // process.
        Phone.reset();
        ActivityController<TunesActivity> killed = Robolectric.buildActivity(TunesActivity.class).setup();
        ((TabHost) killed.get().findViewById(R.id.tabhost)).setCurrentTabByTag(TunesActivity.My_Tunes);
        Phone.idle();
        Bundle saved = new Bundle();
        // Saves the state with the My Tunes tab showing, as happens before the process is killed.
        killed.saveInstanceState(saved);

        // Clearing the static lists again keeps the restored activity from reusing what the first
        // one loaded.
        Phone.reset();
        TunesActivity tunes = Robolectric.buildActivity(TunesActivity.class).setup(saved).get();
        Phone.idle();
        assertEquals(3, ((ListView) tunes.findViewById(R.id.tab_1).findViewById(R.id.listView)).getAdapter().getCount());
        // No recordings exist here, so My Tunes has an adapter with no items.
        assertEquals(0, ((ListView) tunes.findViewById(R.id.tab_2).findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void eachNoteIsReportedOnTheMainThread() {
        List<Boolean> onMainThread = new ArrayList<>();
        // Overrides the progress callback to note, for each call, whether it ran on the main
        // looper.
        PlayingService playing = new PlayingService(RuntimeEnvironment.getApplication()) {
            @Override
            protected void onProgressUpdate(NoteInfo... notes) {
                onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
            }
        };
        // Two zero-length notes, so two progress calls are expected.
        playing.execute(new TuneInfo("Two", Arrays.asList(new NoteInfo("C0", 0), new NoteInfo("D0", 0))));
        Phone.await(() -> playing.getStatus() == AsyncTask.Status.FINISHED ? true : null);
        assertEquals(Arrays.asList(true, true), onMainThread);
    }

    @Test
    public void nextPrevAndStopMoveThroughTheTunes() {
        MainActivity main = Phone.start();
        String[] titles = {"Jingle Bells", "Ode to Joy", "Twinkle Twinkle Little Star"};
        // next stops at the last tune and prev at the first, so index 2 and index 0 each appear
        // twice. play then shows tune 0, and the wait below checks that it sounds.
        int[] buttons = {R.id.next, R.id.next, R.id.next, R.id.prev, R.id.prev, R.id.prev, R.id.play};
        int[] playing = {1, 2, 2, 1, 0, 0, 0};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(titles[playing[i]], main.lcdView.tvMarquee.getText().toString());
        }
        Phone.await(() -> main.mPiano1.keys.get("E2").isSelected() ? true : null);

        // Stop cancels the task and releases the key at once. The LCD goes back to the app's name
        // only later, hence the wait.
        main.mStop.performClick();
        assertTrue(main.playingService.isCancelled());
        assertFalse(main.mPiano1.keys.get("E2").isSelected());
        assertFalse(main.mPlay.isSelected());
        Phone.await(() -> "Melody Piano".equals(main.lcdView.tvMarquee.getText().toString()) ? true : null);
    }

    @Test
    public void lcdPickPlaysTheTuneReturned() {
        MainActivity main = Phone.start();
        main.lcdView.performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        TunesActivity tunes = Phone.open(request.intent);
        // Reached through the LCD, the list returns the pick as a result instead of starting the
        // piano.
        Phone.pick(tunes, R.id.tab_1, 2);
        assertTrue(tunes.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tunes).getResultCode());

        // Hands the list's result and data back to main by hand, as Robolectric does not.
        shadowOf(main).receiveResult(request.intent, shadowOf(tunes).getResultCode(), shadowOf(tunes).getResultIntent());
        assertEquals("Twinkle Twinkle Little Star", main.lcdView.tvMarquee.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.icPlay).getVisibility());
    }

    @Test
    public void parseReadsTheTitleAndNotesInOrderSkippingOtherElements() throws Exception {
        // The note nested inside meta and the pause element must both be ignored, leaving only the
        // two notes that are direct children of tune.
        TuneInfo tune = TunesManager.parse(new ByteArrayInputStream(("<tune title=\"Scale\"><meta><note name=\"B4\" duration=\"9\" /></meta>"
                + "<note name=\"C0\" duration=\"100\" /><pause /><note name=\"C#0\" duration=\"200\" /></tune>").getBytes("UTF-8")));
        assertEquals("Scale", tune.getName());
        List<NoteInfo> notes = tune.getNotes();
        assertEquals(2, notes.size());
        assertEquals("C0", notes.get(0).getName());
        assertEquals(100, notes.get(0).getDuration());
        assertEquals("C#0", notes.get(1).getName());
        assertEquals(200, notes.get(1).getDuration());
    }
}
