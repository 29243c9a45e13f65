// Stand-in for Cloud Firestore's document reference (firebase-firestore): writes merge into the
// in-memory document and reach each listener; a listener also gets the state when added.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Documents live only in this process's memory, unlike Firestore, which syncs them with its
 * server. Every task this returns is already complete.
 */
public class DocumentReference {

    private final FirebaseFirestore mFirestore;

    private final String mPath;

    DocumentReference(FirebaseFirestore firestore, String path) {
        mFirestore = firestore;
        mPath = path;
    }

    /** Only merging writes are made (SetOptions.merge()). */
    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data, SetOptions options) {
        // options is ignored, so every write merges, whereas Firestore replaces the whole document
        // unless merge options are given.
        Map<String, Object> document = mFirestore.documents.get(mPath);
        document = merge(document == null ? new HashMap<>() : document, (Map<String, Object>) data);
        mFirestore.documents.put(mPath, document);
        for (EventListener<DocumentSnapshot> listener : new ArrayList<>(mFirestore.listenersOf(mPath))) {
            deliver(listener);
        }
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(snapshot());
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        List<EventListener<DocumentSnapshot>> listeners = mFirestore.listenersOf(mPath);
        listeners.add(listener);
        deliver(listener);
        return () -> listeners.remove(listener);
    }

    private void deliver(EventListener<DocumentSnapshot> listener) {
        DocumentSnapshot snapshot = snapshot();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mFirestore.listenersOf(mPath).contains(listener)) {
                listener.onEvent(snapshot, null);
            }
        });
    }

    private DocumentSnapshot snapshot() {
        Map<String, Object> document = mFirestore.documents.get(mPath);
        return new DocumentSnapshot(document == null ? null : merge(new HashMap<>(), document));
    }

    /** Puts each field of from into into, merging nested maps field by field; gives into. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> merge(Map<String, Object> into, Map<String, Object> from) {
        for (Map.Entry<String, Object> field : from.entrySet()) {
            Object old = into.get(field.getKey());
            Object value = field.getValue();
            if (value instanceof Map) {
                value = merge(old instanceof Map ? (Map<String, Object>) old : new HashMap<>(),
                    (Map<String, Object>) value);
            }
            into.put(field.getKey(), value);
        }
        return into;
    }
}
