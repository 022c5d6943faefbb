/*
 * Runs the storage setup that has to wait for granted permissions, by creating the app's folders
 * through AppStorage.
 */
package com.valdenor.apps.livemonstercamera.helper;

import com.valdenor.apps.livemonstercamera.storage.AppStorage;

public class PermissionHelper {

	/**
	 * Called once camera and storage access are granted: the app's folders on external storage
	 * can be made now.
	 */
	public static void onPermissionsGranted() {
		AppStorage.ensureDirs();
	}
}
