/*
 * Talks to InAppBillingService about in-app products at API version 3. startSetup checks that
 * billing is supported and records the outcome in setupDone; queryInventory asks for the owned
 * SKUs; dispose clears the flag. Both calls block and report through their listener on the
 * caller's thread before they return.
 */
package com.dorretec.soundsnip.billing;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import java.util.ArrayList;

/**
 * Client of the store's in-app billing service: checks that billing is supported and lists the
 * owned in-app products.
 */
public class BillingHelper {
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    private Context context;
    private boolean setupDone = false;

    public interface SetupFinishedListener {
        void onSetupFinished(OperationResult result);
    }

    public interface InventoryListener {
        void onQueryFinished(OperationResult result, PurchaseInventory inventory);
    }

    /**
     * @param publicKey The app's key for purchase signatures; the store stand-in signs nothing,
     *                  so it is not checked here.
     */
    public BillingHelper(Context context, String publicKey) {
        this.context = context;
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public void startSetup(SetupFinishedListener listener) {
        int response = InAppBillingService.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
        // Only RESULT_OK counts as set up; any other code leaves setupDone false and is passed on
        // to the listener.
        setupDone = response == InAppBillingService.RESULT_OK;
        listener.onSetupFinished(new OperationResult(response, setupDone ? "Setup successful." : "Billing not supported."));
    }

    public void queryInventory(InventoryListener listener) {
        Bundle owned = InAppBillingService.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
        int response = owned.getInt(InAppBillingService.RESPONSE_CODE);
        ArrayList<String> skus = owned.getStringArrayList(InAppBillingService.INAPP_PURCHASE_ITEM_LIST);
        // A missing SKU list counts as failure even with RESULT_OK, so no PurchaseInventory is
        // ever built on a null list.
        if (response != InAppBillingService.RESULT_OK || skus == null) {
            Log.e("BillingHelper", "Purchases query failed with response " + response);
            // On failure the inventory argument is null, so listeners must check
            // result.isFailure() first.
            listener.onQueryFinished(new OperationResult(response, "Could not query purchases."), null);
        } else {
            listener.onQueryFinished(new OperationResult(response, "Inventory loaded."), new PurchaseInventory(skus));
        }
    }

    /**
     * Leaves the service itself alone; only what isSetupDone reports changes.
     */
    public void dispose() {
        setupDone = false;
    }
}
