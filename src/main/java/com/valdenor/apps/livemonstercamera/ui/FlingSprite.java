/*
 * Animates a sprite that flies across a clip rectangle, with a start, velocity, acceleration and
 * optional speed limit on each axis, and time in milliseconds. After callers set those values,
 * setBounds computes when each axis hits its limit. It also sets maxDuration, the earliest of the
 * duration cap and the moments the sprite leaves the rectangle horizontally or vertically. Each
 * update(now) turns elapsed time into position, depth, alpha and progress, which draw passes to
 * the subclass's drawContent. Touch down, move and release let the user drag the sprite and
 * relaunch it with the release velocity.
 */
package com.valdenor.apps.livemonstercamera.ui;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.Interpolator;

abstract public class FlingSprite {

    // used for dragging sprite around screen
    private boolean dragging;
    /**
     * Latest pointer position while dragging; draw adds the offsets to it.
     */
    private float touchX;
    private float touchY;
    private VelocityTracker velocityTracker;
    /**
     * Sprite origin minus touch point at touch down, so the sprite keeps its grip point under the
     * finger.
     */
    private float offsetX;
    private float offsetY;

    // hit detection stuff
    abstract public int getWidth();
    abstract public int getHeight();
    private Rect clipBounds;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private long startTime;
    private float startX;
    private float startY;
    private float velocityX;
    private float velocityY;
    private float accelerationX;
    private float accelerationY;
    /**
     * The speed an axis holds once it reaches it; null means no cap.
     */
    private Float limitX;
    private Float limitY;
    private Long timeX; // point at which the x axis stops accelerating
    private Long timeY; // point at which the y axis stops accelerating

    private float startZ;
    private float velocityZ;
    private float accelerationZ;
    private Float limitZ;
    private Long timeZ; // point at which the z axis stops accelerating

    /**
     * A negative duration means no cap. Zero makes the animation finish at its first active
     * update.
     */
    private long duration;
    private float maxDuration;
    private float progress; // elapsed fraction in 0..1

    // alpha interpolation over the animation
    private Interpolator interpolator;

    // results
    private float currentX;
    private float currentY;
    private float depth;
    private int alpha;

    private boolean active; // exists on canvas
    private boolean finished; // animation completed

    /**
     * Calculate position for current time
     */
    private float computePosition(long ms, float start, float velocity, float acceleration, Long timeLimit, Float limit) {
        float seconds = (float) ms;
        if (timeLimit != null && ms >= timeLimit) {
            // after reaching limit, movement is constant
            return start
                    + velocity * timeLimit
                    + 0.5f * acceleration * timeLimit * timeLimit
                    + (ms - timeLimit) * limit;
        } else {
            // movement based on acceleration
            return start + velocity * seconds + 0.5f * acceleration * seconds * seconds;
        }
    }

    /**
     * Calculate how long it will take to reach given bound
     */
    protected static long timeToBound(float start, float velocity, float acceleration, Long timeLimit, Float limit, int min, int max) {
        if (acceleration != 0) {

            // where will animation end
            int bound = acceleration > 0 ? max : min;

            if (timeLimit != null && timeLimit >= 0 && timeToBound(start, velocity, acceleration, null, null, min, max) > timeLimit) {
                // after reaching a limit before the bound, all movement is constant
                // x(t) = x0 + v*t1 + 0.5*a*t1*t1 + (t-t1) * limit

                // solve for x(t) = bound
                // t = (bound - x0 - v*t1 - 0.5*a*t1*t1 + limit*t1) / limit
                double estimate = (bound - start - velocity * timeLimit - 0.5 * acceleration * timeLimit * timeLimit +
                        limit * timeLimit) / limit;
                if (estimate > 0) {
                    return (long) estimate;
                } else {
                    return Long.MAX_VALUE;
                }
            } else {
                // movement based on acceleration = a
                // x(t) = x0 + v*t + 0.5*a*t*t

                // solve for x(t) = bound
                // (a/2)t*t + vt + (x0-bound) = 0

                // roots t = (-v +/- sqrt(v*v-2*a*(x0-bound))) / a

                // TODO: check for negative number in sqrt
                double root = Math.sqrt(2 * acceleration * bound - 2 * acceleration * start + velocity * velocity);
                // The first positive root is returned. With start 0, v 1, a 0.01 and bound 300,
                // root ≈ 2.646, so the first estimate is about -365 and the second is (2.646 - 1)
                // / 0.01 ≈ 164.
                double estimate = (-root - velocity) / acceleration;
                if (estimate > 0) {
                    return (long) estimate;
                } else {
                    estimate = (root - velocity) / acceleration;
                    if (estimate > 0) {
                        return (long) estimate;
                    } else {
                        return Long.MAX_VALUE;
                    }
                }
            }
        } else {
            // movement is constant

            // x(t) = x0 + v * t
            // solve for x(t) = bound
            float velcoity = timeLimit != null ? limit : velocity;
            // Without acceleration a non-null timeLimit is 0, so the limit speed applies from the
            // start. With start 0, speed 0.5 and bound 300 the result is 600 ms.
            int bound = velcoity > 0 ? max : min;

            if (velcoity != 0) {
                double estimate = (bound - start) / velcoity;
                if (estimate > 0) {
                    return (long) estimate;
                } else {
                    return Long.MAX_VALUE;
                }
            } else {
                return Long.MAX_VALUE;
            }
        }
    }

    /**
     * Calculates time it takes for the velocity to reach the given limit under the given acceleration
     */
    protected static Long timeToReach(Float to, float velocity, float acceleration) {
        // Returns ms until velocity + acceleration·t equals to, clamped to 0 when already past; to
        // 2, v 1, a 0.01 gives 100. With no acceleration, a limit applies at once only if it is
        // below the velocity, and otherwise null means no switch.
        if (to != null) {
            if (acceleration != 0) {
                // v(t) = velocity + acceleration * t
                long time = (long) ((to - velocity) / acceleration);
                if (time <= 0) {
                    time = 0;
                }
                return time;
            } else {
                if (to < velocity) {
                    return 0L;
                }
            }
        }

        return null;
    }

    private void drawSprite(Canvas canvas, float x, float y, float z, float progress) {
        // Save and restore keep the clip from affecting later drawing. The matrix is reset so
        // drawContent starts from identity.
        canvas.save();
        canvas.clipRect(clipBounds);
        matrix.reset();
        paint.setAlpha(alpha);

        drawContent(canvas, matrix, paint, x, y, z, progress);

        canvas.restore();
    }

    abstract protected void drawContent(Canvas canvas, Matrix matrix,
                                               Paint paint, float x, float y, float z,
                                               float progress);

    public void draw(Canvas canvas) {
        // A dragged sprite is drawn at the pointer even before its start time or after it has
        // finished.
        if (dragging) {
            drawSprite(canvas, touchX + offsetX, touchY + offsetY, depth, progress);
        } else {
            if (active && !finished) {
                drawSprite(canvas, currentX, currentY, depth, progress);
            }
        }
    }

    private boolean contains(float x, float y) {
        // Tests the last updated position, not the drag position.
        return currentX <= x && x <= currentX + getWidth() &&
                currentY <= y && y <= currentY + getHeight();
    }

    public boolean onTouchDown(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // Only a hit starts a drag. The tracker is recycled in onTouchRelease, so move and release
        // must follow a call that returned true.
        if (contains(x, y)) {
            dragging = true;
            touchX = x;
            touchY = y;

            offsetX = currentX - x;
            offsetY = currentY - y;

            velocityTracker = VelocityTracker.obtain();
            velocityTracker.addMovement(event);
            return true;
        }

        return false;
    }

    /**
     * Handle movement of an active touch point.
     */
    public void onTouchMove(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        velocityTracker.addMovement(event);
    }

    /**
     * Complete movement
     */
    public void onTouchRelease(MotionEvent event) {
        velocityTracker.addMovement(event);
        // Units of 1 give pixels per millisecond, which match computePosition's millisecond time.
        velocityTracker.computeCurrentVelocity(1);

        // simulate flight movement
        startTime = -1; // restart timing on next update
        // The flight starts where the sprite was drawn, and -1 makes the next update's time zero.
        startX = event.getX() + offsetX;
        startY = event.getY() + offsetY;
        velocityX = velocityTracker.getXVelocity(); // pixels per millisecond
        velocityY = velocityTracker.getYVelocity(); // pixels per millisecond
        startZ = depth;

        velocityTracker.recycle();

        // Recomputes limit times and maxDuration from the new velocities, using the current clip.
        setBounds(clipBounds);

        dragging = false;
    }

    protected void applyAlpha(Paint paint) {
        paint.setAlpha(alpha);
    }

    public void setBounds(Rect bounds) {
        this.clipBounds = bounds;
        timeX = timeToReach(limitX, velocityX, accelerationX);
        timeY = timeToReach(limitY, velocityY, accelerationY);
        timeZ = timeToReach(limitZ, velocityZ, accelerationZ);

        // max duration from all limits
        maxDuration = duration >= 0 ? duration : Long.MAX_VALUE;
        // Call this after the velocity, acceleration, limit and duration setters. The range runs
        // from left - width to right, so the sprite ends fully outside; z has no bound.
        maxDuration = Math.min(timeToBound(startX, velocityX, accelerationX, timeX, limitX, bounds.left - getWidth(), bounds.right), maxDuration);
        maxDuration = Math.min(timeToBound(startY, velocityY, accelerationY, timeY, limitY, bounds.top - getHeight(), bounds.bottom), maxDuration);

        applyAlpha(paint);
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /**
     * A future startTime leaves the sprite inactive and returns true. With maxDuration 200 and
     * deltaTime 50, the interpolator receives 0.25. A dragged sprite never finishes, and once
     * finished the method returns false until reset.
     */
    public boolean update(long now) {
        if (startTime == -1) {
            startTime = now;
        }

        long deltaTime = now - startTime;
        active = (deltaTime >= 0);

        if (active && !finished) {
            // update current position
            currentX = computePosition(deltaTime, startX, velocityX, accelerationX, timeX, limitX);
            currentY = computePosition(deltaTime, startY, velocityY, accelerationY, timeY, limitY);
            depth = computePosition(deltaTime, startZ, velocityZ, accelerationZ, timeZ, limitZ);

            // scale to 0..255
            if (interpolator != null) {
                alpha = (int) (interpolator.getInterpolation((float) (deltaTime / maxDuration)) * 255.0f);
            } else {
                alpha = 255;
            }

            finished = !dragging && deltaTime >= maxDuration;
            progress = Math.min(1, deltaTime / maxDuration);
        }

        return !finished;
    }

    public void setLimitX(Float limitX) {
        this.limitX = limitX;
    }

    public void setLimitY(Float limitY) {
        this.limitY = limitY;
    }

    public void setLimitZ(Float limitZ) {
        this.limitZ = limitZ;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setStartX(float startX) {
        this.startX = startX;
    }


    public void setStartY(float startY) {
        this.startY = startY;
    }

    public void setStartZ(float startZ) {
        this.startZ = startZ;
    }

    /**
     * -1 takes the next update's time as the start; a later value delays activation.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public void setVelocityZ(float velocityZ) {
        this.velocityZ = velocityZ;
    }

    public void setAccelerationX(float accelerationX) {
        this.accelerationX = accelerationX;
    }

    public void setAccelerationY(float accelerationY) {
        this.accelerationY = accelerationY;
    }

    public void setAccelerationZ(float accelerationZ) {
        this.accelerationZ = accelerationZ;
    }

    /**
     * startTime becomes 0, so elapsed time counts from zero unless setStartTime follows. Drag
     * state and bounds are kept.
     */
    public void reset() {
        // restores all animation state to defaults
        startTime = 0;
        startX = startY = startZ = 0;
        velocityX = velocityY = velocityZ = 0;
        accelerationX = accelerationY = accelerationZ = 0;
        limitX = limitY = limitZ = null;
        timeX = timeY = timeZ = null;
        duration = 0;
        maxDuration = progress = 0;
        interpolator = null;
        currentX = currentY = depth = 0;
        alpha = 255;
        active = finished = false;
    }
}
