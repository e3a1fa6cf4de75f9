// Stand-in for FirebaseOptions (com.google.firebase.FirebaseOptions; firebase-common is not served
// here). Plain stand-in: an empty options value; fromResource reads nothing.
package com.google.firebase;

import android.content.Context;

public final class FirebaseOptions {
    private FirebaseOptions() {
    }

    /** Options for the app; this stand-in carries no values. */
    public static FirebaseOptions fromResource(Context context) {
        // Always an empty value and never null; Firebase's fromResource reads the app's resource
        // values.
        return new FirebaseOptions();
    }
}
