/*
 * Gets a photo into the editing flow, either from the device camera app, the gallery, an in-app
 * camera fragment, or by opening EffectsFragment directly when the intent carries load_image.
 * onCreate picks the route from intent extras and ALAppController flags, asking for camera and
 * storage permission first on API 23 and up. Results come back through onActivityResult (request 2
 * for the gallery, 1 for the camera app) or onRequestPermissionsResult (99). Each picked or
 * captured image is decoded, rotated upright and passed to showSaveFragment, which stores it in
 * bitmap for the next fragment. The bitmap and face vectors are kept across recreation through the
 * saved state.
 */
package com.valdenor.apps.newphoto;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valdenor.apps.home.BaseActivity;
import com.valdenor.apps.home.MainActivity;
import com.valdenor.apps.livemonstercamera.R;
import com.valdenor.apps.livemonstercamera.helper.PermissionHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.SoundEffects;
import ly.appt.helper.ByteImageToSquareBitmapConverter;
import ly.appt.model.FaceVectors;

public class NewPhotoActivity extends BaseActivity {

    private static final String TAG = NewPhotoActivity.class.getSimpleName();
    /**
     * Reset to false at the end of every onCreate.
     */
    public static boolean launchPending = false;
    public EffectsFragment editFragment;
    /**
     * Path of the temp file handed to the camera app; set by createImageFile, read and cleared
     * after a successful capture.
     */
    String capturedPath;
    ProgressBar progressBar;
    /**
     * Lets the focus handler act only on the first gain of window focus.
     */
    boolean focusHandled = true;
    private Bitmap bitmap;
    private FaceVectors faceVectors;
    private boolean ready;

    /**
     * Reads the MediaStore orientation column. Returns 0 when the query gives no cursor or not
     * exactly one row.
     */
    private static int getOrientation (Context context, Uri photoUri) {
        Cursor cursor = context.getContentResolver().query(photoUri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

        int orientation = 0;
        if (cursor != null && cursor.getCount() == 1) {
            cursor.moveToFirst();
            orientation = cursor.getInt(0);
        }
        if (cursor != null) cursor.close();

        return orientation;
    }

    /**
     * Rotates a bitmap and returns a new one, with a safety net to OOMs
     */
    public static Bitmap rotateBitmapSafely (Bitmap bitmap, int degrees) {
        try {
            Matrix m = new Matrix();
            m.postRotate(degrees);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), m, true);
        } catch (OutOfMemoryError e) {
            // avoid crashing, keep the unrotated bitmap
            return bitmap;
        } catch (Exception ex) {
        }
        return null;
    }

    private static Bitmap rotateBitmapByExif (Bitmap bitmap, String filepath) throws IOException {
        ExifInterface exif = new ExifInterface(filepath);
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // Only the three pure rotations are applied; mirrored or transposed EXIF values fall to
        // the default and return the bitmap unchanged.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateBitmap(bitmap, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateBitmap(bitmap, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateBitmap(bitmap, 270);
            default:
        }
        return bitmap;
    }

    private static Bitmap rotateBitmap (Bitmap bitmap, int rotation) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    void launchCamera () {
        Log.w("msg", "launchCamera  :  " + com.b.a.a.a_2.a());
        // The Camera2-based fragment is used only on API 23 and up and when the controller allows
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !ALAppController.shouldNotUseCamera2()) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new CameraFragment2()).commit();
        } else {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new CameraFragment()).commit();
        }
    }

    public void setBitmap (Bitmap b) {
        this.bitmap = b;
    }

    public void setEditFragment (EffectsFragment fragment) {
        this.editFragment = fragment;
    }

    public void showToast (String s) {
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
    }

    public void setFaceVectors (FaceVectors vectors) {
        this.faceVectors = vectors;
    }

    public void setReady (boolean ready) {
        this.ready = ready;
    }

    @TargetApi(Build.VERSION_CODES.M)
    boolean hasCameraPermissions () {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    void requestCameraPermissions () {
        // Request code 99 is matched in onRequestPermissionsResult; camera is index 0 and storage
        // index 1 there.
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 99);
    }

    public void pickImageFromGallery () {
        // Tries the gallery pick first; if no app handles it, falls back to a chooser of
        // GET_CONTENT apps with the gallery pick listed as an extra option. Both return under
        // request code 2.
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");

            startActivityForResult(intent, 2);

        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

            Intent secondIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            secondIntent.setType("image/*");

            intent = Intent.createChooser(intent, ApptlyApplication.context().getString(R.string.select_source));
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { secondIntent });

            startActivityForResult(intent, 2);
        }
    }

    public FaceVectors getFaceVectors () {
        return this.faceVectors;
    }

    public Bitmap getBitmap () {
        return this.bitmap;
    }

    public boolean isReady () {
        return this.ready;
    }

    public void findProgressBar () {
        progressBar = (ProgressBar) findViewById(R.id.progressbarLoadFace);
    }

    public void showProgress () {
        if (progressBar != null) {
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e20002"), PorterDuff.Mode.SRC_IN);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress () {
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    public int getBitmapHeight () {
        // Returns 0 until an edit fragment with a preview view exists.
        return editFragment != null && editFragment.previewView != null ? editFragment.previewView.getHeight() : 0;
    }

    private void showSaveFragment (final Bitmap imageBitmap) {
        setBitmap(imageBitmap);
        // Defers the fragment swap to a later message on the main looper, after the current
        // callback such as onActivityResult has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                getFragmentManager().beginTransaction().replace(android.R.id.content, new EyesAndMouthFragment()).commit();
            }
        });
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                try {
                    // Gallery result: bytes are read from the returned URI, converted by
                    // ByteImageToSquareBitmapConverter, then rotated by the MediaStore
                    // orientation.
                    ALAppController.isImageCaptured = false;
                    Bitmap rawBitmap = ByteImageToSquareBitmapConverter.scaleAndCropBytes(ByteImageToSquareBitmapConverter.readBytesFromInputStream(getContentResolver().openInputStream(data.getData())));
                    showSaveFragment(rotateBitmapSafely(rawBitmap, getOrientation(this, data.getData())));
                } catch (FileNotFoundException ex) {
                    Log.e(TAG, "Could not find file at URI: " + data.getData(), ex);
                    showToast("Failed to get image.");
                    finish();
                }

            } else if (ALAppController.shouldLaunchPhotoGallery) {
                MainActivity.launched = false;
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        } else if (requestCode == 1) {
            if (resultCode != RESULT_OK) {
                MainActivity.launched = false;
                setResult(RESULT_CANCELED, new Intent());
                finish();
            } else {
                // A null path means no capture file is known, and the result is ignored.
                if (capturedPath != null) {
                    processCapturedImage();
                    capturedPath = null;
                }
            }
        }
    }

    private void processCapturedImage () {
        // Create the bitmap from the file
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the image size. Example: 4032x3024 gives min(3, 2) = 2, so the
        // image decodes at half size; images under 1024 px on a side give 0, which decodes at full
        // size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(capturedPath, options);
        int dimension = Math.min(options.outWidth / 1024, options.outHeight / 1024);
        options.inJustDecodeBounds = false;
        options.inSampleSize = dimension;

        // Rotate and crop the bitmap
        try {
            Bitmap rawBitmap = BitmapFactory.decodeFile(capturedPath, options);
            // Rotation from EXIF happens here, which is why the converter below is given a
            // rotation of 0.
            rawBitmap = rotateBitmapByExif(rawBitmap, capturedPath);
            // Make sure to release the file
            new File(capturedPath).delete();
            // Convert the bitmap back into bytes in memory
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // A failed decode shows a toast and returns without closing the activity.
            if (rawBitmap == null || stream == null) {
                showToast("Failed to process image");
                return;
            }
            rawBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

            // Get bytes for bitmap and show the save fragment
            byte[] bytes = stream.toByteArray();
            // The bitmap is re-encoded as lossless PNG bytes because the converter takes bytes.
            Bitmap imageBitmap = ByteImageToSquareBitmapConverter.scaleCropAndRotateBytes(0, bytes);
            showSaveFragment(imageBitmap);

        } catch (IOException ex) {
            ex.printStackTrace();
            showToast("Failed to get image.");
        }
    }

    @Override
    public void onBackPressed () {

        // Back is ignored while the model is processing, and while edit controls are showing it
        // cancels the edit instead of leaving.
        if (editFragment != null) {
            if (editFragment.getModel().isProcessing) {
                Log.d(TAG, "processing...");
                return;
            }
            if (findViewById(R.id.edit_control_view) != null && findViewById(R.id.edit_control_view).getVisibility() == View.VISIBLE) {
                editFragment.getModel().getEngine().getGl2jniLib().cancelEditResult();
                editFragment.getModel().exitEditMode();

                return;
            }

        }

        FragmentManager fragmentManager = this.getFragmentManager();
        int backStackNo = fragmentManager.getBackStackEntryCount();

        // Pops the fragment back stack when the edit fragment does not allow a plain back.
        if (fragmentManager.getBackStackEntryCount() > 0 && editFragment != null && (!editFragment.allowsBack() || backStackNo < 1)) {
            fragmentManager.popBackStack();
            this.overridePendingTransition(R.anim.fadein,
                    R.anim.fadeout
            );
            Fragment currentFragment = fragmentManager.findFragmentById(android.R.id.content);
            // A fragment tagged save_image_fragment found in the content area is removed
            // explicitly.
            if (currentFragment != null && currentFragment.getTag() != null && currentFragment.getTag().equals("save_image_fragment")) {
                FragmentTransaction transactionRemoveSaveFragment = fragmentManager.beginTransaction();
                transactionRemoveSaveFragment.remove(currentFragment);
                transactionRemoveSaveFragment.commit();
            }
            if (editFragment != null && editFragment.getModel() != null) {
                editFragment.getModel().isShowingProductInterstitial = false;
            }
        } else if (editFragment != null) {
            // Marks the model busy before handing the back press to the fragment, so repeated
            // presses are ignored by the check above.
            editFragment.getModel().isProcessing = true;
            editFragment.handleBack();
        } else {
            // With no edit fragment, back leaves the activity with RESULT_CANCELED.
            ALAppController.shouldShowInterstitial = false;
            MainActivity.launched = false;
            setResult(RESULT_CANCELED, new Intent());
            finish();

        }
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is added, so this runs before any
        // fragment is attached.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Log.w("msg", " new Photo activti on create");

        if (savedInstanceState != null) {
            Log.w("msg", "log 1");
            if (savedInstanceState.containsKey("bitmap")) {
                this.bitmap = (Bitmap) savedInstanceState.getParcelable("bitmap");
            }
            if (savedInstanceState.containsKey("coordinates")) {
                this.faceVectors = (FaceVectors) savedInstanceState.getParcelable("coordinates");
            }
        }

        // load_image opens the editor directly and skips capture; share_image also opens its share
        // menu.
        if (getIntent().hasExtra("load_image")) {
            Log.w("msg", "log 2");
            editFragment = new EffectsFragment();
            if (getIntent().hasExtra("share_image")) {
                editFragment.launchShareMenu = true;
            }
            getFragmentManager().beginTransaction().replace(android.R.id.content, editFragment).commit();

        } else if (ALAppController.shouldLaunchDeviceCamera()) {

            Log.w("msg", "log 3");
            // On API 23 and up the device camera launches only after permissions are granted;
            // otherwise the request is made and onRequestPermissionsResult continues.
            if (ALAppController.shouldLaunchPhotoGallery) {
                Log.w("msg", "log 4");
                pickImageFromGallery();
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Log.w("msg", "log 5");
                launchDeviceCamera();
            } else if (hasCameraPermissions()) {
                Log.w("msg", "log 6");
                requestCameraPermissions();
            } else {
                Log.w("msg", "log 7");
                launchDeviceCamera();
            }
        } else if (ALAppController.shouldLaunchPhotoGallery) {

            Log.w("msg", "log 8");
            pickImageFromGallery();
        } else {

            // Default route: the in-app camera fragment, with the same permission gate.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                Log.w("msg", "log 9");
                launchCamera();
            } else if (hasCameraPermissions()) {
                Log.w("msg", "log 10");
                requestCameraPermissions();
            } else {
                Log.w("msg", "log 11");
                launchCamera();
            }
        }

        Log.w("msg", "log 12");
        launchPending = false;

        // Runs after the fragment transactions above have been committed.
        forceNoteStateNotSaved();
    }

    private void forceNoteStateNotSaved () {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                // Find the framework Activity class and call noteStateNotSaved on its fragment controller
                Class activityClass = getClass();
                do {
                    activityClass = activityClass.getSuperclass();
                } while (!"Activity".equals(activityClass.getSimpleName()));
                Field fragmentsField = activityClass.getDeclaredField("mFragments");
                fragmentsField.setAccessible(true);
                Object fragments = fragmentsField.get(this);
                fragments.getClass().getDeclaredMethod("noteStateNotSaved").invoke(fragments);
                Log.d("DLOutState", "Successful call for noteStateNotSaved!!!");
            } catch (Exception ex) {
                Log.e("DLOutState", "Exception on worka FM.noteStateNotSaved", ex);
            }
        }
    }

    private void launchDeviceCamera () {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without a camera app nothing happens and the activity stays open.
        if (intent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                // createImageFile also sets capturedPath, which onActivityResult needs for request
                // code 1.
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (photoFile != null) {
                try {
                    // The authority must match a FileProvider declared for this package.
                    Uri uri = FileProvider.getUriForFile(this, ApptlyApplication.context().getPackageName() + ".fileprovider", photoFile);

                    Context context = ApptlyApplication.context();
                    List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    // Every app that can handle the capture intent gets read and write access to
                    // the URI, so whichever one runs can write the photo.
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, 1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            menu.add("").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    private File createImageFile () throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName,"" + ".jpg", storageDir);

        // Save a file for later
        capturedPath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
    }

    @Override
    protected void onPause () {
        if (editFragment != null) {
            // Stops the running bite animation before the activity pauses.
            editFragment.getModel().getEngine().getGl2jniLib().stopBiteAnimation();
        }
        super.onPause();

    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 99: {
                // Both permissions must be granted; if either is denied nothing is launched and
                // the activity stays as it is.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    PermissionHelper.onPermissionsGranted();
                    // Picks the same capture route that onCreate would have taken.
                    if (ALAppController.shouldLaunchDeviceCamera()) {
                        launchDeviceCamera();
                    } else {
                        launchCamera();
                    }

                }

                return;
            }
        }

    }

    @Override
    protected void onResume () {
        super.onResume();

    }

    @Override
    protected void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        // A recycled bitmap is not saved.
        if (bitmap != null && !bitmap.isRecycled()) {
            outState.putParcelable("bitmap", bitmap);
        }
        if (this.faceVectors != null) {
            outState.putSerializable("coordinates",this.faceVectors);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }


    @Override
    protected void onStop() {
        super.onStop();
        // Any playing sound effect stops when the activity is no longer visible.
        SoundEffects.stopSound();
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (editFragment != null && focusHandled && hasFocus) {
            focusHandled = false;
            if (getIntent().hasExtra("show_store")) {
            }
        }
    }
}
