/*
 * Runs the effect editing screen for one photo: it builds or loads a rendering Model, shows it in
 * a GLView, and connects the effect pickers, the edit-apply button, back handling and a share
 * flow. onCreateView must run first, because it fills effects, model and loadedImagePath, which
 * onActivityCreated and every click handler read. A share goes shareWithAd, then showActionMenu,
 * then onMenuItemClick (which exports a photo, video or GIF), then shareMedia, which builds
 * shareIntent and shareTargets for the picker dialog, and finally launchShareIntent. Worker
 * threads hand results back through the shared handler. Interstitial ads are reloaded after each
 * dismissal.
 */
package com.valdenor.apps.newphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdenor.apps.livemonstercamera.R;
import com.valdenor.apps.livemonstercamera.storage.AppStorage;
import com.valdenor.apps.livemonstercamera.storage.FileUtils;
import com.crashreport.sdk.CrashReporter;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.GLView;
import ly.appt.blazar.AppModelFactory;
import ly.appt.blazar.Model;
import ly.appt.effectpicker.EffectView;
import ly.appt.effectpicker.EffectsHorizontalScrollView;
import ly.appt.model.AppEffectFactory;
import ly.appt.model.Effect;

/**
 * Fragment that both renders the chosen effect and listens for effect picks and popup-menu
 * choices; it relies on the hosting activity being a NewPhotoActivity in several places.
 */
public class EffectsFragment extends BaseFragment implements PopupMenu.OnMenuItemClickListener,EffectsHorizontalScrollView.OnEffectClickListener {
	private static final String TAG = EffectsFragment.class.getSimpleName();
    /**
     * Raised just before an external share or profile activity starts; the Done button and
     * cancelling the share dialog lower it again.
     */
    public boolean awaitingShareResult = false;
    /**
     * Read only in onCreateView, and only when an existing image is loaded, so it has to be set
     * before the view is created to reach the model.
     */
    public boolean launchShareMenu = false;
    private Effect selectedEffect;
    private Effect[] effects;
    private Model model;
    /**
     * Non-null when the activity was started with a "load_image" extra, meaning an existing saved
     * image is being edited; saves then write back to this path instead of creating a new image
     * file.
     */
    private String loadedImagePath = null;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the fragment; worker threads below use it to get back to that thread.
     */
    Handler handler = new Handler();

    GLView glView;
    ImageButton editApplyButton;
    private View editApplyView;
    EffectsHorizontalScrollView effectsScrollView;
    EffectsHorizontalScrollView detailScrollView;
    EffectsHorizontalScrollView mixScrollView;
    EffectsHorizontalScrollView videoScrollView;
    private InterstitialAd interstitialAd;

    private boolean adShown=false;
	public void loadInterstitialAd() {

		// Each call destroys the previous interstitial and replaces the field with a new one
		// built from R.string.fb_int, so later isAdLoaded() checks see the new instance.
		if (interstitialAd != null) {
			interstitialAd.destroy();
		}
		interstitialAd = new InterstitialAd(this.getActivity(), this.getString(R.string.fb_int));

		interstitialAd.loadAd();

	}


	public EffectsFragment() { }

	public View previewView;
	private View shareButtonView;
	ImageButton shareButton;
	AlertDialog shareDialog;
    String appName;
    String shareText;
    /**
     * Kept in the same order as the dialog rows built in shareMedia, so a clicked row position can
     * be used directly as an index here.
     */
    List<ResolveInfo> shareTargets;
    /**
     * Built by shareMedia and finished by a row click (which sets its package) before
     * launchShareIntent starts it.
     */
    Intent shareIntent;
    Uri shareUri;
    boolean pendingShare = false;
    ImageView tapTutorialImage;


	@Override
	public boolean onEffectClick(Effect effect, EffectView view) {

        Log.w("msg", "clik");

		// effectClickCount starts at 1 and is static, so the interstitial is tried only on the
		// second effect click in the process: first click sees 1 and moves to 2, second click sees
		// 2, shows the ad if loaded, and moves to 3.
		if(effectClickCount == 2) {
            Log.w("msg", "2");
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
                        // Dismissing the ad replaces it with a freshly loaded one, so a later
                        // shareWithAd can show another.
                        loadInterstitialAd();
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
            }
        }
        // Incremented on every click, after the check, so the count keeps growing past 2 and the
        // ad branch is not reached again.
        effectClickCount++;

		  selectedEffect = effect;
		  // Concatenating with "" turns a null title into the text "null", so the equals check
		  // below cannot throw.
		  String apptlyAdtitle = "" + selectedEffect.getTitle();
		  if(apptlyAdtitle.equals("More")) {

          Log.w("msg", apptlyAdtitle);
		    // The "More" entry opens the URL from R.string.moreurl in a viewer; the method still
		    // goes on to set it as the model's effect.
		    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.moreurl)));
		    startActivity(i);
		  }
		  Log.w("msg", apptlyAdtitle);
		  model.setEffect(effect);

		  // Calling onResume here reruns its model.resetSnapshot(), so a snapshot taken with the
		  // previous effect is not reused.
		  onResume();
		return true;
	}
    /**
     * Shared by all instances and never reset in this class, so the second-click rule holds once
     * per process, not once per screen.
     */
    static int effectClickCount = 1;
	@Override
	public boolean allowsBack() { return true; }
	/**
	 * Back press has three outcomes: leave edit mode if the edit controls are visible, finish
	 * straight away when an existing image is shown with its effect unchanged, or otherwise save
	 * and finish on a delay.
	 */
	boolean handleBack() {
		Activity activity = getActivity();
        boolean handledBackPress = false;
		if (activity != null) {
            // The edit controls are looked up on the activity, not the fragment view; when
            // visible, the pending edit is cancelled and the back press ends there.
            if ((activity.findViewById(R.id.edit_control_view) != null) && (activity.findViewById(R.id.edit_control_view).getVisibility() == View.VISIBLE)) {
                handledBackPress = true;
                model.getEngine().getGl2jniLib().cancelEditResult();
                model.exitEditMode();
                return true;
            }

            // didChangeEffect is read before prepareToGoBackToScrollView runs, so the decision
            // uses the state from before that call.
            final boolean changedEffect = model.didChangeEffect();
            model.prepareToGoBackToScrollView();
			// Nothing needs saving when a loaded image keeps its original effect, so the activity
			// finishes with RESULT_OK at once.
			if (loadedImagePath != null && !changedEffect) {
                handledBackPress = true;
				activity.setResult(Activity.RESULT_OK, new Intent());
				activity.finish();
                activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            } else {
                // Disable input during save
                activity.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // The work leaves the UI thread; the 50 ms sleep comes first, then the thumbnail
                // check, and the actual save is posted back through handler.
                new Thread() {
                    @Override
                    public void run() {
                        try { Thread.sleep(50);	} catch (Exception e) {}

                        // Show the progress bar if a thumbnail will be saved
                        int delay = 0;
                        // When a thumbnail is updated the save waits 1500 ms and shows the
                        // progress bar; otherwise delay stays 0 and saveAndFinish is posted
                        // immediately.
                        if (model.updateThumbnailIfNeeded()) {
                            delay = 1500;
                            model.showProgressBar();
                        }
                        // Touch input stays disabled from the flags set above until the activity
                        // finishes, so no further taps land during this wait.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                saveAndFinish();
                            }
                        }, delay);
                    }
                }.start();

            }
		}
        // Only the direct-finish path sets handledBackPress; on the save path the method returns
        // false while the background thread goes on to finish the activity.
        return handledBackPress;
	}

	// Called on the EDIT_APPLY button
	public void finishEditing() {
		if (model.didEditEnough()) {
            model.showProgressBar();

			model.saveFeaturePoints();
			model.getEngine().getGl2jniLib().applyEditResult();
			// Only an existing image is copied back here; for a new photo the working directory is
			// saved later by saveAndFinish.
			if (loadedImagePath != null) {
				AppStorage.copyFromWorking(new File(loadedImagePath));
				model.didEdit = true;
			}
            // Edit mode is not exited directly on this path; the flag is left for the model to act
            // on.
            model.shouldExitEditMode = true;
            model.hideProgressBar();
		}
		else {
			// This branch clears FLAG_NOT_TOUCHABLE, which undoes the input block that handleBack
			// sets before saving.
			model.exitEditMode();
			model.getEngine().getGl2jniLib().cancelEditResult();
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
	}


	/**
	 * Writes the working image on a background thread, then finishes the activity with RESULT_OK
	 * on the handler's thread with a fade transition.
	 */
	public void saveAndFinish() {
		new Thread() {
			@Override
			public void run() {
				// A loaded image is saved back over its own file; a new photo gets a new image
				// file through AppStorage.newImageFile.
				if (loadedImagePath != null)
					AppStorage.saveWorkingImage(new File(loadedImagePath));
				else
					AppStorage.newImageFile();
				handler.post(new Runnable() {
					@Override
					public void run() {
                        // The fragment may have been detached while the save ran, so the activity
                        // is checked before it is finished.
                        if (getActivity() != null) {
                            getActivity().setResult(Activity.RESULT_OK, new Intent());
                            getActivity().finish();
                            getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        }
					}
				});
			}
		}.start();
	}

	public void shareWithAd() {


		// When interstitialAd.isAdLoaded() is true, the action menu opens only from
		// onInterstitialDismissed, which also loads a new one. If it never fires, the menu does
		// not open.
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
					showActionMenu();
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

            // Without a loaded ad the popup opens at once, with no ad step.
            showActionMenu();

		}
	}
	/**
	 * Builds the share popup anchored to shareButton; the thread only posts to handler, so the
	 * PopupMenu is created and shown on the handler's thread.
	 */
	void showActionMenu() {
        new Thread() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PopupMenu popup = new PopupMenu(getActivity(), shareButton);
                        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                            @Override
                            public void onDismiss(PopupMenu menu) { }
                        });
                        popup.setOnMenuItemClickListener(EffectsFragment.this);
                        popup.getMenuInflater().inflate(R.menu.actions, popup.getMenu());
                        // Force the popup to show the menu icons through its internal helper
                        try {
                            Field field = Class.forName(popup.getClass().getName()).getDeclaredField("mPopup");
                            field.setAccessible(true);
                            Object menuPopupHelper = field.get(popup);
                            Class<?> popupClass = Class.forName(menuPopupHelper.getClass().getName());
                            Method setForceIcons = popupClass.getMethod("setForceShowIcon", Boolean.TYPE);
                            setForceIcons.invoke(menuPopupHelper, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        popup.show();
                    }
                });
            }
        }.start();
    }
    /**
     * Sets the flag that the Done and cancel handlers clear and turns on
     * ALAppController.shouldShowInterstitial before starting shareIntent, which shareMedia must
     * already have built.
     */
    void launchShareIntent() {
        awaitingShareResult = true;
        ALAppController.shouldShowInterstitial = true;
        startActivity(shareIntent);
    }
	void saveImage() {
    	model.saveImageToGallery();
	}
    void saveVideo() {
        model.saveVideo();
    }


    /**
     * Selects which exported file shareMedia attaches and which MIME type and dialog title it
     * uses.
     */
    enum MediaType {
        PHOTO,
        VIDEO,
        GIF
    }
    /**
     * Picks the file for the media type, builds a SEND intent for it on the UI thread, and shows a
     * dialog listing the activities that can receive it; it can be called from a worker thread
     * because the UI work goes through runOnUiThread.
     */
    public void shareMedia(final MediaType type) {
		final Activity activity = getActivity();
		if (activity != null) {
            String fileName = "", contentType = "";
            switch (type) {
                case PHOTO:
                    fileName = model.currentJpegName;
                    contentType = "image/*";
                    break;
                case VIDEO:
                    fileName = model.currentVideoName;
                    contentType = "video/*";
                    break;
                case GIF:
                    // The GIF name is derived from the current video name by replacing "mp4", so
                    // "clip.mp4" becomes "clip.gif"; String.replace changes every occurrence, not
                    // just the extension.
                    fileName = model.currentVideoName.replace("mp4", "gif");
                    contentType = "image/gif";
                    break;
			}
			// The Uri is a plain file path under the app directory; the same value is reused later
			// by the profile actions.
			shareUri = Uri.parse("file://" + AppStorage.getAppDir() + "/" + fileName);

			final Resources res = ApptlyApplication.context().getResources();
            final String finalContentType = contentType;
            activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Creating a default intent
					shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType(finalContentType);
					shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);

					shareText = res.getString(R.string.share_text) + "\n\nhttps://play.google.com/store/apps/details?id=com.example.apps.livemonstercamera";
                    appName = ALAppController.getAppName();

                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
					shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

                    final PackageManager pm = activity.getPackageManager();
                    // Flag 0 asks PackageManager for every activity that can handle the SEND
                    // intent with this MIME type.
                    shareTargets = pm.queryIntentActivities(shareIntent, 0);
					ResolveInfo facebookTarget = null;
					ShareTarget hordeTarget = null;
					List<ShareTarget> listItems = new ArrayList<ShareTarget>();

					// The loop walks a copy because it removes entries from shareTargets itself,
					// which would break iteration over the live list.
					for (ResolveInfo rInfo : new ArrayList<ResolveInfo>(shareTargets)) {
						ShareTarget item = new ShareTarget();
                        item.setLabel((String)rInfo.loadLabel(pm));
                        Drawable icon = rInfo.loadIcon(pm);
						// Only targets with a BitmapDrawable icon become rows, because the adapter
						// displays a Bitmap. The others leave shareTargets too, so rows and
						// targets keep one order.
						if (icon == null || !(icon instanceof BitmapDrawable)) {
							shareTargets.remove(rInfo);
							continue;
						}
                        item.setIcon(((BitmapDrawable)icon).getBitmap());

                        // A target labelled "Facebook" is held back instead of added, so it can be
                        // placed first in both lists after the loop.
                        if (rInfo.loadLabel(pm).equals("Facebook")) {
							facebookTarget = rInfo;
							hordeTarget = item;
						}
                        else
							listItems.add(item);
					}
					// Moving the held-back target to index 0 in both lists keeps rows and targets
					// in step; for targets [A, Facebook, B] both lists become [Facebook, A, B].
					if (facebookTarget != null && hordeTarget != null) {
						shareTargets.remove(facebookTarget);
						shareTargets.add(0, facebookTarget);
						listItems.add(0, hordeTarget);
					}
                    if (listItems.size() > 0) {
                        ListView listView = new ListView(activity);
                        listView.setAdapter(new ShareTargetAdapter(activity, 0, listItems));
                        listView.setScrollingCacheEnabled(false);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The row position is used as an index into shareTargets, which
                                // works because both lists were built in the same order above.
                                ResolveInfo rInfo = shareTargets.get(position);
                                shareIntent.setPackage(rInfo.activityInfo.packageName);
                                String mediaType = "";
                                switch (type) {
                                    case PHOTO:
                                        mediaType = "Photo";
                                        break;
                                    case VIDEO:
                                        mediaType = "Video";
                                        break;
                                    case GIF:
                                        mediaType = "GIF";
                                }
                                String label = (String)rInfo.loadLabel(pm);
                                String taskAffinity = rInfo.activityInfo.taskAffinity;

                                // Without a label or task affinity nothing is logged; one specific
                                // label also copies the store link to the clipboard and shows a
                                // notice before the intent is launched.
                                if (label == null || taskAffinity == null) {
                                    if (label != null && label.equals("Your Horde")) {
                                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                        ClipData clip = ClipData.newPlainText("Link to your Horde", "https://play.google.com/store/apps/details?id=com.example.apps.livemonstercamera");
                                        clipboard.setPrimaryClip(clip);
                                        showLinkCopiedDialog();
                                    }
                                    launchShareIntent();
                                    return;
                                }

                                // Logging happens before the intent starts, so it records the
                                // chosen platform even if the user cancels in the target app.
                                logShareEvent(label, taskAffinity, "Share Platform", mediaType);

                                if ((type == MediaType.PHOTO || type == MediaType.VIDEO) && label.equals("Facebook") && isFacebookInstalled(getActivity())) {
                                    if (type == MediaType.PHOTO) {
                                        showImageActions("Share Platform", mediaType);
                                    } else {
                                        showVideoActions("Share Platform", mediaType);
                                    }
                                }
                                launchShareIntent();
                            }
                        });

                        // Title resource follows the media type; all three enum values are
                        // covered, so titleId is never left at 0.
                        int titleId = 0;
                        switch (type) {
                            case PHOTO:
                                titleId = R.string.action_share_image;
                                break;
                            case VIDEO:
                                titleId = R.string.action_share_video;
                                break;
                            case GIF:
                                titleId = R.string.action_share_gif;
                                break;
                        }

                        shareDialog = new AlertDialog.Builder(activity).setTitle(titleId)
                                .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Done and cancel both clear awaitingShareResult, so an
                                        // unfinished share does not stay pending after the dialog
                                        // closes.
                                        if (awaitingShareResult) {
                                            awaitingShareResult = false;
                                        }
                                    }
                                })
                                .setView(listView).create();

                        shareDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (awaitingShareResult) {
                                    awaitingShareResult = false;
                                }
                            }
                        });

                        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
                        shareDialog.show();

                    }
					else {
                        // An empty list means no target had a bitmap icon, so no dialog is shown.
                        Toast.makeText(getActivity(), "An error occurred setting up the share sheet", Toast.LENGTH_LONG).show();
                    }



				}
			});
		}
	}

    /**
     * Maps the target's label or task affinity to a platform key for analytics and logs it with
     * value -1; the first matching branch wins, and anything unmatched is logged as "more".
     */
    void logShareEvent(String label, String taskAffinity, String category, String mediaType) {

        String platform = "more";
        // Order matters: for example a target with label "Gmail" matches no earlier branch and
        // becomes "mail", and the messenger branch is checked before the plain Facebook one.
        if (label.equals("Messages") || taskAffinity.equals("android.task.mms"))
            platform = "message";
        else if (label.equals("Instagram") || taskAffinity.equals("com.instagram.android.ShareHandlerActivity"))
            platform = "instagram";
        else if (label.equals("Twitter") || taskAffinity.equals("com.twitter.android"))
            platform = "twitter";
        else if (label.equals("Gmail") || label.equals("Email") || taskAffinity.equals("com.android.email"))
            platform = "mail";
        else if (label.equals("WhatsApp") || taskAffinity.equals("com.whatsapp"))
            platform = "whats_app";
        else if (label.equals("LINE") || taskAffinity.equals("jp.naver.line.android"))
            platform = "line";
        else if (label.equals("Messenger") || taskAffinity.equals("com.facebook.orca"))
            platform = "facebook_messenger";
        else if (label.equals("Facebook") || taskAffinity.equals("com.facebook.katana"))
            platform = "facebook";

        ALAppController.logEvent(category, platform, mediaType, -1);
    }

    /**
     * Offers two choices for a photo: item 0 logs a profile event and passes shareUri to
     * setProfilePhoto, and item 1 logs and launches the prepared share intent.
     */
    void showImageActions(final String category, final String mediaType) {
        Resources res = ApptlyApplication.context().getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("");
        builder.setItems(new CharSequence[] {res.getString(
                R.string.use_as_profile_photo),
                res.getString(R.string.share_to_facebook)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Set here as in launchShareIntent, because this choice starts its own
                        // external flow rather than launching shareIntent.
                        awaitingShareResult = true;
                        ALAppController.shouldShowInterstitial = true;
                        ALAppController.logEvent(category, "FB Profile", mediaType, -1);
                        setProfilePhoto(getActivity(), shareUri);
                        break;
                    case 1:
                        ALAppController.logEvent(category, "Facebook", mediaType, -1);
                        launchShareIntent();
                        break;
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Video version of showImageActions: the same two choices, with item 0 going to
     * setProfileVideo.
     */
    void showVideoActions(final String category, final String mediaType) {
        Resources res = ApptlyApplication.context().getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("");
        builder.setItems(new CharSequence[] {res.getString(
                R.string.use_as_profile_video),
                res.getString(R.string.share_to_facebook)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        awaitingShareResult = true;
                        ALAppController.shouldShowInterstitial = true;
                        ALAppController.logEvent(category, "FB Profile", mediaType, -1);
                        setProfileVideo(getActivity(), shareUri);
                        break;
                    case 1:
                        ALAppController.logEvent(category, "Facebook", mediaType, -1);
                        launchShareIntent();
                        break;
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void setProfilePhoto(Context context, Uri imageUri) {
    }

    public void setProfileVideo(Context context, Uri imageUri) {
    }

    public boolean isFacebookInstalled(Context context) {
        return false;
    }

    /**
     * Tells the user the link was copied, with one OK button that only closes the dialog.
     */
    public void showLinkCopiedDialog() {
        Resources res = ApptlyApplication.context().getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(res.getString(R.string.link_copied_title));
        builder.setMessage(res.getString(R.string.link_copied_message));
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Confirmation dialog for the delete menu item; confirming removes the loaded image's path
     * from disk and closes the activity with RESULT_OK.
     */
    public static class DeleteConfirmDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.delete_title);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage(R.string.delete_message);
			builder.setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
                    // The path comes from the same "load_image" extra that onCreateView reads;
                    // with no extras nothing is deleted but the activity still finishes.
                    if (getActivity().getIntent().getExtras() != null)
                        FileUtils.deleteRecursive(new File(getActivity().getIntent().getExtras().get("load_image").toString()));
					if (getActivity() != null) {
						getActivity().setResult(Activity.RESULT_OK, new Intent());
						getActivity().finish();
					}
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) { }
			});
			return builder.create();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public Model getModel() {
		return model;
	}
	public int getGlViewWidth() {
		return glView.getWidth();
	}
	public int getGlViewHeight() {
		return glView.getHeight();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setBitmapPreview(previewView);


        // effects and model are filled in onCreateView. If setup failed there, no listeners are
        // attached.
        if(effects != null && model != null) {
			effectsScrollView.addEffects(effects);
			effectsScrollView.setOnEffectClickListener(this);
            detailScrollView.setOnEffectClickListener(this);
            mixScrollView.setOnEffectClickListener(this);
            videoScrollView.setOnEffectClickListener(this);

            // The selection is set only when there is at least one effect; selectedEffect itself
            // may still be null when no default matched.
            if (effects.length > 0)
				effectsScrollView.setSelectedEffect(selectedEffect);

            // The model refreshes the picker only after the effects and listeners above are
            // attached.
            model.updateEffectsHorizontalScrollView();

            model.setSelectedEffect();

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so the framework calls onCreateOptionsMenu and routes action bar clicks to
		// onOptionsItemSelected.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The delete item is added in code, on top of whatever the superclass adds.
		menu.add(Menu.NONE, R.id.action_delete, Menu.NONE, R.string.action_delete);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar share item only shows a toast and returns false so other handlers may
		// take it; delete opens the confirmation dialog, and Home goes through handleBack.
		if (item.getItemId() == R.id.action_share) {
        	Toast.makeText(getActivity(), R.string.notice_taking_snapshot, Toast.LENGTH_LONG).show();
			return false;
		}
		else if (item.getItemId() == R.id.action_delete) {
			new DeleteConfirmDialog().show(getFragmentManager(), "confirm_delete_dialog");
			return true;
		}
		else if (item.getItemId() == android.R.id.home)
			return handleBack();

		return super.onOptionsItemSelected(item);
	}

    @Override
    public boolean onMenuItemClick(MenuItem item) {
    		// Handles the popup built by showActionMenu; each export runs a worker thread that
    		// waits for the model and then calls shareMedia.
    		switch (item.getItemId()) {
    			case R.id.action_save:
                    model.takeSnapshotForShare();

                    // Polls every 50 ms off the UI thread until the snapshot exists, because
                    // saving and sharing need its output; the loop has no time limit.
                    new Thread() {
                        @Override
                        public void run() {
                            // Wait until the snapshot has been taken
                            while (!model.hasTakenSnapshot()) {
                                try {
                                    Thread.sleep(50);
                                } catch (Exception e) {
                                }
                            }
                            saveImage();
                            shareMedia(MediaType.PHOTO);
                        }
                    }.start();

    				return true;

    			case R.id.action_share:
    				this.shareMedia(MediaType.PHOTO);
    				return true;

    			case R.id.action_share_gif:
                    try {
                        // The GIF flag and a random video action are set before saveVideo so the
                        // export uses them.
                        model.isExportingGif = true;
                        model.currentVideoAction = model.getRandomVideoAction();
                        saveVideo();

                        new Thread() {
                            @Override
                            public void run() {
                                // Wait until the export has finished
                                try {
                                    // The first one-second sleep runs before isSavingVideo is
                                    // checked, then the loop polls once a second until it turns
                                    // false.
                                    Thread.sleep(1000);
                                    while (model.isSavingVideo) {
                                        Thread.sleep(1000);
                                    }
                                } catch (Exception e) {
                                }
                                // shareMedia is posted through handler here, while the save branch
                                // calls it straight from its worker thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        shareMedia(MediaType.GIF);
                                    }
                                });
                            }
                        }.start();
                    }
                    catch (Exception e){}

    				return true;

    			case R.id.action_share_video:
                    // Same as the GIF path but with isExportingGif false, so the exported file is
                    // the video itself.
                    model.isExportingGif = false;
                    model.currentVideoAction = model.getRandomVideoAction();
                    saveVideo();

                    new Thread() {
                        @Override
                        public void run() {
                            // Wait until the export has finished
                            try {
                                Thread.sleep(1000);
                                while (model.isSavingVideo) {
                                    Thread.sleep(1000);
                                }
                            } catch (Exception e) {
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    shareMedia(MediaType.VIDEO);
                                }
                            });
                        }
                    }.start();

                    return true;
    		}
    		return false;
    	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A crash-reporting session is started with the key from R.string.bugsence_id before
		// anything else in the view is set up.
		CrashReporter.startSession(inflater.getContext(), getString(R.string.bugsence_id));

        View rootView = inflater.inflate(R.layout.fragment_effects, container, false);

		// The first interstitial is requested here, so shareWithAd and the second effect click can
		// find it loaded later.
		loadInterstitialAd();

		glView = (GLView) rootView.findViewById(R.id.glTestView);
		previewView = rootView.findViewById(R.id.preview);

        shareButtonView = rootView.findViewById(R.id.shareButton);
        shareButton = (ImageButton) rootView.findViewById(R.id.shareButton);
        // Both listeners are attached before model setup, so they exist even if the try block
        // below fails.
        shareButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWithAd();
            }
        });

		editApplyView = rootView.findViewById(R.id.edit_apply_button);
		editApplyButton = (ImageButton) rootView.findViewById(R.id.edit_apply_button);
		editApplyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishEditing();
			}
		});
		effectsScrollView = (EffectsHorizontalScrollView) rootView.findViewById(R.id.effects_scroll_view);
        detailScrollView = (EffectsHorizontalScrollView) rootView.findViewById(R.id.detail_scroll_view);
        mixScrollView = (EffectsHorizontalScrollView) rootView.findViewById(R.id.mix_scroll_view);
        videoScrollView = (EffectsHorizontalScrollView) rootView.findViewById(R.id.video_scroll_view);
		tapTutorialImage = (ImageView) rootView.findViewById(R.id.tapTutorialImage);

		setBitmapPreview(glView);

		// Everything that can fail while building the model is in this try, and a failure leaves
		// model null, which the null checks in onActivityCreated, onResume and onViewCreated
		// depend on.
		try {
			Class effectClass = null;
			// An existing image is copied into the working directory and its model loaded from
			// there; the saved effect's class is used to pick the selected effect.
			if (getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().containsKey("load_image")) {
				loadedImagePath = getActivity().getIntent().getExtras().getString("load_image");
				AppStorage.copyToWorking(loadedImagePath);
				model = AppModelFactory.load(getActivity(), AppStorage.getWorkingDir());
				if (model.getEffect() != null)
					effectClass = model.getEffect().getClass();

                shareButton.setImageResource(R.drawable.android_share_icon);

                // Passes launchShareMenu on to the loaded model; a new photo model never receives
                // it.
                model.shouldLaunchShareMenu = launchShareMenu;
			}
			else {
				String defaultEffectName = getResources().getString(R.string.default_effect);
				// An empty default_effect resource means no effect is preselected; otherwise the
				// name is loaded as a class, and an unknown name throws into the catch below.
				if (!defaultEffectName.equals(""))
					effectClass = Class.forName(defaultEffectName);

                shareButton.setImageResource(R.drawable.monsterfy_check_mark_3x);
            }


			effects = AppEffectFactory.getEffects();
			selectedEffect = null;
			if (effectClass != null) {
				// Matching uses exact class equality, so a subclass of the saved effect's class
				// does not count; with no match selectedEffect stays null.
				for (Effect effect : effects) {
					if (effect.getClass().equals(effectClass)) {
						selectedEffect = effect;
						break;
					}
				}
			}
			if (selectedEffect == null) {
			}
			// A new photo builds its model from the hosting NewPhotoActivity's bitmap and face
			// vectors, passing selectedEffect, which may be null.
			if (loadedImagePath == null) {
				Log.w("sbg111", "Entered");

				NewPhotoActivity photoActivity = (NewPhotoActivity)getActivity();
				Log.w("sbg111", ""+((NewPhotoActivity)getActivity()).isReady());
				model = AppModelFactory.create(photoActivity, AppStorage.getWorkingDir(), photoActivity.getBitmap(), photoActivity.getFaceVectors(), selectedEffect, true);
			}
			// The renderer gets whichever model the branches above produced.
			glView.initRenderer(model);
		}
		catch (Exception e) {
			// The error is logged and a toast shown, but the view is still returned so the screen
			// opens without rendering.
			Log.e(TAG, "Could not initialize Blazar rendering", e);

            Toast.makeText(getActivity(), "An error occurred setting up the animation effect", Toast.LENGTH_LONG).show();
        }

		return rootView;
	}
	@Override
	public void onDestroy() {
		// Releases the current interstitial with the fragment.
		if (interstitialAd != null) {
			interstitialAd.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Resetting here means a snapshot taken earlier is not treated as ready when the screen
		// comes back.
		if(model != null) {
            model.resetSnapshot();
		}
	}

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		// model is null when setup in onCreateView failed; the progress bar lookup on the activity
		// runs in both cases.
		if (model != null)
			model.onViewCreated();

		((NewPhotoActivity)getActivity()).findProgressBar();
	}
    /**
     * Row data for the share dialog: the icon and label come from a resolved activity, while
     * description and hordeCount are read by the adapter to change the row layout.
     */
    public class ShareTarget {
        public ShareTarget() {

        }
        public Bitmap getIcon() {
            return this.icon;
        }

        public void setIcon(Bitmap newIcon) {
            this.icon = newIcon;
        }

        public void setLabel(String newLabel) {
            this.label = newLabel;
        }

        public String getLabel() {
            return this.label;
        }

        public String getDescription() {
            return this.description;
        }

        public String getHordeCount() {
            return this.hordeCount;
        }
        private Bitmap icon;
        private String label;
        private String description;
        private String hordeCount;
    }
    /**
     * Adapter for the share dialog; it overrides getView, so the resource id passed to the
     * superclass is not used for rows.
     */
    public class ShareTargetAdapter extends ArrayAdapter<ShareTarget> {
        private LayoutInflater inflater;

        public ShareTargetAdapter(Context context, int textViewResourceId, List<ShareTarget> list) {
            // The inflater is fetched once here and reused for each new row.
            super(context, textViewResourceId, list);
            // Cache the LayoutInflate to avoid asking for a new one each time.
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Share target to display
            ShareTarget item = (ShareTarget)this.getItem(position);

            // The child views in each row.
            TextView textView;

            Bitmap imageBitmap;
            ImageView imageView;

            // Create a new row view
            if (convertView == null) {
                // A recycled row is reused as is and only its contents are replaced below.
                convertView = inflater.inflate(R.layout.image_list_view, null, false);
            }

            // Find the image view
            imageView = (ImageView) convertView.findViewById(R.id.image);
            // Populate the target's icon
            imageBitmap = item.getIcon();
            if (imageBitmap != null) {
                imageView.setImageBitmap(imageBitmap);
            }

            // Find the label view
            textView = (TextView) convertView.findViewById(R.id.text);
            // Populate the target's label
            textView.setText(item.getLabel());

            String description = item.getDescription();
            TextView descriptionTextView = (TextView) convertView.findViewById(R.id.description);
            TextView numOfHorde = (TextView) convertView.findViewById(R.id.numOfHorde);
            // A non-empty description splits the row height evenly, with weight 0.5 for the label
            // and 0.5 for the description; otherwise the label takes weight 1.0 and the
            // description 0.0.
            if (description != null && description.length() > 0) {
                descriptionTextView.setText(description);

                numOfHorde.setText(item.getHordeCount());

                // Change weights of textviews when there is a description
                TableLayout.LayoutParams tableRowParms = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, 0, 0.5f);
                // Both text views share one LayoutParams object, so they get the same 0.5 weight.
                textView.setLayoutParams(tableRowParms);
                descriptionTextView.setLayoutParams(tableRowParms);
            }
            else {
                descriptionTextView.setText("");
                numOfHorde.setText("");

                // The description and count are cleared as well, so a recycled row does not keep
                // text from its previous target.
                TableLayout.LayoutParams tableRowParms1 = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, 0, 1.0f);
                TableLayout.LayoutParams tableRowParms2 = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, 0, 0.0f);
                textView.setLayoutParams(tableRowParms1);
                descriptionTextView.setLayoutParams(tableRowParms2);
            }
            return convertView;
        }
    }

}
