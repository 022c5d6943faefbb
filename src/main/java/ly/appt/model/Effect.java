/*
 * Describes each strip entry's image, title, engine mode and price; callers check isFree before
 * calling getSKU, isPurchased or setPurchased, which free entries reject.
 */
package ly.appt.model;

/**
 * An entry of the effects strip. Free effects keep no purchase state and throw
 * FreeEffectException from the purchase accessors.
 */
public interface Effect {

    String getSKU() throws FreeEffectException;

    double getPrice();

    int getImageResource();

    int getEffectMode(boolean alternativeMode);

    String getTitle();

    boolean isFree();

    boolean isPurchased() throws FreeEffectException;

    void setPurchased(boolean purchased) throws FreeEffectException;
}
