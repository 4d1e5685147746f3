/*
 * Implements the billing callback with a method that ignores every result and purchase list it
 * receives.
 */
package billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * MainActivity's purchases listener. MainActivity starts no purchase flow: packs are bought, and
 * their purchases consumed and counted, in Achats, so the updates are left to it.
 */
public final class PurchaseUpdateListener implements b1.h_2 {

    @Override
    public void k(b1.e_2 result, List<Purchase> purchases) {
    }
}
