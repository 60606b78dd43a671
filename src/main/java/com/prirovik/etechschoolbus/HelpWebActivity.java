/*
 * Opens a screen holding a single WebView that loads one fixed web page over plain HTTP when the
 * activity is created.
 */
package com.prirovik.etechschoolbus;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class HelpWebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_web);
        WebView myWebView = (WebView) findViewById(R.id.webview);
        myWebView.loadUrl("http://www.tutorialspoint.com");
    }
}
