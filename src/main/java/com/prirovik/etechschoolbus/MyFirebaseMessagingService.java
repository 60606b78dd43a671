/*
 * Turns incoming Firebase data messages into system notifications that open DashboardActivity.
 * onMessageReceived passes the payload's "message", "subText" and "contentInfo" values to
 * displayCustomNotification, which on Android O and later posts through channel "0", created
 * lazily and kept in mChannel, and on older versions posts a big-text notification without a
 * channel. sendMyNotification builds a simpler notification with the same click target.
 */
package com.prirovik.etechschoolbus;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCMS";
    /**
     * Created once per service instance on the first O-or-later notification; its name and
     * description come from that first message's subText and message, and later messages reuse it
     * unchanged.
     */
    private NotificationChannel mChannel;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only data payloads are handled; a message with an empty data map posts nothing, and
        // absent keys reach the builder as null.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // contentInfo is used as the notification title.
            displayCustomNotification(remoteMessage.getData().get("message"), remoteMessage.getData().get("subText"), remoteMessage.getData().get("contentInfo"));
        }
    }

    private void displayCustomNotification(String message,
                                           String subText, String title) {

        NotificationManager mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }

        Uri sound = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        // Channels exist only from Android O, so there the builder must name one and the channel
        // must be registered first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(this, DashboardActivity.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            if (mChannel == null) {
                mChannel = new NotificationChannel("0", subText, NotificationManager.IMPORTANCE_HIGH);
                mChannel.setDescription(message);
                mChannel.enableVibration(true);
                mNotificationManager.createNotificationChannel(mChannel);
            }

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "0");


            // setFlags replaces the flag added above, leaving CLEAR_TOP plus SINGLE_TOP, so a
            // DashboardActivity already on top receives the intent instead of being recreated.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Request code 1251 with FLAG_ONE_SHOT gives a pending intent that can be sent once;
            // both branches use the same code and target.
            PendingIntent pendingNotificationIntent = PendingIntent
                    .getActivity(this, 1251, intent,
                            PendingIntent.FLAG_ONE_SHOT);
            // DEFAULT_ALL turns on default sound, vibration and lights.
            notificationBuilder.setContentTitle(title)
                    .setSubText(subText)
                    .setSmallIcon(this.getNotificationIcon())
                    .setContentText(message).setDefaults(NotificationCompat.DEFAULT_ALL).setAutoCancel(true)
                    .setLargeIcon(
                            BitmapFactory.decodeResource(this.getResources(),
                                    R.drawable.schoolbusimage))
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                    .setContentIntent(pendingNotificationIntent);
            notificationBuilder.setSound(sound);

            // Notification id 0 means each new message replaces the one shown before rather than
            // stacking.
            mNotificationManager.notify(0, notificationBuilder.build());

        }
        else {
            Intent intent = new Intent(this,
                    DashboardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingNotificationIntent = PendingIntent
                    .getActivity(this, 1251, intent,
                            PendingIntent.FLAG_ONE_SHOT);
            // Before O the builder takes no channel; color, sound and BigTextStyle are set here so
            // the full message shows when the notification is expanded.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    this).setContentTitle(title).setContentText(message)
                    .setSubText(subText).setAutoCancel(true)
                    .setColor(ContextCompat.getColor(this.getBaseContext(), R.color.colorAccent))
                    .setSound(sound)
                    .setSmallIcon(this.getNotificationIcon())
                    .setContentIntent(pendingNotificationIntent)
                    .setStyle(
                            new NotificationCompat.BigTextStyle()
                                    .setBigContentTitle(title).bigText(message));
            // Uses id 1251, so on older versions too each message replaces the previous one.
            mNotificationManager.notify(1251, mBuilder.build());
        }
    }

    /**
     * Both branches give the same drawable, so the SDK check does not change the icon.
     */
    @SuppressWarnings("deprecation")
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.schoolbus_y : R.drawable.schoolbus_y;
    }

    /**
     * Posts a notification with id 0 and request code 0 that opens DashboardActivity; from
     * Lollipop it also adds the large bus image and a pink color, while older versions get only
     * the small icon.
     */
    private void sendMyNotification(String message, String subText, String title) {
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(title)
                .setSubText(subText)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(sound)
                .setContentIntent(pendingNotificationIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.schoolbusimage));
            builder.setSmallIcon(R.drawable.schoolbus_y);
            builder.setColor(Color.parseColor("#FF4081"));
        } else {
            builder.setSmallIcon(R.drawable.schoolbus_y);
        }

        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(0, builder.build());
    }
}
