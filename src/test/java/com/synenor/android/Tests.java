package com.synenor.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.LocalStore;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.synenor.android.common.tasks.ExecutionTask;
import com.synenor.android.common.tasks.ExecutionTaskListener;
import com.synenor.android.server.database.AppDatabase;

/**
 * Shared by the Robolectric tests: lets the queued background work and the callbacks it posts
 * finish, and puts the stand-ins and the game database back to their first state.
 */
public final class Tests {

    private Tests() {
    }

    /**
     * Runs the main looper until the tasks queued so far, and those their callbacks queue, are done.
     */
    public static void settle() {
        // Three rounds because a callback run in one round may queue more background work, which
        // the next round waits behind.
        for (int round = 0; round < 3; round++) {
            final boolean[] done = {false};
            // A no-op task queued behind everything else; the single background thread runs it
            // last, so its callback means the earlier work is done.
            new ExecutionTask<Void>() {
                @Override
                protected Void doTask() {
                    return null;
                }
            }.execute(new ExecutionTaskListener<Void>() {
                @Override
                public void onSucceed(Void result) {
                    done[0] = true;
                }

                @Override
                public void onFailed(Exception e) {
                    done[0] = true;
                }
            });
            // Up to 500 polls of 5 ms, about 2.5 s, idling the main looper so the posted callbacks
            // run.
            for (int i = 0; i < 500 && !done[0]; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            // Runs whatever the callbacks run above left posted.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The animated properties of the views, to tell whether an animation still moves them.
     */
    public static String pose(View... views) {
        StringBuilder pose = new StringBuilder();
        for (View view : views) {
            // Fields are split by spaces and views by ';', so two poses match only when every view
            // holds still.
            pose.append(view.getRotation()).append(' ').append(view.getRotationY()).append(' ')
                    .append(view.getAlpha()).append(' ').append(view.getTranslationX()).append(' ')
                    .append(view.getTranslationY()).append(';');
        }
        return pose.toString();
    }

    /**
     * The cloud, sign-in, store and game database start as their data files hold, or empty, for
     * each test; the database and the stand-ins live as long as the test JVM.
     */
    public static void reset(final Context context) {
        FirebaseFirestore.getInstance().clear();
        FirebaseDatabase.getInstance().reset();
        FirebaseAuth.getInstance().signOut();
        LoginManager.useAccount(null);
        LocalStore.clear();
        // Room refuses clearAllTables on the main thread, so it runs on the task thread and settle
        // waits for it.
        new ExecutionTask<Void>() {
            @Override
            protected Void doTask() {
                AppDatabase.getInstance(context).clearAllTables();
                return null;
            }
        }.execute();
        settle();
    }
}
