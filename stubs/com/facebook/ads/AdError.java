// Stand-in for the Facebook Audience Network SDK's AdError.
package com.facebook.ads;

public class AdError {
    private final String message;

    /**
     * No error code here, unlike the SDK.
     */
    public AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
