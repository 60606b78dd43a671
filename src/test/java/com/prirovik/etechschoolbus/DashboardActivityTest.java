/*
 * Tests the dashboard end to end against the local service. It covers which cards the organisation
 * and asset views list, and how each bus state shows in text and icon. It also covers the toasts
 * for a missing network or service, the adapter's rebinding, refresh by menu and by swipe under
 * the sound setting, the device token round trip with logout, the map and directions icons, help,
 * and leaving with Back. Service state is changed through calls such as moveBus and setSpeed.
 */
package com.prirovik.etechschoolbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.prirovik.etechschoolbus.adapter.GpsTransactionAdapter;
import com.prirovik.etechschoolbus.data.GpsTransactionLive;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class DashboardActivityTest extends AppTestSupport {

    /**
     * Finds the vehIcon of the card at that position among the list's laid-out children and
     * returns the drawable resource it was made from.
     */
    private static int icon(DashboardActivity activity, int card) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.gps_recycler_view);
        return icon((ImageView) list.getChildAt(card).findViewById(R.id.vehIcon));
    }

    private static int icon(ImageView icon) {
        // The cast expects a bitmap drawable; Robolectric's bitmap shadow remembers which resource
        // id created the bitmap.
        return shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    /**
     * A minimal row for the adapter: only vehId, speed and timestamp vary, and violations is fixed
     * at "-".
     */
    private static GpsTransactionLive bus(int vehId, String speed, String timestamp) {
        GpsTransactionLive bus = new GpsTransactionLive();
        bus.setVehId(vehId);
        bus.setSpeed(speed);
        bus.setGptTimestamp(timestamp);
        bus.setViolations("-");
        return bus;
    }

    @Test
    public void organisationViewShowsEachBusStateAndDepartmentUserOnlyItsBuses() throws Exception {
        signIn("admin", "admin123");
        DashboardActivity activity = dashboard(ORGANISATION_DATA);
        List<String> cards = cards(activity);
        // The admin account sees five buses, one for each state a card can show: moving,
        // stationary with its duration, no GPS, stale, and with a violation.
        assertEquals(5, cards.size());
        assertTrue(cards.get(0), cards.get(0).startsWith("KA01AB1234|Route 1 Indiranagar|Pickup|School Bus is on the Move|"));
        assertTrue(cards.get(1), cards.get(1).contains("|School Bus is Currently Stationary|") && cards.get(1).contains("|Speed: 0 for 12 min(s)|"));
        assertTrue(cards.get(2), cards.get(2).contains("|GPS reception not available|") && cards.get(2).contains("|Speed: -|"));
        assertTrue(cards.get(3), cards.get(3).contains("|Updated 400 min(s) ago|"));
        assertTrue(cards.get(4), cards.get(4).contains("|Violations: Overspeed|"));
        assertFalse(cards.get(0).contains("Violations"));
        // The first four states each map to their own icon, schoolbus_g, schoolbus_y, schoolbus_o
        // and schoolbus_r in card order.
        assertEquals(R.drawable.schoolbus_g, icon(activity, 0));
        assertEquals(R.drawable.schoolbus_y, icon(activity, 1));
        assertEquals(R.drawable.schoolbus_o, icon(activity, 2));
        assertEquals(R.drawable.schoolbus_r, icon(activity, 3));

        // Signing in again overwrites params, and the senior account gets only two of the five
        // buses.
        signIn("senior", "senior123");
        cards = cards(dashboard(ORGANISATION_DATA));
        assertEquals(2, cards.size());
        assertTrue(cards.get(0).startsWith("KA01AB4567|") && cards.get(1).startsWith("KA01AB5678|"));
    }

    @Test
    public void assetViewShowsTheChildsBusOrTheServiceReason() throws Exception {
        String params = signIn("parent", "parent123");
        List<String> cards = cards(dashboard(ASSET_DATA));
        assertEquals(1, cards.size());
        // For the parent account, the asset view lists a single bus, with a realtime-update line
        // where the organisation view shows the bus state.
        assertTrue(cards.get(0), cards.get(0).startsWith("KA01AB1234|Route 1 Indiranagar|Pickup|This is a Realtime Update|"));

        // Swapping the segment :501: in params for :999: makes the service answer a reason instead
        // of a row; the dashboard shows that reason as a toast over an empty list.
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("params", params.replace(":501:", ":999:")).commit();
        cards = cards(dashboard(ASSET_DATA));
        assertEquals(0, cards.size());
        assertEquals("Student not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wifiOnlyDeviceListsBusesAndAnUnreadableSpeedSkipsOnlyItsRow() throws Exception {
        wifiOnly(true);
        signIn("admin", "admin123");
        // Bus 11 was first in the list and now has speed "12.5". Only its card is dropped, so four
        // remain and the former second card leads.
        server.setSpeed(11, "12.5");
        List<String> cards = cards(dashboard(ORGANISATION_DATA));
        assertEquals(4, cards.size());
        assertTrue(cards.get(0), cards.get(0).startsWith("KA01AB2345|"));
    }

    @Test
    public void timerTickShowsNoConnectionAndUnansweredLoadSaysSomethingWentWrong() throws Exception {
        signIn("admin", "admin123");
        wifiOnly(false);
        Robolectric.setupActivity(DashboardActivity.class);
        // With Wi-Fi down and no mobile entry, the dashboard's ticks report no connection; the
        // test waits until exactly two toasts have appeared.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("No Internet Connection !!", ShadowToast.getTextOfLatestToast());

        wifiOnly(true);
        server.stop();
        Robolectric.setupActivity(DashboardActivity.class);
        // With the server stopped but Wi-Fi up, the load fails, and its toast is already shown
        // when setup returns.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Something went wrong !!"));
    }

    @Test
    public void recycledCardWithUnreadableTimestampShowsItsOwnBus() {
        // SettingsActivity serves only as a host activity for the adapter and records the live map
        // it starts.
        Activity activity = Robolectric.setupActivity(SettingsActivity.class);
        // Bus 12 stands still with a timestamp of now, while bus 15 moves at 40 with "-" as a
        // timestamp that cannot be parsed.
        List<GpsTransactionLive> buses = Arrays.asList(bus(12, "0", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date())), bus(15, "40", "-"));
        GpsTransactionAdapter adapter = new GpsTransactionAdapter(buses, activity);
        GpsTransactionAdapter.MyViewHolder card = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(card, 0);
        assertEquals(R.drawable.schoolbus_y, icon(card.cardIcon));
        // Binding bus 15 into the holder that showed bus 12 must redraw the icon despite the
        // unreadable timestamp, not keep the earlier one.
        adapter.onBindViewHolder(card, 1);
        assertEquals(R.drawable.schoolbus_g, icon(card.cardIcon));
        card.cardImgLiveMap.performClick();
        // The live map click must carry the newly bound vehicle's id, 15, not the 12 that the
        // holder first showed.
        assertEquals(15, shadowOf(activity).getNextStartedActivity().getBundleExtra("data").getInt("vehId"));
    }

    @Test
    public void swipeAndRefreshItemFetchAgainAndSoundFollowsSetting() throws Exception {
        final List<DataSource> played = new ArrayList<DataSource>();
        // Records every source a media player is given, with a 100 ms duration and no preparation
        // delay, so played counts the sounds the dashboard starts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        signIn("admin", "admin123");
        DashboardActivity activity = dashboard(ORGANISATION_DATA);
        played.clear();

        // Moving bus 14 and pressing refresh turns card 3 stationary and plays exactly one sound,
        // all visible right after idling the main looper.
        server.moveBus(14, 12.95, 77.70);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cards(activity).get(3).contains("|School Bus is Currently Stationary|"));
        assertEquals(1, played.size());

        // With soundflag stored as off before the dashboard opens, a later reload must play
        // nothing.
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("soundflag", "off").commit();
        activity = dashboard(ORGANISATION_DATA);
        played.clear();
        String before = cards(activity).get(0);
        // Waiting just over a second lets the reload give the first card a different text, showing
        // that the list was rebuilt.
        Thread.sleep(1100);
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling onRefresh
        // on it acts as a swipe without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeToRefreshDashboard))).onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(before, cards(activity).get(0));
        assertEquals(0, played.size());
    }

    @Test
    public void deviceTokenReachesServiceAndLogoutClearsIt() throws Exception {
        signIn("admin", "admin123");
        DashboardActivity activity = dashboard(ORGANISATION_DATA);
        final SharedPreferences prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // The token is stored asynchronously, so the test waits for fcmId. It then checks that
        // fcmId equals Firebase's token and that the service holds it for id 101.
        waitFor(() -> !prefs.getString("fcmId", "").isEmpty());
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertEquals(token, prefs.getString("fcmId", ""));
        assertEquals(token, server.fcmId(101));

        // Logout empties params and fcmId locally and clears the service's copy asynchronously. It
        // then opens sign-in with FLAG_ACTIVITY_CLEAR_TASK, so no earlier screen stays behind it.
        navigate(activity, R.id.nav_logout);
        assertEquals("", prefs.getString("params", null));
        assertEquals("", prefs.getString("fcmId", null));
        waitFor(() -> "".equals(server.fcmId(101)));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void mapIconShowsLiveBusAndNavigateIconAsksForDirections() throws Exception {
        signIn("admin", "admin123");
        DashboardActivity activity = dashboard(ORGANISATION_DATA);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.gps_recycler_view);

        list.getChildAt(0).findViewById(R.id.cardImgNavigate).performClick();
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The navigate icon opens a directions view whose address ends with the first bus's
        // position as saddr.
        assertTrue(directions.getDataString(), directions.getDataString().endsWith("saddr=12.965,77.6398"));

        list.getChildAt(0).findViewById(R.id.cardImgLiveMap).performClick();
        LiveMapsActivity live = next(activity, LiveMapsActivity.class);
        final GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) live.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        Marker marker = map[0].getMarkers().get(0);
        assertEquals("KA01AB1234", marker.getTitle());
        assertEquals(12.965, marker.getPosition().latitude, 1e-9);

        server.moveBus(11, 12.97, 77.65);
        // Advancing the main looper's clock by 45 s fires refreshTask once, which fetches bus 11's
        // new spot and moves the marker there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertEquals(12.97, marker.getPosition().latitude, 1e-9);
        assertEquals(77.65, marker.getPosition().longitude, 1e-9);
    }

    @Test
    public void helpItemOpensHelpPage() throws Exception {
        signIn("admin", "admin123");
        DashboardActivity activity = dashboard(ORGANISATION_DATA);
        navigate(activity, R.id.nav_help);
        HelpWebActivity help = next(activity, HelpWebActivity.class);
        assertEquals("http://www.tutorialspoint.com", shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void secondBackPressLeaves() throws Exception {
        signIn("admin", "admin123");
        DashboardActivity activity = dashboard(ORGANISATION_DATA);
        // The first Back only warns by toast and keeps the activity open; the second finishes it.
        activity.onBackPressed();
        assertEquals("Press Back one more time to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
