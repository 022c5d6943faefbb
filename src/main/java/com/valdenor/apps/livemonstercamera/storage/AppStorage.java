/*
 * Sets up the app's storage and moves image folders around a shared working folder. init records
 * the internal and external roots and, once per app name and version, replaces the blazar folder
 * with the contents of assets.zip before creating the image and working folders. newImageFile,
 * copyToWorking and copyFromWorking copy between the working folder and dated image folders. init
 * must run first, because every path getter reads the fields it sets.
 */
package com.valdenor.apps.livemonstercamera.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

import ly.appt.ALAppController;

public class AppStorage {

    /**
     * Both stay null until init runs.
     */
    public static String filesDir;
    public static String externalDir;

    public static void init(Context context) {
        // set up filesystem
        File externalDirFile = Environment.getExternalStorageDirectory();
        externalDir = externalDirFile + "";

        filesDir = context.getFilesDir().toString();

        // if this is an app update, delete old assets
        String UPDATE = "UPDATE";
        try {
            // The key joins the app name and the version name, so each new version finds no flag
            // and extracts again. If the package lookup fails, the key stays the literal UPDATE.
            UPDATE = ALAppController.getAppName() + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Log.d(UPDATE, "preference key for update");
        SharedPreferences pref = ALAppController.getSharedPreference();

        // The flag is written only after the copy and unzip succeed, so a failed or interrupted
        // extraction runs again on the next start.
        if (!pref.getBoolean(UPDATE, false)) {
            // The path ends in a slash, which unzip needs because it joins dir and entry names
            // without a separator.
            String dir = getBlazarDir();

            // The whole folder is removed first, so files absent from a newer asset set do not
            // remain.
            FileUtils.deleteRecursive(new File(dir));
            Log.e(UPDATE, "deleted dirs");

            // copy assets
            FileUtils.copyAssets(context.getAssets(), "assets.zip", dir);
            if (FileUtils.unzip(dir, "assets.zip")) {
                SharedPreferences.Editor ed = pref.edit();
                ed.putBoolean(UPDATE, true);
                ed.apply();
            }
        }

        // Set whether or not the unzip succeeded.
        FileUtils.setReady(true);
        ensureDirs();
    }

    public static String getBlazarDir() {
        return getFilesDir() + "/blazar/";
    }

    public static String getFilesDir() {
        return filesDir;
    }

    public static String getAppDir() {
        return getExternalDir() + "/" + ALAppController.getAppName();
    }

    public static String getWorkingDir() {
        return getExternalDir() + "/workingImage";
    }

    public static String getImagesDir() {
        return getExternalDir() + "/images";
    }

    public static String getExternalDir() {
        return externalDir;
    }

    /**
     * Returns null when the images folder is missing, because listFiles then returns null and the
     * length access throws into the catch. The reverse sort compares full paths, so folders named
     * yyyy-MM-dd_HH-mm-ss_NN come newest first. DummyDir sorts ahead of them because uppercase
     * letters follow digits.
     */
    public static File[] listImageDirs() {
        File[] imageDirs = null;
        try {
            File imagesDir = new File(getImagesDir());
            imageDirs = imagesDir.listFiles();
            Log.w("msg", "-------");
            for (int i = 0; i < imageDirs.length; i++) {
                Log.w("msg", "imageDirs " + imageDirs[i].getName());
            }
            Arrays.sort(imageDirs, Collections.reverseOrder());
        } catch (Exception e) {
            imageDirs = null;
        }
        return imageDirs;
    }

    public static void ensureDirs() {
        File file = new File(AppStorage.getImagesDir());
        if (!file.exists()) {
            file.mkdirs();
        }

        File file2 = new File(AppStorage.getWorkingDir());
        if (!file2.exists()) {
            file2.mkdirs();
        }

        File dummy = new File(AppStorage.getImagesDir() + "/" + "DummyDir");
        if (!dummy.exists()) {
            dummy.mkdirs();
        }

    }

    /**
     * The folder made here, such as images/<stamp>_07, is deleted by saveWorkingImage. That method
     * writes to a path with a fresh suffix, so the returned path usually differs from imageDir.
     */
    public static String newImageFile() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        String date = sdf.format(new Date());

        File imageDir = new File(AppStorage.getImagesDir() + "/" + date + "_" + randomSuffix());

        imageDir.mkdirs();
        return saveWorkingImage(imageDir);
    }

    /**
     * Always two characters, 00 to 99, because %02d pads single digits (5 becomes 05).
     * saveWorkingImage depends on this width.
     */
    private static String randomSuffix() {
        Random random = new Random();
        int randomNumber = random.nextInt(100);
        String randomString = String.format("%02d", randomNumber);
        return randomString;
    }

    /**
     * The path must end in the two-digit suffix: .../<stamp>_07 becomes .../<stamp>_ plus a new
     * suffix such as 42. The working folder is emptied only when every file copied.
     */
    public static String saveWorkingImage(File imageFile) {
        File workingDir = new File(AppStorage.getWorkingDir());
        String fn = imageFile.getPath();
        String sub = fn.substring(0, fn.length() - 2); // strip off random number
        String newFileName = sub + randomSuffix();

        // delete original and copy new files to original location
        FileUtils.deleteRecursive(imageFile);
        Log.d("debug", "copying " + workingDir + " to " + imageFile);
        // delete new files, unless the copy failed
        if (FileUtils.copyRecursive(workingDir, new File(newFileName)))
            FileUtils.deleteRecursive(workingDir);

        // ensure they exist
        workingDir.mkdirs(); // ensure it exists

        // On success the working folder was deleted and recreated empty. On failure it keeps its
        // files.
        return newFileName;
    }

    public static void copyToWorking(String dir) {
        File workingDir = new File(AppStorage.getWorkingDir());

        // replace the working dir contents with the given dir
        Log.d("debug", "copying " + dir + " to " + workingDir);
        FileUtils.deleteRecursive(workingDir);
        workingDir.mkdirs(); // ensure it exists
        FileUtils.copyRecursive(new File(dir), workingDir);
    }

    /**
     * Works in the opposite direction to copyToWorking: dir is wiped and refilled, and the working
     * folder keeps its content.
     */
    public static void copyFromWorking(File dir) {
        File workingDir = new File(AppStorage.getWorkingDir());
        Log.d("debug", "copying " + workingDir + " to " + dir);
        FileUtils.deleteRecursive(dir);
        dir.mkdirs();
        FileUtils.copyRecursive(workingDir, dir);
    }
}
