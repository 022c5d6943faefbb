// Stand-in for a crash-report SDK's CrashReporter: records the session start in the log, sends nothing.
package com.crashreport.sdk;

import android.content.Context;
import android.util.Log;

public class CrashReporter {
    public static void startSession(Context context, String apiKey) {
        Log.i("CrashReporter", "session started for key " + apiKey + " (recorded only)");
    }
}
