/*
 * Describes one no-cost monster effect as constants: an empty SKU, a zero price, its button
 * drawable and a fixed effect mode number. Both purchase accessors throw FreeEffectException, so
 * any code that reads or sets its purchase state has to catch it.
 */
package ly.appt.monsterfy.effects;

import com.valdenor.apps.livemonstercamera.R;

import ly.appt.model.Effect;
import ly.appt.model.FreeEffectException;

public class Bride implements Effect {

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
        return R.drawable.monsterfy_effect_bride_main_button;
    }

    /**
     * The alternativeMode flag is ignored, so both modes give the same number.
     */
    @Override
    public int getEffectMode(final boolean alternativeMode) {
        return 900;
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
     * The purchased argument is never stored; every call throws.
     */
    @Override
    public void setPurchased(boolean purchased) throws FreeEffectException {
        throw new FreeEffectException();
    }

}
