// Stand-in for the Facebook Audience Network SDK's Ad type: what every listener callback is handed.
package com.facebook.ads;

public interface Ad {
}
