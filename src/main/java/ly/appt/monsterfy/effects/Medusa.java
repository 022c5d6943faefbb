/*
 * Describes one paid monster effect as constants: the SKU monsterfy_medusa, a 1.99 price, its
 * button drawable and a fixed effect mode number. Purchase state is inherited from
 * PurchasableEffect, since no purchase method is overridden.
 */
package ly.appt.monsterfy.effects;

import com.valdenor.apps.effects.PurchasableEffect;
import com.valdenor.apps.livemonstercamera.R;

public class Medusa extends PurchasableEffect {

    @Override
    public String getSKU() {
        return "monsterfy_medusa";
    }

    @Override
    public double getPrice() {
        return 1.99;
    }

    @Override
    public int getImageResource() {
        return R.drawable.monsterfy_effect_medusa_main_button;
    }

    /**
     * The alternativeMode flag has no effect on the result.
     */
    @Override
    public int getEffectMode(final boolean alternativeMode) {
        return 1200;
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
