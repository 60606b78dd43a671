/*
 * Drives LoginActivity under Robolectric through an empty form, a wrong and a right password, a
 * stopped server, no network, stored sign-in params and a token sign-in. Each test calls open() so
 * that prefs points at the "user" preferences the activity reads and writes.
 * storedParamsSkipTheForm writes params before open(), because the activity is created and set up
 * inside open(). Each test judges the result by the saved "params" string, whether the activity is
 * finishing, the latest toast and the activity started next.
 */
package com.prirovik.etechschoolbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestSupport {

    private LoginActivity login;
    private SharedPreferences prefs;

    /**
     * Casts without a check, so id must name an EditText in the login layout; setText replaces
     * whatever the previous step typed.
     */
    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /**
     * setupActivity runs the activity through create, start and resume, so anything it does on
     * opening has already happened when this returns.
     */
    private void open() {
        prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        login = Robolectric.setupActivity(LoginActivity.class);
    }

    @Test
    public void passwordSignInOpensDashboardAndWrongOneShowsReason() {
        open();
        // Both fields are empty here, and the server's count for the sign-in path stays 0, so the
        // form is refused before any request is sent.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Please enter User Name and Password", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests("users/authenticateAndroidUser"));

        type(R.id.editUserName, "admin");
        type(R.id.editPassword, "wrong");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Invalid User Name or Password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // A refused sign-in stores nothing, so the empty default comes back.
        assertEquals("", prefs.getString("params", ""));

        type(R.id.editPassword, "admin123");
        login.findViewById(R.id.btnLogin).performClick();
        // Only the start of the saved params is checked, so the fields after the user name are
        // free to follow the server's data.
        assertTrue(prefs.getString("params", "").startsWith("1:0:1:101:admin:"));
        // A successful sign-in both finishes the login screen and starts DashboardActivity, which
        // getNextStartedActivity reports.
        assertTrue(login.isFinishing());
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noAnswerOrNoNetworkShowsMessageAndStays() {
        open();
        type(R.id.editUserName, "admin");
        type(R.id.editPassword, "admin123");
        // With the server stopped no answer comes, and the app shows a generic failure message
        // rather than the invalid-password one.
        server.stop();
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Sign in failed. Please try again later.", ShadowToast.getTextOfLatestToast());

        // wifiOnly(false) leaves the device with no connection, which gets its own message;
        // neither failure finishes the screen or stores params.
        wifiOnly(false);
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("No Internet Connection !!", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals("", prefs.getString("params", ""));
    }

    @Test
    public void storedParamsSkipTheForm() {
        // commit() writes synchronously, so the params are stored before open() creates the
        // activity.
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("params", "1:0:1:101:admin:Administrator").commit();
        open();
        assertTrue(login.isFinishing());
        // The server's count for the sign-in path stays 0, so stored params close the form during
        // set-up without any sign-in request.
        assertEquals(0, server.requests("users/authenticateAndroidUser"));
    }

    @Test
    public void tokenSignInListsTheTokensBuses() throws Exception {
        open();
        login.findViewById(R.id.btnToken).performClick();
        // An empty token only gives a prompt, while an unknown token such as TK0000 gets "Invalid
        // Token".
        assertEquals("Please enter the Token", ShadowToast.getTextOfLatestToast());
        type(R.id.editToken, "TK0000");
        login.findViewById(R.id.btnToken).performClick();
        assertEquals("Invalid Token", ShadowToast.getTextOfLatestToast());

        type(R.id.editToken, "TK4821");
        login.findViewById(R.id.btnToken).performClick();
        // A token sign-in stores "TOKEN:" and the token, then two numbers, in place of the user
        // params that a password sign-in saves.
        assertEquals("TOKEN:TK4821:5:104", prefs.getString("params", ""));
        // The dashboard started next loads the token's buses, and cards() gives one string per
        // bus, checked here by its leading vehicle number.
        List<String> cards = cards(loaded(next(login, DashboardActivity.class), "vehicleTracker/vehicleDataByToken"));
        assertEquals(2, cards.size());
        assertTrue(cards.get(0), cards.get(0).startsWith("KA01AB2345|"));
        assertTrue(cards.get(1), cards.get(1).startsWith("KA01AB5678|"));
    }
}
