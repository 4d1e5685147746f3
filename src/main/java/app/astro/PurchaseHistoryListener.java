/*
 * Restores in-app purchase credits for MainActivity from the billing history. When the code a of
 * the result passed to b is 0, it asks activity.billingClient for the "inapp" history, with
 * historyListener as the callback. That callback adds up credits from the product ids. When the
 * total exceeds activity.purchaseCount, it stores the total under "achats" in preferences, updates
 * the count and shows a toast; the count is never lowered here.
 */
package app.astro;

import android.content.res.Resources;
import android.widget.Toast;

import com.android.billingclient.api.PurchaseHistoryRecord;

import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

import online.dalvalor.ages2.MainActivity;
import online.dalvalor.ages2.R;

public final class PurchaseHistoryListener implements b1.c {
        public final MainActivity activity;

        public PurchaseHistoryListener(final MainActivity activity) {
                this.activity = activity;
        }

        @Override
        public void a() {
        }

        // restore purchase data
        @Override
        public void b(final b1.e_2 billingResult) {
                // Any code other than 0 ends the call with no query.
                if (billingResult.a == 0) {
                        com.android.billingclient.api.b_2 billingClient = activity.billingClient;
                        b1.g_2 historyListener = new b1.g_2() {
                                @Override
                                public void a(b1.e_2 billingResult, List<PurchaseHistoryRecord> prod) {
                                        // A non-zero code, or a null or empty list, changes
                                        // nothing, so a failed query leaves the stored count as it
                                        // is.
                                        if ((billingResult.a == 0) && (prod != null) && prod.size() != 0) {
                                                int nbAchats = 0;
                                                // One ages_2 and one ages_3 record give a total of
                                                // 5; ids not listed add nothing.
                                                for (PurchaseHistoryRecord product : prod) {
                                                        JSONObject jsonObject = product.c;
                                                        String sSku = jsonObject.optString("productId");
                                                        if (sSku.equals("ages_1")) {
                                                                ++nbAchats;
                                                        }
                                                        if (sSku.equals("ages_2")) {
                                                                nbAchats += 2;
                                                        }
                                                        if (sSku.equals("ages_3")) {
                                                                nbAchats += 3;
                                                        }
                                                        if (sSku.equals("ages_5")) {
                                                                nbAchats += 5;
                                                        }
                                                }
                                                // With that total of 5 and a purchaseCount of 2, 5
                                                // is saved, nouveauxAchats is 3 and purchaseCount
                                                // becomes 5.
                                                if (nbAchats > activity.purchaseCount) {
                                                        activity.prefsEditor.putInt("achats", nbAchats);
                                                        activity.prefsEditor.apply();
                                                        int nouveauxAchats = nbAchats - activity.purchaseCount;
                                                        activity.purchaseCount = nbAchats;
                                                        String message;
                                                        Resources resources = activity.getApplication().getResources();
                                                        // A total of 1 uses old_achat. A larger total with
                                                        // one new credit uses old_achats1. Several new
                                                        // credits use old_achatsX with XX replaced by their
                                                        // number in English digits, which is 3 in the
                                                        // example.
                                                        if (nbAchats > 1) {
                                                                if (nouveauxAchats > 1) {
                                                                        String ppp = resources.getText(R.string.old_achatsX).toString();
                                                                        message = ppp.replace("XX", String.format(Locale.ENGLISH, "%d", nouveauxAchats));
                                                                } else {
                                                                        message = resources.getText(R.string.old_achats1).toString();
                                                                }
                                                        } else {
                                                                message = resources.getText(R.string.old_achat).toString();
                                                        }
                                                        Toast.makeText(activity.appContext, message, Toast.LENGTH_LONG).show();
                                                }
                                        }
                                }
                        };
                        // query of the "inapp" purchase history
                        b1.e_2 result;
                        // When billingClient.a() is false, the query is skipped and
                        // historyListener gets b1.p_2.l with a null list.
                        if (!billingClient.a()) {
                                result = b1.p_2.l;
                        } else {
                                // A non-null return from f ends b here; a null return makes
                                // historyListener run at once with the result of d() and a null
                                // list, which its guard turns into no change.
                                if (billingClient.f(new b1.i_2(billingClient, "inapp", historyListener, 1), 30000L, new b1.v(historyListener)) != null) {
                                        return;
                                }
                                result = billingClient.d();
                        }
                        historyListener.a(result, null);
                }
        }
}
