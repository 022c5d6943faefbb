/*
 * Checks the pages of the gift screen, which are built from HomeData's shared lists. Each page
 * shows the name and description at its own index and, when its button is tapped, opens that app's
 * store listing. When no activity handles the market link, it falls back to the web store.
 */
package com.valdenor.apps.livemonstercamera.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdenor.apps.home.HomeData;
import com.valdenor.apps.livemonstercamera.ActivityMainGift;
import com.valdenor.apps.livemonstercamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppSlideViewTest {

    /**
     * HomeData's lists are static and outlive a test, so they are emptied first; otherwise the
     * last test's entries would shift the indices.
     */
    @Before
    public void clear() {
        for (ArrayList<String> l : Arrays.asList(HomeData.names, HomeData.apps, HomeData.iconUrls, HomeData.descriptions, HomeData.bannerUrls)) {
            l.clear();
        }
    }

    /**
     * Fills two apps, adding descriptions and banner links only when withUrls is set, before setup
     * builds the activity. It then returns the page at index from the gift container.
     */
    private static ViewGroup giftPage(int index, boolean withUrls) {
        HomeData.names.addAll(Arrays.asList("Ghost Cam", "Robot Cam"));
        HomeData.apps.addAll(Arrays.asList("com.example.ghost", "com.example.robot"));
        HomeData.iconUrls.addAll(Arrays.asList("", ""));
        if (withUrls) {
            HomeData.descriptions.addAll(Arrays.asList("Spooky", "Shiny"));
            HomeData.bannerUrls.addAll(Arrays.asList("", ""));
        }
        Activity gift = Robolectric.buildActivity(ActivityMainGift.class).setup().get();
        return (ViewGroup) ((ViewGroup) gift.findViewById(R.id.gift_container)).getChildAt(index);
    }

    private static String text(ViewGroup page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void pageShowsItsOwnAppAndOpensItsStorePage() {
        ViewGroup page = giftPage(1, true);
        assertEquals("Robot Cam", text(page, R.id.textView1));
        assertEquals("Shiny", text(page, R.id.textView2));
        page.findViewById(R.id.btn_spotify).performClick();
        Intent store = shadowOf((Activity) page.getContext()).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.example.robot"), store.getData());
    }

    @Test
    public void withoutUrlsNoDescriptionAndWithoutMarketTheWebStore() {
        ViewGroup page = giftPage(0, false);
        assertEquals("Ghost Cam", text(page, R.id.textView1));
        // With no descriptions, the page's second text is left empty.
        assertEquals("", text(page, R.id.textView2));
        Activity gift = (Activity) page.getContext();
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.ghost"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Only the web link gets a resolving activity. With activity checks on, the market link
        // cannot start, so the click has to fall back to the web store address.
        shadowOf(gift.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(gift.getApplication()).checkActivities(true);
        page.findViewById(R.id.btn_spotify).performClick();
        assertEquals(web.getData(), shadowOf(gift).getNextStartedActivity().getData());
    }
}
