// Stand-in for Fabric (io.fabric.sdk.android.Fabric, crash-reporting bootstrap; not served here).
// Plain stand-in: with(...) only logs the kits it was given through android.util.Log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final String TAG = "FabricStandIn";

    private Fabric() {
    }

    /** Called by the application's onCreate with Crashlytics and Answers. Logs and returns. */
    public static Fabric with(Context context, Kit... kits) {
        StringBuilder names = new StringBuilder();
        if (kits != null) {
            for (Kit kit : kits) {
                if (names.length() > 0) names.append(", ");
                names.append(kit == null ? "null" : kit.kitName());
            }
        }
        Log.i(TAG, "with(" + names + ")");
        // Starts no kit, unlike Fabric.with, which initializes the kits it is given.
        return new Fabric();
    }
}
