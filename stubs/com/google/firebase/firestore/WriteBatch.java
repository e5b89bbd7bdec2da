/*
 * Stand-in for the Firebase Firestore client: writes kept in order and applied all at once by
 * commit(), or not at all when one of them fails.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WriteBatch {
    private final FirebaseFirestore firestore;
    private final List<Write> writes = new ArrayList<>();

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch set(DocumentReference documentRef, Object data) {
        writes.add(new Write(documentRef, CustomClassMapper.serializeDocument(data), false, null));
        return this;
    }

    public WriteBatch set(DocumentReference documentRef, Object data, SetOptions options) {
        writes.add(new Write(documentRef, CustomClassMapper.serializeDocument(data), false, options));
        return this;
    }

    public WriteBatch update(DocumentReference documentRef, String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> data = new HashMap<>();
        // Field names go in as plain keys, so a dotted path is not split into nested fields as the
        // real client does.
        data.put(field, value);
        // A trailing field without a value is dropped here, where the real client throws.
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            data.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return update(documentRef, data);
    }

    WriteBatch update(DocumentReference documentRef, Map<String, Object> data) {
        writes.add(new Write(documentRef, CustomClassMapper.serializeDocument(data), true, null));
        return this;
    }

    public WriteBatch delete(DocumentReference documentRef) {
        writes.add(new Write(documentRef, null, false, null));
        return this;
    }

    /**
     * Fails, writing nothing, when an update targets a missing document.
     */
    public Task<Void> commit() {
        Map<String, Map<String, Object>> staged = new HashMap<>();
        for (Write write : writes) {
            String path = write.document.path;
            Map<String, Object> current = staged.containsKey(path)
                    ? staged.get(path) : firestore.documents.get(path);
            if (write.update && current == null) {
                return FirebaseFirestore.fail(new Exception("NOT_FOUND: No document to update: " + path));
            }
            staged.put(path, write.applyTo(current));
        }
        for (Map.Entry<String, Map<String, Object>> document : staged.entrySet()) {
            if (document.getValue() == null) {
                firestore.documents.remove(document.getKey());
            } else {
                firestore.documents.put(document.getKey(), document.getValue());
            }
        }
        return FirebaseFirestore.succeed(null);
    }

    private static class Write {
        final DocumentReference document;
        /**
         * Null for a delete.
         */
        final Map<String, Object> data;
        final boolean update;
        /**
         * Null for a set that replaces the whole document.
         */
        final SetOptions options;

        Write(DocumentReference document, Map<String, Object> data, boolean update, SetOptions options) {
            this.document = document;
            this.data = data;
            this.update = update;
            this.options = options;
        }

        /**
         * The document after this write, as a new map; null when deleted.
         */
        Map<String, Object> applyTo(Map<String, Object> current) {
            if (data == null) {
                return null;
            }
            Map<String, Object> result = new HashMap<>();
            if ((update || options != null) && current != null) {
                // With SetOptions only top-level fields are kept, so a nested map in the data
                // replaces the stored one, where a real merged set merges into it.
                result.putAll(current);
            }
            for (Map.Entry<String, Object> field : data.entrySet()) {
                if (options == null || options.fields == null || options.fields.contains(field.getKey())) {
                    Object value = field.getValue();
                    result.put(field.getKey(), value instanceof FieldValue
                            ? ((FieldValue) value).applyTo(result.get(field.getKey())) : value);
                }
            }
            return result;
        }
    }
}
