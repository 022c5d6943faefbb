/*
 * Describes a fourth free werewolf variant as constants: an empty SKU, a zero price, its own
 * drawable and a fixed mode number. Both purchase methods throw FreeEffectException, so code that
 * reads or writes its purchase state has to catch it.
 */
package ly.appt.monsterfy.effects;

import com.valdenor.apps.livemonstercamera.R;

import ly.appt.model.Effect;
import ly.appt.model.FreeEffectException;

public class Wolf4 implements Effect {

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
        return R.drawable.monsterfy_effect_werewolf_04_main_button;
    }

    /**
     * The alternativeMode flag is ignored, so both modes return this number.
     */
    @Override
    public int getEffectMode(final boolean alternativeMode) {
        return 104;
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
     * The flag passed in is never stored; the call always throws.
     */
    @Override
    public void setPurchased(boolean purchased) throws FreeEffectException {
        throw new FreeEffectException();
    }

}
