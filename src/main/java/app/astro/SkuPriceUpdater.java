package app.astro;

import android.widget.Button;

import com.android.billingclient.api.SkuDetails;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import online.dalvalor.ages2.Achats;

public final class SkuPriceUpdater implements b1.j_2 {

    public final Achats activity;

    public SkuPriceUpdater(Achats activity) {
        this.activity = activity;
    }

    /**
     * Acts only on response code 0, and stores the list on the activity even when it is null. Each
     * known SKU appends its price in parentheses to the button's current text, so a repeated call
     * appends again. Unknown SKUs are ignored.
     */
    public final void a(b1.e_2 billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult.a == 0) {
            activity.skuDetailsList = skuDetailsList;
            if (skuDetailsList != null) {
                Iterator<SkuDetails> it = skuDetailsList.iterator();
                while (it.hasNext()) {
                    SkuDetails details = it.next();
                    String price = details.b.optString("price");
                    String sku = details.getSku();
                    // The SKU-to-button mapping (ages_1, ages_2, ages_3, ages_5 to indices 0–3)
                    // must stay aligned with activity.buttonIds.
                    if (sku.equals("ages_1")) {
                        Button b = activity.findViewById(activity.buttonIds[0]);
                        String oldText = b.getText().toString();
                        b.setText(String.format(Locale.getDefault(), "%s (%s)", oldText, price));
                    } else if (sku.equals("ages_2")) {
                        Button b = activity.findViewById(activity.buttonIds[1]);
                        String oldText = b.getText().toString();
                        b.setText(String.format(Locale.getDefault(), "%s (%s)", oldText, price));
                    } else if (sku.equals("ages_3")) {
                        Button b = activity.findViewById(activity.buttonIds[2]);
                        String oldText = b.getText().toString();
                        b.setText(String.format(Locale.getDefault(), "%s (%s)", oldText, price));
                    } else if (sku.equals("ages_5")) {
                        Button b = activity.findViewById(activity.buttonIds[3]);
                        String oldText = b.getText().toString();
                        b.setText(String.format(Locale.getDefault(), "%s (%s)", oldText, price));
                    }
                }
            }
        }
    }
}
