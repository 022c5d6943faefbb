/*
 * Tracks the angle between pointers 0 and 1 from the moment a second finger lands, and on each
 * move sends the listener the change since the previous move together with the midpoint. Going
 * down to one finger, or ending the gesture, stops tracking until two fingers are down again.
 */
package ly.appt;

import android.view.MotionEvent;

/**
 * Reports the turn of the line between the first two pointers, in degrees, and its centre.
 */
public class RotateGestureDetector {

    public interface OnRotateListener {
        boolean onRotate(float delta, float centerX, float centerY);
    }

    /**
     * A do-nothing listener that reports every rotation as unused.
     */
    public static class SimpleOnRotateGestureDetector implements OnRotateListener {
        @Override
        public boolean onRotate(float delta, float centerX, float centerY) {
            return false;
        }
    }

    private final OnRotateListener listener;
    private boolean rotating = false;
    private float lastAngle;

    public RotateGestureDetector(OnRotateListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts tracking; a third finger landing does not reset
                // the start angle.
                if (ev.getPointerCount() == 2) {
                    lastAngle = angle(ev);
                    rotating = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (rotating && ev.getPointerCount() >= 2) {
                    float a = angle(ev);
                    float delta = a - lastAngle;
                    // keep the step within -180..180 across the atan2 wrap
                    if (delta > 180) delta -= 360;
                    if (delta < -180) delta += 360;
                    lastAngle = a;
                    // For move events the listener's answer becomes the return value.
                    return listener.onRotate(delta, (ev.getX(0) + ev.getX(1)) / 2, (ev.getY(0) + ev.getY(1)) / 2);
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // the event still counts the lifted pointer
                if (ev.getPointerCount() <= 2)
                    rotating = false;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                rotating = false;
                break;
        }
        return rotating;
    }

    private static float angle(MotionEvent ev) {
        // Screen y grows downward, so a positive change is a clockwise turn as seen on screen.
        return (float) Math.toDegrees(Math.atan2(ev.getY(1) - ev.getY(0), ev.getX(1) - ev.getX(0)));
    }
}
