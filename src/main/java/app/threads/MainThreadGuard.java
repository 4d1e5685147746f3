package app.threads;

import android.os.Looper;

import androidx.arch.core.executor.DefaultTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;

public final class MainThreadGuard extends TaskExecutor {

    public static volatile MainThreadGuard instance;
    public TaskExecutor mainThreadState;
    public TaskExecutor defaultState;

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
        defaultState = new DefaultTaskExecutor();
        // Both fields start as the same executor object.
        mainThreadState = defaultState;
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        mainThreadState.executeOnDiskIO(runnable);
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        mainThreadState.postToMainThread(runnable);
    }

    public final boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
