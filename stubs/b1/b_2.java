// Stand-in for the billing service: the listener of an acknowledgement.
package b1;

public interface b_2 {

    void j(e_2 result);
}
