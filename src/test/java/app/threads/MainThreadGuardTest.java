/*
 * Checks that MainThreadGuard reports the test thread as main and a worker thread as not. It also
 * checks that a task posted from the worker runs later, on the main thread.
 */
package app.threads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainThreadGuardTest {

    @Test
    public void tellsTheMainThreadAndHandsTasksToIt() throws Exception {
        MainThreadGuard guard = MainThreadGuard.getInstance();
        assertTrue(guard.isMainThread());

        AtomicBoolean offMain = new AtomicBoolean(true);
        AtomicBoolean ranOnMain = new AtomicBoolean(false);
        Thread worker = new Thread(() -> {
            offMain.set(!guard.isMainThread());
            guard.postToMainThread(() -> ranOnMain.set(guard.isMainThread()));
        });
        worker.start();
        // join makes the worker's writes visible before the asserts read them.
        worker.join();
        assertTrue(offMain.get());
        // The posted task waits in the main looper's queue until idle() drains it.
        assertFalse(ranOnMain.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ranOnMain.get());
    }
}
