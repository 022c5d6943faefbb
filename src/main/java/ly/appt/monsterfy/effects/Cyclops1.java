/*
 * Describes a second, paid cyclops variant with the SKU monsterfy_cyclops, a 0.99 price and its
 * own drawable and mode number. Purchase state comes from PurchasableEffect, since no purchase
 * method is overridden.
 */
package ly.appt.monsterfy.effects;

import com.valdenor.apps.effects.PurchasableEffect;
import com.valdenor.apps.livemonstercamera.R;

public class Cyclops1 extends PurchasableEffect {

    @Override
    public String getSKU() {
        return "monsterfy_cyclops";
    }

    @Override
    public double getPrice() {
        return 0.99;
    }

    @Override
    public int getImageResource() {
        return R.drawable.monsterfy_effect_cyclops_02_main_button;
    }

    /**
     * The alternativeMode flag is ignored, so both modes give this number.
     */
    @Override
    public int getEffectMode(final boolean alternativeMode) {
        return 801;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public boolean isFree() {
        return true;
    }

}
