/*
 * Answers hasPurchase by exact string match against the list of owned SKUs it was built from.
 */
package com.dorretec.soundsnip.billing;

import java.util.List;

/**
 * The SKUs the user owns.
 */
public class PurchaseInventory {
    private List<String> ownedSkus;

    PurchaseInventory(List<String> ownedSkus) {
        this.ownedSkus = ownedSkus;
    }

    public boolean hasPurchase(String sku) {
        return ownedSkus.contains(sku);
    }
}
