/*
 * Lists the user's recent notifications and SMS messages in one ListView. onCreate checks
 * connectivity, then, behind a progress dialog, calls loadNotificationList and loadSMSList, each
 * of which reads the colon-separated "params" preference, fetches a history response through Util
 * and refills its own list. The two lists are then appended into finalList, notifications first,
 * and shown through GenericAdapter; an empty result closes the screen with a message. rasId is
 * shared by both loaders and both take it from the same field.
 */
package com.prirovik.etechschoolbus;

import android.app.ProgressDialog;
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
import com.prirovik.etechschoolbus.data.NotificationData;
import com.prirovik.etechschoolbus.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHistoryActivity extends AppCompatActivity {

    private String params;
    private Integer rasId;
    private ListView listView;
    /**
     * smsList and notificationList are each cleared and refilled by their own loader; finalList is
     * only appended to, in onCreate.
     */
    private ArrayList<NotificationData> smsList = new ArrayList<NotificationData>();
    private ArrayList<NotificationData> notificationList = new ArrayList<NotificationData>();
    private ArrayList<NotificationData> finalList = new ArrayList<NotificationData>();
    public boolean networkState() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_history);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbarNotification);
        myToolbar.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        setSupportActionBar(myToolbar);
        // Offline, the screen starts going back and nothing is loaded.
        if (!networkState()) {
            Toast.makeText(NotificationHistoryActivity.this, "No Internet Connection !!", Toast.LENGTH_LONG).show();
            onBackPressed();
        }
        else{
                // Both loaders run in sequence right here, so they have returned before dismiss is
                // reached.
                ProgressDialog progress = ProgressDialog.show(this, "dialog title",
                        "dialog message", true);

                   loadNotificationList();
                   loadSMSList();
            progress.dismiss();
            // Notifications are listed before SMS entries; the merged list is not sorted by
            // timestamp.
            finalList.addAll(notificationList);
            finalList.addAll(smsList);
                listView = (ListView) findViewById(R.id.listNotifications);
                GenericAdapter genericAdapter = new GenericAdapter(this, R.layout.notificationrowlayout, finalList);
                genericAdapter.context = NotificationHistoryActivity.this;
                listView.setAdapter(genericAdapter);
                // This also catches the loaders' failure paths: a FAILURE status or unreadable
                // response leaves a freshly created activity's lists empty.
                if(finalList.size() ==0){
                    Toast.makeText(NotificationHistoryActivity.this, "Notification History not Available !!", Toast.LENGTH_LONG).show();
                   onBackPressed();
                }
        }

    }

    /**
     * Fills smsList from getSmsHistory(rasId, 10), with element 0 of the response holding "status"
     * and element 1 a "data" array whose items give "sms" and "requestDate". A FAILURE status
     * returns before the clear, leaving smsList as it was.
     */
    public void loadSMSList() {
        JSONArray array = null;
        Util util = new Util();
        params = getSharedPreferences("user", Context.MODE_PRIVATE).getString("params", null);

        String[] parts = params.split(":");
        Integer orgId = Integer.valueOf(parts[0]);
        Integer depId = Integer.valueOf(parts[1]);
        Integer userId = Integer.valueOf(parts[2]);
        // Field 6 of params is optional: if it is missing or not a number, rasId falls back to 0
        // and the SMS history is still requested with that 0.
        rasId = 0;

        try {
            rasId = Integer.valueOf(parts[6]);
        }
        catch (Exception e){
            rasId = 0;
        }

        String smsHistory = util.getSmsHistory(rasId, 10);
        try {
            JSONArray jsonArray = new JSONArray(smsHistory);
            if (jsonArray.getJSONObject(0).getString("status").equals("FAILURE")) {
                return;
            }

            array = jsonArray.getJSONObject(1).getJSONArray("data");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        smsList.clear();
        if (array == null) {
            return;
        }
        // Entries lacking a key are skipped one at a time; each kept entry is tagged "SMS".
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject jsonObject = array.getJSONObject(i);
                NotificationData notificationData = new NotificationData();
                notificationData.setMessage(jsonObject.getString("sms"));
                notificationData.setTimestamp(jsonObject.getString("requestDate"));
                notificationData.setType("SMS");
                smsList.add(notificationData);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Fills notificationList; unlike the SMS loader it also needs field 3, the clientId, which
     * must be numeric or the parse throws out of onCreate.
     */
    public void loadNotificationList(){
        JSONArray array = null;
        Util util = new Util();
        params = getSharedPreferences("user", Context.MODE_PRIVATE).getString("params", null);

        String[] parts = params.split(":");
        Integer orgId = Integer.valueOf(parts[0]);
        Integer depId = Integer.valueOf(parts[1]);
        Integer userId = Integer.valueOf(parts[2]);
        Integer clientId = Integer.valueOf(parts[3]);

        rasId = 0;

        try {
            rasId = Integer.valueOf(parts[6]);

        }
        catch (Exception e){
            rasId = 0;
        }
        String notificationHistory = "";
        // A positive rasId queries by rasId with "R"; otherwise field 3 is used with "U". For
        // params "1:2:3:40" with no field 6, rasId becomes 0 and the call is
        // getNotificationHistory(40, 10, "U").
        if(rasId > 0 ){
             notificationHistory = util.getNotificationHistory(rasId, 10, "R");
        }
        else{
             notificationHistory = util.getNotificationHistory(clientId, 10, "U");
        }

        try {
            JSONArray jsonArray = new JSONArray(notificationHistory);
            if (jsonArray.getJSONObject(0).getString("status").equals("FAILURE")) {
                return;
            }

            array = jsonArray.getJSONObject(1).getJSONArray("data");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when the status is not FAILURE; an unparseable response leaves array null,
        // so the list ends up empty.
        notificationList.clear();
        if (array == null) {
            return;
        }
        // Each kept entry reads "message" and "date" and is tagged "Notification"; an entry
        // missing either key is skipped.
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject jsonObject = array.getJSONObject(i);
                NotificationData notificationData = new NotificationData();
                notificationData.setMessage(jsonObject.getString("message"));
                notificationData.setTimestamp(jsonObject.getString("date"));
                notificationData.setType("Notification");
                notificationList.add(notificationData);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notification_history, menu);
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
