/*
 * Describes one no-cost monster effect through fixed values: an empty SKU, a zero price, its
 * button drawable and an effect mode number. Both purchase methods throw FreeEffectException, so
 * code that queries or records a purchase for it has to handle that exception.
 */
package ly.appt.monsterfy.effects;

import com.valdenor.apps.livemonstercamera.R;

import ly.appt.model.Effect;
import ly.appt.model.FreeEffectException;

public class Cyclops implements Effect {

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
        return R.drawable.monsterfy_effect_cyclops_main_button;
    }

    /**
     * The alternativeMode flag is ignored and the number never changes.
     */
    @Override
    public int getEffectMode(final boolean alternativeMode) {
        return 800;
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
     * The flag passed in is discarded; the call always throws.
     */
    @Override
    public void setPurchased(boolean purchased) throws FreeEffectException {
        throw new FreeEffectException();
    }

}
