/*
 * Serves as a start screen with two cards. The start card loads the sound pool and both tune
 * collections on a background thread, then opens MainActivity. The album card begins loading
 * sounds without waiting, opens TunesActivity, and shows an interstitial ad if one has loaded. The
 * ad is created and requested in onCreate and requested again each time one is closed.
 */
package midenix.realpiano;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import midenix.realpiano.Realpiano.MainActivity;
import midenix.realpiano.Realpiano.SoundUtil;
import midenix.realpiano.Realpiano.TuneTypes;
import midenix.realpiano.Realpiano.TunesActivity;
import midenix.realpiano.Realpiano.TunesManager;
import midenix.realpiano.Splashexit10.TokanData.Glob;

public class StartActivity extends AppCompatActivity implements View.OnClickListener {
    CardView imgstart,imgalbm;

    AsyncTask resTask;
    TuneTypes tuneType;
    boolean soundIsLoaded;
    private InterstitialAd mInterstitialAdMob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Must be assigned before loadAdmobAd, which calls loadAd on this field.
        mInterstitialAdMob=createAdmobFullAd();
        loadAdmobAd();
        Bind();
    }
    private void Bind()
    {
        imgalbm = (CardView) findViewById(R.id.imgalbm);
        imgalbm.setOnClickListener(this);
        imgstart = (CardView) findViewById(R.id.imgstart);
        imgstart.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.imgstart:
                // Glob.click records which card was tapped: 2 here, 0 for the album card.
                Glob.click=2;
                loadResources();

                break;

            case R.id.imgalbm:
                Glob.click=0;
                // A null listener means nothing waits for the sounds before TunesActivity opens.
                SoundUtil.getInstance(this).loadSoundPool(null);
                startActivity(new Intent(StartActivity.this,TunesActivity.class));
                showAdmobInterstitial();
                break;
        }
    }
private void loadResources()
    {
        resTask = new AsyncTask()
        {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // The flag is cleared before each load so the wait loop below cannot pass on a
                // value left by an earlier run.
                soundIsLoaded = false;
            }

            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    SoundUtil.getInstance(StartActivity.this)
                            .loadSoundPool(new SoundUtil.OnLoadCompletedListener() {
                                @Override
                                public void OnCompleted() {
                                    // Sets this activity's result to RESULT_OK and sets the flag
                                    // that ends the wait loop.
                                    setResult(RESULT_OK);
                                    soundIsLoaded = true;
                                }
                            });

                    // Polls every 500 ms, so tunes are only read after the completion listener has
                    // fired.
                    while (!soundIsLoaded) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Asset tunes and the user's saved tunes are loaded through TunesManager with
                    // the application context.
                    TunesManager.getTunesFromAssets(getApplicationContext());
                    TunesManager.getMyTunes(getApplicationContext());
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

                // Runs on the UI thread and opens MainActivity whatever the background result was;
                // CLEAR_TOP removes activities above an existing MainActivity in the task.
                Intent intent = new Intent(StartActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        };
        resTask.execute();
    }
    private InterstitialAd createAdmobFullAd()
    {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requesting a new ad on close keeps one ready for the next album tap.
                loadAdmobAd();
            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }
        });
        return interstitialAd;
    }
    private void loadAdmobAd()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest);
    }
    private void showAdmobInterstitial()
    {
        // Show the ad if it's ready
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }
}
