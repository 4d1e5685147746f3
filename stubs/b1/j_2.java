// Stand-in for the billing service: the listener of product details.
package b1;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface j_2 {

    void a(e_2 result, List<SkuDetails> details);
}
