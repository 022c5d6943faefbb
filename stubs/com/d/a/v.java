// Stand-in for a crash-report SDK's start call (obfuscated com.d.a.v): records the start in the log, sends nothing.
package com.d.a;

import android.content.Context;
import android.util.Log;

public class v {
    public static void a(Context context, String apiKey) {
        Log.i("CrashReport", "session started for key " + apiKey + " (recorded only)");
    }
}
