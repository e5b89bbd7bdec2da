/*
 * Stand-in for the Firebase Firestore client: the data of one document as it was when read.
 */
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    final String id;
    /**
     * Null when the document does not exist.
     */
    final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return id;
    }

    /**
     * Fills a new bean through its public setters; null when the document does not exist.
     */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : CustomClassMapper.toBean(data, valueType);
    }
}
