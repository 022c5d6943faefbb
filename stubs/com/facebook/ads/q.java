// Stand-in for the Facebook Audience Network SDK's native banner ad (obfuscated name q): loads at once with placeholder texts, never on the network.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class q implements a_2 {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<View> clickables = new ArrayList<View>();
    private p listener;

    public q(Context context, String placementId) {
    }

    public void a(p listener) {
        this.listener = listener;
    }

    /** Load: reported loaded on the main looper. */
    public void i() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.c(q.this);
                }
            }
        });
    }

    /** Has a call to action. */
    public boolean k() {
        return true;
    }

    /** Advertiser name. */
    public String m() {
        return "Sample advertiser";
    }

    /** Call to action. */
    public String n() {
        return "Learn more";
    }

    /** Social context. */
    public String o() {
        return "Placeholder ad";
    }

    /** Sponsored label. */
    public String p() {
        return "Sponsored";
    }

    /** Registers the ad's views: a tap on a clickable reports a click; the impression is logged at once. */
    public void a(View adView, AdIconView icon, List<View> views) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.d(q.this);
                }
            }
        };
        for (View v : views) {
            v.setOnClickListener(click);
            clickables.add(v);
        }
        if (listener != null) {
            listener.e(this);
        }
    }

    /** Unregisters the views of the last registration. */
    public void u() {
        for (View v : clickables) {
            v.setOnClickListener(null);
        }
        clickables.clear();
    }
}
