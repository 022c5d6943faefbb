/*
 * Checks that BitmapLoader decodes each listed drawable in order and at its file's own size,
 * comparing each result with a plain decode. Native graphics mode makes those decodes, and the
 * sameAs compare, work on real pixels.
 */
package com.valdenor.apps.livemonstercamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valdenor.apps.home.HomeFragment;
import com.valdenor.apps.livemonstercamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapLoaderTest {

    @Test
    public void loadsEachResourceInOrderAtItsOwnSize() {
        // The loader reads HomeFragment's static context, so the test swaps in the application and
        // puts the old value back even when an assertion fails.
        Context before = HomeFragment.appContext;
        HomeFragment.appContext = RuntimeEnvironment.getApplication();
        try {
            int[] ids = {R.drawable.marker_eye, R.drawable.btn_zoom};
            List<Bitmap> got = BitmapLoader.loadBitmaps(ids, 64);
            assertEquals(2, got.size());
            for (int i = 0; i < ids.length; i++) {
                Bitmap file = BitmapFactory.decodeResource(HomeFragment.appContext.getResources(), ids[i]);
                // Neither file is 64 wide, so a bitmap scaled to the passed 64 would fail the
                // compare below.
                assertTrue(file.getWidth() != 64);
                assertTrue("bitmap " + i, file.sameAs(got.get(i)));
            }
        } finally {
            HomeFragment.appContext = before;
        }
    }
}
