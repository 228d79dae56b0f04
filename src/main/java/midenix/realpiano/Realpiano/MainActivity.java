/*
 * Runs a piano screen that shows up to three on-screen pianos, plays a chosen list of tunes,
 * records key presses and shows interstitial ads. Tunes are loaded through TunesManager into
 * listOfPlaying, and currentPlaying indexes into that list. play() runs each tune in a
 * PlayingService AsyncTask, whose progress callbacks light keys on mPiano1 and drive lcdView.
 * Recording uses the same LCD and the same cancellation path, so starting one stops the other.
 * Vibrate, piano count, options and key size are kept in Settings and reapplied by
 * setSettingsState(). initMembers() must run before play(), the click listeners or the lifecycle
 * callbacks touch any view.
 */
package midenix.realpiano.Realpiano;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import midenix.realpiano.R;
import midenix.realpiano.Splashexit10.TokanData.Glob;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Only the values 0 and 2 of Glob.click lead onCreate to bind the views and listeners. The LCD tap
 * handler sets Glob.click to 1 before it opens the tune picker.
 */
public class MainActivity extends Activity {

    View mPlay, mStop, mNext, mRecord, mPrev, mPianoOptions, mSettings, mVibrate, mPianoCounts;
    ImageView mPianoCountsImage;
    LCDView lcdView;
    PianoView mPiano1, mPiano2, mPiano3;
    /**
     * Index into listOfPlaying. The prev handler never moves it below 0, and the next handler
     * never moves it to the list size or beyond.
     */
    int currentPlaying;
    PlayingService playingService;
    Recording recording;
    /**
     * play() sets this to true before it cancels an older task, so that task's onCancelled leaves
     * the new tune's display alone. Stop, startRecord and onPause clear it before they cancel, so
     * onCancelled then resets the keys and the play button.
     */
    boolean isPlaying;
    TuneTypes tuneType;
    /**
     * Tunes that the prev, next and play buttons step through. It is replaced whenever a tune type
     * is chosen, at launch or from the picker.
     */
    List<TuneInfo> listOfPlaying;
    SeekBar seekBarVolume;
    SettingsContentObserver mSettingsContentObserver;
    AudioManager audioManager;
    /**
     * Request code for TunesActivity. onActivityResult reloads the list and starts playback only
     * for this code together with RESULT_OK.
     */
    public final int Tune_Selecting_Request_Code = 100;
    private static final int Settings_Request_Code = 200;
    private InterstitialAd interstitialAdFB;
    // set once an interstitial has been dismissed, stops the delayed show on resume
    private boolean interstitialDismissed = false;

    /**
     * Handler created on the UI thread. Each resume posts runnable to it with a 3000 ms delay.
     */
    Handler handler = new Handler();

    /**
     * Delayed interstitial show. The first ad's dismiss listener removes it from handler, so a
     * dismissed ad cancels a show that is still pending.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            showFBInterstitial();

        }
    };

    /**
     * Interstitial built in onCreate. Its onAdClosed listener reloads it, so a fresh ad is
     * requested after each close.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mInterstitialAdMob = createAdmobFullAd();
        loadAdmobAd();
        // With 0, the screen is built and the tune list and starting index come from the launching
        // intent, then playback starts at once.
        if (Glob.click == 0) {
            try {
                initMembers();
                setSettingsState();
                // Each piano restores its state under the same key that onSaveInstanceState
                // writes, so the three keys must stay in step.
                if (savedInstanceState != null) {
                    mPiano1.onRestoreInstanceState("mPiano1", savedInstanceState);
                    mPiano2.onRestoreInstanceState("mPiano2", savedInstanceState);
                    mPiano3.onRestoreInstanceState("mPiano3", savedInstanceState);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            // The launching intent must carry tuneType. currentPlaying defaults to 0 and overrides
            // the values that initMembers just set.
            tuneType = (TuneTypes) getIntent().getSerializableExtra("tuneType");
            currentPlaying = getIntent().getIntExtra("currentPlaying", 0);
            switch (tuneType) {
                case DefaultType:
                    try {
                        listOfPlaying = TunesManager.getTunesFromAssets(this);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    }
                    break;
                case MyTune:
                    try {
                        listOfPlaying = TunesManager.getMyTunes(this);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            try {
                // If loading the chosen list threw, listOfPlaying still holds the asset list from
                // initMembers, so the index is read against that list.
                play(listOfPlaying.get(currentPlaying));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        }

        // With 2, the views and settings are rebuilt but playback does not start. It waits for the
        // user.
        if (Glob.click == 2) {
            try {
                initMembers();
                setSettingsState();
                if (savedInstanceState != null) {
                    mPiano1.onRestoreInstanceState("mPiano1", savedInstanceState);
                    mPiano2.onRestoreInstanceState("mPiano2", savedInstanceState);
                    mPiano3.onRestoreInstanceState("mPiano3", savedInstanceState);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mPiano1.onSaveInstanceState("mPiano1", outState);
        mPiano2.onSaveInstanceState("mPiano2", outState);
        mPiano3.onSaveInstanceState("mPiano3", outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // New interstitials are requested on every resume. Each load builds a new ad object with
        // its own listener.
        loadFBInterstitialAd();
        loadFBInterstitialAd2();

        // The show is scheduled again on every resume until an interstitial dismissal sets the
        // flag. After that, no delayed show is scheduled for the rest of this activity's life.
        if (interstitialDismissed == false) {
            handler.postDelayed(runnable, 3000);

        }
        // The observer is registered here and unregistered in onPause, so system volume changes
        // follow the seek bar only while the screen is in front. It stays null unless initMembers
        // ran.
        if (mSettingsContentObserver != null) {
            getApplicationContext().getContentResolver().registerContentObserver(
                    android.provider.Settings.System.CONTENT_URI, true,
                    mSettingsContentObserver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag before cancelling makes onCancelled reset the keys and the play
        // button.
        isPlaying = false;
        if (playingService != null && playingService.getStatus() == AsyncTask.Status.RUNNING) {
            playingService.cancel(true);
        }
        if (mSettingsContentObserver != null) {
            getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
        }
        // A recording in progress is saved when the screen is left, and it is never replayed.
        if (recording.isRecording()) {
            try {
                stopRecord(false);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_UP) {
                    if (seekBarVolume != null && seekBarVolume.getProgress() < seekBarVolume.getMax()) {
                        seekBarVolume.setProgress(seekBarVolume.getProgress() + 1);
                    }
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (seekBarVolume != null && seekBarVolume.getProgress() > 0) {
                        seekBarVolume.setProgress(seekBarVolume.getProgress() - 1);
                    }
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Tune_Selecting_Request_Code) {
            if (resultCode == RESULT_OK) {
                tuneType = (TuneTypes) data.getSerializableExtra("tuneType");
                currentPlaying = data.getIntExtra("currentPlaying", 0);
                switch (tuneType) {
                    case MyTune:
                        try {
                            listOfPlaying = TunesManager.getMyTunes(this);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        }
                        break;
                    case DefaultType:
                        try {
                            listOfPlaying = TunesManager.getTunesFromAssets(this);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        }
                        break;

                }
                try {
                    play(listOfPlaying.get(currentPlaying));
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == Settings_Request_Code)
        {
            setSettingsState();
        }
    }

    @Override
    public void onBackPressed() {
        // The activity finishes first. An interstitial appears afterwards only if interstitialAdFB
        // has already loaded.
        super.onBackPressed();
        showFBInterstitial2();
    }

    /**
     * Binds every view and wires every listener. It starts with tuneType DefaultType, index 0 and
     * the asset tune list. It throws if that list can't be read, so the remaining listeners would
     * not be wired.
     */
    private void initMembers() throws IOException, XmlPullParserException {
        recording = new Recording(this);
        mPiano1 = (PianoView) findViewById(R.id.piano1);
        mPiano2 = (PianoView) findViewById(R.id.piano2);
        mPiano3 = (PianoView) findViewById(R.id.piano3);
        currentPlaying = 0;
        mPrev = findViewById(R.id.prev);
        mRecord = findViewById(R.id.record);
        mPlay = findViewById(R.id.play);
        mStop = findViewById(R.id.stop);
        mNext = findViewById(R.id.next);
        lcdView = (LCDView) findViewById(R.id.lcdView);
        tuneType = TuneTypes.DefaultType;
        // Sets Glob.click to 1 and opens the picker with the current tune type. The reply arrives
        // in onActivityResult.
        lcdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Glob.click = 1;
                Intent intent = new Intent(MainActivity.this, TunesActivity.class);
                intent.putExtra("tuneType", tuneType);
                startActivityForResult(intent, Tune_Selecting_Request_Code);
            }
        });
        listOfPlaying = TunesManager.getTunesFromAssets(this);
        mPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    play(listOfPlaying.get(currentPlaying));
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            }
        });
        mStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels playback and clears highlighted keys. It then ends any recording, and
                // Settings decides whether the new recording is played back at once.
                isPlaying = false;
                if (playingService != null && playingService.getStatus() == AsyncTask.Status.RUNNING) {
                    playingService.cancel(true);
                }
                mPiano1.clearAllKeysSelected();
                mPlay.setSelected(false);
                try {
                    stopRecord(Settings.playingAfterRecording(MainActivity.this));
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            }
        });
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index only moves when a later tune exists. Example: with a list of 5 and the
                // index at 4, 5 < 5 is false, so nothing plays.
                if (currentPlaying + 1 < listOfPlaying.size()) {
                    currentPlaying++;
                    try {
                        play(listOfPlaying.get(currentPlaying));
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording.isRecording()) {
                    try {
                        stopRecord(Settings.playingAfterRecording(MainActivity.this));
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    }
                } else {
                    showPromptDialogTuneTitle();
                }
            }
        });
        mPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At index 0 the index stays at 0, and the first tune is played again from the
                // start.
                if (currentPlaying > 0) {
                    currentPlaying--;
                }
                try {
                    play(listOfPlaying.get(currentPlaying));
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            }
        });
        mPianoOptions = findViewById(R.id.pianoOptions);
        mSettings = findViewById(R.id.settings);
        mVibrate = findViewById(R.id.vibrate);
        mPianoCounts = findViewById(R.id.pianoCounts);
        mPianoCountsImage = (ImageView) findViewById(R.id.pianoCountsImage);
        mPiano1.setVisibility(PianoView.VISIBLE);
        mPiano2.setVisibility(PianoView.GONE);
        mPiano3.setVisibility(PianoView.GONE);
        // Deferred with post, so each piano applies the options setting once it is attached. The
        // three pianos are handled alike.
        mPiano1.post(new Runnable() {
            @Override
            public void run() {
                mPiano1.setShowPianoOptions(Settings.isShowPianoOptions(MainActivity.this));
            }
        });
        mPiano2.post(new Runnable() {
            @Override
            public void run() {
                mPiano2.setShowPianoOptions(Settings.isShowPianoOptions(MainActivity.this));
            }
        });
        mPiano3.post(new Runnable() {
            @Override
            public void run() {
                mPiano3.setShowPianoOptions(Settings.isShowPianoOptions(MainActivity.this));
            }
        });
        // Only the first piano reports presses, so only its keys end up in a recording.
        mPiano1.setOnPlayListener(new PianoView.OnPlayListener() {
            @Override
            public void onPlay(String keyName) {
                if (recording.isRecording()) {
                    recording.record(keyName);
                }
            }
        });
        mPianoOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIsShowPianoOptions(!Settings.isShowPianoOptions(MainActivity.this));
            }
        });
        mSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MainActivity.this, SettingsActivity.class), Settings_Request_Code);
            }
        });
        mVibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVibrateState(!Settings.isVibrate(MainActivity.this));
            }
        });
        mPianoCounts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps through 1, 2 and 3 and wraps around. Example: 3 becomes 4, which is above
                // 3, so it resets to 1 and only mPiano1 stays visible.
                int pianoCounts = Settings.pianoCounts(MainActivity.this);
                pianoCounts++;
                if (pianoCounts > 3) {
                    pianoCounts = 1;
                }
                setPianoCountsState(pianoCounts);
            }
        });
        seekBarVolume = (SeekBar) findViewById(R.id.seekBarVolume);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The seek bar range matches the music stream range. Example: a maximum of 15 gives steps
        // 0 to 15, each step one volume level.
        seekBarVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        seekBarVolume.setThumbOffset(-5);
        seekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change, including those made by volume keys and by the observer,
                // is written to the music stream. Flags 0 shows no system volume panel.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Resyncs the seek bar whenever the system settings change, which covers volume changed
        // outside this screen. It runs on the UI thread because its Handler was created there.
        mSettingsContentObserver = new SettingsContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                if (seekBarVolume != null && audioManager != null) {
                    seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        };


    }

    /**
     * Ends any recording without replaying it, marks the UI as playing and cancels an older task
     * while isPlaying is true. It then clears keys and starts a new task for the tune. It throws a
     * NullPointerException if tune is null.
     */
    public void play(final TuneInfo tune) throws IOException, XmlPullParserException {
        if (recording.isRecording()) {
            stopRecord(false);
        }
        mPlay.setSelected(true);
        isPlaying = true;
        lcdView.setTitle(tune.getName());
        lcdView.setPlayIcon();
        // The field is set to null after cancelling, so the old task's callbacks can only reach
        // shared views, not this reference.
        if (playingService != null && playingService.getStatus() == AsyncTask.Status.RUNNING) {
            playingService.cancel(true);
            playingService = null;
        }
        mPiano1.clearAllKeysSelected();
        playingService = new PlayingService(this) {
            // Per-task state: when highlighted keys were last released, and every key lit since
            // this task started.
            long refreshTime = 0;
            List<String> prevKeys = new ArrayList<String>();



            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                lcdView.startTimer(0);
            }

            @Override
            protected Object doInBackground(TuneInfo... params) {
                try {
                    return super.doInBackground(params);
                } catch (Exception e) {
                    cancel(true);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Normal end of a tune clears its lit keys, the play button and the LCD title,
                // timer and icons.
                mPiano1.clearKeySelected(prevKeys.toArray(new String[prevKeys.size()]));
                mPlay.setSelected(false);
                lcdView.clearTitle();
                lcdView.stopTimer();
                lcdView.clearIcons();
            }

            @Override
            protected void onCancelled(Object o) {
                // Resets the display only for a deliberate stop (isPlaying false). The LCD is kept
                // when a recording has taken it over, because startRecord has already set its
                // title, timer and icon.
                if (!isPlaying) {
                    if (!recording.isRecording()) {
                        lcdView.clearTitle();
                        lcdView.stopTimer();
                        lcdView.clearIcons();
                    }
                    mPiano1.clearKeySelected(prevKeys.toArray(new String[prevKeys.size()]));
                    mPlay.setSelected(false);
                }
            }

            @Override
            protected void onProgressUpdate(final NoteInfo... values) {
                super.onProgressUpdate(values);
                if (!isCancelled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String keyName = "";
                            // A null progress array gives an empty key name, which is still passed
                            // to playKey and recorded in prevKeys.
                            if (values != null) {
                                keyName = values[0].getName();
                            }
                            // release the highlighted keys at most every 300 ms
                            if (refreshTime == 0) {
                                // Example: the first note at 1000 ms sets refreshTime. A note at
                                // 1200 ms clears nothing. A note at 1350 ms is 350 > 300, so all
                                // keys collected so far are released and refreshTime becomes 1350.
                                refreshTime = SystemClock.uptimeMillis();
                            } else {
                                if (SystemClock.uptimeMillis() - refreshTime > 300) {
                                    mPiano1.clearKeySelected(prevKeys.toArray(new String[prevKeys.size()]));
                                    refreshTime = SystemClock.uptimeMillis();
                                }
                            }
                            mPiano1.playKey(keyName);
                            prevKeys.add(keyName);
                        }
                    });
                }
            }
        };
        // Runs one tune per task. Progress arrives as NoteInfo values that light keys on mPiano1.
        playingService.execute(tune);
    }

    /**
     * Asks for a title prefilled with the recording's default name. OK starts recording with
     * whatever text is entered, even empty text. Cancel only closes the dialog.
     */
    public void showPromptDialogTuneTitle() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText et = new EditText(this);
        et.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        et.setText(recording.getTuneDefaultName());
        builder.setTitle(R.string.please_enter_tune_title);
        builder.setView(et);
        builder.setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                startRecord(et.getText().toString());
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Clears isPlaying before cancelling, so onCancelled resets the keys and the play button.
     * Because recording has started by then, onCancelled keeps the LCD showing this recording's
     * title and icon.
     */
    public void startRecord(String title) {
        if (playingService != null && playingService.getStatus() == AsyncTask.Status.RUNNING) {
            isPlaying = false;
            playingService.cancel(true);
            playingService = null;
        }
        // A second call while already recording changes nothing.
        if (!recording.isRecording()) {
            recording.start(title);
            lcdView.clearIcons();
            lcdView.setTitle(title);
            lcdView.startTimer(0);
            lcdView.setRecordIcon();
            mRecord.setSelected(true);
        }
    }

    /**
     * Does nothing unless recording. When listenRecording is true, the stopped recording is
     * returned as a tune and played. play() then sees no active recording and skips its own stop.
     */
    public void stopRecord(boolean listenRecording) throws IOException, XmlPullParserException {
        if (recording.isRecording()) {
            lcdView.stopTimer();
            lcdView.clearTitle();
            lcdView.clearIcons();
            mRecord.setSelected(false);
            if (listenRecording) {
                try {
                    TuneInfo tune = recording.stop();
                    play(tune);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            } else {
                recording.stop();
            }
        }
    }

    /*
     * setting of piano
     */
    private void setSettingsState() {
        // Each step reads its persisted value and pushes it to the buttons and pianos. It is used
        // at creation and after the settings screen returns.
        setVibrateState();
        setPianoCountsState();
        setIsShowPianoOptions();
        setPianoKeysSize();
    }

    private void setVibrateState() {
        setVibrateState(Settings.isVibrate(this));
    }

    /**
     * Persists the value first, then mirrors it on the toggle button and on all three pianos,
     * including hidden ones.
     */
    private void setVibrateState(boolean isVibrate) {
        Settings.setVibrate(this, isVibrate);
        if (isVibrate) {
            mVibrate.setSelected(true);
        } else {
            mVibrate.setSelected(false);
        }
        mPiano1.setVibrate(isVibrate);
        mPiano2.setVibrate(isVibrate);
        mPiano3.setVibrate(isVibrate);
    }

    private void setPianoCountsState() {
        setPianoCountsState(Settings.pianoCounts(this));
    }

    /**
     * Shows only piano 1 first, then reveals extra pianos. A count outside 1 to 3 leaves just
     * piano 1 visible and the icon unchanged, but that value is still saved.
     */
    private void setPianoCountsState(int pianoCounts) {
        Settings.setPianoCounts(this, pianoCounts);
        mPiano1.setVisibility(PianoView.VISIBLE);
        mPiano2.setVisibility(PianoView.GONE);
        mPiano3.setVisibility(PianoView.GONE);
        switch (pianoCounts) {
            case 1:
                mPianoCountsImage.setImageResource(R.drawable.ic_x1);
                break;
            case 2:
                mPianoCountsImage.setImageResource(R.drawable.ic_x2);
                mPiano2.setVisibility(PianoView.VISIBLE);
                break;
            case 3:
                mPianoCountsImage.setImageResource(R.drawable.ic_x3);
                mPiano2.setVisibility(PianoView.VISIBLE);
                mPiano3.setVisibility(PianoView.VISIBLE);
                break;
        }

    }

    private void setIsShowPianoOptions() {
        setIsShowPianoOptions(Settings.isShowPianoOptions(this));
    }

    /**
     * Persists the choice, then updates the toggle and all three pianos, so hidden pianos match
     * when they are shown.
     */
    private void setIsShowPianoOptions(boolean showPianoOptions) {
        Settings.setIsShowPianoOptions(this, showPianoOptions);
        if (showPianoOptions) {
            mPianoOptions.setSelected(true);
        } else {
            mPianoOptions.setSelected(false);
        }
        mPiano1.setShowPianoOptions(showPianoOptions);
        mPiano2.setShowPianoOptions(showPianoOptions);
        mPiano3.setShowPianoOptions(showPianoOptions);
    }


    /**
     * All three pianos get the same key size from Settings, whether visible or not.
     */
    private void setPianoKeysSize() {
        float sizeOfPiano = Settings.sizeOfPiano(this);
        mPiano1.setKeySize(sizeOfPiano);
        mPiano2.setKeySize(sizeOfPiano);
        mPiano3.setKeySize(sizeOfPiano);
    }


    /*
     * ad interstitial full screen Admob part
     */

    private com.google.android.gms.ads.InterstitialAd createAdmobFullAd() {
        // The ad unit id comes from a string resource. No show happens here; showAdmobInterstitial
        // needs isLoaded() to be true first.
        final com.google.android.gms.ads.InterstitialAd interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                loadAdmobAd();
            }
        });
        return interstitialAd;
    }

    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest);
    }


    private void showAdmobInterstitial() {
        // If the ad has not loaded or is null, nothing is shown.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    /*
     * FB interstitial part
     */

    private void loadFBInterstitialAd() {
        // First interstitial. Its dismissal requests another ad, removes the pending delayed show
        // and sets interstitialDismissed, which stops later resumes from scheduling one.
        interstitialAdFB = new InterstitialAd(MainActivity.this, getResources().getString(R.string.fb_interstitial1));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad interstitialAd) {
                interstitialAdFB.loadAd();
                handler.removeCallbacks(runnable);
                interstitialDismissed = true;
            }

            @Override
            public void onInterstitialDisplayed(Ad interstitialAd) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAdFB.loadAd();
    }

    private void showFBInterstitial1() {
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    private void showFBInterstitial() {
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    private void loadFBInterstitialAd2() {
        // Second interstitial. It uses its own resource id, and its listener takes no action on
        // any event.
        interstitialAdFB = new InterstitialAd(MainActivity.this, getResources().getString(R.string.fb_interstitial2));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad interstitialAd) {
            }

            @Override
            public void onInterstitialDisplayed(Ad interstitialAd) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAdFB.loadAd();
    }

    private void showFBInterstitial2() {
        // Shows only an ad that has finished loading. Otherwise leaving the screen shows nothing.
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    /**
     * Passes each call to ContentObserver unchanged. The anonymous subclass in initMembers adds
     * the volume resync, and the Handler passed in decides which thread onChange runs on.
     */
    class SettingsContentObserver extends ContentObserver {
        public SettingsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
        }
    }
}
