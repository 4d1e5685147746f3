// Stand-in for the billing service: the billing client, written from the app's calls. It answers
// unpaid: setup succeeds, product details come back without prices, purchases and purchase history
// are empty and a purchase flow answers BILLING_UNAVAILABLE (3). Only a test's own call to the
// static setters below may set prices, a history or a paid answer.
package com.android.billingclient.api;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import b1.e_2;
import b1.h_2;
import b1.p_2;

public class b_2 {

    /** Broadcast that a completed purchase sends (through ProxyBillingActivity) to the clients. */
    static final String PURCHASES_UPDATED = "com.android.billingclient.api.PURCHASES_UPDATED";

    // The service's answers; nothing in the app sets them.
    private static final Map<String, String> prices = new HashMap<>();
    private static final List<String> history = new ArrayList<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static volatile boolean paid;
    /** One worker, so tasks run in the order they are handed over. */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "billing");
        thread.setDaemon(true);
        return thread;
    });

    /** Library version sent with a buy intent. */
    public final String b = "stand-in";
    public final Context e;
    /** Features of the service (subscriptions, their update, extra params, acknowledge, ...). */
    public boolean i, j, l, m, o, p, q;
    private final h_2 purchasesListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    public b_2(Context context, h_2 listener) {
        e = context;
        purchasesListener = listener;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                List<Purchase> purchases = new ArrayList<>();
                try {
                    purchases.add(own(new Purchase(intent.getStringExtra("INAPP_PURCHASE_DATA"))));
                } catch (JSONException | NullPointerException ex) {
                    purchasesListener.k(p_2.result(6), null);
                    return;
                }
                purchasesListener.k(p_2.result(0), purchases);
            }
        };
        IntentFilter filter = new IntentFilter(PURCHASES_UPDATED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /** For tests: the price a product's details carry ("" or null: none). */
    public static void setPrice(String sku, String price) {
        synchronized (prices) {
            prices.put(sku, price);
        }
    }

    /** For tests: the product ids of the purchase history (none by default). */
    public static void setHistory(String... skus) {
        synchronized (history) {
            history.clear();
            for (String sku : skus) {
                history.add(sku);
            }
        }
    }

    /** For tests: whether a purchase flow is paid (false by default). */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** True once the connection is set up. */
    public boolean a() {
        return ready;
    }

    /** Sets up the connection; the listener hears result 0 on the main thread. */
    public void b(b1.c listener) {
        // The library's client binds to the Google Play billing service and reports setup once it
        // is bound; this one binds nothing and is ready at once, with every feature flag on.
        ready = true;
        i = j = l = m = o = p = q = true;
        post(() -> listener.b(p_2.result(0)));
    }

    /** The answer when a task could not be handed to the service. */
    public e_2 d() {
        return ready ? p_2.result(6) : p_2.l;
    }

    /** Tells the purchases listener that a purchase flow ended with result. */
    public void e(e_2 result) {
        post(() -> purchasesListener.k(result, null));
    }

    /**
     * Runs callable on the service's worker and returns its Future, or null when the worker refuses
     * it. If it is not done after timeout ms it is cancelled and onTimeout runs on the main thread.
     */
    public <T> Future<T> f(Callable<T> callable, long timeout, Runnable onTimeout) {
        Future<T> future;
        try {
            future = worker.submit(callable);
        } catch (RejectedExecutionException ex) {
            return null;
        }
        main.postDelayed(() -> {
            if (!future.isDone()) {
                future.cancel(true);
                if (onTimeout != null) {
                    onTimeout.run();
                }
            }
        }, timeout);
        return future;
    }

    /** Runs an answer on the main thread. */
    public void post(Runnable answer) {
        main.post(answer);
    }

    /** The details of a product of this app. */
    public SkuDetails details(String sku, String type) {
        String price;
        synchronized (prices) {
            price = prices.get(sku);
        }
        try {
            JSONObject json = new JSONObject().put("productId", sku).put("type", type)
                    .put("packageName", e.getPackageName());
            if (price != null && !price.isEmpty()) {
                json.put("price", price);
            }
            return new SkuDetails(json.toString());
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** The purchase history. */
    public List<PurchaseHistoryRecord> history() {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        synchronized (history) {
            try {
                for (String sku : history) {
                    records.add(new PurchaseHistoryRecord(new JSONObject().put("productId", sku)
                            .put("purchaseToken", "history-" + records.size()).toString()));
                }
            } catch (JSONException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return records;
    }

    /** The purchases owned and not consumed. */
    public List<Purchase> owned() {
        synchronized (owned) {
            return new ArrayList<>(owned);
        }
    }

    /** Records a completed purchase once, however many clients hear of it. */
    static Purchase own(Purchase purchase) {
        synchronized (owned) {
            for (Purchase known : owned) {
                if (known.a().equals(purchase.a())) {
                    return known;
                }
            }
            owned.add(purchase);
            return purchase;
        }
    }

    /** Consumes (or, if acknowledgeOnly, acknowledges) the owned purchase with that token. */
    public e_2 consume(String token, boolean acknowledgeOnly) {
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.a().equals(token)) {
                    if (acknowledgeOnly) {
                        try {
                            purchase.c.put("acknowledged", true);
                        } catch (JSONException ex) {
                            return p_2.result(6);
                        }
                    } else {
                        owned.remove(purchase);
                    }
                    return p_2.result(0);
                }
            }
        }
        return p_2.result(8);
    }

    /**
     * The service's answer to a buy request: unpaid, response code 3; paid, code 0 and a BUY_INTENT
     * that ProxyBillingActivity sends to complete the purchase.
     */
    public Bundle buyIntent(SkuDetails sku) {
        Bundle bundle = new Bundle();
        if (!paid) {
            bundle.putInt("RESPONSE_CODE", 3);
            bundle.putString("DEBUG_MESSAGE", "No payment can be taken here.");
            return bundle;
        }
        String purchase;
        try {
            purchase = new JSONObject().put("productId", sku.a())
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("purchaseState", 0).put("acknowledged", false).toString();
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
        Intent completed = new Intent(PURCHASES_UPDATED).setPackage(e.getPackageName())
                .putExtra("INAPP_PURCHASE_DATA", purchase);
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getBroadcast(e, 0, completed,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }
}
