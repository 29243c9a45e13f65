/*
 * Base for the Robolectric tests. Before each test it clears the SDKManager singleton and the
 * record of messages sent to Unity, builds the game activity through create, start and resume, and
 * drains pending work, so each test starts from a fresh launch. lastMessage and messageCount read
 * the recorded messages by method name.
 */
package lansavan.cd.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pigment.collect.sort.tangle.puzzle.game.UnityPlayerActivity;

/**
 * Starts the game's activity as the host does, with a fresh SDKManager, and reads what reached
 * Unity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

    protected ActivityController<UnityPlayerActivity> game;
    protected UnityPlayerActivity activity;
    protected SDKManager sdk;

    @Before
    public void startGame() {
        // Clearing the static singleton makes getInstance build a new manager, which the
        // activity's onCreate then fills in.
        SDKManager.mSDKManager = null;
        UnityPlayer.sentMessages.clear();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = game.get();
        sdk = SDKManager.getInstance();
        idle();
    }

    /** Lets background work finish, then runs what it posted to the main thread. */
    protected void idle() {
        // Three rounds of a short sleep plus a main-looper drain let a background thread finish
        // and then run what it posted; work that outlasts these rounds is not waited for.
        for (int i = 0; i < 3; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected String lastMessage(String method) {
        String args = null;
        // The list is locked because background threads can add messages during the loop. Index 1
        // holds the method name and index 2 its argument; the last match wins, and null means
        // there was none.
        synchronized (UnityPlayer.sentMessages) {
            for (String[] message : UnityPlayer.sentMessages) {
                if (message[1].equals(method)) {
                    args = message[2];
                }
            }
        }
        return args;
    }

    protected int messageCount(String method) {
        int count = 0;
        synchronized (UnityPlayer.sentMessages) {
            for (String[] message : UnityPlayer.sentMessages) {
                if (message[1].equals(method)) {
                    count++;
                }
            }
        }
        return count;
    }
}
