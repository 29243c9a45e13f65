// Stand-in for Cloud Firestore (firebase-firestore): documents held in memory in this process,
// merge writes, reads, and snapshot listeners called on the main thread.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {

    private static FirebaseFirestore sInstance;

    /** Document data by path "collection/id". */
    final Map<String, Map<String, Object>> documents = new HashMap<>();

    final Map<String, List<EventListener<DocumentSnapshot>>> listeners = new HashMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseFirestore();
        }
        return sInstance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    List<EventListener<DocumentSnapshot>> listenersOf(String path) {
        List<EventListener<DocumentSnapshot>> list = listeners.get(path);
        if (list == null) {
            listeners.put(path, list = new ArrayList<>());
        }
        return list;
    }
}
