/*
 * Checks that BestHourCalculator, given one HourScore per game, returns the hour whose games score
 * best on average, and -1 for an empty list.
 */
package com.synenor.android.client.utils;

import static org.junit.Assert.assertEquals;

import com.synenor.android.server.database.entities.HourScore;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class BestHourCalculatorTest {

    /**
     * Builds one game's entry with only hour, clicks and speed set.
     */
    private static HourScore score(int hour, int clicks, int speed) {
        HourScore hourScore = new HourScore();
        hourScore.setHour(hour);
        hourScore.setClicks(clicks);
        hourScore.setSpeed(speed);
        return hourScore;
    }

    @Test
    public void picksTheHourWithTheBestAverageScore() {
        // hour 9: (10*2+30 + 30*2+10) / 2 = 60; hour 21: (20*2+30) = 70; hour 3: 20*2+0 = 40
        int best = new BestHourCalculator(Arrays.asList(
                score(9, 10, 30), score(21, 20, 30), score(9, 30, 10), score(3, 20, 0)
        )).calculate();
        // Adding up hour 9's two entries (50 + 70 = 120) would beat hour 21's 70, so a result of
        // 21 shows that one hour's entries are averaged.
        assertEquals(21, best);
    }

    @Test
    public void noGamesGiveMinusOne() {
        assertEquals(-1, new BestHourCalculator(new ArrayList<>()).calculate());
    }
}
