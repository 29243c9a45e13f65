/*
 * Keeps one FirebaseAuth and one Firestore instance and works on a single document per collection:
 * the one whose id is the signed-in user's uid. Every document call therefore resolves userDoc
 * first and reports failure when nobody is signed in. Each asynchronous call builds its result
 * object up front and finishes through reply, which adds success and error and sends it to Unity.
 * Snapshot listeners are kept in maps, so a key is registered at most once and can be removed
 * later; the target-key listener also keeps the last field value to detect changes.
 */
package lansavan.cd.sdk.firestore;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.log.LogCenter;

/**
 * Firebase sign-in with the token of the game's Google or Facebook login, documents at
 * collection/uid of the signed-in user, their change listeners, and uploads to Storage.
 * Results reach Unity as JSON objects:
 * - OnFirebaseLoginResult {provider, success, uid | error}
 * - OnGetLoginUserInfoResult {uid, displayName, email}, or "" when nobody is signed in
 * - OnUpdateDocDataResult {logType, collection, success[, error]}
 * - OnGetFirebaseDocDataResult {logType, key, success, data | error}; a missing document gives data {}
 * - OnFireDataChangeResult {key, data}: each snapshot of an existing key/uid while registered,
 *   the current one first
 * - OnTargetKeyChangeResult {key, targetKey, value}: when the field differs from the value it had
 *   at the last snapshot; the first snapshot only records it
 * - OnUploadFileResult {localPath, cloudPath, success, bytes | error}
 */
public class FirestoreCenter {

    private static final String NO_USER = "no signed-in Firebase user";

    public Activity mActivity;

    private final FirebaseAuth mAuth = FirebaseAuth.getInstance();

    private final FirebaseFirestore mFirestore = FirebaseFirestore.getInstance();

    /**
     * Registrations made by addFireDataListener, keyed by collection; a key present here blocks a
     * second listener.
     */
    private final Map<String, ListenerRegistration> mDataListeners = new HashMap<>();

    /**
     * Registrations made by addTargetKeyListener, keyed by collection and field joined with "/",
     * e.g. "users/coins".
     */
    private final Map<String, ListenerRegistration> mTargetListeners = new HashMap<>();

    /** Last value seen for each key/targetKey listener. */
    private final Map<String, Object> mTargetValues = new HashMap<>();

    public FirestoreCenter(Activity activity) {
        mActivity = activity;
    }

    public void loginGoogle(Activity activity, String openId) {
        signIn("google", openId);
    }

    public void loginFacebook(Activity activity, String openId) {
        signIn("facebook", openId);
    }

    /**
     * Any provider other than "google" signs in with a Facebook access token. The result holds
     * provider from the start, and gets uid only after a successful sign-in.
     */
    private void signIn(String provider, String token) {
        JSONObject result = new JSONObject();
        result.put("provider", provider);
        try {
            mAuth.signInWithCredential("google".equals(provider)
                    ? GoogleAuthProvider.getCredential(token, null)
                    : FacebookAuthProvider.getCredential(token))
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // On success the task's result carries the signed-in user, whose uid is
                        // added before reply marks success.
                        result.put("uid", task.getResult().getUser().getUid());
                    }
                    reply("OnFirebaseLoginResult", result, task.getException());
                });
        } catch (IllegalArgumentException e) {
            // An empty token makes no credential.
            reply("OnFirebaseLoginResult", result, e);
        }
    }

    public void getLoginUserInfo(Activity activity) {
        FirebaseUser user = getFirebaseUser();
        // Stays empty when nobody is signed in, so Unity gets an empty string rather than JSON.
        String info = "";
        if (user != null) {
            JSONObject json = new JSONObject();
            json.put("uid", user.getUid());
            json.put("displayName", user.getDisplayName());
            json.put("email", user.getEmail());
            info = json.toJSONString();
        }
        SDKManager.getInstance().send2Unity("OnGetLoginUserInfoResult", info);
    }

    public void logoutByFirebase() {
        mAuth.signOut();
        LogCenter.eTest("firebase signed out");
    }

    public FirebaseUser getFirebaseUser() {
        return mAuth.getCurrentUser();
    }

    /**
     * The document of the signed-in user in the collection, or null when nobody is signed in.
     */
    private DocumentReference userDoc(String collection) {
        FirebaseUser user = getFirebaseUser();
        // The collection name comes from Unity and the document id is always the current uid, so
        // the same collection name maps to a different document for each user.
        return user == null ? null : mFirestore.collection(collection).document(user.getUid());
    }

    public void updateOrAddDocData(Activity activity, String logType, String collection, String docData) {
        JSONObject result = new JSONObject();
        result.put("logType", logType);
        result.put("collection", collection);
        DocumentReference doc = userDoc(collection);
        // Fails at once, without touching Firestore, when nobody is signed in.
        if (doc == null) {
            reply("OnUpdateDocDataResult", result, new IllegalStateException(NO_USER));
            return;
        }
        try {
            // Decimals are read as Double: Firestore takes no BigDecimal.
            JSONObject data = JSON.parseObject(docData, JSONObject.class,
                JSON.DEFAULT_PARSER_FEATURE & ~Feature.UseBigDecimal.mask);
            // merge replaces only the fields present in data and keeps the document's other
            // fields; a missing document is created.
            doc.set(data, SetOptions.merge())
                .addOnCompleteListener(task -> reply("OnUpdateDocDataResult", result, task.getException()));
        } catch (Exception e) {
            // Invalid JSON from Unity is reported through the same result message instead of being
            // thrown to the caller.
            reply("OnUpdateDocDataResult", result, e);
        }
    }

    /**
     * key is used as the collection name; the document read is the user's own document in it.
     */
    public void getFirebaseDocData(String key, String logType) {
        JSONObject result = new JSONObject();
        result.put("logType", logType);
        result.put("key", key);
        DocumentReference doc = userDoc(key);
        if (doc == null) {
            reply("OnGetFirebaseDocDataResult", result, new IllegalStateException(NO_USER));
            return;
        }
        doc.get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Map<String, Object> data = task.getResult().getData();
                result.put("data", data == null ? new JSONObject() : data);
            }
            reply("OnGetFirebaseDocDataResult", result, task.getException());
        });
    }

    public void addFireDataListener(String key) {
        DocumentReference doc = userDoc(key);
        // A key already registered is skipped, so a second call does not double the messages;
        // Unity is told nothing either way.
        if (doc == null || mDataListeners.containsKey(key)) {
            LogCenter.eTest("addFireDataListener skipped: " + key);
            return;
        }
        mDataListeners.put(key, doc.addSnapshotListener((snapshot, error) -> {
            // Errors and snapshots of a missing document are only logged, so Unity hears nothing
            // for them.
            if (snapshot == null || snapshot.getData() == null) {
                LogCenter.eTest("fire data " + key + ": " + error);
                return;
            }
            JSONObject json = new JSONObject();
            json.put("key", key);
            json.put("data", snapshot.getData());
            SDKManager.getInstance().send2Unity("OnFireDataChangeResult", json.toJSONString());
        }));
    }

    public void removeFireDataListener(String key) {
        // Removes and unregisters the listener if there is one; an unknown key does nothing.
        remove(mDataListeners, key);
    }

    public void addTargetKeyListener(String key, String targetKey) {
        // The id joins collection and field, so one collection can have listeners on several
        // fields.
        String id = key + "/" + targetKey;
        DocumentReference doc = userDoc(key);
        if (doc == null || mTargetListeners.containsKey(id)) {
            LogCenter.eTest("addTargetKeyListener skipped: " + id);
            return;
        }
        mTargetListeners.put(id, doc.addSnapshotListener((snapshot, error) -> {
            if (snapshot == null) {
                LogCenter.eTest("target key " + id + ": " + error);
                return;
            }
            Object value = snapshot.get(targetKey);
            // Computed before put, because put stores the new value and the map would then always
            // contain id.
            boolean first = !mTargetValues.containsKey(id);
            // put returns the previous value. With values 3, 3, 4 in successive snapshots, the
            // first is only stored, the second equals 3 and is ignored, and the third returns 3,
            // differs and is sent. A field that disappears reads as null and counts as a change.
            if (!Objects.equals(mTargetValues.put(id, value), value) && !first) {
                JSONObject json = new JSONObject();
                json.put("key", key);
                json.put("targetKey", targetKey);
                json.put("value", value);
                SDKManager.getInstance().send2Unity("OnTargetKeyChangeResult", json.toJSONString());
            }
        }));
    }

    public void removeTargetKeyListener(String key, String targetKey) {
        remove(mTargetListeners, key + "/" + targetKey);
        // The stored value is dropped too, so adding the listener again treats its first snapshot
        // as new and does not send it.
        mTargetValues.remove(key + "/" + targetKey);
    }

    /**
     * Unregisters with Firestore only if the id was registered; a missing id is ignored.
     */
    private static void remove(Map<String, ListenerRegistration> listeners, String id) {
        ListenerRegistration registration = listeners.remove(id);
        if (registration != null) {
            registration.remove();
        }
    }

    /**
     * Needs no signed-in user; cloudPath is taken relative to the Storage root.
     */
    public void uploadFile(String localPath, String cloudPath) {
        JSONObject result = new JSONObject();
        result.put("localPath", localPath);
        result.put("cloudPath", cloudPath);
        FirebaseStorage.getInstance().getReference().child(cloudPath)
            .putFile(Uri.fromFile(new File(localPath)))
            .addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // bytes is the transferred count reported by the finished upload task.
                    result.put("bytes", task.getResult().getBytesTransferred());
                }
                reply("OnUploadFileResult", result, task.getException());
            });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Sign-in takes the token of the game's own login, so no activity is started for a result.
    }

    /**
     * success is true exactly when error is null; an exception without a message is sent as the
     * text "null". The result object is changed in place, then sent as JSON.
     */
    private static void reply(String method, JSONObject result, Exception error) {
        result.put("success", error == null);
        if (error != null) {
            LogCenter.e(method + ": " + error);
            result.put("error", String.valueOf(error.getMessage()));
        }
        SDKManager.getInstance().send2Unity(method, result.toJSONString());
    }
}
