// Stand-in for the Crashlytics kit (obfuscated com.crashlytics.android.a_2): handed to a.a.a.a.c, does nothing.
package com.crashlytics.android;

public class a_2 {
}
