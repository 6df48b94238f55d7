/*
 * Starts a PurchaseManager in onCreate and disposes of it in onDestroy. onResume shows the premium
 * flag stored by SnipLimits rather than asking the store, so the text changes only once the stored
 * state does.
 */
package com.dorretec.soundsnip.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dorretec.soundsnip.R;
import com.dorretec.soundsnip.billing.PurchaseManager;
import com.dorretec.soundsnip.storage.prefs.SnipLimits;

/**
 * The premium screen: checks the purchases with the store and shows whether premium is unlocked.
 */
public class PurchasePremiumActivity extends Activity {
    private PurchaseManager purchaseManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_premium);
        purchaseManager = new PurchaseManager(this);
        purchaseManager.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TextView status = (TextView) findViewById(R.id.textview_premium_status);
        // Read on every resume, so returning to this screen shows a flag stored in the meantime.
        status.setText(SnipLimits.isPremiumUnlocked(this) ? R.string.premium_status_unlocked : R.string.premium_status_locked);
    }

    @Override
    protected void onDestroy() {
        purchaseManager.dispose();
        super.onDestroy();
    }
}
