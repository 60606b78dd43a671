/*
 * Shows one bus on a map and keeps it current. onCreate reads the "data" extra and asks for the
 * map. onMapReady places the single marker from that extra. After that, refreshTask runs on the
 * main-thread handler, fetches the vehicle's newest row and moves both the marker and the camera
 * there. onResume starts the 45-second cycle and onPause cancels it, so polling happens only while
 * the screen is in front.
 */
package com.prirovik.etechschoolbus;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.prirovik.etechschoolbus.util.Util;

import org.json.JSONObject;

/**
 * Shows one bus on a map. Its first position comes from the "data" bundle extra; every 45 s while
 * the screen shows, the marker moves to the latest position the service answers for vehId.
 */
public class LiveMapsActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    private Marker marker;
    private Bundle data;
    private Handler handler = new Handler();
    /**
     * Reposts itself after each refresh, so one onResume gives a tick every 45 s until onPause
     * removes the pending post.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshLocation();
            handler.postDelayed(this, 45 * 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_maps);
        data = getIntent().getBundleExtra("data");
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        String snippet = data.getString("location");
        if (data.getString("timestamp") != null) {
            // Example: location "MG Road" with timestamp "08:10" gives the snippet "MG Road at
            // 08:10"; with no timestamp the snippet is the location alone.
            snippet = snippet + " at " + data.getString("timestamp");
        }
        // lat and lng arrive in the bundle as text and are parsed here; the camera then opens at
        // zoom 15 on that point.
        LatLng latLng = new LatLng(Double.valueOf(data.getString("lat")), Double.valueOf(data.getString("lng")));
        marker = mMap.addMarker(new MarkerOptions().position(latLng).title(data.getString("vehNumber")).snippet(snippet));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first refresh comes one full period after resuming, not at once.
        handler.postDelayed(refreshTask, 45 * 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(refreshTask);
    }

    /**
     * A missing or unreadable answer leaves the marker where it is.
     */
    private void refreshLocation() {
        try {
            // Only the first row of the answer's "data" array is read. An empty array, a missing
            // Lat or Lng, or a marker that onMapReady has not yet created all throw, and the catch
            // below absorbs them.
            JSONObject row = new Util().getLiveDataForVehicle(data.getInt("vehId")).getJSONArray("data").getJSONObject(0);
            LatLng latLng = new LatLng(row.getDouble("Lat"), row.getDouble("Lng"));
            marker.setPosition(latLng);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
