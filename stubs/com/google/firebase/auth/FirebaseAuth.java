// Stand-in for Firebase Authentication (firebase-auth), a sign-in service: no server; a credential
// signs in at once to a uid derived from its provider and token.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth sInstance;

    private FirebaseUser mUser;

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    public FirebaseUser getCurrentUser() {
        return mUser;
    }

    public void signOut() {
        mUser = null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String id = credential.provider + ":" + credential.token;
        FirebaseUser user = new FirebaseUser(
            UUID.nameUUIDFromBytes(id.getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
        mUser = user;
        return Tasks.forResult(() -> user);
    }
}
