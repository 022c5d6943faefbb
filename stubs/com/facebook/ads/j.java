// Stand-in for the Facebook Audience Network SDK's interstitial listener (obfuscated name j).
package com.facebook.ads;

public interface j {
    /** Displayed. */
    void a(a_2 ad);

    void a(a_2 ad, c error);

    /** Dismissed. */
    void b(a_2 ad);

    /** Loaded. */
    void c(a_2 ad);

    /** Clicked. */
    void d(a_2 ad);

    /** Impression logged. */
    void e(a_2 ad);
}
