// Stand-in for Answers (com.crashlytics.android.answers.Answers, Fabric's event kit; not served
// here). Plain stand-in: only constructed and handed to Fabric.with, which logs it.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
    public Answers() {
    }
}
