// Stand-in for the image-slider library's page base (obfuscated com.daimajia.slider.library.b.a_2): holds a page's image URL and description, loads the image with Picasso.
package com.daimajia.slider.library.b;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public abstract class a_2 {
    private final Context context;
    private String url;
    private String description;

    protected a_2(Context context) {
        this.context = context;
    }

    /** The page's view. */
    public abstract View a();

    /** Sets the image URL. */
    public a_2 a(String url) {
        this.url = url;
        return this;
    }

    /** Sets the description. */
    public a_2 b(String description) {
        this.description = description;
        return this;
    }

    public String b() {
        return url;
    }

    public String f() {
        return description;
    }

    public Context g() {
        return context;
    }

    /** Loads the image URL into target; a page without one keeps its image. */
    protected void a(View view, ImageView target) {
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(context).load(url).into(target);
        }
    }
}
