// Stand-in for the billing service: the results it answers with.
package b1;

public final class p_2 {

    /** Acknowledge not supported. */
    public static final e_2 b = result(-2);
    /** Empty product type. */
    public static final e_2 e = result(5);
    /** Extra buy params not supported. */
    public static final e_2 f = result(-2);
    /** Offer id tokens not supported. */
    public static final e_2 g = result(-2);
    /** Invalid purchase token. */
    public static final e_2 i = result(5);
    /** Not connected. */
    public static final e_2 l = result(-1);
    /** Timed out. */
    public static final e_2 m = result(-3);
    /** Subscriptions not supported. */
    public static final e_2 n = result(-2);
    /** Subscription updates not supported. */
    public static final e_2 o = result(-2);
    /** Multi-item purchases not supported. */
    public static final e_2 p = result(-2);

    /** A result with that response code. */
    public static e_2 result(int code) {
        e_2 result = new e_2();
        result.a = code;
        return result;
    }
}
