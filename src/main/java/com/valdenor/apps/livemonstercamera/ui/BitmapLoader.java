/*
 * Loads drawable resources as bitmaps through HomeFragment.appContext, which must be set before
 * any call. loadBitmaps maps an array of ids to a list in the same order.
 */
package com.valdenor.apps.livemonstercamera.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import com.valdenor.apps.home.HomeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Convenience functions for loading bitmaps from resources
 */
public class BitmapLoader {
    private final static Paint fillPaint = new Paint();

    static {
        fillPaint.setStyle(Paint.Style.FILL);
    }

    // size is not applied; the bitmap is returned at its resource size
    public static Bitmap loadBitmap(int resId, int size) {
        Resources res = HomeFragment.appContext.getResources();
        BitmapDrawable dr;
        // The cast needs a bitmap resource; any other drawable type throws ClassCastException.
        dr = (BitmapDrawable) res.getDrawable(resId);
        return dr.getBitmap();
    }

    /**
     * An empty array gives an empty list.
     */
    public static List<Bitmap> loadBitmaps(int[] resIds, int size) {
        List<Bitmap> results = new ArrayList<Bitmap>();

        for (int resId : resIds) {
            results.add(loadBitmap(resId, size));
        }

        return results;
    }
}
