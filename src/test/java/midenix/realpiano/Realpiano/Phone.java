package midenix.realpiano.Realpiano;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import midenix.realpiano.R;
import midenix.realpiano.Splashexit10.TokanData.Glob;

/** Drives the app as a phone would, from the launcher activity on, doing the device's part that Robolectric leaves undone. */
public class Phone {

    /** A new start of the app: its static state as in a new process. */
    public static void reset() {
        // Robolectric can keep static fields from one test to the next, so the sound pool, tune
        // lists and click count are cleared by hand. SoundUtil's field is private, so it is set by
        // name.
        ReflectionHelpers.setStaticField(SoundUtil.class, "Instance", null);
        TunesManager.Tunes = null;
        TunesManager.MyTunes = null;
        Glob.click = 0;
    }

    /** Starts the manifest's launcher activity. */
    public static Activity launch() {
        reset();
        // If the manifest names no launcher activity, this intent is null and open fails with a
        // NullPointerException.
        return open(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("midenix.realpiano"));
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // Unchecked cast: if the started class is not the caller's T, the ClassCastException
            // comes at the caller's assignment, not here.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs what the activity posted to the main looper while it was starting.
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the view and opens the activity that it starts. */
    public static <T extends Activity> T tap(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        // The activity may be started only after background work, and getNextStartedActivity gives
        // null until then.
        return open(await(() -> shadowOf(from).getNextStartedActivity()));
    }

    public static MainActivity start() {
        return start(launch());
    }

    /** Start on the start screen: the piano opens once SoundPool reports every sample loaded. */
    public static MainActivity start(Activity start) {
        start.findViewById(R.id.imgstart).performClick();
        // Must come after the click. It waits until the click has made SoundUtil's pool and queued
        // every sample.
        soundsLoaded();
        return open(await(() -> shadowOf(start).getNextStartedActivity()));
    }

    /** The device's part: SoundPool reports every sample loaded, in the order that SoundUtil queued them. */
    public static void soundsLoaded() {
        soundsLoaded(SoundUtil.Sounds.values().length);
    }

    /** SoundPool reports its first samples loaded, once SoundUtil has queued all of them. */
    public static void soundsLoaded(int count) {
        // Waits for the full queue even when count is smaller, so every sample id used below maps
        // to a resource.
        await(() -> pool() != null && queued().size() == SoundUtil.Sounds.values().length ? true : null);
        // Assumes the queued samples have ids 1 to N, as queued() holds them.
        for (int sampleId = 1; sampleId <= count; sampleId++) {
            shadowOf(pool()).notifyResourceLoaded(queued().get(sampleId), true);
        }
    }

    /** The raw resources that SoundUtil's pool loads, by sample id. */
    private static SparseIntArray queued() {
        // idToRes is a private field of ShadowSoundPool, read by name, so renaming it breaks this
        // silently.
        return ReflectionHelpers.getField(shadowOf(pool()), "idToRes");
    }

    /** SoundUtil's pool, null before SoundUtil made it. */
    private static SoundPool pool() {
        SoundUtil sounds = ReflectionHelpers.getStaticField(SoundUtil.class, "Instance");
        return sounds == null ? null : ReflectionHelpers.getField(sounds, "mSoundPool");
    }

    /** The sounds played so far, by their raw resource names (a1 ... a36, b1 ... b25), in order. */
    public static List<String> played() {
        List<String> names = new ArrayList<>();
        // playedSounds is also a private ShadowSoundPool field, read by name.
        for (ShadowSoundPool.Playback playback : ReflectionHelpers.<List<ShadowSoundPool.Playback>>getField(shadowOf(pool()), "playedSounds")) {
            names.add(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(queued().get(playback.soundId)));
        }
        return names;
    }

    /** Taps a tune in the list that the tab shows. */
    public static void pick(TunesActivity tunes, int tab, int position) {
        ListView list = tunes.findViewById(tab).findViewById(R.id.listView);
        // The item view passed is null, and the position doubles as the row id.
        list.performItemClick(null, position, position);
    }

    /** Puts a finger on each key in turn, keeping the ones before down. */
    public static void press(PianoView piano, String... keyNames) {
        for (int i = 0; i < keyNames.length; i++) {
            // The first finger sends ACTION_DOWN. Each later finger sends ACTION_POINTER_DOWN with
            // its pointer index in the action bits, e.g. the third key sends 5 | 2 << 8 = 0x205.
            // Every event carries all the fingers down so far.
            touch(piano, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_POINTER_DOWN | (i << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                    Arrays.copyOf(keyNames, i + 1));
        }
    }

    /** Moves the fingers down onto these keys. */
    public static void move(PianoView piano, String... keyNames) {
        touch(piano, MotionEvent.ACTION_MOVE, keyNames);
    }

    public static void lift(PianoView piano) {
        // A single ACTION_UP ends the whole gesture, and the pointer on C0 only gives the event a
        // position.
        touch(piano, MotionEvent.ACTION_UP, "C0");
    }

    private static void touch(PianoView piano, int action, String... keyNames) {
        int blackKeysHeight = piano.findViewById(R.id.flBlackKeys).getHeight();
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[keyNames.length];
        MotionEvent.PointerCoords[] places = new MotionEvent.PointerCoords[keyNames.length];
        for (int i = 0; i < keyNames.length; i++) {
            View key = piano.keys.get(keyNames[i]);
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            places[i] = new MotionEvent.PointerCoords();
            // getX is relative to the key's own row, so this assumes the rows start at the left
            // edge of flKeys.
            places[i].x = key.getX() + key.getWidth() / 2f;
            // Black keys are touched at half their height. White keys are touched halfway between
            // the bottom of the black keys and the bottom of the white key, so the touch misses
            // any black key. E.g. black 100 and white 300 give y 200.
            places[i].y = keyNames[i].contains("#") ? key.getHeight() / 2f : (blackKeysHeight + key.getHeight()) / 2f;
        }
        piano.findViewById(R.id.flKeys).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, keyNames.length, fingers, places, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    public static void playedToTheEnd(MainActivity main) {
        // playingService must already be set by starting a tune, or this throws a
        // NullPointerException.
        await(() -> main.playingService.getStatus() == AsyncTask.Status.FINISHED ? true : null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the value is there: AsyncTask work runs on a background thread. */
    public static <T> T await(Supplier<T> value) {
        // The timeout comes after at least 3000 × 10 ms, about 30 s. Only null means "not yet": a
        // supplier returning false would return at once, hence the "? true : null" in callers.
        for (int i = 0; i < 3000; i++) {
            idle();
            T v = value.get();
            if (v != null) {
                return v;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
