/*
 * Stand-in for the Firebase Firestore client: an in-memory document store shared by the process.
 * Documents are plain maps kept under their path ("collection/id"); results are real Tasks
 * completed on the main thread, as the real client delivers them.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    /**
     * Document data by path; a stored map is replaced on every write, never changed in place, so
     * snapshots can keep it.
     */
    final Map<String, Map<String, Object>> documents = new TreeMap<>();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    /**
     * For tests: removes every document, so the next test starts from an empty store.
     */
    public void clear() {
        documents.clear();
    }

    static <T> Task<T> succeed(final T result) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                source.setResult(result);
            }
        });
        return source.getTask();
    }

    static <T> Task<T> fail(final Exception exception) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                source.setException(exception);
            }
        });
        return source.getTask();
    }
}
