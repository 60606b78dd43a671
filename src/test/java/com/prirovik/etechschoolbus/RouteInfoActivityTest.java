/*
 * Checks the route screens: the route list reached from the dashboard, its options dialog for each
 * row, the route map, the stop list and the map of a single stop. The map stubs keep every polygon
 * the app draws, so the tests read points and map type instead of pixels. route201 opens a screen
 * with the same extras that the options dialog passes. map() only works because the stub fragment
 * answers getMapAsync at once. The last test counts geofence/getPois requests to show which
 * screens fetch stops, and that the route map fetches nothing when the device is offline.
 */
package com.prirovik.etechschoolbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class RouteInfoActivityTest extends AppTestSupport {

    private RouteInfoActivity routeInfo(String path) throws Exception {
        DashboardActivity dashboard = dashboard(path);
        navigate(dashboard, R.id.nav_route_info);
        return next(dashboard, RouteInfoActivity.class);
    }

    /** The screen as the route options dialog opens it for route 201. */
    private <T extends Activity> T route201(Class<T> type) {
        // The route id goes under "gegId" inside a Bundle stored as "data", the same shape the
        // options dialog's intents carry.
        Bundle extras = new Bundle();
        extras.putInt("gegId", 201);
        // setup() runs the lifecycle through resume with this intent, so the screen has read its
        // extras and drawn its map before the test looks.
        return Robolectric.buildActivity(type, new Intent(context, type).putExtra("data", extras)).setup().get();
    }

    private static GoogleMap map(Activity activity) {
        // A one-slot array lets the lambda hand the map out; with a callback that came later,
        // map[0] would still be null on return.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    @Test
    public void parentSeesChildsRoutesAndRowOptionsOpenMapAndStops() throws Exception {
        signIn("admin", "admin123");
        // The admin's route list for the organisation data has 5 rows.
        assertEquals(5, rows((ListView) routeInfo(ORGANISATION_DATA).findViewById(R.id.listRoutes)).size());

        signIn("parent", "parent123");
        RouteInfoActivity activity = routeInfo(ASSET_DATA);
        ListView list = (ListView) activity.findViewById(R.id.listRoutes);
        // The parent sees a single route, with an Options control on its row.
        assertEquals(Arrays.asList("Route 1 Indiranagar (KA01AB1234)|Options|"), rows(list));

        String[] targets = {MapsRouteActivity.class.getName(), PickupDropPoints.class.getName()};
        // Option 0 should start MapsRouteActivity and option 1 PickupDropPoints, and both must
        // carry gegId 201.
        for (int option = 0; option < 2; option++) {
            list.getChildAt(0).findViewById(R.id.imgDetails).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // start caused by its own click.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(targets[option], intent.getComponent().getClassName());
            assertEquals(201, intent.getBundleExtra("data").getInt("gegId"));
        }
    }

    @Test
    public void routeMapDrawsEachStopAsPolygon() throws Exception {
        signIn("parent", "parent123");
        GoogleMap map = map(route201(MapsRouteActivity.class));

        // The map is asked for in onCreate and again in onResume; the first answer draws every stop.
        List<PolygonOptions> stops = map.getPolygons();
        // Only the first latitude of each polygon is collected, as a set, so the check does not
        // depend on the order or the number of drawings.
        Set<Double> firstLatitudes = new HashSet<Double>();
        for (PolygonOptions stop : stops) {
            firstLatitudes.add(stop.getPoints().get(0).latitude);
        }
        assertEquals(new HashSet<Double>(Arrays.asList(12.9723, 12.9613, 12.9356)), firstLatitudes);
        // The first polygon has 4 corners and starts at (12.9723, 77.6408); the second has 3.
        assertEquals(4, stops.get(0).getPoints().size());
        assertEquals(3, stops.get(1).getPoints().size());
        assertEquals(12.9723, stops.get(0).getPoints().get(0).latitude, 1e-9);
        assertEquals(77.6408, stops.get(0).getPoints().get(0).longitude, 1e-9);
        // The route map switches from the stub's NORMAL default to HYBRID.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
    }

    @Test
    public void pickupDropPointsListStopsAndStopButtonDrawsIt() throws Exception {
        signIn("parent", "parent123");
        PickupDropPoints activity = route201(PickupDropPoints.class);
        ListView list = (ListView) activity.findViewById(R.id.listGeofence);
        // Three stops, in this order, each with a Map button.
        assertEquals(Arrays.asList("Indiranagar 100 Feet Road|Map|", "Domlur Flyover|Map|", "Greenfield School Gate|Map|"), rows(list));

        // The button on row 1 opens the map for Domlur Flyover, titled with its name, with one
        // 3-point polygon whose first latitude matches the second stop on the route map.
        list.getChildAt(1).findViewById(R.id.btnGeoDetails).performClick();
        MapsPickupDropActivity stop = next(activity, MapsPickupDropActivity.class);
        assertEquals("Domlur Flyover", stop.getTitle().toString());
        PolygonOptions polygon = map(stop).getPolygons().get(0);
        assertEquals(3, polygon.getPoints().size());
        assertEquals(12.9613, polygon.getPoints().get(0).latitude, 1e-9);
    }

    @Test
    public void routeScreensOpenOnWifiOnlyDeviceAndOfflineRouteMapFetchesNothing() throws Exception {
        signIn("parent", "parent123");
        wifiOnly(true);
        assertEquals(1, rows((ListView) Robolectric.setupActivity(RouteInfoActivity.class).findViewById(R.id.listRoutes)).size());
        assertEquals(3, rows((ListView) route201(PickupDropPoints.class).findViewById(R.id.listGeofence)).size());
        assertFalse(map(route201(MapsRouteActivity.class)).getPolygons().isEmpty());
        // Opened on a wifi-only device, the stop list and the route map make 2 getPois requests
        // between them.
        assertEquals(2, server.requests("geofence/getPois"));

        wifiOnly(false);
        assertTrue(route201(MapsRouteActivity.class).isFinishing());
        // The route map finishes at once with no network, and the count stays 2, so it sent no
        // getPois request.
        assertEquals(2, server.requests("geofence/getPois"));
    }
}
