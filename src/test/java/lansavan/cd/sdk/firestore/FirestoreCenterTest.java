/*
 * Robolectric tests of the Firebase-backed part of the SDK: sign-in, document writes and reads,
 * change listeners, file upload and reports of Unity exceptions. Results are read from the
 * messages the SDK sends to the game, through lastMessage and messageCount from the base test, and
 * from Crashlytics log entries that carry a throwable. Most calls finish on posted tasks, so each
 * is followed by idle() before its result is checked. The login helper signs in and returns the
 * uid from the latest result, and later calls act on that user's documents.
 */
package lansavan.cd.sdk.firestore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import lansavan.cd.sdk.GameTest;

public class FirestoreCenterTest extends GameTest {

    private JSONObject last(String method) {
        // Parses the latest message sent to the given game method as a JSON object.
        return JSON.parseObject(lastMessage(method));
    }

    /** Signs in with a Google token (a new uid per token, so tests share no documents). */
    private String login(String token) {
        sdk.loginGoogle(token);
        idle();
        // The uid is read from the newest login result, so it belongs to this call.
        return last("OnFirebaseLoginResult").getString("uid");
    }

    private List<ShadowLog.LogItem> reports() {
        List<ShadowLog.LogItem> reports = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseCrashlytics")) {
            // Only entries with a throwable count as crash reports; plain log lines under the same
            // tag are skipped.
            if (item.throwable != null) {
                reports.add(item);
            }
        }
        return reports;
    }

    @Test
    public void loginGoogle() {
        // Logged out first, an empty token must fail with provider google and leave no current
        // user.
        sdk.logoutByFirebase();
        sdk.loginGoogle("");
        idle();
        JSONObject result = last("OnFirebaseLoginResult");
        assertFalse(result.getBooleanValue("success"));
        assertEquals("google", result.getString("provider"));
        assertNull(sdk.mFirestoreCenter.getFirebaseUser());

        String uid = login("google-token");
        assertTrue(last("OnFirebaseLoginResult").getBooleanValue("success"));
        assertEquals(uid, sdk.mFirestoreCenter.getFirebaseUser().getUid());
        // Signing in again with the same token gives the same uid.
        assertEquals(uid, login("google-token"));
    }

    @Test
    public void loginFacebook() {
        sdk.loginFacebook("same-token");
        idle();
        JSONObject result = last("OnFirebaseLoginResult");
        assertTrue(result.getBooleanValue("success"));
        assertEquals("facebook", result.getString("provider"));
        assertEquals(result.getString("uid"), sdk.mFirestoreCenter.getFirebaseUser().getUid());
        // The same token text through Google gives another uid than through Facebook, so the uid
        // depends on the provider too.
        assertNotEquals(result.getString("uid"), login("same-token"));
    }

    @Test
    public void loginUserInfoAndLogout() {
        sdk.logoutByFirebase();
        sdk.getLoginUserInfo();
        // While logged out the info message is an empty string.
        assertEquals("", lastMessage("OnGetLoginUserInfoResult"));

        String uid = login("info-token");
        sdk.getLoginUserInfo();
        assertEquals(uid, last("OnGetLoginUserInfoResult").getString("uid"));

        sdk.logoutByFirebase();
        assertNull(sdk.mFirestoreCenter.getFirebaseUser());
        sdk.getLoginUserInfo();
        // One message per call: logged out, logged in, logged out again.
        assertEquals(3, messageCount("OnGetLoginUserInfoResult"));
        assertEquals("", lastMessage("OnGetLoginUserInfoResult"));
    }

    @Test
    public void updateThenGetDocDataMerges() {
        sdk.logoutByFirebase();
        // A write while logged out reports failure.
        sdk.updateOrAddDocData("save", "progress", "{\"level\":1}");
        idle();
        assertFalse(last("OnUpdateDocDataResult").getBooleanValue("success"));

        login("doc-token");
        sdk.updateOrAddDocData("save", "progress", "{\"level\":1,\"bag\":{\"gem\":2},\"rate\":0.5}");
        // The second write adds "coins" and merges its "bag" with the first one's instead of
        // replacing it.
        sdk.updateOrAddDocData("save", "progress", "{\"coins\":5,\"bag\":{\"key\":1}}");
        idle();
        JSONObject result = last("OnUpdateDocDataResult");
        assertTrue(result.getBooleanValue("success"));
        assertEquals("save", result.getString("logType"));
        // Text that is not JSON fails, and the read below shows the stored data untouched.
        sdk.updateOrAddDocData("save", "progress", "not json");
        idle();
        assertFalse(last("OnUpdateDocDataResult").getBooleanValue("success"));

        sdk.getFirebaseDocData("progress", "load");
        idle();
        result = last("OnGetFirebaseDocDataResult");
        assertTrue(result.getBooleanValue("success"));
        assertEquals("load", result.getString("logType"));
        // Expected merge of both writes: {"gem":2} and {"key":1} give one bag with both keys.
        assertEquals(JSON.parseObject("{\"level\":1,\"coins\":5,\"bag\":{\"gem\":2,\"key\":1},\"rate\":0.5}"),
            result.getJSONObject("data"));

        sdk.getFirebaseDocData("never-written", "load");
        idle();
        // A document never written reads back as an empty data object.
        assertEquals(new JSONObject(), last("OnGetFirebaseDocDataResult").getJSONObject("data"));
    }

    @Test
    public void fireDataListener() {
        login("listen-token");
        sdk.addFireDataListener("live");
        // The second add for the same key must not register a second listener.
        sdk.addFireDataListener("live");
        idle();
        // Adding a listener to a document that was never written sends nothing.
        assertEquals(0, messageCount("OnFireDataChangeResult"));

        sdk.updateOrAddDocData("s", "live", "{\"hp\":3}");
        idle();
        // One message for one write, despite the two adds.
        assertEquals(1, messageCount("OnFireDataChangeResult"));
        JSONObject change = last("OnFireDataChangeResult");
        assertEquals("live", change.getString("key"));
        assertEquals(3, change.getJSONObject("data").getIntValue("hp"));

        sdk.removeFireDataListener("live");
        sdk.updateOrAddDocData("s", "live", "{\"hp\":4}");
        idle();
        // After removal a further write sends no change.
        assertEquals(1, messageCount("OnFireDataChangeResult"));
    }

    @Test
    public void targetKeyListener() {
        login("target-token");
        sdk.updateOrAddDocData("s", "stats", "{\"coins\":1}");
        // The document already holds coins 1 when the listener is added twice.
        sdk.addTargetKeyListener("stats", "coins");
        sdk.addTargetKeyListener("stats", "coins");
        idle();
        sdk.updateOrAddDocData("s", "stats", "{\"gems\":9,\"coins\":1}");
        idle();
        // A write that changes other keys but keeps the target value sends nothing.
        assertEquals(0, messageCount("OnTargetKeyChangeResult"));

        sdk.updateOrAddDocData("s", "stats", "{\"coins\":2}");
        idle();
        // A changed target value sends one message, despite the two adds.
        assertEquals(1, messageCount("OnTargetKeyChangeResult"));
        JSONObject change = last("OnTargetKeyChangeResult");
        assertEquals("coins", change.getString("targetKey"));
        assertEquals(2, change.getIntValue("value"));

        sdk.removeTargetKeyListener("stats", "coins");
        sdk.updateOrAddDocData("s", "stats", "{\"coins\":3}");
        idle();
        assertEquals(1, messageCount("OnTargetKeyChangeResult"));
    }

    @Test
    public void uploadFile() throws Exception {
        File local = new File(activity.getCacheDir(), "shot.png");
        // Six bytes, matched by "bytes" in the result.
        Files.write(local.toPath(), "pixels".getBytes());
        sdk.uploadFile(local.getPath(), "shots/a.png");
        idle();
        JSONObject result = last("OnUploadFileResult");
        assertTrue(result.getBooleanValue("success"));
        assertEquals(6, result.getLongValue("bytes"));
        // The uploaded bytes are read back from filesDir/firebase-storage/<cloudPath>.
        File cloud = new File(activity.getFilesDir(), "firebase-storage/shots/a.png");
        assertArrayEquals("pixels".getBytes(), Files.readAllBytes(cloud.toPath()));

        // A local file that does not exist fails, and the result still names the cloud path.
        sdk.uploadFile(new File(activity.getCacheDir(), "none.png").getPath(), "shots/b.png");
        idle();
        result = last("OnUploadFileResult");
        assertFalse(result.getBooleanValue("success"));
        assertEquals("shots/b.png", result.getString("cloudPath"));
    }

    @Test
    public void sendUnityException() {
        // Each stack line "Class:Method () (at file:line)" becomes one frame; a line without "(at
        // ...)" gets a null file and line -1.
        sdk.SendUnityException("crash", "Exception", "NullReferenceException: boom",
            "GameManager:Start () (at Assets/Scripts/GameManager.cs:25)\n"
                + "UnityEngine.Events.InvokableCall:Invoke ()\n");
        List<ShadowLog.LogItem> reports = reports();
        assertEquals(1, reports.size());
        Throwable report = reports.get(0).throwable;
        assertEquals("NullReferenceException: boom", report.getMessage());
        assertArrayEquals(new StackTraceElement[] {
            new StackTraceElement("GameManager", "Start", "Assets/Scripts/GameManager.cs", 25),
            new StackTraceElement("UnityEngine.Events.InvokableCall", "Invoke", null, -1)},
            report.getStackTrace());
        // Reason and type go into the log message, not into the throwable.
        assertTrue(reports.get(0).msg.contains("reason=crash, type=Exception"));
    }

    @Test
    public void sendUnityExceptionBatch() {
        // A JSON array of objects with reason, type, errorMessage and stack; "A.B ()" yields class
        // A and method B, and an empty stack is allowed.
        sdk.SendUnityExceptionBatch("[{\"reason\":\"r1\",\"type\":\"t1\",\"errorMessage\":\"m1\",\"stack\":\"A.B ()\"},"
            + "{\"reason\":\"r2\",\"type\":\"t2\",\"errorMessage\":\"m2\",\"stack\":\"\"}]");
        List<ShadowLog.LogItem> reports = reports();
        assertEquals(2, reports.size());
        assertEquals("m1", reports.get(0).throwable.getMessage());
        assertEquals("B", reports.get(0).throwable.getStackTrace()[0].getMethodName());
        assertTrue(reports.get(1).msg.contains("reason=r2, type=t2"));

        // Text that is not a JSON array adds no report.
        sdk.SendUnityExceptionBatch("not json");
        assertEquals(2, reports().size());
    }
}
