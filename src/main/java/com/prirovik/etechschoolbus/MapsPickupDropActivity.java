/*
 * Outlines a stop on a hybrid map. onCreate titles the screen with the stop's name and requests
 * the map. onMapReady turns the comma-separated "geopoints" text into polygon vertices and centres
 * the camera on the last of them at zoom 16.
 */
package com.prirovik.etechschoolbus;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;

/**
 * Draws one stop as a polygon. The "data" bundle extra gives its name under "geofence" and its
 * points under "geopoints", alternating latitude and longitude.
 */
public class MapsPickupDropActivity extends FragmentActivity implements OnMapReadyCallback {

    private Bundle data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the live map layout, which supplies the fragment with id map.
        setContentView(R.layout.activity_live_maps);
        data = getIntent().getBundleExtra("data");
        setTitle(data.getString("geofence"));
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        String geoPoints[] = data.getString("geopoints").split(",");
        PolygonOptions polygonOptions = new PolygonOptions();
        polygonOptions.strokeColor(Color.BLUE);
        LatLng latLng = null;
        // Steps by two, pairing each latitude with the value after it: "12.90,77.60,12.91,77.61"
        // gives the vertices (12.90, 77.60) and (12.91, 77.61).
        for (int i = 0; i < geoPoints.length; i = i + 2) {
            latLng = new LatLng(Double.valueOf(geoPoints[i]), Double.valueOf(geoPoints[i + 1]));
            polygonOptions.add(latLng);
        }
        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        googleMap.addPolygon(polygonOptions);
        // latLng still holds the last vertex from the loop, so the camera centres there rather
        // than on the middle of the shape.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
    }
}
