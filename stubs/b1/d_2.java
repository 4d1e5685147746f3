// Stand-in for the billing service: the params of a purchase flow.
package b1;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

public final class d_2 {

    /** Whether the product names its package. */
    public boolean a;
    /** Obfuscated account id. */
    public String b;
    /** The product this one replaces. */
    public String c;
    /** The token of the purchase this one replaces. */
    public String d;
    /** Obfuscated profile id. */
    public String e;
    /** Proration mode. */
    public int f;
    /** The products to buy. */
    public ArrayList<SkuDetails> g;
    /** A VR purchase. */
    public boolean h;
}
