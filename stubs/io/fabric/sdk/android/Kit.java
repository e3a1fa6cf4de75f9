// Stand-in for Fabric's kit type (Fabric SDK is not served here): the common type of the kits
// handed to Fabric.with (Crashlytics, Answers). Plain class, no behaviour of its own.
package io.fabric.sdk.android;

/**
 * Not generic and with no abstract members, unlike Fabric's Kit.
 */
public abstract class Kit {
    /** Name used when Fabric.with logs which kits it was given. */
    protected String kitName() {
        return getClass().getSimpleName();
    }
}
