// Stand-in for the Fabric kit starter (obfuscated a.a.a.a.c): records which kits were started, sends nothing.
package a.a.a.a;

import android.content.Context;
import android.util.Log;

public class c {
    public static void a(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "kit started: " + kit.getClass().getName() + " (recorded only)");
        }
    }
}
