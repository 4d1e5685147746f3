// Stand-in for the billing service: a purchase, kept as the JSON the service answers.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {

    public final JSONObject c;

    /**
     * The library's constructor also takes the purchase's signature; this one takes only the JSON.
     */
    public Purchase(String json) throws JSONException {
        c = new JSONObject(json);
    }

    /** The purchase token. */
    public String a() {
        return c.optString("purchaseToken");
    }

    /** The product id. */
    public String b() {
        return c.optString("productId");
    }

    /** The answer to a purchases query: the purchases, or null when the query failed. */
    public static class a_2 {
        public final List<Purchase> a;

        public a_2(List<Purchase> purchases) {
            a = purchases;
        }
    }
}
