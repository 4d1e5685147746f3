// Stand-in for the billing service: a product's details, kept as the JSON the service answers.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    public final String a;
    public final JSONObject b;

    /**
     * The library's SkuDetails rejects an empty product id or type; this one accepts them.
     */
    public SkuDetails(String json) throws JSONException {
        a = json;
        b = new JSONObject(json);
    }

    /** The product id. */
    public String a() {
        return b.optString("productId");
    }

    /** The product type ("inapp" or "subs"). */
    public String b() {
        return b.optString("type");
    }

    /** The package the product belongs to. */
    public String c() {
        return b.optString("packageName");
    }

    public String getSku() {
        return a();
    }
}
