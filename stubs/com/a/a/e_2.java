// Stand-in for an image loader under its obfuscated name (com.a.a.e_2): hands each load on to Picasso 2.5.2.
package com.a.a;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class e_2 {
    private final Context context;
    private String url;

    private e_2(Context context) {
        this.context = context;
    }

    public static e_2 b(Context context) {
        return new e_2(context);
    }

    /** Load. */
    public e_2 a(String url) {
        this.url = url;
        return this;
    }

    /** Into: this loader takes an empty URL as a failed load; Picasso only takes null that way. */
    public void a(ImageView target) {
        Picasso.with(context).load(TextUtils.isEmpty(url) ? null : url).into(target);
    }
}
