package com.synenor.android.common.tasks;

/**
 * Result callback of an ExecutionTask; both methods are called on the main thread.
 */
public interface ExecutionTaskListener<T> {
    void onSucceed(T result);

    /**
     * e is exactly what doTask threw.
     */
    void onFailed(Exception e);
}
