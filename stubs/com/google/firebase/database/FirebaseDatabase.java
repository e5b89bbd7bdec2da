/*
 * Stand-in for the Firebase Realtime Database client: an in-memory tree shared by the process,
 * starting from the server data in stubs/com/google/firebase/database/database.json (read relative
 * to the working directory, the project root).
 */
package com.google.firebase.database;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseDatabase {
    private static final String DATA_FILE = "stubs/com/google/firebase/database/database.json";
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /**
     * Nodes are maps, leaves are strings and numbers; a node is replaced on every write, never
     * changed in place, so snapshots can keep it.
     */
    private Object root;

    private FirebaseDatabase() {
        reset();
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /**
     * For tests: puts the tree back to the content of the data file.
     */
    public void reset() {
        StringBuilder text = new StringBuilder();
        try (Reader reader = new InputStreamReader(new FileInputStream(DATA_FILE), "UTF-8")) {
            char[] buffer = new char[4096];
            for (int n; (n = reader.read(buffer)) != -1; ) {
                text.append(buffer, 0, n);
            }
            root = fromJson(new JSONObject(text.toString()));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read " + DATA_FILE, e);
        }
    }

    Object getValue(String path) {
        Object node = root;
        for (String key : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    void setValue(String path, Object value) {
        root = put(root, path.split("/"), 0, value);
    }

    /**
     * A copy of the node with the value put under the remaining keys; nodes left empty are dropped.
     */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] keys, int index, Object value) {
        if (index == keys.length) {
            return value;
        }
        Map<String, Object> map = node instanceof Map
                ? new HashMap<>((Map<String, Object>) node) : new HashMap<String, Object>();
        Object child = put(map.get(keys[index]), keys, index + 1, value);
        if (child == null) {
            map.remove(keys[index]);
        } else {
            map.put(keys[index], child);
        }
        return map.isEmpty() ? null : map;
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (json instanceof Integer) {
            return ((Integer) json).longValue();
        }
        // JSON arrays stay JSONArray here; the real client gives array-like nodes back as lists.
        return json;
    }
}
