// Stand-in for the Facebook Audience Network SDK's NativeBannerAd: loads at once with placeholder texts, never on the network.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeBannerAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<View> clickables = new ArrayList<View>();
    private NativeAdListener listener;

    public NativeBannerAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /** Reported loaded on the main looper. */
    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(NativeBannerAd.this);
                }
            }
        });
    }

    public boolean hasCallToAction() {
        // Always true; the SDK checks the loaded ad.
        return true;
    }

    public String getAdvertiserName() {
        // Fixed texts here and below; the SDK gives the loaded ad's own texts.
        return "Sample advertiser";
    }

    public String getAdCallToAction() {
        return "Learn more";
    }

    public String getAdSocialContext() {
        return "Placeholder ad";
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    /** A tap on a clickable reports a click; the impression is logged at once. */
    public void registerViewForInteraction(View adView, AdIconView icon, List<View> views) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(NativeBannerAd.this);
                }
            }
        };
        for (View v : views) {
            v.setOnClickListener(click);
            clickables.add(v);
        }
        if (listener != null) {
            // Logged at once; the SDK waits until the ad shows on screen.
            listener.onLoggingImpression(this);
        }
    }

    /** Unregisters the views of the last registration. */
    public void unregisterView() {
        for (View v : clickables) {
            v.setOnClickListener(null);
        }
        clickables.clear();
    }
}
