/*
 * Gives each test a running SchoolWebService plus the steps the dashboard tests repeat. These
 * cover signing in and storing params, opening the dashboard and waiting for its load, faking a
 * Wi-Fi-only network, and tapping navigation items. They also follow a started activity and
 * flatten visible text into strings for assertions. The server is started before and stopped after
 * every test, so changes such as moved buses never reach the next test.
 */
package com.prirovik.etechschoolbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirovik.etechschoolbus.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import webservice.SchoolWebService;

/**
 * Starts the web-service stand-in for each test and points Util's setting at it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public abstract class AppTestSupport {

    /**
     * Service paths the dashboard loads from, one per view; loaded counts the server's requests to
     * them to know a load has happened.
     */
    protected static final String ORGANISATION_DATA = "gpstransactionLive/getAllDataForZicom";
    protected static final String ASSET_DATA = "gpstransactionLive/getAllDataForAssetV2";

    protected SchoolWebService server;
    protected Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = SchoolWebService.start();
        System.setProperty("webservice.url", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs in through the service as the sign-in screen does, storing the params it answers. */
    protected String signIn(String userName, String password) throws Exception {
        // Calls the service directly, skipping the form and the network check, and stores params
        // under the key LoginActivity uses. An answer without params throws here.
        String params = new JSONObject(new Util().authenticateUser(userName, password)).getString("params");
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("params", params).commit();
        return params;
    }

    /** Opens the dashboard and waits for its timer's first load, which runs on another thread. */
    protected DashboardActivity dashboard(String path) throws Exception {
        return loaded(Robolectric.buildActivity(DashboardActivity.class).setup().get(), path);
    }

    protected <T extends Activity> T loaded(T activity, String path) throws Exception {
        // Waits until the service has seen path at least twice, then 200 ms longer for the answer
        // to be handled off the main thread. Idling the main looper then runs whatever that work
        // posted, so the list is drawn.
        waitFor(() -> server.requests(path) >= 2);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Leaves the device without a mobile radio, its Wi-Fi connected or not. */
    protected void wifiOnly(boolean connected) {
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // The mobile entry is null, as on a device without a radio, so only the Wi-Fi state
        // decides whether the app counts as online.
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? State.CONNECTED : State.DISCONNECTED));
    }

    /**
     * Runs the navigation item's action as a tap on it would, without opening the drawer.
     */
    protected static void navigate(DashboardActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 250 times at 20 ms, about five seconds, idling the main looper each round so
        // posted work can make the condition true. The final assert fails the test if it never
        // does.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** The activity that {@code from} started last, checked for its class and set up. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        // Fails unless the started intent names type, then builds that activity from the same
        // intent so it receives the extras as sent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of each card or row under list, one string a row. */
    protected static List<String> rows(ViewGroup list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i)));
        }
        return rows;
    }

    /**
     * Joins each visible TextView's text followed by "|", depth first. A card with texts
     * "KA01AB1234" and "Pickup" gives "KA01AB1234|Pickup|", and hidden views add nothing.
     */
    protected static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    protected static List<String> cards(DashboardActivity activity) {
        // RecyclerView holds children only for rows it has laid out; the 2000dp-tall screen
        // configured on this class gives the lists room to lay out all their cards.
        return rows((RecyclerView) activity.findViewById(R.id.gps_recycler_view));
    }
}
