/*
 * Runs the camera screen: it shows the camera in a Preview, takes a photo or picks one from the
 * gallery, turns it into a square bitmap and hands it to the next screen. The lifecycle drives the
 * camera: onResume opens the selected camera 100 ms later through a shared static handler, and
 * onPause cancels that pending open and releases the camera. A captured JPEG is cropped and
 * rotated by ByteImageToSquareBitmapConverter, while a gallery image is cropped and then rotated
 * by its media store orientation. Both routes store the bitmap on NewPhotoActivity, record the
 * route in ALAppController.isImageCaptured and add EyesAndMouthFragment on top.
 */
package com.valdenor.apps.newphoto;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.valdenor.apps.livemonstercamera.R;
import com.crashreport.sdk.CrashReporter;

import java.io.FileNotFoundException;
import java.io.InputStream;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.helper.ByteImageToSquareBitmapConverter;

/**
 * Fragment that shows the camera preview. The user takes a photo or picks one from the
 * gallery, then the photo is displayed in an EyesAndMouthFragment.
 */
public class CameraFragment extends BaseFragment {

    ImageButton captureButton, galleryButton, backButton, flipButton;
    FrameLayout cameraContainer;
    View faceFrameView;
    private View flipView;
    private View backView;

    Preview preview;

    /**
     * Static, so all instances post to the same handler; onPause removes only the pending camera
     * open, not the delayed face-frame reveal.
     */
    private static final Handler handler = new Handler();
    private static final String tag = CameraFragment.class.getSimpleName();
    private View captureView;
    private View galleryView;
    /**
     * Id of the selected camera; set in onCreateView, changed by flipCamera, and read by the
     * picture callback to choose the rotation.
     */
    private int cameraId;
    /**
     * Holds the most recently posted open, so that onPause can cancel it.
     */
    private Runnable openCamera;
    /**
     * Returns 0 when the query gives no cursor or not exactly one row; otherwise the stored
     * orientation in degrees.
     */
    private static int getImageOrientation(Context context, Uri contentUri) {
        Cursor cursor = context.getContentResolver().query(contentUri,
                new String[] { MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);

        if (cursor == null || cursor.getCount() != 1) {
            if (cursor != null) cursor.close();
            return 0;
        }

        // Only the ORIENTATION column was projected, so column 0 holds it.
        cursor.moveToFirst();
        int orientation = cursor.getInt(0);
        cursor.close();
        return orientation;
    }

    /**
     * Rotates by the given degrees with filtering, so a 640x480 bitmap rotated by 90 comes back
     * 480x640. Out of memory returns the input unrotated, and any other exception returns null,
     * which the caller passes on as it is.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
        } catch (OutOfMemoryError e) {
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * The bitmap goes through the activity because the new fragment reads it back from there in
     * its onViewCreated. Using add rather than replace keeps this fragment underneath, and the
     * back stack entry lets EyesAndMouthFragment's back button pop back to the camera.
     */
    private void showResult(Bitmap bitmap) {
        ((NewPhotoActivity) getActivity()).setBitmap(bitmap);   // this is a method in the parent activity
        getFragmentManager().beginTransaction()
                .add(android.R.id.content, new EyesAndMouthFragment())
                .addToBackStack(CameraFragment.class.getName())
                .commit();
    }


    /**
     * Request code 1 is the one onActivityResult checks. When no app handles ACTION_PICK, the
     * method falls back to a chooser built on ACTION_GET_CONTENT that also offers the pick intent
     * as an extra initial choice.
     */
    public void openGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
            getImage.setType("image/*");

            Intent pickImage = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickImage.setType("image/*");

            Intent finalIntent = Intent.createChooser(getImage, ApptlyApplication.context().getString(R.string.select_source));
            finalIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{ pickImage });

            startActivityForResult(finalIntent, 1);
        }
    }

    public void finishActivity() {
        getActivity().finish();
    }


    public void capturePhoto() {
        try {
            // keepScreenOn sets FLAG_NOT_TOUCHABLE so that the window takes no touches while the
            // picture is taken. This fragment clears the flag only on failure;
            // EyesAndMouthFragment clears it once its view is created. If no camera is open,
            // takePicture throws and the catch below shows the toast.
            keepScreenOn();
            this.preview.takePicture(pictureCallback);

            // remember that the image came from the camera
            ALAppController.isImageCaptured = true;

        } catch (Exception e) {
            Toast.makeText(getActivity(), "Camera is inaccessible. If the problem persists, restart your device.", Toast.LENGTH_LONG)
                    .show();

            releaseScreenOn();
        }
    }


    public void flipCamera() {
        // This function will be called when the user presses the flip button.
        try {
            // Only one camera can be open at a time, so the current one is released first. Then
            // the opposite facing of the current camera is looked up: with camera 0 facing back
            // and camera 1 facing front, flipping from 1 asks for back and gets 0. A failed open
            // leaves no camera and shows the toast, because setCameraId releases the camera and
            // rethrows.
            this.preview.releaseCamera();

            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);

            int facing = (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            cameraId = this.preview.findCameraId(facing, cameraId);
            this.preview.setCameraId(cameraId);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Unable to flip the camera", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Receives the JPEG bytes of the capture. The preview itself is shown turned 90 degrees by
     * Preview.setCameraId, and the offset passed to the converter is 90 for back cameras and 270
     * for front ones.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);

            // based on the camera orientation, select the correct offset for rotating the image
            float rotationOffset = (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) ? 270 : 90;

            showResult(ByteImageToSquareBitmapConverter.scaleCropAndRotateBytes(rotationOffset, data));
        }
    };

    /**
     * Posts the change to the handler, so it is applied after the current call returns, not at
     * once; the flag blocks every touch on the window.
     */
    void keepScreenOn() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });
    }

    /**
     * Clears the touch block set by keepScreenOn, also by posting to the handler.
     */
    void releaseScreenOn() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 from openGallery is handled; a cancelled pick or any other code does
        // nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            try {
                // remember that the image was picked from the gallery
                ALAppController.isImageCaptured = false;

                // The whole stream is read into a byte array before decoding; the only exception
                // caught here is FileNotFoundException.
                InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
                byte [] bytes = ByteImageToSquareBitmapConverter.readBytesFromInputStream(in);

                // crop the image, then rotate it by the orientation stored in the media store
                Bitmap image = ByteImageToSquareBitmapConverter.scaleAndCropBytes(bytes);
                // When the media store has no single orientation row, the value passed is 0.
                image = rotateBitmap(image, getImageOrientation(getActivity(), data.getData()));

                showResult(image);

            } catch (FileNotFoundException e) {
                Log.e(tag, "Could not find file at URI: " + data.getData(), e);
                Toast.makeText(getActivity(), "Failed to get image.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        CrashReporter.startSession(inflater.getContext(),
                getString(R.string.bugsence_id));

        cameraContainer = (FrameLayout) view.findViewById(R.id.cameraFragment);
        preview = (Preview) view.findViewById(R.id.preview);

        captureView = view.findViewById(R.id.btn_photo_capture);
        captureButton = (ImageButton) view.findViewById(R.id.btn_photo_capture);
        captureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                capturePhoto();
            }
        });

        backView = view.findViewById(R.id.btn_back);
        backButton = (ImageButton) view.findViewById(R.id.btn_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });

        flipView = view.findViewById(R.id.btn_photo_flip_camera);
        flipButton = (ImageButton) view.findViewById(R.id.btn_photo_flip_camera);
        flipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flipCamera();
            }
        });

        galleryView = view.findViewById(R.id.btn_gallery);
        galleryButton = (ImageButton) view.findViewById(R.id.btn_gallery);
        galleryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGallery();
            }
        });

        faceFrameView = view.findViewById(R.id.faceFrame);

        // Starting camera: the first front-facing one; without one, camera 1 if there are at least
        // two cameras, else camera 0. A device with only a back camera gets 0.
        cameraId = preview.findCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT, 0);

        // Flipping is offered only with more than one camera. The button's parent holds its label too.
        ((View) flipButton.getParent()).setVisibility(Camera.getNumberOfCameras() > 1 ? View.VISIBLE : View.GONE);

        // Kept hidden until the delayed post in onViewCreated shows it 500 ms later.
        faceFrameView.setVisibility(View.INVISIBLE);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The camera is released on every pause and reopened in onResume; an open still pending
        // is dropped.
        handler.removeCallbacks(openCamera);
        preview.releaseCamera();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The camera opens 100 ms after resume on the handler; a failure is printed and told in a
        // toast, leaving the preview without a camera.
        handler.postDelayed(openCamera = new Runnable() {
            @Override
            public void run() {
                try {
                    preview.setCameraId(cameraId);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Camera is inaccessible. If the problem persists, restart your device.", Toast.LENGTH_LONG).show();
                }
            }
        }, 100);

        // launchPending is a static flag on NewPhotoActivity. When it is set, it is cleared and
        // the activity finishes, and finishing runs onPause, which cancels the open posted just
        // above.
        if (NewPhotoActivity.launchPending) {
            NewPhotoActivity.launchPending = false;
            getActivity().finish();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Layout params heights can be negative (MATCH_PARENT, WRAP_CONTENT) or small; any value
        // under 100 px is replaced by 120 dp.
        float buttonHeight = captureButton.getLayoutParams().height;
        if (buttonHeight < 100) {
            buttonHeight = 120 * getResources().getDisplayMetrics().density;
        }

        // Example: a 1920 px tall screen at density 3.0 gives 120 * 3 = 360 and a maximum preview
        // height of 1560, the same as Preview's default.
        preview.setMaxHeight(getResources().getDisplayMetrics().heightPixels - (int) buttonHeight);

        PackageManager packageManager = ApptlyApplication.context()
                .getPackageManager();
        boolean cameraFront = packageManager
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        boolean cameraAny = packageManager
                .hasSystemFeature(PackageManager.FEATURE_CAMERA);

        // if there is no camera on the device, skip right into the gallery picker
        if (!cameraFront && !cameraAny) {
            ((View) captureButton.getParent()).setVisibility(View.INVISIBLE);
            ((View) flipButton.getParent()).setVisibility(View.INVISIBLE);
            // With no camera feature at all, the capture and flip controls are hidden and the
            // gallery picker opens straight away.
            openGallery();
        }

        // Opaque dark grey given as ARGB, shown behind the preview.
        cameraContainer.setBackgroundColor(Color.parseColor("#ff1d1b1b"));

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                faceFrameView.setVisibility(View.VISIBLE);
            }
        }, 500);
    }
}
