// Stand-in for the billing service: the task that answers a buy request (a Bundle) or, from the
// third constructor, the purchase history (to its listener on the main thread).
package b1;

import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;

import java.util.List;
import java.util.concurrent.Callable;

public final class i_2 implements Callable<Object> {

    private final com.android.billingclient.api.b_2 client;
    private final SkuDetails sku;
    private final g_2 historyListener;

    /** Buy request replacing an older purchase (params.c). */
    public i_2(com.android.billingclient.api.b_2 client, d_2 params, SkuDetails sku, int kind) {
        this.client = client;
        this.sku = sku;
        this.historyListener = null;
    }

    /** Buy request. */
    public i_2(com.android.billingclient.api.b_2 client, SkuDetails sku, String type) {
        this.client = client;
        this.sku = sku;
        this.historyListener = null;
    }

    /** Purchase history query. */
    public i_2(com.android.billingclient.api.b_2 client, String type, g_2 listener, int kind) {
        this.client = client;
        this.sku = null;
        this.historyListener = listener;
    }

    @Override
    public Object call() {
        if (historyListener == null) {
            return client.buyIntent(sku);
        }
        List<PurchaseHistoryRecord> records = client.history();
        client.post(() -> historyListener.a(p_2.result(0), records));
        return null;
    }
}
