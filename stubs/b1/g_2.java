// Stand-in for the billing service: the listener of the purchase history.
package b1;

import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.List;

public interface g_2 {

    void a(e_2 result, List<PurchaseHistoryRecord> records);
}
