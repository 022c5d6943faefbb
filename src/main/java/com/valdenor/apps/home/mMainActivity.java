/*
 * Runs the home screen of a photo app: it lists saved photo folders, opens NewPhotoActivity for
 * the camera, the gallery or a chosen row, and shows an exit screen on Back. Photo folders are
 * read from AppStorage on a pool thread by PhotoLoadTask and handed to a lazily built
 * PhotoListAdapter on the UI thread, in onCreate and again in every onResume. One interstitial ad
 * is kept in a field: the camera, gallery and creation buttons show it when it is loaded and run
 * their action once it is dismissed, or act at once otherwise, and each dismissal starts a fresh
 * load. Before opening NewPhotoActivity the code sets static flags on ALAppController and
 * MainActivity, and MainActivity.launched makes the next list load scroll the list. A native
 * banner is requested once, at creation, and filled into its container when it arrives.
 */
package com.valdenor.apps.home;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.support.exitpage.ExitActivity;
import com.valdenor.apps.livemonstercamera.R;
import com.valdenor.apps.livemonstercamera.storage.AppStorage;
import com.valdenor.apps.newphoto.NewPhotoActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import ly.appt.ALAppController;

/**
 * All three listener roles are this activity itself: row clicks and long clicks are wired in
 * onCreate, and popup picks in showCameraGalleryMenu.
 */
public class mMainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PopupMenu.OnMenuItemClickListener {
    public static final String TAG = mMainActivity.class.getSimpleName();

    /**
     * The list view showing all the photos stored in the storage directory
     */
    public static ListView photoList;

    /**
     * Shows a list of photos stored in the app directory
     */
    PhotoListAdapter adapter;

    /**
     * Button to show a popup menu for the user to choose either select a photo from
     * the gallery or take a new photo
     */
    ImageButton cameraMenuButton;

    /**
     * Static, so each onCreate overwrites them with the views of the newest instance, and they can
     * be reached without an instance reference.
     */
    public static ImageView cameraButton;
    public static ImageView galleryButton;
    public static ImageView creationButton;
    private ImageView moreGiftButton;
    private InterstitialAd interstitialAd;

    // Posts the delayed scroll of the photo list
    Handler handler = new Handler();
    /**
     * Static like photoList; onBackPressed and the creationButton handler toggle this layout and
     * photoList against each other.
     */
    public static View mainLayout;
    /**
     * Shown only when no mobile or Wi-Fi connection is found during onCreate; the check is not
     * repeated later.
     */
    private LinearLayout recommendedLayout;

    /**
     * Fills a banner from a loaded ad: inflates the layout, adds it to the given container, writes
     * the advertiser texts and registers the title and call-to-action button as click targets,
     * with the icon view as the ad's media view. Each call adds a new child to the container.
     */
    private void populateNativeAdView(NativeBannerAd nativeAd,
                                      RelativeLayout nativeAdLayout) {

        // Unregister last ad
        nativeAd.unregisterView();

        // Inflate the banner layout into the container
        LinearLayout nativeBannerAdContainer = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.native_banner,
                nativeAdLayout,
                false);
        // Inflated with attachToRoot false so the layout params come from the container, then
        // added here by hand.
        nativeAdLayout.addView(nativeBannerAdContainer);

        // Add the AdChoices icon
        RelativeLayout adChoicesContainer = nativeBannerAdContainer.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
        // Index 0 puts the AdChoices icon first among the container's children.
        adChoicesContainer.addView(adChoicesView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = nativeBannerAdContainer.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = nativeBannerAdContainer.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = nativeBannerAdContainer.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = nativeBannerAdContainer.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = nativeBannerAdContainer.findViewById(R.id.native_ad_call_to_action);

        // Set the Text
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the rest of the banner does not
        // shift when there is no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Only the title and the button send clicks to the ad; other views in the container are
        // not listed.
        nativeAd.registerViewForInteraction(
                nativeBannerAdContainer,
                nativeAdIconView,
                clickableViews);
    }

    /**
     * Creates a banner for the given placement id and starts loading it; the view is built only in
     * onAdLoaded, so on failure the container stays as laid out and only a log line is written.
     * Called once, from onCreate.
     */
    public void loadNativeAd(final RelativeLayout nativeAdLayout, String fbNative) {
        final NativeBannerAd nativeAd = new NativeBannerAd(this, fbNative);
        nativeAd.setAdListener(new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                Log.e("msg", "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("msg", "Native ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("msg", "Native ad is loaded and ready to be displayed!");
                // Drops callbacks for any ad other than the one created in this call.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                // Inflate Native Ad into Container
                populateNativeAdView(nativeAd, nativeAdLayout);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("msg", "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("msg", "Native ad impression logged!");
            }
        });

        nativeAd.loadAd();
    }

    /**
     * Reports whether mobile data or Wi-Fi is in the CONNECTED state; a null NetworkInfo for
     * either counts as down, and other network types are not checked.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobileInfo = cm.getNetworkInfo(0); //mobile data
        NetworkInfo wifiInfo = cm.getNetworkInfo(1); //wifi
        return (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED);
    }

    /**
     * If the main layout has been slid left (negative X), the click only slides it back to 0; the
     * menu opens only while the layout is in place.
     */
    public void onCameraButtonClick() {
        View mainLayoutParent = findViewById(R.id.mainLayoutParent);
        if (mainLayoutParent.getX() < 0) {
            // layout has been hidden, now show again
            mainLayoutParent.animate().translationX(0);
        } else {
            showCameraGalleryMenu();
        }
    }

    /**
     * Builds the camera/gallery popup anchored at cameraMenuButton; picks come back to
     * onMenuItemClick.
     */
    void showCameraGalleryMenu() {
        Log.w("msg", "P showCameraGalleryMenu");
        PopupMenu popup = new PopupMenu(this, cameraMenuButton);
        popup.setOnMenuItemClickListener(this);
        popup.getMenuInflater().inflate(R.menu.actions_camera_gallery, popup.getMenu());
        //below code will show Icon in PopupMenu
        try {
            // Reaches the PopupMenu's private helper through reflection and calls its
            // setForceShowIcon(true) so menu icons are drawn; if any step fails, such as a missing
            // field or method, the exception is printed and the popup still shows, without icons.
            Field field = Class.forName(popup.getClass().getName()).getDeclaredField("mPopup");
            field.setAccessible(true);
            Object menuPopupHelper = field.get(popup);
            Class<?> classPopupHelper = Class.forName(menuPopupHelper
                    .getClass().getName());
            Method setForceIcons = classPopupHelper.getMethod(
                    "setForceShowIcon", boolean.class);
            setForceIcons.invoke(menuPopupHelper, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        popup.show();
    }

    /**
     * Starts a fresh PhotoLoadTask each time; on the thread pool executor several loads can
     * overlap, and each result is applied in the order it finishes.
     */
    public void reloadListView() {
        Log.w("msg", "P reloadListView");
        AsyncTask<Void, Void, File[]> task = new PhotoLoadTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Called from onCreate and from each onInterstitialDismissed, so each shown ad is followed by
     * a new load.
     */
    public void loadInterstitialAd() {
        // Destroys the ad held before and replaces it with a new one. onDestroy destroys the one
        // held last.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        // No listener is set here; each click handler sets its own just before show(), so the
        // listener carries that button's action.
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_int));

        interstitialAd.loadAd();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.w("msg", "P onActivityResult");
        // 19999 is the request code used for ExitActivity by onBackPressed and moreGiftButton.
        // Result 29999 closes this activity and those below it in the task; 39999 opens the app's
        // store page through the market: scheme, falling back to the web address when no app
        // handles that scheme; any other result does nothing.
        if (requestCode == 19999) {
            if (resultCode == 29999) {
                finishAffinity();
            } else if (resultCode == 39999) {
                try {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(goToMarket);
                }
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK || requestCode != 5 || resultCode == RESULT_OK) {
            // With no folders, a null list or just one entry, NewPhotoActivity is opened again
            // under code 5, so cancelling it then finishes this activity through the else branch.
            if (AppStorage.listImageDirs() == null || AppStorage.listImageDirs().length <= 1) {
                MainActivity.launched = true;
                startActivityForResult(new Intent(this, NewPhotoActivity.class), 5);
            }
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the photo list and brings the main layout back; only when the list is
        // not shown does it open the exit screen, whose result onActivityResult handles.
        if (photoList.getVisibility() == View.VISIBLE) {
            photoList.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
        } else {
            Intent intent = new Intent(this, ExitActivity.class);
            startActivityForResult(intent, 19999);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainscreen);
        // The interstitial is created here, before any button handler can call isAdLoaded on it.
        loadInterstitialAd();
        loadNativeAd((RelativeLayout) findViewById(R.id.native_banner_ad_container), getString(R.string.fb_native));
        recommendedLayout = findViewById(R.id.llRecommnded);
        if (isNetworkConnected()) {
            recommendedLayout.setVisibility(View.GONE);
        }

        photoList = (ListView) findViewById(R.id.listview_photos);
        // The same view serves as click target and as popup anchor.
        View cameraMenuButtonParent = findViewById(R.id.btn_camera);
        cameraMenuButton = (ImageButton) findViewById(R.id.btn_camera);
        cameraMenuButtonParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCameraButtonClick();
            }
        });
        cameraButton = (ImageView) findViewById(R.id.camera);
        galleryButton = (ImageView) findViewById(R.id.gallary);
        moreGiftButton = (ImageView) findViewById(R.id.more_gift);
        creationButton = (ImageView) findViewById(R.id.creation);
        mainLayout = findViewById(R.id.newMainLayout);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {

                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {

                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            loadInterstitialAd();
                            // The gallery path sets shouldLaunchPhotoGallery true and
                            // isImageCaptured false; the camera path below sets the reverse, and
                            // both open NewPhotoActivity the same way.
                            ALAppController.shouldLaunchPhotoGallery = true;
                            ALAppController.isImageCaptured = false;
                            MainActivity.launched = true;
                            startActivity(new Intent(mMainActivity.this, NewPhotoActivity.class));
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {

                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    });
                    interstitialAd.show();
                } else {
                    // Same action as after dismissal, run at once because no ad is loaded.
                    ALAppController.shouldLaunchPhotoGallery = true;
                    ALAppController.isImageCaptured = false;
                    MainActivity.launched = true;
                    startActivity(new Intent(mMainActivity.this, NewPhotoActivity.class));
                }
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {

                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {

                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            loadInterstitialAd();
                            ALAppController.shouldLaunchPhotoGallery = false;
                            ALAppController.isImageCaptured = true;
                            MainActivity.launched = true;
                            startActivity(new Intent(mMainActivity.this, NewPhotoActivity.class));
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {

                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    });
                    interstitialAd.show();
                } else {
                    ALAppController.shouldLaunchPhotoGallery = false;
                    ALAppController.isImageCaptured = true;
                    MainActivity.launched = true;
                    startActivity(new Intent(mMainActivity.this, NewPhotoActivity.class));
                }
            }
        });
        // Opens the same exit screen as Back, under the same request code, so the result handling
        // in onActivityResult is shared.
        moreGiftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ExitActivity.class);
                startActivityForResult(intent, 19999);
            }
        });

        creationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {

                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {

                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            loadInterstitialAd();
                            MainActivity.adShowing = true;
                            // view is the clicked button captured from onClick; view.VISIBLE is
                            // the static View constant.
                            photoList.setVisibility(view.VISIBLE);
                            mainLayout.setVisibility(view.INVISIBLE);

                        }

                        @Override
                        public void onAdLoaded(Ad ad) {

                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    });
                    interstitialAd.show();
                } else {
                    // MainActivity.adShowing is set on both paths, whether or not an ad was shown.
                    MainActivity.adShowing = true;
                    photoList.setVisibility(view.VISIBLE);
                    mainLayout.setVisibility(view.INVISIBLE);
                }
            }
        });
        mainLayout.setVisibility(View.VISIBLE);

        if (photoList != null) {
            photoList.setOnItemClickListener(this);
            photoList.setOnItemLongClickListener(this);
            reloadListView();
        }
        final View mainLayoutParent = findViewById(R.id.mainLayoutParent);
        // Any touch on the parent slides it back to X 0 when it sits to the right; returning true
        // consumes every touch that reaches this listener.
        mainLayoutParent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mainLayoutParent.getX() > 0) {
                    mainLayoutParent.animate().translationX(0);
                }
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        View mainLayoutParent = findViewById(R.id.mainLayoutParent);
        if (mainLayoutParent.getX() < 0) {
            // layout has been hidden, now show again
            mainLayoutParent.animate().translationX(0);
        } else {
            // item click action
            Intent intent = new Intent(this, NewPhotoActivity.class);
            // adapter is set by the first finished PhotoLoadTask, and rows exist only once it is
            // attached. The path string goes to NewPhotoActivity as "load_image", and its result
            // comes back under request code 1.
            intent.putExtra("load_image", adapter.getFile(position).toString());

            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Returning true consumes the long press, so onItemClick is not fired for it.
        adapter.showRowMenu(view, position);
        Log.w("msg", "P onItemLongClick");
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_camera:
                ALAppController.shouldLaunchPhotoGallery = false;
                ALAppController.isImageCaptured = true;
                break;
            case R.id.action_photo:
                ALAppController.shouldLaunchPhotoGallery = true;
                ALAppController.isImageCaptured = false;
                break;
            default:
                // Unknown items return false so the popup treats them as unhandled; known ones
                // fall through to the shared launch below.
                return false;
        }
        MainActivity.launched = true;
        startActivity(new Intent(this, NewPhotoActivity.class));
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also follows onCreate, so the first start runs two loads and the
        // later-finishing one sets the files.
        if (photoList != null) {
            reloadListView();
        }
    }

    /**
     * Reads the folder list off the UI thread and applies it on the UI thread, using the outer
     * activity's adapter, handler and static photoList.
     */
    private class PhotoLoadTask extends AsyncTask<Void, Void, File[]> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected File[] doInBackground(Void... params) {
            return loadPhotoFiles(params);
        }

        @Override
        protected void onPostExecute(File[] files) {
            showPhotos(files);
        }

        protected void showPhotos(File[] files) {
            Log.w("msg", "P onPostExecute");
            if (photoList != null) {
                Log.w("msg", "P onPostExecute 1");
                final mMainActivity ctx = mMainActivity.this;
                if (ctx != null) {
                    Log.w("msg", "P onPostExecute2");
                    // Built once, on the first result, and kept; later loads only pass new files
                    // to it.
                    if (adapter == null) {
                        Log.w("msg", "P onPostExecute3");
                        adapter = new PhotoListAdapter(ctx);
                        photoList.setAdapter(adapter);
                    }

                    // A null result leaves the adapter untouched; any other list is handed over,
                    // even one of the same length.
                    if (files != null) {
                        Log.w("msg", "P onPostExecute4");
                        adapter.setFiles(files);
                    }
                    // The flag is set true before NewPhotoActivity is opened; the first list load
                    // afterwards clears it and, 1000 ms later, scrolls so row 1 sits at the top.
                    // Clearing it here limits this to one scroll per launch.
                    if (MainActivity.launched) {
                        MainActivity.launched = false;
                        Log.w("msg", "P onPostExecute5");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Goes through the static field, so it scrolls the list of the
                                // most recently created instance.
                                mMainActivity.photoList.smoothScrollToPositionFromTop(1, 0);
                            }
                        }, 1000);
                    }
                }
            }
        }

        /**
         * Returns what AppStorage.listImageDirs gives, null included; no filtering or sorting is
         * done here.
         */
        protected File[] loadPhotoFiles(Void... params) {
            return AppStorage.listImageDirs();
        }
    }
}
