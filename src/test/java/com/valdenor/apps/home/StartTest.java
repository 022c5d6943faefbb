/*
 * Robolectric tests of the splash and start flow in MainActivity and SplashFragment. The splash
 * extracts bundled data, fetches the promo list from the class-rule server, stores the raw
 * response in AdsDatabaseHelper's AdsData table and fills HomeData's static lists. It then starts
 * the start page, and home follows. Other tests tear the activity down mid-splash, feed parseAds
 * good, empty and broken input, and check that replaceServerData keeps a single row.
 */
package com.valdenor.apps.home;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;

import com.android.support.exitpage.StartActivity;
import com.valdenor.apps.livemonstercamera.R;
import com.valdenor.apps.livemonstercamera.storage.AppStorage;
import com.valdenor.apps.newphoto.NewPhotoActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The five packages the server lists, in the order HomeData.apps must hold them.
     */
    private static final List<String> SERVER_APPS = Arrays.asList("com.example.ghostbooth", "com.example.agingmirror",
            "com.example.catwhiskers", "com.example.cartoonme", "com.example.pumpkinhead");
    @ClassRule
    public static final ExternalResource server = HomeRun.promoServer();

    @Test
    public void splashExtractsFetchesStoresShowsAdThenStartPageThenHome() throws Exception {
        HomeRun.fresh();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Right after setup the splash fragment fills the content container; its view is kept to
        // check the progress bar later.
        View splash = activity.getFragmentManager().findFragmentById(android.R.id.content).getView();
        ShadowActivity.IntentForResult startPage = HomeRun.next(activity, StartActivity.class);

        // By the time StartActivity starts, the progress bar is gone and mrph_point.dat exists as
        // a file in the blazar directory.
        assertEquals(View.GONE, splash.findViewById(R.id.progressBar).getVisibility());
        assertTrue(new File(AppStorage.getBlazarDir(), "mrph_point.dat").isFile());
        assertEquals(SERVER_APPS, HomeData.apps);
        assertEquals("Pumpkin Head", HomeData.names.get(4));
        assertTrue(HomeData.apps.contains(SplashFragment.selectedPackage));
        String stored = storedAds();
        // skullpaint appears only in the bundled fallback list, so its absence shows that the
        // stored row is the server's response.
        assertTrue(stored.contains("com.example.pumpkinhead") && !stored.contains("skullpaint"));
        // The msg log must mention fb_ad1, showing that the ad step ran.
        assertTrue(ShadowLog.getLogsForTag("msg").toString().contains("fb_ad1"));

        shadowOf(activity).receiveResult(startPage.intent, Activity.RESULT_OK, null);
        // After OK from the start page, NewPhotoActivity is started first; after a further 1500 ms
        // of idling, home's fragment is found under the tag PhotoListFragment.
        HomeRun.next(activity, NewPhotoActivity.class);
        HomeRun.idle(1500);
        assertTrue(activity.getFragmentManager().findFragmentByTag("PhotoListFragment") instanceof HomeFragment);
    }

    @Test
    public void leavingTheSplashWhileItWaitsOrFetchesAdsEndsQuietly() throws Exception {
        // 50 ms after storage loads the splash still waits; 3 s after, its ad request is in flight.
        for (long after : new long[] {50, 3000}) {
            HomeRun.fresh();
            // Each pass resets the statics and builds a new activity, so the two timings share no
            // state.
            ActivityController<MainActivity> launch = Robolectric.buildActivity(MainActivity.class).setup();
            View progress = launch.get().findViewById(R.id.progressBar);
            // The progress bar turning GONE marks storage as loaded; the after delay counts from
            // there.
            for (int i = 0; i < 300 && progress.getVisibility() != View.GONE; i++) {
                HomeRun.idle(50);
            }
            Thread.sleep(200);
            HomeRun.idle(after);
            // The activity is torn down mid-wait or mid-request; the test passes if nothing throws
            // during the 7 s of idling that follow.
            launch.pause().stop().destroy();
            // In the 3 s case, waits in real time until the ad response is logged, so its callback
            // arrives after destroy.
            for (int i = 0; after > 50 && i < 100 && !ShadowLog.getLogsForTag("msg").toString().contains("Response:"); i++) {
                Thread.sleep(50);
            }
            HomeRun.idle(7000);
        }
    }

    @Test
    public void parseAdsReadsGoodDataKeepsListsOnEmptyAndFallsBackToABundledFileOnBrokenData() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SplashFragment splash = (SplashFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);

        // A valid response: only data.apps is read, and each app's five fields go into the
        // parallel HomeData lists; other top-level keys are ignored.
        splash.parseAds("{\"skipped\":{\"x\":[]},\"data\":{\"apps\":[{\"pkg_name\":\"p.one\",\"app_name\":\"One\","
                + "\"icon_url\":\"i1\",\"app_desc\":\"d1\",\"banner_url\":\"b1\"}]}}");
        assertEquals(Arrays.asList("p.one"), HomeData.apps);
        assertEquals("One i1 d1 b1", HomeData.names.get(0) + " " + HomeData.iconUrls.get(0) + " "
                + HomeData.descriptions.get(0) + " " + HomeData.bannerUrls.get(0));
        assertEquals("p.one", SplashFragment.selectedPackage);

        // An empty string clears the lists but keeps the earlier selectedPackage.
        splash.parseAds("");
        assertTrue(HomeData.apps.isEmpty() && HomeData.names.isEmpty() && HomeData.bannerUrls.isEmpty());
        assertEquals("p.one", SplashFragment.selectedPackage);

        // A truncated document and one with an empty app list both fall back to a bundled list of
        // 8 apps, and selectedPackage is picked again from that list.
        for (String broken : new String[] {"{\"status\":", "{\"status\":\"ok\",\"data\":{\"apps\":[]}}"}) {
            splash.parseAds(broken);
            assertEquals(8, HomeData.apps.size());
            assertTrue(HomeData.apps.contains("com.example.skullpaint"));
            assertTrue(HomeData.apps.contains(SplashFragment.selectedPackage));
        }
    }

    @Test
    public void replaceServerDataKeepsOnlyTheNewestResponse() {
        AdsDatabaseHelper helper = new AdsDatabaseHelper(RuntimeEnvironment.getApplication());
        helper.replaceServerData("first");
        // The apostrophe checks that the value is stored intact; after two calls only the newest
        // row remains.
        helper.replaceServerData("it's second");
        assertEquals("it's second", storedAds());
    }

    private static String storedAds() {
        // Opens a new helper on every call; the query must find exactly one row in AdsData.
        Cursor cursor = new AdsDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT server_data FROM AdsData", null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        String data = cursor.getString(0);
        cursor.close();
        return data;
    }
}
