// Stand-in for Facebook Audience Network's InterstitialAd (an ad service, not rebuilt):
// loading reaches no network and leaves the ad not loaded, so it is never shown.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
