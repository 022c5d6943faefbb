/*
 * Robolectric tests of the home screen hosted by MainActivity and HomeFragment. Each test starts
 * fresh through HomeRun.home with the folders OLD and NEW, while the class rule serves promo data.
 * The private helpers drive every test: tap drains old starts, clicks, idles and returns the
 * latest start; started drains the queue; photos waits on HomeFragment's static photoList; delete
 * picks the popup's delete item and then a dialog button. The list has a rating row at position 0
 * above the creations, so n creations make n+1 rows.
 */
package com.valdenor.apps.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.support.exitpage.ExitActivity;
import com.valdenor.apps.livemonstercamera.ActivityMainGift;
import com.valdenor.apps.livemonstercamera.R;
import com.valdenor.apps.newphoto.NewPhotoActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.List;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Names begin with a sortable timestamp, so NEW is expected above OLD; each one is created as
     * a folder.
     */
    private static final String OLD = "2024-01-01_10-00-00_11", NEW = "2025-02-02_10-00-00_22";
    private static final String NEW_PHOTO = NewPhotoActivity.class.getName();
    /**
     * A static ClassRule, so one server runs for the whole class: started before the first test
     * and stopped after the last.
     */
    @ClassRule
    public static final ExternalResource server = HomeRun.promoServer();

    @Test
    public void creationsButtonListsCreationsNewestFirstUnderTheRatingRow() throws Exception {
        MainActivity home = HomeRun.home(OLD, NEW);
        // Three rows: the rating row plus OLD and NEW.
        PhotoListAdapter photos = photos(3);
        tap(home, home.findViewById(R.id.creation));
        assertEquals(View.VISIBLE, HomeFragment.photoList.getVisibility());
        assertEquals(View.INVISIBLE, HomeFragment.mainScrollView.getVisibility());
        // Row 0 carries the star buttons, and creation rows carry the three-dot menu.
        assertTrue(photos.getView(0, null, HomeFragment.photoList).findViewById(R.id.star1Button) != null);
        assertEquals(NEW, photos.getFile(1).getName());
        assertEquals(OLD, photos.getFile(2).getName());
        assertTrue(photos.getView(1, null, HomeFragment.photoList).findViewById(R.id.threeDotButton) != null);
        // The latest CrashReporter log line must contain the bugsence_id string, showing that the
        // reporter was set up with it.
        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("CrashReporter");
        assertTrue(reports.get(reports.size() - 1).msg.contains(home.getString(R.string.bugsence_id)));
    }

    @Test
    public void starsAreStoredAndTheRatingIsLoggedOncePerVersion() throws Exception {
        MainActivity home = HomeRun.home(OLD, NEW);
        PhotoListAdapter photos = photos(3);
        View row = photos.getView(0, null, HomeFragment.photoList);
        // Tapping star 4 and then star 2 shows stars filled up to the last tap, and a freshly
        // built row 0 shows the same stored value.
        row.findViewById(R.id.star4Button).performClick();
        assertEquals("★★★★☆", stars(row));
        row.findViewById(R.id.star2Button).performClick();
        assertEquals("★★☆☆☆", stars(row));
        assertEquals("★★☆☆☆", stars(photos.getView(0, null, HomeFragment.photoList)));
        // The rating is stored as an int in default shared preferences: 2 after the second tap.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(ApptlyApplication.context())
                .getInt(ALAppController.STAR_RATING_PREFERENCE, 0));
        // Two taps under one app version log only one rating.
        assertEquals(1, ratingsLogged());

        // Changing the package's versionName makes the next tap count as a new version, so the
        // logged count rises from 1 to 2.
        shadowOf(home.getPackageManager()).getInternalMutablePackageInfo(home.getPackageName()).versionName = "2.0";
        row.findViewById(R.id.star5Button).performClick();
        assertEquals("★★★★★", stars(row));
        assertEquals(2, ratingsLogged());
    }

    @Test
    public void cameraGalleryAndCameraPopupOpenNewPhotoOnTheirPath() throws Exception {
        MainActivity home = HomeRun.home(OLD, NEW);
        // Camera sets isImageCaptured and clears shouldLaunchPhotoGallery, and gallery does the
        // reverse; both start NewPhotoActivity.
        assertEquals(NEW_PHOTO, tap(home, home.findViewById(R.id.camera)).getComponent().getClassName());
        assertTrue(ALAppController.isImageCaptured && !ALAppController.shouldLaunchPhotoGallery);
        assertEquals(NEW_PHOTO, tap(home, home.findViewById(R.id.gallary)).getComponent().getClassName());
        assertTrue(!ALAppController.isImageCaptured && ALAppController.shouldLaunchPhotoGallery);

        // btn_camera opens a popup whose camera and photo items set the same flag pairs as the two
        // buttons.
        tap(home, home.findViewById(R.id.btn_camera));
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_camera, 0);
        HomeRun.next(home, NewPhotoActivity.class);
        assertTrue(ALAppController.isImageCaptured && !ALAppController.shouldLaunchPhotoGallery);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_photo, 0);
        HomeRun.next(home, NewPhotoActivity.class);
        assertTrue(!ALAppController.isImageCaptured && ALAppController.shouldLaunchPhotoGallery);
    }

    @Test
    public void rateUsPromotedAppPrivacyGiftAndMoreAppsOpenTheirPages() throws Exception {
        MainActivity home = HomeRun.home(OLD, NEW);
        // The rate button opens a market-scheme URI carrying this app's package id.
        String market = "market://details?id=" + home.getPackageName();
        assertEquals(market, tap(home, home.findViewById(R.id.bt_rateus)).getDataString());
        // The promoted-app tile links to the package that SplashFragment picked from the server
        // list.
        assertEquals("https://play.google.com/store/apps/details?id=" + SplashFragment.selectedPackage,
                tap(home, home.findViewById(R.id.app_ad)).getDataString());
        assertEquals(home.getString(R.string.privacy_policy),
                tap(home, home.findViewById(R.id.privacy_policy)).getDataString());
        assertEquals(ExitActivity.class.getName(), tap(home, home.findViewById(R.id.more_gift)).getComponent().getClassName());

        Intent gift = tap(home, home.findViewById(R.id.gift));
        // The gift intent is replayed into a real ActivityMainGift, which must show five pages,
        // the fifth titled with the fifth server app's name.
        Activity giftScreen = Robolectric.buildActivity(ActivityMainGift.class, gift).setup().get();
        ViewGroup pages = giftScreen.findViewById(R.id.gift_container);
        assertEquals(5, pages.getChildCount());
        assertEquals("Pumpkin Head", ((TextView) pages.getChildAt(4).findViewById(R.id.textView1)).getText().toString());
    }

    @Test
    public void moreMenuActsOnlyWhenOnline() throws Exception {
        MainActivity home = HomeRun.home(OLD, NEW);
        // items and opened are parallel arrays; index 1 starts a chooser, so its action is
        // compared instead of its data string.
        int[] items = {R.id.action_rateus, R.id.action_tellus, R.id.action_more, R.id.privacy_policy};
        String[] opened = {"market://details?id=" + home.getPackageName(), Intent.ACTION_CHOOSER,
                home.getString(R.string.moreurl), home.getString(R.string.privacy_policy)};
        tap(home, home.findViewById(R.id.more_dialog));
        for (int i = 0; i < items.length; i++) {
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(items[i], 0);
            Intent intent = started(home);
            assertEquals(opened[i], i == 1 ? intent.getAction() : intent.getDataString());
        }
        // With no active network, every menu item must start nothing.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int item : items) {
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
            assertNull(started(home));
        }
    }

    @Test
    public void bannersComeFromTheBannerServerAndOpenTheStoreAndTheNativeAdShows() throws Exception {
        MainActivity home = HomeRun.home(OLD, NEW);
        android.widget.AdapterView<?> banners = home.findViewById(R.id.coverflow);
        // Banners load asynchronously, so the test polls until the coverflow has an adapter.
        for (int i = 0; i < 300 && banners.getAdapter() == null; i++) {
            HomeRun.idle(50);
        }
        assertEquals(5, banners.getAdapter().getCount());
        // Position 2 holds the third server app, whose market page must open.
        banners.performItemClick(null, 2, 2);
        assertEquals("market://details?id=com.example.catwhiskers", started(home).getDataString());

        ViewGroup nativeAd = home.findViewById(R.id.native_banner_ad_container);
        // The native ad container holds exactly one inflated ad view with its call-to-action
        // button.
        assertEquals(1, nativeAd.getChildCount());
        assertEquals("Learn more", ((Button) nativeAd.findViewById(R.id.native_ad_call_to_action)).getText().toString());
    }

    @Test
    public void creationRowOpensOnTapAndItsMenuEditsSharesAndDeletesAfterConfirming() throws Exception {
        MainActivity home = HomeRun.home(OLD, NEW);
        PhotoListAdapter photos = photos(3);
        ListView list = HomeFragment.photoList;
        // Row 1 is the newest creation; opening it uses request code 1 and passes its path as
        // load_image.
        list.performItemClick(photos.getView(1, null, list), 1, 1);
        ShadowActivity.IntentForResult open = HomeRun.next(home, NewPhotoActivity.class);
        assertEquals(photos.getFile(1).toString(), open.intent.getStringExtra("load_image"));
        assertEquals(1, open.requestCode);

        View row = photos.getView(2, null, list);
        tap(home, row.findViewById(R.id.threeDotButton));
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_edit, 0);
        Intent edit = HomeRun.next(home, NewPhotoActivity.class).intent;
        assertEquals(photos.getFile(2).toString(), edit.getStringExtra("load_image"));
        // Edit and share both open NewPhotoActivity with the row's path; only share adds
        // share_image.
        assertFalse(edit.hasExtra("share_image"));
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent share = HomeRun.next(home, NewPhotoActivity.class).intent;
        assertEquals(photos.getFile(2).toString(), share.getStringExtra("load_image"));
        assertTrue(share.hasExtra("share_image"));

        File old = photos.getFile(2), newest = photos.getFile(1);
        // The negative button keeps the file; the positive one deletes it, shrinks the list to two
        // rows and starts nothing.
        delete(home, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(old.exists());
        delete(home, AlertDialog.BUTTON_POSITIVE);
        assertFalse(old.exists());
        assertEquals(2, photos.getCount());
        assertNull(started(home));

        // Deleting the last remaining creation starts NewPhotoActivity with request code 5.
        tap(home, photos.getView(1, null, list).findViewById(R.id.threeDotButton));
        delete(home, AlertDialog.BUTTON_POSITIVE);
        assertFalse(newest.exists());
        assertEquals(5, HomeRun.next(home, NewPhotoActivity.class).requestCode);
    }

    @Test
    public void backOpensTheExitPageWhoseRateOpensTheStoreAndWhoseExitClosesTheApp() throws Exception {
        MainActivity home = HomeRun.home(OLD, NEW);
        home.onBackPressed();
        ShadowActivity.IntentForResult exit = HomeRun.next(home, ExitActivity.class);
        // Result 39999 from the exit page opens this app's market page and keeps home open; 29999
        // finishes it.
        shadowOf(home).receiveResult(exit.intent, 39999, null);
        assertEquals("market://details?id=" + home.getPackageName(), started(home).getDataString());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        shadowOf(home).receiveResult(HomeRun.next(home, ExitActivity.class).intent, 29999, null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void theNewPhotoScreenReturningOkWithNoCreationLeftOpensItOnceAgain() throws Exception {
        // Only OLD exists, so the list has two rows, and deleting that creation leaves none.
        MainActivity home = HomeRun.home(OLD);
        PhotoListAdapter photos = photos(2);
        HomeFragment.photoList.performItemClick(photos.getView(1, null, HomeFragment.photoList), 1, 1);
        ShadowActivity.IntentForResult returning = HomeRun.next(home, NewPhotoActivity.class);
        assertTrue(photos.getFile(1).delete()); // deleted on the effects screen
        // First the opened creation (the fragment's request), then the new photo screen (the activity's).
        for (int i = 0; i < 2; i++) {
            // In each round, an OK result followed by onPostResume must start exactly one
            // NewPhotoActivity, whose intent is the one answered in the next round.
            shadowOf(home).receiveResult(returning.intent, Activity.RESULT_OK, null);
            home.onPostResume(); // Android resumes home right after the result
            int opened = 0;
            for (ShadowActivity.IntentForResult next; (next = shadowOf(home).getNextStartedActivityForResult()) != null; opened++) {
                assertEquals(NEW_PHOTO, next.intent.getComponent().getClassName());
                returning = next;
            }
            assertEquals(1, opened);
        }
    }

    @Test
    public void aBannerRequestFailingAfterHomeIsDetachedEndsQuietly() throws Exception {
        MainActivity home = HomeRun.home(OLD, NEW);
        HomeFragment fragment = (HomeFragment) home.getFragmentManager().findFragmentByTag("PhotoListFragment");
        // A task built directly on the fragment; the fragment is removed before the 404 arrives,
        // and the task must still reach FINISHED without crashing.
        HomeFragment.BannerLoadTask failing = fragment.new BannerLoadTask();
        failing.execute("http://banners.example/www/images/none.png"); // the server answers 404
        home.getFragmentManager().beginTransaction().remove(fragment).commitNow();
        for (int i = 0; i < 100 && failing.getStatus() != AsyncTask.Status.FINISHED; i++) {
            HomeRun.idle(50);
        }
        assertEquals(AsyncTask.Status.FINISHED, failing.getStatus());
    }

    private static PhotoListAdapter photos(int count) throws InterruptedException {
        // Polls up to 300 rounds of 50 ms for the wanted count, then asserts it, so a timeout
        // fails showing both counts.
        for (int i = 0; i < 300 && (HomeFragment.photoList.getAdapter() == null
                || HomeFragment.photoList.getAdapter().getCount() != count); i++) {
            HomeRun.idle(50);
        }
        assertEquals(count, HomeFragment.photoList.getAdapter().getCount());
        return (PhotoListAdapter) HomeFragment.photoList.getAdapter();
    }

    private static void delete(Activity home, int button) throws InterruptedException {
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_delete, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        // A full second lets the delete and the list reload finish before the caller checks files
        // and rows.
        HomeRun.idle(1000);
    }

    /** Taps the view, lets posted work run, and returns the last activity started since the tap (null if none). */
    private static Intent tap(Activity activity, View view) throws InterruptedException {
        // Draining first means starts left over from earlier steps are not taken as caused by this
        // tap.
        started(activity);
        view.performClick();
        HomeRun.idle(100);
        return started(activity);
    }

    private static Intent started(Activity activity) {
        Intent last = null;
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            last = next.intent;
        }
        return last;
    }

    private static String stars(View row) {
        String stars = "";
        for (int id : new int[] {R.id.star1Button, R.id.star2Button, R.id.star3Button, R.id.star4Button, R.id.star5Button}) {
            // Joins the five button labels in order, for example ★★★★☆ after a tap on star 4.
            stars += ((Button) row.findViewById(id)).getText();
        }
        return stars;
    }

    private static int ratingsLogged() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ALAppController")) {
            // Counts every ALAppController log line that contains "In-app Rating".
            count += item.msg.contains("In-app Rating") ? 1 : 0;
        }
        return count;
    }
}
