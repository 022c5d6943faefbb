/*
 * Describes a second free werewolf variant with an empty SKU, a zero price, its own drawable and a
 * fixed mode number. Its purchase accessors throw FreeEffectException on every call, so any caller
 * checking or setting a purchase for it must handle that exception.
 */
package ly.appt.monsterfy.effects;

import com.valdenor.apps.livemonstercamera.R;

import ly.appt.model.Effect;
import ly.appt.model.FreeEffectException;

public class Wolf2 implements Effect {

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
        return R.drawable.monsterfy_effect_werewolf_02_main_button;
    }

    /**
     * The result does not depend on alternativeMode.
     */
    @Override
    public int getEffectMode(final boolean alternativeMode) {
        return 102;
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
     * The purchased argument is dropped; each call throws.
     */
    @Override
    public void setPurchased(boolean purchased) throws FreeEffectException {
        throw new FreeEffectException();
    }

}
