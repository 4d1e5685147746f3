// Stand-in for the billing service: the task that consumes (kind 0, f_2 listener) or
// acknowledges (kind 1, b_2 listener) a purchase; the listener hears the result on the main thread.
package b1;

import java.util.concurrent.Callable;

public final class t implements Callable<Void> {

    private final com.android.billingclient.api.b_2 client;
    private final a_2 params;
    private final Object listener;
    private final int kind;

    public t(com.android.billingclient.api.b_2 client, a_2 params, Object listener, int kind) {
        this.client = client;
        this.params = params;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public Void call() {
        e_2 result = client.consume(params.a, kind == 1);
        if (kind == 1) {
            client.post(() -> ((b_2) listener).j(result));
        } else {
            client.post(() -> ((f_2) listener).a(result));
        }
        return null;
    }
}
