package com.bridator.lockscreen;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import standin.billing.PlayBillingStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Registers the Play billing stand-in for the bind that the store's service would answer.
 */
public final class BillingRegistration {

    public static PlayBillingStandIn billing;

    private BillingRegistration() {
    }

    public static PlayBillingStandIn register(Application app) {
        billing = new PlayBillingStandIn();
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                billing);
        return billing;
    }
}
