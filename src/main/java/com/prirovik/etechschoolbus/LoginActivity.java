/*
 * Decides at start whether to show the sign-in form at all. A non-empty "params" in preferences
 * "user" skips straight to the dashboard before any layout is set. Otherwise each button checks
 * its own fields and hands over to signIn. signIn checks the network, calls the service through
 * Util, stores the params it answers with a synchronous commit, and replaces this screen with
 * DashboardActivity.
 */
package com.prirovik.etechschoolbus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.prirovik.etechschoolbus.util.Util;

import org.json.JSONObject;

/**
 * Sign-in with user name and password or with a tracking token. The params the service answers
 * are stored in preferences "user"; a stored non-empty params opens the dashboard at once.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText editUserName, editPassword, editToken;

    /**
     * The device counts as online when either the mobile or the Wi-Fi network is connected. Either
     * entry may be null, as on a device with no mobile radio, and null counts as not connected.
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
        String params = getSharedPreferences("user", MODE_PRIVATE).getString("params", "");
        // Returning here skips setContentView and the listeners; openDashboard has already
        // finished this activity.
        if (!params.isEmpty()) {
            openDashboard();
            return;
        }
        setContentView(R.layout.activity_login);
        editUserName = (EditText) findViewById(R.id.editUserName);
        editPassword = (EditText) findViewById(R.id.editPassword);
        editToken = (EditText) findViewById(R.id.editToken);

        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user name is trimmed but the password is taken as typed, so a password made
                // only of spaces passes the empty check.
                String userName = editUserName.getText().toString().trim();
                String password = editPassword.getText().toString();
                if (userName.isEmpty() || password.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "Please enter User Name and Password", Toast.LENGTH_LONG).show();
                    return;
                }
                signIn(userName, password, null);
            }
        });
        findViewById(R.id.btnToken).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String token = editToken.getText().toString().trim();
                if (token.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "Please enter the Token", Toast.LENGTH_LONG).show();
                    return;
                }
                // A non-null token makes signIn use the token path and ignore the other two
                // arguments.
                signIn(null, null, token);
            }
        });
    }

    /**
     * Asks the service with the token when one is given, else with user name and password. On
     * SUCCESS the answer's params are stored; otherwise its status text is shown.
     */
    private void signIn(String userName, String password, String token) {
        if (!networkState()) {
            Toast.makeText(this, "No Internet Connection !!", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            Util util = new Util();
            // A token wins: signIn(null, null, "abc") calls authenticateToken, while signIn("u",
            // "p", null) calls authenticateUser.
            String res = token != null ? util.authenticateToken(token) : util.authenticateUser(userName, password);
            JSONObject jObj = new JSONObject(res);
            // Only the exact text SUCCESS signs in; any other status is shown to the user as the
            // service worded it.
            if (jObj.getString("status").equals("SUCCESS")) {
                SharedPreferences sharedPref = getSharedPreferences("user", MODE_PRIVATE);
                // commit() writes before returning, so the dashboard started next finds params,
                // and a later start of this activity skips the form.
                sharedPref.edit().putString("params", jObj.getString("params")).commit();
                openDashboard();
            } else {
                Toast.makeText(this, jObj.getString("status"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Network errors and answers that lack status or params all end here with one generic
            // message.
            Toast.makeText(this, "Sign in failed. Please try again later.", Toast.LENGTH_LONG).show();
        }
    }

    private void openDashboard() {
        // finish() drops the sign-in screen, so Back from the dashboard does not return to it.
        startActivity(new Intent(this, DashboardActivity.class));
        finish();
    }
}
