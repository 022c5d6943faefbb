// Stand-in for the Facebook Audience Network SDK's AdError.
package com.facebook.ads;

public class AdError extends c {
    public AdError(String message) {
        super(message);
    }

    public String getErrorMessage() {
        return b();
    }
}
