/*
 * Binds one Effect to its cell: setEffect keeps the effect and fills the image, the centre title
 * and the name from it, and getEffect hands the effect back for click handling and selection.
 */
package ly.appt.effectpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdenor.apps.livemonstercamera.R;

import ly.appt.model.Effect;

/**
 * A cell of the effects strip (layout effect_view): the effect's button image, its title over the
 * middle, its class name at the bottom where the title is empty, and the selectionView marker that
 * MonsterfyModel shows on the chosen cell.
 */
public class EffectView extends FrameLayout {

    private Effect effect;

    public EffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run after effect_view has been inflated, since it looks up the child views by id.
     */
    void setEffect(Effect effect) {
        this.effect = effect;
        ((ImageView) findViewById(R.id.effect_image)).setImageResource(effect.getImageResource());
        setCenterText(effect.getTitle());
        ((TextView) findViewById(R.id.effect_name)).setText(effect.getTitle().isEmpty() ? effect.getClass().getSimpleName() : "");
    }

    public Effect getEffect() {
        return effect;
    }

    public void setCenterText(String text) {
        ((TextView) findViewById(R.id.effect_title)).setText(text);
    }
}
