// Stand-in for a Crashlytics kit (obfuscated com.crashlytics.android.a.b): handed to Fabric.with, does nothing.
package com.crashlytics.android.a;

public class b {
}
