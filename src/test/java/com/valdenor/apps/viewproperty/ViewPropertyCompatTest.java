/*
 * Checks ViewPropertyCompat's setters and getters on a plain view laid out at 100,50. Position
 * setters must turn into translations relative to the layout, and the other properties must land
 * on the view's own fields.
 */
package com.valdenor.apps.viewproperty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewPropertyCompatTest {

    /** Sets every property through ViewPropertyCompat on a view laid out at 100,50. */
    private static View exercise() {
        View v = new View(RuntimeEnvironment.getApplication());
        // Left 100 and top 50, so translations of 5 and 6 give x = 105 and y = 56.
        v.layout(100, 50, 200, 150);
        ViewPropertyCompat.setTranslationX(v, 5);
        ViewPropertyCompat.setTranslationY(v, 6);
        assertEquals(105f, ViewPropertyCompat.getX(v), 0);
        assertEquals(56f, ViewPropertyCompat.getY(v), 0);
        // Absolute positions subtract the layout origin: x = 150 needs translationX = 150 - 100 =
        // 50, and y = 40 needs translationY = 40 - 50 = -10.
        ViewPropertyCompat.setX(v, 150);
        ViewPropertyCompat.setY(v, 40);
        ViewPropertyCompat.setScaleX(v, 2);
        ViewPropertyCompat.setScaleY(v, 3);
        ViewPropertyCompat.setAlpha(v, 0.5f);
        ViewPropertyCompat.setPivotX(v, 7);
        ViewPropertyCompat.setPivotY(v, 8);
        ViewPropertyCompat.setRotation(v, 9);
        ViewPropertyCompat.setRotationX(v, 10);
        ViewPropertyCompat.setRotationY(v, 11);
        assertEquals(150f, ViewPropertyCompat.getX(v), 0);
        assertEquals(40f, ViewPropertyCompat.getY(v), 0);
        assertEquals(2f, ViewPropertyCompat.getScaleX(v), 0);
        assertEquals(3f, ViewPropertyCompat.getScaleY(v), 0);
        return v;
    }

    /**
     * In order: translationX 50 and translationY -10 from the setX/setY calls above, then alpha,
     * pivots and the three rotations exactly as set.
     */
    private static final float[] EXPECTED = {50, -10, 0.5f, 7, 8, 9, 10, 11};

    @Test
    public void directPathSetsTheViewsOwnProperties() {
        View v = exercise();
        // Reads each value through View's own getters, so the values set through the compat class
        // must be stored on the view itself.
        assertArrayEquals(EXPECTED, new float[] {v.getTranslationX(), v.getTranslationY(), v.getAlpha(),
                v.getPivotX(), v.getPivotY(), v.getRotation(), v.getRotationX(), v.getRotationY()}, 0);
    }
}
