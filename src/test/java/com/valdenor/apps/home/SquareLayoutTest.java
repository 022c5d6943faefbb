/*
 * Inflates the photo row layout and checks that its measured height always equals the width it is
 * given. A width of 300 with an unspecified height gives 300 for both the row and its image.
 */
package com.valdenor.apps.home;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;

import com.valdenor.apps.livemonstercamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SquareLayoutTest {

    @Test
    public void photoRowIsAsTallAsItIsWide() {
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.row_photo, null);
        View image = row.findViewById(R.id.imageview_row_photo);
        row.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
        assertEquals(300, row.getMeasuredHeight());
        assertEquals(300, image.getMeasuredHeight());
        // An EXACTLY 200 height would normally fix the height at 200; the row measuring 500 shows
        // that it takes its height from its width.
        row.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        assertEquals("height follows the width, not the offered height", 500, row.getMeasuredHeight());
    }
}
