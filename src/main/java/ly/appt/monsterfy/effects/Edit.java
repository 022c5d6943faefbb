/*
 * Describes an entry titled by the localized action_edit string. Its other values are constants:
 * an empty SKU, a zero price, the shared selection_circle drawable and a fixed mode number. Both
 * purchase accessors throw FreeEffectException, so callers that touch purchase state must handle
 * it.
 */
package ly.appt.monsterfy.effects;

import com.valdenor.apps.livemonstercamera.R;

import ly.appt.ApptlyApplication;
import ly.appt.model.Effect;
import ly.appt.model.FreeEffectException;

public class Edit implements Effect {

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
        return R.drawable.selection_circle;
    }

    /**
     * The alternativeMode flag is ignored and the result is constant.
     */
    @Override
    public int getEffectMode(final boolean alternativeMode) {
        return 9999;
    }

    /**
     * Reads the action_edit resource through the application context on each call, so the text
     * follows the current locale rather than being fixed in code.
     */
    @Override
    public String getTitle() {
        return ApptlyApplication.context().getString(R.string.action_edit);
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
    public void setPurchased(final boolean purchased) throws FreeEffectException {
        throw new FreeEffectException();
    }

}
