/*
 * Makes a bind to PlayBillingStandIn.bindIntent() succeed: bindService for that intent connects
 * with the new PlayBillingStandIn as the service's binder. The static billing field holds the
 * latest instance for tests to inspect; each register call replaces it.
 */
package com.bridator.lockscreen;

import android.app.Application;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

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
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                PlayBillingStandIn.bindIntent(), PlayBillingStandIn.COMPONENT, billing);
        // Without this entry, queries for services answering the intent would find none even
        // though the bind itself connects.
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = PlayBillingStandIn.BIND_PACKAGE;
        info.serviceInfo.name = PlayBillingStandIn.COMPONENT.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(PlayBillingStandIn.bindIntent(), info);
        return billing;
    }
}
