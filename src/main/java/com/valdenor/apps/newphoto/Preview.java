/*
 * Hosts a SurfaceView that shows the camera preview and owns the one open Camera. setCameraId
 * opens a camera, turns its display 90 degrees, attaches the surface and requests a layout.
 * onMeasure then picks landscape preview and picture sizes that fit the screen width and
 * maxHeight, applies them and sets the view's height from the chosen preview's aspect.
 * releaseCamera frees the camera when CameraFragment calls it or the surface is destroyed, and
 * surfaceCreated attaches a camera that was opened before the surface existed.
 */
package com.valdenor.apps.newphoto;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;

/**
 * View that wraps a camera {@link android.view.SurfaceView}, ensuring that it is always shown in
 * a portrait aspect ratio.
 */
public class Preview extends ViewGroup implements SurfaceHolder.Callback {
    private static final String tag = Preview.class.getSimpleName();

    private SurfaceHolder holder;
    private Camera camera;
    /**
     * Default maximum preview height, the screen height less 360 px. CameraFragment replaces it in
     * onViewCreated, which runs before the camera is opened in onResume.
     */
    private int maxHeight = getResources().getDisplayMetrics().heightPixels - 360;

    public Preview(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        SurfaceView surfaceView = new SurfaceView(context);
        addView(surfaceView);

        holder = surfaceView.getHolder();
        holder.addCallback(this);
        // Push buffers is the surface type that camera preview needs on older Android versions;
        // newer versions set it on their own.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    // picks the landscape picture size with the largest height that fits the width and the maximum height
    private Camera.Size choosePictureSize(int width) {
        Camera.Size bestSize = null;
        if (camera != null) {
            try {
                camera.getParameters();
                List<Camera.Size> sizes = camera.getParameters().getSupportedPictureSizes();
                int bestHeight = 0;
                if (sizes != null) {
                    for (Camera.Size size : sizes) {
                        double ratio = (double) size.width / size.height;
                        // The image is shown turned 90 degrees, so a size's height becomes the
                        // on-screen width and width * screenWidth / height becomes the on-screen
                        // height. With screen width 1080 and maxHeight 1560, 1920x1080 needs 1920
                        // px and is rejected, while 1440x1080 needs 1440 px and is kept.
                        if (ratio >= 1 && size.height <= width && size.width * width / size.height <= maxHeight &&
                                size.height > bestHeight) {
                            bestHeight = size.height;
                            bestSize = size;
                        }
                    }
                }
            } catch (Exception e) {
                // fall back to the best size found so far
            }
        }

        // Null when there is no camera, no list or no size that passes; onMeasure then leaves the
        // camera's own picture size in place.
        return bestSize;
    }

    // picks the landscape preview size with the largest height that fits the width and the maximum height
    private Camera.Size choosePreviewSize(int width) {
        Camera.Size bestSize = null;
        if (camera != null) {
            int bestHeight = 0;

            List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
            if (sizes != null) {
                for (Camera.Size size : sizes) {
                    double ratio = (double) size.width / size.height;
                    if (ratio >= 1 && size.height <= width && size.width * width / size.height <= maxHeight &&
                            size.height > bestHeight) {
                        bestHeight = size.height;
                        bestSize = size;
                    }
                }
            }
        }

        return bestSize;
    }

    /**
     * Returns the first camera with the requested facing. Otherwise the result is defaultId + 1
     * when that id exists, else 0: with two back cameras, asking for front from id 1 gives 0.
     */
    public int findCameraId(int requestedFacing, int defaultId) {
        int bestId = 0;

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0, count = Camera.getNumberOfCameras(); i < count; ++i) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == requestedFacing) {
                bestId = i;
                return bestId;
            }
        }

        // desired camera facing was not found, flip to the next camera.
        if (defaultId + 1 < Camera.getNumberOfCameras())
            bestId = defaultId  + 1;

        return bestId;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are laid out only when the bounds change, and each one fills the whole view.
        if (changed) {
            int width = r - l;
            int height = b - t;

            for (int i = 0; i < getChildCount(); ++i) {
                View child = getChildAt(i);
                if (child != null) {
                    child.layout(0, 0, width, height);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isInEditMode()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Width comes from the screen, not from the measure spec, so the preview spans the
            // full screen width.
            int width = getContext().getResources().getDisplayMetrics().widthPixels;
            Camera.Size bestSize = choosePreviewSize(width);
            Camera.Size bestPictureSize = choosePictureSize(width);

            // With no preview size that fits, the preview restarts unchanged and the default
            // measurement applies.
            if (bestSize == null) {
                if (camera != null) {
                    camera.startPreview();
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else if (camera == null) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                try {
                    Camera.Parameters parameters = camera.getParameters();

                    if (parameters == null) {
                        camera.startPreview();
                    } else {
                        if (camera != null) {
                            // The preview is stopped while the new sizes are applied and then
                            // restarted.
                            camera.stopPreview();
                        }
                        parameters.setPreviewSize(bestSize.width, bestSize.height);
                        // With no picture size that fits, the camera keeps its own.
                        if (bestPictureSize != null) {
                            parameters.setPictureSize(bestPictureSize.width, bestPictureSize.height);
                        }

                        if (camera != null) {
                            camera.setParameters(parameters);
                            camera.startPreview();
                        }

                        // Height follows the preview's aspect turned to portrait: 1440x1080 on a
                        // 1080 px wide screen gives 1440.
                        setMeasuredDimension(width, bestSize.width * width / bestSize.height);
                    }
                } catch (Exception e) {
                    Log.w(tag, "Could not set to best preview size", e);
                }
            }
        }
    }

    public void setCameraId(int id) throws IOException {
        try {
            camera = Camera.open(id);

            // The sensor output is turned 90 degrees so the landscape frames show upright in
            // portrait.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();

            // Triggers onMeasure, which picks and applies sizes only once a camera is set.
            requestLayout();
        } catch (Exception e) {
            // A partly opened camera is released so that a later attempt can open it again; the
            // exception then reaches the caller, which shows a toast.
            releaseCamera();
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A camera opened before the surface existed gets attached to it here.
        if (camera != null) {
            try {
                camera.setPreviewDisplay(this.holder);
            } catch (IOException e) {
                Log.e(tag, "IOException caused by setPreviewDisplay()", e);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Setting the field to null makes repeat calls do nothing and makes the size choosers
            // and onMeasure skip camera work.
            camera = null;
        }
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void takePicture(Camera.PictureCallback pictureCallback) {
        // Only the JPEG callback is passed, so pictureCallback gets the compressed bytes. With no
        // open camera this throws a NullPointerException, which CameraFragment.capturePhoto
        // catches.
        camera.takePicture(null, null, null, pictureCallback);
    }
}
