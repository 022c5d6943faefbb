/*
 * Builds its cells from an Effect array, inflating one EffectView per effect into an inner
 * horizontal LinearLayout, and passes a cell's click to a single listener together with the cell's
 * effect. setSelectedEffect marks and centres the cell whose class matches, and update refreshes
 * each cell from the effect it already holds.
 */
package ly.appt.effectpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.valdenor.apps.livemonstercamera.R;

import ly.appt.model.Effect;

/**
 * The strip of effect cells, one EffectView per effect in a horizontal row.
 */
public class EffectsHorizontalScrollView extends HorizontalScrollView {

    public interface OnEffectClickListener {
        boolean onEffectClick(Effect effect, EffectView view);
    }

    /**
     * A HorizontalScrollView takes a single child, so the cells all go into this row instead of
     * into the scroll view.
     */
    private final LinearLayout container;
    private OnEffectClickListener listener;

    public EffectsHorizontalScrollView(Context context) {
        this(context, null);
    }

    public EffectsHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);
    }

    public void addEffects(Effect[] effects) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (Effect effect : effects) {
            // Passing the parent gives the cell its layout parameters, while attachToRoot false
            // lets the effect and click listener be set before the cell is added; the layout's
            // root must be an EffectView.
            EffectView view = (EffectView) inflater.inflate(R.layout.effect_view, container, false);
            view.setEffect(effect);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it may be set after the effects are
                    // added; with none set, clicks are ignored, and its return value is not used.
                    if (listener != null)
                        listener.onEffectClick(((EffectView) v).getEffect(), (EffectView) v);
                }
            });
            container.addView(view);
        }
    }

    public void setOnEffectClickListener(OnEffectClickListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the cell of the effect's class, clears the other marks and scrolls the cell into
     * view. Effects read back from a file are other instances, hence the class match.
     */
    public void setSelectedEffect(Effect effect) {
        EffectView selected = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            EffectView view = (EffectView) container.getChildAt(i);
            // A null effect clears every mark. If several cells share the class, all are marked
            // and the last one is scrolled to.
            boolean match = effect != null && view.getEffect().getClass().equals(effect.getClass());
            view.findViewById(R.id.selectionView).setVisibility(match ? View.VISIBLE : View.GONE);
            if (match)
                selected = view;
        }
        if (selected != null) {
            final EffectView target = selected;
            // posted, so that the cells have been laid out
            post(new Runnable() {
                @Override
                public void run() {
                    // Example: in a 720 pixel wide strip, a 120 pixel cell at left 600 scrolls to
                    // 600 - 300 = 300.
                    smoothScrollTo(target.getLeft() - (getWidth() - target.getWidth()) / 2, 0);
                }
            });
        }
    }

    public LinearLayout getContainer() {
        return container;
    }

    /**
     * Shows each cell's effect again, e.g. after an unlock.
     */
    public void update() {
        for (int i = 0; i < container.getChildCount(); i++) {
            EffectView view = (EffectView) container.getChildAt(i);
            view.setEffect(view.getEffect());
        }
    }
}
