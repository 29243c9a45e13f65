/*
 * Schedules and shows local notifications with AlarmManager, using broadcasts to
 * RestartPushMsgReceiver. OpenPush and RegisterPush store a title, content and optionally a type
 * as intent extras and set an RTC_WAKEUP alarm. ShowNotification(Context, Intent) reads those same
 * extras back and posts a notification; tapping it sends a broadcast to GameStartRecevier. The
 * two-argument OpenPush numbers its request codes upward from OriRequestCode and saves the count
 * under kPushCountKey, so ClosePush can cancel that whole range later. The other scheduling calls
 * reuse OriRequestCode itself, so each one replaces the alarm set before it.
 */
package lansavan.cd.sdk.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.tools.ResourcesHelper;
import lansavan.cd.sdk.tools.Tools;

public class NotificationCenter {

    /**
     * Shared-preference key that holds how many request codes the counting OpenPush has used.
     */
    public static final String kPushCountKey = "LansavanGamePushCount";
    public static int OriRequestCode = 7751;
    /**
     * In-memory counter that starts at 0 in each new process. After a restart, new codes begin
     * again at OriRequestCode and the saved count is overwritten with the smaller value.
     */
    public static int CurPushCount = 0;
    public static final String TAG = "UnityNotifCenter";

    public static void ClosePush(Context context)
    {
        // Cancels each request code from OriRequestCode up to OriRequestCode plus the saved count,
        // inclusive. For example, a saved count of 3 cancels 7751 through 7754.
        int lastRequestCode = OriRequestCode + Tools.getShareIntData(context,kPushCountKey);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, RestartPushMsgReceiver.class);

        for(int i=OriRequestCode;i<=lastRequestCode;i++)
        {
            // Matching ignores intent extras, so this bare intent with the same receiver and code
            // finds alarms that were set with a title and content.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    i,
                     intent,
                    PendingIntent.FLAG_ONE_SHOT);
            LogCenter.eTest("clear: " + i);
            alarmManager.cancel(pendingIntent);
        }
    }
    public static void OpenPush(Context context, float time,String title,String content)
    {
        Intent intent = new Intent(context, RestartPushMsgReceiver.class);
        intent.putExtra("local_push_title", title);
        intent.putExtra("local_push_content", content);
        // Post-increment: the first call uses code 7751 and leaves CurPushCount at 1, which is
        // then saved.
        PendingIntent restartIntent = PendingIntent.getBroadcast(context,OriRequestCode + CurPushCount++, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // time is in seconds and is turned into milliseconds from now. For example, 1.5 sets the
        // alarm 1500 ms ahead.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (long)(time * 1000), restartIntent);
        Tools.saveShareIntData(context, kPushCountKey,CurPushCount);
    }

    public static void RegisterPush(Context context, String title, String content, int hour, int day_offset) {
        // The target date is built from hour with zero minutes and seconds, plus day_offset. A
        // null result schedules nothing.
        Date target_date = Tools.getTargetTime(hour,0,0,day_offset);
        if(target_date == null)
            return;

        // The formatted target time is logged only in debug builds.
        if(Tools.isApkInDebug(context)){
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String msg = simpleDateFormat.format(target_date);
            LogCenter.eTest("注册推送日期为:  "+ msg);
        }

        Intent intent = new Intent(context, RestartPushMsgReceiver.class);
        intent.putExtra("local_push_title", title);
        intent.putExtra("local_push_content", content);
        intent.putExtra("local_push_type",  PushConst.PushSource.LocalPush.toString());

        // Uses OriRequestCode itself with FLAG_UPDATE_CURRENT, which rewrites the extras of any
        // pending intent that shares this code. That includes the first code used by the counting
        // OpenPush.
        PendingIntent restartIntent = PendingIntent.getBroadcast(context, OriRequestCode, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first leaves at most one alarm for this intent and code.
        alarmManager.cancel(restartIntent);


        // From Marshmallow on, setAndAllowWhileIdle lets the alarm fire during Doze; older
        // versions use plain set.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, target_date.getTime(), restartIntent);
        } else{
            alarmManager.set(AlarmManager.RTC_WAKEUP, target_date.getTime(), restartIntent);
        }
    }

    public static void ShowNotification(Context context, String title, String contents) {

        int iconId = ResourcesHelper.getMipMapId(context,"ic_launcher");

        if(iconId == 0) {
            LogCenter.e(TAG,"get icon failed");
            return;
        }

        // A tap sends a broadcast to GameStartRecevier, with both extras marking the source as
        // LocalPush_Reboot.
        Intent game_intent = new Intent(context, GameStartRecevier.class);
        game_intent.putExtra("push_from", PushConst.PushSource.LocalPush_Reboot.toString());
        game_intent.putExtra("local_push_type", PushConst.PushSource.LocalPush_Reboot.toString());
        PendingIntent startGameIntent = PendingIntent.getBroadcast(context, OriRequestCode, game_intent,PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Posts with id 1 on O and later and below Jelly Bean, and with id 0 in between. A
        // repeated call on the same path replaces the earlier notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create a notification channel
            NotificationChannel notificationChannel = new NotificationChannel("channel_push", "tfgame", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            manager.createNotificationChannel(notificationChannel);

            manager.notify(1, new Notification.Builder(context, "channel_push")
                            .setContentTitle(title)
                            .setSmallIcon(iconId)
                            .setContentText(contents)
                            .setAutoCancel(true)
                            .setContentIntent(startGameIntent)
                            .build()
            );
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentTitle(title);
            builder.setContentText(contents);
            builder.setContentIntent(startGameIntent);
            builder.setSmallIcon(iconId);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconId));
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setAutoCancel(true);
            Notification notification = builder.build();
            manager.notify(0, notification);
        }else{
            // Below Jelly Bean a tap opens the main activity directly instead of broadcasting to
            // GameStartRecevier.
            Intent notification_intent = new Intent(context, SDKManager.getInstance().getUnityPlayerActivityClass());
            PendingIntent pendingIntent = PendingIntent.getActivity(context, OriRequestCode, notification_intent, 0);
            Notification notification = new Notification.Builder(context)
                    .setSmallIcon(iconId)
                    .setContentTitle(title)
                    .setContentText(contents)
                    .setContentIntent(pendingIntent)
                    .setNumber(1)
                    .getNotification();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            manager.notify(1, notification);
        }
    }

    /**
     * Pending intent of the last typed OpenPush call, kept as static state.
     */
    public static PendingIntent mPendingIntent;
    public static void OpenPush(Context context, float time,String title,String content,String type)
    {
        Intent intent = new Intent(context, RestartPushMsgReceiver.class);
        intent.putExtra("local_push_title", title);
        intent.putExtra("local_push_content", content);
        intent.putExtra("local_push_type", type);
        // Code OriRequestCode with FLAG_UPDATE_CURRENT overwrites earlier extras, and the cancel
        // below removes any alarm already set with it. Only the latest typed push stays scheduled,
        // and ClosePush still covers it because its range starts at this code.
        mPendingIntent = PendingIntent.getBroadcast(context,OriRequestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(mPendingIntent);
        // Fires time seconds from now. It uses plain set even on Marshmallow and later, unlike
        // RegisterPush.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (long)(time * 1000), mPendingIntent);

        LogCenter.i(TAG,"open push msg");
    }

    public static void ShowNotification(Context context, Intent intent) {

        int iconId = ResourcesHelper.getMipMapId(context,"ic_launcher");

        if(iconId == 0) {
            LogCenter.e(TAG,"get icon failed");
            return;
        }

        // Reads the extras written by OpenPush or RegisterPush. A missing or empty title or
        // content posts nothing, but only after the icon lookup has already passed.
        String title = intent.getStringExtra("local_push_title");
        String contents = intent.getStringExtra("local_push_content");
        String push_type = intent.getStringExtra("local_push_type");

        // The id is the current time cast to int, which keeps only the low 32 bits. Notifications
        // posted at different milliseconds get separate ids and stay side by side instead of
        // replacing each other.
        int notifyId = (int)System.currentTimeMillis();

        if(title == null || title.isEmpty() || contents == null || contents.isEmpty()){
            LogCenter.e("title is null or content is null in local push");
            return;
        }

        // The tap broadcast passes the title, the content and, when present, the type on to
        // GameStartRecevier. All of these notifications share code OriRequestCode with
        // FLAG_UPDATE_CURRENT, so the newest extras replace older ones even for notifications that
        // are still visible.
        Intent game_intent = new Intent(context, GameStartRecevier.class);
        game_intent.putExtra("local_push_title", title);
        game_intent.putExtra("local_push_content", contents);

        if(push_type != null && !push_type.isEmpty()) {
            game_intent.putExtra("local_push_type", push_type);
        }
        PendingIntent startGameIntent = PendingIntent.getBroadcast(context, OriRequestCode, game_intent,PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create a notification channel
            NotificationChannel notificationChannel = new NotificationChannel("game_notification", "GameInfo", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            manager.createNotificationChannel(notificationChannel);

            manager.notify(notifyId, new Notification.Builder(context, "game_notification")
                            .setContentTitle(title)
                            .setSmallIcon(iconId)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconId))
                            .setContentText(contents)
                            .setAutoCancel(true)
                            .setContentIntent(startGameIntent)
                            .build()
            );
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentTitle(title);
            builder.setContentText(contents);
            builder.setContentIntent(startGameIntent);
            builder.setSmallIcon(iconId);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconId));
            Notification notification;
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setAutoCancel(true);
            notification = builder.build();
            manager.notify(notifyId,notification);
        }else{
            Intent notification_intent = new Intent(context, SDKManager.getInstance().getUnityPlayerActivityClass());
            PendingIntent pendingIntent = PendingIntent.getActivity(context, OriRequestCode, notification_intent, 0);
            Notification notification = new Notification.Builder(context)
                    .setSmallIcon(iconId)
                    .setContentTitle(title)
                    .setContentText(contents)
                    .setContentIntent(pendingIntent)
                    .setNumber(1)
                    .getNotification();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            manager.notify(notifyId,  notification);
        }
    }



    public static void ShowNotification(Context context) {

    }

}
