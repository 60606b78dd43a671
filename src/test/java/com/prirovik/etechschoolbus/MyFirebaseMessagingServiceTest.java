/*
 * Checks that MyFirebaseMessagingService turns a push message's data map into a notification.
 * Robolectric sets up the service, and the test calls onMessageReceived directly, since nothing
 * else delivers messages here. The shadow NotificationManager then shows what was posted. An empty
 * map must post nothing, and a map with message, subText and contentInfo must post one
 * notification that opens DashboardActivity.
 */
package com.prirovik.etechschoolbus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void dataMessageBecomesNotificationThatOpensDashboard() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        // The empty payload comes first, so get(0) below can only be the notification from the
        // second message.
        service.onMessageReceived(new RemoteMessage(new HashMap<String, String>()));
        assertEquals("no data, no notification", 0, shadowOf(manager).size());

        Map<String, String> data = new HashMap<String, String>();
        data.put("message", "Bus reached the school");
        data.put("subText", "Route 1");
        data.put("contentInfo", "Arrival");
        service.onMessageReceived(new RemoteMessage(data));

        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // contentInfo becomes the notification's title, message its text and subText its sub text.
        assertEquals("Arrival", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bus reached the school", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Route 1", notification.extras.getString(Notification.EXTRA_SUB_TEXT));
        // The content intent is a PendingIntent; its shadow hands back the Intent it wraps, whose
        // component is compared.
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
