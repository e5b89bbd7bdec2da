/*
 * Stand-in for the Firebase Firestore client: field transforms applied to the stored value when a
 * write is committed.
 */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

public abstract class FieldValue {

    FieldValue() {
    }

    /**
     * The new field value, given the stored one (null when the field is missing).
     */
    abstract Object applyTo(Object previous);

    /**
     * Adds to the stored number; a missing or non-numeric field counts as 0.
     */
    public static FieldValue increment(final long amount) {
        return new FieldValue() {
            @Override
            Object applyTo(Object previous) {
                if (previous instanceof Long) {
                    return (Long) previous + amount;
                }
                if (previous instanceof Double) {
                    return (Double) previous + amount;
                }
                return amount;
            }
        };
    }

    /**
     * Appends each element that the stored array does not hold yet.
     */
    public static FieldValue arrayUnion(final Object... elements) {
        return new FieldValue() {
            @Override
            Object applyTo(Object previous) {
                List<Object> list = previous instanceof List
                        ? new ArrayList<Object>((List<?>) previous) : new ArrayList<Object>();
                for (Object element : elements) {
                    Object value = CustomClassMapper.serialize(element);
                    if (!list.contains(value)) {
                        list.add(value);
                    }
                }
                return list;
            }
        };
    }
}
