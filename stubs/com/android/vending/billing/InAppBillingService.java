/*
 * Stand-in for the store's in-app billing service, which is not available here. It answers as a
 * store would for a user who bought nothing: billing is supported and no product is owned. Only a
 * test's own call may add a purchase or make billing unavailable.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public final class InAppBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";

    private static final ArrayList<String> ownedSkus = new ArrayList<>();
    private static boolean available = true;

    public static synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
        return available ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    /**
     * The owned products of the given type, all in one page (the continuation token is not used).
     */
    public static synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
                                                   String continuationToken) {
        Bundle result = new Bundle();
        result.putInt(RESPONSE_CODE, available ? RESULT_OK : RESULT_BILLING_UNAVAILABLE);
        if (available) {
            // Only the product list is filled in, unlike the Play Store's getPurchases, which also
            // returns purchase data, signatures and a continuation token.
            result.putStringArrayList(INAPP_PURCHASE_ITEM_LIST, new ArrayList<>(ownedSkus));
        }
        return result;
    }

    /** For tests only: the user completed a purchase of this product. */
    public static synchronized void addPurchase(String sku) {
        ownedSkus.add(sku);
    }

    /** For tests only: the store answers as if billing were unavailable, or available again. */
    public static synchronized void setBillingAvailable(boolean value) {
        available = value;
    }

    /** For tests only: back to the unpaid user with billing available. */
    public static synchronized void reset() {
        ownedSkus.clear();
        available = true;
    }
}
