/*
 * Describes a paid bundle entry with its own SKU and a 3.99 price. It is drawn with the generic
 * selection_circle drawable and titled "More" rather than a monster button. Purchase state is left
 * to PurchasableEffect, which it extends.
 */
package ly.appt.monsterfy.effects;

import com.valdenor.apps.effects.PurchasableEffect;
import com.valdenor.apps.livemonstercamera.R;

public class BuyAll extends PurchasableEffect {

    @Override
    public String getSKU() {
        return "monsterfy_buyall";
    }

    @Override
    public double getPrice() {
        return 3.99;
    }

    @Override
    public int getImageResource() {
        return R.drawable.selection_circle;
    }

    /**
     * The same mode number is returned for either alternativeMode value.
     */
    @Override
    public int getEffectMode(final boolean alternativeMode) {
        return 10000;
    }

    @Override
    public String getTitle() {
        return "More";
    }

    @Override
    public boolean isFree() {
        return true;
    }

}
