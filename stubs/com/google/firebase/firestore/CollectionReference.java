// Stand-in for Cloud Firestore's collection reference (firebase-firestore).
package com.google.firebase.firestore;

/**
 * Only document(id) exists here, joining path and id with a slash.
 */
public class CollectionReference {

    private final FirebaseFirestore mFirestore;

    private final String mPath;

    CollectionReference(FirebaseFirestore firestore, String path) {
        mFirestore = firestore;
        mPath = path;
    }

    public DocumentReference document(String id) {
        return new DocumentReference(mFirestore, mPath + "/" + id);
    }
}
