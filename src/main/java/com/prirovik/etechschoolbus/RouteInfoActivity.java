/*
 * Lists bus routes in a ListView. onCreate checks for a mobile or Wi-Fi link and calls loadRoutes,
 * whose failures become a toast and back navigation. loadRoutes reads the colon-separated "params"
 * preference, calls getRoutesForAsset when both rasId and gegId are present there and getAllRoutes
 * otherwise, and turns each item of the response's "data" array into a Routes object for
 * GenericAdapter.
 */
package com.prirovik.etechschoolbus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.prirovik.etechschoolbus.adapter.GenericAdapter;
import com.prirovik.etechschoolbus.data.Routes;
import com.prirovik.etechschoolbus.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteInfoActivity extends AppCompatActivity {

    private String params;
    /**
     * Filled from params fields 6 to 13; of these only rasId and gegId steer which request is
     * made.
     */
    private int rasId, gegId, vehId;
    private String vehName, vehNumber, origin, destination, routeName;
    private ListView listView;
    public boolean networkState() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_info);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbarRouteInfo);
        myToolbar.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        setSupportActionBar(myToolbar);
        if (!networkState()) {
            Toast.makeText(RouteInfoActivity.this, "No Internet Connection !!", Toast.LENGTH_LONG).show();
            onBackPressed();
        }
        else {

            // Any runtime failure inside loadRoutes, including an unparseable response, ends in
            // the same message.
            try {
                loadRoutes();
            }
            catch (Exception e){
                Toast.makeText(RouteInfoActivity.this, "Route Information Not Available !!", Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        }

    }
    private void loadRoutes() {
        JSONArray array = null;
        params = getSharedPreferences("user", Context.MODE_PRIVATE).getString("params", null);
        // Fields 0 to 2 are required and must be numeric; fields 6 to 13 are optional.
        String[] parts = params.split(":");
        Integer orgId = Integer.valueOf(parts[0]);
        Integer depId = Integer.valueOf(parts[1]);
        Integer userId = Integer.valueOf(parts[2]);
         rasId = 0;
        vehId = 0;
        // Fields are read in order, so a short params stops part-way: values read before the
        // failure keep what was set, and only rasId is reset to 0. With eight fields, parts[8]
        // throws after rasId and gegId were set, rasId goes back to 0, and getAllRoutes is used.
        try {
            rasId = Integer.valueOf(parts[6]);
            gegId = Integer.valueOf(parts[7]);
            routeName = parts[8];
            vehNumber = parts[11];
            vehName = parts[10];
            vehId= Integer.valueOf(parts[9]);
            origin = parts[12];
            destination = parts[13];
        }
        catch (Exception e){
            rasId = 0;
        }
        Util util = new Util();
        String res;
        ArrayList<Routes> routesArrayList = new ArrayList<Routes>();
        // Both ids must be non-zero; gegId keeps its default 0 if field 7 was never read.
        if(rasId != 0 && gegId != 0) {
            res = util.getRoutesForAsset(orgId, depId, rasId);
        }
        else{

            res = util.getAllRoutes(orgId, depId);
        }

        try {
            JSONArray jsonArray = new JSONArray(res);
            // A FAILURE status returns before the adapter is set, so the list stays empty with no
            // message.
            if (jsonArray.getJSONObject(0).getString("status").equals("FAILURE")) {
                return;
            }

            array = jsonArray.getJSONObject(1).getJSONArray("data");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An unparseable response leaves array null and this loop throws, which onCreate reports.
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject jsonObject = array.getJSONObject(i);
                Routes routesObject = new Routes();
                routesObject.setrId(jsonObject.getInt("routeId"));
                routesObject.setRouteName(jsonObject.getString("routeName"));
                routesObject.setVehId(jsonObject.getInt("vehId"));
                // The "vehNumber" value is stored through setVehName.
                routesObject.setVehName(jsonObject.getString("vehNumber"));
                // Origin and destination are optional in the response.
                try {
                    // The four setters run in order, so a missing key leaves it and every later
                    // field of this block unset while the route is still added.
                    routesObject.setOrigin(jsonObject.getString("origin"));
                    routesObject.setDestination(jsonObject.getString("destination"));
                    routesObject.setOriginId(jsonObject.getInt("originId"));
                    routesObject.setDestinationId(jsonObject.getInt("destinationId"));
                }catch (Exception e){

                }


                routesArrayList.add(routesObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
        // Rows use routerowlayout, with this activity as the adapter's context.
        listView = (ListView) findViewById(R.id.listRoutes);
        GenericAdapter genericAdapter = new GenericAdapter(this, R.layout.routerowlayout, routesArrayList);
        genericAdapter.context = RouteInfoActivity.this;
        listView.setAdapter(genericAdapter);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_route_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_settings is consumed without any action; other items go to the default handling.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
