package com.synenor.android.common.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Work that runs off the main thread. doTask runs on one shared background thread, so tasks run
 * one after another in the order they were executed; the listener is called on the main thread.
 */
public abstract class ExecutionTask<T> {
    /**
     * One thread for all subclasses: a slow doTask delays every task queued after it.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs on the background thread; an exception thrown here is passed to onFailed.
     */
    protected abstract T doTask();

    public void execute() {
        execute(null);
    }

    /**
     * Queues the task; a null listener means nobody is told about the result.
     */
    public void execute(final ExecutionTaskListener<T> listener) {
        executor.execute(() -> {
            try {
                final T result = doTask();
                if (listener != null) {
                    // Posted rather than called, so listeners run on the main thread and an
                    // exception they throw never reaches the catch below.
                    mainHandler.post(() -> listener.onSucceed(result));
                }
            } catch (final Exception e) {
                if (listener != null) {
                    mainHandler.post(() -> listener.onFailed(e));
                }
            }
        });
    }
}
