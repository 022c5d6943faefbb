/*
 * Drives the main screen. onCreate shows a splash fragment full screen, loads sound effects and a
 * Facebook interstitial. Each resume restarts a one-minute tick, retries conversion tracking and
 * hides the banner after a purchase; each post-resume opens the new photo screen (request 5) while
 * at most one image directory exists. Back either passes through the interstitial and restores
 * HomeFragment's views when adShowing is set, or opens the exit screen (request 19999), whose
 * result closes the app or opens its store listing. The static flags adShowing, photosPending and
 * launched and the static handler are shared through the class rather than the instance.
 */
package com.valdenor.apps.home;

import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.android.support.exitpage.ExitActivity;
import com.valdenor.apps.livemonstercamera.R;
import com.valdenor.apps.livemonstercamera.storage.AppStorage;
import com.valdenor.apps.livemonstercamera.storage.FileUtils;
import com.valdenor.apps.newphoto.NewPhotoActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.SoundEffects;

public class MainActivity extends BaseActivity implements
		FragmentManager.OnBackStackChangedListener {

	private final static String TAG = MainActivity.class.getSimpleName();
	/**
	 * Static, so every instance posts to and removes from the same Handler, bound to the looper of
	 * the thread that loads the class.
	 */
	private final static Handler handler = new Handler();
	/**
	 * Set in onPostResume when the new photo screen is wanted but FileUtils is not yet ready;
	 * cleared when the screen is opened.
	 */
	public static boolean photosPending = false;
	public static boolean launched = false;
	/**
	 * Preference key whose value onPostResume copies into ALAppController.numOfHorde, with 1 as
	 * the default.
	 */
	final String hordeKey = "NUM_OF_HORDE_KEY";

	/**
	 * When true, back restores HomeFragment's views (after the interstitial, if it has loaded)
	 * instead of opening the exit screen; both paths reset it to false.
	 */
	public static boolean adShowing;
	ActionReceiver receiver = null;

	public class ActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

		}
	}

	private InterstitialAd interstitialAd;
	SoundEffects soundEffects = null;

	/**
	 * Replaces the interstitial with a new instance for the placement id in R.string.fb_int and
	 * starts loading it; runs at create and after each dismissal, so the next back press has a
	 * fresh ad.
	 */
	public void loadInterstitial() {

		this.interstitialAd = new InterstitialAd(this, getString(R.string.fb_int));
		interstitialAd.loadAd();

	}

	/**
	 * Changed only through the three methods below; onBackPressed checks
	 * interstitialAd.isAdLoaded() instead.
	 */
	private boolean adLoaded = false;
	/**
	 * Milliseconds between ticks: onResume sets 60 000 and onPause sets 600 000.
	 */
	private int delay = 60 * 1000;

	public boolean isAdLoaded() {
		return adLoaded;
	}

	public void markAdLoaded() {
		this.adLoaded = true;
	}

	public void clearAdLoaded() {
		this.adLoaded = false;
	}

	/**
	 * Reposts itself in finally, so an exception from onPeriodicTick still keeps the chain going;
	 * delay is read at each repost, so a change takes effect from the next tick.
	 */
	Runnable periodicTask = new Runnable() {
		@Override
		public void run() {
			try {
				onPeriodicTick();
			} finally {
				handler.postDelayed(periodicTask, delay);
			}
		}
	};

	public void updateBanner() {
		if (ALAppController.didPurchase())
			hideBanner();
		else
			showBanner();
	}

	public void showBanner() {

	}

	public void hideBanner() {
		LinearLayout bannerLayout = (LinearLayout) this
				.findViewById(R.id.banner_container);
		if (bannerLayout != null)
			bannerLayout.setVisibility(View.GONE);
	}

	/**
	 * The first tick runs at once on the caller's thread, and later ticks follow every delay ms.
	 * onResume and onPause pair this with stopPeriodicTask, so only one chain is ever pending.
	 */
	void startPeriodicTask() {
		periodicTask.run();
	}

	void stopPeriodicTask() {
		handler.removeCallbacks(periodicTask);
	}

	void checkConversion() {
		Log.e(TAG, "checkConversion");
		SharedPreferences prefs = ALAppController.getSharedPreference();
		if (prefs != null
				&& !prefs.getBoolean("didLogConversion",
						false) && !ALAppController.didInitTapstream) {
			// Try init tapstream again
			ALAppController.initTapstream(getApplication());
		}
	}

	/**
	 * Hook for subclasses; it is empty here, so the ticks only keep the schedule running.
	 */
	protected void onPeriodicTick() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// returning from the exit screen
		if (requestCode == 19999) {
			// Results from the exit screen: 29999 finishes, 39999 opens this app's store listing,
			// and any other code returns to this screen.
			if (resultCode == 29999) {

				finish();

			} else if (resultCode == 39999) {

				try {

					// The market: scheme needs a store app; without one, ActivityNotFoundException
					// falls through to the web URL.
					Uri uri = Uri.parse("market://details?id="
							+ getPackageName());
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException anf) {

					Uri uri = Uri
							.parse("https://play.google.com/store/apps/details?id="
									+ getPackageName());
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}

			}
		}

		// returning from the new photo screen
		if (requestCode == 5) {
			// On RESULT_OK, onPostResume, which runs next, relaunches the new photo screen while
			// there is at most one image directory. Any other result closes this activity.
			if (resultCode != RESULT_OK) {
				finish();
			}
		}

	}

	@Override
	public void onBackPressed() {
		if (adShowing) {

			// If the ad has not loaded, the views are restored at once and nothing is shown.
			if (interstitialAd.isAdLoaded()) {
				// The listener is set just before show, so dismissal restores the views and loads
				// the next ad.
				interstitialAd.setAdListener(new InterstitialAdListener() {

					@Override
					public void onError(Ad ad, AdError adError) {

					}

					@Override
					public void onInterstitialDismissed(Ad ad) {
						loadInterstitial();
						HomeFragment.photoList.setVisibility(View.GONE);
						HomeFragment.mainScrollView.setVisibility(View.VISIBLE);
						adShowing = false;

					}

					@Override
					public void onInterstitialDisplayed(Ad ad) {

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
				HomeFragment.photoList.setVisibility(View.GONE);
				HomeFragment.mainScrollView.setVisibility(View.VISIBLE);
				adShowing = false;
			}

		} else {
			// The request code 19999 matches the check in onActivityResult.
			startActivityForResult(
					new Intent(MainActivity.this, ExitActivity.class),
					19999);
		}
	}

	@Override
	public void onBackStackChanged() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is added, which is why this
		// precedes the fragment transaction.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		onBackStackChanged();
		getFragmentManager()
				.beginTransaction()
				.replace(android.R.id.content, new SplashFragment()).commit();
		getWindow()
				.addFlags(
						android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (soundEffects == null) {
			// A failure is only logged and leaves soundEffects null, which onPause checks for.
			try {
				soundEffects = SoundEffects.create(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		loadInterstitial();

		launched = true;

		if (getIntent().getAction() != null
				&& getIntent().getAction().equals(
						"facebook.intent.action.PROFILE_MEDIA_CREATE")) {

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			menu.add("").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		if (interstitialAd != null) {
			interstitialAd.destroy();
		}

		super.onDestroy();
		this.stopPeriodicTask();

		if (receiver != null)
			unregisterReceiver(receiver);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ApptlyApplication.activityPaused();

		if (soundEffects != null) {
			soundEffects.stopLaunchSound();
		}
		delay = 600 * 1000;
		// Ends the tick chain while paused; onResume restarts it.
		stopPeriodicTask();
	}

	@Override
	protected void onPostResume() {

		super.onPostResume();

		// With a null listing or 0 or 1 directories, the new photo screen opens when storage is
		// ready. Because this runs after every resume, including a return from request 5 with
		// RESULT_OK, the screen reopens until a second directory exists.
		File[] directories = AppStorage.listImageDirs();

		if (directories == null || directories.length <= 1) {
			if (FileUtils.isReady()) {
				this.photosPending = false;
				this.launched = true;
				startActivityForResult(new Intent(this, NewPhotoActivity.class),
						5);
			} else {
				this.photosPending = true;
			}
		}

		SharedPreferences sharedPrefs = ALAppController.getSharedPreference();

		// Reloads numOfHorde from preferences on each resume.
		ALAppController.numOfHorde = sharedPrefs.getInt(hordeKey, 1);

	}

	@Override
	protected void onResume() {
		super.onResume();
		ApptlyApplication.activityResumed();

		AppStorage.listImageDirs();

		// Restores the one-minute interval before the chain restarts, replacing the value set in
		// onPause.
		delay = 60 * 1000;
		startPeriodicTask();
		checkConversion();
		if (ALAppController.didPurchase()) {
			hideBanner();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

}
