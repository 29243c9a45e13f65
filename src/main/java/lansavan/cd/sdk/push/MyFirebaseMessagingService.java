/*
 * Receives Firebase Cloud Messaging messages and turns those that carry a notification block into
 * system notifications. onMessageReceived logs any data payload and passes the message to
 * sendNotification. sendNotification creates channels on Android O and later, downloads the
 * optional image with getBitmap and falls back to the launcher icon. It posts under a fixed id,
 * with a tap intent that opens the main activity and marks the launch as coming from an FCM push.
 * createNotifBuilder builds a NotificationCompat version from the same data keys, taking the
 * activity class and the activity from SDKManager. getBitmap makes a blocking HTTP GET and returns
 * null on any failure.
 */
package lansavan.cd.sdk.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.tools.ResourcesHelper;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public static final String TAG = "UnityFCM";

    /**
     * Keys read from the message data map: large icon URL, expanded picture URL, channel id number
     * and style flag.
     */
    public final String LargeIconUriKey = "key_pic_icon_url";
    public final String ExpandPictureUriKey = "key_pic_url";
    public final String NotificationChannelKey = "key_id";
    public final String NotificationStyleKey = "key_style";

    /**
     * createNotifBuilder returns a builder only while this is Standard; any other value makes it
     * return null.
     */
    public NotifiStyle mCurNotifiStyle = NotifiStyle.Standard;

    public enum NotifiStyle{
        Standard,
        Unknow
    }


    public static final String PushValue = "tf_from_remote_push";

    public MyFirebaseMessagingService(){
    }



    /**
     * Returns null when the activity class, the activity or the launcher icon id cannot be
     * obtained, so a caller must check the result before use.
     */
    private NotificationCompat.Builder createNotifBuilder(RemoteMessage.Notification fcmNotif,Map<String, String> data) {

        Class<?> mainActivityClass = SDKManager.getInstance().getUnityPlayerActivityClass();
        final Activity mainActivity = SDKManager.getInstance().getUnityActivity();
        if(mainActivityClass == null) {
            LogCenter.e(TAG,"Get mainActivityClass failed");
            return null;
        }
        if(mainActivity == null) {
            LogCenter.e(TAG,"Get mainActivity failed");
            return null;
        }
        // An id of 0 is treated as a failed lookup of the ic_launcher mipmap, and no builder is
        // made.
        int iconId = ResourcesHelper.getMipMapId(mainActivity,"ic_launcher");
        if(iconId == 0){
            LogCenter.e(TAG,"Get fcm icon mipmap id equal 0");
            return null;
        }

        String style = data.get(NotificationStyleKey);
        if(style != null && !style.equals("")){
            boolean IsTapColorStyle = !style.equals("0");
        }


        if(mCurNotifiStyle == NotifiStyle.Standard) {
            // The platform's large-icon dimensions are used to scale a downloaded icon to size.
            int largeIconHeight = (int)this.getResources().getDimension(android.R.dimen.notification_large_icon_height);
            int largeIconWidth = (int)this.getResources().getDimension(android.R.dimen.notification_large_icon_width);


            String largeIconImageUri = "";
            String expandPictureUri = "";
            // A missing key leaves that URI null, and the checks below handle null the same way as
            // no URI.
            if(data != null){
                largeIconImageUri = data.get(LargeIconUriKey);
                expandPictureUri = data.get(ExpandPictureUriKey);
            }

            Intent intent = new Intent(this, mainActivityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("push_from", PushConst.PushSource.FcmPush.toString());
            // Request code 471 with FLAG_UPDATE_CURRENT means each new builder replaces the extras
            // of any earlier pending intent that has the same code.
            PendingIntent mainPendingIntent = PendingIntent.getActivity(this, 471,intent,PendingIntent.FLAG_UPDATE_CURRENT);

            Bitmap largeIcon = null;
            // A failed download falls back to the launcher bitmap. When no URI is given, the check
            // below supplies the same fallback.
            if(largeIconImageUri != null && largeIconImageUri != "") {
                Bitmap bmp = getBitmap(Uri.parse(largeIconImageUri));
                if(bmp != null){
                    largeIcon = Bitmap.createScaledBitmap(bmp, largeIconWidth, largeIconHeight, false);
                }else{
                    largeIcon = BitmapFactory.decodeResource(mainActivity.getResources(),iconId);
                }
            }

            if(largeIcon == null){
                largeIcon = BitmapFactory.decodeResource(mainActivity.getResources(),iconId);
            }

            Bitmap expandPicture = null;
            if (expandPictureUri != null && expandPictureUri != ""){
                expandPicture = getBitmap(Uri.parse(expandPictureUri));
            }


            // Built on the activity context with channel id PushChannel. This method does not
            // create that channel.
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(SDKManager.getInstance().getUnityActivity(),"PushChannel");

            notificationBuilder.setSmallIcon(iconId);
            notificationBuilder.setContentTitle(fcmNotif.getTitle());
            notificationBuilder.setContentText(fcmNotif.getBody());
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setContentIntent(mainPendingIntent);
            notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
            // The big-picture style uses the body as its expanded title, and adds the downloaded
            // picture and the icon when they are present.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.setBigContentTitle(fcmNotif.getBody());
                if(expandPicture != null){
                    bigPictureStyle.bigPicture(expandPicture);
                }
                if(largeIcon != null) {
                    bigPictureStyle.bigLargeIcon(largeIcon);
                }
                notificationBuilder.setStyle(bigPictureStyle);
            }
            if(largeIcon != null) {
                notificationBuilder.setLargeIcon(largeIcon);
            }

            return notificationBuilder;
        }

        return null;
    }

   /**
    * Static and blocking: it connects, reads and decodes on the caller's thread, with a 5000 ms
    * connect timeout. Only a 200 response is decoded. Other status codes, malformed URLs and IO
    * errors all return null, and the connection is disconnected in every case.
    */
   public static Bitmap getBitmap(Uri iconUri) {
        if (iconUri == null) {
            return null;
        }

        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(iconUri.toString());
            // The connection is wrapped by Firebase Performance Monitoring, so the request is
            // recorded as a network trace.
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            urlConnection.setConnectTimeout(5000);
            urlConnection.setRequestMethod("GET");

            int statusCode = urlConnection.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                // try-with-resources closes the stream. decodeStream returns null if the bytes are
                // not an image.
                try (InputStream inputStream = urlConnection.getInputStream()) {
                    return BitmapFactory.decodeStream(inputStream);
                }
            }
        } catch (Exception e) {
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return null;
    }


    @Override
    public void onNewToken(String s) {
        LogCenter.eTest("Refreshed token: " + s);
    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Data-only messages are only logged. Only messages with a notification block reach
        // sendNotification, and any exception it throws is printed and then swallowed.
        if (remoteMessage.getData().size() > 0) {
            LogCenter.i(TAG,"Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {

            try {
                sendNotification(remoteMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sendNotification(String title,String  contents) {
    }

    private void sendNotification(RemoteMessage remoteMessage) {

        RemoteMessage.Notification fcmNotif = remoteMessage.getNotification();
        Map<String, String> data = remoteMessage.getData();

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later this registers a channel named after the message title. The
            // notification below is posted to fcm_game_lite, not to this channel.
            NotificationChannel tapColorChannel = new NotificationChannel(
                    "fcm_tapcolor", remoteMessage.getNotification().getTitle(), NotificationManager.IMPORTANCE_HIGH);

            manager.createNotificationChannel(tapColorChannel);
        }

        // A non-numeric key_id leaves keyId at 0, and the notification is still shown.
        int keyId = 0;
        if(data != null && data.size() > 0) {
            String value = data.get(NotificationChannelKey);
            if(value != null && !value.equals("")){
                try {
                    keyId = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            String title = remoteMessage.getNotification().getTitle();
            String content = remoteMessage.getNotification().getBody();
            // The launcher icon is the small icon and the default large picture. An image URL in
            // the notification replaces it, and a failed download falls back to the launcher
            // bitmap.
            int iconId = ResourcesHelper.getMipMapId(getApplicationContext(),"ic_launcher");
            Bitmap big_icon = BitmapFactory.decodeResource(getApplicationContext().getResources(), iconId);
            if (fcmNotif.getImageUrl() != null && !TextUtils.isEmpty(fcmNotif.getImageUrl().toString())) {
                big_icon = getBitmap(fcmNotif.getImageUrl());
            }
            if(big_icon == null){
                big_icon = BitmapFactory.decodeResource(getApplicationContext().getResources(),iconId);
            }

            final Intent backIntent;
            PendingIntent pendingIntent;
            Class<?> mainActivityClass = SDKManager.getUnityPlayerActivityClass(getApplicationContext());
            backIntent = new Intent(getApplicationContext(), mainActivityClass);
            backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            backIntent.putExtra("push_from", PushConst.PushSource.FcmPush.toString());
            // FLAG_ONE_SHOT lets this pending intent be sent only once. Request code 9910 keeps it
            // apart from the builder path's 471.
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 9910, backIntent, PendingIntent.FLAG_ONE_SHOT);
            // Three branches by API level: a channel-based builder from O on, a builder with
            // priority and defaults from Jelly Bean on, and the older getNotification call below
            // that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create a notification channel
                NotificationChannel notificationChannel = new NotificationChannel("fcm_game_lite", "GameInfo", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                manager.createNotificationChannel(notificationChannel);

                // All three branches post under id 1237, so a newer FCM notification replaces the
                // one already shown.
                manager.notify(1237, new Notification.Builder(this, "fcm_game_lite")
                                .setContentTitle(title)
                                .setContentText(content)
                                .setSmallIcon(iconId)
                                .setLargeIcon(big_icon)
                                .setAutoCancel(true)
                                .setContentIntent(pendingIntent)
                                .setStyle(new Notification.BigPictureStyle()
                                        .bigPicture(big_icon)
                                        .bigLargeIcon((Icon) null))
                                .build()
                );
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Notification.Builder builder = new Notification.Builder(getApplicationContext());
                builder.setContentTitle(title);
                builder.setContentText(content);
                builder.setContentIntent(pendingIntent);
                builder.setSmallIcon(iconId);
                builder.setLargeIcon(big_icon);

                Notification notification;
                builder.setDefaults(Notification.DEFAULT_ALL);
                builder.setPriority(Notification.PRIORITY_HIGH);
                builder.setAutoCancel(true);
                notification = builder.build();
                manager.notify( 1237 , notification);
            }else{
                Notification notification = new Notification.Builder(getApplicationContext())
                        .setSmallIcon(iconId)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setContentIntent(pendingIntent)
                        .setNumber(1)
                        .getNotification();
                // Auto-cancel is set through the flags field because this branch builds with
                // getNotification.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                manager.notify( 1237 , notification);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
