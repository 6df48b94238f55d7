package com.dorretec.soundsnip.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.dorretec.soundsnip.R;
import com.dorretec.soundsnip.storage.prefs.AppSettings;
import com.dorretec.soundsnip.storage.prefs.SnipLimits;
import com.dorretec.soundsnip.storage.prefs.SnipStats;
import com.dorretec.soundsnip.ui.activities.PurchasePremiumActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        InAppBillingService.reset();
        SnipLimits.setPremiumUnlocked(context, false);
        SnipStats.setSnipsCountToday(context, 0);
    }

    private String status() {
        Activity screen = Robolectric.setupActivity(PurchasePremiumActivity.class);
        return ((TextView) screen.findViewById(R.id.textview_premium_status)).getText().toString();
    }

    @Test
    public void premiumScreen() {
        SnipStats.setSnipsCountToday(context, context.getResources().getInteger(R.integer.daily_sniplimit));
        assertEquals(context.getString(R.string.premium_status_locked), status());
        assertFalse(SnipLimits.isSnipLimited(context));

        InAppBillingService.addPurchase(context.getString(R.string.sku_premium_version));
        assertEquals(context.getString(R.string.premium_status_unlocked), status());
        assertEquals(300, AppSettings.getSoundLoopLength(context));
        assertTrue(SnipLimits.isSnipLimited(context));
    }

    @Test
    public void failedBillingKeepsStoredState() {
        InAppBillingService.addPurchase(context.getString(R.string.sku_premium_version));
        InAppBillingService.setBillingAvailable(false);
        assertEquals(context.getString(R.string.premium_status_locked), status());
        InAppBillingService.setBillingAvailable(true);
        status();
        InAppBillingService.reset();
        InAppBillingService.setBillingAvailable(false);
        assertEquals(context.getString(R.string.premium_status_unlocked), status());
        BillingHelper helper = new BillingHelper(context, null);
        helper.queryInventory((result, inventory) -> assertTrue(result.isFailure() && inventory == null));
    }

    @Test
    public void setPremiumUnlockedRules() {
        AppSettings.setSoundLoopLength(context, 30);
        SnipLimits.setPremiumUnlocked(context, false);
        assertEquals(30, AppSettings.getSoundLoopLength(context));
        SnipLimits.setPremiumUnlocked(context, true);
        assertEquals(300, AppSettings.getSoundLoopLength(context));
        AppSettings.setSoundLoopLength(context, 120);
        SnipLimits.setPremiumUnlocked(context, true);
        assertEquals(120, AppSettings.getSoundLoopLength(context));
        SnipLimits.setPremiumUnlocked(context, false);
        assertEquals(60, AppSettings.getSoundLoopLength(context));

        SnipLimits.setFreeTrialUnlocked(context, true);
        SnipLimits.setPremiumUnlocked(context, true);
        SnipLimits.setFreeTrialUnlocked(context, false);
        assertFalse(SnipLimits.isPremiumUnlocked(context));
    }
}
