// Stand-in for the billing service: what a details query's listener (kind 1, j_2) or an
// acknowledgement's listener (kind 2, b_2) hears when it times out.
package b1;

public final class n_2 implements Runnable {

    private final Object listener;
    private final int kind;

    public n_2(Object listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            ((j_2) listener).a(p_2.m, null);
        } else {
            ((b_2) listener).j(p_2.m);
        }
    }
}
