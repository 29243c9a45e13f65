package lansavan.cd.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lansavan.cd.sdk.log.LogCenter;

/**
 * Receives the alarms NotificationCenter schedules and shows the local notification they carry.
 */
public class RestartPushMsgReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogCenter.i(NotificationCenter.TAG, "local push alarm received");
        NotificationCenter.ShowNotification(context, intent);
    }
}
