/*
 * Describes a free ghost variant with an empty SKU, a zero price, its own drawable and mode
 * number, and a fixed title. Both purchase methods throw FreeEffectException, so any caller
 * reading or writing its purchase state must handle that exception.
 */
package ly.appt.monsterfy.effects;

import com.valdenor.apps.livemonstercamera.R;

import ly.appt.model.Effect;
import ly.appt.model.FreeEffectException;

public class Ghost1 implements Effect {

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
        return R.drawable.monsterfy_effect_ghost_main_02_button;
    }

    /**
     * The alternativeMode flag is ignored, so both modes give this number.
     */
    @Override
    public int getEffectMode(final boolean alternativeMode) {
        return 401;
    }

    /**
     * The label is a literal, not a string resource, so it is not localized, unlike the title in
     * Edit.
     */
    @Override
    public String getTitle() {
        return "Invite";
    }

    @Override
    public boolean isFree() {
        return true;
    }

    @Override
    public boolean isPurchased() throws FreeEffectException {
        throw new FreeEffectException();
    }

    @Override
    public void setPurchased(boolean purchased) throws FreeEffectException {
        throw new FreeEffectException();
    }

}
