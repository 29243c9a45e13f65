// Stand-in for Cloud Firestore's document snapshot (firebase-firestore): a copy of the data.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {

    private final Map<String, Object> mData;

    DocumentSnapshot(Map<String, Object> data) {
        mData = data;
    }

    /** Null when the document does not exist. */
    public Map<String, Object> getData() {
        return mData;
    }

    public Object get(String field) {
        return mData == null ? null : mData.get(field);
    }
}
