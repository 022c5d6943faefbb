/*
 * Describes one paid monster effect as constants: the SKU monsterfy_devil, a 0.99 price, its
 * button drawable and a fixed mode number. Purchase state is left to PurchasableEffect, since
 * nothing here overrides it.
 */
package ly.appt.monsterfy.effects;

import com.valdenor.apps.effects.PurchasableEffect;
import com.valdenor.apps.livemonstercamera.R;

public class Devil extends PurchasableEffect {

    @Override
    public String getSKU() {
        return "monsterfy_devil";
    }

    @Override
    public double getPrice() {
        return 0.99;
    }

    @Override
    public int getImageResource() {
        return R.drawable.monsterfy_effect_devil_main_button;
    }

    /**
     * Either alternativeMode value yields the same number.
     */
    @Override
    public int getEffectMode(final boolean alternativeMode) {
        return 501;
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
