/*
 * Checks AutoFitTextureView's measuring. With no ratio, or one with a zero side, it takes the
 * offered size. With a ratio, it picks the largest size of that ratio within the exact width and
 * the at-most height.
 */
package com.valdenor.apps.newphoto;

import static org.junit.Assert.assertEquals;

import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoFitTextureViewTest {

    private static String measure(AutoFitTextureView v, int width, int height) {
        v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        return v.getMeasuredWidth() + "x" + v.getMeasuredHeight();
    }

    @Test
    public void fitsTheRatioInsideTheOfferedSize() {
        AutoFitTextureView v = new AutoFitTextureView(RuntimeEnvironment.getApplication());
        assertEquals("1080x1920", measure(v, 1080, 1920));
        v.setAspectRatio(3, 0);
        assertEquals("ratio off", "1080x1920", measure(v, 1080, 1920));
        v.setAspectRatio(3, 4);
        // At 3:4, a width of 1080 needs a height of 1440, which fits in 1920. With only 1200
        // available, the height limits and the width becomes 1200·3/4 = 900.
        assertEquals("width-limited", "1080x1440", measure(v, 1080, 1920));
        assertEquals("height-limited", "900x1200", measure(v, 1080, 1200));
    }

    @Test(expected = IllegalArgumentException.class)
    public void negativeRatioIsRefused() {
        new AutoFitTextureView(RuntimeEnvironment.getApplication()).setAspectRatio(3, -4);
    }
}
