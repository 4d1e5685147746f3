// Stand-in for the billing service: the listener of the connection's state.
package b1;

public interface c {

    /** The service disconnected. */
    void a();

    /** Setup finished with result. */
    void b(e_2 result);
}
