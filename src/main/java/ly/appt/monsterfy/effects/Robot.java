/*
 * Describes one paid monster effect as fixed values: the SKU monsterfy_robot, a 0.99 price, the
 * robot button drawable and an effect mode number. Purchase tracking is left to PurchasableEffect,
 * since no purchase method is overridden.
 */
package ly.appt.monsterfy.effects;

import com.valdenor.apps.effects.PurchasableEffect;
import com.valdenor.apps.livemonstercamera.R;

public class Robot extends PurchasableEffect {

    @Override
    public String getSKU() {
        return "monsterfy_robot";
    }

    @Override
    public double getPrice() {
        return 0.99;
    }

    @Override
    public int getImageResource() {
        return R.drawable.monsterfy_effect_robot_main_button;
    }

    /**
     * Either alternativeMode value gives this same number.
     */
    @Override
    public int getEffectMode(final boolean alternativeMode) {
        return 1500;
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
