/*
 * Holds mutable static flags that screens set and read to pass state to each other, such as
 * whether a photo was captured or an interstitial is due, plus helpers over the preferences file
 * named by HomeData.prefsName. The purchase checks read unlock flags from that file, and every
 * helper reaches the system through ApptlyApplication.context(), so ApptlyApplication.onCreate
 * must have run first.
 */
package ly.appt;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.util.Log;

import com.valdenor.apps.home.HomeData;
import com.valdenor.apps.livemonstercamera.R;

import java.util.Map;

/**
 * Process-wide flags shared by the screens, the app's preferences, and the analytics and billing
 * entry points. Analytics only log here; billing reads what Model.unlockEffect stored.
 */
public class ALAppController {

	private static final String TAG = "ALAppController";
	public static final String STAR_RATING_PREFERENCE = "STAR_RATING_PREFERENCE";

	public static boolean shouldLaunchPhotoGallery = false;
	public static boolean isImageCaptured = false;
	public static boolean shouldShowInterstitial = false;
	public static boolean didInitTapstream = false;
	public static int numOfHorde = 1;
	public static int currentMonsterType = 0;
	public static String currentContentType = "";
	public static String currentContentName = "";
	public static String feedbackLabel = "";

	public static SharedPreferences getSharedPreference() {
		return ApptlyApplication.context().getSharedPreferences(HomeData.prefsName, Context.MODE_PRIVATE);
	}

	public static String getAppName() {
		return ApptlyApplication.context().getString(R.string.app_name);
	}

	public static void logEvent(String category, String action, String label, long value) {
		Log.d(TAG, "event " + category + " / " + action + " / " + label + " / " + value);
	}

	public static void logEvent(Context context, String name, Bundle params) {
		Log.d(TAG, "event " + name + " " + params);
	}

	public static void initTapstream(Application application) {
		Log.d(TAG, "tapstream init " + application.getPackageName());
		didInitTapstream = true;
	}

	/**
	 * True once any effect's SKU has been unlocked (the SKUs start with "monsterfy_").
	 */
	public static boolean didPurchase() {
		// Scans every stored preference; only keys with the monsterfy_ prefix whose value is a
		// stored Boolean true count, so monsterfy_buyall counts too, while a string "true" does
		// not.
		for (Map.Entry<String, ?> entry : getSharedPreference().getAll().entrySet()) {
			if (entry.getKey().startsWith("monsterfy_") && Boolean.TRUE.equals(entry.getValue())) {
				return true;
			}
		}
		return false;
	}

	public static boolean didPurchaseAll() {
		// Reads only the buy-all flag; a missing key reads as false, and unlocking a single effect
		// does not make this true.
		return getSharedPreference().getBoolean("monsterfy_buyall", false);
	}

	/**
	 * The in-app camera starts on the front camera; without one the device's camera app is used.
	 */
	public static boolean shouldLaunchDeviceCamera() {
		// Example: a device with only a back camera returns true here.
		return !ApptlyApplication.context().getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
	}

	/**
	 * Camera2 is left out when the device has no camera for it or only legacy-level ones.
	 */
	public static boolean shouldNotUseCamera2() {
		CameraManager manager = (CameraManager) ApptlyApplication.context()
				.getSystemService(Context.CAMERA_SERVICE);
		try {
			String[] ids = manager.getCameraIdList();
			for (String id : ids) {
				Integer level = manager.getCameraCharacteristics(id)
						.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
				// One camera that reports no level or the legacy level is enough to return true,
				// whatever the other cameras report.
				if (level == null || level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
					return true;
				}
			}
			// Reached only when every camera reported a higher level; an empty camera list also
			// returns true.
			return ids.length == 0;
		} catch (CameraAccessException e) {
			// A camera service failure is treated like an unsuitable device.
			return true;
		}
	}
}
