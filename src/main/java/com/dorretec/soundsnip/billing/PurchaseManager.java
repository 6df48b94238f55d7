/*
 * Connects to the billing helper and, once setup succeeds, queries owned purchases and records
 * whether the premium item is among them. Calling start begins setup. SetupHandler then starts the
 * inventory query, and InventoryHandler stores the result through SnipLimits.setPremiumUnlocked.
 * Calling dispose releases the helper and clears the reference.
 */
package com.dorretec.soundsnip.billing;

import android.content.Context;
import android.util.Log;

import com.dorretec.soundsnip.R;
import com.dorretec.soundsnip.storage.prefs.SnipLimits;
import com.dorretec.soundsnip.util.AppUtils;

public class PurchaseManager {

	private Context context;
	private BillingHelper helper;
	private BillingHelper.SetupFinishedListener setupListener;
	private BillingHelper.InventoryListener inventoryListener;

	public PurchaseManager(Context context){
		this.context = context;
		helper = new BillingHelper(context,  AppUtils.getPublicKey());
	}
	
	/**
	 * If setup is already done, the stored setup listener is called directly with a result built
	 * from code 0, so the inventory query runs again whenever that result is not a failure.
	 */
	private void beginSetup(){
		if (!helper.isSetupDone()) {
			setupListener = new SetupHandler();
			helper.startSetup(setupListener);
		} else {
			setupListener.onSetupFinished(new OperationResult(0, "Setup already finished before."));
		}
	}
	
	public void start(){
		beginSetup();
	}

	public void dispose(){
		if (helper != null) {
			helper.dispose();
		}
		
		// After this the helper is null, so start must not be called again, since beginSetup
		// dereferences the helper.
		helper = null;
	}
	
	private class SetupHandler implements BillingHelper.SetupFinishedListener{

		@Override
		public void onSetupFinished(OperationResult result) {
			// On failure no query is made, and the stored premium flag keeps its previous value.
			if (result.isFailure()) {
				Log.e("PurchaseStateManager", "IabSetup failed.");
				return;
			} else {
				Log.d("PurchaseStateManager", "Setup finished.");
				// We are ready to check what was bought
				inventoryListener = new InventoryHandler();
				helper.queryInventory(inventoryListener);
				
			}
		}
	}
	
	private class InventoryHandler implements BillingHelper.InventoryListener {

		@Override
		public void onQueryFinished(OperationResult result, PurchaseInventory inventory) {
			if (result.isFailure()) {
				Log.e("PurchaseStateManager", "Could not query inventory of purchases.");
	        } else {
	        	// The premium item is matched by the id held in a string resource.
	        	// setPremiumUnlocked ignores the value while a free trial is active.
	        	boolean hasPremium = inventory.hasPurchase(context.getString(R.string.sku_premium_version));
	        	SnipLimits.setPremiumUnlocked(context, hasPremium);
	        }
		}
		
	}
}
