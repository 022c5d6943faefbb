// Stand-in for the Facebook Audience Network SDK's native ad listener (obfuscated name p).
package com.facebook.ads;

public interface p {
    /** Media downloaded. */
    void a(a_2 ad);

    void a(a_2 ad, c error);

    /** Loaded. */
    void c(a_2 ad);

    /** Clicked. */
    void d(a_2 ad);

    /** Impression logged. */
    void e(a_2 ad);
}
