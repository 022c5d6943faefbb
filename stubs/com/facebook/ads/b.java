// Stand-in for the Facebook Audience Network SDK's AdChoices view (obfuscated name b): a plain label.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class b extends TextView {
    public b(Context context, q ad, boolean expandable) {
        super(context);
        setText("AdChoices");
    }
}
