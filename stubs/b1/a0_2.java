// Stand-in for the billing service: the task that answers a buy request made with extra
// params.
package b1;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

public final class a0_2 implements Callable<Bundle> {

    private final com.android.billingclient.api.b_2 client;
    private final SkuDetails sku;

    public a0_2(com.android.billingclient.api.b_2 client, int apiVersion, SkuDetails sku,
            String type, Bundle extraParams) {
        this.client = client;
        this.sku = sku;
    }

    @Override
    public Bundle call() {
        return client.buyIntent(sku);
    }
}
