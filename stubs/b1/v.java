// Stand-in for the billing service: what a purchase history query's listener hears when it times
// out.
package b1;

public final class v implements Runnable {

    private final g_2 listener;

    public v(g_2 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(p_2.m, null);
    }
}
