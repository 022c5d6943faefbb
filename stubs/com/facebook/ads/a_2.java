// Stand-in for the Facebook Audience Network SDK's ad type (obfuscated name a_2): what every listener callback is handed.
package com.facebook.ads;

public interface a_2 {
}
