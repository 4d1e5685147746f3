package app.threads;

import android.os.Looper;

import androidx.activity.result.d_2;

public final class MainThreadGuard extends d_2 {

    public static volatile MainThreadGuard instance;
    public ThreadState mainThreadState;
    public ThreadState defaultState;

    /**
     * Double-checked locking. The volatile field makes a fully built instance visible to threads
     * that skip the lock.
     */
    public static MainThreadGuard getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (MainThreadGuard.class) {
            if (instance == null) {
                instance = new MainThreadGuard();
            }
        }
        return instance;
    }

    public MainThreadGuard() {
        defaultState = new ThreadState();
        // Both fields start as the same ThreadState object.
        mainThreadState = defaultState;
    }

    public final boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
