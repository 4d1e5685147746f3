// Stand-in for the billing service: the listener of purchase updates.
package b1;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface h_2 {

    void k(e_2 result, List<Purchase> purchases);
}
