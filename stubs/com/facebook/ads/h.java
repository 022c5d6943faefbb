// Stand-in for the Facebook Audience Network SDK's interstitial (obfuscated name h): loads at once, shows as displayed then dismissed, never on the network.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class h implements a_2 {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private j listener;
    private boolean loaded;

    public h(Context context, String placementId) {
    }

    public void a(j listener) {
        this.listener = listener;
    }

    /** Load: reported loaded on the main looper. */
    public void a() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.c(h.this);
                }
            }
        });
    }

    /** Destroy: drops pending reports. */
    public void b() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        loaded = false;
    }

    public boolean c() {
        return loaded;
    }

    /** Show: an ad shows once; displayed now, dismissed on the main looper. */
    public void d() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.a(this);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.b(h.this);
                }
            }
        });
    }
}
