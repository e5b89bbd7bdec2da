/*
 * Exercises CloudFacade's per-clicks counters against Firestore under Robolectric. setUp calls
 * Tests.reset and then records three first bests (50, 50 and 120) through reachBest. reachBest
 * writes an increment of the new best, plus a decrement of the old best when there was one, in a
 * single WriteBatch. Every task is read through result, which calls Tests.settle and then fails
 * the test unless the task succeeded.
 */
package com.synenor.android.common.facade;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.synenor.android.Tests;
import com.synenor.android.server.firestore.entities.Score;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.TreeMap;

/**
 * The leaderboard rank data kept through Facade.getInstance().cloud(): one counter document per
 * best clicks value, and the rank read back from the counters above a score.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CloudFacadeTest {

    private CloudFacade cloud;

    @Before
    public void setUp() {
        Tests.reset(RuntimeEnvironment.getApplication());
        cloud = Facade.getInstance().cloud();
        // An oldBest of 0 means the user had no earlier best, so only an increment is written.
        // After these three calls the counters read 50 → 2 and 120 → 1.
        reachBest(0, 50);
        reachBest(0, 50);
        reachBest(0, 120);
    }

    /**
     * As MainActivity.updateUserScore does: increment the new best and decrement the old one in
     * one batch.
     */
    @Test
    public void newBestMovesOneUserFromTheOldValueToTheNewOne() {
        // Moves one of the two users at 50 to 80, which should leave one user each at 50, 80 and
        // 120.
        reachBest(50, 80);

        Map<Integer, Integer> counts = new TreeMap<>();
        for (DocumentSnapshot document : result(cloud.getGreaterThanClicks(0)).getDocuments()) {
            Score score = document.toObject(Score.class);
            // Each counter's document id must be its clicks value written as text.
            assertEquals(String.valueOf(score.getValue()), document.getId());
            counts.put(score.getValue(), score.getCount());
        }
        assertEquals("{50=1, 80=1, 120=1}", counts.toString());
    }

    /**
     * Rank = 1 + the counts of the documents above the score, as TopScoresFragment and
     * UserFragment add them.
     */
    @Test
    public void rankCountsTheUsersWithAHigherBest() {
        reachBest(0, 120);
        reachBest(0, 80);

        assertEquals(1, rank(120));
        // After setUp and the two calls above, the counters read 50 → 2, 80 → 1 and 120 → 2.
        // rank(80) is 1 + 2 = 3, and rank(10) is 1 + 2 + 1 + 2 = 6. rank(120) being 1 shows the
        // query takes only values strictly greater.
        assertEquals(3, rank(80));
        assertEquals(4, rank(50));
        assertEquals(6, rank(10));
    }

    private void reachBest(int oldBest, int newBest) {
        WriteBatch batch = FirebaseFirestore.getInstance().batch();
        cloud.incrementClicks(batch, newBest);
        if (oldBest != 0) {
            cloud.decrementClicks(batch, oldBest);
        }
        result(batch.commit());
    }

    private int rank(int clicks) {
        int position = 1;
        for (DocumentSnapshot document : result(cloud.getGreaterThanClicks(clicks)).getDocuments()) {
            position += document.toObject(Score.class).getCount();
        }
        return position;
    }

    private static <T> T result(Task<T> task) {
        Tests.settle();
        if (!task.isSuccessful()) {
            throw new AssertionError("task did not succeed", task.getException());
        }
        return task.getResult();
    }
}
