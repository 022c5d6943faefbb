/*
 * Runs the splash screen: a progress bar tracks file preparation while storage is set up off the
 * main thread, and after a delay the fragment either posts to an ad server (falling back to a
 * randomly chosen bundled JSON asset) or, with no network, waits and moves on. Server or asset
 * JSON is stored, parsed into the static HomeData lists, and used to pick a random package; then a
 * loaded interstitial is shown before StartActivity opens. StartActivity's result decides whether
 * the activity finishes, the store page opens, or the home fragment replaces this one. Callbacks
 * pending on the fragment's handlers are dropped in onDestroy.
 */
package com.valdenor.apps.home;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.support.exitpage.StartActivity;
import com.valdenor.apps.livemonstercamera.R;
import com.valdenor.apps.livemonstercamera.storage.AppStorage;
import com.valdenor.apps.livemonstercamera.storage.FileUtils;
import com.valdenor.apps.newphoto.NewPhotoActivity;
import com.crashlytics.android.Crashlytics;
import com.crashreport.sdk.CrashReporter;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ly.appt.ApptlyApplication;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashFragment extends Fragment {

    /**
     * Log tag used only when building the first-run photo intent fails.
     */
    private static final String tag = SplashFragment.class.getSimpleName();
    /**
     * Main-thread handler created with the fragment; every delayed splash step posted through it
     * is cleared together in onDestroy.
     */
    private final Handler handler = new Handler();
    /**
     * Set by parseAds to a randomly chosen package from HomeData.apps; it stays null, or keeps its
     * last value, when parsing adds nothing.
     */
    public static String selectedPackage = null;
    View splashView;

    AdsDatabaseHelper adStore;
    /**
     * Kept as fields only so onDestroy can cancel the offline-path delay; both stay null when the
     * network path was taken.
     */
    Runnable delayRunnable;
    Handler delayHandler;
    private InterstitialAd interstitialAd;

    /**
     * Counts any reported active network as available, even one not yet connected, unlike
     * isNetworkConnected, which also requires isConnected().
     */
    private boolean hasActiveNetwork() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(
                        Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null;

        return isConnected;
    }

    /**
     * Reached after the ad request finishes, so the interstitial created in onCreateView has had
     * that long to load.
     */
    public void showFacebookAd() {
        if (isNetworkConnected()) {
            // A listener is attached and show() called only when isAdLoaded() returns true. Every
            // other path goes straight to StartActivity.
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // A fresh interstitial is created and loaded before moving on, since a
                        // dismissed one is not shown again.
                        initFacebookAd();
                        Log.w("msg", "fb_ad1");
                        launchStartActivity();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {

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
                Log.w("msg", "fb_ad");
                launchStartActivity();
            }
        } else {
            Log.w("msg", "fb_ad");
            launchStartActivity();
        }
    }

    /**
     * Rebuilds the five parallel HomeData lists from nothing, so entries from an earlier parse
     * never remain; an empty response leaves them empty and selectedPackage unchanged.
     */
    public void parseAds(String response) {
        HomeData.apps = new ArrayList<String>();
        HomeData.names = new ArrayList<String>();
        HomeData.iconUrls = new ArrayList<String>();
        HomeData.descriptions = new ArrayList<String>();
        HomeData.bannerUrls = new ArrayList<String>();
        if (response.length() != 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Expects an object whose values are objects of arrays of app entries; the loop
                // starts at name index 1, so the entry at index 0 of names() is never read.
                for (int s = 1; s < jsonObject.length(); s++) {

                    JSONObject object = new JSONObject(jsonObject.get(
                            jsonObject.names().getString(s)).toString());
                    for (int i = 0; i < object.length(); i++) {
                        JSONArray array = object.getJSONArray(object.names().getString(i));
                        for (int k = 0; k < array.length(); k++) {
                            JSONObject new_object = new JSONObject(array.get(k).toString());

                            try {
                                // All five are read before any is added, so an entry lacking one
                                // adds none and the lists stay aligned.
                                String[] fields = {new_object.get("pkg_name").toString(), new_object.get("app_name").toString(),
                                        new_object.get("icon_url").toString(), new_object.get("app_desc").toString(),
                                        new_object.get("banner_url").toString()};
                                HomeData.apps.add(fields[0]);
                                HomeData.names.add(fields[1]);
                                HomeData.iconUrls.add(fields[2]);
                                HomeData.descriptions.add(fields[3]);
                                HomeData.bannerUrls.add(fields[4]);
                            } catch (Exception e) {
                            }
                        }

                        // A package is picked after each inner array, drawing from all entries
                        // gathered so far; with 3 icons, nextInt(3) returns 0, 1 or 2, indexing
                        // apps at the same position.
                        int max = HomeData.iconUrls.size();
                        Log.w("msg", "Icon max length :- " + max);
                        Random r = new Random();
                        // Any exception thrown here (no apps) is caught below and leads to a
                        // re-parse of a bundled asset file.
                        int i1 = r.nextInt(max);
                        selectedPackage = HomeData.apps.get(i1);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Both catch paths parse a random bundled asset instead, so the lists are filled
                // from local data when the server JSON cannot be read.
                parseAds(loadAssetAds());
            } catch (Exception e1) {
                e1.printStackTrace();
                parseAds(loadAssetAds());
            }
        }
    }

    public void launchStartActivity() {
        Intent intent = new Intent(getActivity(), StartActivity.class);
        // Request code 10000 is the one onActivityResult checks to handle StartActivity's result.
        startActivityForResult(intent, 10000);
    }

    public void proceed() {
        showNextView();
    }

    public boolean isNetworkConnected() {
        ConnectivityManager connectivityMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connectivityMgr.getActiveNetworkInfo();
        return activeInfo != null && activeInfo.isConnected();
    }

    /**
     * Waits one second, then swaps the whole content view for HomeFragment; the null check skips
     * the swap once the fragment is detached, and commitAllowingStateLoss avoids an exception if
     * state was already saved.
     */
    void showPhotoList() {
        Log.w("msg", "setPhotoListFragment");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getFragmentManager() != null) {
                    getFragmentManager().beginTransaction()
                            .replace(android.R.id.content, new HomeFragment(), "PhotoListFragment")
                            .commitAllowingStateLoss();
                }
            }
        }, 1000);
    }

    void showNextView() {
        Log.w("msg", "showNextView");
        File[] dirs = AppStorage.listImageDirs();

        // A first run means no image directories or at most one; for example a single directory
        // still counts as first run.
        boolean isFirstRun = (dirs != null && dirs.length > 1) ? false : true;

        Activity activity = getActivity();
        final MainActivity mainActivity = (MainActivity) activity;
        // photosPending is cleared before starting NewPhotoActivity so the photo screen opens at
        // most once per pending request; the delayed photo list is scheduled either way.
        if (isFirstRun && MainActivity.photosPending && activity != null) {
            MainActivity.photosPending = false;
            Intent intent = new Intent(mainActivity, NewPhotoActivity.class);
            PreferenceManager.getDefaultSharedPreferences(ApptlyApplication.context());
            showPhotoList();
            if (intent != null) {
                // Started from MainActivity with request code 5, so that activity, not this
                // fragment, gets the result.
                mainActivity.startActivityForResult(intent, 5);
            } else {
                Log.e(tag, "intent is null!");
            }
        } else {
            showPhotoList();
        }
    }

    /**
     * Picks one of the five bundled JSON files under serverAds at random, reads it whole, and
     * decodes it as UTF-8; returns null if opening or reading fails.
     */
    public String loadAssetAds() {
        String json = null;
        String[] jsonList = {"json1.json", "json2.json", "json3.json", "json4.json", "json5.json"};
        try {
            Random random = new Random();
            String filePath = jsonList[random.nextInt(0 + jsonList.length) + 0];
            InputStream is = ApptlyApplication.context().getAssets().open("serverAds/" + filePath);
            // The buffer is sized by available() and filled with one read call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return json;
        }
        return json;

    }

    public void initFacebookAd() {
        // The placement id comes from a string resource; loading runs asynchronously, and
        // showFacebookAd shows the ad only if it has finished loading by then.
        interstitialAd = new InterstitialAd(getActivity(), getString(R.string.fb_int));
        interstitialAd.loadAd();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.w("msg", "onActivityCreated");
        LinearLayout llsplash = (LinearLayout) splashView.findViewById(R.id.splash_linearlayout);
        llsplash.setBackgroundColor(Color.parseColor("#ff1d1b1b"));

        // Runs on the thread pool so this setup is not queued behind other AsyncTasks that use the
        // serial executor.
        new AsyncTask<Void, Void, File[]>() {

            protected void onPreExecute() {
            }

            @Override
            protected File[] doInBackground(Void... params) {
                // AppStorage is initialised only while the fragment is attached, since
                // getActivity() is null otherwise.
                if (isAdded()) {
                    AppStorage.init(getActivity());
                }
                Log.w("msg", "doInBackground");
                // View changes must run on the main thread, so the progress bar is hidden through
                // the handler once FileUtils reports ready.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProgressBar progressBar = (ProgressBar) splashView.findViewById(R.id.progressBar);
                        if (FileUtils.isReady()) {
                            progressBar.setVisibility(ProgressBar.GONE);
                        }
                    }
                });
                return AppStorage.listImageDirs();
            }

            @Override
            protected void onPostExecute(File[] files) {
                if (isAdded()) {
                    // Waits three seconds before starting crash reporting, opening the ads
                    // database and deciding between the server and offline paths; offline, a
                    // second three-second wait follows, so the splash lasts about six seconds
                    // before proceed().
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.w("msg", "onPostExecute");
                            Fabric.with(getActivity(), new com.crashlytics.android.a.b(),
                                    new Crashlytics());
                            adStore = new AdsDatabaseHelper(getActivity());
                            if (hasActiveNetwork()) {
                                new ServerAdsTask().execute(new String[]{"http://ads.example/www/serverdata/getadsdatanew.php"});
                            } else {
                                delayHandler = new Handler();
                                delayRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        proceed();
                                    }
                                };
                                delayHandler.postDelayed(delayRunnable, 3000);
                            }
                        }
                    }, 3000);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Only StartActivity's result is handled: 29999 finishes the activity, 39999 opens this app's
     * store page, and any other code continues to the next view.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10000) {
            if (resultCode == 29999) {
                getActivity().finish();
            } else if (resultCode == 39999) {
                try {
                    Uri marketUri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                    startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    // When no app handles the market scheme, the same page is opened as a web
                    // link.
                    Uri marketUri = Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                    startActivity(marketIntent);
                }
            } else {
                proceed();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        splashView = inflater.inflate(R.layout.fragment_splash_screen, container, false);
        Log.w("msg", "onCreateView");
        /**********FACEBOOK PLACEMENT***************/
        initFacebookAd();
        String apikey = getString(R.string.bugsence_id);
        CrashReporter.startSession(inflater.getContext(), apikey);
        return splashView;
    }

    @Override
    public void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        // Pending splash steps are dropped, so none runs without an activity.
        handler.removeCallbacksAndMessages(null);
        if (delayHandler != null) {
            delayHandler.removeCallbacks(delayRunnable);
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        Log.w("msg", "onViewCreated");
        final ProgressBar progressBar;
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.getProgressDrawable().setColorFilter(Color.parseColor("#e20002"), PorterDuff.Mode.SRC_IN);
        // Polls every 100 ms, copying FileUtils' progress into the bar, until FileUtils reports
        // ready, then the thread ends.
        new Thread() {
            public void run() {
                while (!FileUtils.isReady()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    } catch (Exception e) {
                    }
                    progressBar.setProgress(FileUtils.getProgress());
                }
            }
        }.start();
    }

    /**
     * Uses the raw AsyncTask type, so the Object overloads below only cast and forward to the
     * typed String versions.
     */
    private class ServerAdsTask extends AsyncTask {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // execute receives the String[] as its varargs array itself, so the cast to String[]
            // holds.
            return doInBackground((String[]) params);
        }

        protected String doInBackground(String... urls) {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            String response = null;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                // Posts the app's package name as pkg_id, with five-second connection and socket
                // timeouts.
                HttpPost post = new HttpPost(urls[0]);
                HttpParams httpParameters = httpclient.getParams();
                HttpConnectionParams.setSoTimeout(httpParameters, 5000);
                HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("pkg_id", ApptlyApplication.context().getPackageName() + ""));
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse httpResponse = httpclient.execute(post);
                HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                    response = EntityUtils.toString(entity).trim();
                    Log.v("msg", "Response: " + response);
                } else {
                    // An empty HTTP entity, a bad URL or an I/O failure all yield a bundled
                    // asset's JSON instead, so the result is null only when that asset also cannot
                    // be read.
                    return loadAssetAds();
                }

            } catch (MalformedURLException ex) {
                ex.printStackTrace();
                return loadAssetAds();
            } catch (IOException ex) {
                ex.printStackTrace();
                return loadAssetAds();
                /*******LOADING ADS FROM ASSETS*********/
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return response;
        }

        protected void onPostExecute(Object object) {
            onPostExecute((String) object);
        }

        /**
         * Runs on the main thread after the request; the response, whether from the server or an
         * asset, is stored in the ads database and parsed before the interstitial step.
         */
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Nothing is stored or shown once the fragment was removed while the request ran.
            if (!isAdded()) {
                return;
            }
            if (response != null) {
                adStore.replaceServerData(response);
                Log.w("msg", "" + response);
                parseAds(response);
                showFacebookAd();
            } else {
                showFacebookAd();
            }
        }
    }
}
