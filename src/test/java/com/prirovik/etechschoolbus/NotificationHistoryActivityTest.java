/*
 * Checks the notification history list for a parent and an admin, opened both through the
 * dashboard's navigation and directly on a wifi-only device. history() opens the dashboard for a
 * data path, picks the notification entry and reads the list in the activity that starts next.
 * Each expected row joins the text and its mode with "|". When the server gives no answer, the
 * screen must show a message and close.
 */
package com.prirovik.etechschoolbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NotificationHistoryActivityTest extends AppTestSupport {

    private List<String> history(String path) throws Exception {
        DashboardActivity dashboard = dashboard(path);
        navigate(dashboard, R.id.nav_notification);
        return rows((ListView) next(dashboard, NotificationHistoryActivity.class).findViewById(R.id.listNotifications));
    }

    @Test
    public void parentSeesChildsNotificationsThenSmsNewestFirst() throws Exception {
        signIn("parent", "parent123");
        // The parent gets 9 rows with notifications ahead of SMS: rows 0 and 4 are notifications,
        // rows 5 and 8 SMS.
        List<String> rows = history(ASSET_DATA);
        assertEquals(9, rows.size());
        assertEquals("Asha Rao boarded bus KA01AB1234 at Indiranagar 100 Feet Road|Mode: Notification|", rows.get(0));
        assertEquals("Route 1 Indiranagar will start 15 minutes late tomorrow|Mode: Notification|", rows.get(4));
        assertEquals("Asha Rao has boarded bus KA01AB1234.|Mode: SMS|", rows.get(5));
        assertEquals("School bus services will run as usual on Monday.|Mode: SMS|", rows.get(8));

        // Signing in again as admin replaces the parent; the admin's list has 3 rows, and the
        // first and last are notifications.
        signIn("admin", "admin123");
        rows = history(ORGANISATION_DATA);
        assertEquals(3, rows.size());
        assertEquals("Bus KA01AB5678 overspeed: 68 km/h on Hosur Road|Mode: Notification|", rows.get(0));
        assertTrue(rows.get(2).endsWith("|Mode: Notification|"));
    }

    @Test
    public void wifiOnlyDeviceShowsHistoryAndNoAnswerClosesWithMessage() throws Exception {
        signIn("parent", "parent123");
        wifiOnly(true);
        // Opened directly, without the dashboard, on a wifi-only device, the list still fills.
        Activity activity = Robolectric.setupActivity(NotificationHistoryActivity.class);
        assertEquals(9, rows((ListView) activity.findViewById(R.id.listNotifications)).size());

        server.stop();
        activity = Robolectric.setupActivity(NotificationHistoryActivity.class);
        assertEquals("Notification History not Available !!", ShadowToast.getTextOfLatestToast());
        // With the server stopped the screen finishes itself instead of showing an empty list.
        assertTrue(activity.isFinishing());
    }
}
