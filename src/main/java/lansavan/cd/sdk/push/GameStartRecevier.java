package lansavan.cd.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.log.LogCenter;

/**
 * Receives the tap on a local notification and opens the game with the notification's extras,
 * which IntentCenter reads as the launch type and content.
 */
public class GameStartRecevier extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The running game's activity class; without one (the game is not running) the app's
        // launcher activity.
        Class<?> gameClass = SDKManager.getInstance().getUnityPlayerActivityClass();
        Intent gameIntent = gameClass != null ? new Intent(context, gameClass)
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (gameIntent == null) {
            LogCenter.e(NotificationCenter.TAG, "no game activity to start");
            return;
        }
        // A new task from a receiver; a running game on top gets the extras through onNewIntent.
        gameIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (intent.getExtras() != null) {
            gameIntent.putExtras(intent.getExtras());
        }
        context.startActivity(gameIntent);
    }
}
