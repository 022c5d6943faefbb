/*
 * Shows the captured or picked photo in a square EyesAndMouthView, lets the user place the eye and
 * mouth points and passes their positions to the effects screen. onViewCreated takes the bitmap
 * held by NewPhotoActivity, sizes both views through BaseFragment and clears the touch block that
 * CameraFragment set before the capture. The next button logs an event tagged with how the image
 * was obtained, then builds FaceVectors, scales them to the bitmap height and replaces this screen
 * with EffectsFragment. A native banner ad is requested while the view is created and is put into
 * its container only if it loads while the fragment is still attached.
 */
package com.valdenor.apps.newphoto;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdenor.apps.livemonstercamera.R;
import com.crashreport.sdk.CrashReporter;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;
import java.util.List;

import ly.appt.ALAppController;
import ly.appt.EyesAndMouthView;
import ly.appt.model.FaceVectors;

/**
 * Screen where the user places the eyes and mouth on the photo. The next button records
 * their positions and moves on to the effects screen.
 */
public class EyesAndMouthFragment extends BaseFragment {

    private static final String tag = EyesAndMouthFragment.class.getSimpleName();

    private View backView;
    private View nextView;
    EyesAndMouthView eyesAndMouthView;
    ImageView previewImage;
    /**
     * Height of the bitmap, stored in onViewCreated; used as the target height when the face
     * points are scaled.
     */
    private int imageHeight;

    private void inflateNativeAd(NativeBannerAd nativeAd, RelativeLayout nativeAdContainer) {
        // Clears any views registered earlier for this ad before new ones are registered at the
        // end of this method.
        nativeAd.unregisterView();
        // Inflated with attachToRoot false and then added explicitly, so each call adds one more
        // banner to the container.
        LinearLayout adView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.native_banner,
                nativeAdContainer, false);
        nativeAdContainer.addView(adView);

        RelativeLayout adChoicesContainer = (RelativeLayout) adView.findViewById(R.id.ad_choices_container);

        // Add the AdChoices icon
        AdChoicesView adChoicesView = new AdChoicesView(getActivity(), nativeAd, true);
        adChoicesContainer.addView(adChoicesView, 0);

        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = (AdIconView) adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        // INVISIBLE hides the button but keeps its space in the layout.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the call-to-action respond to clicks; the icon view is passed as the
        // ad's icon target.
        nativeAd.registerViewForInteraction(adView, nativeAdIconView, clickableViews);
    }

    private void showEffectResult(boolean photo) {
        // Blocks touches on the window right away, before the transaction starts. The face points
        // are read in view coordinates, ear points included although onViewCreated turns ears off.
        // They are scaled from the view's height to imageHeight, for example from a 1680 px view
        // to a 640 px bitmap.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        ((NewPhotoActivity) getActivity()).setReady(photo);

        // record the position of the eyes and mouth so that other views can render themselves appropriately
        FaceVectors faceVectors = new FaceVectors(
                eyesAndMouthView.getLeftEyePoint(),
                eyesAndMouthView.getLeftEarPoint(),
                eyesAndMouthView.getRightEyePoint(),
                eyesAndMouthView.getRightEarPoint(),
                eyesAndMouthView.getMouthPoint()
        );

        // scale face vectors to real size
        faceVectors.scale(eyesAndMouthView.getHeight(), imageHeight);

        ((NewPhotoActivity) getActivity()).setFaceVectors(faceVectors);     // store the vectors in the parent activity

        // The fragment is stored on the activity before the transaction. Replace removes this
        // screen's view, and the back stack entry lets back navigation return to it.
        EffectsFragment fragment = new EffectsFragment();
        ((NewPhotoActivity) getActivity()).setEditFragment(fragment);
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commit();

    }

    public void goBack() {
        // Pops the entry that CameraFragment.showResult added, which brings back the camera
        // screen.
        getFragmentManager().popBackStack();
    }

    public void loadNativeAd(final RelativeLayout nativeAdContainer, String id) {
        // The final local lets the listener compare the ad in each callback against this exact
        // request.
        final NativeBannerAd nativeAd = new NativeBannerAd(getActivity(), id);
        // Only onAdLoaded inflates the ad; the other callbacks just log.
        nativeAd.setAdListener(new NativeAdListener() {

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("msg", "Native ad is loaded and ready to be displayed!");

                // ignore callbacks for any other ad, or once the screen has left its activity
                if (nativeAd == null || nativeAd != ad || getActivity() == null) {
                    return;
                }
                // Inflate Native Ad into Container
                inflateNativeAd(nativeAd, nativeAdContainer);
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                Log.e("msg", "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError error) {
                Log.e("msg", "Native ad failed to load: " + error.getErrorMessage());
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

        // Request an ad
        nativeAd.loadAd();
    }

    public void submitEffect() {

        // CameraFragment sets isImageCaptured to true after a camera capture and to false after a
        // gallery pick, so content_format tells the two apart.
        String screenType = ALAppController.isImageCaptured ? "capture_image" : "upload_image";

        // The controller's init runs only once, guarded by its own flag.
        if (!ALAppController.didInitTapstream) {
            ALAppController.initTapstream(getActivity().getApplication());
        }

        Bundle bundle = new Bundle();
        bundle.putString("content_format", screenType);

        ALAppController.logEvent(getActivity(),
                "effect_creation",
                bundle);

        // show the effects screen
        showEffectResult(false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eyes_and_mouth, container, false);

        eyesAndMouthView = (EyesAndMouthView) view.findViewById(R.id.eyes_and_mouth_touch_view);
        previewImage = (ImageView) view.findViewById(R.id.preview_image);

        CrashReporter.startSession(inflater.getContext(),
                getString(R.string.bugsence_id));

        // load native ad
        RelativeLayout nativeAdContainer = (RelativeLayout) view.findViewById(R.id.native_banner_ad_container);
        // Requested as soon as the view is created; the container is filled later, when the load
        // finishes.
        loadNativeAd(nativeAdContainer, getString(R.string.fb_native));

        backView = view.findViewById(R.id.btn_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        nextView = view.findViewById(R.id.btn_next);
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitEffect();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Bitmap bitmap = ((NewPhotoActivity) getActivity()).getBitmap();     // get the bitmap that was saved in the parent
                                                                            // activity
        if (bitmap == null || bitmap.isRecycled()) {
            // Without a usable bitmap, the user is sent back to the camera by popping this screen.
            Toast.makeText(getActivity(), "Please retake photo", Toast.LENGTH_LONG).show();
            getActivity().getFragmentManager().popBackStack();
        } else {
            imageHeight = bitmap.getHeight();
            eyesAndMouthView.setEarsEnabled(false);
            eyesAndMouthView.setPreviewImageBitmap(bitmap);
            // Both views get the same square side, and the second call leaves lastSquareSize at
            // that side.
            sizeViewToSquare(eyesAndMouthView);
            sizeViewToSquare(previewImage);
        }
        // Posted to a new handler, so the touch block is cleared after this pass, on either branch
        // above. The null check skips the work if the fragment has left its activity by then.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }
        });
    }
}
