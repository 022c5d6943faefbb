// Stand-in for the Facebook Audience Network SDK's NativeBannerAd: the named face of the native banner stand-in q.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends q implements Ad {
    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void loadAd() {
        i();
    }

    public void unregisterView() {
        u();
    }

    public boolean hasCallToAction() {
        return k();
    }

    public String getAdvertiserName() {
        return m();
    }

    public String getAdCallToAction() {
        return n();
    }

    public String getAdSocialContext() {
        return o();
    }

    public String getSponsoredTranslation() {
        return p();
    }

    public void registerViewForInteraction(View adView, AdIconView icon, List<View> clickables) {
        a(adView, icon, clickables);
    }

    public void setAdListener(final NativeAdListener l) {
        a(new p() {
            @Override
            public void a(a_2 ad) {
                l.onMediaDownloaded(NativeBannerAd.this);
            }

            @Override
            public void a(a_2 ad, c error) {
                l.onError(NativeBannerAd.this, new AdError(error.b()));
            }

            @Override
            public void c(a_2 ad) {
                l.onAdLoaded(NativeBannerAd.this);
            }

            @Override
            public void d(a_2 ad) {
                l.onAdClicked(NativeBannerAd.this);
            }

            @Override
            public void e(a_2 ad) {
                l.onLoggingImpression(NativeBannerAd.this);
            }
        });
    }
}
