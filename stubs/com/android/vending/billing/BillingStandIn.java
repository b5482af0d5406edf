/*
 * Stand-in for the app store's billing service (not rebuilt here): a purchase always answers
 * unpaid, unless a test's own call to setPaidForTest says otherwise.
 */
package com.android.vending.billing;

import android.app.Activity;

public final class BillingStandIn {

    private static boolean paid;

    private BillingStandIn() {
    }

    public static void setPaidForTest(boolean value) {
        paid = value;
    }

    /**
     * Returns true when the product was paid for.
     */
    public static boolean purchase(Activity activity, String productId) {
        return paid;
    }
}
