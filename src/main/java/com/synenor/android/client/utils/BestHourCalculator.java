/*
 * Picks the hour with the best combined score from a list of hour-score records. calculate groups
 * the records by hour into per-hour accumulators that sum clicks and speed and count entries. It
 * then scans those buckets and keeps the hour with the highest weighted average. An empty list
 * returns -1.
 */
package com.synenor.android.client.utils;

import com.synenor.android.server.database.entities.HourScore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BestHourCalculator {

    private List<HourScore> hourScores;

    public BestHourCalculator(List<HourScore> hourScores) {
        this.hourScores = hourScores;
    }

    public int calculate() {
        Map<Integer, ClicksSpeedCounter> hourClicksResults = new HashMap<>();
        for (HourScore hourScore : this.hourScores) {
            // Creates the accumulator the first time an hour appears, so all records for one hour
            // share a single bucket.
            if (!hourClicksResults.containsKey(hourScore.getHour()))
                hourClicksResults.put(hourScore.getHour(), new ClicksSpeedCounter());
            hourClicksResults.get(
                    hourScore.getHour()
            ).addClicksAvgTime(hourScore.getClicks(), hourScore.getSpeed());
        }

        float bestScore = 0;
        int bestHour = -1;
        for (Integer key : hourClicksResults.keySet()) {
            float score = hourClicksResults.get(key).calculate();
            // The bestHour == -1 test accepts the first hour unconditionally, so a zero or
            // negative score can still win; on equal scores the hour seen first in HashMap
            // iteration order is kept.
            if (bestHour == -1 || score > bestScore) {
                bestHour = key;
                bestScore = score;
            }
        }

        return bestHour;
    }

    private class ClicksSpeedCounter {

        private int count = 0;
        private int clicks = 0;
        private int speed = 0;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getClicks() {
            return clicks;
        }

        public void setClicks(int clicks) {
            this.clicks = clicks;
        }

        public int getSpeed() {
            return speed;
        }

        public void setSpeed(int speed) {
            this.speed = speed;
        }

        public void addClicksAvgTime(int clicks, int avgTime) {
            this.count += 1;
            this.clicks += clicks;
            this.speed += avgTime;
        }

        // The equation weight is 2/3 for clicks and 1/3 for avgTime per click
        public float calculate() {
            // Two records of 10 clicks/speed 4 and 20 clicks/speed 8 give clicks 30, speed 12 and
            // count 2, so (60 + 12) / 2 = 36. Buckets are only created right before a record is
            // added, so count is at least 1 here.
            return (this.clicks * 2 + this.speed) / (float) this.count;
        }
    }
}
