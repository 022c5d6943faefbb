// Stand-in for the Facebook Audience Network SDK's AdChoicesView.
package com.facebook.ads;

import android.content.Context;

public class AdChoicesView extends b {
    public AdChoicesView(Context context, NativeBannerAd ad, boolean expandable) {
        super(context, ad, expandable);
    }
}
