// Stand-in for the Facebook Audience Network SDK's AdChoicesView: a plain label.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdChoicesView extends TextView {
    public AdChoicesView(Context context, NativeBannerAd ad, boolean expandable) {
        // Ignores the ad and the expandable flag.
        super(context);
        setText("AdChoices");
    }
}
