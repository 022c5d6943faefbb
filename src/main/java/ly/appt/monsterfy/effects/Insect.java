/*
 * Describes one paid monster effect as fixed values: the SKU monsterfy_insect, a 0.99 price, the
 * insect button drawable and an effect mode number. Purchase tracking comes from
 * PurchasableEffect, because this class overrides no purchase method.
 */
package ly.appt.monsterfy.effects;

import com.valdenor.apps.effects.PurchasableEffect;
import com.valdenor.apps.livemonstercamera.R;

public class Insect extends PurchasableEffect {

    @Override
    public String getSKU() {
        return "monsterfy_insect";
    }

    @Override
    public double getPrice() {
        return 0.99;
    }

    @Override
    public int getImageResource() {
        return R.drawable.monsterfy_effect_insect_main_button;
    }

    /**
     * Both values of alternativeMode give this number.
     */
    @Override
    public int getEffectMode(final boolean alternativeMode) {
        return 700;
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
