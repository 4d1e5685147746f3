// Stand-in for the billing service: a purchase history entry, kept as the JSON the service answers.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHistoryRecord {

    public final JSONObject c;

    /**
     * The library's constructor also takes a signature; this one takes only the JSON.
     */
    public PurchaseHistoryRecord(String json) throws JSONException {
        c = new JSONObject(json);
    }
}
