// Stand-in for the billing service: the screen that completes a paid purchase. It sends the
// service's BUY_INTENT, which tells the billing clients' purchases listeners, and closes.
package com.android.billingclient.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.Bundle;

public class ProxyBillingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PendingIntent buyIntent = getIntent().getParcelableExtra("BUY_INTENT");
        if (buyIntent != null) {
            try {
                // The library's ProxyBillingActivity starts this intent's sender for a result;
                // this one just sends the intent.
                buyIntent.send();
            } catch (PendingIntent.CanceledException ex) {
                c1.a_2.b("ProxyBillingActivity", "The buy intent was cancelled.");
            }
        }
        finish();
    }
}
