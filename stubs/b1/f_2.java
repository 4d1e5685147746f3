// Stand-in for the billing service: the listener of a consumption.
package b1;

public interface f_2 {

    void a(e_2 result);
}
