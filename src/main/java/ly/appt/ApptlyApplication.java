/*
 * Keeps the application context in a static field, set in onCreate, so code without a context of
 * its own can reach resources and services; context() returns null before that.
 */
package ly.appt;

import android.app.Application;
import android.content.Context;

public class ApptlyApplication extends Application {

	private static Context context;
	private static boolean activityVisible;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context context() {
		return context;
	}

	/**
	 * True when the Amazon app store installed this app, so store links use its scheme.
	 */
	public static boolean isAmazonApp() {
		String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		// Installs from other sources give another installer name or null, and both compare as
		// false.
		return "com.amazon.venezia".equals(installer);
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}
}
