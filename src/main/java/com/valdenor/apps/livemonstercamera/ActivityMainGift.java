/*
 * Builds the gift screen: after inflating activity_main_gift, it adds one AppSlideView page to
 * gift_container for each entry of HomeData.names, in list order.
 */
package com.valdenor.apps.livemonstercamera;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.valdenor.apps.home.HomeData;
import com.valdenor.apps.livemonstercamera.ui.AppSlideView;

/**
 * The gift screen: one page per promoted app that the splash stored in HomeData.
 */
public class ActivityMainGift extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_gift);
		LinearLayout container = (LinearLayout) findViewById(R.id.gift_container);

		// The loop counts HomeData.names but reads iconUrls at the same index, so iconUrls must
		// hold at least as many entries as names.
		for (int i = 0; i < HomeData.names.size(); i++) {
			AppSlideView page = new AppSlideView(this);
			// The page reads its app's entries by the index it is given as its description.
			page.image(HomeData.iconUrls.get(i));
			page.description(String.valueOf(i));
			container.addView(page.getView());
		}
	}
}
