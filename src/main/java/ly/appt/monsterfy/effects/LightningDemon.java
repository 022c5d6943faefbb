/*
 * Describes one paid monster effect as constants: the SKU monsterfy_lightningdemon, a 0.99 price,
 * its button drawable and a fixed mode number. Purchase state is left to PurchasableEffect, since
 * no purchase method is overridden here.
 */
package ly.appt.monsterfy.effects;

import com.valdenor.apps.effects.PurchasableEffect;
import com.valdenor.apps.livemonstercamera.R;

public class LightningDemon extends PurchasableEffect {

    @Override
    public String getSKU() {
        return "monsterfy_lightningdemon";
    }

    @Override
    public double getPrice() {
        return 0.99;
    }

    @Override
    public int getImageResource() {
        return R.drawable.monsterfy_effect_lighting_demon_main_button;
    }

    /**
     * The alternativeMode flag is ignored, so the result never varies.
     */
    @Override
    public int getEffectMode(final boolean alternativeMode) {
        return 1300;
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
