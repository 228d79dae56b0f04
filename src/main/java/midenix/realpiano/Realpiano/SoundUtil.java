/*
 * Plays piano samples through a single shared SoundPool. Callers first obtain the instance with
 * getInstance, then call loadSoundPool, which queues one sample per Sounds constant and records
 * each sample id in mSoundPoolMap. The pool's completion callback sets isLoaded and notifies the
 * registered OnLoadCompletedListener. Until then, playSound does nothing. Once loaded, playSound
 * plays the mapped sample at the music stream's current relative volume.
 */
package midenix.realpiano.Realpiano;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

import midenix.realpiano.R;

public class SoundUtil {
    /**
     * Lazily created singleton. It lives for the whole process once created.
     */
    private static SoundUtil Instance;

    private Context context;
    private AudioManager mAudioManager;
    private SoundPool mSoundPool;
    private HashMap<Sounds, Integer> mSoundPoolMap;
    private int soundTotalCount;
    private boolean isLoaded;

    /**
     * Stores the application context instead of the caller's, so the long-lived singleton does not
     * keep an Activity reachable.
     */
    public static SoundUtil getInstance(Context context) {
        if (Instance == null)
            Instance = new SoundUtil(context.getApplicationContext());

        return Instance;
    }

    private SoundUtil(Context context) {
        this.context = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        try {
            // Sets the music stream to 80% of its maximum when the instance is built. For example,
            // a maximum of 15 gives (int) 12.0 = 12. Flag 0 means no volume UI is shown, and any
            // exception leaves the volume as it was.
            int v = (int)(0.8d * mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, v, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Ignores the call until loading has completed, so early taps play nothing rather than looking
     * up an unfilled map.
     */
    public void playSound(Sounds sound) {
        if (isLoaded) {
            float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // streamVolume is a float, so this is a real ratio rather than integer division. For
            // example, 12 of 15 gives 0.8, used as both left and right volume. Priority 0, loop 0
            // (play once) and rate 1.0 (normal speed) follow.
            streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            mSoundPool.play(mSoundPoolMap.get(sound), streamVolume, streamVolume, 0, 0, 1.0f);
        }
    }

    /**
     * Only the most recently set listener is notified. Both loadSoundPool and
     * setOnLoadCompletedListener overwrite it.
     */
    OnLoadCompletedListener onLoadCompletedListener;

    /**
     * On the first call it builds the pool and queues every sample. After loading has finished it
     * just calls the listener at once, so callers can use the same path either way.
     */
    public void loadSoundPool(OnLoadCompletedListener onLoadCompletedListener) {
        this.onLoadCompletedListener = onLoadCompletedListener;

        if (!isLoaded) {
            // Number of Sounds constants, 61 (a1 to a36 plus b1 to b25). The completion check
            // compares sample ids against it.
            soundTotalCount = Sounds.values().length;
            isLoaded = false;

            // Allows up to 20 samples to sound at the same time on the music stream.
            mSoundPool = new SoundPool(20, AudioManager.STREAM_MUSIC,100);
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // Treats the completion whose sample id equals the constant count as the end
                    // of loading. Each constant therefore needs exactly one load call below, in
                    // enum order. The status argument is not checked.
                    if (sampleId == soundTotalCount) {
                        if (SoundUtil.this.onLoadCompletedListener != null)
                            SoundUtil.this.onLoadCompletedListener.OnCompleted();

                        // isLoaded becomes true only after the listener returns, so isLoaded()
                        // reads false and playSound is ignored inside OnCompleted.
                        SoundUtil.this.isLoaded = true;
                    }
                }
            });
            mSoundPoolMap = new HashMap<>();
            // Each entry maps a constant to the sample id returned by load, which playSound later
            // passes to play. All loads use priority 1.
            mSoundPoolMap.put(Sounds.a1, mSoundPool.load(context, R.raw.a1, 1));
            mSoundPoolMap.put(Sounds.a2, mSoundPool.load(context, R.raw.a2, 1));
            mSoundPoolMap.put(Sounds.a3, mSoundPool.load(context, R.raw.a3, 1));
            mSoundPoolMap.put(Sounds.a4, mSoundPool.load(context, R.raw.a4, 1));
            mSoundPoolMap.put(Sounds.a5, mSoundPool.load(context, R.raw.a5, 1));
            mSoundPoolMap.put(Sounds.a6, mSoundPool.load(context, R.raw.a6, 1));
            mSoundPoolMap.put(Sounds.a7, mSoundPool.load(context, R.raw.a7, 1));
            mSoundPoolMap.put(Sounds.a8, mSoundPool.load(context, R.raw.a8, 1));
            mSoundPoolMap.put(Sounds.a9, mSoundPool.load(context, R.raw.a9, 1));
            mSoundPoolMap.put(Sounds.a10, mSoundPool.load(context, R.raw.a10, 1));
            mSoundPoolMap.put(Sounds.a11, mSoundPool.load(context, R.raw.a11, 1));
            mSoundPoolMap.put(Sounds.a12, mSoundPool.load(context, R.raw.a12, 1));
            mSoundPoolMap.put(Sounds.a13, mSoundPool.load(context, R.raw.a13, 1));
            mSoundPoolMap.put(Sounds.a14, mSoundPool.load(context, R.raw.a14, 1));
            mSoundPoolMap.put(Sounds.a15, mSoundPool.load(context, R.raw.a15, 1));
            mSoundPoolMap.put(Sounds.a16, mSoundPool.load(context, R.raw.a16, 1));
            mSoundPoolMap.put(Sounds.a17, mSoundPool.load(context, R.raw.a17, 1));
            mSoundPoolMap.put(Sounds.a18, mSoundPool.load(context, R.raw.a18, 1));
            mSoundPoolMap.put(Sounds.a19, mSoundPool.load(context, R.raw.a19, 1));
            mSoundPoolMap.put(Sounds.a20, mSoundPool.load(context, R.raw.a20, 1));
            mSoundPoolMap.put(Sounds.a21, mSoundPool.load(context, R.raw.a21, 1));
            mSoundPoolMap.put(Sounds.a22, mSoundPool.load(context, R.raw.a22, 1));
            mSoundPoolMap.put(Sounds.a23, mSoundPool.load(context, R.raw.a23, 1));
            mSoundPoolMap.put(Sounds.a24, mSoundPool.load(context, R.raw.a24, 1));
            mSoundPoolMap.put(Sounds.a25, mSoundPool.load(context, R.raw.a25, 1));
            mSoundPoolMap.put(Sounds.a26, mSoundPool.load(context, R.raw.a26, 1));
            mSoundPoolMap.put(Sounds.a27, mSoundPool.load(context, R.raw.a27, 1));
            mSoundPoolMap.put(Sounds.a28, mSoundPool.load(context, R.raw.a28, 1));
            mSoundPoolMap.put(Sounds.a29, mSoundPool.load(context, R.raw.a29, 1));
            mSoundPoolMap.put(Sounds.a30, mSoundPool.load(context, R.raw.a30, 1));
            mSoundPoolMap.put(Sounds.a31, mSoundPool.load(context, R.raw.a31, 1));
            mSoundPoolMap.put(Sounds.a32, mSoundPool.load(context, R.raw.a32, 1));
            mSoundPoolMap.put(Sounds.a33, mSoundPool.load(context, R.raw.a33, 1));
            mSoundPoolMap.put(Sounds.a34, mSoundPool.load(context, R.raw.a34, 1));
            mSoundPoolMap.put(Sounds.a35, mSoundPool.load(context, R.raw.a35, 1));
            mSoundPoolMap.put(Sounds.a36, mSoundPool.load(context, R.raw.a36, 1));
            mSoundPoolMap.put(Sounds.b1, mSoundPool.load(context, R.raw.b1, 1));
            mSoundPoolMap.put(Sounds.b2, mSoundPool.load(context, R.raw.b2, 1));
            mSoundPoolMap.put(Sounds.b3, mSoundPool.load(context, R.raw.b3, 1));
            mSoundPoolMap.put(Sounds.b4, mSoundPool.load(context, R.raw.b4, 1));
            mSoundPoolMap.put(Sounds.b5, mSoundPool.load(context, R.raw.b5, 1));
            mSoundPoolMap.put(Sounds.b6, mSoundPool.load(context, R.raw.b6, 1));
            mSoundPoolMap.put(Sounds.b7, mSoundPool.load(context, R.raw.b7, 1));
            mSoundPoolMap.put(Sounds.b8, mSoundPool.load(context, R.raw.b8, 1));
            mSoundPoolMap.put(Sounds.b9, mSoundPool.load(context, R.raw.b9, 1));
            mSoundPoolMap.put(Sounds.b10, mSoundPool.load(context, R.raw.b10, 1));
            mSoundPoolMap.put(Sounds.b11, mSoundPool.load(context, R.raw.b11, 1));
            mSoundPoolMap.put(Sounds.b12, mSoundPool.load(context, R.raw.b12, 1));
            mSoundPoolMap.put(Sounds.b13, mSoundPool.load(context, R.raw.b13, 1));
            mSoundPoolMap.put(Sounds.b14, mSoundPool.load(context, R.raw.b14, 1));
            mSoundPoolMap.put(Sounds.b15, mSoundPool.load(context, R.raw.b15, 1));
            mSoundPoolMap.put(Sounds.b16, mSoundPool.load(context, R.raw.b16, 1));
            mSoundPoolMap.put(Sounds.b17, mSoundPool.load(context, R.raw.b17, 1));
            mSoundPoolMap.put(Sounds.b18, mSoundPool.load(context, R.raw.b18, 1));
            mSoundPoolMap.put(Sounds.b19, mSoundPool.load(context, R.raw.b19, 1));
            mSoundPoolMap.put(Sounds.b20, mSoundPool.load(context, R.raw.b20, 1));
            mSoundPoolMap.put(Sounds.b21, mSoundPool.load(context, R.raw.b21, 1));
            mSoundPoolMap.put(Sounds.b22, mSoundPool.load(context, R.raw.b22, 1));
            mSoundPoolMap.put(Sounds.b23, mSoundPool.load(context, R.raw.b23, 1));
            mSoundPoolMap.put(Sounds.b24, mSoundPool.load(context, R.raw.b24, 1));
            mSoundPoolMap.put(Sounds.b25, mSoundPool.load(context, R.raw.b25, 1));

        } else {
            if (this.onLoadCompletedListener != null)
                this.onLoadCompletedListener.OnCompleted();
        }
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setOnLoadCompletedListener(OnLoadCompletedListener onLoadCompletedListener) {
        this.onLoadCompletedListener = onLoadCompletedListener;
    }

    /**
     * Keys for the loaded samples. Adding a constant requires a matching load line in
     * loadSoundPool, because the completion test depends on the count of constants.
     */
    enum Sounds {
        a1,
        a2,
        a3,
        a4,
        a5,
        a6,
        a7,
        a8,
        a9,
        a10,
        a11,
        a12,
        a13,
        a14,
        a15,
        a16,
        a17,
        a18,
        a19,
        a20,
        a21,
        a22,
        a23,
        a24,
        a25,
        a26,
        a27,
        a28,
        a29,
        a30,
        a31,
        a32,
        a33,
        a34,
        a35,
        a36,
        b1,
        b2,
        b3,
        b4,
        b5,
        b6,
        b7,
        b8,
        b9,
        b10,
        b11,
        b12,
        b13,
        b14,
        b15,
        b16,
        b17,
        b18,
        b19,
        b20,
        b21,
        b22,
        b23,
        b24,
        b25
    }

    /**
     * Called once the samples are ready, either from the pool's completion callback or directly
     * when loadSoundPool finds them already loaded.
     */
    public interface OnLoadCompletedListener {
        void OnCompleted();
    }
}
