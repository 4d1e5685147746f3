// Stand-in for the billing service: the params of a consumption or acknowledgement.
package b1;

public final class a_2 {

    /** The purchase token. */
    public String a;
}
