/*
 * Drives the app as a person starting it would and prints each screen as text. It starts a local
 * SchoolWebService and sets webservice.url to that server, so Util sends its requests there. It
 * then builds whichever activity the manifest names as launcher and prints its visible texts. If
 * user or token properties are given, it fills the sign-in fields, presses the matching button,
 * and prints either the next activity's screen or the toast shown instead.
 */
package com.prirovik.etechschoolbus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import webservice.SchoolWebService;

/**
 * Starts the app at its manifest's launcher activity under Robolectric, its host here, against
 * the web-service stand-in, and prints what the first screen shows. With -Duser and -Dpassword,
 * or -Dtoken, it then signs in as a person would and prints the next screen.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        SchoolWebService server = SchoolWebService.start();
        System.setProperty("webservice.url", server.url());
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through create, start and resume, so the printed views are
        // the ones a user would first see.
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        show(screen);

        String token = System.getProperty("token");
        String user = System.getProperty("user");
        // Either property triggers a sign-in. All three fields are filled, and a given token
        // decides which button is pressed, as LoginActivity does.
        if (token != null || user != null) {
            ((EditText) screen.findViewById(R.id.editToken)).setText(token);
            ((EditText) screen.findViewById(R.id.editUserName)).setText(user);
            ((EditText) screen.findViewById(R.id.editPassword)).setText(System.getProperty("password"));
            screen.findViewById(token != null ? R.id.btnToken : R.id.btnLogin).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            // No started activity means sign-in did not succeed, and the latest toast then carries
            // the reason.
            if (next == null) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            } else {
                show(Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
            }
        }
        server.stop();
    }

    private static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An invisible view is skipped with all its children, so hidden parts of a layout never
        // print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets instead; buttons are TextViews too, so
            // they print their labels.
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
