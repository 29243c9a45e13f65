// Stand-in for Cloud Storage for Firebase (firebase-storage): the bucket is the folder
// firebase-storage in the app's files dir.
package com.google.firebase.storage;

import android.content.Context;

import java.io.File;

public class FirebaseStorage {

    private final File mBucket;

    private FirebaseStorage(File bucket) {
        mBucket = bucket;
    }

    /** Holds no state of its own, so each call may give a new one over the same folder. */
    public static FirebaseStorage getInstance() {
        try {
            // Like the real one, it takes no context: it finds the running application.
            Context app = (Context) Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null);
            return new FirebaseStorage(new File(app.getFilesDir(), "firebase-storage"));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public StorageReference getReference() {
        return new StorageReference(mBucket);
    }
}
