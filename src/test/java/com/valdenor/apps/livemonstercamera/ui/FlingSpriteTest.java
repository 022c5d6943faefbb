/*
 * Checks FlingSprite's motion and lifetime using a 10 by 20 subclass that records each draw
 * instead of painting. The tests cover position from speed and acceleration up to a cap, the
 * time-to-bound and time-to-cap helpers, and finishing out of bounds or at the duration. They also
 * cover alpha and progress through the interpolator, and dragging and flinging by touch. Each
 * check calls update with a time and then drawn, which gives null when no content was drawn.
 */
package com.valdenor.apps.livemonstercamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlingSpriteTest {

    static class Box extends FlingSprite {
        float[] last; // x, y, z, progress, paint alpha of the last draw

        public int getWidth() { return 10; }

        public int getHeight() { return 20; }

        protected void drawContent(Canvas canvas, Matrix matrix, Paint paint, float x, float y, float z, float progress) {
            last = new float[] {x, y, z, progress, paint.getAlpha()};
        }

        float[] drawn() {
            // Cleared first, so a draw that skips drawContent shows as null.
            last = null;
            draw(new Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
            return last;
        }
    }

    private static final Rect BOUNDS = new Rect(0, 0, 100, 100);

    @Test
    public void positionAcceleratesUpToTheCapThenMovesAtTheCap() {
        Box s = new Box();
        s.setVelocityX(1);
        s.setAccelerationX(0.1f);
        s.setLimitX(2f); // reached after 10 ms
        s.setStartY(5);
        s.setVelocityY(3);
        s.setLimitY(2f); // already faster than the cap: the cap holds from the start
        s.setStartZ(1);
        s.setAccelerationZ(0.01f);
        s.setLimitZ(0.05f); // reached after 5 ms
        // A duration of -1 sets no time limit, as end(0, 0, -1) running past 1000 ms shows.
        s.setDuration(-1);
        s.setBounds(new Rect(0, 0, 1000, 1000));
        s.setStartTime(100);

        assertTrue(s.update(99));
        assertNull("not drawn before its start time", s.drawn());
        // At 5 ms, x is 1·5 + 0.1·25/2 = 6.25, and y, held at the cap of 2, is 5 + 2·5 = 15.
        s.update(105);
        assertEquals(6.25f, s.drawn()[0], 1e-4);
        assertEquals(15f, s.drawn()[1], 1e-4);
        // At 12 ms, x gains 15 in the first 10 ms and 2·2 after, giving 19, and y is 5 + 24 = 29.
        // z gains 0.125 in 5 ms and 0.05·7 = 0.35 after, giving 1.475.
        s.update(112);
        float[] at12 = s.drawn();
        assertEquals(19f, at12[0], 1e-4);
        assertEquals(29f, at12[1], 1e-4);
        assertEquals(1.475f, at12[2], 1e-4);
    }

    @Test
    public void timeToBoundAndCapTime() {
        // From 0 with acceleration 0.002, the position 0.001·t² reaches 100 at t ≈ 316.2, reported
        // as 316. The negative case reaches -100 the same way.
        assertEquals(316, FlingSprite.timeToBound(0, 0, 0.002f, null, null, -10, 100));
        assertEquals(316, FlingSprite.timeToBound(0, 0, -0.002f, null, null, -100, 1000));
        // Here -t + 0.005·t² = 100 gives t ≈ 273.2. The low bound -1000 is never hit, since the
        // position turns back at -50.
        assertEquals("thrown against the pull", 273, FlingSprite.timeToBound(0, -1, 0.01f, null, null, -1000, 100));
        // The cap of 2 arrives at 200 ms with the position at 200. The remaining 800 at 2 px/ms
        // takes 400 ms, 600 in all.
        assertEquals(600, FlingSprite.timeToBound(0, 0, 0.01f, 200L, 2f, -10, 1000));
        assertEquals(30, FlingSprite.timeToBound(50, -2, 0, null, null, -10, 100));
        assertEquals("moves at the cap", 50, FlingSprite.timeToBound(0, 5, 0, 0L, 2f, -10, 100));
        // Starting past the high bound and moving further out, or never moving, gives
        // Long.MAX_VALUE.
        assertEquals(Long.MAX_VALUE, FlingSprite.timeToBound(150, 1, 0, null, null, -10, 100));
        assertEquals(Long.MAX_VALUE, FlingSprite.timeToBound(50, 0, 0, null, null, -10, 100));

        assertNull(FlingSprite.timeToReach(null, 0, 0.01f));
        // The time to the cap is (2 − 0) / 0.01 = 200. A speed already above the cap gives 0, and
        // one below it with no acceleration never gets there, so the result is null.
        assertEquals(Long.valueOf(200), FlingSprite.timeToReach(2f, 0, 0.01f));
        assertEquals(Long.valueOf(0), FlingSprite.timeToReach(2f, 5, 0.01f));
        assertEquals(Long.valueOf(0), FlingSprite.timeToReach(2f, 5, 0));
        assertNull(FlingSprite.timeToReach(2f, 1, 0));
    }

    /** First update time at which the sprite finishes, or -1 if it runs past 1000 ms. */
    private static long end(float vx, float vy, long duration) {
        Box s = new Box();
        s.setVelocityX(vx);
        s.setVelocityY(vy);
        s.setDuration(duration);
        s.setBounds(BOUNDS);
        for (long t = 0; t <= 1000; t++) {
            // Stepping one millisecond at a time finds the first update that returns false.
            if (!s.update(t)) {
                assertNull("not drawn once finished", s.drawn());
                return t;
            }
        }
        return -1;
    }

    @Test
    public void finishesWhenFullyOutOfBoundsOrAtTheDuration() {
        // Out means fully past an edge. At t = 10, x = -10 is exactly 0 less the width, and at t =
        // 50, x = 100 reaches the right edge. A duration of 0 finishes at the first update.
        assertEquals("left edge less the width", 10, end(-1, 0, -1));
        assertEquals("top edge less the height", 20, end(0, -1, -1));
        assertEquals(50, end(2, 0, -1));
        assertEquals(30, end(2, 0, 30));
        assertEquals(-1, end(0, 0, -1));
        assertEquals(0, end(0, 0, 0));
    }

    @Test
    public void alphaAndProgressFollowTheInterpolator() {
        Box s = new Box();
        s.setDuration(200);
        s.setBounds(BOUNDS);
        s.update(0);
        // Before an interpolator is set, the first frame is drawn fully opaque.
        assertEquals(255f, s.drawn()[4], 0);
        s.setInterpolator(new LinearInterpolator());
        s.update(50);
        float[] d = s.drawn();
        // Linear progress at 50 of 200 ms is 0.25, and 255 × 0.25 = 63.75 is drawn as alpha 63.
        assertEquals(0.25f, d[3], 1e-6);
        assertEquals(63f, d[4], 0);
    }

    private static MotionEvent ev(long t, int action, float x, float y) {
        return MotionEvent.obtain(0, t, action, x, y, 0);
    }

    @Test
    public void grabbedSpriteFollowsTheFingerAndFlies() {
        Box s = new Box();
        s.setStartX(20);
        s.setStartY(30);
        s.setDuration(1000);
        s.setBounds(new Rect(0, 0, 1000, 1000));
        s.update(0);
        // The sprite spans x 20 to 30 and y 30 to 50, so x 31 misses while the corner (30, 50)
        // still counts as a hit.
        assertFalse(s.onTouchDown(ev(0, MotionEvent.ACTION_DOWN, 31, 50)));
        assertTrue("edges hit", s.onTouchDown(ev(0, MotionEvent.ACTION_DOWN, 30, 50)));
        // The grab is 5 px right of and 10 px below the top-left corner, so the finger at x 125
        // puts the sprite at 120, with y staying at 30.
        assertTrue(s.onTouchDown(ev(0, MotionEvent.ACTION_DOWN, 25, 40)));
        s.onTouchMove(ev(50, MotionEvent.ACTION_MOVE, 125, 40));
        assertEquals(120f, s.drawn()[0], 0);
        assertEquals(30f, s.drawn()[1], 0);
        assertTrue("a dragged sprite never finishes", s.update(1 << 20));

        s.onTouchRelease(ev(100, MotionEvent.ACTION_UP, 225, 40)); // let go at 2 px/ms
        s.update(5000); // timing restarts here
        s.update(5010);
        // The sprite was released at 220, having moved 100 px in the 50 ms since the last move. 10
        // ms after the restart it is near 240.
        float[] d = s.drawn();
        assertEquals(220f + 20f, d[0], 1f);
        assertEquals(30f, d[1], 0);
        // At 380 ms x is 980, still inside. 220 + 2t reaches the 1000-wide edge at t = 390.
        assertTrue(s.update(5380));
        assertFalse("out at the right edge after 390 ms", s.update(5400));
    }
}
