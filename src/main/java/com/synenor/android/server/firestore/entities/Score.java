package com.synenor.android.server.firestore.entities;

/**
 * Firestore-mapped best score count: value is a best score, count is how many users have exactly
 * that best score. Needs the public no-argument constructor and getter/setter pairs for mapping.
 */
public class Score {

    /**
     * The tests read it from the counter document whose id is this value as text, such as
     * speed/100.
     */
    private int value;
    private int count;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
