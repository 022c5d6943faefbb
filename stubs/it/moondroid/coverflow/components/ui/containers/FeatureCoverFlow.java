// Stand-in for the coverflow library's FeatureCoverFlow: a horizontal strip of the adapter's views (a Gallery).
package it.moondroid.coverflow.components.ui.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class FeatureCoverFlow extends Gallery {
    /**
     * Has only onScrolling; the library's listener also has onScrolledToPosition, which this stub
     * never calls.
     */
    public interface OnScrollPositionListener {
        void onScrolling();
    }

    private OnScrollPositionListener scrollListener;

    public FeatureCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollPositionListener(OnScrollPositionListener listener) {
        scrollListener = listener;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (scrollListener != null) {
            scrollListener.onScrolling();
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }
}
