// Stand-in for the billing service: the task that answers a product details query (to its
// listener on the main thread).
package b1;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class k_2 implements Callable<Void> {

    private final com.android.billingclient.api.b_2 client;
    private final String type;
    private final List<r_2> skus;
    private final j_2 listener;

    public k_2(com.android.billingclient.api.b_2 client, String type, List<r_2> skus,
            j_2 listener) {
        this.client = client;
        this.type = type;
        this.skus = skus;
        this.listener = listener;
    }

    @Override
    public Void call() {
        List<SkuDetails> details = new ArrayList<>();
        for (r_2 sku : skus) {
            details.add(client.details(sku.a, type));
        }
        client.post(() -> listener.a(p_2.result(0), details));
        return null;
    }
}
