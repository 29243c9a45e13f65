// Stand-in for Cloud Firestore's write options (firebase-firestore): merging is the only one used.
package com.google.firebase.firestore;

public class SetOptions {

    private static final SetOptions MERGE = new SetOptions();

    public static SetOptions merge() {
        return MERGE;
    }
}
