package app.astro;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import online.dalvalor.ages2.Achats;

/**
 * Handles the billing-client callbacks during restore.
 *
 * <p>When setup finishes it first refreshes the SKU prices (via
 * {@link SkuPriceUpdater}), then synchronously queries the user's in-app purchases and
 * walks through them. The checks on the {@code ages_1/2/3/5} product ids have no effect.</p>
 */
public final class PurchaseRestorer implements b1.c {

    public final Achats achats;

    /**
     * Kept so the billing callbacks can read and update its billingClient, productIds and
     * mAchats.
     */
    public PurchaseRestorer(Achats achats) {
        this.achats = achats;
    }

    /** Nothing to do when the billing service disconnects mid-operation. */
    @Override
    public final void a() {
    }

    /**
     * Once billing is ready, runs the SKU price refresh and then the synchronous
     * purchase query. Non-OK results are ignored.
     */
    @Override
    public final void b(b1.e_2 result) {
        // Only result code 0 continues; any other code leaves mAchats as it was.
        if (result.a == 0) {
            com.android.billingclient.api.b_2 client = achats.billingClient;
            if (achats.billingClient.a()) {
                // The ids are copied into a new list, and the loop below walks that copy.
                ArrayList<String> skuList = new ArrayList<String>(achats.productIds);
                SkuPriceUpdater sp = new SkuPriceUpdater(achats);
                // Asynchronous SKU details query for the "inapp" products
                if (!client.a()) {
                    sp.a(b1.p_2.l, null);
                } else if (TextUtils.isEmpty("inapp")) {
                    c1.a_2.b("BillingClient", "Please fix the input params. SKU type can't be empty.");
                    sp.a(b1.p_2.e, null);
                } else {
                    ArrayList skuParams = new ArrayList<>();
                    for (String sku : skuList) {
                        if (TextUtils.isEmpty(sku)) {
                            // An empty id throws out of this callback, so the purchase query below
                            // never runs either.
                            throw new IllegalArgumentException("SKU must be set.");
                        }
                        skuParams.add(new b1.r_2(sku));
                    }
                    // The details request gets a 30000 ms limit; when f returns null, sp is told
                    // at once with client.d().
                    if (client.f(new b1.k_2(client, "inapp", skuParams, sp), 30000L, new b1.n_2(sp, 1)) == null) {
                        sp.a(client.d(), null);
                    }
                }
            }

            client = achats.billingClient;
            Purchase.a_2 purchasesResult;
            if (!client.a()) {
                purchasesResult = new Purchase.a_2(null);
            } else {
                if (TextUtils.isEmpty("inapp")) {
                    c1.a_2.b("BillingClient", "Please provide a valid SKU type.");
                    purchasesResult = new Purchase.a_2(null);
                } else {
                    com.android.billingclient.api.c l = new com.android.billingclient.api.c(client);
                    // Scheduling and the wait below both use 5000 ms, so this thread blocks for
                    // about 5 seconds at most.
                    Future future = client.f(l,
                            5000, null);
                    try {
                        purchasesResult = (Purchase.a_2)future.get(5000,
                                TimeUnit.MILLISECONDS);
                    } catch (TimeoutException | CancellationException e) {
                        // A timeout, cancellation or any other failure yields a null purchase
                        // list, which skips the walk below.
                        purchasesResult = new Purchase.a_2(null);
                    } catch (Exception e) {
                        purchasesResult = new Purchase.a_2(null);
                    }
                }
            }

            // Reset before the walk; nothing in this method raises it again.
            achats.mAchats = 0;
            List<Purchase> purchases = purchasesResult.a;
            if (purchases != null) {

                Iterator<Purchase> iterator = purchases.iterator();

                // The method leaves only through the return once the iterator is exhausted;
                // "ages_1" entries are skipped by the inner loop.
                while(true) {
                    Purchase purchase;
                    do {
                        if (!iterator.hasNext()) {
                            return;
                        }

                        purchase = iterator.next();
                    } while(purchase.b().equals("ages_1"));

                    if (purchase.b().equals("ages_2")) {

                    } else if (purchase.b().equals("ages_3")) {

                    } else if (purchase.b().equals("ages_5")) {

                    }
                }
            }
        }
    }
}
