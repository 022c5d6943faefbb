/*
 * Describes a second free zombie effect as constants: an empty SKU, a zero price, its button
 * drawable and a fixed mode number. Its purchase accessors throw FreeEffectException every time,
 * so code that reads or records its purchase state must be ready to catch that.
 */
package ly.appt.monsterfy.effects;

import com.valdenor.apps.livemonstercamera.R;

import ly.appt.model.Effect;
import ly.appt.model.FreeEffectException;

public class Zombie2 implements Effect {

    @Override
    public String getSKU() {
        return "";
    }

    @Override
    public double getPrice() {
        return 0.0;
    }

    @Override
    public int getImageResource() {
        return R.drawable.monsterfy_effect_zombie_01_main_button;
    }

    /**
     * The alternativeMode flag does not change the result.
     */
    @Override
    public int getEffectMode(final boolean alternativeMode) {
        return 20;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public boolean isFree() {
        return true;
    }

    @Override
    public boolean isPurchased() throws FreeEffectException {
        throw new FreeEffectException();
    }

    /**
     * The purchased value is never kept; the method only throws.
     */
    @Override
    public void setPurchased(final boolean purchased) throws FreeEffectException {
        throw new FreeEffectException();
    }

}
