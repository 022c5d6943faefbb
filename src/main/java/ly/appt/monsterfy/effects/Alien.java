/*
 * Describes one paid monster effect as a set of constants: its store SKU, a 0.99 price, the button
 * drawable and a fixed effect mode number. Purchase state is left to PurchasableEffect, since no
 * purchase method is overridden here.
 */
package ly.appt.monsterfy.effects;

import com.valdenor.apps.effects.PurchasableEffect;
import com.valdenor.apps.livemonstercamera.R;

public class Alien extends PurchasableEffect {

    @Override
    public String getSKU() {
        return "monsterfy_alien";
    }

    @Override
    public double getPrice() {
        return 0.99;
    }

    @Override
    public int getImageResource() {
        return R.drawable.monsterfy_effect_alien_main_button;
    }

    /**
     * The alternativeMode flag is ignored, so both modes get one number.
     */
    @Override
    public int getEffectMode(final boolean alternativeMode) {
        return 1400;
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
