// Stand-in for the billing service: the query of the owned in-app purchases.
package com.android.billingclient.api;

import java.util.concurrent.Callable;

public final class c implements Callable<Purchase.a_2> {

    private final b_2 client;

    public c(b_2 client) {
        this.client = client;
    }

    @Override
    public Purchase.a_2 call() {
        return new Purchase.a_2(client.owned());
    }
}
