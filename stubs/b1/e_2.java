// Stand-in for the billing service: the result of a billing call.
package b1;

public final class e_2 {

    /** The response code: 0 OK, otherwise the reason it failed. */
    public int a;
}
