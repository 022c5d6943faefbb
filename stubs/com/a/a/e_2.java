// Stand-in for an image loader under its obfuscated name (com.a.a.e_2): hands each load on to Picasso 2.5.2.
package com.a.a;

import android.content.Context;
import android.text.TextUtils;

import com.e.a.t;

public class e_2 {
    private final Context context;

    private e_2(Context context) {
        this.context = context;
    }

    public static e_2 b(Context context) {
        return new e_2(context);
    }

    public t.Request a(String url) {
        // This loader takes an empty URL as a failed load; Picasso only takes null that way.
        return t.a(context).a(TextUtils.isEmpty(url) ? null : url);
    }
}
