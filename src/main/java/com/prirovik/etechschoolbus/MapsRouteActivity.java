/*
 * Shows a route's stops as blue polygons on a hybrid Google map. onCreate checks for a mobile or
 * Wi-Fi link, reads orgId and depId from the colon-separated "params" preference and gegId from
 * the intent's "data" bundle, then loadRoutes fills geoList before the map is requested. When the
 * map arrives, onMapReady stores it in mMap and setUpMap draws each entry of geoList through
 * addGeofence, so geoList and mMap are the state shared between loading and drawing.
 */
package com.prirovik.etechschoolbus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;
import com.prirovik.etechschoolbus.data.GeofenceData;
import com.prirovik.etechschoolbus.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsRouteActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    private Context context;
    private String params;
    private Integer gegId, orgId, depId;
    private ArrayList<GeofenceData> geoList = new ArrayList<GeofenceData>();

    /**
     * True only when the mobile or Wi-Fi network reports connected; other transports are not
     * checked, and a network type that returns null counts as disconnected.
     */
    public boolean networkState() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_maps);
        context = getApplicationContext();
        // Returns right after starting back navigation, so the preference and intent are not read
        // and no request is made while offline.
        if (!networkState()) {
            Toast.makeText(MapsRouteActivity.this, "No Internet Connection !!", Toast.LENGTH_LONG).show();
            onBackPressed();
            return;
        }
        params = getSharedPreferences("user", Context.MODE_PRIVATE).getString("params", null);

        // The "params" value is read as colon-separated fields with orgId first and depId second;
        // a missing preference or a non-numeric field throws here.
        String[] parts = params.split(":");
        orgId = Integer.valueOf(parts[0]);
        depId = Integer.valueOf(parts[1]);
        Intent intent = getIntent();
        Bundle b = intent.getBundleExtra("data");
        gegId = b.getInt("gegId");
        // Loading first means geoList is already filled when the asynchronous map callback draws
        // it.
        loadRoutes();
        setUpMapIfNeeded();
    }


    /**
     * Fills geoList from the getPOIS response, an array whose element 0 holds a "status" and
     * element 1 a "data" array of stops with gofId, gofName and gofPoints. A FAILURE status
     * returns with geoList untouched and no message, while unparseable JSON leaves array null,
     * which shows a toast and leaves the screen.
     */
    private void loadRoutes() {
        JSONArray array = null;

        Util util =new Util();
        String res = util.getPOIS(orgId, depId, gegId);

        try {
            JSONArray jsonArray = new JSONArray(res);
            if (jsonArray.getJSONObject(0).getString("status").equals("FAILURE")) {
                return;
            }

            array = jsonArray.getJSONObject(1).getJSONArray("data");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        geoList.clear();
        if(array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject;
                try {
                    jsonObject = array.getJSONObject(i);

                    GeofenceData geofenceData = new GeofenceData();
                    geofenceData.setGegId(jsonObject.getInt("gofId"));
                    geofenceData.setGeoName(jsonObject.getString("gofName"));
                    geofenceData.setGeoPoints(jsonObject.getString("gofPoints"));
                    geoList.add(geofenceData);
                } catch (JSONException e) {
                    // A stop missing a key or holding a wrong type is skipped alone; the other
                    // stops still load.
                    e.printStackTrace();
                }

            }
        }
        else{
            Toast.makeText(context,"Route Stops not available !!", Toast.LENGTH_LONG).show();
            onBackPressed();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        setUpMapIfNeeded();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    /**
     * The layout must hold a MapFragment with id map; the map is delivered later through
     * onMapReady.
     */
    private void setUpMapIfNeeded() {
        final MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }


    private void setUpMap() {
        for(int i = 0; i < geoList.size(); i++) {
            addGeofence(geoList.get(i));
        }

    }

    /**
     * Builds one polygon from the stop's comma-separated values, read two at a time, so
     * "12.9,77.5,13.0,77.6,12.8,77.7" gives three vertices; the count of values must be even,
     * since each step reads geoPoints[i+1].
     */
    private void addGeofence(GeofenceData geofence) {
        String geoPoints[] = geofence.getGeoPoints().split(",");
        PolygonOptions polygonOptions = new PolygonOptions();
        // The points string holds alternating latitude and longitude values.
        polygonOptions.strokeColor(Color.BLUE);
        for(int i = 0; i < geoPoints.length; i=i+2) {
            LatLng latLng = new LatLng(Double.valueOf(geoPoints[i]), Double.valueOf(geoPoints[i+1]));
            polygonOptions.add(latLng);
            // The camera animates to every vertex in turn, so it ends on the last vertex of the
            // last stop drawn, at zoom 11.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 11));
        }
        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        mMap.setTrafficEnabled(true);
        mMap.addPolygon(polygonOptions);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // mMap is assigned only here, so addGeofence must not run before this callback. The map is
        // asked for in onCreate and again in each onResume; only the first answer draws the stops.
        if (mMap == null) {
            mMap = googleMap;
            setUpMap();
        }
    }

}
