// Stand-in for the image-slider library's BaseSliderView: holds a page's image URL and description, loads the image with Picasso.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public abstract class BaseSliderView {
    private final Context context;
    private String url;
    private String description;

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    public abstract View getView();

    public BaseSliderView image(String url) {
        this.url = url;
        return this;
    }

    public BaseSliderView description(String description) {
        this.description = description;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public Context getContext() {
        return context;
    }

    /** Loads the image URL into target; a page without one keeps its image. */
    protected void bindEventAndShow(View view, ImageView target) {
        // No click listener is bound to the view here; the library's version reports taps to its
        // slider click listener.
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(context).load(url).into(target);
        }
    }
}
