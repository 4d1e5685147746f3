// Stand-in for the billing service: what a consumption's listener hears when it times out.
package b1;

public final class l_2 implements Runnable {

    private final f_2 listener;

    public l_2(com.android.billingclient.api.b_2 client, f_2 listener, a_2 params, int kind) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(p_2.m);
    }
}
