// Stand-in for the Facebook Audience Network SDK's InterstitialAd: the named face of the interstitial stand-in h.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends h implements Ad {
    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void loadAd() {
        a();
    }

    public boolean isAdLoaded() {
        return c();
    }

    public void show() {
        d();
    }

    public void destroy() {
        b();
    }

    public void setAdListener(final InterstitialAdListener l) {
        a(new j() {
            @Override
            public void a(a_2 ad) {
                l.onInterstitialDisplayed(InterstitialAd.this);
            }

            @Override
            public void a(a_2 ad, c error) {
                l.onError(InterstitialAd.this, new AdError(error.b()));
            }

            @Override
            public void b(a_2 ad) {
                l.onInterstitialDismissed(InterstitialAd.this);
            }

            @Override
            public void c(a_2 ad) {
                l.onAdLoaded(InterstitialAd.this);
            }

            @Override
            public void d(a_2 ad) {
                l.onAdClicked(InterstitialAd.this);
            }

            @Override
            public void e(a_2 ad) {
                l.onLoggingImpression(InterstitialAd.this);
            }
        });
    }
}
