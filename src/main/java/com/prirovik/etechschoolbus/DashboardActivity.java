/*
 * Shows a live list of vehicle GPS rows for the logged-in user. The list refreshes once at
 * creation, every 45 seconds from a Timer, on swipe, and from the refresh menu item. onCreate
 * splits the colon-separated "params" string from the "user" preferences into ids, and
 * fetchAndShowData uses rasId to choose loadDataForRasId or loadData. Each loader builds
 * GpsTransactionLive rows from Util's JSON on the calling thread, then swaps them into liveList on
 * the UI thread. The Firebase instance token is sent through FcmRegistrationTask and saved under
 * "fcmId".
 */
package com.prirovik.etechschoolbus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.prirovik.etechschoolbus.adapter.GpsTransactionAdapter;
import com.prirovik.etechschoolbus.data.GpsTransactionLive;
import com.prirovik.etechschoolbus.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {


    /**
     * Read from the "soundflag" preference in onCreate: an empty value or "on" gives true, so the
     * alert plays until the user sets some other value.
     */
    public static boolean isSoundOn;
    /**
     * Static, parsed from params index 3 in onCreate; sendRegistrationIdToBackend sends it with
     * the token.
     */
    public static Integer usrId;
    Context context;
    /**
     * The "-" and 0 defaults stay when params has fewer than 12 fields; otherwise indexes 11, 10
     * and 9 fill vehNumber, vehName and vehId.
     */
    String vehNumber = "-";
    String vehName = "-";
    int vehId = 0;
    SwipeRefreshLayout swipeView;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Null means no timer is running; onResume checks this before creating one, and each stop path
     * cancels and nulls it.
     */
    private Timer timer;
    private Integer ugpId;
    /**
     * Zero selects loadData and any other value selects loadDataForRasId; null makes
     * fetchAndShowData show the error toast.
     */
    private Integer rasId;
    /**
     * The adapter is given this list; it is cleared and refilled only inside runOnUiThread blocks,
     * each time with a full new set of rows.
     */
    private ArrayList<GpsTransactionLive> liveList = new ArrayList<>();
    String params;
    /**
     * The token from Firebase; FcmRegistrationTask reads this field when it runs, and logout
     * empties it before sending.
     */
    private String fcmId = "";
    /**
     * Static and never reset by time, so it counts back presses across instances until the second
     * press exits.
     */
    private static int backPressCount = 0;
    private String storedFcmId = "";

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate has already started a timer by the first onResume, so this check keeps a second
        // task from being scheduled; after onPause nulls the field, a new Timer starts here.
        if (timer == null) {
            timer = new Timer();
            TimerTask onlineUpdateTask = new TimerTask() {
                @Override
                public void run() {

                    fetchAndShowData();
                }
            };

            // The first run comes after 10 ms, then one every 45 * 1000 = 45,000 ms; runs happen
            // on the Timer's own thread, not the UI thread.
            timer.scheduleAtFixedRate(onlineUpdateTask, 10L, 45 * 1000);


        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled java.util.Timer cannot be scheduled again, so the field is nulled and
        // onResume builds a fresh one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // The same null-guarded cancel repeats in onStop and onDestroy, so whichever runs after
        // onPause finds null and does nothing.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Kept for the adapter, toasts and intents, including those raised from background
        // threads.
        context = this;

        swipeView = (SwipeRefreshLayout) findViewById(R.id.swipeToRefreshDashboard);
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {


            @Override
            public void onRefresh() {
                // fetchAndShowData runs on the UI thread here, so the spinner is cleared only
                // after the load returns.
                swipeView.setRefreshing(true);
                fetchAndShowData();
                swipeView.setRefreshing(false);
            }
        });


        SharedPreferences sharedPref = this.getSharedPreferences("user", this.MODE_PRIVATE);
        String soundFlag = sharedPref.getString("soundflag", "");
        if (soundFlag.isEmpty() || soundFlag.equals("on")) {
            isSoundOn = true;
        } else {
            isSoundOn = false;
        }

        // Field layout used here and in loadData: 0 org id, 1 route id or token, 2 user group, 3
        // user id, 6 rasId, 9 vehId, 10 vehName, 11 vehNumber.
        params = sharedPref.getString("params", null);
        storedFcmId = sharedPref.getString("fcmId", "");
        String[] vals = params.split(":");
        usrId = Integer.valueOf(vals[3]);
        ugpId = Integer.valueOf(vals[2]);
        rasId = 0;
        // rasId is set first, but any later failure resets it to 0. With 7 fields, vals[6] parses,
        // then vals[11] throws and rasId returns to 0. A non-zero rasId therefore needs all 12
        // fields and a numeric vals[9].
        try
        {
            rasId = Integer.valueOf(vals[6]);
            vehNumber = vals[11];
            vehName = vals[10];
            vehId = Integer.valueOf(vals[9]);
        }
        catch ( Exception ex )
        {
            rasId = 0;
        }

        // The token arrives asynchronously. The registration task must start only after fcmId is
        // assigned, because it reads that field, not an argument.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("DashboardActivity", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        fcmId = task.getResult().getToken();

                        try {
                            if (!fcmId.isEmpty()) {

                                new FcmRegistrationTask().execute(null, null, null);
                            }
                        } catch ( Exception ex )
                        {
                            ex.printStackTrace();
                        }
                    }
                });

        recyclerView = (RecyclerView) findViewById(R.id.gps_recycler_view);

        // An exception while setting up the list is swallowed, leaving the recycler view without
        // an adapter.
        try {
            recyclerView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            mAdapter = new GpsTransactionAdapter(liveList, context);
            recyclerView.setAdapter(mAdapter);
        } catch (Exception ex) {

        }
        // This first load runs at once on the UI thread, and the timer below loads again 10 ms
        // later on its own thread.
        fetchAndShowData();
        timer = new Timer();


        TimerTask onlineUpdateTask = new TimerTask() {
            @Override
            public void run() {

                fetchAndShowData();
            }
        };

        timer.scheduleAtFixedRate(onlineUpdateTask, 10L, 45 * 1000);


    }

    public boolean networkState()

    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // True when either the mobile or the Wi-Fi network reports connected; a device without
        // one of them has no info for it.
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected());
    }

    /**
     * Shows the text on the UI thread, so the loads may run on the timer's thread too.
     */
    private void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Chooses the loader by rasId. An exception thrown by either loader shows the general error
     * toast and returns before the sound. Any call that gets past the dispatch without throwing
     * plays the alert when isSoundOn is set.
     */
    public void fetchAndShowData() {

        try {
            if (rasId == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(getApplicationContext(), "Something went wrong !! Please check the Internet Connection and ReLogin. Contact the school administrator if the problem persists.", Toast.LENGTH_LONG).show();

                    }
                });
                return;

            } else if (rasId != 0) {

                loadDataForRasId(rasId);

            } else {

                loadData();
            }
        } catch (Exception ex) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "Something went wrong !! Please check the Internet Connection and ReLogin. Contact the school administrator if the problem persists.", Toast.LENGTH_LONG).show();
                }
            });
            return;
        }

        try {
            if (isSoundOn) {
                // A new player is created on each refresh and released when it finishes playing.
                // MediaPlayer.create returns null when creation fails; the empty catch absorbs the
                // resulting exception.
                MediaPlayer m = MediaPlayer.create(context, R.raw.alert0);
                m.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                m.start();
            } else {

            }
        } catch (Exception ex) {

        }


    }


    /**
     * Util returns one JSON object whose "data" array holds the rows. If that array is missing,
     * the toast shows the object's "status" string instead. If jobj is null, both lookups throw,
     * and the toast reads "Data not available."
     */
    public void loadDataForRasId(int rasId) {
        JSONArray jArr = null;

        if (!networkState()) {
            showToast("No Internet Connection !!");
            return;
        }

        Util util = new Util();
        JSONObject jobj = util.getLiveDataForRasId(rasId);
        try {
            jArr = jobj.getJSONArray("data");

        } catch (Exception ex) {
            try {
                showToast(jobj.getString("status"));
            } catch (Exception ext) {
                showToast("Data not available.");
            }
            return;
        }
        // Rows are gathered in a local list so liveList is never touched from the timer thread.
        final ArrayList<GpsTransactionLive> rows = new ArrayList<>();
        // A row with a missing or unreadable required field is skipped; the other rows are still
        // listed.
        for (int i = 0; i < jArr.length(); i++) {

            try {
                final GpsTransactionLive m = new GpsTransactionLive();
                m.setGptLat(jArr.getJSONObject(i).get("Lat").toString());

                m.setGptLng(jArr.getJSONObject(i).get("Lng").toString());

                m.setGptTimestamp(jArr.getJSONObject(i).get("Timestamp").toString());
                m.setVehNumber(jArr.getJSONObject(i).get("VehNumber").toString());
                m.setSpeed(jArr.getJSONObject(i).get("Speed").toString());
                m.setLocation(jArr.getJSONObject(i).get("Location").toString());
                m.setVehName(jArr.getJSONObject(i).get("VehName").toString());
                m.setViolations(jArr.getJSONObject(i).get("Violations").toString());
                m.setVehId(Integer.valueOf(jArr.getJSONObject(i).get("VehId").toString()));
                // A numeric Stoppage such as "12.7" becomes "12" through the truncating int cast;
                // text that is not a number is kept as it came.
                String stoppageVal = jArr.getJSONObject(i).get("Stoppage").toString();
                try {
                    stoppageVal = String.valueOf((int) Double.parseDouble(stoppageVal));

                } catch (Exception e) {
                }

                // RouteName and RouteType are optional. If RouteName is missing, neither is set;
                // if only RouteType is missing, the name is still set.
                try {
                    m.setRouteName(jArr.getJSONObject(i).get("RouteName").toString());
                    m.setRouteType(jArr.getJSONObject(i).get("RouteType").toString());
                } catch (Exception e) {

                }
                m.setStoppage(stoppageVal);
                m.setStatus(jArr.getJSONObject(i).get("Status").toString());

                // Timestamps are parsed as day-month-year in the device's default time zone; an
                // unparseable one falls back to now, so the row reads as realtime.
                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                Date parsedDate;
                try {
                    parsedDate = format.parse(m.getGptTimestamp());
                } catch (Exception e) {
                    parsedDate = new Date();
                }
                Date currentDate = new Date();

                // Example: a timestamp 210,000 ms old gives diffMinutes 3 and "Updated 3 mins(s)
                // ago". Anything under 60,000 ms, or a timestamp in the future (negative diff), is
                // labelled realtime.
                long diff = currentDate.getTime() - parsedDate.getTime();
                long diffMinutes = diff / (60 * 1000);
                if (diffMinutes < 1) {

                    m.setUpdateStatus("This is a Realtime Update");


                } else {
                    m.setUpdateStatus("Updated " + diffMinutes + " mins(s) ago");

                }

                // The row is added before the speed check below, so a non-integer Speed at that
                // point only logs a stack trace and the row stays listed.
                rows.add(m);
                // Whole hours, truncated: 4 h 59 min gives 4, which still takes the else branch.
                int hoursDiff = (int) (diff / (3600 * 1000));
                if (hoursDiff > 4) {
                } else {
                    int speed = Integer.valueOf(m.getSpeed());
                    String location = m.getLocation();
                    if (speed == -1) {
                    } else {
                        if (location.trim().equals("(9999.9999,9999.9999)")) {
                        } else {
                        }
                    }

                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The list is replaced, the adapter notified, and the list blinks. The fade from alpha 0.5
        // to 1 lasts 100 ms and, with REVERSE and repeatCount 2, plays forward, back and forward,
        // ending fully opaque.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                liveList.clear();
                liveList.addAll(rows);
                mAdapter.notifyDataSetChanged();
                recyclerView.invalidate();
                Animation myFadeInAnimation = new AlphaAnimation(0.5f, 1.0f);
                myFadeInAnimation.setDuration(100);
                myFadeInAnimation.setStartOffset(1);
                myFadeInAnimation.setRepeatMode(Animation.REVERSE);
                myFadeInAnimation.setRepeatCount(2);
                recyclerView.startAnimation(myFadeInAnimation);

            }
        });
    }

    public void loadData() {
        JSONArray jArr = null;

        if (!networkState()) {
            showToast("No Internet Connection !!");
            return;
        }

        Util util = new Util();
        // Params beginning "TOKEN" carry a token in field 1 and go to getTokenLiveData; other
        // params are read as numbers for org, route and user group.
        if (params.startsWith("TOKEN")) {
            String[] vals = params.split(":");
            String token = vals[1];
            jArr = util.getTokenLiveData(token);

        } else {

            String[] vals = params.split(":");
            int orgId = Integer.valueOf(vals[0]);
            int routeId = Integer.valueOf(vals[1]);
            int userGroupId = Integer.valueOf(vals[2]);
            // User groups 1 and 2 always query with routeId 0. For example, "7:15:2:40" calls
            // getLiveData(7, 0).
            if (userGroupId == 1 || userGroupId == 2) {
                routeId = 0;
            }
            jArr = util.getLiveData(orgId, routeId);
        }
        // Util returns the array directly here. If it is null, jArr.length() throws, and
        // fetchAndShowData shows its error toast.
        final ArrayList<GpsTransactionLive> rows = new ArrayList<>();
        // Rows with missing or unreadable required fields are skipped; the other rows still show.
        for (int i = 0; i < jArr.length(); i++) {

            try {
                final GpsTransactionLive m = new GpsTransactionLive();
                m.setGptLat(jArr.getJSONObject(i).get("Lat").toString());

                m.setGptLng(jArr.getJSONObject(i).get("Lng").toString());

                m.setGptTimestamp(jArr.getJSONObject(i).get("Timestamp").toString());
                m.setVehNumber(jArr.getJSONObject(i).get("VehNumber").toString());
                m.setSpeed(jArr.getJSONObject(i).get("Speed").toString());
                m.setLocation(jArr.getJSONObject(i).get("Location").toString());
                m.setVehName(jArr.getJSONObject(i).get("VehName").toString());
                m.setViolations(jArr.getJSONObject(i).get("Violations").toString());
                m.setVehId(Integer.valueOf(jArr.getJSONObject(i).get("VehId").toString()));
                String stoppageVal = jArr.getJSONObject(i).get("Stoppage").toString();
                try {
                    stoppageVal = String.valueOf((int) Double.parseDouble(stoppageVal));

                } catch (Exception e) {
                }

                try {
                    m.setRouteName(jArr.getJSONObject(i).get("RouteName").toString());
                    m.setRouteType(jArr.getJSONObject(i).get("RouteType").toString());
                } catch (Exception e) {

                }
                m.setStoppage(stoppageVal);
                m.setStatus(jArr.getJSONObject(i).get("Status").toString());

                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                Date parsedDate;
                try {
                    parsedDate = format.parse(m.getGptTimestamp());
                } catch (Exception e) {
                    parsedDate = new Date();
                }
                Date currentDate = new Date();

                long diff = currentDate.getTime() - parsedDate.getTime();
                long diffMinutes = diff / (60 * 1000);
                // Fresh rows are labelled from Speed: -1, 0, or any other value. This parse comes
                // before rows.add, so a non-integer Speed skips the row entirely.
                if (diffMinutes < 1) {

                    int speed = Integer.valueOf(m.getSpeed());
                    if (speed == -1) {
                        m.setUpdateStatus("GPS reception not available");
                    } else if (speed == 0) {
                        m.setUpdateStatus("School Bus is Currently Stationary");
                    } else {
                        m.setUpdateStatus("School Bus is on the Move");
                    }

                } else {
                    m.setUpdateStatus("Updated " + diffMinutes + " min(s) ago");

                }

                rows.add(m);
                int hoursDiff = (int) (diff / (3600 * 1000));
                if (hoursDiff > 4) {
                } else {
                    int speed = Integer.valueOf(m.getSpeed());
                    String location = m.getLocation();
                    if (speed == -1) {
                    } else {
                        if (location.trim().equals("(9999.9999,9999.9999)")) {
                        } else {
                        }
                    }

                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The rows are read on the calling thread; liveList changes and the adapter is notified
        // only on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                liveList.clear();
                liveList.addAll(rows);
                mAdapter.notifyDataSetChanged();
                recyclerView.invalidate();
                Animation myFadeInAnimation = new AlphaAnimation(0.5f, 1.0f);
                myFadeInAnimation.setDuration(100);
                myFadeInAnimation.setStartOffset(1);
                myFadeInAnimation.setRepeatMode(Animation.REVERSE);
                myFadeInAnimation.setRepeatCount(2);
                recyclerView.startAnimation(myFadeInAnimation);

            }
        });


    }


    /**
     * Runs the backend call off the UI thread. onPostExecute then saves the current fcmId,
     * whatever the call's outcome, since errors are caught into msg.
     */
    private class FcmRegistrationTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String msg = "";
            try {
                // The outer field is read when the task runs, so on logout the emptied value is
                // what gets sent.
                sendRegistrationIdToBackend(fcmId);
            } catch (Exception ex) {
                msg = "Error :" + ex.getMessage();
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String msg) {
            SharedPreferences sharedPref = getSharedPreferences("user", MODE_PRIVATE);
            sharedPref.edit().putString("fcmId", fcmId).commit();


        }
    }

    /**
     * Returns the "status" string from the JSON reply, or "" when the reply is not JSON or has no
     * status.
     */
    private String sendRegistrationIdToBackend(String registrationId) {

        Util util = new Util();
        String res = util.setFcmRegId(usrId, registrationId);
        String cmp = "";
        try {
            JSONObject jObj = new JSONObject(res);
            cmp = jObj.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cmp;
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            // Closing the drawer leaves the count alone. A first press, a drawer close, then a
            // later press still totals two and exits.
            backPressCount++;
            if (backPressCount == 1) {
                Toast.makeText(this, "Press Back one more time to exit", Toast.LENGTH_LONG).show();

            }
            if (backPressCount == 2) {
                backPressCount = 0;
                try {
                    // finish ends this activity, and moveTaskToBack then sends the whole task
                    // behind other apps.
                    finish();
                    moveTaskToBack(true);
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.action_refresh) {
            // This load runs on the UI thread; the menu item is still handed on to the superclass
            // afterwards.
            fetchAndShowData();
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();


        if (id == R.id.nav_notification) {
            startActivity(new Intent(context, NotificationHistoryActivity.class));
        } else if (id == R.id.nav_route_info) {
            startActivity(new Intent(context, RouteInfoActivity.class));
        } else if (id == R.id.nav_settings) {
            startActivity(new Intent(context, SettingsActivity.class));
        } else if (id == R.id.nav_help) {


            startActivity(new Intent(context, HelpWebActivity.class));

        } else if (id == R.id.nav_logout) {
            // Emptying params means the next onCreate here has nothing to parse. Each edit is
            // committed synchronously before the task starts.
            SharedPreferences sharedPref = getSharedPreferences("user", MODE_PRIVATE);
            sharedPref.edit().putString("params", "").commit();
            sharedPref.edit().putString("fcmId", "").commit();
            fcmId = "";

            // fcmId is now "", so the task sends an empty id for the still-set usrId and stores ""
            // again.
            new FcmRegistrationTask().execute(null, null, null);
            Intent intent = new Intent(context, LoginActivity.class);
            // Clearing the task keeps this dashboard off the back stack behind the login screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
