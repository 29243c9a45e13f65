/*
 * Drives the SDK from a Robolectric test. It builds the game activity through its whole startup,
 * then reads a script of commands. Each command either changes the emulated device or reflectively
 * calls a public SDKManager method with arguments parsed from text. After every command it drains
 * the main looper and background work with settle, then prints any Unity messages added since the
 * last print, so output follows command order. mSeen is the only state carried from one command to
 * the next.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Date;

import lansavan.cd.sdk.SDKManager;
import pigment.collect.sort.tangle.puzzle.game.UnityPlayerActivity;

/**
 * The Unity host's part: starts the game's activity, then makes each call of the file named by
 * -Dcalls (one a line, "MethodName arg1 | arg2"), and prints its result and the Unity messages.
 * An argument written "" is the empty string; an int[] or String[] takes a comma list.
 * "!grant PERMISSION", "!pause" and "!resume" grant a permission or move the activity;
 * "!alarms" fires the pending alarms and prints the notifications then shown.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /**
     * Index into UnityPlayer.sentMessages of the first message not yet printed; it only grows, so
     * each message is printed once across the whole run.
     */
    private int mSeen;

    @Test
    public void run() throws Exception {
        // setup() runs create, start, post-create, resume and visible, so the activity's startup
        // messages exist before the first print.
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        SDKManager sdk = SDKManager.getInstance();
        System.out.println("game started");
        printMessages();
        // Without -Dcalls the script is read from examples/calls.txt, relative to the working
        // directory.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // The limit of 2 keeps everything after the first whitespace run as one string, so
            // arguments may hold spaces: "Foo a b | c" gives ["Foo", "a b | c"].
            String[] words = line.split("\\s+", 2);
            if (words[0].equals("!grant")) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(words[1]);
            } else if (words[0].equals("!pause")) {
                // A pause always goes on to stop, so !resume must go through restart before start
                // and resume.
                game.pause().stop();
            } else if (words[0].equals("!resume")) {
                game.restart().start().resume();
            } else if (words[0].equals("!alarms")) {
                fireAlarms();
            } else {
                // The -1 limit keeps trailing empty pieces, so "Foo 1 |" gives two arguments, the
                // second empty after trimming; a command with no arguments matches only
                // zero-parameter methods.
                String[] args = words.length < 2 ? new String[0] : words[1].split("\\|", -1);
                System.out.println("  = " + call(sdk, words[0], args));
            }
            // Posted work is drained first, otherwise messages sent from callbacks of the call
            // would only print after a later command.
            settle();
            printMessages();
        }
    }

    /**
     * Returns the result of the first public method with the given name and argument count whose
     * parameters all convert; getMethods has no fixed order, so among several such overloads the
     * pick is not fixed. An exception thrown by the method itself comes wrapped from invoke and
     * ends the run.
     */
    private static Object call(SDKManager sdk, String name, String[] args) throws Exception {
        for (Method method : SDKManager.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                try {
                    for (int i = 0; i < args.length; i++) {
                        values[i] = convert(args[i].trim(), method.getParameterTypes()[i]);
                    }
                } catch (IllegalArgumentException e) {
                    // NumberFormatException extends IllegalArgumentException, so an argument like
                    // "abc" for an int parameter moves on to the next overload instead of failing.
                    continue;
                }
                Object result = method.invoke(sdk, values);
                // Void methods print "(void)" so they differ from a method returning null.
                return method.getReturnType() == void.class ? "(void)" : result;
            }
        }
        return "no public method " + name + " with " + args.length + " arguments";
    }

    private static Object convert(String arg, Class<?> type) {
        if (type == String.class) {
            // Only the two-character text "" becomes the empty string; any other text, even
            // quoted, is passed as written.
            return arg.equals("\"\"") ? "" : arg;
        } else if (type == int.class) {
            return Integer.parseInt(arg);
        } else if (type == long.class) {
            return Long.parseLong(arg);
        } else if (type == double.class) {
            return Double.parseDouble(arg);
        } else if (type == boolean.class) {
            // Anything but "true", in any case, gives false, so this never throws.
            return Boolean.parseBoolean(arg);
        } else if (type == int[].class) {
            // "1, 2,3" gives {1, 2, 3}; an empty argument fails to parse, and the overload is
            // skipped.
            return Arrays.stream(arg.split(",")).map(String::trim).mapToInt(Integer::parseInt).toArray();
        } else if (type == String[].class) {
            return Arrays.stream(arg.split(",")).map(String::trim).toArray(String[]::new);
        }
        // Any other parameter type rejects the whole method, so call tries the next candidate.
        throw new IllegalArgumentException(type.getName());
    }

    private static void fireAlarms() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Each alarm still scheduled in the shadow AlarmManager is fired by sending its
        // PendingIntent directly, whatever its trigger time.
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            System.out.println("  alarm at " + new Date(alarm.getTriggerAtMs()));
            alarm.operation.send();
        }
        // Lets the receivers started by the alarms post their notifications before the list below
        // is read.
        settle();
        // Lists every notification the shadow manager holds, which can include ones posted before
        // this command.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("  notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    /** Runs what the call posted to the main thread and gives background work a moment. */
    private static void settle() throws InterruptedException {
        // Five rounds of idle plus a 40 ms sleep give background threads about 200 ms to finish
        // and post.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(40);
        }
        // This last idle runs whatever the threads posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void printMessages() {
        // Reads under the list's own lock; counting from mSeen up to the current size prints only
        // the entries added since the previous call.
        synchronized (UnityPlayer.sentMessages) {
            for (; mSeen < UnityPlayer.sentMessages.size(); mSeen++) {
                String[] message = UnityPlayer.sentMessages.get(mSeen);
                System.out.println("  unity: " + message[1] + "(" + message[2] + ")");
            }
        }
    }
}
