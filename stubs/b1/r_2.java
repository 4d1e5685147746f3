// Stand-in for the billing service: a product asked for in a details query.
package b1;

public final class r_2 {

    public final String a;

    public r_2(String sku) {
        a = sku;
    }
}
