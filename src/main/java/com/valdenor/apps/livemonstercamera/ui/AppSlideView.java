/*
 * Builds one page of an app-promotion slider. The slide's description string is parsed as an index
 * into HomeData's parallel lists, which supply the app name, description, banner and store id,
 * while getUrl supplies the icon URL. The button opens that app's store page.
 */
package com.valdenor.apps.livemonstercamera.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.e_2;
import com.valdenor.apps.home.HomeData;
import com.valdenor.apps.livemonstercamera.R;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import mehdi.sakout.fancybuttons.FancyButton;

public class AppSlideView extends BaseSliderView {
    /**
     * Kept so the click handler can start the store activity.
     */
    Context context;
    public AppSlideView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.rp_grid_item2, null);
        ImageView target2 = (ImageView)v.findViewById(R.id.mainbg);
        ImageView target = (ImageView)v.findViewById(R.id.imageView1);

        // getDescription() must parse as a decimal index valid for every list used. Otherwise
        // Integer.valueOf throws NumberFormatException or get throws an index error.
        TextView appnametxt=(TextView)v.findViewById(R.id.textView1);
        final FancyButton btnmorespotify=(FancyButton)v.findViewById(R.id.btn_spotify);
        // The name is always set. The description and images are set only when
        // HomeData.descriptions is non-empty.
        appnametxt.setText(HomeData.names.get(Integer.valueOf(getDescription())));
        TextView desctxt=(TextView)v.findViewById(R.id.textView2);
        if (!HomeData.descriptions.isEmpty()){
            desctxt.setText(HomeData.descriptions.get(Integer.valueOf(getDescription())));
            // The icon view gets getUrl(), and the background view gets the banner URL at the same
            // index.
            e_2.b(context).a(getUrl()).a(target);
            e_2.b(context).a(HomeData.bannerUrls.get(Integer.valueOf(getDescription()))).a(target2);
        }

        btnmorespotify.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // The market: link is tried first. If no app handles it, ActivityNotFoundException
                // falls back to the web store page for the same package id.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id="+ HomeData.apps.get(Integer.valueOf(getDescription())))));
                } catch (ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id="+ HomeData.apps.get(Integer.valueOf(getDescription())))));
                }
            }
        });


        bindEventAndShow(v, target);
        return v;
    }
}
