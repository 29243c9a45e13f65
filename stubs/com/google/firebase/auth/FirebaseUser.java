// Stand-in for Firebase Authentication's signed-in user (firebase-auth). A token carries no
// profile, so name and e-mail stay unknown.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String mUid;

    FirebaseUser(String uid) {
        mUid = uid;
    }

    public String getUid() {
        return mUid;
    }

    public String getDisplayName() {
        return null;
    }

    public String getEmail() {
        return null;
    }
}
