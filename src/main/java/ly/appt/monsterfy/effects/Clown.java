/*
 * Describes one paid monster effect through fixed values: its store SKU, a 0.99 price, the joker
 * button drawable and an effect mode number. Purchase tracking is inherited from PurchasableEffect
 * because no purchase method is overridden.
 */
package ly.appt.monsterfy.effects;

import com.valdenor.apps.effects.PurchasableEffect;
import com.valdenor.apps.livemonstercamera.R;

public class Clown extends PurchasableEffect {

    @Override
    public String getSKU() {
        return "monsterfy_clown";
    }

    @Override
    public double getPrice() {
        return 0.99;
    }

    @Override
    public int getImageResource() {
        return R.drawable.monsterfy_effect_joker_main_button;
    }

    /**
     * The alternativeMode flag has no effect on the result.
     */
    @Override
    public int getEffectMode(final boolean alternativeMode) {
        return 1000;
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
