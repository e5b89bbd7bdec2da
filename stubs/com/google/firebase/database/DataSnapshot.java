/*
 * Stand-in for the Firebase Realtime Database client: the value of a node as it was when read.
 */
package com.google.firebase.database;

public class DataSnapshot {
    /**
     * Null when the node does not exist.
     */
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /**
     * A node comes back as a new bean filled through its public setters; null when it does not
     * exist.
     */
    public <T> T getValue(Class<T> valueType) {
        return CustomClassMapper.convert(value, valueType);
    }
}
