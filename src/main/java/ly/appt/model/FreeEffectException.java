/*
 * Checked exception with the fixed message "free effect" and no fields of its own.
 */
package ly.appt.model;

/**
 * Thrown by the purchase accessors of an effect that is free.
 */
public class FreeEffectException extends Exception {

    public FreeEffectException() {
        super("free effect");
    }
}
