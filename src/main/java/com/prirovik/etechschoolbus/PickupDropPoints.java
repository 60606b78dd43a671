/*
 * Lists a route's pickup and drop points. onCreate reads orgId and depId from the colon-separated
 * "params" preference and gegId from the intent's "data" bundle, then, when a mobile or Wi-Fi link
 * is up, loadRoutes fetches the points through Util.getPOIS and binds them to the listGeofence
 * ListView through GenericAdapter. Any exception from loadRoutes becomes a toast and back
 * navigation.
 */
package com.prirovik.etechschoolbus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.prirovik.etechschoolbus.adapter.GenericAdapter;
import com.prirovik.etechschoolbus.data.GeofenceData;
import com.prirovik.etechschoolbus.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickupDropPoints extends Activity {

    private int orgId;
    private int depId;
    private int gegId;
    private String params;
    private ListView listView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickup_drop_points);
        // The preference and extras are read before the connectivity check, so a missing value
        // throws here even when offline.
        params = getSharedPreferences("user", Context.MODE_PRIVATE).getString("params", null);
        String[] parts = params.split(":");
        orgId = Integer.valueOf(parts[0]);
        depId = Integer.valueOf(parts[1]);
        Intent intent = getIntent();
        Bundle b = intent.getBundleExtra("data");
        gegId = b.getInt("gegId");
        if (!networkState()) {
            Toast.makeText(PickupDropPoints.this, "No Internet Connection !!", Toast.LENGTH_LONG).show();
            onBackPressed();
        } else {

            // The broad catch turns any runtime failure inside loadRoutes, such as a null array,
            // into the same message.
            try {
                loadRoutes();
            } catch (Exception e) {
                Toast.makeText(PickupDropPoints.this, "Route Information Not Available !!", Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        }
    }

    public boolean networkState() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected());
    }

    /**
     * Reads element 0 of the response for "status" and element 1 for a "data" array with gofId,
     * gofName and gofPoints per point. A FAILURE status returns before any adapter is set, so the
     * list stays empty with no message.
     */
    private void loadRoutes() {

        JSONArray array = null;

        Util util = new Util();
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

        ArrayList<GeofenceData> geoList = new ArrayList<GeofenceData>();
        // If the response could not be parsed, array is null here and the loop throws, which
        // onCreate reports as route information not available.
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject jsonObject = array.getJSONObject(i);
                GeofenceData geofenceData = new GeofenceData();
                geofenceData.setGegId(jsonObject.getInt("gofId"));
                geofenceData.setGeoName(jsonObject.getString("gofName"));
                geofenceData.setGeoPoints(jsonObject.getString("gofPoints"));
                geoList.add(geofenceData);
            } catch (JSONException e) {
                // A malformed entry is skipped; the rest still appear.
                e.printStackTrace();
            }


        }

        // Each GeofenceData row is drawn with geofencerowlayout, and the adapter is given this
        // activity as its context.
        listView = (ListView) findViewById(R.id.listGeofence);
        GenericAdapter genericAdapter = new GenericAdapter(this, R.layout.geofencerowlayout, geoList);
        genericAdapter.context = PickupDropPoints.this;
        listView.setAdapter(genericAdapter);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pickup_drop_points, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
