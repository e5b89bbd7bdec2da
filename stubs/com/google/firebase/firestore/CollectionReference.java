/*
 * Stand-in for the Firebase Firestore client: a collection, queried as a whole or narrowed through
 * the Query methods it inherits.
 */
package com.google.firebase.firestore;

import java.util.Random;

public class CollectionReference extends Query {
    private static final String AUTO_ID_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random RANDOM = new Random();

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    /**
     * A reference under a new random 20-character id, as the real client makes them; nothing is
     * written.
     */
    public DocumentReference document() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(AUTO_ID_CHARS.charAt(RANDOM.nextInt(AUTO_ID_CHARS.length())));
        }
        return document(id.toString());
    }

    public DocumentReference document(String documentPath) {
        // The path is not checked here; the real client rejects a null or collection path.
        return new DocumentReference(firestore, path + "/" + documentPath, documentPath);
    }
}
