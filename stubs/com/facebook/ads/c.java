// Stand-in for the Facebook Audience Network SDK's ad error (obfuscated name c).
package com.facebook.ads;

public class c {
    private final String message;

    public c(String message) {
        this.message = message;
    }

    public String b() {
        return message;
    }
}
