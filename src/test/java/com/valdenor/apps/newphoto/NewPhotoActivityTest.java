/*
 * Drives the new-photo activity through each way a photo can enter it: the in-app camera, the
 * device camera app after a permission request, and a gallery pick. Each path must end on the
 * eyes-and-mouth screen with a 512x512 photo whose red and blue halves land where the source
 * orientation puts them. The static helpers are shared with the other tests in this package. They
 * build half-red, half-blue JPEGs, fake a gallery result and a two-camera device, advance the
 * paused main looper, and read the fragment on screen. Setup initialises AppStorage and teardown
 * clears the static gallery flag and camera table, so tests don't leak state.
 */
package com.valdenor.apps.newphoto;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.valdenor.apps.livemonstercamera.R;
import com.valdenor.apps.livemonstercamera.storage.AppStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import ly.appt.ALAppController;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4, new photo: each entry path ends on the eyes-and-mouth screen with a square photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewPhotoActivityTest {

    /**
     * The Robolectric application of the running test, used for storage setup and for the package
     * manager and permission shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A JPEG whose left half is red and right half blue. */
    public static byte[] jpeg(int w, int h) {
        // Splits at half the width, so jpeg(800, 600) is red in columns 0 to 399 and blue from 400
        // on.
        return jpeg(w, h, w / 2);
    }

    /** A JPEG red left of column split, blue from it on. */
    public static byte[] jpeg(int w, int h, int split) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The whole bitmap starts red and the blue rectangle then covers columns split to w across
        // the full height.
        b.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(b).drawRect(split, 0, w, h, blue);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 95 still shifts colours a little, which is why red() and blue() test thresholds
        // instead of exact values.
        b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    public static boolean red(int c) {
        // Loose bounds that pure red survives after JPEG compression and scaling, while pixels
        // taken from the blue half fail.
        return Color.red(c) > 200 && Color.blue(c) < 60;
    }

    public static boolean blue(int c) {
        return Color.blue(c) > 200 && Color.red(c) < 60;
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task due within that window. The
        // tests call it after clicks and results so that posted work, such as fragment changes and
        // camera opening, has happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Before
    public void init() {
        // AppStorage is initialised before each test, before any activity is built.
        AppStorage.init(app);
    }

    @After
    public void reset() {
        // The static flag would otherwise make the next test's activity open the gallery at once
        // instead of the camera.
        ALAppController.shouldLaunchPhotoGallery = false;
        ShadowCamera.clearCameraInfo();
    }

    /** A gallery app's pick result: a content URI whose row holds the orientation (no row when null). */
    static Intent picked(Integer orientation) {
        // Putting the orientation in the URI gives each orientation, and null, its own URI, so an
        // earlier registration for another orientation does not answer this one.
        Uri uri = Uri.parse("content://gallery.app/photo/" + orientation);
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        // Every pick delivers an 800x600 red-left, blue-right photo.
        resolver.registerInputStream(uri, new ByteArrayInputStream(jpeg(800, 600)));
        if (orientation != null) {
            final int degrees = orientation;
            // The fake row reports one record and returns the degrees for any column asked. With
            // no cursor set, as for null, no orientation row is found.
            resolver.setCursor(uri, new BaseCursor() {
                public int getCount() { return 1; }
                public boolean moveToFirst() { return true; }
                public int getInt(int column) { return degrees; }
                public void close() { }
            });
        }
        return new Intent().setData(uri);
    }

    /** A device with a back (0) and a front (1) camera; the in-app camera shows. */
    static NewPhotoActivity cameraScreen() {
        NewPhotoActivity a = cameraDevice().setup().get();
        // 200 ms lets the camera fragment finish its posted start-up, so its camera is open when
        // the caller gets the activity.
        idle(200);
        return a;
    }

    /** The new photo screen, not yet created, on a device with a back (0) and a front (1) camera. */
    static ActivityController<NewPhotoActivity> cameraDevice() {
        Application app = RuntimeEnvironment.getApplication();
        // With the flag false, the activity shows the in-app camera instead of launching the
        // gallery.
        ALAppController.shouldLaunchPhotoGallery = false;
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        // Both permissions are granted up front, so no permission request comes in the way of the
        // camera screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Id 0 is registered as the back camera and id 1 as the front camera.
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
        }
        // Returned unbuilt, so a caller can drive the lifecycle itself, as the pause test does.
        return Robolectric.buildActivity(NewPhotoActivity.class);
    }

    static void assertSquare(Bitmap photo, boolean redOnTop) {
        assertEquals(512, photo.getWidth());
        assertEquals(512, photo.getHeight());
        // redOnTop picks the axis of the red/blue split, sampling 20 pixels in from each edge on
        // the midline. True checks (256,20) red and (256,490) blue; false checks (20,256) red and
        // (490,256) blue. A quarter turn of the landscape photo moves its red left half to the
        // top.
        assertTrue(redOnTop ? red(photo.getPixel(256, 20)) : red(photo.getPixel(20, 256)));
        assertTrue(redOnTop ? blue(photo.getPixel(256, 490)) : blue(photo.getPixel(490, 256)));
    }

    static Object screen(Activity a) {
        // The fragment now occupying the activity's content area, which is how the tests tell
        // which screen is showing.
        return a.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void inAppCamera() {
        NewPhotoActivity a = cameraScreen();
        CameraFragment camera = (CameraFragment) screen(a);
        // The front camera, id 1, is the one opened first; flipping switches to the back camera,
        // id 0.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        a.findViewById(R.id.btn_photo_flip_camera).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        a.findViewById(R.id.btn_photo_capture).performClick();
        // the device: the JPEG goes to the callback that Preview handed to the open camera
        Camera device = ReflectionHelpers.getField(camera.preview, "camera");
        Camera.PictureCallback jpegCallback = ReflectionHelpers.getField(device, "mJpegCallback");
        jpegCallback.onPictureTaken(jpeg(800, 600), device);
        idle(10);
        assertTrue(screen(a) instanceof EyesAndMouthFragment);
        assertTrue(ALAppController.isImageCaptured);
        // A photo from the in-app camera ends with red on top, turned a quarter.
        assertSquare(a.getBitmap(), true);
        // a tap on the eyes-and-mouth screen over the hidden capture button takes no second picture
        ReflectionHelpers.setField(device, "mJpegCallback", null);
        View capture = camera.getView().findViewById(R.id.btn_photo_capture);
        int[] at = new int[2];
        capture.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The taps are dispatched through the decor view at the capture button's centre, so
            // whichever view is on top at that point receives them.
            a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    at[0] + capture.getWidth() / 2, at[1] + capture.getHeight() / 2, 0));
        }
        idle(10);
        assertNull(ReflectionHelpers.getField(device, "mJpegCallback"));

        // Popping the back stack returns to the camera screen for the gallery path.
        a.getFragmentManager().popBackStack();
        idle(10);
        a.findViewById(R.id.btn_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, picked(null));
        idle(10);
        assertTrue(screen(a) instanceof EyesAndMouthFragment);
        // A gallery photo with no orientation row stays landscape, so red is on the left.
        assertSquare(a.getBitmap(), false);

        a.getFragmentManager().popBackStack();
        idle(10);
        a.findViewById(R.id.btn_back).performClick();
        // Back on the camera screen finishes the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void aPauseRightAfterResumeLeavesTheCameraClosedUntilTheNextResume() {
        // Pausing before any idle means the camera's posted opening has not run yet; it must stay
        // closed through the idle, and only the next resume opens it.
        ActivityController<NewPhotoActivity> c = cameraDevice().setup().pause();
        Preview preview = ((CameraFragment) screen(c.get())).preview;
        idle(200);
        assertNull(ReflectionHelpers.getField(preview, "camera"));
        c.resume();
        idle(200);
        assertNotNull(ReflectionHelpers.getField(preview, "camera"));
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void thePreviewShowsWhenNoPictureSizeFits() {
        NewPhotoActivity a = cameraScreen();
        Preview preview = ((CameraFragment) screen(a)).preview;
        Camera device = ReflectionHelpers.getField(preview, "camera");
        Camera.Parameters parameters = device.getParameters();
        // Leaves 4000x3000 as the only picture size, which the test name says no size fits. The
        // preview must still fill the screen width and keep previewing after a fresh layout.
        parameters.set("picture-size-values", "4000x3000");
        device.setParameters(parameters);
        preview.requestLayout();
        idle(10);
        assertEquals(a.getResources().getDisplayMetrics().widthPixels, preview.getMeasuredWidth());
        assertTrue(shadowOf(device).isPreviewing());
    }

    @Test
    public void permissionThenDeviceCamera() throws Exception {
        ComponentName cameraApp = new ComponentName("cam.app", "cam.app.Capture");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A camera app that answers ACTION_IMAGE_CAPTURE in the default category is registered, so
        // the activity has a capture handler to launch.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cameraApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cameraApp, filter);
        // Built without cameraDevice, so no camera permission is granted and the activity must ask
        // for it.
        NewPhotoActivity a = Robolectric.buildActivity(NewPhotoActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        // 99 is the request code the activity uses; the permission results below are delivered
        // under that code by hand.
        assertEquals(99, request.requestCode);
        int denied = PackageManager.PERMISSION_DENIED, granted = PackageManager.PERMISSION_GRANTED;
        a.onRequestPermissionsResult(99, request.requestedPermissions, new int[] { granted, denied });
        // One denial makes the activity ask for the same permissions again, seen as a started
        // request intent that carries their names. The null check that follows shows it asks only
        // once.
        assertArrayEquals(request.requestedPermissions, shadowOf(a).getNextStartedActivityForResult().intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        shadowOf(app).grantPermissions(request.requestedPermissions);
        a.onRequestPermissionsResult(99, request.requestedPermissions, new int[] { granted, granted });
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera app writes its JPEG, taken turned a quarter, to the file behind EXTRA_OUTPUT
        File file = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        FileOutputStream out = new FileOutputStream(file);
        out.write(jpeg(800, 600));
        out.close();
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        idle(10);
        assertTrue(screen(a) instanceof EyesAndMouthFragment);
        // The EXIF rotation is applied, so red ends on top, and the temporary file is deleted once
        // it has been read.
        assertSquare(a.getBitmap(), true);
        assertFalse(file.exists());

        // a camera app that reports OK but wrote nothing: a toast, the screen stays
        a.onRequestPermissionsResult(99, request.requestedPermissions, new int[] { granted, granted });
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idle(10);
        assertEquals("Failed to process image", ShadowToast.getTextOfLatestToast());
        assertTrue(screen(a) instanceof EyesAndMouthFragment);
    }

    @Test
    public void galleryPick() {
        // With the flag set, the activity launches a gallery pick as soon as it is created.
        ALAppController.shouldLaunchPhotoGallery = true;
        NewPhotoActivity a = Robolectric.buildActivity(NewPhotoActivity.class).setup().get();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, picked(90));
        idle(10);
        assertTrue(screen(a) instanceof EyesAndMouthFragment);
        assertFalse(ALAppController.isImageCaptured);
        // The cursor's 90 degrees turn the photo, so red ends on top, and a gallery photo does not
        // count as captured.
        assertSquare(a.getBitmap(), true);

        // The flag is still set, so this second activity also opens the gallery at once.
        // Cancelling that pick finishes it with RESULT_CANCELED.
        NewPhotoActivity cancelled = Robolectric.buildActivity(NewPhotoActivity.class).setup().get();
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }
}
