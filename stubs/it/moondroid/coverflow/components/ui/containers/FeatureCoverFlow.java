// Stand-in for the coverflow library's FeatureCoverFlow: a horizontal strip of the adapter's views (a Gallery).
package it.moondroid.coverflow.components.ui.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class FeatureCoverFlow extends Gallery {
    /** Told when the strip scrolls. */
    public interface c {
        void a();
    }

    private c scrollListener;

    public FeatureCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollPositionListener(c listener) {
        scrollListener = listener;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (scrollListener != null) {
            scrollListener.a();
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }
}
