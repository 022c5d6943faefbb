/*
 * Draws a magnifier overlay. A snapshot of an ImageView is taken once, and each show call centres
 * the loupe's source area on a subject view and redraws. onDraw copies the part of the snapshot
 * under the subject's centre into the loupe's own bounds, draws the chosen icon over it and the
 * frame image on top. captureBitmap's posted task must have run before show has any effect,
 * because onDraw draws nothing while the snapshot, frame or icon bitmap is null.
 */
package com.valdenor.apps.newphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valdenor.apps.livemonstercamera.R;

public class LoupeView extends FrameLayout {

    private static final String TAG = LoupeView.class.getSimpleName();
    private Bitmap bitmap;
    private Bitmap frameBitmap;
    private Bitmap magnifierBitmap;
    /**
     * Id of the icon now held in magnifierBitmap. It is 0 until show first runs, so the first
     * nonzero id is always decoded.
     */
    private int resourceId;
    private Point center;
    private int offsetX = 0;
    private int offsetY = 0;

    public LoupeView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LoupeView (Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoupeView (Context context) {
        super(context);
        init();
    }

    private void init () {
        // FrameLayout skips onDraw by default; this turns it on.
        setWillNotDraw(false);
        frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_zoom);
    }

    public void hide(){
        setVisibility(INVISIBLE);
        // Moves the loupe off-screen by its own measured size, besides hiding it.
        com.valdenor.apps.viewproperty.ViewPropertyCompat.setX(this, -getMeasuredWidth());
        com.valdenor.apps.viewproperty.ViewPropertyCompat.setY(this, -getMeasuredHeight());
    }

    public void captureBitmap(final Bitmap bitmap, final ImageView imageView) {
        if (imageView != null) {
            // Posting to the image view runs the capture after its pending layout pass, so its
            // measured size is known.
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        DisplayMetrics metrics = getResources().getDisplayMetrics();
                        // Example: density 2 gives offsetY 132 px; an image view 1200 px wide on a
                        // 1080 px wide screen gives offsetX 60.
                        offsetY = (int) (66 * metrics.density);
                        offsetX = (int) (imageView.getMeasuredWidth() - metrics.widthPixels) / 2;
                        if (imageView.getMeasuredWidth() > 0 && imageView.getMeasuredHeight() > 0) {
                            // RGB_565 snapshot at the view's full size, skipped while the view has
                            // no size. Any exception is swallowed and the earlier snapshot stays.
                            LoupeView.this.bitmap = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.RGB_565);
                            imageView.draw(new Canvas(LoupeView.this.bitmap));
                        }
                    } catch (Exception e) { }
                }
            });
        }
    }

    public void show (View subject, int resourceId) {
        // The loupe itself is placed at the offsets from captureBitmap; only the source area
        // follows the subject.
        com.valdenor.apps.viewproperty.ViewPropertyCompat.setX(this, offsetX);
        com.valdenor.apps.viewproperty.ViewPropertyCompat.setY(this, offsetY);
        center = new Point();
        center.x = (int) com.valdenor.apps.viewproperty.ViewPropertyCompat.getX(subject) + subject.getWidth() / 2;
        center.y = (int) com.valdenor.apps.viewproperty.ViewPropertyCompat.getY(subject) + subject.getHeight() / 2;
        // The icon is decoded again only when a different id is passed.
        if (this.resourceId != resourceId) {
            magnifierBitmap = BitmapFactory.decodeResource(getResources(), resourceId);
            this.resourceId = resourceId;
        }
        setVisibility(VISIBLE);
        invalidate();
    }

    @Override
    protected void onDraw (Canvas canvas) {
        if (bitmap == null || frameBitmap == null || magnifierBitmap == null) return;
        Rect destination = new Rect(0, 0, super.getMeasuredWidth(), super.getMeasuredHeight());
        switch (super.getVisibility()) {
            case VISIBLE:
                Rect source = new Rect();
                // The source area has the loupe's own size, centred on the subject's centre, in
                // snapshot pixels.
                source.left = center.x - super.getMeasuredWidth() / 2;
                source.right = center.x + super.getMeasuredWidth() / 2;
                source.top = center.y - super.getMeasuredHeight() / 2;
                source.bottom = center.y + super.getMeasuredHeight() / 2;
                // Shift of the source area needed to keep it inside the captured bitmap
                int marginLeft = 0;
                int marginTop = 0;
                // Example: center.x 40 and width 200 give left -60; marginLeft becomes -60 and the
                // area shifts to 0..200.
                if (source.left < 0) {
                    marginLeft = source.left;
                    source.left -= marginLeft;
                    source.right -= marginLeft;

                } else if (source.right > bitmap.getWidth()) {
                    marginLeft = source.right - bitmap.getWidth();
                    source.left -= marginLeft;
                    source.right -= marginLeft;
                }
                if (source.top < 0) {
                    marginTop = source.top;
                    source.top -= marginTop;
                    source.bottom -= marginTop;

                } else if (source.bottom > bitmap.getHeight()) {
                    marginTop = source.bottom - bitmap.getHeight();
                    source.top -= marginTop;
                    source.bottom -= marginTop;
                }
                canvas.drawBitmap(bitmap, source, destination, null);
                // The icon is offset by the same margin, so with marginLeft -60 it sits 60 px left
                // of centre, still over the subject point.
                int left = (int) (marginLeft + (destination.width() - magnifierBitmap.getWidth()) / 2);
                int top = (int) (marginTop + (destination.height() - magnifierBitmap.getHeight()) / 2);
                canvas.drawBitmap(magnifierBitmap, left, top, null);
                // The frame is drawn last, scaled to the full bounds, so it covers both the
                // snapshot and the icon.
                canvas.drawBitmap(frameBitmap, null, destination, null);
                break;
            default:
                // When not visible, the whole area is cleared to transparent.
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                paint.setColor(Color.TRANSPARENT);
                paint.setAntiAlias(true);
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas.drawRect(destination, paint);
                break;
        }
    }

}
